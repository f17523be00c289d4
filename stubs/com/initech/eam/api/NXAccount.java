package com.initech.eam.api;

import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXAccount {
	private Vector row;

	/* row: [service name, account name, account password] as the server sends it */
	NXAccount(Vector row) {
		this.row = row;
	}

	public String getServiceName() {
		return (String) row.get(0);
	}

	public String getAccountName() {
		return (String) row.get(1);
	}

	public String getAccountPassword() {
		return (String) row.get(2);
	}
}
