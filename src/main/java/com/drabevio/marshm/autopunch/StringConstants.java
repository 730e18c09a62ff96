/*
 * Shared constants for the auto-punch code: date and time patterns, table names, user-facing
 * messages, preference keys and log tags. Fields declared in an interface are implicitly public,
 * static and final, so every value here is a constant, and the explicit final on a few of them
 * changes nothing.
 */
package com.drabevio.marshm.autopunch;

public interface StringConstants {
	
	public long SERVICETHRESHOULDTIME = 1000;
	public long WORKINGEXTRATIME = 22000;
	public String DATEFORMAT = "yyyy-MM-dd";
	/**
	 * Zero-padded and year-first, so text comparison of these timestamps follows time order.
	 * DBOperation formats its createdtime and updated timestamps with it.
	 */
	public String DATETIMEFORMAT = "yyyy-MM-dd HH:mm:ss";
	public String TIMEWITHOUTSECFORMAT = "HH:mm";
	public String TIMEFORMAT = "HH:mm:ss";
	/**
	 * KK gives hours 00 to 11 and a adds the AM/PM marker, so 13:05 formats as 01:05 PM.
	 */
	public String AMPMTIMEFORMAT = "KK:mm a";
	/**
	 * This is the bare form name. DBOperation appends "_frm" for the table itself, as in
	 * table_41_frm, but uses the bare name in datasynchistory and formwisemodifiedddetails.
	 */
	public String AUTOPUNCHFORMNAME="table_41";
	public String DAILYACTIVITYTABLE="table_46";
	public String USERACTIVITYTABLE="table_45";
	public String SERVER_NO_ERROR = "";
	public String INTERGRITYERROR = "Integrity constraint violation";
	public String PARSEEXCEPTION = "ERROR: could not parse date in string \"";
	public String PRODUCT_ID_KEY = "productidkey";
	public String DEFAULT_CLIENTID = "";
	/**
	 * DB_DATE_FORMATE and DB_DATETIME_FORMATE hold the same patterns as DATEFORMAT and
	 * DATETIMEFORMAT.
	 */
	public String DB_DATE_FORMATE = "yyyy-MM-dd";
	public String MYNAME="Exampleco";
	/**
	 * Day-first layout, so unlike the database formats it does not sort in time order as text.
	 */
	public String GUI_DATE_FORMAT = "dd-MM-yyyy";
	public String DB_DATETIME_FORMATE = "yyyy-MM-dd HH:mm:ss";
	public String NOTIFICATION_STATUS = "Status";
	public String NOTIFICATIONSTATUSNAME = "notificationstatus";
	public String ERROR = "Error: ";
	public String SYNCBACKENDPROGRESS = "Data Upload/Download operation is being performed in Background, Please wait";
	public String NONETCONNECTION = "Network connectivity not available. Please try again.";
	public String NONETCONNECTIONFORLOCATION = "Network connection not available to fetch location";
	public String NONETCONNECTIONFORMAP = "No Data Connection for Map";
	public String NOTSUPPORTED = "Not Supported";
	public String MAPAPPNOTFOUND = "Google Maps not Installed on this device. Please Install and Try Again.";
	public String MAILAPPNOTFOUND = "Gmail not Installed on this Device. Please Install and Try Again.";
	public String UNABLETODISPLAYLOCATION = "Unable to Display Location";
	public String EMPTYSTRING = "";
	public final String LOCATIONNOTFOUND = " - ";
	public final String CLICKTOLOCATION = "Click to View Location ";
	/**
	 * Matches a local part of 1 to 256 allowed characters, then @, then a first domain label of 1
	 * to 65 characters that starts with a letter or digit. One or more dot-separated labels of 1
	 * to 26 characters must follow.
	 */
	public String EMAILEXPRESSION = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+";
	public String TAGAUTOPUNCH = "AutoPunch";
	public String TAGGPSGETTER = "GpsGetter";
	public String TAGLOG = "Log";
	public String CHECKINGLOCATIONPROVIDER = "locationprovideron";
	public String GPSENBLEKEY = "enabled";
	public String DIRECTORYSEPERATOR = "/";
	public String MOBILE_FILE_PATH = "cratio";
	/**
	 * Differs from the "MOBAPPSLOG.txt" name that getPreviousLatLon passes to the file logger.
	 */
	public String LOGFILENAME = "MOBAPPSLOG.txt.0";
	/**
	 * Zero-filled values in the DB_DATE_FORMATE and TIMEFORMAT layouts.
	 */
	public String EMPTY_DATE_VALUE = "0000-00-00";
	public String EMPTY_TIME_VALUE = "00:00:00";
	public String DEFULTIMAGEURL="images/ficon.png";
	public String LocationAccuracy = "LocationAccuracy";
	public String IMAGESCRKEY="scr";
	public String BARCODESCANNER = "barcode";
	public String BACKUPDB = "backupDB";
	public String CLICKTOSENDMAIL = "sendmail";
	public String CLICKTOOPENGMAP = "gmap";
	public String NODATACONNECTION = "No Internet Connection"; 
	public String NONETGOINGOFFLINE = "No Internet Connection"; 
	public String CLICKTOOPENTHIRDPARTYAPP = "openthirdpartyapp";
	public String SETUPKEY = "Setup";
	public String UPDATEAPPLICATION = "updateapplication";
	public String LOCATIONSETTINGS = "gotoLocationSettings"; 
	public final String CLICKTOCALL="call";
	public String MOBILEOFFSETVALUE="mobileoffsetvalue";
	public String LOCATIONFETCHING = "Please wait! Location is Fetching";
	public final String DBNOTRESTORED="DB not Restored";
	public String CLOSECAMERA = "Camera is using by other application Kindly close it before using";
	public String IMEINUMBER = "getIMEI";
	public String REMEMBERLASTLOCATIONKEY = "rememberedlastlocation";
	public String HOSTING_SHAREDPREFERENCES = "hostinginfo";
	public String SUCCESSFULLUSERIDKEY = "successfuluserid";
	public String SUCCESSFULLPASSWORDKEY = "successfulpwd";
	public String SIGNEDOUT_COMPUTE_DB="signedoutbycomputedb"; 
	public String MEMORYFULL = "Memory Full: Insufficient Space on the Device"; 
	/**
	 * DBOperation searches exception stack traces for this text; on a match it closes the helper's
	 * shared instance.
	 */
	public String SQLITEDATABASELOCKED = "SQLiteDatabaseLocked";
}
