package com.initech.eam.api;

import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXRoleInfo {
	private Vector row;

	/* row: [role id, role name, description] as the server sends it */
	NXRoleInfo(Vector row) {
		this.row = row;
	}

	public String getRoleid() {
		return (String) row.get(0);
	}

	public String getRoleName() {
		return (String) row.get(1);
	}

	public String getDescription() {
		return (String) row.get(2);
	}
}
