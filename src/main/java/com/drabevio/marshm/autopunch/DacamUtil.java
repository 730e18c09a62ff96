/*
 * Static helper for an Android auto-punch background feature. Most methods read or write one key
 * in the app's default SharedPreferences and call commit(), so settings survive process restarts
 * and are shared by the UI, BackgroundService and the notification service. Shift times are stored
 * as "HH:mm:ss" strings. setTimerValues turns them into epoch milliseconds on today's date.
 * isValidIntravel, isServiceBracked and isServiceRepeatedAgain then compare the clock with those
 * values, the selected interval and the last service time to decide whether a run is due. Static
 * fields hold the live service instances, a TextView and a LocationView registered by callers, and
 * their getters return null until the matching setter runs. Other helpers start, stop or refresh
 * services through Intents, append diagnostic lines to files on external storage, format dates,
 * parse a server-sent shift specification and reverse-geocode a Location off the main thread.
 */
package com.drabevio.marshm.autopunch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.drabevio.marshm.OwnLog;
import com.drabevio.marshm.Util;
import com.dravalor.scaffolder.plugin.FCMNotificationService;
import com.renvovia.plugins.statusBarNotification.StatusBarNotification;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class DacamUtil {	
	/**
	 * In-memory stop request set by stopSyncAction and read by isNeedtoStopSyncAction; unlike the
	 * preference flags it is not persisted and is false again after the process restarts.
	 */
	public static boolean _isneedstop = false;		
	/**
	 * Running BackgroundService registered through setBackgroundService; restartServices and
	 * checkServices treat null as "not started" and start one by Intent.
	 */
	static BackgroundService _service = null;	
	/**
	 * Running FCMNotificationService registered through setNotificationBackgroundService;
	 * restartNotiServices and NotificationrefereshServices start the service when this is null and
	 * refresh it otherwise.
	 */
	static FCMNotificationService _notservice = null;	
	static long _intervaltime = 0;	
	static AlarmManager _alarmservice = null;	
	/**
	 * Filled by setDatePicker as {year, zero-based month, day of month}; keeps its previous
	 * contents when parsing fails.
	 */
	private static int[] _date = new int[]{0,0,0};
	private static int[] _time = new int[]{0,0};
	/**
	 * Label that setWorkingTimerSummary writes into; while it is null, summary updates are
	 * silently dropped.
	 */
	private static TextView _workingtimer = null;	
	private static LocationView _currentlocationview = null;	
	/**
	 * Primary and secondary database paths are held only in memory and stay empty strings until
	 * their setters run.
	 */
	private static String _databasepath = "";	
	private static String _Secondarydatabasepath = "";	
	/**
	 * Lazily created by getInstance. An instance is needed because GetAddressTask is a non-static
	 * inner class and can only be constructed through an enclosing DacamUtil object.
	 */
	static DacamUtil _dacamutil = null;	
	/**
	 * Set to true by triggerPlayServiceLocation before it creates the tracker, and exposed through
	 * isPlayServiceLocationNeedforForm.
	 */
	static boolean isneedplayservice = false;	
	/**
	 * Created at most once by triggerPlayServiceLocation; setPlayService can replace it, and if it
	 * is set back to null the next trigger creates a new tracker.
	 */
	static LocationTracker _playservice = null;	
	
	public static void stopSyncAction(boolean isneedstop)
	{
		_isneedstop = isneedstop;
	}	
	
	public static boolean isNeedtoStopSyncAction()
	{
		return _isneedstop;
	}	
	
	/**
	 * Reads the provider-exception flag; a key that was never written reads as false.
	 */
	public static boolean isAutoPunchProviderExceptionReported(Context context)
	{
		boolean isreported = false;
		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isreported = sharedPrefs.getBoolean("AutoPunchProviderExceptionReport", false);
		
		return isreported;
	}	
	
	/**
	 * Like every setter here, it uses commit(), which writes to disk synchronously on the calling
	 * thread; its boolean result is ignored.
	 */
	public static void setAutoPunchProviderExceptionReported(Context context,boolean isreported)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("AutoPunchProviderExceptionReport", isreported);
		editor.commit();
	}
	

	public static boolean isAutoPunchConnectionExceptionReported(Context context)
	{
		boolean isreported = false;
		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isreported = sharedPrefs.getBoolean("AutoPunchConnectionExceptionReport", false);
		
		return isreported;
	}	
	
	public static void setAutoPunchConnectionExceptionReported(Context context,boolean isreported)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("AutoPunchConnectionExceptionReport", isreported);
		editor.commit();
	}	
	
	/**
	 * Stores the master switch that isAutoPunchMode and isAutoPunchModetoDispaly read.
	 * restartServices, refereshServices and checkServices do nothing while it is false.
	 */
	public static void setAutoPunchMode(Context context,boolean isenabled)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("isautopunchmodekey", isenabled);
		editor.commit();
	}	
	
	public static void setServerOffset(Context context,int offset)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putInt("serveroffsetvalue", offset);
		editor.commit();
	}
	
	public static void setAutoPunchModeinMobileSide(Context context,boolean isenabled)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("setAutoPunchModeinMobileSide", isenabled);
		editor.commit();
	}
	
	/**
	 * Defaults to true when unset, unlike isAutoPunchMode, which defaults to false.
	 */
	public static boolean isAutoPunchModeinMobileSide(Context context)
	{
		boolean isenabledfrommobile = false;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isenabledfrommobile = sharedPrefs.getBoolean("setAutoPunchModeinMobileSide", true);
		return isenabledfrommobile;
	}	
	
	/**
	 * Returns 330 when no offset has been stored; the value is returned as stored, with no
	 * conversion.
	 */
	public static int getServerOffsetValue(Context context)
	{
		int serveroffset = 330;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		serveroffset = sharedPrefs.getInt("serveroffsetvalue", 330);
		return serveroffset;
	}	
	
	public static boolean isAutoPunchMode(Context context)
	{
		boolean isautopunch = false;		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isautopunch = sharedPrefs.getBoolean("isautopunchmodekey", false);
		return isautopunch;
	}	
	
	/**
	 * Reads the same key and default as isAutoPunchMode, so both methods always return the same
	 * value.
	 */
	public static boolean isAutoPunchModetoDispaly(Context context)
	{
		boolean isautopunch = false;		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isautopunch = sharedPrefs.getBoolean("isautopunchmodekey", false);			
		return isautopunch;
	}	
	
	/**
	 * Stores a list position, defaulting to 1; it is separate from the millisecond interval kept
	 * under SelectedTimeIntervalkey.
	 */
	public static void setSelectedInterval(Context context, int position)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putInt("selectedintervalkey", position);
		editor.commit();
	}
	
	public static int getSelectedInterval(Context context)
	{
		int selectedinterval = 1;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		selectedinterval = sharedPrefs.getInt("selectedintervalkey", 1);
		return selectedinterval;
	}	
	
	/**
	 * Interval in milliseconds between runs. The default of 0 makes isValidIntravel return false
	 * and makes isServiceBracked skip its slot calculation; setUserSpecifications overwrites it.
	 */
	public static void setSelectedTimeInterval(Context context, long interval)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putLong("SelectedTimeIntervalkey", interval);
		editor.commit();
	}
	
	public static long getSelectedTimeInterval(Context context)
	{
		long selectedinterval = 0;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		selectedinterval = sharedPrefs.getLong("SelectedTimeIntervalkey", 0);
		return selectedinterval;
	}	
	
	/**
	 * Expects "HH:mm:ss", which getWorkingTime parses back into hour and minute.
	 */
	public static void setWorkingStartTime(Context context, String time)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("WorkingStartTimeKey", ""+time);
		editor.commit();
	}
	
	public static void setWorkingEndTime(Context context, String time)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("WorkingEndTimeKey", ""+time);
		editor.commit();
	}
	
	/**
	 * Falls back to "09:00:00" when nothing is stored; getWorkingEndTime likewise falls back to
	 * "18:00:00".
	 */
	public static String getWorkingStartTime(Context context)
	{
		String workstarttime = "09:00:00";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		workstarttime = sharedPrefs.getString("WorkingStartTimeKey", "09:00:00");
		return workstarttime;
	}
	
	public static String getWorkingEndTime(Context context)
	{
		String workendtime = "18:00:00";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		workendtime = sharedPrefs.getString("WorkingEndTimeKey", "18:00:00");
		return workendtime;
	}	
	
	
	/**
	 * Typed as Service, so restartServices and restartServicesOnCreate cast the result back to
	 * BackgroundService before calling refereshSheduler.
	 */
	public static Service getBackgroundService()
	{
		return _service;
	}	
		
	
	public static Service getNotificationBackgroundService()
	{
		return _notservice;
	}	
	
	public static void setPunchCount(Context context, int count)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putInt("currentpunchcount", count);
		editor.commit();
	}
	
	/**
	 * An unset count reads as 1, not 0.
	 */
	public static int getPunchCount(Context context)
	{
		int punchcount = 1;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		punchcount = sharedPrefs.getInt("currentpunchcount", 1);
		return punchcount;
	}
	
	
	public static void setPreviousDistance(Context context, int distance)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putInt("previousdistance", distance);
		editor.commit();
	}
	
	
	public static void setCustomerAppid(Context context, String appid)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("customerAppid", appid);
		editor.commit();
	}
	
	public static String getCustomerAppid(Context context)
	{
		String customerAppid = "";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		customerAppid = sharedPrefs.getString("customerAppid", "");
		return customerAppid;
	}
	
	public static int getPreviousDistance(Context context)
	{
		int previousdistance = 0;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		previousdistance = sharedPrefs.getInt("previousdistance", 0);
		return previousdistance;
	}	
		
	/**
	 * Writes all six values in one commit, so getpreviousvalues sees either all of them or none of
	 * them from this call.
	 */
	public static void  setpreviousvalues(Context context,String lat,String lon,String Formid, 
								String execption,String Punches,String NewPunch)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("previouslat", lat);
		editor.putString("previouslon", lon);
		editor.putString("previousformid", Formid);
		editor.putString("previousexecption", execption);
		editor.putString("PunchingDetails", Punches);
		editor.putString("NewPunch", NewPunch);
		
		
		editor.commit();		
	}
/**
 * Both puts target the same key inside one editor, so the later put wins and only PunchDetails is
 * committed. The value is also printed to standard output.
 */
public static void  setAutoTrackingPunch(Context context,String PunchDetails)
{
	Editor editor = null;
	SharedPreferences sharedPrefs = 
			PreferenceManager.getDefaultSharedPreferences(context);		
	editor = sharedPrefs.edit();	
	
	System.out.println("Store PunchDetails >>> : "+PunchDetails);
	
	editor.putString("PunchDetails", "");
	editor.putString("PunchDetails", PunchDetails);
	editor.commit();
}

/**
 * Returns "" when nothing is stored or after clearAutoTrackingPunch.
 */
public static String getAutoTrackingPunch(Context context)
{
	SharedPreferences sharedPrefs = 
			PreferenceManager.getDefaultSharedPreferences(context);
	String PunchDetails = "";
	
	PunchDetails = sharedPrefs.getString("PunchDetails", "");
	System.out.println("Store PunchDetails: "+PunchDetails);
	return PunchDetails;
}

public static void  clearAutoTrackingPunch(Context context)
{
	SharedPreferences sharedPrefs = 
			PreferenceManager.getDefaultSharedPreferences(context);		
	
	sharedPrefs.edit().putString("PunchDetails", "").commit();		
}

/**
 * Index layout: 0 latitude, 1 longitude, 2 form id, 3 exception text, 4 punching details, 5 new
 * punch. Each missing key gives "".
 */
public static String[] getpreviousvalues(Context context)
{
	String[] loc_details = new String[6];
	
	SharedPreferences sharedPrefs = 
			PreferenceManager.getDefaultSharedPreferences(context);
	
	loc_details[0] = sharedPrefs.getString("previouslat", "");
	loc_details[1] = sharedPrefs.getString("previouslon", "");
	loc_details[2] = sharedPrefs.getString("previousformid", "");
	loc_details[3] = sharedPrefs.getString("previousexecption", "");
	loc_details[4] = sharedPrefs.getString("PunchingDetails", "");
	loc_details[5] = sharedPrefs.getString("NewPunch", "");
	
	return loc_details;
}
	
	public static void setBackgroundService(BackgroundService service)
	{
		_service = service;
	}	
	
	public static void setNotificationBackgroundService(FCMNotificationService service)
	{
		_notservice= service;
	}	
	
	
	/**
	 * Decides whether the current moment falls inside the working window. It returns false when no
	 * interval is set, and also when the last service ran less than one interval ago, unless
	 * ischecking bypasses that check. Otherwise it widens the window and compares it with the
	 * clock.
	 */
	public static boolean isValidIntravel(Context context,boolean ischecking, boolean cansynconce)
	{
		boolean qualified = false;
		
		// Passing hour 0 and minute 0 makes setTimerValues reload the stored strings, so today's
		// start (id 0) and end (id 1) milliseconds are recomputed for the current date before they
		// are compared.
		setTimerValues(context, 0,0, 0);
		setTimerValues(context, 0,0, 1);
		if (getSelectedTimeInterval(context) ==0)
		{
			qualified  = false;
			Log.i("isValidIntravel", "getSelectedTimeInterval == 0");
		}
		else if(isServiceRepeatedAgain(context) && !ischecking)
		{
			qualified  = false;
			Log.i("isValidIntravel", "isServiceRepeatedAgain true");
		}
		else
		{
			
			Calendar  cur;
			long stime = 0;
			long etime = 0;
			long retryinterval = 0;
			
			if(cansynconce)
			{
				// With cansynconce the window is widened by the interval minus 30 seconds.
				// Example: a 30-minute interval of 1,800,000 ms gives 1,770,000 ms on each side.
				// Without it, retryinterval starts at 0.
				retryinterval =  getSelectedTimeInterval(context) - 30000;
				Log.i("isValidIntravel", "cansynconce : "+(cansynconce));
			}
			
			// widen the working window by 22 seconds when the interval allows it
			if(getSelectedTimeInterval(context) > StringConstants.WORKINGEXTRATIME)
			{
				retryinterval = retryinterval + StringConstants.WORKINGEXTRATIME;
			}
			
			cur  = Calendar.getInstance();
			stime = getStartWorkingTimeinMillisec(context);
			etime =  getEndWorkingTimeinMillisec(context);								
			
        	Log.i("isValidIntravel", "stime : "+stime+"; etime: "+etime+"; cur.time: "+cur.getTimeInMillis());
			// Same-day shift: for example 09:00 to 18:00 with no widening qualifies strictly
			// between the two times, so both boundaries are excluded.
			if(stime < etime)
			{
				stime = stime - retryinterval;
				etime = etime + retryinterval;
				
				Log.i("isValidIntravel", "stime : "+stime+"; etime: "+etime+"; cur.time: "+cur.getTimeInMillis());
				if((cur.getTimeInMillis() > stime && cur.getTimeInMillis() < etime))
				{
					qualified = true;
					Log.i("isValidIntravel", "isValidIntravel1 : "+qualified);
				}
				else
				{
					Log.i("isValidIntravel", "isValidIntravel2 : "+qualified);
				}
			}
			else
			{
				// shift spans midnight
				stime = stime - retryinterval;
				etime = etime + retryinterval;
				
				// Here start is not before end, for example 22:00 to 06:00, both placed on today's
				// date. The moment is rejected only inside the gap after the end and before the
				// start: 12:00 gives false and 23:00 gives true. When start equals end the gap is
				// empty, so the result is always true.
				if (cur.getTimeInMillis() > etime && cur.getTimeInMillis() < stime)
				{
					qualified = false;
					Log.i("isValidIntravel", "isValidIntravel4 : "+qualified);
				}
				else				
				{
					qualified = true;
					Log.i("isValidIntravel", "isValidIntravel3 : "+qualified);
				}
				
			}	
					
		}	
		return qualified;
	}
	
	/**
	 * The context is unused; the result is the current wall-clock time.
	 */
	public static long getTimeInMillis(Context context)	
	{
		Calendar cal = Calendar.getInstance();
		
		return cal.getTimeInMillis();
	}	
		
	
	/**
	 * Appends Body plus a newline to path/FileName under external storage, creating the
	 * directories if needed and opening and closing the writer on each call. An IOException is
	 * printed and swallowed.
	 */
	public static void logFileOperation(Context context,String FileName,String Body, String path)
	{
		try
		{
			CallbackContext callbackContext = Util.getCallbackContext();
		    File root = new File(Environment.getExternalStorageDirectory(), path);
		    if (!root.exists()) {
		        root.mkdirs();
		    }
		    File file = new File(root,FileName);
		    
		    FileWriter writer = new FileWriter(file,true);
		    
			writer.append(Body+"\n");
		    
		    writer.flush();
		    writer.close();
		    
		    // Each successful append completes whatever Cordova callback Util currently holds, so
		    // a logging call can finish an unrelated pending plugin call.
		    if (callbackContext != null) 
			{				
		        callbackContext.success();
		    }
		}
		catch(IOException e)
		{
		     e.printStackTrace();
		}	 
		
	}	
	
	
	
	/**
	 * Deletes the file if it exists and prints the outcome. The current Cordova callback is
	 * completed with success even when the file is absent or could not be deleted.
	 */
	public static void deleteLogFile(Context context,String FileName,String path)
	{
		CallbackContext callbackContext = Util.getCallbackContext();
		File root = new File(Environment.getExternalStorageDirectory(), path);
	    File fdelete = new File(root,FileName);
	    if (fdelete.exists()) 
	    {
	      if (fdelete.delete()) 
	      {
	        System.out.println("file Deleted :" + path);
	      } 
	      else
	      {
	        System.out.println("file not Deleted :"  + path);
	      }
	    }	 
		
		if (callbackContext != null) 
		{				
	        callbackContext.success();
	    }
	}	
	
	/**
	 * Returns {hour, minute} from the stored start or end string. Example: "18:30:00" gives {18,
	 * 30}, and seconds are dropped. An empty string falls back to the current time, and a parse
	 * failure leaves {0, 0}.
	 */
	public static int[] getWorkingTime(Context context,boolean isstart)
	{
		int[] worktime ={0,0};		
		String timestr = "";
		if(isstart)
		{
			timestr = getWorkingStartTime(context);
		}
		else
		{
			timestr = getWorkingEndTime(context);
		}
		
		if(timestr.equals(""))
		{
			timestr= getCurrentTime();			
		}	
		
		// Locale.US keeps parsing independent of the device locale. The parsed Date lands on the
		// epoch day, which is harmless because only the hour and minute are read.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss",Locale.US);  
    	
        try 
        {  
        	Date date = format.parse(timestr);  
            Calendar cal = Calendar.getInstance();  
            cal.setTime(date);  
            worktime[0] = cal.get(Calendar.HOUR_OF_DAY);
            worktime[1] = cal.get(Calendar.MINUTE);            
            System.out.println("HH: " + _time[0]+ "MM"+_time[1]);
        } 
        catch (ParseException e) 
        {  
        	Log.i("setTimePicker", getstacktrace(e));
        }
        
        return worktime;
	}
	
	public static void setWorkingTimerSummary(String workingtime)
	{
		if(_workingtimer != null)
		{
			_workingtimer.setText(workingtime);			
		}
	}
	public static void setWorkingTimer(TextView timer)
	{
		_workingtimer = timer;
	}
	
	public static void setStartWorkingTimeinMillisec(Context context, long time)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putLong("StartWorkingTimeinMillisec", time);
		editor.commit();
	}
	
	public static void setEndWorkingTimeinMillisec(Context context, long time)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putLong("EndWorkingTimeinMillisec", time);
		editor.commit();
	}
	
	public static long getStartWorkingTimeinMillisec(Context context)
	{
		long starttime = 0;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		starttime = sharedPrefs.getLong("StartWorkingTimeinMillisec", 0);
		return starttime;
	}
	
	public static long getEndWorkingTimeinMillisec(Context context)
	{
		long endtime = 0;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		endtime = sharedPrefs.getLong("EndWorkingTimeinMillisec", 0);
		return endtime;
	}
	
	/**
	 * Stores a shift time as both an "HH:mm:ss" string and today's epoch milliseconds. Passing
	 * hour 0 and minute 0 reloads the stored time instead, so an explicit midnight cannot be set
	 * here. It also marks the call as internal, which suppresses the on-screen summary.
	 */
	public static void setTimerValues(Context context,int hour,int minute, int id)
	{
		boolean frmframgent = false;
		if(hour == 0 && minute == 0)
		{
			int[] time;
			if(id == 0)
			{
				time = getWorkingTime(context,true);					
			}
			else
			{
				time = getWorkingTime(context,false);	
			}
			
			hour = time[0];
			minute  = time[1];
			frmframgent = true;
		}	
		
		// Starts from the current instant and overwrites the hour, minute and second. The date
		// stays today's, and MILLISECOND is not cleared, so the stored milliseconds carry the
		// current sub-second part.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss",Locale.US);

		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);		
		String formattedTime = df.format(c.getTime());	
		
		//Set the value
		if(id ==0)
		{
			// Id 0 updates the start values; any other id updates the end values.
			setWorkingStartTime(context,formattedTime);
			if(!frmframgent)
			{
				setWorkingTimerSummary("Working Start Time: "+formattedTime);
			}
			setStartWorkingTimeinMillisec(context,c.getTimeInMillis());
		}
		else
		{
			setWorkingEndTime(context,formattedTime);
			
			if(!frmframgent)
			{
				setWorkingTimerSummary("Working End Time: "+formattedTime);
			}
			setEndWorkingTimeinMillisec(context,c.getTimeInMillis());	
		}
	}
	
	/**
	 * With isnull set, the time is stored as 0 and the text as a placeholder, which
	 * isServiceRepeatedAgain and isServiceBracked treat as "never ran". Otherwise both hold the
	 * current time.
	 */
	public static void setLastTimeofServiceinMillisec(Context context, boolean isnull)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		long timemil = 0;
		if(!isnull)
		{		
			timemil = DacamUtil.getTimeInMillis(context);
			editor.putString("LastTimeofServiceDateTime", ""+getCurrentDateAndTime());
		}
		else		
			editor.putString("LastTimeofServiceDateTime", "00-00-0000 00:00:00");
		
		editor.putLong("LastTimeofServiceinMilliseckey", timemil);
		editor.commit();
	}
	
	public static long getLastTimeofServiceinMillisec(Context context)
	{
		long time = 0;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		time = sharedPrefs.getLong("LastTimeofServiceinMilliseckey", 0);		
		return time;
	}
	
	public static String getLastTimeofService(Context context)
	{
		String time = "";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		time = sharedPrefs.getString("LastTimeofServiceDateTime", "");		
		return time;
	}
	
	/**
	 * The key is suffixed with the user id and app id, so each user and app pair keeps its own
	 * timestamp.
	 */
	public static void setLastTimeofAutoPunchServiceinMillisec(Context context, long time)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putLong("LastTimeofAutoPunchServiceinMilliseckey"+DacamUtil.getUserId(context)+DacamUtil.getAppid(context), time);
		editor.commit();
	}
	
	/**
	 * Takes only the time of day from the stored stamp and places it on today's date. Example: a
	 * stamp of 08:15:30 on any earlier day yields today at 08:15:30. An unset value of 0 yields
	 * the local time of day of the epoch.
	 */
	public static long getLastTimeofAutoServiceinMillisec(Context context)
	{
		long time = 0;
		long starttime = 0;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		time = sharedPrefs.getLong("LastTimeofAutoPunchServiceinMilliseckey"+DacamUtil.getUserId(context)+DacamUtil.getAppid(context), 0);
		
		Calendar cur = Calendar.getInstance();	
		Calendar stime = Calendar.getInstance();
		
		stime.setTimeInMillis(time);
		
		cur.set(Calendar.HOUR_OF_DAY, stime.get(Calendar.HOUR_OF_DAY));
		cur.set(Calendar.MINUTE, stime.get(Calendar.MINUTE));
		cur.set(Calendar.SECOND, stime.get(Calendar.SECOND));
		
		starttime = cur.getTimeInMillis();
		return starttime;

	}
	
	/**
	 * Finds the most recent scheduled slot, start + floor((now - start) / interval) * interval. It
	 * reports true when a previous run exists and now is later than that slot plus
	 * SERVICETHRESHOULDTIME. With an interval of 0 the slot stays at the last service time.
	 */
	public static boolean isServiceBracked(Context context)
	{
		boolean isbracked = false;
		Calendar cal = Calendar.getInstance();
		long actualst = getLastTimeofServiceinMillisec(context);
		long lastservicetime = getLastTimeofServiceinMillisec(context);
		long interval = getSelectedTimeInterval(context);
		
		
		
		if(cal.getTimeInMillis() > getStartWorkingTimeinMillisec(context) 
				&& interval!=0)
		{
			// Example: start 09:00, interval 30 minutes, now 10:47 gives 107 minutes / 30 = 3
			// after truncation, so the slot is 10:30.
			int comptime = (int) ((cal.getTimeInMillis() - getStartWorkingTimeinMillisec(context))/interval);
			
			Log.i("isServiceBracked", "comptime "+comptime);
			actualst = (getStartWorkingTimeinMillisec(context)) + ( comptime*interval);
			Log.i("isServiceBracked", "valid->1 "+actualst);
		}
		else if(interval!=0)
		{
			// Before today's start, the slot is anchored at yesterday's start. Example: start
			// 09:00, interval 60 minutes, now 02:10 gives 17 whole intervals, so the slot is 02:00
			// today.
			long actstarttime = getPreviousDateAndTimefromMillisec(getStartWorkingTimeinMillisec(context));
			int comptime = (int) ((cal.getTimeInMillis()-actstarttime)/interval);
			actualst = actstarttime + ( comptime*interval);
			Log.i("isServiceBracked", "valid->2 "+actualst);
		}	
		
		Log.i("isServiceBracked", "setShedulerforService value: "+getDateAndTimefromMillisec(actualst));
								
		
		// A last-service value of 0 means no run has been recorded, so a missed slot is never
		// reported in that case.
		if(lastservicetime != 0 && cal.getTimeInMillis() > (actualst+StringConstants.SERVICETHRESHOULDTIME))
		{
			Log.i("isServiceBracked", "setShedulerforService value: "+true);
			isbracked = true;
		}
		
		
		return isbracked;
	}
	
	/**
	 * True while fewer than one interval has passed since the last recorded run. Example: last run
	 * 10:00, interval 30 minutes, now 10:20 gives true. At 10:30 or later, or with no recorded
	 * run, it gives false.
	 */
	public static boolean isServiceRepeatedAgain(Context context)
	{
		boolean isrepeated = false;
		Calendar cal = Calendar.getInstance();
		long lastservicetime  = getLastTimeofServiceinMillisec(context);
		long interval = getSelectedTimeInterval(context);
		
		if(lastservicetime != 0 && cal.getTimeInMillis() < (lastservicetime+interval))
		{
			Log.i("isServiceRepeatedAgain", "isServiceRepeated true");
			isrepeated = true;
		}
		else
		{
			Log.i("isServiceRepeatedAgain", "isServiceRepeated false");
		}
		return isrepeated;
	}
	
	public static String getCurrentDateAndTime()
	{
		String formattedDate = null;
		// No locale is passed, so this format and the other date formats without Locale.US follow
		// the device's default locale.
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		//get current date time with Calendar().getTime()
		Calendar c = Calendar.getInstance();
		
		formattedDate = df.format(c.getTime());	
		
		return formattedDate;
	}	
	
	/**
	 * Only a positive adddays shifts the date; zero or a negative value returns the current date
	 * and time, unlike getCurrentDBDate.
	 */
	public static String getCurrentDBDateAndTime(int adddays)
	{
		String formattedDate = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Calendar c = Calendar.getInstance();
		if(adddays > 0)
		{
			c.add(Calendar.DATE, adddays);
		}
		
		formattedDate = df.format(c.getTime());	
		
		return formattedDate;
	}	
	
	public static String getCurrentDBDate(int adddays)
	{
		String formattedDate = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();
		// Any value is added, so -1 yields yesterday's date, for example.
		c.add(Calendar.DATE, adddays);
		
		
		formattedDate = df.format(c.getTime());
		
		return formattedDate;
	}	
	
	public static String getCurrentTime()
	{
		String formattedDate = null;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss",Locale.US);

		//get current date time with Calendar().getTime()
		Calendar c = Calendar.getInstance();
		
		formattedDate = df.format(c.getTime());	
		
		return formattedDate;
	}

	
	public static String getCurrentDate()
	{
		String formattedDate = null;
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

		//get current date time with Calendar().getTime()
		Calendar c = Calendar.getInstance();
		
		formattedDate = df.format(c.getTime());	
		
		return formattedDate;
	}	
	
	public static String getCurrentDatebyDBFormat()
	{
		String formattedDate = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		//get current date time with Calendar().getTime()
		Calendar c = Calendar.getInstance();
		
		formattedDate = df.format(c.getTime());	
		
		return formattedDate;
	}	
	
	public static String getCurrentDateAndTimeWithoutSec()
	{
		String formattedDate = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);

		//get current date time with Calendar().getTime()
		Calendar c = Calendar.getInstance();
		
		formattedDate = df.format(c.getTime());	
		
		return formattedDate;
	}

	public static String getCurrentTimeWithoutSec()
	{
		String formattedDate = null;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.US);
		
		//get current date time with Calendar().getTime()
		Calendar c = Calendar.getInstance();
		
		formattedDate = df.format(c.getTime());	
		
		return formattedDate;
	}
	
	/**
	 * An empty input falls back to the current "dd-MM-yyyy HH:mm:ss" text. SimpleDateFormat.parse
	 * reads only the leading "dd-MM-yyyy" part and ignores the rest. A parse failure leaves _date
	 * unchanged.
	 */
	public static void setDatePicker(String datestr)
	{
		if(datestr.equals(""))
		{
			datestr = DacamUtil.getCurrentDateAndTime();
		}
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");  
        try 
        {  
            Date date = format.parse(datestr);  
            Calendar cal = Calendar.getInstance();  
            cal.setTime(date);  
            _date[0] = cal.get(Calendar.YEAR);
            _date[1] = cal.get(Calendar.MONTH);
            _date[2] = cal.get(Calendar.DAY_OF_MONTH);
        } 
        catch (ParseException e) 
        {  
        	Log.i("setDatePicker", getstacktrace(e));
        }					
	}
	
	public static String getDateAndTimefromMillisec(long timeval)
	{
 		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		// Format.format accepts the boxed long directly as epoch milliseconds.
		String formattedDate = df.format(timeval);
		
		return formattedDate;
	}	
	
	public static long getPreviousDateAndTimefromMillisec(long timeval)
	{
		Calendar c = Calendar.getInstance(); 
		c.setTimeInMillis(timeval);
		// Subtracts one calendar day while keeping the time of day.
		c.add(Calendar.DATE, -1);
		
		return c.getTimeInMillis();
	}	
	
	public static String getUserId(Context context)
	{
		String userid = "";		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		userid = sharedPrefs.getString("successfuluserid", "");
		return userid;
	}
	
	/**
	 * Removes the last character; null or empty input returns "", and "ab" returns "a".
	 */
	public static String lastCharTrim(String val)
	{
			String stringval="";
			if(val!=null&&val.length()>0)
			{
				stringval = val.substring(0, val.length()-1);
			}
			return stringval;
	}
	/**
	 * Removes the first character; null or empty input returns "", and "ab" returns "b".
	 */
	public static String firstCharTrim(String val)
	{
			String stringval="";
			if(val!=null&&val.length()>0)
			{
				stringval = val.substring(1, val.length());
			}
			return stringval;
	}

	public static void setUserId(Context context,String id)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("successfuluserid", id);
		editor.commit();
		
		// The same id is also written under the user-table key, so getUserTableId returns it until
		// setUserTableId stores something else.
		setUserTableId(context,id);
	}
	
	public static String getAppid(Context context)
	{
		return Util.getAppid(context);		
	}
	
	public static String getstacktrace(Exception exception)
	{
		return Log.getStackTraceString(exception);
	}
	
	public static boolean withinAttendanceCheckincheckout(Context context)
	{
		boolean isauthentic = true;
		
		return isauthentic;
	}
	public static boolean isSyncDataRunning()
	{
		boolean iscompleted  = false;
		
		return iscompleted;
	}	
	
	/**
	 * Reports a connection whenever an active NetworkInfo exists; its connected state is not
	 * checked. Each call appends framed status lines to AUTOPUNCH.txt under <package>/<appid>/,
	 * and any exception yields false.
	 */
	public static boolean isConnectionAvailable(Context context)
	{
		boolean isconnected = false;		
		
		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);			   					
		logFileOperation(context,"AUTOPUNCH.txt","~~~~~~~~~~~~~~~~~~~ ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
		logFileOperation(context,"AUTOPUNCH.txt","Checking Connection ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
		logFileOperation(context,"AUTOPUNCH.txt","~~~~~~~~~~~~~~~~~~~ ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
		
		if(mgr != null)
		{
			try
			{
				NetworkInfo networkInfo = mgr.getActiveNetworkInfo();
				String activeType = "";
				
				if(networkInfo!=null)
				{
					activeType  = networkInfo.getTypeName();
				}
				
				if(networkInfo!=null)
				{
					isconnected = true;
				}
				else
				{
					isconnected = false;
				}
				
				logFileOperation(context,"AUTOPUNCH.txt","~~~~~~~~~~~~~~~~~~~ ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
				logFileOperation(context,"AUTOPUNCH.txt","Connection Status "+activeType+" >>>> "+isconnected,Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
				logFileOperation(context,"AUTOPUNCH.txt","~~~~~~~~~~~~~~~~~~~ ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
			}
			catch(Exception e)
			{
				logFileOperation(context,"AUTOPUNCH.txt","~~~~~~~~~~~~~~~~~~~ ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
				logFileOperation(context,"AUTOPUNCH.txt","Exception Occured "+e.getMessage(),Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
				logFileOperation(context,"AUTOPUNCH.txt","~~~~~~~~~~~~~~~~~~~ ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
				
				isconnected  = false;
				Log.e("isConnectionAvailable", getstacktrace(e));
			}
		}
		else
		{
			logFileOperation(context,"AUTOPUNCH.txt","~~~~~~~~~~~~~~~~~~~ ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
			logFileOperation(context,"AUTOPUNCH.txt","Network Manager is NULL ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
			logFileOperation(context,"AUTOPUNCH.txt","~~~~~~~~~~~~~~~~~~~ ",Util.getPackageNameString(context)+"/"+getAppid(context)+"/");
		}
		return isconnected;
	}	
	
	public static void setUserTableId(Context context,String id)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("UserTableIdStringKey", id);
		editor.commit();
	}
	
	public static String getUserTableId(Context context)
	{
		String userid = "";		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		userid = sharedPrefs.getString("UserTableIdStringKey", "");
		return userid;
	}	
	
	
	/**
	 * Reflects whether the Wi-Fi radio is switched on, not whether a Wi-Fi network is connected.
	 */
	public static boolean iswifienabled(Context context)
	{
		boolean iswifi = false;
		
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		iswifi = wifiManager.isWifiEnabled();
		
		return iswifi;		
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static boolean isDataConnectionManuallyEnabled(Context context)
	{
		boolean mobileDataEnabled = false;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try 
		{
		    // Looks up the non-public getMobileDataEnabled method by reflection. Any failure, such
		    // as a missing method or denied access, is swallowed and leaves the result false.
		    Class cmClass = Class.forName(cm.getClass().getName());
		    Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
		    method.setAccessible(true); // Make the method callable
		    // get the setting for "mobile data"
		    mobileDataEnabled = (Boolean)method.invoke(cm);
		} 
		catch (Exception e) 
		{
		  
		}
		
		return mobileDataEnabled;		
	}
	
	
	public static Boolean isManaullyEnabled(Context context)
	{
		boolean isenabled = false;		
		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isenabled = sharedPrefs.getBoolean("manuallyenabledataconnection", false);	
		return isenabled;
	}	
	
	
	public static void setManaullyEnabled(Context context, Boolean isenabled)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("manuallyenabledataconnection", isenabled);
		editor.commit();
	}	
	
	/**
	 * Each call delivers a new Intent with action "StartAction"; for a service that is already
	 * running, this reaches its onStartCommand again.
	 */
	public static void startService(Context activity)
	{
		Intent _startIntent;        
        
        _startIntent = new Intent(activity, BackgroundService.class);
        _startIntent.setAction("StartAction");
        activity.startService(_startIntent);
	}	
		
	/**
	 * Context.startForegroundService exists only from API level 26, so callers must check the
	 * version before calling this.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	@SuppressLint("InlinedApi")
	public static void startForegroundService(Context activity)
	{        
		activity.startForegroundService(new Intent(activity, BackgroundService.class));
	}
	
	public static void startNotificationService(Context activity)
	{        
		activity.startService(new Intent(activity, FCMNotificationService.class));
	}	
	
	public static void stopNotificationService(Context activity)
	{        
		activity.stopService(new Intent(activity, FCMNotificationService.class));
	}	
	
	
	public static void stopService(Context activity)
	{
        activity.stopService(new Intent(activity, BackgroundService.class));
	}
	
	
	public static void setNetworkTimer(Context activity)
	{		
		// Sets both automatic date/time and automatic time zone to 1 in Settings.System.
		Settings.System.putInt(activity.getContentResolver(), 
				Settings.System.AUTO_TIME, 1);
		Settings.System.putInt(activity.getContentResolver(), 
				Settings.System.AUTO_TIME_ZONE, 1);
	}	
	
	
	/**
	 * Returns 1 only when both automatic time and automatic time zone read 1; a missing setting
	 * counts as 0.
	 */
	public static int isNetworkTime(Context activity)
	{
		int isnetworktime = 0;
		
		if ((Settings.System.getInt(activity.getContentResolver(), 
				Settings.System.AUTO_TIME, 0) == 1)
				&& 
				(Settings.System.getInt(activity.getContentResolver(), 
						Settings.System.AUTO_TIME_ZONE, 0) == 1)) {
			isnetworktime = 1;
		} else {
			isnetworktime = 0;
		}
		return isnetworktime;
	}
	
	/**
	 * A reported change is kept only when the clock is not after the last service stamp, that is,
	 * when time moved back behind the last run. Otherwise false is stored, so the flag also clears
	 * on every call that passes false.
	 */
	public static void checkTimeValueChanged(Context context,boolean ischanged)
	{
		if(ischanged)
		{
			long lasts = 0;
			long ctime = 0;
			lasts = getLastTimeofServiceinMillisec(context);
			ctime = Calendar.getInstance().getTimeInMillis();
			if(ctime > lasts)
			{
				ischanged = false;
			}
		}
		
		
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("checkTimeValueChangedkey", ischanged);
		editor.commit();
	}
	
	public static boolean isTimeValueChanged(Context context)
	{
		boolean ischanged = false;		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		ischanged = sharedPrefs.getBoolean("checkTimeValueChangedkey", false);		
		return ischanged;
	}
	
	public static void SetApplicationAlive(Context context,boolean isalive)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("isAppAlive", isalive);
		editor.commit();
	}
	
	public static boolean isAppAlive(Context context)
	{
		boolean isalive = false;		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isalive = sharedPrefs.getBoolean("isAppAlive", false);		
		return isalive;
	}
	
	
	public static void setShiftTimeChanged(Context context,boolean isenabled)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("setShiftTimeChangedkey", isenabled);
		editor.commit();
	}	
	
	public static boolean isShiftTimeChanged(Context context)
	{
		boolean isenabled = false;		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isenabled = sharedPrefs.getBoolean("setShiftTimeChangedkey", false);			
		return isenabled;
	}	
	
	public static void setServiceStoped(Context context,boolean isstoped)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("setServiceStopedkey", isstoped);
		editor.commit();		
	}
	
	public static boolean isServiceStoped(Context context)
	{
		boolean isstoped = false;		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isstoped = sharedPrefs.getBoolean("setServiceStopedkey", false);
		
		return isstoped;		
	}
	
	public static LocationView getLocationView()
	{
		return _currentlocationview;
	}
	
	public static void setLocationView(LocationView view)
	{
		_currentlocationview = view;
	}
	
	/**
	 * elapsedRealtime counts milliseconds since boot, so a value smaller than the one stored on
	 * the previous call means the device restarted in between. The first call ever compares
	 * against 0 and reports no restart.
	 */
	public static String isMobileOffwithinInterval(Context context)
	{
		String ismobileoff = "";		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);	
		boolean isOff = true;
		long currentetime = SystemClock.elapsedRealtime();
		
		long lastetime = sharedPrefs.getLong("LastElapsedTimeKey", 0);
		if(currentetime > lastetime)
		{
			isOff = false;
		}
		
		Editor editor = null;
		editor = sharedPrefs.edit();	
		
		editor.putLong("LastElapsedTimeKey", currentetime);
		// Both keys receive the same value on each call, so the next comparison is against this
		// call.
		editor.putLong("BootServiceLastElapsedTimeKey", currentetime);
		editor.commit();			
		
		// wall-clock time of the last boot
		long curtim = Calendar.getInstance().getTimeInMillis();
		// Example: at 10:00:00 with 3,600,000 ms since boot, the result is the boot moment,
		// 09:00:00 the same day. It is returned only when a restart was detected; otherwise the
		// method returns "".
		curtim = curtim -currentetime;
		if(isOff)
		{			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetime = df.format(curtim);
			
			ismobileoff =  datetime;
		}			
		
		return ismobileoff;
	}
	
	/**
	 * Defaults to true when the key has never been written.
	 */
	public static boolean isAutoPuncEnabledinMobile(Context context)
	{
		boolean isenabledfrommobile = false;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		isenabledfrommobile = sharedPrefs.getBoolean("setAutoPuncEnabledinMobileSettings", true);
		return isenabledfrommobile;
	}	
	
	public static void setAutoPuncEnabledinMobile(Context context, boolean isenabled)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("setAutoPuncEnabledinMobileSettings", isenabled);
		editor.commit();
	}
	
	public static void setUserSignedOut(Context context, boolean issignedout)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("setUserSignedOutKey", issignedout);
		editor.commit();
	}	
	
	public static void setUserSignedOutbyComputDB(Context context, boolean issignedout)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putBoolean("signedoutbycomputedb", issignedout);
		editor.commit();
	}	
	
	
	public static boolean getUserSignedOut(Context context)
	{
		boolean issignedout = false;		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		issignedout = sharedPrefs.getBoolean("setUserSignedOutKey", false);				
		return issignedout;
	}
	
	
	public static boolean getUserSignedOutbyComputDB(Context context)
	{
		boolean issignedout = false;		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		issignedout = sharedPrefs.getBoolean("signedoutbycomputedb", false);				
		return issignedout;
	}	
	
	public static void setIntervalString(Context context, String interval)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("setIntervalString", interval);
		editor.commit();
	}
	
	public static String getIntervalString(Context context)
	{
		String interval = "";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		interval = sharedPrefs.getString("setIntervalString", "");
		return interval;
	}
	
	public static void setDBName(Context context, String dbname)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("setDBName", dbname);
		editor.commit();
	}
	
	public static String getDBName(Context context)
	{
		String dbname = "";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		dbname = sharedPrefs.getString("setDBName", "");
		return dbname;
	}
	
	
	public static void setMobileId(Context context, String mobileid)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("setMobileId", mobileid);
		editor.commit();
	}
	
	public static String getMobileId(Context context)
	{
		String mobileid = "";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		mobileid = sharedPrefs.getString("setMobileId", "");
		return mobileid;
	}
	
	/**
	 * Returns the same stored name as getDBName.
	 */
	public static String getOfflineDBName(Context context)
	{
		return DacamUtil.getDBName(context);
	}
	
	/**
	 * Does nothing unless auto-punch mode is on. With no registered instance it starts the service
	 * by Intent; otherwise it asks the live instance to refresh its scheduler directly.
	 */
	public static void restartServices(Context context)
	{		
		if (isAutoPunchMode(context))
		{
			if(getBackgroundService() == null)
			{
				startService(context);
			}
			else
			{
				((BackgroundService)getBackgroundService()).refereshSheduler();
			}
		}
	}	
	
	/**
	 * Same start-or-refresh logic as restartServices but without checking auto-punch mode.
	 */
	public static void restartServicesOnCreate(Context context)
	{	
		
		if(getBackgroundService() == null)
			{
				startService(context);
			}
			else
			{
				((BackgroundService)getBackgroundService()).refereshSheduler();
			}
		
	
	}	
	
	public static void restartNotiServices(Context context)
	{		
	
			if(getNotificationBackgroundService() == null)
			{
				startNotificationService(context);
			}
			else
			{
				((FCMNotificationService)getNotificationBackgroundService()).refereshSheduler(null);
			}
	}
	
	/**
	 * Sets the flag on every call but builds the tracker only when none exists, so repeated
	 * triggers reuse the same LocationTracker.
	 */
	public static void triggerPlayServiceLocation(Context context)
	{
		setPlayServiceLocationNeedforForm(true);
		
		
		if (_playservice == null)
		{
			_playservice = new LocationTracker(context, true);
		}
	}
	
	public static void setPlayServiceLocationNeedforForm(boolean isneedstart)
	{
		isneedplayservice = isneedstart;
	}
	
	public static boolean isPlayServiceLocationNeedforForm()
	{
		return isneedplayservice;
	}	
	
	public static void setPlayService(LocationTracker actionservice)
	{
		_playservice = actionservice;
	}	
	
	/**
	 * Delivers a "StopAction" intent to BackgroundService and then requests the service to stop.
	 */
	public static void stopServiceAction(Context activity)
	{
		Intent _startIntent;
        
        _startIntent = new Intent(activity, BackgroundService.class);
        _startIntent.setAction("StopAction");
        activity.startService(_startIntent);
        activity.stopService(_startIntent);
	}	
	
	/**
	 * Unlike restartServices, this sends a start Intent whenever auto-punch mode is on, even when
	 * an instance is already registered.
	 */
	public static void refereshServices(Context context)
	{
		if (DacamUtil.isAutoPunchMode(context)) 
		{
			DacamUtil.startService(context);
		}
	}	
	
	public static void NotificationrefereshServices(Context context) 
	{
		if(getNotificationBackgroundService() == null)
		{
			startNotificationService(context);
		}
		else
		{
			((FCMNotificationService)getNotificationBackgroundService()).refereshSheduler(null);
		}
	}	
	
	
	public static void checkServices(Context context)
	{
		if (DacamUtil.isAutoPunchMode(context) 
				&& getBackgroundService() == null)
		{
			DacamUtil.startService(context);
		}		
	}	
	
	
	
	/**
	 * Uses FLAG_NO_CREATE, so it returns true only if a broadcast PendingIntent for
	 * StartServiceReceiver with request code 0 already exists. This reflects a scheduled
	 * broadcast, not whether the Service object is alive.
	 */
	public static boolean isServiceRunning(Context context)	
	{
		PendingIntent startIntent;
		boolean isrunning = false;
	    
		Intent checkIntent = new Intent(context, StartServiceReceiver.class);
		startIntent = PendingIntent.getBroadcast(context, 0, checkIntent,
				PendingIntent.FLAG_NO_CREATE);
		if(startIntent != null)
		{ 
			isrunning = true;
		}
		
		return isrunning;
	}
	
	/**
	 * Only writes the message to the error log; the context is not used.
	 */
	public static void showMsg(Context context, String msg)
	{	
		Log.e("AutoPunch", msg);	
	}
	
	public static void setServerPath(Context context, String serverpath)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("setServerPath", serverpath);
		editor.commit();
	}
	
	public static String getServerPath(Context context)
	{
		String serverpath = "";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		serverpath = sharedPrefs.getString("setServerPath", "");
		return serverpath;
	}
	
	public static void setLoginUserName(Context context, String username)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("setLoginUserName", username);
		editor.commit();
	}
	
	public static String getLoginUserName(Context context)
	{
		String username = "";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		username = sharedPrefs.getString("setLoginUserName", "");
		return username;
	}	
	
	public static DacamUtil getInstance()
	{
		if(_dacamutil == null)
		{
			_dacamutil = new DacamUtil();
		}
		
		return _dacamutil;
	}	
	
	/**
	 * Compares the incoming values with the stored ones and stops at the first difference. The
	 * result is always stored, so matching values clear a flag left by an earlier change.
	 */
	public static void setShiftConfigChanges(Context context,long interval,String startime,String endtime)
	{
		boolean ischanged = false;		
        
        if(interval != getSelectedTimeInterval(context))
        {
        	ischanged = true;
        }
        else if(!startime.equals(getWorkingStartTime(context)))
        {
        	ischanged = true;
        }
        else if(!endtime.equals(getWorkingEndTime(context)))
        {
        	ischanged = true;
        }
        
        DacamUtil.setShiftTimeChanged(context,ischanged);
	}
	
	/**
	 * Reads index 1 as the start time, 2 as the end time and 3 as interval text such as "Every 35
	 * Minutes". The return value and the restart reflect only start or end changes, although the
	 * interval is always overwritten. An array shorter than four entries throws at index 3 before
	 * anything is written.
	 */
	public static boolean setUserSpecifications(Context context,JSONArray array)
	{
		boolean ischanged = false;		
        
        if(array !=null && array.length() >0)
        {
			try 
			{
				long interval = 0;
				String intstr= array.getString(3).trim();	
				
				intstr = intstr.toLowerCase();
				// Text without "every" or "setup", or without a space, leaves the interval at 0,
				// which stops isValidIntravel from qualifying any time.
				if((intstr.contains("every") || intstr.contains("setup")) && intstr.contains(" "))
				{
					// interval text such as "Every 35 Minutes"
					setIntervalString(context,array.getString(3).trim());
					boolean isminutes = false;
					if(intstr.contains("min"))
					{
						isminutes = true;
					}
					
					// Cuts from the first space, then keeps the next word. "every 35 minutes"
					// becomes "35 minutes" and then "35". Text with only one space, such as "every
					// 35", leaves no second space, so the interval stays 0.
					intstr = intstr.substring(intstr.indexOf(" "),intstr.length()).trim();
					if(intstr.contains(" "))
					{
						intstr = intstr.substring(0, (intstr.indexOf(" "))).trim();		
						
						// An unparsable number falls back to 30 minutes.
						float hrs = isminutes ? 30 : 0.5f;
						try
						{
							hrs = Float.parseFloat(intstr);
						}
						catch(NumberFormatException e)
						{
							getstacktrace(e);
						}						
						
						// Hours become minutes with truncation: "Every 1.5 Hours" gives 90
						// minutes, and the fallback of 0.5 hours gives 30.
						if(!isminutes)
						{
							hrs = (long) (hrs*60);
						}	
						else if(hrs < 10 && array.getString(3).toLowerCase().contains("every"))		
						{
							hrs = 10;
						}
						
						// Converts minutes to milliseconds: 35 minutes gives 2,100,000 ms, and 120
						// minutes gives 7,200,000 ms.
						interval=(long) (hrs*60*1000); 
					}	
				}	
				
				
				// Compares the stored values before they are overwritten on the next lines, so the
				// change is detected against the previous configuration.
				if(!getWorkingStartTime(context).equals(array.getString(1))||
				        !getWorkingEndTime(context).equals(array.getString(2)))
				{
					ischanged = true;
				}
				
				setWorkingStartTime(context,array.getString(1));
				setWorkingEndTime(context, array.getString(2));
				setSelectedTimeInterval(context,interval);				
			} 
			catch (JSONException e) 
			{
				getstacktrace(e);
			}
        }
        
        if(ischanged)
        {
        	setShiftTimeChanged(context, ischanged);
        	restartServices(context);
        }
        
        return ischanged;
	}	
	
	
	
	/**
	 * A single entry shows the first string of its inner array, and a JSONException leaves the
	 * text empty. Any other size, including 0, shows a count message such as "You have 0 new
	 * notification." The callback always receives "success".
	 */
	public static void showNotifications(Context context,String string,JSONArray list,CallbackContext callbackContext)
	{    	
    	String contenttitle = "Cratio Notification";    	
    	String contenttext  = "";
    	
    	if(list.length() == 1)
    	{
    		try 
    		{
				contenttext  = list.getJSONArray(0).getString(0);
			} 
    		catch (JSONException e) 
    		{
				e.printStackTrace();
			}
    	}
    	else
    	{
    		contenttext  = "You have "+list.length() + " new notification.";
    	}
    	
    	StatusBarNotification noti = new StatusBarNotification();
    	noti.showNotificationNativeCall(context,"Notifi_Service",contenttitle, contenttext,"","","");
    	
    	callbackContext.success("success");
	}

	
	/**
	 * The string argument is not used; the method starts or refreshes the notification service and
	 * then reports success.
	 */
	public static void registerMobileForGCM(Context context,String string,CallbackContext callbackContext)
	{    	
		restartNotiServices(context);
		callbackContext.success("success");
	}
	
	public static void setDBRestoreCount(Context context,int count)
	{    	
    	Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putInt("setDBRestoreCount", count);
		editor.commit();
	}	
	
	public static int getDBRestoreCount(Context context)
	{    	
		int count  = 0;
		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		
		count = sharedPrefs.getInt("setDBRestoreCount", 0);
		
		return count;
	}
	
	public static void setGCMNotificationCount(Context context,int count)
	{    	
    	Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putInt("GCMNotificationCount", count);
		editor.commit();
	}	
	
	public static int getGCMNotificationCount(Context context)
	{    	
		int count  = 0;
		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		
		count = sharedPrefs.getInt("GCMNotificationCount", 0);
		
		return count;
	}
	
	/**
	 * Each entry joins message, time, form id, form name and icon with "@@" in that order. Because
	 * it is a set, an exact duplicate entry is stored once and insertion order is not kept.
	 */
	public static void setGCMNotificationDetails(Context context,String message,String formid
			,String formname,String time,String icon)
	{    	
    	Editor editor = null;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		HashSet<String> list;
		
		if(sharedPrefs.getStringSet("GCMNotificationDetails", new HashSet<String>()) != null)
		{
			// copy, the set returned by SharedPreferences must not be modified
			list = new HashSet<String>(sharedPrefs.getStringSet("GCMNotificationDetails", new HashSet<String>()));
		}
		else
		{
			list = new HashSet<String>();
		}
		
		
		list.add(message+"@@"+time+"@@"+formid+"@@"+formname+"@@"+icon);
		
		editor.putStringSet("GCMNotificationDetails", list);
		editor.commit();
	}	
	
	
	/**
	 * Writes an empty set rather than removing the key, so getGCMNotificationDetails returns an
	 * empty set afterwards.
	 */
	public static void clearGCMNotificationDetails(Context context)
	{    	
    	Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		HashSet<String> list;		
		
		list = new HashSet<String>();
		
		editor.putStringSet("GCMNotificationDetails", list);
		editor.commit();
	}	
	
	public static HashSet<String> getGCMNotificationDetails(Context context)
	{    	
		HashSet<String> strset= null;
		
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		
		// Returns the set held by SharedPreferences itself, which callers must not modify;
		// setGCMNotificationDetails copies it for that reason.
		strset = (HashSet<String>) sharedPrefs.getStringSet("GCMNotificationDetails", new HashSet<String>());
		
		return strset;
	}
	
	/**
	 * Clears every status-bar notification first, so only the offline-records notice remains.
	 */
	public static void openNotification(Context context)
	{
		StatusBarNotification noti = new StatusBarNotification();
    	noti.clearAllNotifications();
    	noti.showNotificationNativeCallforOffline(context,"Offline_Notifi_Service","Offline Records Available", "please open apps to sync with server");
	}	
	
	public static void setAppDatabasePath(String databasepath)
	{
		_databasepath = databasepath;
	}
	
	public static String getAppDatabasePath()
	{
		return _databasepath;
	}	
	
	
	public static void setSecondaryAppDatabasePath(String databasepath)
	{
		_Secondarydatabasepath = databasepath;
	}
	
	public static String getSecondaryAppDatabasePath()
	{
		return _Secondarydatabasepath;
	}
	
	/**
	 * Chooses the external-storage path when Util reports a mounted card, and the internal data
	 * path otherwise; both end in <package>/<appid>.
	 */
	public static String getStoragePath(Context context)
	{
		String path = "";		
		
		if(Util.issdcardmounted())
		{
			path = externalstoragepath(context);			
		}
		else
		{
			path = internalstoragepath(context);			
		}	
		
		return path;
	}	
	
	public static String externalstoragepath(Context context)
	{
		return  Environment.getExternalStorageDirectory().getPath()
				+"/Cratio/"+ Util.getPackageNameString() +"/"+ Util.getAppid(context);
	}	
	
	public static String internalstoragepath(Context context)
	{
		return Environment.getDataDirectory().getPath()
		+"/data/Cratio/"+ Util.getPackageNameString() +"/"+ Util.getAppid(context);
	}	
	
	
	/**
	 * Only writes the coordinates to the log through OwnLog; nothing is stored or returned.
	 */
	public static void updateLocationEntry(Context context,
			Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		
		OwnLog.filewrite(context,0, "BackgroundService", "onConnected" ,
				"Location || "+latitude+","+longitude);
	}
	
	/**
	 * Uses its own key, separate from setUserId and setLoginUserName.
	 */
	public static void setLoginUserId(Context context, String id)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("loginuserid", id);
		editor.commit();
	}
	
	
	public static String getLoginUserId(Context context)
	{
		String id = "";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		id = sharedPrefs.getString("loginuserid", "");
		return id;
	}	
	
	public static void setLoginUserNamevalue(Context context, String username)
	{
		Editor editor = null;
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);		
		editor = sharedPrefs.edit();	
		
		editor.putString("setloginusernamevalue", username);
		editor.commit();
	}	
	
	public static String getLoginUserNamevalue(Context context)
	{		
		String username = "";
		SharedPreferences sharedPrefs = 
				PreferenceManager.getDefaultSharedPreferences(context);
		username = sharedPrefs.getString("setloginusernamevalue", "");
		return username;
	}
	
	/**
	 * Reverse-geocodes one Location in the background. Results are exposed through the public
	 * fields and the return value, because onPostExecute is empty. Callers poll iscompleted and
	 * read addressText.
	 */
	public class GetAddressTask extends AsyncTask<Location, Void, String> {

		Context mContext;
		public String addressText = "";
		public boolean iscompleted = false;
		public boolean istryforurl = false;
		private Location _location = null;
	
		public GetAddressTask(Context context) {

			mContext = context;

		}

		/**
		 * Only params[0] is used. Without a connection it returns the current addressText straight
		 * away and marks the task completed.
		 */
		protected String doInBackground(Location... params) {

			if(DacamUtil.isConnectionAvailable(mContext))
			{
				Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
				// Get the current location from the input parameter list
				_location = params[0];
				// Create a list to contain the result address
				List<Address> addresses = null;
				// Try to get an address for the current location. Catch IO or
				// network problems
				int responseCount = 0;
				Log.i("getCurrentLocation","GetAddressTask Started -- Lat is - "+
													_location.getLatitude()+" -- Lon is - "+_location.getLongitude());
				// Each pass rechecks connectivity, which also appends lines to the log file.
				// responseCount rises on a result or an IOException, so the loop runs at most
				// twice, with a 500 ms pause between attempts.
				do {
					if(!DacamUtil.isConnectionAvailable(mContext))
					{
						iscompleted  = true;
						return addressText;
					}
					istryforurl = false;
					try {
						
						// Call the synchronous getFromLocation() method
						// by passing
						// the lat/long values
						addresses = geocoder.getFromLocation(
								_location.getLatitude(),
								_location.getLongitude(), 1);
	
						// Address lines are joined with ", " and apostrophes are removed. No
						// result gives " - ", which is not null, so that also ends the loop.
						if (addresses != null && addresses.size() > 0) {
							// Get the first address
							Address address = addresses.get(0);
							// Join the address lines with commas
							for (int ai = 0; ai <= address.getMaxAddressLineIndex(); ai++) {
								if (ai == address.getMaxAddressLineIndex()) {
									addressText += address.getAddressLine(ai);
								} else {
									addressText += address.getAddressLine(ai)
											+ ", ";
								}
	
							}
							// Remove any appostrophes from the strings
							if (addressText.contains("'")) {
								addressText = addressText.replace("'", "");
							}
	
						} else {
							addressText = " - ";
						}
						responseCount++;
					} catch (IOException ioe) {
						Log.e("getCurrentLocation","Network Unavailable" + DacamUtil.getstacktrace(ioe));
						// istryforurl is set only when the stack trace contains that text, and it
						// is reset to false at the start of each attempt.
						if(DacamUtil.getstacktrace(ioe).contains("Service not Available"))
						{
							istryforurl = true;
						}
						responseCount++;
						// Ignore the error
					} catch (IllegalArgumentException iae) {
						// Returns the message at once; iscompleted is left false and addressText
						// keeps its previous value.
						String errorString = "Illegal arguments "
								+ Double.toString(_location.getLatitude())
								+ " , "
								+ Double.toString(_location.getLongitude())
								+ " passed to address service";
						Log.e("LocationSampleActivity", errorString);
						iae.printStackTrace();
						
						return errorString;
					}
					
					if (addresses == null && responseCount <= 1) 
					{
						try 
						{
							Thread.sleep(500);
						} 
						catch (InterruptedException e) 
						{
							Log.e("GetAddressTask", DacamUtil.getstacktrace(e));
						}
					}
				}while(addresses == null && responseCount <= 1);
				
				{
					iscompleted  = true;
					Log.e("getCurrentLocation","GetAddressTask address is "+addressText);
				}
			}
			else
			{
				iscompleted  = true;
			}
			
			return addressText;
		}

		/**
		 * Empty, so nothing reaches the UI thread.
		 */
		protected void onPostExecute(String address) {
		}

	}	
}
