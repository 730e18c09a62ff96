package com.dravalor.scaffolder.plugin;

import android.content.Context;

import com.renvovia.plugins.statusBarNotification.StatusBarNotification;

import java.util.Map;

public class FCMPlugin {

    /**
     * Posts the push message to the tray under the "Notifi_Service" tag that MainActivity reads
     * back: its own text for the first message, a count once several are waiting.
     */
    public static void sendnotificationTray(Map<String, Object> data, int count, Context context) {
        String title = "Cratio Notification";
        String text = "";
        for (String key : data.keySet()) {
            if (key.contains("text")) {
                text = data.get(key).toString();
            } else if (key.contains("title")) {
                title = data.get(key).toString();
            }
        }
        if (count != 1) {
            text = "You have " + count + " new notification.";
        }
        new StatusBarNotification().showNotificationNativeCall(context, "Notifi_Service", title, text, "", "", "");
    }
}
