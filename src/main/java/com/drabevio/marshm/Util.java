/*
 * Holds process-wide static state that plugins, activities and services set and read: the current
 * web view, pending Cordova callbacks, plugin objects and contexts. It also wraps device facts,
 * location settings and the screens of other apps. The static fields start null or empty and hold
 * only what the last setter gave them, so readers must expect null. The database helpers build on
 * Dboperation.PATH: getDatabasePath must first have stored the absolute path of the web view's
 * Databases.db, because restoreDb and backupDb take the store folder from its parent. Both copy
 * through one helper that closes its streams.
 */
package com.drabevio.marshm;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.drabevio.marshm.autopunch.DacamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Static helpers shared by the plugins, the activities and the services: what one part hands on
 * to another, app and device facts, location settings, hand-offs to other apps and the web view's
 * WebSQL databases.
 */
public class Util {
	private static CordovaWebView _webview = null;
	private static CallbackContext _callbackcontext = null;
	private static CallbackContext _locationcallback = null;
	private static CordovaPlugin _cameralauncher = null;
	private static CordovaPlugin _imagepicker = null;
	private static Context _context = null;
	private static Context _applicationcontext = null;
	private static String _barcodetext = "";
	private static long _serviceintervaltime = 0;
	private static String _serviceworkingstarttime = "";
	private static String _serviceworkingendtime = "";
	/**
	 * Created on the first getInstanceService call; restoreDb is the only instance method, so this
	 * object is what it is called on.
	 */
	private static Util _util = null;

	public static CordovaWebView getWebView() {
		return _webview;
	}

	public static void setWebView(CordovaWebView webview) {
		_webview = webview;
	}

	public static CallbackContext getCallbackContext() {
		return _callbackcontext;
	}

	public static void setCallbackContext(CallbackContext callbackcontext) {
		_callbackcontext = callbackcontext;
	}

	public static CallbackContext getLocationCalback() {
		return _locationcallback;
	}

	public static void setLocationCalback(CallbackContext callbackcontext) {
		_locationcallback = callbackcontext;
	}

	public static CordovaPlugin getCameraLauncherObj() {
		return _cameralauncher;
	}

	public static void setCameraLauncherObj(CordovaPlugin plugin) {
		_cameralauncher = plugin;
	}

	public static CordovaPlugin getImagePickerObj() {
		return _imagepicker;
	}

	public static void setImagePickerObj(CordovaPlugin plugin) {
		_imagepicker = plugin;
	}

	public static void setContext(Context context) {
		_context = context;
	}

	/**
	 * Keeps the application context, so receivers started without one can still reach it.
	 */
	public static void setApplcationInfo(Context context) {
		// getApplicationContext is kept rather than the context passed in, so the stored value
		// outlives the activity or service that set it.
		_applicationcontext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return _applicationcontext;
	}

	public static void setBarcodeText(String text) {
		_barcodetext = text;
	}

	public static void setServiceIntervalTime(long interval) {
		_serviceintervaltime = interval;
	}

	public static void setServiceWorkingStartTime(String time) {
		_serviceworkingstarttime = time;
	}

	public static void setServiceWorkingEndTime(String time) {
		_serviceworkingendtime = time;
	}

	/**
	 * Package name of the context kept by setContext, else of the application context.
	 */
	public static String getPackageNameString() {
		// The fallback is used only when setContext was never called or was given null; with both
		// unset, getPackageNameString(null) throws a NullPointerException.
		return getPackageNameString(_context != null ? _context : _applicationcontext);
	}

	public static String getPackageNameString(Context context) {
		return context.getPackageName();
	}

	/**
	 * The app id is kept where DacamUtil keeps the customer app id, so the punches sent to the
	 * server carry it too.
	 */
	public static String getAppid(Context context) {
		return DacamUtil.getCustomerAppid(context);
	}

	public static void setAppid(String appid, CordovaWebView webview) {
		DacamUtil.setCustomerAppid(webview.getContext(), appid);
	}

	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives an empty version string instead of an exception.
			return "";
		}
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceManufacture() {
		return Build.MANUFACTURER;
	}

	public static boolean isKitKatVersionorAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean issdcardmounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String externalstoragepath(CordovaWebView webview) {
		// For example, package com.example gives <external storage>/com.example; the folder is not
		// created here.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ getPackageNameString(webview.getContext());
	}

	public static String getBarcodePackage() {
		return "com.google.zxing.client.android";
	}

	public static boolean isConnectionAvailable(Context context) {
		return DacamUtil.isConnectionAvailable(context);
	}

	public static void setNetworkTimer(Context context) {
		DacamUtil.setNetworkTimer(context);
	}

	/**
	 * True when the automatic (network) time that setNetworkTimer switches on is on.
	 */
	public static boolean isNetworkTimer(Context context) throws Settings.SettingNotFoundException {
		// Without a default, getInt throws SettingNotFoundException when AUTO_TIME is absent, and
		// that passes to the caller; any value other than 1 counts as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME) == 1;
	}

	public static boolean isLocationProviderEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * 0 off, 1 device only, 2 battery saving, 3 high accuracy.
	 */
	public static int getLocationMode(Context context) {
		// An absent setting reads as LOCATION_MODE_OFF rather than throwing.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_OFF);
	}

	public static boolean isHighAccuracyMode(Context context) {
		return getLocationMode(context) == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
	}

	/**
	 * Only the user may change the location mode, so this opens the screen where high accuracy is
	 * chosen.
	 */
	public static void setLocationAccuracy(Context context) {
		openGPSSettings(context);
	}

	public static void openGPSSettings(Context context) {
		startSettings(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public static void openDATESettings(Context context) {
		startSettings(context, new Intent(Settings.ACTION_DATE_SETTINGS));
	}

	public static void OpenInternetSettings(Context context) {
		startSettings(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}

	public static void startInstalledAppDetailsActivity(Context context) {
		startSettings(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + context.getPackageName())));
	}

	public static void openAppfromPlayStore(Context context) {
		String packagename = context.getPackageName();
		try {
			startSettings(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
		} catch (ActivityNotFoundException e) {
			startSettings(context, new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packagename)));
		}
	}

	private static void startSettings(Context context, Intent intent) {
		// The context may be an application or service context, and starting an activity from one
		// of those without FLAG_ACTIVITY_NEW_TASK throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Looks for name under folder and its subfolders and puts its path into Dboperation.PATH.
	 */
	public static void getDatabasePath(File folder, String name, boolean isabsolute) {
		File[] files = folder.listFiles();
		// listFiles gives null for a path that is not a readable folder, which ends this branch
		// quietly.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Depth-first; every match overwrites PATH, so with several files named name the
				// last one visited wins. When nothing matches, PATH keeps its earlier value.
				getDatabasePath(file, name, isabsolute);
			} else if (file.getName().equals(name)) {
				// With isabsolute false only the bare name is stored, so PATH then has no parent
				// folder for restoreDb or backupDb to build on.
				Dboperation.PATH = isabsolute ? file.getAbsolutePath() : file.getName();
			}
		}
	}

	public static Util getInstanceService() {
		if (_util == null) {
			_util = new Util();
		}
		return _util;
	}

	/**
	 * Copies the unzipped database storage/folder/dbfile into the web view's store as file__0/id,
	 * the file of the Databases entry with that id.
	 */
	public void restoreDb(String id, String folder, String dbfile, CordovaWebView webview) {
		// Reads from the same storage root backupDb writes to: folder a/b and dbfile x give
		// <storage>/a/b/x.
		File from = new File(storagePath(webview.getContext()) + "/" + folder, dbfile);
		// The target is file__0/<id> beside the file at Dboperation.PATH, which is where the web
		// view keeps the database with that id.
		File to = new File(new File(Dboperation.PATH).getParentFile(), "file__0/" + id);
		// Creates file__0 when it does not exist yet; FileOutputStream then overwrites any
		// existing target.
		to.getParentFile().mkdirs();
		try {
			copy(new FileInputStream(from), new FileOutputStream(to));
		} catch (IOException e) {
			// A missing source throws FileNotFoundException before anything is written, so it is
			// only logged.
			Log.e("restoreDb", Log.getStackTraceString(e));
		}
	}

	/**
	 * Zips each database registered in Databases.db to <storage>/<package>/<appid>/DBBackup/<name>.zip;
	 * with isclear the database files are removed after.
	 */
	public static void backupDb(CordovaWebView webview, boolean isclear) {
		Context context = webview.getContext();
		// For example, package p and app id 7 give p/7/DBBackup/ under the storage root.
		String folder = getPackageNameString(context) + "/" + getAppid(context) + "/DBBackup/";
		// FileOutputStream does not create parent folders, so the backup folder is made first.
		new File(storagePath(context), folder).mkdirs();
		Dboperation dboperation = new Dboperation(context);
		try {
			SQLiteDatabase db = dboperation.getReadableDatabase();
			Cursor cursor = db.rawQuery("select id, origin, name from Databases", null);
			File store = new File(Dboperation.PATH).getParentFile();
			while (cursor.moveToNext()) {
				// Column 1 is the origin folder and column 0 the id, so origin file__0 and id 3
				// give <store>/file__0/3, the same layout restoreDb writes.
				File dbfile = new File(store, cursor.getString(1) + "/" + cursor.getString(0));
				String name = cursor.getString(2);
				// Skipping registered databases that have no file means no empty zip is written
				// for them.
				if (!dbfile.exists()) {
					continue;
				}
				ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
						new File(storagePath(context) + "/" + folder, name + ".zip")));
				zip.putNextEntry(new ZipEntry(name));
				// copy closes both streams, which also finishes the zip file.
				copy(new FileInputStream(dbfile), zip);
				if (isclear) {
					// The file is deleted only after its zip is written; an exception on any row
					// jumps to the catch, and the rows after it are neither backed up nor cleared.
					dbfile.delete();
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("backupDb", Log.getStackTraceString(e));
		}
		// Sits outside the try, so the helper is closed even when the query or a copy fails.
		dboperation.close();
	}

	/**
	 * External storage when mounted, else the app's data folder, as NativeFile's dboperation reads.
	 */
	private static String storagePath(Context context) {
		if (issdcardmounted()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// With no mounted external storage, backups and restores use the app's own data folder.
		return "/data/data/" + getPackageNameString(context);
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, then closes both streams; each caller
	 * hands over both streams and must not use them afterwards.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int size;
		while ((size = in.read(buffer)) != -1) {
			out.write(buffer, 0, size);
		}
		in.close();
		out.close();
	}
}
