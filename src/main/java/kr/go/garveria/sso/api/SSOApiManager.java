/*
 * Wraps an enterprise access-management and single sign-on client library behind one class that
 * web code calls to look up users, change their data, check cookies, list roles and resources, and
 * ask the policy server for decisions. A constructor loads settings into public static fields, and
 * every later call reads those statics through getContext, which builds a fresh NXContext from the
 * primary and secondary ND URLs. The user and role methods open a new NXUserAPI or NXRole on that
 * context and rethrow whatever the library throws. The token, permission, password and status
 * checks instead build a ParameterVector and send it over XML-RPC to the ND servers with a
 * failover client. Settings are shared by every instance, so the last configuration loaded wins.
 */
package kr.go.garveria.sso.api;

import com.initech.eam.api.NXAccount;
import com.initech.eam.api.NXAccountSet;
import com.initech.eam.api.NXAllowedActionValueSet;
import com.initech.eam.api.NXApplication;
import com.initech.eam.api.NXContext;
import com.initech.eam.api.NXExternalField;
import com.initech.eam.api.NXExternalFieldMetaSet;
import com.initech.eam.api.NXExternalFieldSet;
import com.initech.eam.api.NXMetaInfo;
import com.initech.eam.api.NXNLSAPI;
import com.initech.eam.api.NXProfile;
import com.initech.eam.api.NXResource;
import com.initech.eam.api.NXResourceSet;
import com.initech.eam.api.NXRole;
import com.initech.eam.api.NXRoleInfo;
import com.initech.eam.api.NXUserAPI;
import com.initech.eam.api.NXUserInfo;
import com.initech.eam.base.APIException;
import com.initech.eam.base.EmptyResultException;
import com.initech.eam.base.ErrorCode;
import com.initech.eam.base.ParameterVector;
import com.initech.eam.base.RepositoryException;
import com.initech.eam.nls.CookieManager;
import com.initech.eam.nls.NLSHelper;
import com.initech.eam.xmlrpc.XmlRpcClient;
import com.initech.eam.xmlrpc.XmlRpcClientForFailover;
import com.initech.eam.xmlrpc.XmlRpcClientLite;
import com.initech.eam.xmlrpc.XmlRpcException;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-instance state except what the inner comparator needs, so any instance sees the
 * same static configuration as any other.
 */
public class SSOApiManager {
	
	/**
	 * Returned by getVersion and printed by each constructor; not read anywhere else in this
	 * class.
	 */
	public static String version = "INITECH Nexess SSO/EAM (NTIS2) API 1.1.0.3, 07/11/26";	

	/**
	 * Host name of the running machine, filled by either config loader and compared with the three
	 * names below to pick which URL set to use.
	 */
	public static String SERVER_NAME_THIS = null;
	public static String SERVER_NAME_REAL = null;
	public static String SERVER_NAME_TEST = null;
	public static String SERVER_NAME_PC   = null;
	/**
	 * Session length read from sso.session.time and passed straight to
	 * CookieManager.readNexessCookie; it stays 0 until a loader parses it.
	 */
	public static int    SESSION_TIME     = 0;
	/**
	 * NLS_DOMAIN, NLS_URL and NLS_URL_2 are only assigned by the loaders; no method in this class
	 * reads them back, while ND_URL and ND_URL_2 feed getContext.
	 */
	public static String NLS_DOMAIN 	  = null;
	public static String NLS_URL    	  = null;
	public static String NLS_URL_2  	  = null;
	public static String ND_URL     	  = null;
	public static String ND_URL_2   	  = null;
	/**
	 * EX_USERINFO_URI01 is assigned only by setSSOConfigFromFile, so after the no-argument
	 * constructor it keeps whatever an earlier load left, or null.
	 */
	public static String EX_USERINFO_URI    = null;
	public static String EX_USERINFO_URI01  = null;
	public static String SYSTEM_NAME        = null;
	
	/**
	 * Column indexes into the second dimension of the arrays returned by getRoleList and
	 * getDirectRoleList.
	 */
	public static final int ROLE_ID           = 0;
	public static final int ROLE_NAME         = 1;
	public static final int ROLE_DESCRIPTION  = 2;	

	
	/**************************************************
	*  Constructor
	**************************************************/
	public SSOApiManager() {
		/* 
     	 * Print NLS Version
     	 */
		printVersion();

		/*
		 * Setting Configuration
		 */    	
		try {
			// Failures are printed and swallowed, so the object is always created even when
			// configuration did not load; later calls then run with null ND URLs.
			setSSOConfig();
		} catch(UnknownHostException uhe) {				
			uhe.printStackTrace();
		} catch(Exception e) {        		
			e.printStackTrace();
	    }
	}	

	/**************************************************
	 *  Constructor with Parameter
	 *  Parameter: properties file path
	 **************************************************/
	public SSOApiManager(String prop_file) {
		/* 
     	 * Print NLS Version
     	 */
		printVersion();

		/*
		 * Setting Configuration
		 */    	
		try {
			// Same as the no-argument constructor except the settings come from a properties file
			// path rather than the classpath bundle.
			setSSOConfigFromFile(prop_file);
		} catch(UnknownHostException uhe) {				
			uhe.printStackTrace();
		} catch(Exception e) {        		
			e.printStackTrace();
	    }
	}
	
	
	/**************************************************
	 *  Sso Env Setting
	 *  Resource bundle : sso
	 *  The ND/NLS URLs are chosen by comparing the local host name
	 *  with server.name.real / server.name.test / server.name.pc.
	 **************************************************/
	public void setSSOConfig() throws UnknownHostException {
		// Turns on cookie encryption in the library before any cookie is read; this is
		// process-wide, not per instance.
		CookieManager.setEncStatus(true);

		// Looks up sso.properties (or a locale variant) on the classpath; a missing bundle throws
		// MissingResourceException here, before the try, and reaches the constructor's generic
		// catch.
		ResourceBundle rb = ResourceBundle.getBundle("sso");

		try {						
			SERVER_NAME_REAL     = rb.getString("server.name.real");
			SERVER_NAME_TEST     = rb.getString("server.name.test");
			SERVER_NAME_PC       = rb.getString("server.name.pc");			
			// getLocalHost throws UnknownHostException, which is an IOException, so it is caught
			// below and never leaves this method despite the throws clause.
			SERVER_NAME_THIS     = InetAddress.getLocalHost().getHostName();				
					
			// Only an exact, case-sensitive match picks a URL set; for example host "web01" with
			// server.name.test=web01 selects the nd.url.test keys. When the host matches none of
			// the three names, the four URL fields keep their previous values.
			if (SERVER_NAME_THIS.equals(SERVER_NAME_REAL)) {
				ND_URL       = "http://" + rb.getString("nd.url.real");
				ND_URL_2     = "http://" + rb.getString("nd.url.real2");
				NLS_URL      = "http://" + rb.getString("nls.url.real");
				NLS_URL_2    = "http://" + rb.getString("nls.url.real2");							
			} else if (SERVER_NAME_THIS.equals(SERVER_NAME_TEST)) {
				ND_URL       = "http://" + rb.getString("nd.url.test");
				ND_URL_2     = "http://" + rb.getString("nd.url.test2");
				NLS_URL      = "http://" + rb.getString("nls.url.test");
				NLS_URL_2    = "http://" + rb.getString("nls.url.test2");							
			} else if (SERVER_NAME_THIS.equals(SERVER_NAME_PC)) {
				ND_URL       = "http://" + rb.getString("nd.url.pc");
				ND_URL_2     = "http://" + rb.getString("nd.url.pc2");
				NLS_URL      = "http://" + rb.getString("nls.url.pc");
				NLS_URL_2    = "http://" + rb.getString("nls.url.pc2");			
			}
			
			// A missing key throws MissingResourceException and a non-numeric value throws
			// NumberFormatException; both are caught below, leaving this and the later fields
			// unset.
			SESSION_TIME = Integer.parseInt(rb.getString("sso.session.time"));
			
			NLS_DOMAIN   = rb.getString("sso.nls.domain");
			SYSTEM_NAME  = rb.getString("app.system.name");
			EX_USERINFO_URI  = rb.getString("sso.nls.userinfourl");
												
		} catch (IOException ioe) {				
			ioe.printStackTrace();
		} catch (Exception e) {        		
			e.printStackTrace();
		}
	}	
	
	
	/**************************************************
	 *  Sso Env Setting
	 *  Properties 파일 지정 설정
	 *  Parameter: properties file path
	 **************************************************/
	public void setSSOConfigFromFile(String prop_file) throws UnknownHostException {
		CookieManager.setEncStatus(true);
		
		Properties prop = null;
		try {
			prop = new Properties();
			// The inner try/finally closes the stream even if load fails; a missing file throws
			// FileNotFoundException, caught as IOException below.
			FileInputStream in = new FileInputStream(prop_file);
			try {
				prop.load(in);
			} finally {
				in.close();
			}
								
			SERVER_NAME_REAL     = prop.getProperty("server.name.real");
			SERVER_NAME_TEST     = prop.getProperty("server.name.test");
			SERVER_NAME_PC       = prop.getProperty("server.name.pc");			
			SERVER_NAME_THIS     = InetAddress.getLocalHost().getHostName();				
					
			if (SERVER_NAME_THIS.equals(SERVER_NAME_REAL)) {
				ND_URL       = "http://" + prop.getProperty("nd.url.real");
				ND_URL_2     = "http://" + prop.getProperty("nd.url.real2");
				NLS_URL      = "http://" + prop.getProperty("nls.url.real");
				NLS_URL_2    = "http://" + prop.getProperty("nls.url.real2");							
			} else if (SERVER_NAME_THIS.equals(SERVER_NAME_TEST)) {
				ND_URL       = "http://" + prop.getProperty("nd.url.test");
				ND_URL_2     = "http://" + prop.getProperty("nd.url.test2");
				NLS_URL      = "http://" + prop.getProperty("nls.url.test");
				NLS_URL_2    = "http://" + prop.getProperty("nls.url.test2");							
			} else if (SERVER_NAME_THIS.equals(SERVER_NAME_PC)) {
				ND_URL       = "http://" + prop.getProperty("nd.url.pc");
				ND_URL_2     = "http://" + prop.getProperty("nd.url.pc2");
				NLS_URL      = "http://" + prop.getProperty("nls.url.pc");
				NLS_URL_2    = "http://" + prop.getProperty("nls.url.pc2");			
			}
			
			// parseInt(null) throws NumberFormatException when sso.session.time is absent, which
			// skips every assignment after it.
			SESSION_TIME     = Integer.parseInt(prop.getProperty("sso.session.time"));
			
			NLS_DOMAIN       = prop.getProperty("sso.nls.domain");
			SYSTEM_NAME      = prop.getProperty("app.system.name");
			EX_USERINFO_URI  = prop.getProperty("sso.nls.userinfourl");
			// The one setting that only the file-based loader reads.
			EX_USERINFO_URI01  = prop.getProperty("sso.nls.userinfourl01");			
												
		} catch (IOException ioe) {				
			ioe.printStackTrace();
		} catch (Exception e) {        		
			e.printStackTrace();
	    }
	}


	public static String getVersion() {
		return version;
	}
	

	/**
	 * Writes the version banner to standard output; called by both constructors before
	 * configuration is loaded.
	 */
	public static void printVersion() {

		/*****************************************************
		 *  NEXESS SSA API Print
		 *****************************************************/
		System.out.print("\n==============================");
		System.out.print("==============================\n");
		System.out.print("=   " + getVersion());
		System.out.print("\n==============================");
		System.out.print("==============================\n");
	}

	
	/**
	 * Builds a new context on every call with the primary ND URL first and the secondary second;
	 * if configuration failed, both entries are null.
	 */
	public NXContext getContext() {
		List urlList = new ArrayList();
		urlList.add(ND_URL);
		urlList.add(ND_URL_2);
		return new NXContext(urlList);
	}

	
	/**************************************************
	 * 사용자가 존재하는지에 대한 여부 얻기 
	 *	userid : 사용자 ID
	 *	return : true(0)  - 사용자 존재 
	 *			 Exception: 사용자 존재하지 않음 
	 **************************************************/
	public boolean existUser(String userid) throws Exception {
		// existUser: the library's result is passed through unchanged; exceptions from a new
		// NXUserAPI or from existUser reach the caller as thrown.
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);		
		boolean returnFlag = false;
	   
		try {
		  returnFlag = userAPI.existUser(userid);
		} catch (Exception e) {
			throw e;
		}
									
		return returnFlag;
	}

	
	/**************************************************
	 * 사용자 정보를 Hashtable 형태로 반환 
	 *  userid: 조회할 사용자의 사용자 ID
     *  return: properties(userid, name, email) 
     *  		or Exception
	 **************************************************/
	public Properties getUserInfo(String userid) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		Properties prop = null;
	   
		try {
		  // The three fields are copied into a new Properties; Properties rejects null values, so
		  // a user with no email makes setProperty throw NullPointerException.
		  NXUserInfo userInfo = userAPI.getUserInfo(userid);		  
		  
		  prop = new Properties();
		  prop.setProperty("userid", userInfo.getUserId());
		  prop.setProperty("name", userInfo.getName());
		  prop.setProperty("email", userInfo.getEmail());		    		  
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw e;
		}
									
		return prop;
	}

	
	/**************************************************
	 * 사용자 정보를 Hashtable 형태로 반환 
	 *  userid: 조회할 사용자의 사용자 ID
     *  return: properties(userid, name, email, 외부 속성들) 
     *  		or Exception
	 **************************************************/
	public Properties getUserInfos(String userid) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		Properties prop = null;
		NXExternalFieldSet nxefs = null;
	   
		try {		 
		  // External fields are fetched first, then getUserInfo makes a second server round trip
		  // for the base fields.
		  nxefs = userAPI.getUserExternalFields(userid);	
		  
		  // getUserInfo builds its own context and API object, so this method talks to the server
		  // through two separate NXUserAPI instances.
		  prop = getUserInfo(userid);
		  
		  if (nxefs != null){
			  for (Iterator iter = nxefs.iterator(); iter.hasNext();) {				
				NXExternalField nxef = (NXExternalField)iter.next();
				
				// Field values are cast to String and written over the base keys; an external
				// field named "email" would replace the value from getUserInfo.
				prop.setProperty(nxef.getName(), (String)nxef.getValue());
			  }

			  return prop;
		  } else {
			  return prop;
		  }
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw e;
		}		
	}
	
	
	/**************************************************
	 * ExternalFieldSet Return
	 **************************************************/
	public Properties getExternalFieldSet() throws Exception {
		NXContext context = getContext();
		NXExternalFieldMetaSet nxefms = null;
		NXExternalFieldSet nxefs = null;
		Properties prop = null;
	   
		try {		 
		  // Reads the field definitions, not any user's values, so the result lists every defined
		  // external field name.
		  nxefms = NXMetaInfo.getExternalFieldMetaSet(context);
		  nxefs = nxefms.getAllFields();
		  
		  Iterator iter = nxefs.iterator();		  
		  prop = new Properties();	  
		  while (iter.hasNext()) {
			NXExternalField externalField = (NXExternalField) iter.next();
			String columnName = externalField.getName();
			  
			// Each name maps to an empty string, giving a template whose keys are the field names;
			// two fields with the same name collapse into one key.
			prop.put(columnName , "");
		  }
	    } catch (Exception e) {
			throw e;
	    }

		return prop;	  
	}
	
	
	/**************************************************
	 * 사용자의 외부 속성을 반환한다.
	 * userid: 조회할 사용자의 사용자 ID
     * return: 성공시 Properties(외부 속성명, 외부 속성값) and 실패시 Exception
	 **************************************************/
	public Properties getUserExFields(String userid) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		Properties prop = null;
		NXExternalFieldSet nxefs = null;
	   
		try {		 
		  // When the library returns null the method still returns an empty Properties rather than
		  // null.
		  nxefs = userAPI.getUserExternalFields(userid);		  
		  
		  // Created before the null check so that both branches return a non-null object.
		  prop = new Properties();
		  if (nxefs != null){
			  for (Iterator iter = nxefs.iterator(); iter.hasNext();) {				
				NXExternalField nxef = (NXExternalField)iter.next();
				  				
				prop.setProperty(nxef.getName(), (String)nxef.getValue());
			  }

			  return prop;
		  } else {
			  return prop;
		  }
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw e;
		}
	}

	
	/**************************************************
	 * 사용자의 외부 속성을 하나 반환한다.
	 * userid: 조회할 사용자의 사용자 ID
     * exName: 조회할 사용자의 외부 속성 명
     * return: 성공시 String or 실패시 Exception
	 **************************************************/	
	public String getUserExField(String userid, String exName) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		NXExternalField nxef = null;
	   
		String returnValue = null;
		
		try {		 
		  // Returns the single field's value cast to String; a non-String value would throw
		  // ClassCastException here.
		  nxef = userAPI.getUserExternalField(userid, exName);
		  returnValue = (String)nxef.getValue();
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw e;
		}

		return returnValue;
	}

	
	/**************************************************
	 * 외부 속성을 통해 사용자의 ID들을 반환한다.
	 * exName: 조회할 사용자의 외부 속성 명
     * exValue: 외부속성 값
     * return: 성공시 String[] or 실패시 Exception		
	 **************************************************/		
	public String[] getUserListByExField(String exName, String exValue) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		NXUserInfo[] userInfoList = null;
		int cnt = 0;
		String[] returnData = null;
	   
		try {		 
		  // Only user IDs are kept, in the order the library returns them; an empty result gives a
		  // zero-length array.
		  userInfoList = userAPI.getUserListByExternalField(exName,  exValue);
		  
		  cnt = userInfoList.length;
		  returnData = new String[cnt];		  
		  
		  for (int i=0; i < cnt; i++) {
			  returnData[i] = userInfoList[i].getUserId();			  
		  }
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw e;
		}
		 
		return returnData;
	}	

	
	/*************************************************
	 * 사용자에게 외부속성번호(외부속성명) 와 속성값 추가 
	 * userid: 사용자 ID
	 * exName: 외부속성 명
	 * exValue: 외부속성값
	 * return: true(0)  - 외부속성값 추가성공 
	 *		   Exception: 외부속성값 추가실패 
	 **************************************************/    
	public boolean addExFieldValueToUser(String userid, String exName, String exValue) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		boolean returnFlag = false;
	   
		try {		 
			// Success is signalled only by returning true; any failure surfaces as an exception,
			// so this method never returns false.
			userAPI.addExternalFieldValueToUser(userid, exName, exValue);
			returnFlag = true;
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw e;
		}

		return returnFlag;
	}
	
	/*************************************************
	 * 사용자에게 특정 외부속성값을 제거한다.
	 * userid: 사용자 ID
	 * exName: 외부속성 명
	 * exValue: 외부속성값
	 * return: true(0)  - 외부속성값 삭제성공 
	 *		   Exception: 외부속성값 삭제실패 
	 **************************************************/    
	public boolean removeExFieldValueFromUser(String userid, String exName, String exValue) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		boolean returnFlag = false;
	   
		try {		 
		  // As with the add method, false is never returned: either the call completes and true
		  // follows, or an exception propagates.
		  userAPI.removeExternalFieldValueFromUser(userid, exName, exValue);
		  returnFlag = true;
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (IllegalArgumentException iae) {
			throw iae;
		} catch (Exception e) {
			throw e;
		}

		return returnFlag;
	}
	

	/**************************************************
	 * 사용자의 password를 변경한다.
	 * userid: 사용자 ID
  	 * oldPw: 이전 비밀번호
 	 * newPw: 새로운 비밀번호
 	 * return: 성공시 true or 실패시 Exception
	 **************************************************/	
	public boolean changePassword(String userid, String oldPw, String newPw) throws Exception{
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		boolean returnFlag = false;
	   
		try {		 
		  // True here only means the library call returned without throwing.
		  userAPI.changePassword(userid, oldPw, newPw);
		  returnFlag = true;
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw e;
		}

		return returnFlag;
	}

	
	/**************************************************
	 * 사용자의 정보를 변경한다.
	 * userid: 사용자 ID
	 * enable: true or false
	 * name: 이름
	 * email: 이메일 주소
	 * passwd: 비밀번호
	 * return: 성공시 true or 실패시 Exception
	 **************************************************/	
	public boolean changeUserInfo(String userid, String enable, String name, String email, String passwd) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		boolean returnFlag = false;
	   
		try {
		  userAPI.changeUserInfo(userid, enable, name, email, passwd);
		  returnFlag = true;
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw e;
		}

		return returnFlag;
	}
	
	
	/**************************************************
	 * 사용자의 정보를 변경한다.
	 * userid: 사용자 ID
	 * idx: 변경하고자 하는 속성
	 * newValue: 변경될 속성 값
	 * return: 성공시 true or 실패시 Exception
	 **************************************************/		

	public boolean changeUserInfo(String userid, int idx, String newValue) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		boolean returnFlag = false;
		    
		try {		 
		  // The meaning of idx is defined by NXUserAPI; this method passes it through unchecked.
		  userAPI.changeUserInfo(userid, idx, newValue);
		  returnFlag = true;
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (Exception e) {
			throw e;
		}

		return returnFlag;
	}

	
	/**************************************************
	 * 사용자의 외부 속성값을 변경한다.
	 * userid: 사용자 ID
	 * exName: 외부 속성명
	 * exValue_old: 기존 외부 속성값
	 * exValue_new: 변경될 외부 속성값
	 * return: 성공시 true or 실패시 Exception
	 **************************************************/		
	public boolean changeUserExFieldValue(String userid, String exName, String exValue_old, String exValue_new) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		boolean returnFlag = false;
		    
		try {		 
		  // The old value is sent so the library can identify which value to replace for fields
		  // that hold several.
		  userAPI.changeUserExternalFieldValue(userid, exName, exValue_old, exValue_new);
		  returnFlag = true;
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (IllegalArgumentException iae) {
			throw iae;
		} catch (Exception e) {
			throw e;
		}

		return returnFlag;
	}


	/**************************************************
	 * 사용자의 외부 속성값을 변경한다.
	 * userid: 사용자 ID
	 * exName: 외부 속성명
	 * exValue_new: 변경될 외부 속성값
	 * return: 성공시 true or 실패시 Exception
	 **************************************************/		
	public boolean changeUserExFieldValue(String userid, String exName, String exValue_new) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		boolean returnFlag = false;
		    
		try {		 
		  // Three-argument form: no old value is given, leaving it to the library which value is
		  // replaced.
		  userAPI.changeUserExternalFieldValue(userid, exName, exValue_new);
		  returnFlag = true;
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (IllegalArgumentException iae) {
			throw iae;
		} catch (Exception e) {
			throw e;
		}

		return returnFlag;
	}

	
	/*************************************************************************
	 * NLS Implements 
	 *************************************************************************/
	
	/*************************************************************************
	 *  Verifies the Nexess SSO token stored in the client cookie.
	 *  Returns the result code, or the exception message on failure.
	 *************************************************************************/
	public String verifySSOToken(HttpServletRequest request, HttpServletResponse response) {
		NXNLSAPI nxApi = null;
		String retCode = null;
	
		try {
			// verifySSOToken builds a new NLS API object from the current ND context for each
			// request.
			nxApi = new NXNLSAPI(this.getContext());
			// The two zero arguments are passed as they stand; on any exception the caller gets
			// the exception message instead of a code, which can be null.
			retCode = nxApi.readNexessCookie(request, response, 0, 0);	
		} catch (Exception e) {
			e.printStackTrace();
		    retCode = e.getMessage();
		}

		return retCode;
	}

	
	/*************************************************************************
	 *  Reads the Nexess SSO login cookie to authenticate the user.
	 *  The cookie is removed when the result code is not 0.
	 *************************************************************************/
	public int verifyNexessCookie(HttpServletRequest request, HttpServletResponse response) {
		int retCode = 100;

        try {
        	// The cookie domain is derived from the request, and SESSION_TIME limits the session
        	// length; 100 is returned if this call throws.
        	retCode = CookieManager.readNexessCookie(request, response, NLSHelper.getCookieDomain(request), 10, SESSION_TIME);
            // Any non-zero result clears the SSO cookie in the response, so the browser must log
            // in again; a thrown exception does not clear it.
            if ( retCode != 0 ) {
            	CookieManager.removeNexessCookie(NLSHelper.getCookieDomain(request), response);
            }
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        return retCode;
	}
	
	
	/**
	 * Returns the user ID cookie as stored; no token check is made here, so callers should verify
	 * the token first.
	 */
	public String getSsoId(HttpServletRequest request) {
		return CookieManager.getCookieValue("InitechEamUID", request);
	}

	
	public boolean getStatus() {
		XmlRpcClientLite xrc=null;
		try {
			NXContext nxContext = this.getContext();
			List urlList = transformStringToURL(nxContext.getAllServerUrls());
			// The failover client takes every configured ND URL, so one server being down does not
			// fail the call.
			xrc = new XmlRpcClientForFailover(urlList); 
			ParameterVector pv = new ParameterVector();
			Integer res = (Integer) xrc.execute("RM.getStatus", pv);
			// Only a reply of exactly 2 yields true; a null reply throws NullPointerException and
			// a non-Integer reply ClassCastException, both caught as false.
			if ( res.intValue() != 2 )
				return false;
			else 
				return true;
		}catch (Exception e) {
			e.printStackTrace();
			return false; 
		}
	}

	
	public String[][] getRoleList(String userId) throws Exception {
	    NXContext nxContext = this.getContext();
	    NXRole nxRole = new NXRole(nxContext);
	    String[][] retRoleList = null;
	    try {
	        // getRoleList asks for all roles of the user, as opposed to getDirectlyAssignedRoles
	        // below.
	        List roleList = nxRole.getRoles(userId);
	        // An empty role list returns null, not an empty array, so callers must check for null.
	        if (roleList.size() == 0) {
	        	return retRoleList;
	        } else {
	            int cnt = 0;
	            // One row per role, three columns indexed by ROLE_ID, ROLE_NAME and
	            // ROLE_DESCRIPTION.
	            retRoleList = new String[roleList.size()][3];
	            Iterator i = roleList.iterator();
	            while (i.hasNext()) {
	            	NXRoleInfo roleInfo = (NXRoleInfo) i.next();
	                retRoleList[cnt][ROLE_ID] = roleInfo.getRoleid();
	                retRoleList[cnt][ROLE_NAME] = roleInfo.getRoleName();
	                retRoleList[cnt][ROLE_DESCRIPTION] = roleInfo.getDescription();
	                cnt++;
	            }
	        }
	    } catch (Exception e) {
	    	throw e;
	    }
	    
	    return retRoleList;
	}

	
	public String[][] getDirectRoleList(String userId) throws Exception {
		NXContext nxContext = this.getContext();
		NXRole nxRole = new NXRole(nxContext);
		String[][] retRoleList = null;
	    try {
	        // Same layout as getRoleList, but only roles assigned straight to the user, and again
	        // null when there are none.
	        List roleList = nxRole.getDirectlyAssignedRoles(userId);
	        if (roleList.size() == 0) {
	        	return retRoleList;
	        } else {
	        	int cnt = 0;
	            retRoleList = new String[roleList.size()][3];
	            Iterator i = roleList.iterator();
	            while (i.hasNext()) {
	                NXRoleInfo roleInfo = (NXRoleInfo) i.next();
	                retRoleList[cnt][ROLE_ID] = roleInfo.getRoleid();
	                retRoleList[cnt][ROLE_NAME] = roleInfo.getRoleName();
	                retRoleList[cnt][ROLE_DESCRIPTION] = roleInfo.getDescription();
	                cnt++;
	            }
	        }
	    } catch (Exception e) {
	        throw e;
	    }
	    
	    return retRoleList;
	}

	
	public boolean assignUser(String roleName, String userId) throws Exception {
	    NXContext nxContext = this.getContext();
	    NXRole nxRole = new NXRole(nxContext);
	    // assignUser returns the library's boolean unchanged; no exceptions are caught here.
	    return nxRole.assignUser(roleName, userId);
	}

	
	public boolean deAssignUser(String roleName, String userId) throws Exception {
	    NXContext nxContext = this.getContext();
	    NXRole nxRole = new NXRole(nxContext);
	    // deAssignUser also passes the library's boolean and exceptions straight through.
	    return nxRole.deAssignUser(roleName, userId);
	}

	  
	/**************************************************
	 * Returns the code paths (with "/" removed) of the resources
	 * the user may access under the given base and search path.
	 * searchPath defaults to "/", searchLevel to "-1".
	 **************************************************/
	public ArrayList getResourceListForWeb(String userId, String baseId, String searchPath, String searchLevel) {
        ArrayList pageList = new ArrayList();
        ArrayList arrayList = new ArrayList();
        NXResource[] nxResourceList = null;
        NXContext nxContext = this.getContext();
        NXProfile nxProfile = new NXProfile(nxContext);
        NXApplication nxApplication = null;
        
        // Null or empty search path falls back to the root "/".
        if (searchPath == null) {
        	searchPath = "/";
        } else if(searchPath.equals("")) {
        	searchPath = "/";
        }
        
        // Null or empty level falls back to "-1"; a non-numeric level makes new Integer throw
        // inside the try below, which returns an empty list.
        if (searchLevel == null) {
        	searchLevel = "-1";
        } else if(searchLevel.equals("")) {
        	searchLevel = "-1";
        }
        try {
            // Any lookup failure is printed and an empty list returned, so callers cannot tell an
            // error from a user with no resources.
            nxApplication = nxProfile.getNXApplication(userId, baseId, searchPath, new Integer(searchLevel));
        } catch (Exception e) {
        	e.printStackTrace();
        	return pageList;
        }
        
        for (Iterator nxApplicationIter = nxApplication.iterator(); nxApplicationIter.hasNext();) {
            NXResourceSet nxResourceSet = (NXResourceSet) nxApplicationIter.next();
            
            for (Iterator nxResourceSetIter = nxResourceSet.iterator(); nxResourceSetIter.hasNext();) {
                NXResource nxResource = (NXResource) nxResourceSetIter.next();
                arrayList.add(nxResource);
            }
        }
        
        // Flattens every resource of every resource set into one array; toArray never returns
        // null, so the else branch below is not reached.
        nxResourceList = (NXResource[]) arrayList.toArray(new NXResource[0]);
        
        if (nxResourceList != null) {
            for (int i=0; i < nxResourceList.length; i++) {
                NXResource nxResource = nxResourceList[i];
                
                String[] resourceInfo = getResourceInfo(nxResource);
                String resourcePath = resourceInfo[0];

                // Removes every slash from the code path, for example "/menu/list" becomes
                // "menulist", so different paths can map to the same entry.
                resourcePath = resourcePath.replaceAll("/","");
                pageList.add(resourcePath);
            }
        } else {
        	return pageList;
        }
        
        return pageList;
    }
	

	public String[] getResourceInfo(NXResource nxResource) {
		ArrayList arrayList = new ArrayList();
		
        // Index 0 is the code path and index 1 the description path; getResourceListForWeb relies
        // on index 0.
        String codePath = nxResource.getCodePath().toString();
        arrayList.add(codePath );
      
        String codeDescriptionPath = nxResource.getDescriptionPath().toString();
        arrayList.add(codeDescriptionPath);

        NXAllowedActionValueSet nxAllowedActionValueSet = nxResource.getAllowedActionValues();

        // Allowed action values follow from index 2 on, one element each, cast to String.
        for (Iterator nxAllowedActionValueSetIter = nxAllowedActionValueSet.iterator(); nxAllowedActionValueSetIter.hasNext();) {
            String allowedValue = (String) nxAllowedActionValueSetIter.next();
            arrayList.add(allowedValue);
        }
        
        String[] resourceInfo = (String[]) arrayList.toArray(new String[0]);
        return resourceInfo;
    }
	

	/**************************************************
	 * 사용자에 대해 Session Token과 Role/Resouorce 검증 후 
	 * 검증여부를 반환하는 메소드로서 Filter 적용 후 
	 * Session Token 검증 후 User Role 과 Resource 검증
	 **************************************************/
	public int checkPermissionByUrl(HttpServletRequest req) {

		/*
		 * user_id      : 요청한 사용자 ID
		 * toa          : token type
		 * requestedIp  : 요청한 사용자 IP
		 * accessedURI  : 요청한 사용자가 접근하려는 URI
		 */
		String userid = null;
		String toa = null;
		String ip  = null;
		String url  = null;
		
		// checkPermissionByUrl reads the user ID, token type and IP from cookies; the full request
		// URL (without query string) is what the permission check compares.
		userid = CookieManager.getCookieValue("InitechEamUID", req);
		toa    = CookieManager.getCookieValue("InitechEamUTOA", req);
		ip     = CookieManager.getCookieValue("InitechEamUIP", req);
		url    = req.getRequestURL().toString();

		Vector vt = null;
		ParameterVector pv = new ParameterVector();
		pv.add(userid);
		// A missing or non-numeric token-type cookie makes new Integer throw
		// NumberFormatException, which propagates to the caller.
		pv.add(new Integer(toa));
		pv.add(ip);
		pv.add(url);
		// The argument order user, token type, IP, URL is what this PDE.service call sends;
		// verifyIdPassword sends a different shape to the same method.
		vt = queryToPDE("PDE.service", pv);

		// The first element of the reply is the result code; an error vector from queryToPDE also
		// carries its code there.
		return new Integer(vt.elementAt(0).toString());
	}
	
	  
	  /*
	   * XMLRPC Client로 PDE에 접속하여 검증을 받고 결과를 Vector에 담아 돌려줌
	   */
	  private Vector queryToPDE(String methodName, Vector pv) {
	    XmlRpcClient xrc = null;
	    try {
	    	NXContext nxContext = this.getContext();
			// Every configured ND server URL is turned into a URL object so the failover client
			// can try them in turn.
			List urlList = transformStringToURL(nxContext.getAllServerUrls());
	        xrc = new XmlRpcClientForFailover(urlList);
	        return (Vector)xrc.execute(methodName,pv);
	    } catch (MalformedURLException me) {
	        me.printStackTrace();
	    } catch (RepositoryException re) {
	        re.printStackTrace();
	    } catch (XmlRpcException xre) {
	        xre.printStackTrace();
	    } catch (IOException ioe) {
	        ioe.printStackTrace();
	    }
	    
	    // Any listed failure is printed and replaced by a library-built error vector for code
	    // 2700, so callers always get a Vector back; other runtime exceptions still propagate.
	    return ErrorCode.makeErrorVector(2700);
	}

	  
	/**************************************************
	 * 사용자 Resource 정렬기준을 나타내는 Class
	 **************************************************/
	public class ResourceComparator implements Comparator {
		/**
		 * Sort rules: CODE orders by the code path's own segment, DESCRIPTION by the description
		 * path's own segment.
		 */
		public static final int CODE = 1;
		public static final int DESCRIPTION = 2;
		
		private int sortRule;
		
		public ResourceComparator(int sortRule) {
		    this.sortRule = sortRule;
		}
		
		/**
		 * Casts both arguments to NXResource, so sorting any other type throws ClassCastException.
		 */
		public int compare(Object o1, Object o2) {
		    NXResource nxr1 = (NXResource) o1;
		    NXResource nxr2 = (NXResource) o2;
		    
		    if (sortRule == CODE) {
		    	return nxr1.getCodePath().getSelfPath().compareTo(nxr2.getCodePath().getSelfPath());
		    } else if (sortRule == DESCRIPTION) {
		    	return nxr1.getDescriptionPath().getSelfPath().compareTo(nxr2.getDescriptionPath().getSelfPath());
		    }
		    // Any other rule value treats all resources as equal, leaving the order unchanged
		    // under a stable sort.
		    return 0;
		}
		
		/**
		 * Any two ResourceComparator instances count as equal, whatever their sort rule.
		 */
		public boolean equals(Object obj) {
		    if (obj instanceof ResourceComparator) {
		    	return true;
		    } else {
		    	return false;
		    }
		}
	}


	/**************************************************
	 * 사용자의 Password를 검증한다.
	 * userid: 사용자 ID
	 * password: 사용자 패스워드
	 * return : 검증 성공시 true, 실패시 false
	 **************************************************/
	public boolean verifyIdPassword(String userid, String password) throws Exception {
		// Token type 1 is sent with every password check from this method.
		Integer toa = new Integer(1);
		boolean rtv = false;
		
		// Null user ID or password returns false without contacting the server.
		if ( userid != null && password != null) {
			ParameterVector pv = new ParameterVector();
			pv.add(userid);
			pv.add(password);
			pv.add(toa);
			Vector ret = null;
			
			try {
				ret = queryToPDE("PDE.service", pv);
				// The first reply element is parsed from its string form, so it works whether the
				// server sends an Integer or a String; only code 0 means success.
				int retCode = new Integer(ret.elementAt(0).toString()).intValue();
				
				if ( retCode == 0 ) {
					rtv = true;
				}				
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		return rtv;
	}


	/**************************************************
	 * 사용자의 Password를 검증한다.
	 * userid: 사용자 ID
	 * password: 사용자 패스워드
	 * ip: 요청자 IP
	 * return : 검증 성공시 true, 실패시 false
	 **************************************************/
	public boolean verifyIdPassword(String userid, String password, String ip) throws Exception {
		Integer toa = new Integer(1);
		boolean rtv = false;
		
		if ( userid != null && password != null) {
			ParameterVector pv = new ParameterVector();
			pv.add(userid);
			pv.add(password);
			// This overload sends user, password, IP, then token type, in that order, to the
			// authenticateByPassword method.
			pv.add(ip);
			pv.add(toa);
			Vector ret = null;
			
			try {
				ret = queryToPDE("AuthEngine.authenticateByPassword", pv);
				// Unlike the two-argument version, the first element is cast straight to Integer;
				// a String reply would throw ClassCastException, which is rethrown.
				int retCode = ((Integer)ret.elementAt(0)).intValue();
				
				if ( retCode == 0 ) {
					rtv = true;
				}				
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		return rtv;
	}

	  
	/**************************************************
	 * 사용자의 시스템(애플리케이션) 코드에 대한 역할 값을 반환한다.
	 * system_code: 애플리케이션 별 고유의 값 (쿠키 이름)
	 * return : 성공시 역할 값(string) or 실패시 null
	 **************************************************/
	public String getSystemCookieRole(String system_code, HttpServletRequest request) {
		// The system code is used as the cookie name, and the raw cookie value is returned, or
		// whatever CookieManager gives when the cookie is absent.
		return CookieManager.getCookieValue(system_code, request);
	}
	

	/**************************************************
	 * 사용자 계정의 하나의 Account 정보를 얻어 온다.
	 * userid: 조회할 사용자의 사용자 ID
  	 * serviceName: 접근할 서비스 명
  	 * return: 성공시 AccountData or 실패시 Exception
	 **************************************************/	
	public String[] getUserAccount(	String userid, String serviceName ) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		NXAccount account = null;

		String[] accountData = null;
		
		try {				
			// Returns a two-element array: index 0 account name, index 1 account password.
			account = userAPI.getUserAccount(userid, serviceName);				  
			accountData = new String[2];
			accountData[0] = account.getAccountName();
			accountData[1] = account.getAccountPassword();			  
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (IllegalArgumentException iae) {
			throw iae;
		} catch (Exception e) {
			throw e;
		}	  
		
		return accountData;				
	}

	
	/**************************************************
	 * 사용자 계정의 Account 정보를 얻어 온다.
	 * userid: 조회할 사용자의 사용자 ID
  	 * return: 성공시 Property or 실패시 Exception
	 **************************************************/	
	public Properties getUserAccounts(String userid) throws Exception {
		NXContext context = getContext();
		NXUserAPI userAPI = new NXUserAPI(context);
		Properties prop = null;		
		NXAccountSet accounts = null;
		NXAccount account = null;
		
		String ServiceName = null;
		String[] accountData = null;
		
		try {
		  // Each account is stored under its service name; a second account for the same service
		  // replaces the first.
		  accounts = userAPI.getUserAccounts(userid);
		  
		  prop = new Properties();

  		  Iterator accountsIter = accounts.iterator();
		  while (accountsIter.hasNext()) {	
			account = (NXAccount)accountsIter.next();	
				
		    accountData = new String[2];
		    ServiceName = account.getServiceName();
		    accountData[0] = account.getAccountName();
		    accountData[1] = account.getAccountPassword();		    	
		    		    		    		    		    
		    // Values are String arrays, so Properties.getProperty returns null for them and
		    // callers must use get and cast.
		    prop.put(ServiceName, accountData);
  		  }		  
		} catch (EmptyResultException ere) {
			throw ere;
		} catch (APIException apie) {
			throw apie;
		} catch (IllegalArgumentException iae) {
			throw iae;
		} catch (Exception e) {
			throw e;
		}

		return prop;		
	}

	
	/**************************************************
	 * List to URL 
	 **************************************************/
	public List transformStringToURL(List urlStrings) throws MalformedURLException {
		List urls = new ArrayList();
		
		// Keeps the input order, so the primary ND URL stays first for the failover client.
		for (int i=0, size=urlStrings.size(); i < size; i++) {
			urls.add(new URL((String)urlStrings.get(i)));
		}
			
		return urls;	
	}	
	

	public static void main(String[] args) throws Exception {
		// Prints the host name and the chosen ND and NLS URLs so the host-name matching in the
		// config file can be checked from the command line.
		SSOApiManager testSSA=new SSOApiManager("C:\\site\\ntis\\Agent\\Agent_default\\WEB-INF\\sso.properties");
		System.out.println("");
		System.out.println("- ServerName : " + testSSA.SERVER_NAME_THIS);
		System.out.println("- PolicyServer(ND)  : " + testSSA.ND_URL);
		System.out.println("- LoginServer(NLS) : " + testSSA.NLS_URL);
		
		String classpath = System.getProperty("java.class.path");
		System.out.println("- Classpath             : " + classpath);
	}
	
}
