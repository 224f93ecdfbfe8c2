package com.android.xiantao;

import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.HomeActivity;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.util.PreferenceUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: stub-backend accounts and verification codes, the device's location and network, and the main looper run while replies of the stub backend come in. */
public final class Host {

    private Host() {
    }

    /**
     * Signs a seeded user in with the stub backend, the way LoginActivity does, and keeps the
     * session where the app keeps it: Constant.mUToken, ShareKey.J_ID and the saved preferences.
     */
    public static void signIn(String mobile, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://h.shop.example/Api/mobile_login").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("username=" + mobile + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        Context context = RuntimeEnvironment.getApplication();
        Constant.mUToken = reply.getString("utoken");
        ShareKey.J_ID = reply.getString("jid");
        PreferenceUtil.putPreference(context, "_UToken", Constant.mUToken);
        PreferenceUtil.putPreference(context, "jid", ShareKey.J_ID);
        PreferenceUtil.putPreference(context, "_u_id", reply.getString("m_uid"));
    }

    /**
     * Puts the device at lat/lng, as its GPS reports it, and has the platform geocoder name the
     * city there. The geocoder is the one the location client (Baidu stand-in) asks, its field
     * "geocoder". The client delivers the fix on its next scan.
     */
    public static void locate(LocationClient client, double lat, double lng, String city) throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(locationManager).simulateLocation(location);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        Field geocoder = LocationClient.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(client)).setFromLocation(Collections.singletonList(address));
    }

    /** Posts a form to the stub backend and gives its JSON reply (for a test's own users and checks). */
    public static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The verification code last texted to the number, as the phone gets it: the stub backend's SMS
     * gateway appends a line "number code" to the file -Dsms.outbox.
     */
    public static String sentCode(String mobile) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("sms.outbox")))) {
            if (line.startsWith(mobile + " ")) {
                code = line.substring(mobile.length() + 1);
            }
        }
        return code;
    }

    /** Has the stub backend text a verification code to the number and gives that code. */
    public static String sendCode(String mobile) throws Exception {
        post("https://h.shop.example/Api/mobile_user_message", "tel=" + mobile);
        return sentCode(mobile);
    }

    /** Registers a new user (a number of the test's own range) with the stub backend and signs it in. */
    public static void register(String mobile, String password) throws Exception {
        post("https://h.shop.example/Api/mobile_register", "username=" + mobile + "&password=" + password + "&code=" + sendCode(mobile));
        signIn(mobile, password);
    }

    /**
     * Starts MainActivity and then its current (home) tab activity, as the TabHost would on a
     * device, and returns the home tab.
     */
    public static HomeActivity startHome() {
        TabActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(HomeActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
    }

    /**
     * Runs an action that must end the process with System.exit(0); the exit is refused here, so
     * the test's JVM lives on, and reported instead.
     */
    public static void assertExits(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            throw new AssertionError("the process must end");
        } catch (SecurityException expected) {
            if (!expected.getMessage().equals("exit 0")) {
                throw expected;
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Runs the action with the network down: connections go to a proxy that refuses them. */
    public static void withNetworkDown(Runnable action) {
        throughProxy(new InetSocketAddress("127.0.0.1", 1), action);
    }

    /** Runs the action with every connection going to the given HTTP proxy. */
    public static void throughProxy(InetSocketAddress proxy, Runnable action) {
        ProxySelector previous = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            action.run();
        } finally {
            ProxySelector.setDefault(previous);
        }
    }

    /** Runs the main looper until the condition holds or about thirty seconds have passed. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
