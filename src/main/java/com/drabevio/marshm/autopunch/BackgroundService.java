/*
 * Runs the auto-punch attendance cycle as a foreground service, staying alive through a repeating
 * alarm and a restart broadcast. onStartCommand decides whether the service may run, shows the
 * ongoing notification and then calls refereshSheduler. That method either flushes a stored
 * location punch, arms the alarm and posts sendUpdatesToUI, or reports once that the network or
 * location provider is off. The static fields are shared by every instance in the process, so a
 * tracker, handler or alarm created by one start is reused by later starts. DacamUtil preferences
 * carry the flags that decide each branch.
 */
package com.drabevio.marshm.autopunch;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.drabevio.bpclcrm.R;
import com.drabevio.marshm.OwnLog;
import com.drabevio.marshm.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BackgroundService extends Service{

    /**
     * Last fix read from the tracker; only written here, by triggerPlayServiceLocation and
     * refreshLocationServices.
     */
    static Location _location;

    static RefreshHandler _refresh = null;
    /**
     * Stays null until setShedulerforService first runs; refereshSheduler treats null as "no alarm
     * armed yet".
     */
    static AlarmManager _alarmservice=null;
    static AutoPunch _autopunch = null;
    static LocationTracker _LocationTracker=null;
    private ArrayList<String> list = new ArrayList<>();

    private long _intervaltime = 0;
    boolean _isrepeated = false;

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            // A null intent is the case the system uses when it recreates a START_STICKY service,
            // so it is only logged and the mode check below still runs.
            if(intent!=null){
                try{
                    // An explicit stop request ends the service and returns START_NOT_STICKY so
                    // the system does not bring it back.
                    if("StopAction".equals(intent.getAction())){
                        stopForeground(true);
                        stopSelf();
                        return START_NOT_STICKY;
                    }
                }catch (Exception e){
                    DacamUtil.logFileOperation(this,"AUTOPUNCH.txt"," : "+e.getMessage(), Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
                }
            }else{
                DacamUtil.logFileOperation(this,"AUTOPUNCH.txt"," : Intent is Null", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
            }
            // Outside auto-punch mode the service stops at once instead of staying in the
            // foreground.
            if (!DacamUtil.isAutoPunchMode(this)) {
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }else{
                String NOTIFICATION_CHANNEL_ID = "com.drabevio.salescrm.lite";
                String channelName = "Cratio Mobile Service";
                // Notification channels exist only from API 26 (above N_MR1); older versions use
                // the builder without one.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                    chan.setLightColor(Color.BLUE);
                    chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    assert manager != null;
                    manager.createNotificationChannel(chan);
                }

                Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.noti)
                        .setContentTitle("You have Check-In your day attendance.")
                        .setContentText("Please do Check-Out at end of the day.")
                        .setPriority(3)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
                // Id 2 is the notification kept while the service runs; stopForeground(true)
                // elsewhere removes it.
                startForeground(2, notification);
                Util.setApplcationInfo(this);
                DacamUtil.logFileOperation(this,"AUTOPUNCH.txt","Inside On Start ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
                // Returning START_STICKY after scheduling lets the system recreate the service,
                // which comes back here with a null intent.
                refereshSheduler();
                return START_STICKY;
            }
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        Calendar cal = Calendar.getInstance();
        // The server offset is in minutes and is turned into milliseconds, e.g. 30 minutes gives
        // 1,800,000 ms, which is subtracted from the current time for the log stamp.
        int serveroffsetinmin =DacamUtil.getServerOffsetValue(this); //in mintues
        int differentialOfTimeZones = serveroffsetinmin * 60 *1000;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datatime = df.format(cal.getTimeInMillis()-differentialOfTimeZones);

        DacamUtil.logFileOperation(this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
        DacamUtil.logFileOperation(this,"AUTOPUNCH.txt",datatime+" : On TaskRemoved ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");

        super.onTaskRemoved(intent);
        Intent checkIntent = new Intent(getApplicationContext(), StartServiceReceiver.class);
        DacamUtil.logFileOperation(this,"AUTOPUNCH.txt",datatime+" : Before Restart ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
        // Broadcasts to the same StartServiceReceiver the alarm targets, so the cycle resumes
        // after the app's task is swiped away.
        sendBroadcast(checkIntent);
        DacamUtil.logFileOperation(this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public List<String> getWordList() {
        return list;
    }

    @Override
    public void onDestroy() {
        Calendar cal = Calendar.getInstance();
        int serveroffsetinmin =DacamUtil.getServerOffsetValue(this); //in mintues
        int differentialOfTimeZones = serveroffsetinmin * 60 *1000;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datatime = df.format(cal.getTimeInMillis()-differentialOfTimeZones);

        DacamUtil.logFileOperation(this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
        DacamUtil.logFileOperation(this,"AUTOPUNCH.txt",datatime+" : Before Destroy ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
        super.onDestroy();

        DacamUtil.logFileOperation(this,"AUTOPUNCH.txt",datatime+" : After Destroy ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
        DacamUtil.logFileOperation(this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
    }

    /**
     * Cancels the pending sendUpdatesToUI run, logs with the web view's context and stops the
     * service; these stamps use device time with no server offset.
     */
    public void stop(){
        Context context = Util.getWebView().getContext();
        if(_refresh !=null){
            _refresh.removeCallbacks(sendUpdatesToUI);
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String datatime = df.format(cal.getTimeInMillis());

        DacamUtil.logFileOperation(context,"AUTOPUNCH.txt",datatime+" : Service Stopped", Util.getPackageNameString(context)+"/"+DacamUtil.getAppid(context)+"/");
        DacamUtil.logFileOperation(context,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(context)+"/"+DacamUtil.getAppid(context)+"/");

        DacamUtil.logFileOperation(context,"AUTOPUNCH.txt",datatime+" : On Stop Check Out Happened ", Util.getPackageNameString(context)+"/"+DacamUtil.getAppid(context)+"/");
        try {
            stopForeground(true);
            stopSelf();
        }catch (Exception e){
            DacamUtil.logFileOperation(context,"AUTOPUNCH.txt",datatime+" : "+e.getMessage(), Util.getPackageNameString(context)+"/"+DacamUtil.getAppid(context)+"/");
        }
        DacamUtil.logFileOperation(context,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(context)+"/"+DacamUtil.getAppid(context)+"/");
    }
    /**
     * Stops provider updates and drops the shared tracker, so the next refresh builds a new one.
     */
    public void stopUpdatingLocation(){

        if(_LocationTracker!=null){
            _LocationTracker.stopLocationProviderUpdate();
            _LocationTracker = null;
        }
    }
    /**
     * Builds a tracker with the provider flag off if none exists, then caches its current location
     * in _location.
     */
    public void triggerPlayServiceLocation(){

        if(_LocationTracker == null){
            _LocationTracker = new LocationTracker(this,false);
        }
        if(_LocationTracker != null){
            _location = _LocationTracker.getLocation();
        }
    }
    /**
     * The branch is chosen by isvalid, which is only checked in auto-punch mode and stays false
     * otherwise.
     */
    public void refereshSheduler(){
        Util.setApplcationInfo(this);
        OwnLog.filewrite(this,0,"BackgroundService","refereshSheduler","started" );
        boolean isvalid=false;

        Calendar cal = Calendar.getInstance();
        int serveroffsetinmin =DacamUtil.getServerOffsetValue(this); //in mintues
        int differentialOfTimeZones = serveroffsetinmin * 60 *1000;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String datatime = df.format(cal.getTimeInMillis()-differentialOfTimeZones);

        if(DacamUtil.isAutoPunchMode(this))
            isvalid=DacamUtil.isValidIntravel(this,false,true);

        System.out.println("Service is Going to Start");

        // Not in a valid interval: slots 4 and 5 of the stored values are joined into one pending
        // punch and sent only when a connection exists and the joined text is non-empty.
        if(!isvalid){

            String locationpunch =DacamUtil.getpreviousvalues(this)[4];
            String newlocation = DacamUtil.getpreviousvalues(this)[5];
            locationpunch+=newlocation;
            System.out.println("locationpunch String: "+locationpunch);

            DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
            DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : Location Punch "+locationpunch, Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
            DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");

            if(DacamUtil.isConnectionAvailable(this) && !locationpunch.isEmpty()){
                DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
                DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : Connection is Available ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
                DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");

                // synccontext is set before sendRequest so the request has this service as its
                // context.
                AutoPunch.synccontext = BackgroundService.this;
                AutoPunch.sendRequest(locationpunch);
            }else{
                DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
                if(locationpunch.isEmpty()){
                    DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : No Location Punch is Available Punch in valid ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
                }else {
                    DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : No Connection is Available ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
                }
                DacamUtil.logFileOperation(BackgroundService.this,"AUTOPUNCH.txt",datatime+" : ============== ", Util.getPackageNameString(this)+"/"+DacamUtil.getAppid(this)+"/");
            }

        }
        else if(Util.isLocationProviderEnabled(this)){
            if(_refresh==null){
                _refresh = new RefreshHandler();
            }

            DacamUtil.setBackgroundService(this);
            boolean isrepeated = DacamUtil.isServiceRepeatedAgain(this);
            boolean isBreaked = DacamUtil.isServiceBracked(this);
            // The alarm is rearmed when none was set in this process, or when the repeated or
            // break flags say so.
            if(_alarmservice==null || isrepeated || isBreaked ){
                setShedulerforService();
            }else{
                Intent checkIntent = new Intent(getApplicationContext(), StartServiceReceiver.class);
                // FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so
                // a null means the alarm is gone and must be set again.
                boolean alarmUp = (PendingIntent.getBroadcast(getBaseContext(), 0,
                        checkIntent, PendingIntent.FLAG_NO_CREATE) != null);
                if (!alarmUp) {
                    Log.i("BackgroundService","Service Started due to alarm not running");
                    setShedulerforService();
                }
            }

            // A fresh round resets both "already reported" flags, so a later outage is reported
            // again, then refreshes the tracker and runs sendUpdatesToUI after 3 seconds; removing
            // callbacks first keeps only one run queued.
            if(!isrepeated){
                DacamUtil.setAutoPunchConnectionExceptionReported(this,false);
                DacamUtil.setAutoPunchProviderExceptionReported(this,false);
                refreshLocationServices(true);
                _refresh.removeCallbacks(sendUpdatesToUI);
                _refresh.postDelayed(sendUpdatesToUI,3000L);

            }
        }else if(isvalid){
            if (!DacamUtil.isConnectionAvailable(this) && (!DacamUtil.isAutoPunchConnectionExceptionReported(this))) {
                String loc = "No Network Connectivity";
                DacamUtil.setAutoPunchConnectionExceptionReported(this,true);
                new AutoPunch(this,null,true, loc);
            } else if (DacamUtil.isConnectionAvailable(this) &&  (!Util.isLocationProviderEnabled(this)) && (!DacamUtil.isAutoPunchProviderExceptionReported(this))){
                String loc = "Location Provider in OFF status";
                DacamUtil.setAutoPunchProviderExceptionReported(this,true);
                new AutoPunch(this,null,true, loc);
            } else if ((!Util.isLocationProviderEnabled(this)) && (!DacamUtil.isAutoPunchProviderExceptionReported(this))) {
                String loc = "Location Provider in OFF status";
                DacamUtil.setAutoPunchProviderExceptionReported(this,true);
                new AutoPunch(this,null,true, loc);
            }
        }
    }

    /**
     * Reuses the shared tracker when one exists, so istriggerprovider only matters when a new
     * tracker is built.
     */
    public void refreshLocationServices(boolean istriggerprovider){
        if(_LocationTracker == null){
            _LocationTracker = new LocationTracker(this,istriggerprovider);
        }

        // A tracker without a locationManager has its provider started before the location is
        // read.
        if(_LocationTracker.locationManager == null){
            _LocationTracker.triggerLocationProvider();
        }
        OwnLog.filewrite(this,0,"BackgroundService","retryGoogleApi","started" );
        if(_LocationTracker!=null){
            _location = _LocationTracker.getLocation();
        }
    }
    /**
     * Both branches build an AutoPunch with the shared tracker; web view availability only changes
     * the log line. A non-null fix first records the last service time.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            OwnLog.filewrite(BackgroundService.this,0,"BackgroundService","sendUpdatesToUI","location started" );
            if(Util.getWebView()!=null){
                OwnLog.filewrite(BackgroundService.this,0,"BackgroundService","sendUpdatesToUI","getWebView available" );
                Location loc = _LocationTracker.getLocation();
                if(loc!=null){
                    DacamUtil.setLastTimeofServiceinMillisec(BackgroundService.this,false);
                }
                new AutoPunch(BackgroundService.this,_LocationTracker,false,"");
            }else{
                OwnLog.filewrite(BackgroundService.this,0,"BackgroundService","sendUpdatesToUI","getWebView not available" );
                new AutoPunch(BackgroundService.this,_LocationTracker,false,"");
            }
        }
    };

    private static String getstacktrace(Exception e){
        return Log.getStackTraceString(e);
    }
    /**
     * Handler built with the default constructor, so it runs on the looper of the thread that
     * creates it; sleep keeps at most one pending what-0 message.
     */
    class RefreshHandler extends Handler{

        public void sleep(long delayMillis) {
          this.removeMessages(0);
          sendMessageDelayed(obtainMessage(0),delayMillis);
        }
    }

    /**
     * Arms a one-minute inexact repeating alarm whose first fire is aligned to the working-day
     * start plus a whole number of selected intervals.
     */
    private void setShedulerforService(){
        _intervaltime = DacamUtil.getSelectedTimeInterval(BackgroundService.this);

        Calendar cal = Calendar.getInstance();
        long actualst;
        OwnLog.filewrite(this,0,"BackgroundService","setShedulerforService","started" );
        Intent intent = new Intent(BackgroundService.this, StartServiceReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(BackgroundService.this, 0, intent, 0);
        long _alarmintervaltime = 60000L;
        _alarmservice = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        _alarmservice.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), _alarmintervaltime, pending);
        // The cancel removes the alarm just set and any earlier one with the same PendingIntent,
        // so only the aligned alarm below stays armed.
        _alarmservice.cancel(pending);

        // Align the next alarm to the working-day start plus whole intervals
        if(cal.getTimeInMillis()>DacamUtil.getStartWorkingTimeinMillisec(this)){
            // Example: start 09:00, interval 15 minutes, now 09:40 gives 40/15 = 2 whole
            // intervals, so the first fire is 09:00 + 3 × 15 = 09:45. The interval must be
            // positive; zero makes the division throw.
            int comptime = (int) ((cal.getTimeInMillis() - DacamUtil.getStartWorkingTimeinMillisec(this))/_intervaltime);
            Log.i("BackgroundService","comptime "+comptime );
            actualst = DacamUtil.getStartWorkingTimeinMillisec(this)+ ( (comptime + 1) * _intervaltime);
            Log.i("BackgroundService","valid->1 "+actualst );
        }else{
            // Before the start time, alignment counts intervals from the value
            // getPreviousDateAndTimefromMillisec returns for that start instead.
            long actstarttime = DacamUtil.getPreviousDateAndTimefromMillisec(DacamUtil.getStartWorkingTimeinMillisec(this));
            int comptime = (int) ((cal.getTimeInMillis() - actstarttime) /_intervaltime);
            actualst = actstarttime +  ((comptime + 1) * _intervaltime);
            Log.i("BackgroundService","valid->2 "+actualst );
        }
        // The selected interval only sets the first fire time; repeats come every 60,000 ms.
        _alarmservice.setInexactRepeating(AlarmManager.RTC_WAKEUP, actualst, _alarmintervaltime, pending);

    }
}
