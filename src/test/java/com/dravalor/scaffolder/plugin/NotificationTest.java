/*
 * Exercises push, page and offline notifications under Robolectric. Push messages go in through
 * host.push and are awaited until the shadow NotificationManager shows the expected text under the
 * id "Notifi_Service".hashCode(), which tray() and trayText() read back. Page notifications go
 * through NativeFile actions, and the last test calls StatusBarNotification and DacamUtil
 * directly, after creating a notificationstatus table in the database it names.
 */
package com.dravalor.scaffolder.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.drabevio.marshm.AppHost;
import com.drabevio.marshm.MainActivity;
import com.drabevio.marshm.autopunch.DacamUtil;
import com.renvovia.plugins.statusBarNotification.StatusBarNotification;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private AppHost host;

    @Before
    public void open() throws Exception {
        host = new AppHost(MainActivity.class);
    }

    /**
     * Every notification checked through this shares one id, the hash of "Notifi_Service", so this
     * returns whatever is on display under it.
     */
    private Notification tray() {
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification("Notifi_Service".hashCode());
    }

    private String trayText() {
        // Yields null while nothing is shown, so the await predicate can be polled before the
        // first notification appears.
        return tray() == null ? null : tray().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** A push message handed to the app's messaging service; true once the tray shows tray. */
    private boolean push(String text, String formid, String tray) throws Exception {
        // The message data holds title, text, form id and form name, and the result of host.await
        // is passed back to the caller.
        host.push(new JSONObject().put("title", "Lead assigned").put("text", text).put("formid", formid).put("formname", "Leads"));
        return host.await(() -> tray.equals(trayText()));
    }

    @Test
    public void pushMessagesAreCountedStoredAndShown() throws Exception {
        assertTrue(push("New lead: Asha", "f1", "New lead: Asha"));
        assertEquals("Lead assigned", tray().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(tray().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A second push turns the text into a count, here 2 for the two messages received.
        assertTrue(push("New lead: Ravi", "f2", "You have 2 new notification."));

        Set<String> details = new HashSet<>();
        // Each stored detail is split on "@@" and its first and third parts are kept, e.g. New
        // lead: Asha@@f1; the second part is left out of the comparison.
        for (String detail : DacamUtil.getGCMNotificationDetails(host.app)) {
            details.add(detail.split("@@")[0] + "@@" + detail.split("@@")[2]);
        }
        assertEquals(Set.of("New lead: Asha@@f1", "New lead: Ravi@@f2"), details);

        // Pausing and resuming the activity must end with the page being told about received
        // notifications, checked as the last recorded statement.
        host.activity.pause().resume();
        host.settle();
        assertEquals("afterReceivingNotificationaa('')", host.js.get(host.js.size() - 1));
    }

    @Test
    public void pageNotificationsAndRegistration() throws Exception {
        // The second argument is a list of rows: with one row its text is shown as is, with three
        // the tray shows a count of 3 instead.
        assertEquals("success", host.exec("NativeFile", "doNotification", "[\"n\",[[\"Meeting at 4\"]]]"));
        assertEquals("Meeting at 4", trayText());
        host.exec("NativeFile", "doNotification", "[\"n\",[[\"a\"],[\"b\"],[\"c\"]]]");
        assertEquals("You have 3 new notification.", trayText());

        assertEquals("success", host.exec("NativeFile", "registerMobile", "[\"u1\"]"));
        // Registration is checked only by the messaging service having an entry in host.services.
        assertTrue(host.services.containsKey(FCMNotificationService.class.getName()));
    }

    @Test
    public void aTapOpensTheLatestFormAndTheOfflineNotificationShowsItsTextAndOpensTheApp() throws Exception {
        StatusBarNotification bar = new StatusBarNotification();
        // Both calls use the same tag, so the tap intent read back carries the second one's form
        // id f2 and form name Orders.
        bar.showNotificationNativeCall(host.app, "Notifi_Service", "Lead", "Asha", "f1", "Leads", "");
        bar.showNotificationNativeCall(host.app, "Notifi_Service", "Order", "O-9", "f2", "Orders", "");
        Intent tap = shadowOf(tray().contentIntent).getSavedIntent();
        assertEquals("f2", tap.getStringExtra("notification_id"));
        assertEquals("Orders", tap.getStringExtra("notification_formname"));

        // openNotification works on the database named here, so the notificationstatus table is
        // created in it first; the check is on the separate Offline_Notifi_Service id, its fixed
        // text and that a tap opens MainActivity.
        DacamUtil.setDBName(host.app, "offline.db");
        SQLiteDatabase offline = SQLiteDatabase.openOrCreateDatabase(host.app.getDatabasePath("offline.db"), null);
        offline.execSQL("create table notificationstatus (status text)");
        offline.close();
        DacamUtil.openNotification(host.app);
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification("Offline_Notifi_Service".hashCode());
        assertEquals("please open apps to sync with server", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
