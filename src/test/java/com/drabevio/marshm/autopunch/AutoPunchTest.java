/*
 * Runs the auto-punch flow end to end against the CrmServer that AppHost holds. startServices
 * takes a JSON day specification, and the background service uses the location fixed in setup.
 * Each punch either reaches the server or stays pending, where GETAUTOPUNCH reads it. host.await
 * waits for a condition and returns whether it became true; with a condition that is never true,
 * it simply waits out its limit. The last tests check DacamUtil preference helpers and
 * DBOperation's history updates directly.
 */
package com.drabevio.marshm.autopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.drabevio.marshm.AppHost;
import com.drabevio.marshm.MainActivity;

import crmserver.CrmServer;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoPunchTest {
    /**
     * Every startServices argument but the last: 1800000, a window from 00:00:00 to 23:59:00 that
     * holds almost any test time, true, 330, a user id and a name. Tests close the array with the
     * app id.
     */
    private static final String DAY = "[1800000,\"00:00:00\",\"23:59:00\",true,330,\"u1\",\"User\",";
    private AppHost host;
    private CrmServer server;

    @Before
    public void start() throws Exception {
        host = new AppHost(MainActivity.class);
        server = AppHost.server;
        // Every test starts with a fix at these coordinates, which each punch carries as its first
        // two fields.
        host.location(AppHost.at(12.9716, 77.5946));
    }

    /**
     * With both providers off, the service cannot get a fix, and later tests expect the off-status
     * reason in the punch.
     */
    private void locationOff() {
        LocationManager location = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private String pending() throws Exception {
        return host.exec("NativeFile", "GETAUTOPUNCH", "[]");
    }

    @Test
    public void punchInsideTheWorkingWindowReachesTheServerAndIsCleared() throws Exception {
        // With app id a1, the punch is accepted by the server.
        host.exec("NativeFile", "startServices", DAY + "\"a1\"]");
        assertTrue(host.services.containsKey(BackgroundService.class.getName()));
        assertTrue(host.await(() -> !server.punches().isEmpty()));
        // A punch starts with latitude, then longitude, then the time.
        assertTrue(server.punches().get(0).startsWith("12.9716,77.5946,"));
        // AsyncT clears the pending punches first, then resets the count
        assertTrue(host.await(() -> DacamUtil.getPunchCount(host.app) == 1));
        assertEquals("", pending());

        // stopServices removes the service from host.services.
        host.exec("NativeFile", "stopServices", "[]");
        assertFalse(host.services.containsKey(BackgroundService.class.getName()));
    }

    @Test
    public void refusedPunchStaysPendingAndIsSentOutsideTheWindow() throws Exception {
        // With an empty app id the server gets nothing, and the punch stays pending as
        // lat,lon,time,# .
        host.exec("NativeFile", "startServices", DAY + "\"\"]");
        // Index 5 of the previous values fills once the service has run; the wait after it gives
        // any send attempt time to finish.
        assertTrue(host.await(() -> !DacamUtil.getpreviousvalues(host.app)[5].isEmpty()));
        host.await(() -> false);
        String punch = pending();
        assertTrue(punch, punch.matches("12\\.9716,77\\.5946,[-0-9: ]+,#"));
        assertTrue(server.punches().isEmpty());

        host.exec("NativeFile", "stopServices", "[]");
        DacamUtil.setCustomerAppid(host.app, "a1");
        // The window is placed twelve hours from now so the current time falls outside it: at
        // 14:20 the hour becomes 02, giving a window of 02:00:00 to 02:01:00.
        String hour = String.format("%02d", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24);
        DacamUtil.setWorkingStartTime(host.app, hour + ":00:00");
        DacamUtil.setWorkingEndTime(host.app, hour + ":01:00");
        DacamUtil.setSelectedTimeInterval(host.app, 60000);
        DacamUtil.setAutoPunchMode(host.app, true);
        DacamUtil.startService(host.app);
        assertTrue(host.await(() -> !server.punches().isEmpty()));
        // The server receives the pending punch without its trailing #.
        assertEquals(punch.substring(0, punch.length() - 1), server.punches().get(0));
    }

    @Test
    public void noNetworkWithLocationOffIsRecordedAsAnExceptionPunch() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and location off, "No Network Connectivity" is stored at index 3
        // of the previous values and ends the pending punch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        locationOff();
        host.exec("NativeFile", "startServices", DAY + "\"a1\"]");
        host.await(() -> false);
        String[] values = DacamUtil.getpreviousvalues(RuntimeEnvironment.getApplication());
        assertEquals("No Network Connectivity", values[3]);
        assertTrue(pending().contains(",No Network Connectivity#"));
        assertTrue(server.punches().isEmpty());
    }

    @Test
    public void locationOffIsPunchedOnceThoughTheServiceRunsAgain() throws Exception {
        locationOff();
        host.exec("NativeFile", "startServices", DAY + "\"a1\"]");
        assertTrue(host.await(() -> server.punches().size() == 1));
        assertTrue(server.punches().get(0).endsWith(",Location Provider in OFF status"));
        // Starting the service again must not send a second location-off punch.
        DacamUtil.startService(host.app);
        assertFalse(host.await(() -> server.punches().size() > 1));
    }

    @Test
    public void trackingPunchIsKeptUntilCleared() throws Exception {
        // The tracking punch is stored as given, and clearing it leaves "".
        DacamUtil.setAutoTrackingPunch(host.app, "12.9716,77.5946,2026-12-17 10:00:00,#");
        assertEquals("12.9716,77.5946,2026-12-17 10:00:00,#", DacamUtil.getAutoTrackingPunch(host.app));
        DacamUtil.clearAutoTrackingPunch(host.app);
        assertEquals("", DacamUtil.getAutoTrackingPunch(host.app));
    }

    @Test
    public void intervalWrittenInWordsFallsBackToThirtyMinutes() throws Exception {
        // The fourth entry is the interval; a worded value such as this one gives 1800000 ms,
        // thirty minutes.
        DacamUtil.setUserSpecifications(host.app, new JSONArray("[0,\"09:00:00\",\"18:00:00\",\"Every Two Hours\"]"));
        assertEquals(1800000L, DacamUtil.getSelectedTimeInterval(host.app));
    }

    @Test
    public void historyUpdatesLeaveTheOpenDatabaseOpen() throws Exception {
        DacamUtil.setDBName(host.app, "offline.db");
        SQLiteDatabase offline = SQLiteDatabase.openOrCreateDatabase(host.app.getDatabasePath("offline.db"), null);
        offline.execSQL("create table datasyncquerydetails (formname text, id text)");
        // Two rows, ids 4 and 9, under one form; after the calls below, only id 9 is left.
        offline.execSQL("insert into datasyncquerydetails values ('table_41_frm', '4'), ('table_41_frm', '9')");
        offline.execSQL("create table datasynchistory (formname text, web_sync_time text, mobile_sync_time text)");
        offline.execSQL("create table formwisemodifiedddetails (formname text, updated_time text, idlist text)");
        offline.close();

        DBOperation db = new DBOperation(host.app);
        db.open();
        db.deleteAutoPunchEntries("5");
        db.updateDataSyncHistoryTable("2026-12-17 10:00:00");
        db.updateFormwisemodifiedTable("2026-12-17 10:00:00", "9");
        // The same database handle is queried after all three calls, so none of them may close it.
        Cursor left = db.database.rawQuery("select id from datasyncquerydetails", null);
        assertTrue(left.moveToFirst());
        assertEquals("9", left.getString(0));
        assertEquals(1, left.getCount());
        left.close();
        db.close();
    }
}
