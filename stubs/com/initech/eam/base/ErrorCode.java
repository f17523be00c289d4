package com.initech.eam.base;

import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class ErrorCode {
	public static final int EMPTY_RESULT = 1001;	// no such user, field, account or role
	public static final int REFUSED      = 1002;	// wrong password, disabled user, no permission, bad request
	public static final int NO_COOKIE    = 1003;	// no SSO login cookie
	public static final int EXPIRED      = 1004;	// the SSO login is older than the session time

	/* The answer of a server call: the code first, the rows of the result after it */
	public static Vector makeErrorVector(int code) {
		Vector vector = new Vector();
		vector.add(Integer.valueOf(code));
		return vector;
	}
}
