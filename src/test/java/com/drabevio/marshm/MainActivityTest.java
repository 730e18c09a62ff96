/*
 * Exercises the two entry activities through AppHost. The tests cover loading the page at the host
 * origin, reaching NativeFile by its registered name and starting the auto-punch service only when
 * its mode is on. They also cover what resume sends to the page and how activity results travel
 * back to the plugin that asked. Script calls and results are read from host.js and host.results
 * after host.settle(). MainActivity._notifybundle and Util's location callback are static slots
 * that the activity reads and clears on resume.
 */
package com.drabevio.marshm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drabevio.marshm.autopunch.BackgroundService;
import com.drabevio.marshm.autopunch.DacamUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensThePageAndReachesNativeFileThroughConfigXml() throws Exception {
        AppHost host = new AppHost(MainActivity.class);
        assertEquals(AppHost.ORIGIN, host.webView.getUrl());
        // The expected offset comes from the default zone at the current time, so the check holds
        // in any zone.
        assertEquals("com.drabevio.bpclcrm," + TimeZone.getDefault().getOffset(System.currentTimeMillis()),
                host.exec("NativeFile", "packagename", "[]"));
    }

    @Test
    public void startsAutoPunchOnlyInAutoPunchMode() throws Exception {
        // Without auto-punch mode nothing is started; the mode is then set on the shared
        // application before the second host is built.
        assertTrue(new AppHost(MainActivity.class).started.isEmpty());

        DacamUtil.setAutoPunchMode(RuntimeEnvironment.getApplication(), true);
        AppHost host = new AppHost(MainActivity.class);
        assertTrue(host.services.containsKey(BackgroundService.class.getName()));
    }

    @Test
    public void resumeRefreshesThePageOrDeliversAPendingNotificationOnce() throws Exception {
        AppHost host = new AppHost(MainActivity.class);
        CallbackContext location = new CallbackContext("location0", host.webView);
        // A pending location callback is planted, so the test can see resume finish it and clear
        // the static slot.
        Util.setLocationCalback(location);

        host.activity.pause().resume();
        host.settle();
        // With no pending notification, resume ends with refreshscreen().
        assertEquals("refreshscreen()", host.js.get(host.js.size() - 1));
        assertTrue(location.isFinished());
        assertNull(Util.getLocationCalback());

        // With a bundle pending, the first resume delivers it instead of refreshing, and the
        // second only refreshes. So the last two calls are the notification and then the refresh.
        MainActivity._notifybundle = new android.os.Bundle();
        host.activity.pause().resume();
        host.activity.pause().resume();
        host.settle();
        int size = host.js.size();
        assertEquals("afterReceivingNotificationaa('')", host.js.get(size - 2));
        assertEquals("refreshscreen()", host.js.get(size - 1));
    }

    @Test
    public void secondEntryScreenOpensThePageAndRestartsServices() throws Exception {
        AppHost host = new AppHost(phonegapMobileApps.class);
        assertEquals(AppHost.ORIGIN, host.webView.getUrl());
        assertTrue(host.started.contains(BackgroundService.class.getName()));
    }

    @Test
    public void barcodeScanResultComesBackToThePage() throws Exception {
        AppHost host = new AppHost(MainActivity.class);
        host.exec("NativeFile", "barcode", "[]");
        Intent scan = shadowOf(host.activity.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        shadowOf(host.activity.get()).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "8901234567890"));
        host.settle();
        assertTrue(host.results.containsValue("8901234567890"));
    }

    @Test
    public void bothScreensHandResultsToThePluginThatAskedAndAnswerACancelledScan() throws Exception {
        // Both screens must route onActivityResult, so the same checks run on each.
        for (Class<? extends CordovaActivity> screen : List.of(MainActivity.class, phonegapMobileApps.class)) {
            AppHost host = new AppHost(screen);
            host.exec("NativeFile", "barcode", "[]");
            Intent scan = shadowOf(host.activity.get()).getNextStartedActivityForResult().intent;
            // A cancelled scan with a null intent answers the page with "error: cancelled".
            shadowOf(host.activity.get()).receiveResult(scan, Activity.RESULT_CANCELED, null);
            host.settle();
            assertTrue(host.results.containsValue("error: cancelled"));

            List<Integer> results = new ArrayList<>();
            // An anonymous plugin records every result code it receives; starting it through
            // NativeFile's cordova interface ties request 7 to it.
            CordovaPlugin picker = new CordovaPlugin() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent intent) {
                    results.add(resultCode);
                }
            };
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            host.webView.getPluginManager().getPlugin("NativeFile").cordova.startActivityForResult(picker, pick, 7);
            shadowOf(host.activity.get()).receiveResult(pick, Activity.RESULT_CANCELED, null);
            // A single cancelled code shows the screen passed the result to the plugin that asked,
            // not to NativeFile.
            assertEquals(List.of(Activity.RESULT_CANCELED), results);
        }
    }
}
