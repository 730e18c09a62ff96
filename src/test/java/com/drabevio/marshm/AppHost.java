package com.drabevio.marshm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.drabevio.marshm.autopunch.BackgroundService;
import com.drabevio.marshm.autopunch.DacamUtil;
import com.dravalor.scaffolder.plugin.FCMMessagingService;

import crmserver.CrmServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the web page's part under Robolectric: opens an activity, calls plugins as cordova.exec
 * does through Cordova's bridge (gap_init, gap, gap_poll prompts) and collects what the app sends
 * back. As the Android host would, it runs the services that the app starts and stops.
 */
public class AppHost {
    public static final String ORIGIN = "file:///android_asset/www/index.html";
    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<? extends CordovaActivity> activity;
    public final CordovaWebView webView;
    /** Callback results by callback id ("error: " before a failure), and JavaScript statements. */
    public final Map<String, String> results = new HashMap<>();
    public final List<String> js = new ArrayList<>();
    /** The services running, and the name of each service start asked for, in order. */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public final List<String> started = new ArrayList<>();
    /** The CRM server stand-in that the app's AsyncT.serverURL points at, one per host. */
    public static CrmServer server;
    /**
     * Print what comes back to the page and each activity, toast and notification that the app
     * starts or shows; after an activity is started, the user comes back to the app.
     */
    public boolean print = false;
    final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toasts = 0;
    private final CordovaBridge bridge;
    private final int secret;
    private int calls = 0;

    /**
     * A device with storage mounted, the app's permissions granted, the network up and a web view
     * store holding an empty Databases.db, a CRM server behind it; the app's process starts anew,
     * with no static state.
     */
    public AppHost(Class<? extends CordovaActivity> activityClass) throws Exception {
        newProcess();
        webViewStore().mkdirs();
        SQLiteDatabase store = SQLiteDatabase.openOrCreateDatabase(new File(webViewStore(), "Databases.db"), null);
        store.execSQL("CREATE TABLE Databases (id INTEGER PRIMARY KEY, origin TEXT, name TEXT, description TEXT, estimated_size INTEGER)");
        store.close();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device, data that is no image decodes to null
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(activityClass).setup();
        webView = (CordovaWebView) field(CordovaActivity.class, "appView").get(activity.get());
        bridge = (CordovaBridge) field(SystemWebViewEngine.class, "bridge").get(webView.getEngine());
        secret = Integer.parseInt(bridge.promptOnJsPrompt(ORIGIN, "", "gap_init:0"));
        exec("NativeFile", "SetWebView", "[]"); // as the page does on deviceready
    }

    /** Where the web view keeps its WebSQL databases: Databases.db and file__0/<id>. */
    public static File webViewStore() {
        return new File(Environment.getDataDirectory(), "data/com.drabevio.bpclcrm/app_webview/databases");
    }

    private static void newProcess() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new CrmServer();
        field(Class.forName("com.drabevio.marshm.autopunch.AsyncT"), "serverURL").set(null, server.url());
        deleteAll(webViewStore());
        Util.setApplcationInfo(RuntimeEnvironment.getApplication());
        Util.setContext(RuntimeEnvironment.getApplication());
        Util.setWebView(null);
        Util.setCallbackContext(null);
        Util.setLocationCalback(null);
        DacamUtil.setBackgroundService(null);
        DacamUtil.setNotificationBackgroundService(null);
        DacamUtil.setPlayService(null);
        DacamUtil.setPlayServiceLocationNeedforForm(false);
        for (String name : new String[] {"_refresh", "_alarmservice", "_autopunch", "_LocationTracker", "_location"}) {
            field(BackgroundService.class, name).set(null, null);
        }
    }

    private static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    public static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The device in high accuracy mode, at lat,lon when a location is given. */
    public void location(Location location) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        if (location != null) {
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
        settle();
    }

    public static Location at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /** cordova.exec(service, action, args); returns the first answer to this call, if any yet. */
    public String exec(String service, String action, String args) throws Exception {
        String callbackId = service + (calls++);
        JSONArray call = new JSONArray().put(secret).put(service).put(action).put(callbackId);
        receive(bridge.promptOnJsPrompt(ORIGIN, args, "gap:" + call));
        settle();
        return results.get(callbackId);
    }

    /** A push message with this data, delivered as Firebase does to the app's messaging service. */
    public void push(JSONObject data) throws Exception {
        Intent message = new Intent(app, FCMMessagingService.class);
        for (Iterator<String> keys = data.keys(); keys.hasNext();) {
            String key = keys.next();
            message.putExtra(key, data.getString(key));
        }
        app.startService(message);
    }

    /** Lets the main thread, the services and the bridge run until nothing is left to do now. */
    public void settle() {
        for (int round = 0; round < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            receive(bridge.promptOnJsPrompt(ORIGIN, "0", "gap_poll:" + secret));
            if (print && printShown()) {
                activity.pause().resume();
            }
        }
    }

    /** Prints each toast, notification and activity not printed yet; true if an activity was started. */
    private boolean printShown() {
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            try {
                System.out.println("toast: " + field(ShadowToast.class, "text").get(shadowOf(shown.get(toasts))));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notified.add(notification)) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity started:" + (intent.getAction() == null ? "" : " " + intent.getAction())
                    + (intent.getData() == null ? "" : " " + intent.getData())
                    + (intent.getComponent() == null ? "" : " " + intent.getComponent().flattenToShortString()));
            started = true;
        }
        return started;
    }

    /** Settles until done holds, for ten seconds at most, the device's clock going on too. */
    public boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            settle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void runServices() {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        while ((intent = shadow.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            started.add(name);
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, calls++);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.remove(name).destroy();
            }
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    private void receive(String encoded) {
        while (encoded != null && !encoded.isEmpty() && !encoded.equals("*")) {
            int space = encoded.indexOf(' ');
            int end = space + 1 + Integer.parseInt(encoded.substring(0, space));
            String message = encoded.substring(space + 1, end);
            encoded = encoded.substring(end);
            String line;
            if (message.startsWith("J")) {
                line = message.substring(1);
                js.add(line);
            } else {
                String[] parts = message.split(" ", 3);
                String payload = (message.startsWith("F") ? "error: " : "") + (parts[2].startsWith("s") ? parts[2].substring(1) : parts[2]);
                results.putIfAbsent(parts[1], payload);
                line = "callback " + parts[1] + ": " + payload;
            }
            if (print) {
                System.out.println(line);
            }
        }
    }
}
