/*
 * On any broadcast, starts BackgroundService and refreshes the app's services, falling back to the
 * application context when none is passed.
 */
package com.drabevio.marshm.autopunch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabevio.marshm.Util;

public class StartServiceReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, final Intent intent) {
		if (context == null) {
			context = Util.getApplicationContext();
		}
		if (context != null) {
			context.startService(new Intent(context, BackgroundService.class));
			DacamUtil.refereshServices(context);
		}
	}
}
