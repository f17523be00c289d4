package com.initech.eam.api;

import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXUserInfo {
	private Vector row;

	/* row: [user id, name, email] as the server sends it */
	NXUserInfo(Vector row) {
		this.row = row;
	}

	public String getUserId() {
		return (String) row.get(0);
	}

	public String getName() {
		return (String) row.get(1);
	}

	public String getEmail() {
		return (String) row.get(2);
	}
}
