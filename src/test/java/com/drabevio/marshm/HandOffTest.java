/*
 * Checks the NativeFile actions that hand the user to other apps or system screens by starting
 * intents. Those intents are read back in order through started. Each exec is followed straight
 * away by one started call, so each check looks at the intent that exec produced. The mail test
 * registers two composers to see which one sendmail picks, and the maps test makes unmatched
 * intents fail in order to check the error answer.
 */
package com.drabevio.marshm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HandOffTest {
    private AppHost host;

    @Before
    public void open() throws Exception {
        host = new AppHost(MainActivity.class);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so calls pair up with
     * the exec calls in order.
     */
    private Intent started() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void dialerMapsMarketSettingsAndHome() throws Exception {
        host.exec("NativeFile", "call", "[\"9876543210\"]");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());

        host.exec("NativeFile", "updateapplication", "[]");
        // Both updateapplication and playstore open the store page for this app's own package.
        assertEquals("market://details?id=com.drabevio.bpclcrm", started().getDataString());
        host.exec("NativeFile", "playstore", "[]");
        assertEquals("market://details?id=com.drabevio.bpclcrm", started().getDataString());
        host.exec("NativeFile", "appSettings", "[]");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        host.exec("NativeFile", "gotodatesettings", "[]");
        assertEquals(Settings.ACTION_DATE_SETTINGS, started().getAction());
        host.exec("NativeFile", "OpenInternetSettings", "[]");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
        host.exec("NativeFile", "showtoast", "[\"Saved\"]");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        host.exec("NativeFile", "exit", "[]");
        // exit is checked as a start of the home screen.
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
        host.exec("NativeFile", "openthirdpartyapp", "[\"com.other.app\"]");
        // With no package of that name registered here, openthirdpartyapp ends on the store page
        // for it.
        assertEquals("market://details?id=com.other.app", started().getDataString());
    }

    @Test
    public void mailPrefersGmail() throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        ComponentName other = new ComponentName("com.other.mail", "com.other.mail.Compose");
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        // Both composers accept ACTION_SEND for text/plain, and the non-Gmail one is registered
        // first, so the result shows a preference rather than the first match.
        for (ComponentName app : new ComponentName[] {other, gmail}) {
            shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(app, send);
        }
        host.exec("NativeFile", "sendmail", "[\"sales@example.com\"]");
        Intent mail = started();
        assertEquals(gmail, mail.getComponent());
        assertEquals("sales@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void missingMapsAppIsAnswered() throws Exception {
        // With checkActivities on, starting an intent that no activity matches throws, and gmap
        // answers with the error text.
        shadowOf(host.app).checkActivities(true);
        assertEquals("error: Google Maps not Installed on this device. Please Install and Try Again.",
                host.exec("NativeFile", "gmap", "[\"Bengaluru\"]"));
    }
}
