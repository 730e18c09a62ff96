/*
 * Sends one location record to a remote server in the background and writes a trace of each
 * attempt to a log file. The caller builds the task with a location string and a Context;
 * doInBackground wraps the string in a JSON insert request along with the app and user details
 * read through DacamUtil. It posts that request as a form field and parses the reply as a JSON
 * array. On success it clears the stored previous values and resets the punch count; otherwise, or
 * on any exception, it only writes to the log.
 */
package com.drabevio.marshm.autopunch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.drabevio.marshm.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class AsyncT extends AsyncTask<Void, Void, Void> {
	JSONArray jsonarr = null;
	String locationstring = "";
	/**
	 * Both parts are public static, so changing either one alters the endpoint that every later
	 * task posts to.
	 */
	public static String serverURL = "https://apps.crmserver.example/", serverpath = "dacamweb/appprocessor.php";
	Context synccontext = null;
	/**
	 * The location string is passed to the server unchanged as the RecordValues field.
	 */
	public AsyncT(String locationparam, Context context) {
		locationstring  = locationparam;
		synccontext = context;
	}//end of AsyncT(String locationparam, Context context)

	@Override
	protected Void doInBackground(Void... q) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(serverURL+serverpath);
		
		Calendar cal = Calendar.getInstance();
		// The offset is multiplied by 60,000, so it is treated as minutes: a value of 330 gives
		// 19,800,000 ms and moves the timestamp back five and a half hours.
		int differentialOfTimeZones = DacamUtil.getServerOffsetValue(synccontext)*(60*1000);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The formatted time is used only as a prefix for log lines; it is never sent to the
		// server.
		String datatime =df.format(cal.getTimeInMillis() - differentialOfTimeZones);
		
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("ENTITY", "Auto Tracking");
			jsonobj.put("OPERATION", "INSERT");		
			jsonobj.put("FORMNAME", "table_41");
			jsonobj.put("RecordValues", locationstring);
			jsonobj.put("ISAPIREQ", true);
			jsonobj.put("APPID", DacamUtil.getCustomerAppid(synccontext));
			jsonobj.put("productid", "");
			jsonobj.put("builderid", "");
			jsonobj.put("usertableid", DacamUtil.getUserId(synccontext));
			jsonobj.put("username", DacamUtil.getLoginUserName(synccontext));
			jsonobj.put("requestfrom", "MOBILE");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The whole request travels as the single form-encoded field "in".
			nameValuePairs.add(new BasicNameValuePair("in", jsonobj.toString()));
			
			Log.e("mainToPost", "mainToPost" + nameValuePairs.toString());
			// Execute HTTP Post
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			DacamUtil.logFileOperation(synccontext, "AUTOPUNCH.txt", datatime+" : ************** ", Util.getPackageNameString(synccontext)+"/"+DacamUtil.getAppid(synccontext)+"/");
			DacamUtil.logFileOperation(synccontext, "AUTOPUNCH.txt", datatime+" : Request String: "+jsonobj.toString(), Util.getPackageNameString(synccontext)+"/"+DacamUtil.getAppid(synccontext)+"/");
			HttpResponse response = httpclient.execute(httppost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			// Each line gets its newline back, so the builder holds the full body before it is
			// parsed.
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line).append("\n");
			}
			Log.i("Response String", builder.toString());
			JSONTokener tokener = new JSONTokener(builder.toString());
			// A body that is not a JSON array throws here and is handled in the catch block, which
			// means the success and failure branches are skipped.
			jsonarr = new JSONArray(tokener);
			reader.close();
			
			CratioResponse res = new CratioResponse(jsonarr);
			if (res.isValidResponse()) { //msg SUCCESS
				DacamUtil.logFileOperation(synccontext, "AUTOPUNCH.txt", datatime+": Request Success: "+jsonarr.toString(), Util.getPackageNameString(synccontext)+"/"+DacamUtil.getAppid(synccontext)+"/");
				// Six empty strings reset every stored previous value, and the punch count goes
				// back to 1 only after the server reports success.
				DacamUtil.setpreviousvalues(synccontext,"", "", "", "", "", "");
				DacamUtil.setPunchCount(synccontext, 1);
			}else { //msg FAILED MSG
				DacamUtil.logFileOperation(synccontext, "AUTOPUNCH.txt", datatime+" : Request Failed: "+res.getErrorString(), Util.getPackageNameString(synccontext)+"/"+DacamUtil.getAppid(synccontext)+"/");
			}//end of if else
			DacamUtil.logFileOperation(synccontext, "AUTOPUNCH.txt", datatime+" : ************* ", Util.getPackageNameString(synccontext)+"/"+DacamUtil.getAppid(synccontext)+"/");
		}catch (Exception e) {
			DacamUtil.logFileOperation(synccontext, "AUTOPUNCH.txt", datatime+" : ************* ", Util.getPackageNameString(synccontext)+"/"+DacamUtil.getAppid(synccontext)+"/");
			DacamUtil.logFileOperation(synccontext, "AUTOPUNCH.txt", datatime+" : Exception Occured on Connection : "+e.getMessage(), Util.getPackageNameString(synccontext)+"/"+DacamUtil.getAppid(synccontext)+"/");
			DacamUtil.logFileOperation(synccontext, "AUTOPUNCH.txt", datatime+" : ************* ", Util.getPackageNameString(synccontext)+"/"+DacamUtil.getAppid(synccontext)+"/");
			e.printStackTrace();
		}//end of try catch
		
		return null;
	}//end of doInBackground(Void... q)
}//end of AsyncT extends AsyncTask<Void, Void, Void>
