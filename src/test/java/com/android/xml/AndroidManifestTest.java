/*
 * Checks AndroidManifest's static readers against two manifests. One is the project's own under
 * src/main; the other is a minimal one in a temporary folder, with no versionCode, codename SDK
 * values and flags set to true. A third test covers joining class names with a package and cutting
 * them from it.
 */
package com.android.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.io.FileWrapper;
import com.android.io.FolderWrapper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AndroidManifestTest {
    /**
     * Gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheAppManifest() throws Exception {
        // Relative path, so the test must run with the module folder as its working directory.
        FileWrapper manifest = new FileWrapper("src/main/AndroidManifest.xml");
        // getPackage takes the folder that holds AndroidManifest.xml, not the file itself.
        assertEquals("com.drabevio.bpclcrm", AndroidManifest.getPackage(new FolderWrapper("src/main")));
        assertFalse(AndroidManifest.getDebuggable(manifest));
        assertEquals(1, AndroidManifest.getVersionCode(manifest));
        assertTrue(AndroidManifest.hasVersionCode(manifest));
        assertEquals(19, AndroidManifest.getMinSdkVersion(manifest));
        assertEquals(Integer.valueOf(28), AndroidManifest.getTargetSdkVersion(manifest));
        assertEquals("@drawable/noti", AndroidManifest.getApplicationIcon(manifest));
        assertEquals("BPCL CRM", AndroidManifest.getApplicationLabel(manifest));
        assertFalse(AndroidManifest.getSupportsRtl(manifest));
    }

    @Test
    public void missingValuesAndCodenames() throws Exception {
        File file = folder.newFile("AndroidManifest.xml");
        // Leaves out versionCode and android:label, and gives the codename Q for both SDK levels.
        Files.write(file.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"p\">"
                + "<uses-sdk android:minSdkVersion=\"Q\" android:targetSdkVersion=\"Q\"/>"
                + "<application android:debuggable=\"true\" android:supportsRtl=\"true\"/></manifest>").getBytes());
        FileWrapper manifest = new FileWrapper(file);
        // A missing versionCode reads as -1; hasVersionCode tells that apart from a real value.
        assertEquals(-1, AndroidManifest.getVersionCode(manifest));
        assertFalse(AndroidManifest.hasVersionCode(manifest));
        // minSdkVersion keeps the codename text, while targetSdkVersion gives -1 for a value that
        // is not a number.
        assertEquals("Q", AndroidManifest.getMinSdkVersion(manifest));
        assertEquals(Integer.valueOf(-1), AndroidManifest.getTargetSdkVersion(manifest));
        assertTrue(AndroidManifest.getDebuggable(manifest));
        assertTrue(AndroidManifest.getSupportsRtl(manifest));
        assertEquals("", AndroidManifest.getApplicationLabel(manifest));
        // A folder with no manifest gives null, not an exception.
        assertNull(AndroidManifest.getPackage(new FolderWrapper(folder.newFolder())));
    }

    @Test
    public void classNamesAreCombinedAndExtracted() {
        assertEquals("com.foo.Main", AndroidManifest.combinePackageAndClassName("com.foo", ".Main"));
        assertEquals("com.foo.Main", AndroidManifest.combinePackageAndClassName("com.foo", "Main"));
        assertEquals("org.bar.Main", AndroidManifest.combinePackageAndClassName("com.foo", "org.bar.Main"));
        // An empty class name gives the package alone, with no trailing dot.
        assertEquals("com.foo", AndroidManifest.combinePackageAndClassName("com.foo", ""));
        assertEquals(".Main", AndroidManifest.extractActivityName("com.foo.Main", "com.foo"));
        // com.foobar shares only a text prefix with com.foo, so the name is not cut to a dot form.
        assertEquals("com.foobar.Main", AndroidManifest.extractActivityName("com.foobar.Main", "com.foo"));
        assertEquals("org.bar.Main", AndroidManifest.extractActivityName("org.bar.Main", "com.foo"));
    }
}
