package com.initech.eam.nls;

import javax.servlet.http.HttpServletRequest;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NLSHelper {
	/* the request's server name from its first dot on: www.garveria.go.kr gives .garveria.go.kr */
	public static String getCookieDomain(HttpServletRequest request) {
		String name = request.getServerName();
		int dot = name.indexOf('.');
		return dot < 0 ? name : name.substring(dot);
	}
}
