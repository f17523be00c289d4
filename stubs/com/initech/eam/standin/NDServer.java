package com.initech.eam.standin;

import com.initech.eam.base.ErrorCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpcHandler;

/*
 * Stand-in of the SSO/EAM policy server (ND) that SSOApiManager and the replacement client
 * classes in stubs/ call over XML-RPC (see README); it is no rebuild of the real server.
 * It answers their calls from a directory file (format: stubs/directory.properties) that it
 * holds in memory: changes last until it stops. An answer is a Vector, the code first
 * (0, or an ErrorCode) and the rows of the result after it; RM.getStatus answers 2.
 * Usage: NDServer <port> <directory file>
 */
public class NDServer implements XmlRpcHandler {
	private Properties directory = new Properties();

	public NDServer(String file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			directory.load(in);
		} finally {
			in.close();
		}
	}

	/* Serves the directory file on the port of this host's loopback address; shutdown() stops it */
	public static WebServer start(int port, String file) throws IOException {
		WebServer server = new WebServer(port, InetAddress.getLoopbackAddress());
		server.addHandler("$default", new NDServer(file));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("ND stand-in at localhost:" + args[0] + " serves " + args[1]);
	}

	public synchronized Object execute(String method, Vector params) throws Exception {
		if (method.equals("RM.getStatus")) {
			return Integer.valueOf(2);
		}
		Vector rows = new Vector();
		int code = serve(method, params, rows);
		Vector answer = ErrorCode.makeErrorVector(code);
		if (code == 0) {
			answer.addAll(rows);
		}
		return answer;
	}

	/* Adds the rows of the answer and gives its code */
	private int serve(String method, Vector params, Vector rows) throws Exception {
		if (method.equals("Meta.getExternalFields")) {
			rows.addAll(values("fields"));
			return 0;
		}
		String id = (String) params.get(0);
		String arg = params.size() > 1 ? String.valueOf(params.get(1)) : null;
		if (method.equals("User.listByExternalField")) {
			if (!values("fields").contains(id)) {
				return ErrorCode.EMPTY_RESULT;
			}
			for (Iterator iter = keys("user.").iterator(); iter.hasNext();) {
				String user = (String) iter.next();
				if (values("field." + user + "." + id).contains(arg)) {
					rows.add(userRow(user));
				}
			}
			return 0;
		}

		List user = values("user." + id);	// name, email, password, enabled
		if (user.isEmpty()) {
			return ErrorCode.EMPTY_RESULT;
		}
		boolean enabled = user.get(3).equals("true");
		String fieldKey = "field." + id + "." + arg;
		List field = values(fieldKey);
		switch (method) {
		case "PDE.service":
			if (params.size() == 4) {	// userid, toa, ip, url
				String path = new URL((String) params.get(3)).getPath();
				for (Iterator iter = resources(id, "resource.").iterator(); enabled && iter.hasNext();) {
					if (under(path, (String) ((Vector) iter.next()).get(0))) {
						return 0;
					}
				}
				return ErrorCode.REFUSED;
			}
			// PDE.service(userid, password, toa) checks the password as:
		case "AuthEngine.authenticateByPassword":
			return enabled && user.get(2).equals(arg) ? 0 : ErrorCode.REFUSED;
		case "User.exist":
			return 0;
		case "User.getInfo":
			rows.addAll(userRow(id));
			return 0;
		case "User.getExternalFields":
			for (Iterator iter = keys("field." + id + ".").iterator(); iter.hasNext();) {
				String name = (String) iter.next();
				rows.add(row(name, String.join(",", values("field." + id + "." + name))));
			}
			return 0;
		case "User.getExternalField":
			if (field.isEmpty()) {
				return ErrorCode.EMPTY_RESULT;
			}
			rows.add(String.join(",", field));
			return 0;
		case "User.addExternalFieldValue":
			if (!values("fields").contains(arg)) {
				return ErrorCode.EMPTY_RESULT;
			}
			if (!field.contains(params.get(2))) {
				field.add(params.get(2));
			}
			break;
		case "User.removeExternalFieldValue":
			if (!field.remove(params.get(2))) {
				return ErrorCode.EMPTY_RESULT;
			}
			break;
		case "User.changeExternalFieldValue":
			if (params.size() == 3) {	// the new value becomes the field's one value
				if (!values("fields").contains(arg)) {
					return ErrorCode.EMPTY_RESULT;
				}
				field.clear();
				field.add(params.get(2));
			} else if (field.contains(params.get(2))) {
				field.set(field.indexOf(params.get(2)), params.get(3));
			} else {
				return ErrorCode.EMPTY_RESULT;
			}
			break;
		case "User.changePassword":
			if (!user.get(2).equals(arg)) {
				return ErrorCode.REFUSED;
			}
			user.set(2, params.get(2));
			put("user." + id, user);
			return 0;
		case "User.changeInfo":
			if (params.size() == 5) {	// userid, enable, name, email, passwd
				user = new ArrayList(params.subList(2, 5));
				user.add(arg);
			} else {	// userid, idx (0 enable, 1 name, 2 email, 3 password), value
				int idx = ((Integer) params.get(1)).intValue();
				if (idx < 0 || idx > 3) {
					return ErrorCode.REFUSED;
				}
				user.set((idx + 3) % 4, params.get(2));
			}
			put("user." + id, user);
			return 0;
		case "User.getAccounts":	// userid [, service]
			for (Iterator iter = keys("account." + id + ".").iterator(); iter.hasNext();) {
				String service = (String) iter.next();
				if (arg == null || arg.equals(service)) {
					List account = values("account." + id + "." + service);
					rows.add(row(service, account.get(0), account.get(1)));
				}
			}
			return arg != null && rows.isEmpty() ? ErrorCode.EMPTY_RESULT : 0;
		case "Role.getRoles":
		case "Role.getDirectRoles":
			for (Iterator iter = roles(id, method.equals("Role.getRoles")).iterator(); iter.hasNext();) {
				String roleId = (String) iter.next();
				List role = values("role." + roleId);
				rows.add(row(roleId, role.get(0), role.get(1)));
			}
			return 0;
		case "Role.assign":	// userid, role name
		case "Role.deAssign":
			for (Iterator iter = keys("role.").iterator(); iter.hasNext();) {
				String roleId = (String) iter.next();
				if (values("role." + roleId).get(0).equals(arg)) {
					List assigned = values("roles." + id);
					boolean changed = method.equals("Role.assign") ? !assigned.contains(roleId) && assigned.add(roleId) : assigned.remove(roleId);
					put("roles." + id, assigned);
					rows.add(Boolean.valueOf(changed));
					return 0;
				}
			}
			return ErrorCode.EMPTY_RESULT;
		case "Profile.getApplication":	// userid, application, search path, search level (-1: no limit)
			String base = (String) params.get(2);
			int level = ((Integer) params.get(3)).intValue();
			for (Iterator iter = resources(id, "resource." + arg + ".").iterator(); iter.hasNext();) {
				Vector resource = (Vector) iter.next();
				String path = (String) resource.get(0);
				if (under(path, base) && (level < 0 || depth(path) - depth(base) <= level)) {
					rows.add(resource);
				}
			}
			return 0;
		default:
			throw new Exception("no such method: " + method);
		}
		put(fieldKey, field);
		return 0;
	}

	/* The user's role ids: the directly assigned ones, or all with the roles that they include */
	private List roles(String id, boolean all) {
		List roles = values("roles." + id);
		for (int i = 0; all && i < roles.size(); i++) {
			List role = values("role." + roles.get(i));	// name, description, included role ids
			for (Iterator iter = role.subList(2, role.size()).iterator(); iter.hasNext();) {
				Object included = iter.next();
				if (!roles.contains(included)) {
					roles.add(included);
				}
			}
		}
		return roles;
	}

	/* Rows [code path, description path, actions] of the resources under prefix on which the user's roles may act */
	private Vector resources(String id, String prefix) {
		Vector resources = new Vector();
		List roles = roles(id, true);
		for (Iterator iter = keys(prefix).iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			List resource = values(prefix + key);	// description path, role id:action...
			Vector row = row(key.substring(key.indexOf('/')), resource.get(0));
			for (Iterator grants = resource.subList(1, resource.size()).iterator(); grants.hasNext();) {
				String[] grant = ((String) grants.next()).split(":");
				if (roles.contains(grant[0]) && row.indexOf(grant[1], 2) < 0) {
					row.add(grant[1]);
				}
			}
			if (row.size() > 2) {
				resources.add(row);
			}
		}
		return resources;
	}

	/* path equals base or lies under it */
	private static boolean under(String path, String base) {
		return path.equals(base) || path.startsWith(base.endsWith("/") ? base : base + "/");
	}

	private static int depth(String path) {
		return new StringTokenizer(path, "/").countTokens();
	}

	private Vector userRow(String id) {
		List user = values("user." + id);
		return row(id, user.get(0), user.get(1));
	}

	private static Vector row(Object... items) {
		return new Vector(Arrays.asList(items));
	}

	/* The values of a key, separated by ","; empty when the key is not there */
	private List values(String key) {
		String value = directory.getProperty(key, "").trim();
		return new ArrayList(value.length() == 0 ? new ArrayList() : Arrays.asList(value.split("\\s*,\\s*")));
	}

	private void put(String key, List values) {
		if (values.isEmpty()) {
			directory.remove(key);
		} else {
			directory.setProperty(key, String.join(", ", values));
		}
	}

	/* What follows prefix in the keys that start with it, in order */
	private List keys(String prefix) {
		List keys = new ArrayList();
		for (Iterator iter = new TreeSet(directory.keySet()).iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			if (key.startsWith(prefix)) {
				keys.add(key.substring(prefix.length()));
			}
		}
		return keys;
	}
}
