/*
 * Cordova plugin that decodes a base64 image sent from JavaScript and saves it as a PNG in a sign
 * folder for one app id, under a package folder on external storage. execute checks the action,
 * decodes the bytes into a Bitmap and hands it to storeImage. storeImage builds the target path,
 * uses isInside to refuse any path that escapes the package folder, writes the file and reports
 * the outcome, which execute passes to the callback.
 */
package com.drabevio.marshm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Base64toImagePlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException {

		// Only the base64Data action sets this to true; any other action still gets a success
		// callback but returns false.
		boolean isvalidatesuccess = false;
		if (action.equals("base64Data")) {
			Log.i("BASE64DATA", "FastCanvas queueing set background color "
					+ data.getString(0));
			String sigeid = data.getString(1);
			String appid = data.getString(2);
			System.out.println("Base64toImagePlugin: " + data.getString(1));
			// Argument 0 is the base64 text, 1 the file name without extension, 2 the app id
			// folder; a missing index makes getString throw JSONException.
			byte[] imageAsBytes = Base64.decode(data.getString(0).getBytes(), Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0,
					imageAsBytes.length);
			// A null Bitmap means the bytes did not decode as an image, and it short-circuits the
			// check so storeImage is never called.
			if (bitmap != null && storeImage(bitmap, sigeid + ".png", appid)) {
				callbackContext.success("success");
			} else {
				callbackContext.error("Error saving image file");
			}
			isvalidatesuccess = true;
		} else {
			callbackContext.success("success");
		}
		return isvalidatesuccess;
	}

	private boolean storeImage(Bitmap imageData, String filename, String appid) {

		String appStoragePath = Environment.getExternalStorageDirectory()
				+ "/" + Util.getPackageNameString();
		String iconsStoragePath = appStoragePath + "/" + appid + "/sign/";
		File appStorageDir = new File(appStoragePath);
		File sdIconStorageDir = new File(iconsStoragePath);
		String filePath = sdIconStorageDir.toString() + "/" + filename;

		boolean _sucess = false;
		try {
			// For appid "../x" the sign folder resolves outside the package folder and is refused;
			// a sigeid containing "../" is refused by the second check.
			if (!isInside(appStorageDir, sdIconStorageDir)
					|| !isInside(sdIconStorageDir, new File(filePath))) {
				Log.i("TAG", "Error saving image file: invalid path " + filePath);
				return _sucess;
			}
		} catch (IOException e) {
			Log.i("TAG", "Error saving image file: " + e.getMessage());
			return _sucess;
		}

		// create storage directories, if they don't exist
		sdIconStorageDir.mkdirs();

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(filePath);

			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

			imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);

			bos.flush();
			bos.close();
			_sucess = true;
		} catch (FileNotFoundException e) {
			Log.i("TAG", "Error saving image file: " + e.getMessage());
		} catch (IOException e) {
			Log.i("TAG", "Error saving image file: " + e.getMessage());
		}
		return _sucess;
	}

	private static boolean isInside(File base, File target) throws IOException {
		// The trailing separator stops a sibling such as /s/pkgx from matching base /s/pkg, and it
		// makes a target equal to base count as outside.
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
}
