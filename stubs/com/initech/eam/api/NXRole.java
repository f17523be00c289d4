package com.initech.eam.api;

import com.initech.eam.base.APIException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXRole {
	private NXContext context;

	public NXRole(NXContext context) {
		this.context = context;
	}

	/* the roles that the user holds, directly or through a role that includes them */
	public List getRoles(String userId) throws APIException {
		return roles(context.call("Role.getRoles", userId));
	}

	public List getDirectlyAssignedRoles(String userId) throws APIException {
		return roles(context.call("Role.getDirectRoles", userId));
	}

	/* true when the assignment changed */
	public boolean assignUser(String roleName, String userId) throws APIException {
		return ((Boolean) context.call("Role.assign", userId, roleName).get(0)).booleanValue();
	}

	public boolean deAssignUser(String roleName, String userId) throws APIException {
		return ((Boolean) context.call("Role.deAssign", userId, roleName).get(0)).booleanValue();
	}

	private List roles(Vector rows) {
		List roles = new ArrayList();
		for (Iterator iter = rows.iterator(); iter.hasNext();) {
			roles.add(new NXRoleInfo((Vector) iter.next()));
		}
		return roles;
	}
}
