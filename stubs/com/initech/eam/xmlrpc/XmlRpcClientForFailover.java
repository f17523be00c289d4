package com.initech.eam.xmlrpc;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class XmlRpcClientForFailover extends XmlRpcClientLite {
	private List urls;

	public XmlRpcClientForFailover(List urls) {
		this.urls = urls;
	}

	/* Asks the URLs in order; the next one is asked when a URL can't be reached */
	public Object execute(String method, Vector params) throws XmlRpcException, IOException {
		IOException unreachable = new IOException("no server URL");
		for (Iterator iter = urls.iterator(); iter.hasNext();) {
			try {
				return new org.apache.xmlrpc.XmlRpcClient((URL) iter.next()).execute(method, params);
			} catch (org.apache.xmlrpc.XmlRpcException xre) {
				throw new XmlRpcException(xre.getMessage());
			} catch (IOException ioe) {
				unreachable = ioe;
			}
		}
		throw unreachable;
	}
}
