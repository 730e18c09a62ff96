/*
 * Keeps one append-mode log file, MOBAPPSLOG.txt.0 under DacamUtil.getStoragePath, in static
 * fields shared by every writer method. Each writer checks that the file exists; if not, it calls
 * filecreate and drops that message. At 1 MiB the file is deleted and recreated. filecreate opens
 * the writer, then writes the last saved message and a device status block.
 */
package com.drabevio.marshm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drabevio.marshm.autopunch.DacamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class OwnLog {
	/**
	 * Preference key for the last message filewrite accepted; filecreate copies it into each new
	 * file.
	 */
	private final static String _KEY="Last value";
	private static File myFile = null;
	/**
	 * fOut and myOutWriter are assigned only in filecreate; the writers append to myOutWriter
	 * whenever myFile exists.
	 */
	private static FileOutputStream fOut=null;
	private static OutputStreamWriter myOutWriter=null;
	/**
	 * 1024*1024 is 1048576 bytes. With both limits equal, a file of that size sets the upload flag
	 * and is rotated in the same call, and filecreate resets the flag when it reopens.
	 */
	private static int MAX_FILESIZEINB = 1024*1024;
	private static int UPLOAD_MAX_FILESIZEINB = 1024*1024;
	private static String logfilename = "MOBAPPSLOG.txt";
	private static String _tagname = "LogFile";
	private static SharedPreferences _shprefs=null;
	
	
	private static String getTag(){
		return _tagname;
	}
	
	
	/*priority :	0-> error
	 * 1-> debug
	 * 2-> info
	 * 3-> verbose
	 * */
	public static void filewrite(Context context,int Priority,String tag,String method,String log){
		
		// Replaced with the default preferences on every call, so a value given to setsharedpre
		// lasts only until the next filewrite.
		_shprefs=PreferenceManager.getDefaultSharedPreferences(context);
		// Logcat echo happens only when Build.MODEL is exactly "sdk". A negative priority matches
		// no branch here but still passes the file check below.
		if(Build.MODEL.equals("sdk")) {	
			
			if(Priority==0){
				Log.e(tag+" "+method,log);
			}
			else if(Priority==1){
				Log.d(tag+" "+method, log);
			}
			else if(Priority==2){
				Log.i(tag+" "+method, log);
			}
			else if(Priority>2) {
				Log.v(tag+" "+method, log);
			}
		
	}
	
	// Priority 3 and above never reach the file or preferences.
	if(Priority<=2){
		if(_shprefs!=null){
			SharedPreferences.Editor editor = _shprefs.edit();
			// Saved before the existence check, so on a first call with no file the message still
			// survives: filecreate writes it after "Content - ".
			editor.putString(_KEY, log);
			editor.commit();
		}
		
	if(myFile != null && myFile.exists()){
		
		try{
			if(myFile.length()>= UPLOAD_MAX_FILESIZEINB){
				SharedPreferences.Editor editor1 = _shprefs.edit();
				editor1.putBoolean("UPLOAD_MAX_FILESIZEINB", true);
				editor1.commit();
	        }
			// When filecreate succeeds, this message follows the new file's header.
			if(myFile.length()>=MAX_FILESIZEINB){
				 myFile.delete();
				 filecreate(context);
			}			
			String log1=DacamUtil.getCurrentDateAndTime()+"||" + tag  + "||" + method+  "  ||   " +  log + "\n";
			
			myOutWriter.append(log1);
			myOutWriter.flush();
		}catch(Exception e){
		}
	}
	else{
		 filecreate(context);
	}
	}
	
}
	
	/**
	 * Uses the same rotation as filewrite but skips logcat and preferences, so _shprefs must
	 * already be set by filewrite or setsharedpre.
	 */
	public static void writeOperation(Context context,int Priority,String log){
		if(Priority<=2){

		if(myFile != null && myFile.exists()){
			try{
				if(myFile.length()>= UPLOAD_MAX_FILESIZEINB){
					SharedPreferences.Editor editor1 = _shprefs.edit();
					editor1.putBoolean("UPLOAD_MAX_FILESIZEINB", true);
					editor1.commit();
		        }
				
				if(myFile.length()>=MAX_FILESIZEINB){
					 myFile.delete();
					 filecreate(context);
				}
				// Writes ||date------>>>  text  <<<------ on its own line.
				String log1= "||" + DacamUtil.getCurrentDateAndTime() + "------>>>" +"  " + log + "  "+ "<<<------\n" ;
				myOutWriter.append(log1);
				
		
				myOutWriter.flush();
			}catch(Exception e){
			}
		}
		else{
			filecreate(context);
		}
		}
	}
	
	public static void writeLog(Context context,String log){
		if(myFile != null && myFile.exists()){
			try{
				if(myFile.length()>= UPLOAD_MAX_FILESIZEINB){
					SharedPreferences.Editor editor1 = _shprefs.edit();
					editor1.putBoolean("UPLOAD_MAX_FILESIZEINB", true);
					editor1.commit();
		        }
				
				if(myFile.length()>=MAX_FILESIZEINB){
					 myFile.delete();
					 filecreate(context);
				}
				// Adds ",text " with no newline, so repeated calls extend the current line.
				String log1= "," + log +" " ;
				myOutWriter.append(log1);
				
		
				myOutWriter.flush();
			}catch(Exception e){
			}
		}
		else{
			filecreate(context);
		}
	}
	
	public static void writeAdditionnalInfo(Context context,String log){
		if(myFile != null && myFile.exists()){
			try{
				if(myFile.length()>= UPLOAD_MAX_FILESIZEINB){
					SharedPreferences.Editor editor1 = _shprefs.edit();
					editor1.putBoolean("UPLOAD_MAX_FILESIZEINB", true);
					editor1.commit();
		        }
				if(myFile.length()>=MAX_FILESIZEINB){
					 myFile.delete();
					 filecreate(context);
				}
				String log1= "||" + DacamUtil.getCurrentDateAndTime()+"|| " +log + "\n" ;
				myOutWriter.append(log1);
				
		
				myOutWriter.flush();
			}catch(Exception e){
			}
		}
		else{
			filecreate(context);
		}
	}
	
	/**
	 * Does nothing unless the storage path is a directory and Util.getAppid is non-empty. Until
	 * then myFile stays as it was, and each write call lands here again.
	 */
	private static void filecreate(Context context){
			try {
				String location = DacamUtil.getStoragePath(context);
				File f = new File(location);
				if (f.isDirectory()) {
					if(!Util.getAppid(context).equals("")){
						myFile = new File(DacamUtil.getStoragePath(context) + "/" + logfilename + "."
								+ "0");
						if (!myFile.exists()) {
							myFile.createNewFile();
						}
						// A rotation opens the new file; the writer on the deleted one is closed first.
						if (myOutWriter != null) myOutWriter.close();
						// Append mode keeps lines left in the file by earlier runs.
						fOut = new FileOutputStream(myFile, true);
						myOutWriter = new OutputStreamWriter(fOut);
	
						if(_shprefs!=null){
							// a new file has been started, so the upload flag is reset
							SharedPreferences.Editor editor1 = _shprefs.edit();
							editor1.putBoolean("UPLOAD_MAX_FILESIZEINB", false);
							editor1.commit();
						
							String oldcontent=_shprefs.getString(_KEY, "");
							// This header is written only when preferences are known, so a file
							// created before any filewrite or setsharedpre starts with just the
							// status block.
							myOutWriter.append("Previous Content" + "\n");
							myOutWriter.append("Content - " + oldcontent + "\n");
						}
						
						// The status text is not flushed here; it reaches the file with the next
						// append that calls flush.
						writeCurrentStatus(context);						
					}
					
				} 
	
			} catch (IOException e) {
				Log.e(getTag(),getstacktrace(e));
			}
	}
	
	private static String getstacktrace(Exception e) {
		return Log.getStackTraceString(e);
	}
	
	public static void setsharedpre(SharedPreferences sharedpreference){
		_shprefs = sharedpreference;
	}
	
	public static void writeCurrentStatus(Context context){
		if(myFile != null && myFile.exists()){
			try{

				myOutWriter.append("Application Version: " + Util.getApplicationVersion(context)+ "\n");
				myOutWriter.append("Mobile Info: " + "\n");
				myOutWriter.append("\tVersion: " + Util.getDeviceVersion() + "\n");
				myOutWriter.append("\tManufacture: " + Util.getDeviceManufacture() + "\n");
				myOutWriter.append("\tModel: " + Util.getDeviceModel() + "\n");
				myOutWriter.append("************************************************************************************************"
						+ "\n");

			}catch(IOException e){
				
			}
		}
	}
	
	/**
	 * Only swaps the File used for existence and size checks; myOutWriter keeps the stream it
	 * already has.
	 */
	public static void setNewFile(File file){
		myFile=file;
	}
	
	/**
	 * This function deletes current log file. if current file is 
	 * MOBAPPSLOG.txt.0 then that file will be deleted.
	 */
	public static void deleteFile(){
		// Afterwards exists() is false, so the next write call goes to filecreate, which recreates
		// the file.
		if(myFile != null && myFile.exists()){
			myFile.delete();
			if(_shprefs!=null){
				SharedPreferences.Editor editor1 = _shprefs.edit();
				editor1.putBoolean("UPLOAD_MAX_FILESIZEINB", false);
				editor1.commit();
			}
		}	
	}
}
