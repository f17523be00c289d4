package com.initech.eam.base;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class APIException extends Exception {
	public APIException(String message) {
		super(message);
	}
}
