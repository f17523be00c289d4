package com.initech.eam.api;

import com.initech.eam.nls.CookieManager;
import com.initech.eam.nls.NLSHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXNLSAPI {
	public NXNLSAPI(NXContext context) {
	}

	/* the code of CookieManager.readNexessCookie for the request's cookie domain */
	public String readNexessCookie(HttpServletRequest request, HttpServletResponse response, int refreshMinutes, int sessionMinutes) {
		return String.valueOf(CookieManager.readNexessCookie(request, response, NLSHelper.getCookieDomain(request), refreshMinutes, sessionMinutes));
	}
}
