package com.drabevio.marshm.autopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.drabevio.marshm.AppHost;
import com.drabevio.marshm.MainActivity;

import crmserver.CrmServer;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoPunchTest {
    private static final String DAY = "[1800000,\"00:00:00\",\"23:59:00\",true,330,\"u1\",\"User\",";
    private AppHost host;
    private CrmServer server;

    @Before
    public void start() throws Exception {
        host = new AppHost(MainActivity.class);
        server = AppHost.server;
        host.location(AppHost.at(12.9716, 77.5946));
    }

    private String pending() throws Exception {
        return host.exec("NativeFile", "GETAUTOPUNCH", "[]");
    }

    @Test
    public void punchInsideTheWorkingWindowReachesTheServerAndIsCleared() throws Exception {
        host.exec("NativeFile", "startServices", DAY + "\"a1\"]");
        assertTrue(host.services.containsKey(BackgroundService.class.getName()));
        assertTrue(host.await(() -> !server.punches().isEmpty()));
        assertTrue(server.punches().get(0).startsWith("12.9716,77.5946,"));
        // AsyncT clears the pending punches first, then resets the count
        assertTrue(host.await(() -> DacamUtil.getPunchCount(host.app) == 1));
        assertEquals("", pending());

        host.exec("NativeFile", "stopServices", "[]");
        assertFalse(host.services.containsKey(BackgroundService.class.getName()));
    }

    @Test
    public void refusedPunchStaysPendingAndIsSentOutsideTheWindow() throws Exception {
        host.exec("NativeFile", "startServices", DAY + "\"\"]");
        assertTrue(host.await(() -> !DacamUtil.getpreviousvalues(host.app)[5].isEmpty()));
        host.await(() -> false);
        String punch = pending();
        assertTrue(punch, punch.matches("12\\.9716,77\\.5946,[-0-9: ]+,#"));
        assertTrue(server.punches().isEmpty());

        host.exec("NativeFile", "stopServices", "[]");
        DacamUtil.setCustomerAppid(host.app, "a1");
        String hour = String.format("%02d", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24);
        DacamUtil.setWorkingStartTime(host.app, hour + ":00:00");
        DacamUtil.setWorkingEndTime(host.app, hour + ":01:00");
        DacamUtil.setSelectedTimeInterval(host.app, 60000);
        DacamUtil.setAutoPunchMode(host.app, true);
        DacamUtil.startService(host.app);
        assertTrue(host.await(() -> !server.punches().isEmpty()));
        assertEquals(punch.substring(0, punch.length() - 1), server.punches().get(0));
    }

    @Test
    public void noNetworkWithLocationOffIsRecordedAsAnExceptionPunch() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        host.exec("NativeFile", "startServices", DAY + "\"a1\"]");
        host.await(() -> false);
        String[] values = DacamUtil.getpreviousvalues(RuntimeEnvironment.getApplication());
        assertEquals("No Network Connectivity", values[3]);
        assertTrue(pending().contains(",No Network Connectivity#"));
        assertTrue(server.punches().isEmpty());
    }
}
