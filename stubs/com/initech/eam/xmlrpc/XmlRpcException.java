package com.initech.eam.xmlrpc;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class XmlRpcException extends Exception {
	public XmlRpcException(String message) {
		super(message);
	}
}
