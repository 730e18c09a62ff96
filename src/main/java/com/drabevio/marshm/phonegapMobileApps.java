/*
 * Hosts the Cordova web app, loading the bundled index page and restarting the app's services once
 * it is created. On resume it either pushes encoded notification details into the page through
 * openNotificationScreen or calls refreshscreen, and it completes any pending location callback
 * once. Activity results with request code 4 go to the barcode callback. Other successful results
 * go to the camera launcher when one is registered.
 */
package com.drabevio.marshm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drabevio.marshm.autopunch.DacamUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;

import org.apache.cordova.CordovaActivity;

public class phonegapMobileApps extends CordovaActivity
{
	/**
	 * This field is static and is reset to null on every create; onResume reads it only when it is
	 * non-null.
	 */
	public static Bundle _notifybundle = null;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.init();
        _notifybundle = null;
        super.loadUrl("file:///android_asset/www/index.html");
        DacamUtil.restartServicesOnCreate(appView.getContext());
    }

	@Override
	protected void onResume() {
		super.onResume();
		// getNotificationMessage runs twice on this path, and each run also resets Util's context
		// and web view.
		if (Util.getWebView() != null && _notifybundle != null && !getNotificationMessage(_notifybundle, true).equals(""))
		{
			String msg = "openNotificationScreen('"+getNotificationMessage(_notifybundle, true)+"')";
            Log.e("EEEEEEEE", "Resumed msg - "+msg);
            Util.getWebView().sendJavascript(msg);
		}else if (Util.getWebView() != null) {
			Util.getWebView().sendJavascript("refreshscreen()");
		}//end of If
		
		if (Util.getWebView() != null && Util.getLocationCalback() != null) {
			// The callback is cleared after it succeeds, so later resumes do not fire it again.
			Util.getLocationCalback().success("success");
			Util.setLocationCalback(null);
		}//end of if
	}//end of onResume()
	
	/**
	 * With isresume true, only the encoded detail list is returned, and it is empty unless the tag
	 * is Notifi_Service. Otherwise the method returns the tag, or the "ss" value if there is no
	 * tag, followed by "&messagedetails=...". For example, the details "a b" and "c" become
	 * "a+b$$c$$".
	 */
	protected String getNotificationMessage(Bundle b, boolean isresume) {
		String indentattri = b.getString("ss");
        String additionalattri = "";
        String tadditionalattri = "";
        String formnoti = b.getString("notificationTag");

        Util.setContext(this);
        Util.setWebView(appView);
        
        if (formnoti != null) {
            indentattri = formnoti;
        }
        Log.e("EEEEEEEE", "onCreeeeeeeateeeeeee");
        if (formnoti != null && formnoti.equals("Notifi_Service")) {
            HashSet<String> list=DacamUtil.getGCMNotificationDetails(this);
            String listdetails = "";
            for(String mdetail : list) {
                // An entry that fails to encode is skipped, and the rest are still joined with
                // "$$".
                try {listdetails += URLEncoder.encode(mdetail, "UTF-8")+"$$";}
                catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
            additionalattri = "&messagedetails="+listdetails;
            tadditionalattri = ""+listdetails;
        }
        if (isresume) {
        	return tadditionalattri;
        }else{
        	return indentattri+additionalattri;
        }
	}//end of getNotificationMessage(Bundle b, boolean isresume)
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result with any request code other than 4 is ignored.
        if( (resultCode == RESULT_OK) ){
            if(requestCode == 4) { //barcode
                String contents = intent.getStringExtra("SCAN_RESULT");
                Util.setBarcodeText(contents);
                Util.getCallbackContext().success(contents);
            }else
                if(Util.getCameraLauncherObj() != null) { //camera
                    Util.getCameraLauncherObj().onActivityResult(requestCode, resultCode, intent);
                }
        }else if(requestCode == 4) { //barcode cancelled
            Util.getCallbackContext().error("cancelled");
        }
    }
}
