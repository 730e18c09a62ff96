/*
 * Cordova activity that loads the bundled index.html and keeps the web page in step with lifecycle
 * events. On each resume it tells the page either that a notification arrived or to refresh, and
 * it answers any pending location callback once. Activity results go to the barcode callback, a
 * pending camera object or an image picker. getNotificationMessage builds a query-style string
 * from a notification bundle.
 */
package com.drabevio.marshm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drabevio.marshm.autopunch.DacamUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
	/**
	 * Non-null marks a notification to report on the next resume; onCreate and onResume reset it
	 * to null, so it is reported at most once.
	 */
	public static Bundle _notifybundle=null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
		_notifybundle=null;
		super.loadUrl("file:///android_asset/www/index.html");
		DacamUtil.refereshServices(MainActivity.this);
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The notification call and refreshscreen are exclusive, and nothing is sent while Util
		// holds no web view.
		if(Util.getWebView()!=null && _notifybundle!=null){
			
				String msg="afterReceivingNotificationaa('')";
				Log.e("EEEEEEEE", "Resumed msg - "+msg);
				
				Util.getWebView().sendJavascript(msg);
				_notifybundle=null;
		}else if(Util.getWebView()!=null){
			Util.getWebView().sendJavascript("refreshscreen()");
		}
		if(Util.getWebView()!=null){
		// The location callback is answered once and cleared, so a later resume does not answer it
		// again.
		if(Util.getLocationCalback()!=null){
			Util.getLocationCalback().success("success");
			Util.setLocationCalback(null);
		}
	}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cordova hands the result to a plugin that started the activity through it.
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			// Code 4 is the barcode scan; other codes go to the pending camera object first,
			// otherwise to the image picker, each cleared after one result. Of the other results,
			// only a cancelled scan is answered, with an error.
			if (requestCode == 4) { // barcode
				// The scanned text is kept in Util as well as returned to the JavaScript callback.
				String contents = intent.getStringExtra("SCAN_RESULT");
				Util.setBarcodeText(contents);
				Util.getCallbackContext().success(contents); // Success!
			}
			else if (Util.getCameraLauncherObj() != null) {
				Util.getCameraLauncherObj().onActivityResult(requestCode, resultCode, intent);
				Util.setCameraLauncherObj(null);
			} else if (Util.getImagePickerObj() != null) {
				Util.getImagePickerObj().onActivityResult(requestCode, resultCode, intent);
				Util.setImagePickerObj(null);
			}

		} else if (requestCode == 4) {
			Util.getCallbackContext().error("cancelled");
		}
	}



	protected String getNotificationMessage(Bundle bundle,boolean isresume){
		String indentattri=bundle.getString("ss");
		
		String formnoti=bundle.getString("notificationTag");
		// As a side effect, this registers the activity and its web view with Util.
		Util.setContext(this);
		Util.setWebView(appView);
		
		String additionalattri="";
		String tadditionalattri="";
		if(formnoti!=null){
			indentattri=formnoti;
		}
		Log.e("EEEEEEEE", "onCreeeeeeeateeeeeee");
			
		if(formnoti!=null && formnoti.equals("Notifi_Service")){
			HashSet<String> list = DacamUtil.getGCMNotificationDetails(this);
			String listdetails="";
			// Each detail is URL-encoded and followed by $$; for example, {"a b","c"} gives
			// "a+b$$c$$", in HashSet iteration order.
			for(String mdetail : list)
			{
			   
				try {
					listdetails=listdetails+ URLEncoder.encode(mdetail,"UTF-8")+"$$";
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
			 additionalattri="&messagedetails="+listdetails;
			 tadditionalattri=""+listdetails;
		}
		// When not resuming, it returns the tag or ss value plus the parameter, e.g.
		// "Notifi_Service&messagedetails=a+b$$c$$"; when resuming, it returns only the joined
		// list, or an empty string for other tags.
		if(!isresume)
			tadditionalattri=indentattri+additionalattri;
		return tadditionalattri;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
