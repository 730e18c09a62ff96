/*
 * Logs each broadcast it receives and, when Util.isConnectionAvailable reports a connection for
 * the given context, calls DacamUtil.refereshServices. With no connection it only logs.
 */
package com.drabevio.marshm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drabevio.marshm.autopunch.DacamUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	public void onReceive(Context context, Intent intent) {	
		Log.e("NetworkChangeReceiver","NetworkChangeReceiver Called");
		// A null context skips both checks, since each call below needs it.
		if(context!=null){
		if(Util.isConnectionAvailable(context)){
			Log.e("NetworkChangeReceiver","NetworkChangeReceiver Connection available");
			DacamUtil.refereshServices(context);
		}else{
			Log.e("NetworkChangeReceiver","NetworkChangeReceiver No Network Connection");
			
		}
		}
		
	 }
	
}
