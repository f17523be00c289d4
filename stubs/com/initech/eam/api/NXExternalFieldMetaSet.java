package com.initech.eam.api;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXExternalFieldMetaSet {
	private NXExternalFieldSet fields;

	NXExternalFieldMetaSet(NXExternalFieldSet fields) {
		this.fields = fields;
	}

	public NXExternalFieldSet getAllFields() {
		return fields;
	}
}
