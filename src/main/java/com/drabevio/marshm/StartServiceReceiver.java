/*
 * Calls DacamUtil.refereshServices on any broadcast it receives, skipping the call when the
 * context is null.
 */
package com.drabevio.marshm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabevio.marshm.autopunch.DacamUtil;

public class StartServiceReceiver  extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
		if(ctx!=null){
    	DacamUtil.refereshServices(ctx);
		}
    }
}
