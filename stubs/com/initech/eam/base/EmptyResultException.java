package com.initech.eam.base;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class EmptyResultException extends APIException {
	public EmptyResultException(String message) {
		super(message);
	}
}
