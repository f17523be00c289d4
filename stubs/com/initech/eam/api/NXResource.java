package com.initech.eam.api;

import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXResource {
	private Vector row;

	/* row: [code path, description path, the actions allowed to the user...] as the server sends it */
	NXResource(Vector row) {
		this.row = row;
	}

	public NXPath getCodePath() {
		return new NXPath((String) row.get(0));
	}

	public NXPath getDescriptionPath() {
		return new NXPath((String) row.get(1));
	}

	public NXAllowedActionValueSet getAllowedActionValues() {
		NXAllowedActionValueSet actions = new NXAllowedActionValueSet();
		actions.addAll(row.subList(2, row.size()));
		return actions;
	}
}
