package com.drabevio.marshm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README): opens MainActivity under Robolectric with the CRM server
 * stand-in behind it, hands each call of the system property page.calls (lines: plugin, action,
 * JSON arguments) to the app as the page's cordova.exec does, and prints what comes back to the
 * page. page.location "lat,lon" puts the device there.
 */
@RunWith(RobolectricTestRunner.class)
public class PageHost {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(MainActivity.class);
        host.print = true;
        String location = System.getProperty("page.location", "");
        if (!location.isEmpty()) {
            String[] latlon = location.split(",");
            host.location(AppHost.at(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1])));
        }
        String[] words = System.getProperty("page.calls", "").split("\n");
        for (int i = 0; i + 2 < words.length; i += 3) {
            System.out.println("> " + words[i] + " " + words[i + 1] + " " + words[i + 2]);
            host.exec(words[i], words[i + 1], words[i + 2]);
        }
        host.await(() -> false);
        System.out.println("punches received by the CRM server: " + AppHost.server.punches());
        AppHost.server.stop();
    }
}
