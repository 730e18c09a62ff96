/*
 * Checks that the app's broadcast receivers bring back its background and notification services.
 * With auto-punch mode on, a boot broadcast is sent first, then an explicit broadcast to each of
 * four receivers, and host.started is cleared before each so every check sees only what that
 * broadcast launched.
 */
package com.drabevio.marshm.autopunch;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drabevio.marshm.AppHost;
import com.drabevio.marshm.MainActivity;
import com.drabevio.marshm.NetworkChangeReceiver;
import com.dravalor.scaffolder.plugin.FCMStartReceiver;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static final String BACKGROUND = BackgroundService.class.getName();
    private static final String NOTIFICATIONS = "com.dravalor.scaffolder.plugin.FCMNotificationService";

    @Test
    public void bootAlarmsAndNetworkBringTheServicesBack() throws Exception {
        // Auto-punch mode is set before the host is built, and started is cleared afterwards so
        // services launched at startup don't count.
        DacamUtil.setAutoPunchMode(RuntimeEnvironment.getApplication(), true);
        AppHost host = new AppHost(MainActivity.class);
        host.started.clear();

        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        assertTrue(host.started.containsAll(Arrays.asList(BACKGROUND, NOTIFICATIONS)));

        for (Class<?> receiver : new Class<?>[] {StartServiceReceiver.class, com.drabevio.marshm.StartServiceReceiver.class,
                NetworkChangeReceiver.class, FCMStartReceiver.class}) {
            host.started.clear();
            host.app.sendBroadcast(new Intent(host.app, receiver));
            host.settle();
            assertTrue(receiver.getName(), host.started.contains(BACKGROUND));
        }
        // Each receiver must start the background service; because started was last cleared before
        // FCMStartReceiver, the notification service must come from that last broadcast.
        assertTrue(host.started.contains(NOTIFICATIONS));
    }
}
