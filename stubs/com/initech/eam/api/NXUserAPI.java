package com.initech.eam.api;

import com.initech.eam.base.APIException;

import java.util.Iterator;
import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXUserAPI {
	private NXContext context;

	public NXUserAPI(NXContext context) {
		this.context = context;
	}

	/* true, or EmptyResultException for an unknown user */
	public boolean existUser(String userid) throws APIException {
		context.call("User.exist", userid);
		return true;
	}

	public NXUserInfo getUserInfo(String userid) throws APIException {
		return new NXUserInfo(context.call("User.getInfo", userid));
	}

	public NXExternalFieldSet getUserExternalFields(String userid) throws APIException {
		NXExternalFieldSet fields = new NXExternalFieldSet();
		for (Iterator iter = context.call("User.getExternalFields", userid).iterator(); iter.hasNext();) {
			Vector row = (Vector) iter.next();
			fields.add(new NXExternalField((String) row.get(0), row.get(1)));
		}
		return fields;
	}

	public NXExternalField getUserExternalField(String userid, String exName) throws APIException {
		return new NXExternalField(exName, context.call("User.getExternalField", userid, exName).get(0));
	}

	public NXUserInfo[] getUserListByExternalField(String exName, String exValue) throws APIException {
		Vector rows = context.call("User.listByExternalField", exName, exValue);
		NXUserInfo[] users = new NXUserInfo[rows.size()];
		for (int i = 0; i < users.length; i++) {
			users[i] = new NXUserInfo((Vector) rows.get(i));
		}
		return users;
	}

	public void addExternalFieldValueToUser(String userid, String exName, String exValue) throws APIException {
		context.call("User.addExternalFieldValue", userid, exName, exValue);
	}

	public void removeExternalFieldValueFromUser(String userid, String exName, String exValue) throws APIException {
		context.call("User.removeExternalFieldValue", userid, exName, exValue);
	}

	public void changeUserExternalFieldValue(String userid, String exName, String oldValue, String newValue) throws APIException {
		context.call("User.changeExternalFieldValue", userid, exName, oldValue, newValue);
	}

	/* newValue becomes the field's one value */
	public void changeUserExternalFieldValue(String userid, String exName, String newValue) throws APIException {
		context.call("User.changeExternalFieldValue", userid, exName, newValue);
	}

	/* APIException when oldPw doesn't match */
	public void changePassword(String userid, String oldPw, String newPw) throws APIException {
		context.call("User.changePassword", userid, oldPw, newPw);
	}

	public void changeUserInfo(String userid, String enable, String name, String email, String passwd) throws APIException {
		context.call("User.changeInfo", userid, enable, name, email, passwd);
	}

	/* idx: 0 enable, 1 name, 2 email, 3 password */
	public void changeUserInfo(String userid, int idx, String newValue) throws APIException {
		context.call("User.changeInfo", userid, Integer.valueOf(idx), newValue);
	}

	public NXAccount getUserAccount(String userid, String serviceName) throws APIException {
		return new NXAccount((Vector) context.call("User.getAccounts", userid, serviceName).get(0));
	}

	public NXAccountSet getUserAccounts(String userid) throws APIException {
		NXAccountSet accounts = new NXAccountSet();
		for (Iterator iter = context.call("User.getAccounts", userid).iterator(); iter.hasNext();) {
			accounts.add(new NXAccount((Vector) iter.next()));
		}
		return accounts;
	}
}
