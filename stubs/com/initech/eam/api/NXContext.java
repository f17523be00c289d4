package com.initech.eam.api;

import com.initech.eam.base.APIException;
import com.initech.eam.base.EmptyResultException;
import com.initech.eam.base.ErrorCode;
import com.initech.eam.base.ParameterVector;
import com.initech.eam.base.RepositoryException;
import com.initech.eam.xmlrpc.XmlRpcClientForFailover;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXContext {
	private List serverUrls = new ArrayList();

	public NXContext(List urls) {
		for (Iterator iter = urls.iterator(); iter.hasNext();) {
			Object url = iter.next();
			if (url != null) {
				serverUrls.add(url);
			}
		}
	}

	public List getAllServerUrls() throws RepositoryException {
		if (serverUrls.isEmpty()) {
			throw new RepositoryException("no ND server URL is set for this host");
		}
		return serverUrls;
	}

	/*
	 * Calls the server and gives the rows of its answer;
	 * an error code comes back as EmptyResultException or APIException.
	 */
	Vector call(String method, Object... args) throws APIException {
		ParameterVector pv = new ParameterVector();
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null || args[i].equals("")) {
				throw new IllegalArgumentException(method + ": argument " + (i + 1) + " is null or empty");
			}
			pv.add(args[i]);
		}
		Vector answer = null;
		try {
			List urls = new ArrayList();
			for (Iterator iter = getAllServerUrls().iterator(); iter.hasNext();) {
				urls.add(new URL((String) iter.next()));
			}
			answer = (Vector) new XmlRpcClientForFailover(urls).execute(method, pv);
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw new APIException(method + ": " + e);
		}
		int code = ((Integer) answer.remove(0)).intValue();
		if (code == ErrorCode.EMPTY_RESULT) {
			throw new EmptyResultException(method + ": no such entry for " + args[0]);
		} else if (code != 0) {
			throw new APIException(method + ": refused for " + args[0] + " with code " + code);
		}
		return answer;
	}
}
