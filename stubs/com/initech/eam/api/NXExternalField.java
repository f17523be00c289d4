package com.initech.eam.api;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXExternalField {
	private String name;
	private Object value;

	NXExternalField(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/* several values of a field come joined with "," */
	public Object getValue() {
		return value;
	}
}
