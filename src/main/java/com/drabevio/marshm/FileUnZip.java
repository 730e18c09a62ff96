/*
 * Extracts a zip archive, read from a file path or from a stream, into a target folder and
 * recreates its directory tree. Both constructors follow the same steps: they add a trailing slash
 * to the folder and create it, then, for each entry, resolve its canonical path and skip any entry
 * that leaves the folder. They then make directories and copy file data in buffered chunks. All
 * the work happens in the constructor, so building the object is the whole operation.
 */
package com.drabevio.marshm;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUnZip {

	/**
	 * Extracts every entry into location. Any failure is logged and thrown on, so the caller learns
	 * that extraction stopped partway.
	 */
	public FileUnZip(String zipFile, String location) throws IOException {
		int size;
		int BUFFER_SIZE = 4028;
		String TAG = "Unzip";
		byte[] buffer = new byte[BUFFER_SIZE];

		try {
			// The slash lets entry names be appended by plain concatenation; for example,
			// "/sd/out" plus "a/b.txt" gives "/sd/out/a/b.txt".
			if (!location.endsWith("/")) {
				location += "/";
			}
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			// The canonical form resolves links and ".." for the folder once; the added separator
			// means an entry must lie strictly below it, so "../x.txt" or a sibling "/sd/outx" is
			// skipped.
			String canonicalLocation = f.getCanonicalPath() + File.separator;
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(zipFile), BUFFER_SIZE));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {

					String path = location + ze.getName();
					Log.e(TAG, "file name and path=" + path);

					// The File is built from the raw entry name so its canonical path can be
					// checked before anything is written.
					File unzipFile = new File(path);

					// skip entries that would land outside the target folder
					if (!unzipFile.getCanonicalPath().startsWith(canonicalLocation)) {
						continue;
					}

					if (ze.isDirectory()) {
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {

						// check for and create parent directories if they don't
						// exist
						File parentDir = unzipFile.getParentFile();
						if (null != parentDir) {
							if (!parentDir.isDirectory()) {
								parentDir.mkdirs();
							}
						}

						// unzip the file
						FileOutputStream out = new FileOutputStream(unzipFile,
								false);
						BufferedOutputStream fout = new BufferedOutputStream(
								out, BUFFER_SIZE);
						try {
							// read returns -1 at the end of the current entry, not of the archive,
							// so each file gets only its own bytes.
							while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
								fout.write(buffer, 0, size);
							}

							zin.closeEntry();
						} finally {
							fout.flush();
							// Closing in finally releases the output file even when a read fails
							// midway; a partly written file stays on disk.
							fout.close();
						}
					}
				}
			} finally {
				zin.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Unzip exception", e);
			throw e;
		}

	}

	public FileUnZip(InputStream zipFile, String location) throws IOException {
		int size;
		int BUFFER_SIZE = 4028;
		String TAG = "Unzip";
		byte[] buffer = new byte[BUFFER_SIZE];

		try {
			if (!location.endsWith("/")) {
				location += "/";
			}
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			String canonicalLocation = f.getCanonicalPath() + File.separator;
			// Closing zin at the end also closes the caller's stream, because ZipInputStream
			// closes the stream it wraps.
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
					zipFile, BUFFER_SIZE));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {

					String path = location + ze.getName();
					Log.e(TAG, "file name and path=" + path);

					File unzipFile = new File(path);

					// skip entries that would land outside the target folder
					if (!unzipFile.getCanonicalPath().startsWith(canonicalLocation)) {
						continue;
					}

					if (ze.isDirectory()) {
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {

						// check for and create parent directories if they don't
						// exist
						File parentDir = unzipFile.getParentFile();
						if (null != parentDir) {
							if (!parentDir.isDirectory()) {
								parentDir.mkdirs();
							}
						}

						// unzip the file
						FileOutputStream out = new FileOutputStream(unzipFile,
								false);
						BufferedOutputStream fout = new BufferedOutputStream(
								out, BUFFER_SIZE);
						try {
							while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
								fout.write(buffer, 0, size);
							}

							zin.closeEntry();
						} finally {
							fout.flush();
							fout.close();
						}
					}
				}
			} finally {
				zin.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Unzip exception", e);
			throw e;
		}

	}
}
