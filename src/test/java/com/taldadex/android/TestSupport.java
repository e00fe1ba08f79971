package com.taldadex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taldadex.android.main.MainActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import module.bin.UserDetail;
import module.data.ApplicationPrefs;
import module.data.Session;
import module.service.UserService;
import portal.Portal;

/**
 * What the tests share: the one portal stand-in of the run (ServerHelper reads portal.url once),
 * put back to its seed for each test, and a fresh start of the app's singletons.
 */
public final class TestSupport {
    private static Portal portal;

    private TestSupport() {
    }

    /** The portal stand-in, reseeded, with the app's prefs and session started anew as on a fresh launch. */
    public static synchronized Portal portal() throws Exception {
        if (portal == null) {
            portal = Portal.start(0);
            System.setProperty("portal.url", portal.url());
            System.setProperty("instamojo.url", portal.url() + "api/");
        }
        portal.reset();
        clear(ApplicationPrefs.class, "prefsT");
        clear(Session.class, "session");
        // LoginActivity makes the prefs singleton first on a real start; screens hosted alone need it too.
        ApplicationPrefs.getInstance(RuntimeEnvironment.getApplication());
        return portal;
    }

    /** Runs the main looper until the condition holds (answers from the stand-in arrive there). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Logs a user in as LoginActivity does: the login call, then the user's details saved in the prefs. */
    public static UserDetail login(String email, String password) throws InterruptedException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("account_type", "Guest");
        AtomicReference<UserDetail> user = new AtomicReference<>();
        UserService.getInstance(activity).loginUser(params, response -> user.set((UserDetail) response));
        waitUntil(() -> user.get() != null);
        ApplicationPrefs.getInstance(RuntimeEnvironment.getApplication()).saveUserDetails(user.get());
        return user.get();
    }

    /**
     * MainActivity of the logged-in resident, turned to one of its pages (0 home ... 5 complaints).
     * The overlay permission counts as granted, so resuming asks for nothing.
     */
    public static MainActivity openMain(int page) {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The text each row of the list shows in the given view. */
    public static List<String> names(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return names;
    }

    /** Answers the activity's last permission request as the system does when the user grants it. */
    public static void grantLastRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // PERMISSION_GRANTED is 0
        // the system's answer also ends the request, so the activity can ask again
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Until closed, the app's requests meet a refused connection, so their errors carry no network response. */
    public static AutoCloseable offline() throws IOException {
        ProxySelector before = ProxySelector.getDefault();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return () -> ProxySelector.setDefault(before);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
