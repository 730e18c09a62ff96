/*
 * Drives the app's location bridge through AppHost under Robolectric: each test calls NativeFile
 * actions with host.exec and checks the returned strings, the statements collected in host.js, or
 * the activities started. Between calls the device is changed by switching the shadow
 * LocationManager's GPS and network providers or by feeding a fix through host.location. A fresh
 * host is built in open() before every test, and the last test swaps in a shadow Geocoder so the
 * address lookup gets a fixed answer.
 */
package com.drabevio.marshm.autopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.provider.Settings;

import com.drabevio.marshm.AppHost;
import com.drabevio.marshm.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private AppHost host;

    @Before
    public void open() throws Exception {
        host = new AppHost(MainActivity.class);
    }

    /**
     * Switches GPS and network providers together, then settles the host so the change is seen by
     * the next call.
     */
    private void providers(boolean enabled) {
        LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        host.settle();
    }

    @Test
    public void formLocationComesWithItsFormAndField() throws Exception {
        // With no fix yet, the two slots between form and field stay empty, and the synchronous
        // reply is "Location not found", then "#", then the status.
        assertEquals("cfg,form,,,field", host.exec("NativeFile", "getlocation", "[\"cfg\",\"form\",\"field\"]"));
        assertEquals("Location not found#On,Off : Location Mode OFF", host.exec("NativeFile", "getlocationsync", "[]"));

        // After a fix at 12.9716, 77.5946 the same call fills both slots, giving
        // cfg,form,12.9716,77.5946,field, and the status turns to On,On.
        host.location(AppHost.at(12.9716, 77.5946));
        assertEquals("cfg,form,12.9716,77.5946,field", host.exec("NativeFile", "getlocation", "[\"cfg\",\"form\",\"field\"]"));
        assertEquals("12.9716,77.5946#On,On : Location Enabled. High Accuracy mode",
                host.exec("NativeFile", "getlocationsync", "[]"));
    }

    @Test
    public void providerStateAndAccuracyFollowTheDevice() throws Exception {
        providers(false);
        assertEquals("false", host.exec("NativeFile", "locationprovideron", "[]"));
        assertEquals("false", host.exec("NativeFile", "LocationAccuracy", "[]"));
        // The off state must also be sent to the page as a status update, not only returned.
        assertTrue(host.js.contains("locationProviderStatusUpdate('false')"));

        // After host.location(null) both checks read true, and the last two recorded statements
        // must be the status update followed by the refresh call, in that order.
        host.location(null);
        assertEquals("true", host.exec("NativeFile", "locationprovideron", "[]"));
        assertEquals("true", host.exec("NativeFile", "LocationAccuracy", "[]"));
        int last = host.js.size() - 1;
        assertEquals("locationProviderStatusUpdate('true')", host.js.get(last - 1));
        assertEquals("updateLocationfromReceiver()", host.js.get(last));
    }

    @Test
    public void locationSettingsAreOpenedForTheUser() throws Exception {
        assertEquals("true", host.exec("NativeFile", "setHighAccuracy", "[]"));
        host.exec("NativeFile", "gotoLocationSettings", "[]");
        // Both calls are expected to start the location settings screen, so two such intents are
        // taken from the queue in turn.
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(host.app).getNextStartedActivity();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, intent.getAction());
        }
    }

    @Test
    public void formWaitingForALocationGetsItOnceFromItsOwnTracker() throws Exception {
        host.location(null);
        // Once the form is waiting, only the first of the two later fixes reaches the page,
        // exactly once, and no statement starting with 13.0 is sent.
        assertEquals("success", host.exec("NativeFile", "PlayServiceLocation", "[]"));
        host.location(AppHost.at(12.9716, 77.5946));
        host.location(AppHost.at(13.0, 77.6));
        assertEquals(1, Collections.frequency(host.js, "updatejslocation('12.9716,77.5946',0)"));
        assertTrue(host.js.stream().noneMatch(statement -> statement.startsWith("updatejslocation('13.0")));
    }

    /** The device's geocoder, answering with a one-line address. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "MG Road, Bengaluru");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void aOneLineAddressIsReadWhole() throws Exception {
        // GetAddressTask is an inner class, so it is built on the DacamUtil instance, and
        // doInBackground is called directly on the test thread; the single address line must come
        // back whole.
        DacamUtil.GetAddressTask task = DacamUtil.getInstance().new GetAddressTask(host.app);
        assertEquals("MG Road, Bengaluru", task.doInBackground(AppHost.at(12.9716, 77.5946)));
    }
}
