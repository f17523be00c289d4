package com.initech.eam.nls;

import com.initech.eam.base.ErrorCode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README).
 * The SSO login server that writes the cookies is not rebuilt: InitechEamUID holds the user id,
 * InitechEamUTIME the login time in epoch milliseconds.
 */
public class CookieManager {
	private static final String[] SSO_COOKIES = {"InitechEamUID", "InitechEamUTOA", "InitechEamUIP", "InitechEamUTIME"};

	private static boolean encStatus = false;

	/* true: cookie values are read and written Base64-encoded */
	public static void setEncStatus(boolean status) {
		encStatus = status;
	}

	public static String getCookieValue(String name, HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if (cookies[i].getName().equals(name)) {
				String value = cookies[i].getValue();
				return encStatus ? new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8) : value;
			}
		}
		return null;
	}

	/*
	 * 0 when the login cookie is there and, where sessionMinutes is not 0, no older than that;
	 * a fresh login time is written when it is older than refreshMinutes (not 0).
	 */
	public static int readNexessCookie(HttpServletRequest request, HttpServletResponse response, String domain, int refreshMinutes, int sessionMinutes) {
		if (getCookieValue("InitechEamUID", request) == null) {
			return ErrorCode.NO_COOKIE;
		}
		String time = getCookieValue("InitechEamUTIME", request);
		long age = time == null ? Long.MAX_VALUE : System.currentTimeMillis() - Long.parseLong(time);
		if (sessionMinutes != 0 && age > sessionMinutes * 60000L) {
			return ErrorCode.EXPIRED;
		}
		if (refreshMinutes != 0 && age > refreshMinutes * 60000L) {
			response.addCookie(makeCookie("InitechEamUTIME", String.valueOf(System.currentTimeMillis()), domain, -1));
		}
		return 0;
	}

	public static void removeNexessCookie(String domain, HttpServletResponse response) {
		for (int i = 0; i < SSO_COOKIES.length; i++) {
			response.addCookie(makeCookie(SSO_COOKIES[i], "", domain, 0));
		}
	}

	private static Cookie makeCookie(String name, String value, String domain, int maxAge) {
		Cookie cookie = new Cookie(name, encStatus ? Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) : value);
		cookie.setDomain(domain);
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		return cookie;
	}
}
