package com.initech.eam.api;

import com.initech.eam.base.APIException;

import java.util.Iterator;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXMetaInfo {
	/* the external fields that the directory defines, each with "" */
	public static NXExternalFieldMetaSet getExternalFieldMetaSet(NXContext context) throws APIException {
		NXExternalFieldSet fields = new NXExternalFieldSet();
		for (Iterator iter = context.call("Meta.getExternalFields").iterator(); iter.hasNext();) {
			fields.add(new NXExternalField((String) iter.next(), ""));
		}
		return new NXExternalFieldMetaSet(fields);
	}
}
