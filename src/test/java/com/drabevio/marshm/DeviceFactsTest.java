/*
 * Checks the NativeFile actions that report device facts to the page. These are the timezone
 * offset in milliseconds and in seconds, the external storage path, the storage-location answer,
 * the telephony device id and the automatic-time setting. Each test builds a fresh host and calls
 * actions by name with JSON argument arrays. Answers come back from exec, and script calls sent to
 * the page are read from host.js.
 */
package com.drabevio.marshm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    private AppHost host;

    @Before
    public void open() throws Exception {
        host = new AppHost(MainActivity.class);
    }

    @Test
    public void offsetStorageAndDeviceId() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore")); // +7:30 in 1970, +8:00 now
        try {
            host.exec("NativeFile", "mobileoffsetvalue", "[]");
            // The answer is the package name and the present offset: 8 hours × 3,600,000 =
            // 28800000 ms.
            assertEquals("com.drabevio.bpclcrm,28800000", host.exec("NativeFile", "packagename", "[]"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The offset reaches the page in seconds: 28800000 / 1000 = 28800.
        assertTrue(host.js.contains("setMobileOffset(28800)"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), host.exec("NativeFile", "stroragePath", "[]"));
        // The arguments follow "true", separated by commas; a single empty argument adds nothing.
        assertEquals("true,a,b", host.exec("NativeFile", "storageLocation", "[\"a\",\"b\"]"));
        assertEquals("true", host.exec("NativeFile", "storageLocation", "[\"\"]"));

        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", host.exec("NativeFile", "getIMEI", "[]"));
    }

    @Test
    public void networkTimeIsSwitchedOn() throws Exception {
        // AUTO_TIME is set to 0 first, so the test can see networkTime switch it on.
        android.provider.Settings.System.putInt(host.app.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0);
        assertEquals("false", host.exec("NativeFile", "isnetWorktimeEnabled", "[]"));
        host.exec("NativeFile", "networkTime", "[]");
        assertEquals("true", host.exec("NativeFile", "isnetWorktimeEnabled", "[]"));
    }
}
