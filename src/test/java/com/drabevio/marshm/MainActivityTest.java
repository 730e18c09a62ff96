package com.drabevio.marshm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drabevio.marshm.autopunch.BackgroundService;
import com.drabevio.marshm.autopunch.DacamUtil;

import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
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
        assertEquals("com.drabevio.bpclcrm," + TimeZone.getDefault().getOffset(15L),
                host.exec("NativeFile", "packagename", "[]"));
    }

    @Test
    public void startsAutoPunchOnlyInAutoPunchMode() throws Exception {
        assertTrue(new AppHost(MainActivity.class).started.isEmpty());

        DacamUtil.setAutoPunchMode(RuntimeEnvironment.getApplication(), true);
        AppHost host = new AppHost(MainActivity.class);
        assertTrue(host.services.containsKey(BackgroundService.class.getName()));
    }

    @Test
    public void resumeRefreshesThePageOrDeliversAPendingNotificationOnce() throws Exception {
        AppHost host = new AppHost(MainActivity.class);
        CallbackContext location = new CallbackContext("location0", host.webView);
        Util.setLocationCalback(location);

        host.activity.pause().resume();
        host.settle();
        assertEquals("refreshscreen()", host.js.get(host.js.size() - 1));
        assertTrue(location.isFinished());
        assertNull(Util.getLocationCalback());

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
}
