/*
 * Keeps a sticky background service that records incoming push data and passes it on to the
 * notification tray. onCreate resets the stored notification count to zero, and onStartCommand
 * refreshes the app info held by Util before calling refereshSheduler with no data. When
 * refereshSheduler is given a data map, it raises the stored count, pulls named fields out of the
 * map, saves them through DacamUtil and hands the map and count to FCMPlugin.
 * setShedulerforService schedules repeating FCMStartReceiver broadcasts, aligned to the working
 * start time and spaced by the selected interval. The static fields are shared by every instance
 * of the service in the process.
 */
package com.dravalor.scaffolder.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.drabevio.marshm.Util;
import com.drabevio.marshm.autopunch.DacamUtil;
import com.drabevio.marshm.autopunch.LocationTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class FCMNotificationService extends Service {

    /**
     * Static, so the value outlives any single service instance within the process.
     */
    static RefreshHandler _refresh = null;
    static AlarmManager _alarmservice = null;
    static Location _location;
    static LocationTracker _LocationTracker = null;
    private ArrayList<String> list = new ArrayList<String>();

    private long _intervaltime = 0;
    boolean _isrepeated = false;

    @Override
    public void onCreate() {
        DacamUtil.setGCMNotificationCount(this, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Util.setApplcationInfo(this);
        refereshSheduler(null);

        // START_STICKY asks the system to recreate the service after it is killed; the restart may
        // pass a null intent, which this method does not read.
        return START_STICKY;
    }

    public List<String> getWordList() {
        return list;
    }

    @Override
    public void onDestroy() {
    }


    /**
     * A null map only registers the service with DacamUtil; count, details and tray are left
     * untouched.
     */
    public void refereshSheduler(Map<String, Object> data) {

        DacamUtil.setNotificationBackgroundService(this);

        if(data != null) {

            int count = DacamUtil.getGCMNotificationCount(this);
            count = count + 1;
            // The count is incremented before posting, so the first message after onCreate is
            // shown with count 1.
            DacamUtil.setGCMNotificationCount(this, count);

            String formname = "";
            String formid = "";
            String messageTitle = "";
            String messageText = "";
            String time = "";
            String icon = "";

            // Keys are matched by substring in this order, so a key containing both "formname" and
            // "time" fills only formname. A later key matching the same field overwrites an
            // earlier one, in the map's iteration order. A null value throws NullPointerException
            // on toString.
            for (String keyString : data.keySet()) {
                if (keyString.contains("formname")) {
                    formname = data.get(keyString).toString();
                } else if (keyString.contains("formid")) {
                    formid = data.get(keyString).toString();
                } else if (keyString.contains("text")) {
                    messageText = data.get(keyString).toString();
                } else if (keyString.contains("time")) {
                    time = data.get(keyString).toString();
                } else if (keyString.contains("title")) {
                    messageTitle = data.get(keyString).toString();
                }
            }
            DacamUtil.setGCMNotificationDetails(this, messageText, formid, formname, time, icon);
            FCMPlugin.sendnotificationTray(data, count, this);
        }
    }

    private void setShedulerforService() {

        _intervaltime = DacamUtil.getSelectedTimeInterval(this);
        Calendar cal = Calendar.getInstance();

        Intent i	   =	new Intent(this,FCMStartReceiver.class);
        // Request code 0 with the same component intent returns the same PendingIntent on every
        // call, so the cancel and reschedule below act on one alarm.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, i, 0);
        long alarmintervaltime=6000L;


        _alarmservice	 =(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        _alarmservice.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),alarmintervaltime, pending);

        // cancel removes every alarm that matches pending, including the one set just above,
        // before the aligned alarm is set.
        _alarmservice.cancel(pending);

        long actualst=0;

        // Align the next alarm to the working start time plus a whole number of intervals
        if(cal.getTimeInMillis()>DacamUtil.getStartWorkingTimeinMillisec(this))
        {
            int comptime	=0;

            // Whole intervals elapsed since the start time; the next alarm lands on the following
            // boundary. Example: start 9:00, interval 30 min, now 9:47 gives comptime 1 and
            // actualst 10:00. A zero interval throws ArithmeticException.
            comptime=(int) ((cal.getTimeInMillis()-DacamUtil.getStartWorkingTimeinMillisec(this))/_intervaltime);

            Log.i("BackgroundService","comptime "+comptime);
            actualst= (DacamUtil.getStartWorkingTimeinMillisec(this) +( (comptime+1)  * _intervaltime ));
            Log.i("BackgroundService","valid->1 "+actualst);
        }else{

            long actstarttime=0;
            int comptime	=0;
            // Used when now is not past the start time, so the boundaries are counted from this
            // derived time instead.
            actstarttime	=DacamUtil.getPreviousDateAndTimefromMillisec(DacamUtil.getStartWorkingTimeinMillisec(this));

            comptime= (int) ((cal.getTimeInMillis()-(actstarttime))/_intervaltime);
            actualst=	actstarttime+((comptime+1)* _intervaltime);
            Log.i("BackgroundService","valid->2 "+actualst);
        }
        _alarmservice.setInexactRepeating(AlarmManager.RTC_WAKEUP,actualst,_intervaltime, pending);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static String getstacktrace(Exception exc) {
        return Log.getStackTraceString(exc);
    }


    /**
     * Messages are posted to the Looper of the thread that created the handler.
     */
    class RefreshHandler extends Handler {

        public void sleep(long delayMillis) {
            // Dropping any pending what=0 message first keeps at most one queued, so each call
            // restarts the delay rather than adding a second wake-up.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);

        }
    }

}
