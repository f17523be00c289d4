package com.initech.eam.api;

import com.initech.eam.base.APIException;

import java.util.Iterator;
import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXProfile {
	private NXContext context;

	public NXProfile(NXContext context) {
		this.context = context;
	}

	/*
	 * The resources of application baseId under searchPath, at most searchLevel levels
	 * below it (-1: no limit), on which one of the user's roles may take an action.
	 */
	public NXApplication getNXApplication(String userId, String baseId, String searchPath, Integer searchLevel) throws APIException {
		NXResourceSet resources = new NXResourceSet();
		for (Iterator iter = context.call("Profile.getApplication", userId, baseId, searchPath, searchLevel).iterator(); iter.hasNext();) {
			resources.add(new NXResource((Vector) iter.next()));
		}
		NXApplication application = new NXApplication();
		application.add(resources);
		return application;
	}
}
