/*
 * SQLite helper whose database file name is resolved once, when the class loads, from the
 * package's data folder through Util.getDatabasePath and the static PATH.
 */
package com.drabevio.marshm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class Dboperation extends SQLiteOpenHelper {
	public static String PATH = "";
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = getAppDatabaseName();

	// constructor
	public Dboperation(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		System.out.println("comming db opearation class");

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Upgrade only re-runs onCreate, so no table is dropped or altered here.
		onCreate(db);
	}

	/**
	 * Returns whatever PATH holds after Util.getDatabasePath runs; because DATABASE_NAME is static
	 * final, later changes to PATH do not change the name the helper uses.
	 */
	public static String getAppDatabaseName() {
		File mAppdbPathFolder = new File(Environment.getDataDirectory()
				+ "/data/" + Util.getPackageNameString());
		String mAppDbName = "Databases.db";
		boolean _isabslute = true;
		// Resolves the database location into PATH
		Util.getDatabasePath(mAppdbPathFolder, mAppDbName, _isabslute);
		return PATH;
	}

}
