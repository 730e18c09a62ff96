package com.drabevio.marshm;

import java.io.File;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start (see README): opens MainActivity (or the activity named by page.screen) under
 * Robolectric with the CRM server stand-in behind it, and hands the app each entry of the system
 * property page.calls, one word a line: plugin, action and JSON arguments, as the page's
 * cordova.exec does, or push and the JSON data of a push message, as Firebase delivers it. Prints
 * what comes back to the page and what the app starts and shows. page.location "lat,lon" puts the
 * device there, and it reports that fix again after each call, as a GPS keeps doing; the device's
 * external storage is target/storage, kept after the run.
 */
@RunWith(RobolectricTestRunner.class)
public class PageHost {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        File storage = new File("target/storage").getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        System.out.println("external storage: " + storage);
        String screen = System.getProperty("page.screen", "");
        AppHost host = new AppHost(screen.isEmpty() ? MainActivity.class
                : (Class<? extends CordovaActivity>) Class.forName("com.drabevio.marshm." + screen));
        host.print = true;
        System.out.println("opened " + host.activity.get().getClass().getSimpleName());
        host.settle();
        String[] latlon = System.getProperty("page.location", "").split(",");
        Runnable fix = () -> {
            if (latlon.length == 2) {
                host.location(AppHost.at(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1])));
            }
        };
        fix.run();
        String[] words = System.getProperty("page.calls", "").split("\n");
        for (int i = 0; i + 1 < words.length;) {
            if (words[i].equals("push")) {
                System.out.println("> push " + words[i + 1]);
                int before = host.notified.size();
                host.push(new JSONObject(words[i + 1]));
                host.await(() -> host.notified.size() > before);
                i += 2;
            } else if (i + 2 < words.length) {
                System.out.println("> " + words[i] + " " + words[i + 1] + " " + words[i + 2]);
                host.exec(words[i], words[i + 1], words[i + 2]);
                fix.run();
                i += 3;
            } else {
                break;
            }
        }
        host.await(() -> false);
        System.out.println("punches received by the CRM server: " + AppHost.server.punches());
        AppHost.server.stop();
    }
}
