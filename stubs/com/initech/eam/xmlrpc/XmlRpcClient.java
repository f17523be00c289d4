package com.initech.eam.xmlrpc;

import java.io.IOException;
import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public abstract class XmlRpcClient {
	public abstract Object execute(String method, Vector params) throws XmlRpcException, IOException;
}
