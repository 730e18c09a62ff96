package com.dravalor.scaffolder.plugin;

import com.drabevio.marshm.autopunch.DacamUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

/**
 * Receives push messages and hands their data to FCMNotificationService.
 */
public class FCMMessagingService extends FirebaseMessagingService {

    /**
     * Runs off the main thread, so it may wait for a notification service it had to start.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (DacamUtil.getNotificationBackgroundService() == null) {
            DacamUtil.startNotificationService(this);
        }
        try {
            for (int i = 0; i < 100 && DacamUtil.getNotificationBackgroundService() == null; i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            return;
        }
        FCMNotificationService service = (FCMNotificationService) DacamUtil.getNotificationBackgroundService();
        if (service != null) {
            service.refereshSheduler(new HashMap<String, Object>(remoteMessage.getData()));
        }
    }
}
