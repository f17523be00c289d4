package com.initech.eam.base;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class RepositoryException extends APIException {
	public RepositoryException(String message) {
		super(message);
	}
}
