/*
 * Writes the given paths into one zip at _zipfile, one entry per regular file, named by its last
 * path element. Paths that are not regular files are logged and skipped. An I/O failure is logged
 * rather than thrown, so zip() tells its caller nothing.
 */
package com.drabevio.marshm;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the listed files, each under its own name, into one zip file.
 */
public class CompressExecuter {
	private static final int BUFFER_SIZE = 4096;
	private ArrayList<String> _files;
	private String _zipfile;

	public CompressExecuter(ArrayList<String> files, String zipfile) {
		_files = files;
		_zipfile = zipfile;
	}

	public void zip() {
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(_zipfile)));
			for (String path : _files) {
				File file = new File(path);
				if (!file.isFile()) {
					Log.e("CompressExecuter", "File not found, left out: " + path);
					continue;
				}
				FileInputStream in = new FileInputStream(file);
				// Only the file name is kept, so a second path whose file has the same name makes
				// putNextEntry throw a ZipException, which ends the whole zip in the catch below.
				out.putNextEntry(new ZipEntry(file.getName()));
				int size;
				while ((size = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
					out.write(buffer, 0, size);
				}
				in.close();
				out.closeEntry();
			}
			out.close();
		} catch (IOException e) {
			Log.e("CompressExecuter", Log.getStackTraceString(e));
		}
	}
}
