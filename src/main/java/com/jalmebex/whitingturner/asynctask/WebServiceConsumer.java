/*
 * Builds one request per server operation. Each public method gathers string parameters into a
 * map, sometimes reading the session token, device registration id or default jobsite from the
 * app's shared preferences. It then creates a WebServiceRequest bound to the shared context and
 * callback, sets its url, requestType and params, and starts it. The url is SERVICE_URI plus an
 * endpoint path, and requestType is the label handed back to the callback so it can tell which
 * response arrived. Each method returns the running request so a caller can keep or cancel it,
 * while results arrive only through the callback.
 */
package com.jalmebex.whitingturner.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public class WebServiceConsumer {
	
    /**
     * Base address for every endpoint; a JVM system property overrides the built-in default, and
     * endpoint paths are appended directly, so the value must end with a slash.
     */
    public final static String SERVICE_URI = System.getProperty("ws.service.uri", "https://service.example/web/api/");

	/**
	 * Shared by every request this consumer creates, so one callback receives the pre-request,
	 * success and error events of all operations, told apart by requestType.
	 */
	private WebServiceCallback _callback;
	private Context _context;

	/**
	 * The context serves both for reading shared preferences and for each request's connectivity
	 * check.
	 */
	public WebServiceConsumer(Context context, WebServiceCallback callback) {
		_context = context;
		_callback = callback;
	}	
	public WebServiceRequest login(String user, String password) {
		// Mode 0 opens the preferences privately; a missing registration id yields an empty
		// string, so the device key is still present in the body.
		SharedPreferences sharedPreferences = _context.getSharedPreferences("WhitingTurnerPreferences", 0);
		String device = sharedPreferences.getString("registration_id","");
		// Every value must be a String: the request serializes the map by casting each value to
		// String, and any other type makes the request fail.
		HashMap params = new HashMap();
		params.put("user", user);
		params.put("pass", password);
		params.put("device", device);
		params.put("os", "android");
		params.put("action", "login");
        // Fields are assigned before execute() because onPreExecute reads requestType and the
        // background step reads url and params; setting them afterwards would race with the worker
        // thread.
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"login";
        req.requestType = "login";
        req.params=params;
        req.execute();
        return  req;
	}	
	public WebServiceRequest loginviaemail(String user) {
		SharedPreferences sharedPreferences = _context.getSharedPreferences("WhitingTurnerPreferences", 0);
		// Unlike login, a missing registration id falls back to a fixed non-empty placeholder
		// rather than an empty string.
		String device = sharedPreferences.getString("registration_id","Need_to_migrate_to_FCM_from_GCM");
		HashMap params = new HashMap();
		params.put("user", user);
		params.put("device", device);
		params.put("os", "android");
		params.put("action", "login");
		
        // Same body as login minus the password; the distinct endpoint and requestType let the
        // callback handle the two replies separately.
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"loginviaemail";
        req.requestType = "loginviaemail";
        req.params=params;
        req.execute();
        return  req;
	}
	public WebServiceRequest logout(String token) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "logout");
		Log.i("LOGOUT","logout requested");
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"logout";
        req.requestType = "logout";
        req.params=params;
        req.execute();
        return  req;
	}	
	public WebServiceRequest profile(String token) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "profile");
		
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"profile";
        req.requestType = "profile";
        req.params=params;
        req.execute();
        return  req;
	}
	public WebServiceRequest caseParameters(String token) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "parameters");
		
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"parameters";
        req.requestType = "parameters";
        req.params=params;
        req.execute();
        return  req;
	}
	public WebServiceRequest cases(String token) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "cases");
		
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"cases";
        req.requestType = "cases";
        req.params=params;
        req.execute();
        return  req;
	}
	/**
	 * The numeric case id is turned into text because the serializer accepts only String values;
	 * for example an id of 42 is sent as "42".
	 */
	public WebServiceRequest closeCase(String token, long __id) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "issue close");
		params.put("app_case_id", String.valueOf(__id));
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"issue-close";
        // requestType uses camel case while the url uses hyphens, so callback code must match on
        // issueClose, not on the path.
        req.requestType = "issueClose";
        req.params=params;
        req.execute();
        return  req;
	}
	public WebServiceRequest reassign(String token, long __id, String employee_number) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "issue assign");
		params.put("app_case_id", String.valueOf(__id));
		// String.valueOf on a String reference turns null into the text "null" rather than an
		// absent value.
		params.put("employee_number", String.valueOf(employee_number));
		
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"issue-assign";
        req.requestType = "issueAssign";
        req.params=params;
        req.execute();
        return  req;
	}
	public WebServiceRequest addComment(String token, String message, long __id, int reportType) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "comment");
		params.put("app_case_id", String.valueOf(__id));
		params.put("message", message);
		// reportType is sent as its decimal text, so 3 becomes "3".
		params.put("report_type_id", String.valueOf(reportType));
		
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"comment";
        req.requestType = "comment";
        req.params=params;
        req.execute();
        return  req;
	}
	public WebServiceRequest getAttachments(String token, long __id) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "get attachment");
		params.put("app_case_id", String.valueOf(__id));
		
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"get-attachment";
        req.requestType = "getAttachment";
        req.params=params;
        req.execute();
        return  req;
	}
	public WebServiceRequest uploadAttachment(String token, long __id, String photo) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "attach");
		params.put("photo", photo);
		params.put("app_case_id", String.valueOf(__id));
		
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"attach";
        req.requestType = "uploadAttachment";
        req.params=params;
        req.execute();
        return  req;
	}
	public WebServiceRequest getWebserviceVersion(String token) {
		HashMap params = new HashMap();
		params.put("token", token);
		params.put("action", "version");
		
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"version";
        req.requestType = "version";
        req.params=params;
        req.execute();
        return  req;
	}
	public WebServiceRequest getAllUsers(String token) {
		HashMap params = new HashMap();
		params.put("token", token);
		// The action value matches caseParameters; only the users endpoint and requestType
		// distinguish this call.
		params.put("action", "parameters");
		
        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"users";
        req.requestType = "users";
        req.params=params;
        req.execute();
        return  req;
	}

    public WebServiceRequest defaultJobsite() {
        // Takes no arguments: the token and jobsite come from preferences, so they must be saved
        // before this is called; with nothing stored it sends an empty token and a jobsite of "0".
        SharedPreferences settings = _context.getSharedPreferences("WhitingTurnerPreferences", 0);

        HashMap params = new HashMap();
        params.put("token", settings.getString("token",""));
        params.put("default_jobsite", String.valueOf(settings.getLong("jobsite",0)));
        params.put("action", "profile");

        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"default-jobsite";
        req.requestType = "default-jobsite";
        req.params=params;
        req.execute();
        return  req;
    }

    public WebServiceRequest resetPassword(String user) {
        // Sent without any token; the address goes under the email key.
        HashMap params = new HashMap();
        params.put("action","login");
        params.put("email",user);

        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"reset-password";
        req.requestType = "reset-password";
        req.params=params;
        req.execute();
        return  req;
    }

    public WebServiceRequest changePassword(String oldPass, String newPass) {

        // The token is read from preferences rather than passed in, so an empty string is sent
        // when no session is stored.
        SharedPreferences settings = _context.getSharedPreferences("WhitingTurnerPreferences", 0);

        HashMap params = new HashMap();
        params.put("token",settings.getString("token",""));
        params.put("action", "login");
        params.put("old_password",oldPass);
        params.put("new_password",newPass);

        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"change-password";
        req.requestType = "change-password";
        req.params=params;
        req.execute();
        return  req;
    }

    public WebServiceRequest sendNewsFlash(String attId) {
        SharedPreferences settings = _context.getSharedPreferences("WhitingTurnerPreferences", 0);

        HashMap params = new HashMap();
        params.put("token",settings.getString("token",""));
        params.put("action", "issue create");
        // attId is used as the case id exactly as given, with no numeric conversion.
        params.put("app_case_id",attId);

        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"send-newsflash";
        req.requestType = "send-newsflash";
        req.params=params;
        req.execute();
        return  req;
    }

    /**
     * __id is a boxed Long, so a null id reaches String.valueOf as an object and is sent as the
     * text "null".
     */
    public WebServiceRequest share(String token, Long __id) {

        HashMap params = new HashMap();
        params.put("token",token);
        params.put("action", "shareIncidentForm");
        params.put("app_case_id",String.valueOf(__id));

        WebServiceRequest req = new WebServiceRequest(_context, _callback);
        req.url=SERVICE_URI+"share-incidentform";
        req.requestType = "share-incidentform";
        req.params=params;
        req.execute();
        return  req;
    }
}
