/*
 * Covers the file actions and helpers that work under external storage. These are a .nomedia
 * marker, plain log files, the app's own header-started log, zipping listed images, saving a
 * Base64 signature image and the FileUnZip extractor. Fixtures are written relative to the storage
 * directory taken from the Robolectric environment in setup. Several tests check that a path
 * climbing out of its folder with ".." is refused or skipped and leaves no file behind.
 */
package com.drabevio.marshm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private static final String PKG = "com.drabevio.bpclcrm";
    private AppHost host;
    private File storage;

    @Before
    public void open() throws Exception {
        host = new AppHost(MainActivity.class);
        storage = Environment.getExternalStorageDirectory();
    }

    /**
     * Creates any missing parent folders, so fixtures can sit deep in the package tree. It returns
     * the file for tests that pass its path on.
     */
    private File write(String path, byte[] bytes) throws Exception {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void nomediaAndLogLines() throws Exception {
        File nomedia = new File(storage, ".nomedia");
        assertEquals("success", host.exec("NativeFile", "createnomedia", "[\"" + nomedia + "\"]"));
        assertTrue(nomedia.isFile());

        // Arguments: file name, text and a folder relative to storage; each call adds the text and
        // a newline.
        host.exec("NativeFile", "logwrite", "[\"APP.txt\",\"first\",\"" + PKG + "/a1/\"]");
        host.exec("NativeFile", "logwrite", "[\"APP.txt\",\"second\",\"" + PKG + "/a1/\"]");
        File log = new File(storage, PKG + "/a1/APP.txt");
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(log.toPath())));
        // logDelete answers OK and removes the file.
        assertEquals("OK", host.exec("NativeFile", "logDelete", "[\"APP.txt\",\"" + PKG + "/a1/\"]"));
        assertFalse(log.exists());
    }

    @Test
    public void ownLogStartsItsFileOnceTheAppFolderExistsThenAppends() throws Exception {
        com.drabevio.marshm.autopunch.DacamUtil.setCustomerAppid(host.app, "a1");
        File log = new File(storage, "Cratio/" + PKG + "/a1/MOBAPPSLOG.txt.0");
        // The app folder does not exist yet, so the message is dropped and no file appears.
        OwnLog.filewrite(host.app, 0, "Tag", "method", "dropped");
        assertFalse(log.exists());

        // Once the folder exists, the first write starts the file with a header holding the
        // message and the app version. Later writes append lines ending in ||Tag||method  ||
        // text.
        log.getParentFile().mkdirs();
        OwnLog.filewrite(host.app, 0, "Tag", "method", "opened");
        // Level 3 is left out of the file while level 0 is kept, as the contains check below
        // shows.
        OwnLog.filewrite(host.app, 3, "Tag", "method", "verbose");
        OwnLog.filewrite(host.app, 0, "Tag", "method", "kept");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.startsWith("Previous Content\nContent - opened\nApplication Version: 1.0\n"));
        assertTrue(text, text.endsWith("||Tag||method  ||   kept\n"));
        assertFalse(text.contains("verbose"));
    }

    @Test
    public void listedImagesAreZippedIntoSyncImages() throws Exception {
        write(PKG + "/a1/img/a.jpg", new byte[] {1, 2, 3});
        write(PKG + "/a1/img/b.jpg", new byte[] {4, 5});
        // The first argument lists files separated by ##. The missing one is skipped, so the
        // archive holds two entries named by file name alone. It lands in SyncImages under the a1
        // folder.
        assertEquals("success", host.exec("NativeFile", "CompressExecuter", "[\"" + PKG + "/a1/img/a.jpg##" + PKG
                + "/a1/img/missing.jpg##" + PKG + "/a1/img/b.jpg\",\"" + PKG + "/a1/img\",\"sync1.zip\",\"a1\"]"));

        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(new File(storage, PKG + "/a1/SyncImages/sync1.zip")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), zip.readAllBytes());
            }
        }
        assertEquals(2, entries.size());
        assertArrayEquals(new byte[] {1, 2, 3}, entries.get("a.jpg"));
        assertArrayEquals(new byte[] {4, 5}, entries.get("b.jpg"));
    }

    @Test
    public void signatureIsSavedUnderItsAppAndPathsEscapingItAreRefused() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps line breaks out of the Base64, which must sit inside a single JSON string.
        String data = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        // Arguments: image data, file name without extension and app id; the PNG lands in
        // PKG/a1/sign.
        assertEquals("success", host.exec("Base64toImagePlugin", "base64Data", "[\"" + data + "\",\"s1\",\"a1\"]"));
        assertTrue(new File(storage, PKG + "/a1/sign/s1.png").length() > 0);

        String refused = "error: Error saving image file";
        // A ".." in either the name or the app id gives the same error answer, and nothing is
        // written outside the sign folder.
        assertEquals(refused, host.exec("Base64toImagePlugin", "base64Data", "[\"" + data + "\",\"../../s2\",\"a1\"]"));
        assertEquals(refused, host.exec("Base64toImagePlugin", "base64Data", "[\"" + data + "\",\"s3\",\"../..\"]"));
        assertFalse(new File(storage, PKG + "/s2.png").exists());
        assertFalse(new File(storage.getParentFile(), "sign/s3.png").exists());

        String text = Base64.encodeToString("not an image".getBytes(), Base64.NO_WRAP);
        // Data that decodes but is not an image also gets the error and leaves no file.
        assertEquals(refused, host.exec("Base64toImagePlugin", "base64Data", "[\"" + text + "\",\"s4\",\"a1\"]"));
        assertFalse(new File(storage, PKG + "/a1/sign/s4.png").exists());
    }

    @Test
    public void unzipSkipsEntriesEscapingTheFolder() throws Exception {
        File zip = new File(storage, "in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One entry climbs out of the target with "../", and the other sits in a subfolder;
            // each entry's content is its own name, which the check below compares.
            for (String name : new String[] {"../evil.txt", "dir/good.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        // FileUnZip does its work in the constructor: the escaping entry is skipped, and the good
        // one is written along with its folder.
        new FileUnZip(zip.getPath(), new File(storage, "out").getPath());
        assertEquals("dir/good.txt", new String(Files.readAllBytes(new File(storage, "out/dir/good.txt").toPath())));
        assertFalse(new File(storage, "evil.txt").exists());
    }

    @Test
    public void unzipOfAMissingOrCutArchiveFails() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("big.txt"));
            // Two thousand lines make the archive large enough that halving it cuts into the
            // entry's compressed data.
            for (int i = 0; i < 2000; i++) {
                out.write(("line " + i + "\n").getBytes());
            }
        }
        byte[] cut = Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2);
        String out = new File(storage, "out").getPath();
        // Both constructors, by path and by stream, must throw IOException for a missing file or a
        // truncated archive.
        assertThrows(IOException.class, () -> new FileUnZip(new File(storage, "missing.zip").getPath(), out));
        assertThrows(IOException.class, () -> new FileUnZip(write("cut.zip", cut).getPath(), out));
        assertThrows(IOException.class, () -> new FileUnZip(new ByteArrayInputStream(cut), out));
    }
}
