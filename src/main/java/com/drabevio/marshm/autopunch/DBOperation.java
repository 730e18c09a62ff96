/*
 * Wraps one writable SQLite handle for the auto-punch feature. open() stores the helper's writable
 * database in the public field, and most methods then run SQL built by string concatenation on it,
 * so they must be called between open() and close(). A shared instance is kept in a static field,
 * which both getInstance and the constructor set. Ids come from two sources: getFormMaxId reads a
 * per-table counter in idgenerator that updateFormMaxId writes back, while getNextIdValue takes
 * the numeric maximum of a column. Statements sent through insertAutoPunchSyncQueryDetails are
 * also queued in datasyncquerydetails with the transaction id held in _synctranid.
 */
package com.drabevio.marshm.autopunch;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.drabevio.marshm.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DBOperation {
	/**
	 * Set only by open(); close() does not clear it, so a non-null value alone does not mean the
	 * handle is usable, which is why isAlreadyOpened also checks _isopened.
	 */
	public SQLiteDatabase database;
	private DBController dbcontroller;
	/**
	 * True only after a successful open() and until close(). It also decides whether
	 * deleteAutoPunchEntries and updateDataSyncHistoryTable close the handle they fetch.
	 */
	private boolean _isopened = false;
	private Context _context = null;
	private static DBOperation _dbop = null;
	int trycount = 0;
	/**
	 * Transaction id stamped on rows queued by insertAutoPunchSyncQueryDetails; stays "0" until
	 * setDataSyncTransactionId is called.
	 */
	String _synctranid = "0";

	/**
	 * Creates the shared instance on first use; later calls return it and ignore the context
	 * passed, so the first context is kept.
	 */
	public static DBOperation getInstance(Context ctx) {
		if (_dbop == null) {
			_dbop = new DBOperation(ctx);
		}
		return _dbop;
	}

	public DBOperation(Context context) {
		_context = context;
		try {
			dbcontroller = new DBController(context);
		} catch (Exception e) {
			String errormsg = DacamUtil.getstacktrace(e);
			if(errormsg.contains(StringConstants.SQLITEDATABASELOCKED)){
				DBController dbcontroller = DBController.getInstance(context);
				dbcontroller.close();
			}
			Log.e("DBOperation Error: ", errormsg);
		}
		// Registering here as well means a direct new DBOperation(...) replaces whatever
		// getInstance returned before.
		_dbop = this;
	}
	
	public void open() throws SQLException {
		// Exceptions are caught and logged, not passed to the caller. On failure database keeps
		// its old value and _isopened is left unchanged, and a locked-database error also closes
		// the helper's shared instance.
		try {
			database = dbcontroller.getWritableDatabase();
			_isopened = true;
		} catch (Exception e) {
			String errormsg = DacamUtil.getstacktrace(e);
			if(errormsg.contains(StringConstants.SQLITEDATABASELOCKED)){
				DBController dbcontroller = DBController.getInstance(_context);
				dbcontroller.close();
			}
			Log.e("DBOperation Error: ", errormsg);
		}
	}

	public boolean isAlreadyOpened() {
		boolean _isopen = false;
		if (database != null) {
			_isopen = _isopened;
		}
		return _isopen;
	}

	public void close() {
		try {
			if (dbcontroller != null){
				dbcontroller.close();
			}
		} catch (Exception e) {
			String errormsg = DacamUtil.getstacktrace(e);
			Log.e("DBOperation Error: ", errormsg);
		}
		// Reset even if closing threw, so isAlreadyOpened reports false afterwards.
		_isopened = false;
	}
	
	private String getTag() {
		return "DBOperation";
	}

	/**
	 * 
	 * @param tablename
	 * @param columnname
	 * @return boolean
	 * Checks whether the given column is available in the table or not.
	 */
	public boolean isColumnAvailable(String tablename, String columnname) {
		// Form tables carry an "_frm" suffix, so a bare name such as "table_41" is checked as
		// "table_41_frm". Names that already contain "_frm" or do not start with "table_" are used
		// as given.
		if (tablename.startsWith("table_") && !tablename.contains("_frm")) {
			tablename = tablename + "_frm";
		}
		boolean ispresent = false;
		String cmd = "pragma table_info(" + tablename + ");";
		Cursor cur = database.rawQuery(cmd, null);
		// iterate through the cursor...
		if (cur.moveToFirst()) {
			do {
				String column = cur.getString(cur.getColumnIndex("name"));
				if (column.equals(columnname)) {
					ispresent = true;
				}
			} while (cur.moveToNext());
		}
		cur.close();
		return ispresent;
	}

	/**
	 * Returns the next id for tablename without storing it: the idgenerator counter plus one,
	 * prefixed with the mobile id and an underscore. A missing counter row is created with '0', so
	 * the first call returns "<mobileid>_1". For example, a stored "7" gives "<mobileid>_8", or
	 * just "8" for table_45_frm and table_46_frm. Repeated calls return the same id until
	 * updateFormMaxId changes the counter.
	 */
	public String getFormMaxId(Context context, String tablename) {
		int maxid = 0;
		String maxidstr = "";
		String sql = "select id from idgenerator where tablename='" + tablename + "'";
		Cursor cursor = database.rawQuery(sql, null);
		if (!cursor.moveToFirst()) {
			String ssql = "insert into idgenerator(tablename,id) values('" + tablename + "','0')";
			database.execSQL(ssql);
		} else {
			maxidstr = cursor.getString(0);
		}
		cursor.close();
		if (!maxidstr.equals("")) {
			maxid = Integer.parseInt(maxidstr);
		}
		maxid++;
		String idprefix = DacamUtil.getMobileId(_context);
		String maxidvalue = idprefix + "_" + maxid;
		if (tablename.equals("table_45_frm") || tablename.equals("table_46_frm")) {
			maxidvalue = "" + maxid;
		}
		return maxidvalue;
	}
	
	/**
	 * Gives the same result as the overload above, with the mobile-id prefix taken from the
	 * context given at construction.
	 */
	public String getFormMaxId(String tablename) {
		int maxid = 0;
		String maxidstr = "";
		String sql = "select id from idgenerator where tablename='" + tablename + "'";
		Cursor cursor = database.rawQuery(sql, null);
		if (!cursor.moveToFirst()) {
			String ssql = "insert into idgenerator(tablename,id) values('" + tablename + "','0')";
			database.execSQL(ssql);
		} else {
			maxidstr = cursor.getString(0);
		}
		cursor.close();
		if (!maxidstr.equals("")) {
			maxid = Integer.parseInt(maxidstr);
		}
		maxid++;
		String idprefix = DacamUtil.getMobileId(_context);
		String maxidvalue = idprefix + "_" + maxid;
		if (tablename.equals("table_45_frm") || tablename.equals("table_46_frm")) {
			maxidvalue = "" + maxid;
		}
		return maxidvalue;
	}
	
	/**
	 * Stores the given query in datasyncquerydetails (quoted as a string value) and then executes the query itself.
	 */
	public void insertAutoPunchSyncQueryDetails(String formname, String tableid, String action, String query) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(StringConstants.DATETIMEFORMAT, Locale.US);
		String currenttime = df.format(c.getTime());

		// The transaction id is whatever setDataSyncTransactionId last stored, or "0" by default.
		String transid = getDataSyncTransactionId();
		// get next id value from datasyncquerydetails
		String id = getNextIdValue("datasyncquerydetails", "id");
		String status = "";
		String actquery = query;
		// The queued copy is wrapped in double quotes so it lands in the query column as one
		// value, while actquery keeps the unquoted text that is executed.
		query = "\"" + query + "\"";
		String descfield = "";
		String descvalue = "";
		// The desc column is optional; when the table has it, an empty string is written to it.
		if (isColumnAvailable("datasyncquerydetails", "desc")) {
			descfield = ",desc";
			descvalue = ",''";
		}
		String sql = "insert into datasyncquerydetails(id,transactionid,formname,query,tableid,action,createdtime,status" + descfield + ") values('" + id + "','" + transid + "','" + formname + "'," + query + ",'" + tableid + "','" + action + "','" + currenttime + "','" + status + "'" + descvalue + ");";
		// Both statements share one try. If the queue insert fails, the real statement is not run;
		// if the real statement fails, the queue row stays. Errors are only logged.
		try {
			database.execSQL(sql);
			database.execSQL(actquery);
		} catch (Exception e) {
			Log.e("insertAutoPunchSyncQueryDetails", DacamUtil.getstacktrace(e));
		}
	}
	
	/**
	 * This method is used for insert record to table.
	 */
	public void insertAutoPunchRecord(String query) {
		// Runs any single statement, not only inserts. Failures are logged and swallowed, so
		// callers cannot tell whether it ran.
		try {

			database.execSQL(query);
		} catch (Exception e) {
			Log.e("insertAutoPunchRecord", DacamUtil.getstacktrace(e));
		}
	}

	/**
	 * Behaves like insertAutoPunchRecord, but the log tag includes the statement that was run.
	 */
	public void deleteAutoPunchRecord(String query) {
		try {
			database.execSQL(query);
		} catch (Exception e) {
			Log.e("DeleteAutoPunch: " + query, DacamUtil.getstacktrace(e));
		}
	}
	
	/**
	 * @param id
	 *            set datasync transactionid
	 */
	public void setDataSyncTransactionId(String id) {
		_synctranid = id;
	}

	/**
	 * @return datasync transactionid
	 */
	public String getDataSyncTransactionId() {
		return _synctranid;
	}
	
	/**
	 * @param formname
	 * @param fieldname
	 * @return next id value
	 */
	public String getNextIdValue(String formname, String fieldname) {
		int nextid = 0;
		// Casting before max makes the comparison numeric, so ids "9" and "10" give "11" instead
		// of the text maximum "9". A maximum that is not all digits, such as "-1" or "3.5", also
		// yields "0".
		String sql = "select max(cast(" + fieldname + " as signed)) from " + formname;
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0)// if there are no rows, the count is 1 and
									// the max value is null, so the next id is 0.
		{
			String id = cursor.getString(0);
			if (id != null) {
				if (isNumeric(id)) {
					nextid = Integer.parseInt(id) + 1;
				}
			}
		}
		cursor.close();
		return nextid + "";
	}
	
	/**
	 * Reads the table_41_frm row with the latest createdon and returns its id, Exception, latitude
	 * and longitude in that order. With no rows, all four entries stay null. The SQL is written to
	 * the app log file first; datatime only labels that log line.
	 */
	public String[] getPreviousLatLon(Context context, String datatime) {
		String[] loc_details = new String[4];
		String sql = "select table_41_id, Exception, In_Location_latitude, In_Location_longitude from table_41_frm order by createdon desc limit 1";
		Cursor cursor = database.rawQuery(sql, null);
		DacamUtil.logFileOperation(context, "MOBAPPSLOG.txt", datatime + " : Select SQL  : " + sql, Util.getPackageNameString(context) + "/" + DacamUtil.getAppid(context) + "/");
		if(cursor.moveToFirst()){
			loc_details[0] = cursor.getString(0);
			loc_details[1] = cursor.getString(1);
			loc_details[2] = cursor.getString(2);
			loc_details[3] = cursor.getString(3);
		}
		cursor.close();
		return loc_details;
	}
	
	/**
	 * @param str
	 * @return This method return is numeric string or not.
	 */
	public static boolean isNumeric(String str) {
		for (char c : str.toCharArray()) {
			if (!Character.isDigit(c))
				return false;
		}
		return true;
	}
	
	public void updateFormMaxId(String tablename, String val) {
		// Keeps the segment after the first underscore, so "<mobileid>_8" from getFormMaxId stores
		// "8". If more underscores follow, only the text up to the second one is kept. The counter
		// row is then updated, or inserted if missing.
		if (val.contains("_")) {
			String vals[] = val.split("_");
			val = vals[1];
		}
		String sql = "select id from idgenerator  where tablename='" + tablename + "'";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			sql = "update idgenerator set id='" + val + "' where tablename='" + tablename + "'";
			database.execSQL(sql);
		} else {
			sql = "insert into idgenerator(tablename,id) values ('" + tablename + "', '" + val + "');";
			database.execSQL(sql);
		}
		cursor.close();
	}

	/**
	 * @param table 41 last data sync details for autopunch history delete
	 */
	public void deleteAutoPunchEntries(String lastsyncid) {
		// Gets its own handle, so it works without open(), and closes that handle when done unless
		// open() holds it: the helper hands out the same handle that open() stored.
		SQLiteDatabase database = dbcontroller.getWritableDatabase();
		// Removes queued auto-punch statements (formname "table_41_frm") whose id, compared as a
		// number, is at most lastsyncid.
		String delsql = "delete FROM datasyncquerydetails where formname ='" + StringConstants.AUTOPUNCHFORMNAME + "_frm' and cast(id as unsigned) <= '" + lastsyncid + "'";
		database.execSQL(delsql);
		if (!_isopened) database.close();
	}

	/**
	 * @param table 41 last data sync details for autopunch history update
	 */
	public void updateDataSyncHistoryTable(String updatedtime) {
		// Fetches and closes its own handle the same way deleteAutoPunchEntries does. Only an
		// existing table_41 row in datasynchistory is changed; if none exists, nothing is written.
		SQLiteDatabase database = dbcontroller.getWritableDatabase();
		String sql = "update datasynchistory set web_sync_time = '" + updatedtime + "' where formname = '" + StringConstants.AUTOPUNCHFORMNAME + "'";
		database.execSQL(sql);
		if (!_isopened) database.close();
	}
	
	/**
	 * @param table 41 last data modification details for autopunch
	 */
	public void updateFormwisemodifiedTable(String updatedtime, String id) {
		// Update the existing entry for table_41 instead of inserting a duplicate
		String sql = "select * from formwisemodifiedddetails where formname = '" + StringConstants.AUTOPUNCHFORMNAME + "'";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			// idlist grows by the id in single quotes plus a comma, so "'3'," with id 5 becomes
			// "'3','5',". The insert below starts the list the same way, giving a comma-terminated
			// list of quoted ids.
			sql = "update formwisemodifiedddetails set updated_time = '" + updatedtime + "', idlist = idlist || '''" + id + "'',' where formname = '" + StringConstants.AUTOPUNCHFORMNAME + "'";
			database.execSQL(sql);
		} else {
			sql = "insert into formwisemodifiedddetails (formname,updated_time, idlist) values('" + StringConstants.AUTOPUNCHFORMNAME + "','" + updatedtime + "', '''" + id + "'',')";
			database.execSQL(sql);
		}
		cursor.close();
	}

	/**
	 * @return true if any form other than table_41 was modified after its last mobile sync.
	 */
	public boolean isOfflineRecordsAvailable() {
		boolean isAvailable = false;
		// The condition on s.mobile_sync_time drops forms that have no datasynchistory row,
		// because a comparison with NULL is never true. Times are compared as text, which matches
		// time order for the zero-padded DATETIMEFORMAT layout.
		String sql = "select m.formname,s.mobile_sync_time,m.updated_time from formwisemodifiedddetails m left join datasynchistory s on s.formname = m.formname where m.updated_time > s.mobile_sync_time and m.formname != '" + StringConstants.AUTOPUNCHFORMNAME + "'";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			isAvailable = true;
			cursor.close();
		}
		cursor.close();
		return isAvailable;
	}
	
	/**
	 * Opens the database itself and ends with close(), which resets _isopened even if the caller
	 * had already opened it. Reads the first column of the first row: "true" shows the
	 * notification, any other text hides it, and an empty table shows it.
	 */
	public boolean showNotification() {
		boolean show = false;
		this.open();
		String sql = "select * from " + StringConstants.NOTIFICATIONSTATUSNAME;
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			String status = cursor.getString(0);
			if (status.equals("true")) {
				show = true;
			}
		} else {
			show = true;
		}
		cursor.close();
		this.close();
		return show;
	}
	
	/**
	 * Note: Ensure the location not empty or null before calling this method
	 * 
	 * @param location
	 */
	public void updateLocationEntryTable(Location location) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(StringConstants.DATETIMEFORMAT, Locale.US);
		String updatedtime = df.format(c.getTime());
		String locationstr = "";
		String latitude = location.getLatitude() + "";
		String longitude = location.getLongitude() + "";
		String notes = "";
		String sql = "select * from LocationEntryTable";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			sql = "update LocationEntryTable set datetime = '" + updatedtime + "', location = '" + locationstr + "', latitude = '" + latitude + "', longitude = '" + longitude + "', notes = '" + notes + "'";
			database.execSQL(sql);

		} else {
			sql = "insert into LocationEntryTable (datetime,location,latitude,longitude,notes) values('" + updatedtime + "', '" + locationstr + "', '" + latitude + "', '" + longitude + "', '" + notes + "')";
			database.execSQL(sql);
		}

		cursor.close();
	}
	
	/**
	 * Returns location, latitude, longitude, datetime and notes of the first row in that order, or
	 * an empty list for an empty table. Null columns come back as null entries.
	 */
	public ArrayList<String> getLastLocationDetails() {
		ArrayList<String> loc_details = new ArrayList<String>();
		String sql = "select location,latitude,longitude,datetime,notes from LocationEntryTable";
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			loc_details.add(cursor.getString(0));
			loc_details.add(cursor.getString(1));
			loc_details.add(cursor.getString(2));
			loc_details.add(cursor.getString(3));
			loc_details.add(cursor.getString(4));
		}
		cursor.close();
		return loc_details;
	}

	/**
	 * @param sdatatime, edatatime
	 * @return false if a punch was already updated within the interval or the database is not open
	 */
	public boolean isValidIntervalPunch(String sdatatime, String edatatime) {
		boolean isvalid = true;
		// Fetch up to two records updated within the given interval
		String sql = "select * from " + StringConstants.AUTOPUNCHFORMNAME + "_frm where updatedon between '" + sdatatime + "' and '" + edatatime + "' limit 2";
		if (database != null) {
			Cursor cursor = database.rawQuery(sql, null);
			// between includes both bounds and compares updatedon as text, so the bounds need the
			// same layout as the stored values. One matching row is enough to return false.
			if (cursor.moveToFirst()) {
				isvalid = false;
			}
			cursor.close();
		} else {
			isvalid = false;
		}
		return isvalid;
	}

}
