package com.initech.eam.api;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXPath {
	private String path;

	NXPath(String path) {
		this.path = path;
	}

	/* the last part of the path */
	public String getSelfPath() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String toString() {
		return path;
	}
}
