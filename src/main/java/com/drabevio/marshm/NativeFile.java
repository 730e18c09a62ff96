/*
 * A Cordova plugin that serves many named JavaScript actions from one execute method, each branch
 * reading positional arguments from the JSON array and replying through the callback context. The
 * largest branch restores or resets a database: it unzips files, registers the restored file in
 * the Databases table and hands it to Util's service for restoring. Other branches store service
 * settings in Util and DacamUtil before starting or stopping the background service, report
 * location and network state, and launch dialer, mail, map, store, settings and barcode-scanner
 * activities. Every call first refreshes the shared context field and registers it with Util, so
 * later helper calls see a current context. The downloadDialog builder is shared across calls to
 * the dialog helper.
 */
package com.drabevio.marshm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.drabevio.marshm.autopunch.DacamUtil;
import com.drabevio.marshm.autopunch.LocationTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NativeFile extends CordovaPlugin {
	
	/**
	 * Reassigned at the start of every execute call; the openthirdpartyapp and updateapplication
	 * branches replace it with the Cordova activity, and it keeps that value until the next call.
	 */
	Context context = null;
	/**
	 * Built once on the first showDownloadDialog call and reused afterwards, so later calls show
	 * the first call's title, message and buttons.
	 */
	AlertDialog.Builder downloadDialog = null;

	/**
	 * An unrecognised action matches no branch and returns true without touching the callback;
	 * every normal return is true, and JSONException from a missing or mistyped argument leaves
	 * the method.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {

		// Falls back to the WebView's context when Util holds no application context yet.
		context = Util.getApplicationContext();
		if (context == null) {
			context = this.webView.getContext();
		}
		// Registers the context with Util before any branch runs, since many branches call Util or
		// DacamUtil helpers that rely on it.
		Util.setApplcationInfo(context);
		Util.setContext(context);
		
		// Arguments: 0 zip file and 1 unzip folder, both relative to the storage root; 2 database
		// file name; 3 app id; 4 restore flag; 5 optional server database name; 6 to 10 user data
		// used only on restore.
		if (action.equals("dboperation")) {

			// Uses external storage when an SD card is mounted, otherwise the app's private data
			// folder under /data/data.
			String mobilepath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!Util.issdcardmounted()) {
				mobilepath = "/data/data/" + Util.getPackageNameString(context);
			}

			// Paths are joined with a slash, e.g. root "/sdcard" and argument "backup/a.zip" give
			// "/sdcard/backup/a.zip".
			String zipFile = mobilepath + "/" + args.getString(0);
			String unzipLocation = mobilepath + "/" + args.getString(1);
			String appid = args.getString(3);
			
			String dbname = args.getString(2);
			String dbname_org = "";
			boolean isrestore = args.getBoolean(4);
			
			if (isrestore) {
				// Keeps the part before ".db", e.g. "app.db" gives "app"; the name must contain
				// ".db" when restoring, since indexOf returns -1 otherwise and substring throws.
				dbname_org = dbname.substring(0, dbname.indexOf(".db"));
			}
			
			// E.g. "app.db" gives "app.db.zip", the archive tried first when the database file is
			// missing.
			String dbzipname = args.getString(2) + ".zip";
			System.out.println("hhhhhhhhhhhhh--------" + dbname+ " restore: "+isrestore);
			OwnLog.filewrite(this.webView.getContext(),0,"Restote DB ", "DATABSE NAME", dbname);
			String serverdbname = "";
			if (args.length() > 5) {
				serverdbname = args.getString(5);
			}			

			if (isrestore) {
				// Once more than six arguments are given, indexes 7 to 10 are read as well, so the
				// array must then hold at least eleven entries or getString throws JSONException.
				if (args.length() > 6) {
					String mobileid = args.getString(6);
					String setUserTableId = args.getString(7);
					DacamUtil.setUserId(context, setUserTableId);
					
					DacamUtil.setMobileId(this.webView.getContext(),mobileid);
					String username = args.getString(8);
					DacamUtil.setLoginUserName(context, username);
					String url = args.getString(9);
					DacamUtil.setServerPath(context, url);
					
					String isCDB_Restore = args.getString(10);					
					
					// Argument 10 is compared as the text "true"; it selects which of the two
					// signed-out flags is set.
					if(isCDB_Restore.equals("true")){
						DacamUtil.setUserSignedOutbyComputDB(context,true);
					}
					else{
						DacamUtil.setUserSignedOut(this.webView.getContext(), true);	
					}
					
				}
				// The fallback archive path is unzipLocation and dbzipname joined without a slash,
				// so argument 1 must end with "/" for that archive to sit inside the folder; the
				// result of that first unzip is ignored.
				File dbfile = new File(unzipLocation, dbname);
				if (!dbfile.exists()) {
					unzipFile(unzipLocation + dbzipname, unzipLocation);
				}
				// A failed main unzip reports an error and returns before the service is stopped
				// and before the Databases table is touched.
				if (!unzipFile(zipFile, unzipLocation)) {
					callbackContext.error("Unzip failed: " + args.getString(0));
					return true;
				}
				// If neither archive produced the file, the file named by argument 5 is renamed to
				// the expected database name.
				if (!dbfile.exists()) {
					renameDBfile(unzipLocation, dbname, serverdbname);
				}
			}
			// Stops the background service before the Databases table is changed, for both restore
			// and non-restore calls.
			DacamUtil.stopService(this.webView.getContext());
			try {
                int cnt = 0;
				context = Util.getApplicationContext();
				if (context == null) {
					context = this.webView.getContext();
				}
				// Sets the app id before the Dboperation helper opens the database.
				Util.setAppid(appid,this.webView);
				Dboperation dboperation = new Dboperation(context);
				SQLiteDatabase db = dboperation.getWritableDatabase();
				
				String sql = null;
				Cursor exist;
				Cursor result;
				
				// Without restore, every row of Databases is deleted and the version-specific
				// branches below are skipped.
				if (!isrestore) {
					sql = "delete from Databases";
					db.execSQL(sql);
				}
									
				else if (Util.isKitKatVersionorAbove()) {
					// On newer Android the restored file gets a counter suffix: with name "app"
					// and stored count 2, "app2.db" is looked up, the count becomes 3, "app3.db"
					// is registered and "3" is sent to JavaScript.
					cnt =DacamUtil.getDBRestoreCount(this.webView.getContext());
					dbname = dbname_org + cnt + ".db";
					System.out.println("isKitKatVersion--------" + dbname);
					sql = "SELECT id FROM Databases where name = ?;";
					exist = db.rawQuery(sql, new String[] { dbname });
					String maxid = "";
					System.out.println("kkkkkkk k--------" + dbname);
					if (isrestore) {
						cnt = cnt + 1;
						DacamUtil.setDBRestoreCount(this.webView.getContext(), cnt);
						dbname = dbname_org + cnt + ".db";
						// The success reply with the new count is sent before the row is inserted
						// and before restoreDb runs.
						callbackContext.success(cnt + "");
						// The next id is one past the largest, e.g. ids 1 and 2 give "3".
						sql = "SELECT (max(id)+1) FROM Databases;";
						result = db.rawQuery(sql, null);
						if (result.moveToFirst()) {
							maxid = result.getString(0);
							// Values are positional, so the Databases columns must be in this
							// order: id, a fixed "file__0" value, the file name twice and a size
							// of 4000000.
							sql = "insert into Databases values('" + maxid
									+ "','file__0',?,?,'" + 4000000 + "')";
							db.execSQL(sql, new Object[] { dbname, dbname });
						} else {
							System.out.println("Database error");
						}
						result.close();
					} else {
						if (exist.moveToFirst()) {
							maxid = exist.getString(0);
							if (!isrestore) {
								sql = "delete from Databases";
								db.execSQL(sql);
								System.out
										.println("hi messageeeeeeeeeeeeee DB file exist name : "
												+ maxid);
							}
						}
					}
					if (isrestore) {
						System.out.println("ressssstttttttt--------" + dbname);
						// Passes the newly computed id, the unzip folder argument and the original
						// name with ".db" appended.
						Util.getInstanceService().restoreDb(maxid,
								args.getString(1), dbname_org + ".db",
								this.webView);
					}
					exist.close();

				} else {
					// On older Android the table keys on a guid column and stores the name a third
					// time; no counter is used, so cnt stays 0 and "0" is sent on restore.
					System.out.println("nottttt     isKitKatVersion--------"
							+ dbname);
					sql = "SELECT guid FROM Databases where name == ?;";
					exist = db.rawQuery(sql, new String[] { dbname });
					if (isrestore) {
						callbackContext.success(cnt + "");
						sql = "SELECT (max(guid)+1) FROM Databases;";
						result = db.rawQuery(sql, null);
						if (result.moveToFirst()) {
							String maxid = result.getString(0);
							sql = "insert into Databases values('" + maxid
									+ "','file__0',?,?,'" + 4000000 + "',?)";
							// The three placeholders take dbname, which also fills the sixth
							// positional column of this table layout.
							db.execSQL(sql, new Object[] { dbname, dbname, dbname });
						} else {
							System.out.println("Database error");
						}
						result.close();
					} else {
						if (exist.moveToFirst()) {
							String maxid = exist.getString(0);
							if (!isrestore) {
								sql = "delete from Databases";
								db.execSQL(sql);
								System.out
										.println("hi messageeeeeeeeeeeeee DB file exist name : "
												+ dbname);
							}
						}
					}
					exist.close();
					if (isrestore) {
						System.out.println("ressssstttttttt--------" + dbname);
						// Unlike the newer path, this call passes the database file name rather
						// than the id.
						Util.getInstanceService().restoreDb(dbname,
								args.getString(1), dbname_org + ".db",
                                this.webView);

					} else {
						System.out
								.println("exportDb--------" + dbname);
					}
				}
				// Closes the database before the helper that opened it.
				db.close();
				dboperation.close();
			} catch (Exception e) {
				// Any failure while opening or changing the database is reported as an error, even
				// if a success reply was already sent.
				System.out.println("SQLiteDatabase not opened ");
				e.printStackTrace();
				callbackContext.error(e.toString());
			}
		} else if (action.equals("packagename")) {
			// Replies "package,offset" where the offset is in milliseconds at the current instant,
			// including daylight saving, e.g. UTC+5:30 gives 19800000.
			String packagename = Util.getPackageNameString(context);
			int mseconds = 0;
			if (this.webView != null){
                TimeZone timezone = TimeZone.getDefault();
                mseconds = timezone.getOffset(System.currentTimeMillis());
            }
			callbackContext.success(packagename +","+ mseconds);
		} else if (action.equals("CompressExecuter")) {

			// Argument 0 lists image paths split on "##", each made absolute under the storage
			// root, e.g. "a/1.jpg##a/2.jpg" gives two entries.
			String mobilepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/";

			String imglistarr = args.getString(0);
			String imgroot = mobilepath + args.getString(1);
			String fname = args.getString(2);
			String appid = args.getString(3);

			System.out.println("CompressExecuter printeddddddddddddd imglistarr: " + imglistarr+"; imgroot: "+imgroot);
			String imagelistarr[]= imglistarr.split("##");
			ArrayList<String> imagelist = new ArrayList<String>();
			for(int i=0; i<imagelistarr.length;i++) {
				imagelist.add(mobilepath+imagelistarr[i]);
				System.out.println("imagelist : " + mobilepath+imagelistarr[i]);
			}

			// Success is sent after the call returns, whatever its return value.
			sendCompressedImageFile(imagelist,context, imgroot,fname,appid);			
			callbackContext.success("success");
		} else if (action.equals("createnomedia")) {

			// Creates an empty file at the given path; a file that already exists also counts as
			// success.
			File nomediaFile = new File(args.getString(0));
			if (!nomediaFile.exists()) {
				try {
					nomediaFile.createNewFile();
					callbackContext.success("success");
				} catch (IOException e) {
					e.printStackTrace();
					callbackContext.error(e.toString());
				}
			} else {
				callbackContext.success("success");
			}
		
		} else if (action.equals("clearDB")) {
			
			// Passes true to backupDb, where the backupDB action passes false; then turns auto
			// punch off, stops the service and marks the app not alive, with no reply to
			// JavaScript.
			Util.backupDb(this.webView,true);
			DacamUtil.setAutoPunchMode(context, false);
			DacamUtil.stopService(context);
			Util.setWebView(this.webView);
			DacamUtil.SetApplicationAlive(context, false);
		} 
		else if (action.equals("exit")) {

			// Sends the user to the home screen; FLAG_ACTIVITY_NEW_TASK lets the start work from a
			// non-activity context.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
	    	startMain.addCategory(Intent.CATEGORY_HOME);
	    	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	context.startActivity(startMain);
	    	callbackContext.success("success");
			
		} 
	
			else if (action.equals("startServices")) {

			// Arguments: 0 interval, 1 start time, 2 end time, 3 auto-punch flag, 4 server offset,
			// 5 user id, 6 user name, 7 app id. Success is sent at once and the callback is also
			// stored in Util.
			Util.setWebView(this.webView);
			callbackContext.success();
			Util.setCallbackContext(callbackContext);
			Util.setServiceIntervalTime(args.getLong(0));
			Util.setServiceWorkingStartTime(args.getString(1));
			Util.setServiceWorkingEndTime(args.getString(2));
			
			DacamUtil.setUserId(context, args.getString(5));
			String username = args.getString(6);
			DacamUtil.setLoginUserName(context, username);
			Util.setAppid(args.getString(7),this.webView);
			
			// The same schedule is stored in DacamUtil as well as Util before the service is
			// started.
			DacamUtil.setSelectedTimeInterval(context, args.getLong(0));
			DacamUtil.setWorkingStartTime(context, args.getString(1));
			DacamUtil.setWorkingEndTime(context, args.getString(2));
			DacamUtil.setAutoPunchMode(context, args.getBoolean(3));
			DacamUtil.setServerOffset(context, args.getInt(4));
	
			DacamUtil.startService(context);
				
			DacamUtil.SetApplicationAlive(context, true);
		} 
		else if (action.equals("stopServices")) {
			Util.setWebView(this.webView);
			callbackContext.success();
			// Logs the stop request to AUTOPUNCH.txt under the package and app id folder before
			// auto punch is disabled.
			DacamUtil.logFileOperation(context,"AUTOPUNCH.txt", " : IIIIINNNNN STOP SERVICES ", Util.getPackageNameString(context)+"/"+DacamUtil.getAppid(context)+"/"); 
			DacamUtil.setAutoPunchMode(context, false);
			DacamUtil.stopServiceAction(context);
			DacamUtil.SetApplicationAlive(context, false);
		}
		else if (action.equals("SetWebView")) {
			
			Util.setWebView(this.webView);
		}
		else if (action.equals("showtoast")) {
			Toast toast = Toast.makeText(context, args.getString(0), Toast.LENGTH_LONG);
			// Shows the long toast centred on screen.
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
			toast.show();
		}  else if (action.equals("refreshServices")) {

			// Takes the same first four arguments as startServices, updates both stores, then lets
			// DacamUtil check the running services; no reply is sent.
			System.out.println("refreshServices started--------");
			Util.setWebView(this.webView);
			Util.setServiceIntervalTime(args.getLong(0));
			Util.setServiceWorkingStartTime(args.getString(1));
			Util.setServiceWorkingEndTime(args.getString(2));
			DacamUtil.setSelectedTimeInterval(context, args.getLong(0));
			DacamUtil.setWorkingStartTime(context, args.getString(1));
			DacamUtil.setWorkingEndTime(context, args.getString(2));
			DacamUtil.setAutoPunchMode(context, args.getBoolean(3));
			DacamUtil.checkServices(context);
			
			
			DacamUtil.setShiftConfigChanges(context, args.getLong(0), args.getString(1), args.getString(2));
			
			Util.setServiceIntervalTime(args.getLong(0));
			Util.setWebView(this.webView);
			
			DacamUtil.SetApplicationAlive(context, true);
			
		}
		
		else if (action.equals("PlayServiceLocation")) {

			Util.setWebView(this.webView);
			DacamUtil.triggerPlayServiceLocation(context);
			callbackContext.success("success");
			
		}
		else if (action.equals("playstore")) {

			Util.openAppfromPlayStore(context);			
			
		}
		else if (action.equals("storageLocation")) {
			// Echoes "true" plus any non-empty arguments, e.g. ["x", ""] gives "true,x" and [""]
			// gives "true".
			String val = "true";
			if(!args.getString(0).equals(""))
			{
				val += ","+args.getString(0);
			}
			if(args.length()>1)
			{
				if(!args.getString(1).equals(""))
				{
			      val += ","+args.getString(1);
				}
			}
			
			callbackContext.success(val);
		}
		else if (action.equals("LocationAccuracy")) {

			Util.setWebView(this.webView);
			// Replies "true" or "false" depending on whether the device location mode counts as
			// high accuracy.
			if(Util.isHighAccuracyMode(this.webView.getContext())
					)
			{
			callbackContext.success("true");
			}
			else
			{
				
				callbackContext.success("false");
			}
			
		}
		else if (action.equals("setHighAccuracy")) {

			
			// Asks Util to change the location accuracy and replies "true" without checking the
			// outcome.
			Util.setLocationAccuracy(this.webView.getContext());
			callbackContext.success("true");
	
		}
		else if (action.equals("stroragePath")) {

			String val =  Environment.getExternalStorageDirectory().getAbsolutePath();
			callbackContext.success(val);
		}
		else if (action.equals("getlocation")) {
			
			// Replies "config,form,lat,lon,field", e.g. "cfg,f1,12.9,77.6,fld"; latitude and
			// longitude stay empty when no location is found.
			String config_page ="",formname="",fieldname ="";
			
			config_page= args.getString(0);
			formname = args.getString(1);
			fieldname = args.getString(2);
			String val =config_page;
			LocationTracker loctracker = new LocationTracker(this.webView.getContext(),true);
			
			Location loc_value =null
;
			// getLocation is called four times and only the last result is kept.
			loc_value = loctracker.getLocation();
            
            loc_value = loctracker.getLocation();
            loc_value = loctracker.getLocation();
            
            loc_value = loctracker.getLocation();
            String lat1 ="";
            String lon1 ="";
            if (loc_value != null) {		                
                Double lat = loc_value.getLatitude();
                Double lon = loc_value.getLongitude();
                
                
	         lat1 = String.valueOf(lat);
	         lon1 = String.valueOf(lon);
	         
            }
         
            val += ","+formname+","+lat1+","+lon1+","+fieldname;

            // GPS use is stopped before the reply is sent.
            loctracker.stopUsingGPS();
            
			callbackContext.success(val);
		}
		else if (action.equals("getlocationsync")) {
			

			// Takes one location reading and combines it with network and location-mode status.
			LocationTracker loctracker = new LocationTracker(this.webView.getContext(),true);
			
			Location loc_value =null
;
			loc_value = loctracker.getLocation();
            
            String lat1 ="";
            String lon1 ="";
            if (loc_value != null) {		                
                Double lat = loc_value.getLatitude();
                Double lon = loc_value.getLongitude();
                
                
	         lat1 = String.valueOf(lat);
	         lon1 = String.valueOf(lon);
	         
            }
            
            //Adding network status
            String networkstatus = "Off";
		   if (DacamUtil.isConnectionAvailable(this.webView.getContext()))  networkstatus = "On";
		   
		   //Adding GPS status
		   int locationmode = Util.getLocationMode(this.webView.getContext());
		   String locationmodestr ="";
		    
			// Maps the settings location mode to a readable text; any other value leaves it empty.
			if (locationmode == Settings.Secure.LOCATION_MODE_OFF) {
				locationmodestr = "Location Mode OFF";
			} else if (locationmode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
				locationmodestr = "Location Enabled. Device Only Mode";
			} else if (locationmode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
				locationmodestr = "Location Enabled. Battery Saving mode";
			} else if (locationmode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
				locationmodestr = "Location Enabled. High Accuracy mode";
			}
			 
		   
		   String locationstring = lat1;
		   
		   // lat1 still holds the "" literal when there was no fix, so the reference check catches
		   // that case.
		   if(locationstring == ""){locationstring="Off : Location Mode OFF";}else{locationstring="On : "+locationmodestr;};
		   
           String val ;
           // E.g. "12.9,77.6#On,On : Location Enabled. High Accuracy mode", or "Location not
           // found#Off,Off : Location Mode OFF" without a fix.
           if(lat1 == "" || lon1== "") val ="Location not found";
           else val = lat1 +","+lon1;
           val += "#"+networkstatus+","+locationstring;
           
            loctracker.stopUsingGPS();
            
			callbackContext.success(val);
		}
		else if (action.equals("networkTime")) {
			// Calls Util's network timer setup and always replies "false".
			Util.setNetworkTimer(context);
			callbackContext.success("false");
		}
		else if (action.equals("clearPunchdetails")) {
			// Runs the same network timer call as networkTime but sends no reply.
			Util.setNetworkTimer(context);
			
		}
		
		else if (action.equals("logwrite")) {
			// The callback is stored in Util before the log entry is written from file name, text
			// and folder arguments.
			Util.setCallbackContext(callbackContext);
			DacamUtil.logFileOperation(context, args.getString(0), args.getString(1), args.getString(2));
		}
		
		else if (action.equals("logDelete")) {
			Util.setCallbackContext(callbackContext);
			DacamUtil.deleteLogFile(context, args.getString(0), args.getString(1));
		}
		
		else if (action.equals("isnetWorktimeEnabled")) {
            // Defaults to true when the setting cannot be read, so a missing setting is reported
            // as enabled.
            Boolean isenabled = true;
            try {
                isenabled = Util.isNetworkTimer(context);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if (isenabled) {
                callbackContext.success("true");
            }
            else {
                callbackContext.success("false");
            }
        }
		else if (action.equals("gotodatesettings")) {
			Util.openDATESettings(this.webView.getContext());
		}
		else if(action.equals("doNotification")){
			// Argument 1 must be a JSON array; getJSONArray throws JSONException otherwise.
			System.out.println("NOTIFICATION SETTING " + args.getString(0) + " Size " + args.getJSONArray(1).length());
			DacamUtil.showNotifications(context, args.getString(0), args.getJSONArray(1), callbackContext);
		}
		else if (action.equals("appSettings")) {
			Util.startInstalledAppDetailsActivity(this.webView.getContext());
		}
		else if(action.equals("registerMobile")) {
			System.out.println("REGISTER MOBILE " + args.getString(0));
			// Logs the registration id to the plugin's own log, then stores the WebView and
			// callback before registering with DacamUtil.
			OwnLog.filewrite(this.webView.getContext(), 0, "GCM MOBILE", "REGISTER MOBILE" , args.getString(0));						
			Util.setWebView(this.webView);			
			Util.setCallbackContext(callbackContext);
			DacamUtil.registerMobileForGCM(context, args.getString(0), callbackContext);
		}		
		else if(action.equals("mobileoffsetvalue")) {
			if (this.webView != null){
                TimeZone timezone = TimeZone.getDefault();
                // Offset in seconds, pushed to the page through setMobileOffset, e.g. UTC-5 gives
                // -18000.
                int seconds = timezone.getOffset(System.currentTimeMillis()) / 1000;
                this.webView.sendJavascript("setMobileOffset(" + seconds + ")");
            }
			 callbackContext.success();	
		}		
		
		else if(action.equals("call"))
		{
			try {
			// ACTION_DIAL opens the dialer with the number filled in without placing the call;
			// failures are only printed and success is always sent.
			Uri number = Uri.parse("tel:" + args.getString(0));
			Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
			this.webView.getContext().startActivity(callIntent);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			callbackContext.success();
		}
		
		  else if (action.equals("openthirdpartyapp")) {
		// Needs the activity here, so the shared context is replaced for the rest of this call.
		context = this.cordova.getActivity();
		try {
			
			// When the package has a launch intent it is started; otherwise, or when starting
			// fails, the store app page is tried and then the web store page.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(args.getString(0));
	         if (null != intent) {
	        	 intent.addCategory(Intent.CATEGORY_HOME);
	        	 intent.setPackage(args.getString(0));
	        	 try
	        	 {  context.startActivity(intent);}
	        	 catch(ActivityNotFoundException e){
	         try {
	        	 context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+args.getString(0))));
			
	         } catch (ActivityNotFoundException e1) {
	        	
	        	 context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+args.getString(0))));
	         }
	        	 }
	         }
	         else
	         {
	         try{  context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+args.getString(0))));}
         catch(ActivityNotFoundException e)
         {
        	 context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+args.getString(0))));
         }
	         }		
     callbackContext.success("success");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	// Reached after the try block whatever happened inside it, so a reply is sent even when
	// starting an activity threw.
	callbackContext.success();

		
		}
		  
		  else if (action.equals("sendmail")) {
			  try {
				
				  // Sends a plain-text intent with argument 0 as recipient and, when several apps
				  // match, picks the last one whose package ends in ".gm" or whose name contains
				  // "gmail".
				  Intent emailIntent = new Intent(Intent.ACTION_SEND);
				  emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{args.getString(0)});
				
				  emailIntent.setType("text/plain");
				  
				  	PackageManager pm = this.webView.getContext().getPackageManager();
					List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

					// Prefer the last Gmail activity that can handle the intent
					ResolveInfo best = null;
					for (final ResolveInfo info : matches)
					    if (info.activityInfo.packageName.endsWith(".gm") ||
					        info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
					if (best != null)
					    emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
					 this.webView.getContext().startActivity(emailIntent);
			  } 
			  catch(ActivityNotFoundException e)	
			  {
				  // No activity for the intent gives this message; any other exception gives "Not
				  // Supported".
				  callbackContext.error("Gmail not Installed on this Device. Please Install and Try Again.");  
			  }

			catch (Exception e) {
				callbackContext.error("Not Supported");
			}

		
		}
		  else if (action.equals("gmap")) {
			  try {
				  
				
				// Searches a map for the query text through a geo URI; the explicit class name
				// limits the intent to that maps app, so its absence raises
				// ActivityNotFoundException.
				Uri uri = Uri.parse("geo:0,0?q=" + args.getString(0));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				this.webView.getContext().startActivity(intent);
			

			} 
			  catch (ActivityNotFoundException e)	
			  {
				callbackContext.error("Google Maps not Installed on this device. Please Install and Try Again.");
        }
			  catch(Exception e) {
                  callbackContext.error("Not Supported");
              }
		}
		
		  
		  
		  
		  else if (action.equals("barcode")) {
			 
			
            // The callback is stored in Util instead of being answered here.
            this.openBarcodeActivity(this.webView.getContext());
            Util.setCallbackContext(callbackContext);
        }
		  
		  else if (action.equals("locationprovideron")) {

			    Util.setWebView(this.webView);
			    // Replies "true" or "false" from Util's check of whether a location provider is
			    // enabled.
			    if(Util.isLocationProviderEnabled(this.webView.getContext()))
			    {
				    callbackContext.success("true");
			    }
			    else
			    {
				    callbackContext.success("false");
			    }
		
		  }
		  else if (action.equals("gotoLocationSettings")) {

              Util.setWebView(this.webView);
              // Opens location settings and stores the callback in Util instead of replying here.
              Util.openGPSSettings(this.webView.getContext());
			 Util.setLocationCalback(callbackContext);
		
		  }
		  
		  else if (action.equals("OpenInternetSettings")) {
              Util.OpenInternetSettings(this.webView.getContext());
          }

		  
		  else if (action.equals("updateapplication")) {

			// Opens this app's own store page, falling back to the web page when no store app
			// handles the market URI.
			context = this.cordova.getActivity();
			  final String appPackageName = context.getPackageName(); 
			    
			        try {
			        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			        }
        catch (android.content.ActivityNotFoundException anfe) {
        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
		
		  
		  }
		
		  else if (action.equals("backupDB")) {

			// Logs the data folder of the package, then runs backupDb with false.
			String packagename = Util.getPackageNameString(context);
			Log.e("Folder Iteration : ", "Starteddddddd: /data/data/"+packagename);
	        Util.backupDb(this.webView,false);
		
		  }		  
		   
		  else if (action.equals("getIMEI")) {

			  // Replies with the TelephonyManager device id.
			  callbackContext.success(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
	        
	   }
		
		else if (action.equals("GETAUTOPUNCH")) {

			  // Combines entries 4 and 5 of the stored previous values with no separator; entry 5
			  // is skipped only when it is the "" reference.
			  String locationpunch = DacamUtil.getpreviousvalues(this.webView.getContext())[4];
			  String newlocation  = DacamUtil.getpreviousvalues(this.webView.getContext())[5];
			  if(newlocation != "") locationpunch +=newlocation;
			 callbackContext.success(locationpunch);
	        
	   }
		
		
		
		
		
		return true;
	}

	/**
	 * Delegates directly to openBarcodeSpecific.
	 */
	public void openBarcodeActivity(Context context) {
		openBarcodeSpecific(context);
	}
	
	public void openBarcodeSpecific(Context context) {
	
		try {
		// Launches the scanner intent with request code 4; the context must be an Activity,
		// otherwise the cast throws ClassCastException.
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		
		

		((Activity)context).startActivityForResult(intent, 4);
        
    	} catch (ActivityNotFoundException e) {
			
			// When no scanner app handles the intent, offers to download one.
			showDownloadDialog((Activity) context, "Barcode Scanner",
			"Barcode Scanner Not Found .\n\tAre you wants to download it now..", "Yes", "No");
			
			}
}
	
	 /**
	  * Reuses the stored builder when one exists, so only the first call's texts and activity are
	  * used; returns the shown dialog.
	  */
	 public AlertDialog showDownloadDialog(final Activity activity,  CharSequence stringTitle,
             CharSequence stringMessage, CharSequence stringButtonYes, CharSequence stringButtonNo) {
     AlertDialog dialog;
     if (downloadDialog != null)
     {	
         dialog = downloadDialog.show();
     }
     else
     {
     downloadDialog = new AlertDialog.Builder(activity);
     downloadDialog.setTitle(stringTitle);
     downloadDialog.setMessage(stringMessage);
     
     downloadDialog.setPositiveButton(stringButtonYes, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialogInterface, int i) {
        	 // Searches the store for the package name Util gives; without a store app a long
        	 // toast is shown instead.
        	 String packagename = Util.getBarcodePackage();
       	     Uri uri = Uri.parse("market://search?q=pname:"+packagename);
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               try {
                   activity.startActivity(intent);
               } catch (ActivityNotFoundException e) {
            	   Toast.makeText(activity, "Android Market is not installed; cannot install " + stringTitle, Toast.LENGTH_LONG).show();
               }
           }
       });
     // The No button does nothing beyond the dialog's default dismissal.
     downloadDialog.setNegativeButton(stringButtonNo, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialogInterface, int i) {
         }
     });
     dialog = downloadDialog.show();
     }
     return dialog;
 }
	
	
	private void echo(String message, CallbackContext callbackContext) {
		
		// Replies success with a non-empty message, otherwise an error.
		if (message != null && message.length() > 0) {
			callbackContext.success(message);
		} else {
			callbackContext.error("Expected one non-empty string argument.");
		}
	}

	/**
	 * Returns true when FileUnZip construction completes without IOException; other exceptions
	 * propagate to the caller.
	 */
	private boolean unzipFile(String zipFile, String unzipLocation) {
		FileUnZip d = null;
		try {
			d = new FileUnZip(zipFile, unzipLocation);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d != null;
	}

	/**
	 * Renames serverdbname to dbname inside the folder; the boolean result of renameTo is ignored,
	 * so a failed rename goes unreported.
	 */
	private void renameDBfile(String unzipLocation, String dbname,
			String serverdbname) {

		File from = new File(unzipLocation, serverdbname);
		File to = new File(unzipLocation, dbname);
		from.renameTo(to);
	}
private boolean sendCompressedImageFile(ArrayList<String> imagelist , Context context, String roots,String fname, String appid) {		
	    boolean issuccess = false;
		// A null or empty list creates no folder and no archive.
		if (imagelist != null && imagelist.size()>0) {
			// Makes sure <external storage>/<appid>/SyncImages exists before the archive is
			// written there.
			File syncimg = new File(Util.externalstoragepath(this.webView)+"/"+appid+"/SyncImages");
			  if(!syncimg.isDirectory())
			  {syncimg.mkdirs();}
						
			// The archive path is that folder plus fname, e.g. app "a1" and "img.zip" give
			// ".../a1/SyncImages/img.zip".
			String imageurl = Util.externalstoragepath(this.webView)+"/"+appid+"/SyncImages/"+fname;

			System.out.println("imagelist : " + imagelist.get(0)+"; imageurl: "+imageurl);

			//compress
			CompressExecuter c = new CompressExecuter(imagelist, imageurl);
			c.zip();
			
		}
		return issuccess;
	}
	 /**
	  * Walks the tree depth first, logging each folder before descending into it and each file as
	  * it is met; a missing root logs nothing.
	  */
	 public void traverse(File dir) {
	        if (dir.exists()) {
	            File[] files = dir.listFiles();
	            for (int i = 0; i < files.length; i++) {
	                File file = files[i];
	                if (file.isDirectory()) {
	                	Log.e("Folder Iteration : ", "Folder-> " + file.getAbsolutePath());
	                    traverse(file);
	                } else {
	                	Log.e("Folder Iteration : ", "File-> " + file.getAbsolutePath());
	                   
	                }
	            }
	        }
	    }
	 
	 
	 
	 
}
