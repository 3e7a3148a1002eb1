/*
 * Drives the app inside a Robolectric test much as a device would run it. The constructor prepares
 * the process by starting and resetting BackendServer, granting location permissions and planting
 * a GPS fix. signIn writes an account into the prefs. launch starts the launcher, follows it to
 * HomeMainActivity and calls showTab. showTab keeps one ActivityController per tab index and moves
 * the shown tab's decor view into the tab content. The static helpers idle the main looper, wait
 * for server replies, answer dialogs and read lists and texts; end closes windows and forgets
 * Volley requests, so nothing carries into the next test.
 */
package com.ul.truckman;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.Network;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.server.BackendServer;
import com.ul.truckman.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric the way a device would: the backend replacement, a location
 * fix, the launcher, and the host's part that Robolectric lacks — the home screen's TabHost does
 * not create its tab contents, so this creates the current tab's activity from its TabSpec and
 * shows its window inside the tab content, as LocalActivityManager does on a device.
 */
public class AppDriver {
    /** 北京 — the device's last known position. */
    public static final double LATITUDE = 39.9087;
    public static final double LONGITUDE = 116.3975;

    /**
     * Read once at construction; the static helpers have no instance, so they call
     * RuntimeEnvironment.getApplication() themselves.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps a tab index to the controller showTab built for it; entries live as long as the driver,
     * so coming back to a tab resumes the same activity instead of building another.
     */
    private final Map<Integer, ActivityController<? extends Activity>> tabs = new HashMap<>();
    /**
     * The tab whose decor view now sits in the tab content, or null before the first showTab; it
     * is compared by identity to decide whether a switch must pause one tab and re-parent the
     * other.
     */
    private ActivityController<? extends Activity> shownTab;
    /**
     * Set only by launch; showTab and AppDriver.me dereference it, so calling either before launch
     * throws a NullPointerException.
     */
    public HomeMainActivity home;

    public AppDriver() {
        BackendServer.start();
        // Runs on every construction, before any screen exists, so each test's driver has reset
        // the server before the app sends its first request.
        BackendServer.reset();
        // Granted before any activity starts, so a permission check made during launch already
        // sees both permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        // Accuracy and time are set alongside the coordinates; a new Location otherwise keeps 0
        // for both.
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider gets a last known location planted here.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Ends a test (each test class calls this after each test) so that nothing it left running
     * reaches a later one. Robolectric drops the main looper's messages after a test, but other
     * threads still post there, and the next test's set-up runs what they post before it has an
     * application: a sign-up or password screen's 60-second code countdown sets its button's text
     * every second, and a Volley reply may still be on its way. A change to a view of a window then
     * lays that window out (the code field beside the countdown is measured anew), which fails while
     * there is no application. So every window is closed, which also drops a layout it had pending,
     * and a late change to one of its views reaches no window; and every request is cancelled, so
     * that none delivers.
     */
    public static void end() {
        // Every root view Robolectric's window manager still tracks is removed; the second
        // argument, true, detaches it immediately instead of waiting for a looper message that
        // could itself be dropped.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        forgetRequests();
    }

    /**
     * A cancelled request delivers nothing. A reply that Robolectric drops never finishes its
     * request, and Volley would then hold every later request to the same URL behind it; so the
     * requests are forgotten too.
     */
    private static void forgetRequests() {
        try {
            // Network keeps its Volley queue in a private field, so it is reached by reflection;
            // if that field name stops matching, the lookup fails and surfaces as the
            // IllegalStateException below.
            Field queueField = Network.class.getDeclaredField("mRequestQueue");
            queueField.setAccessible(true);
            RequestQueue queue = (RequestQueue) queueField.get(((YDTApplication) RuntimeEnvironment.getApplication()).getNetwork());
            // A filter that accepts every request cancels all of them, whatever their tag.
            queue.cancelAll((RequestQueue.RequestFilter) request -> true);
            // These two private RequestQueue fields hold one Map and one Collection, so the type
            // is checked at run time rather than fixed per name.
            for (String name : new String[]{"mCurrentRequests", "mWaitingRequests"}) {
                Field field = RequestQueue.class.getDeclaredField(name);
                field.setAccessible(true);
                Object requests = field.get(queue);
                // The lock is the collection object itself, because the queue's own threads may
                // change the same collection while it is cleared.
                synchronized (requests) {
                    if (requests instanceof Map) {
                        ((Map<?, ?>) requests).clear();
                    } else {
                        ((Collection<?>) requests).clear();
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing field or a refused access ends the test loudly instead of leaving requests
            // alive.
            throw new IllegalStateException(e);
        }
    }

    /** An account on the server, stored in the prefs as sign-in stores it; returns its token. */
    public String signIn(String phone, String password, String identity) {
        // The server account is created first so that its token exists. The prefs then store the
        // password as Common.passwordHash(phone, password), not as typed, under the same keys the
        // app's sign-in uses.
        String token = BackendServer.createUser(phone, password, identity);
        PreferenceUtils.setPrefString(app, "account", phone);
        PreferenceUtils.setPrefString(app, "password", Common.passwordHash(phone, password));
        PreferenceUtils.setPrefString(app, "token", token);
        PreferenceUtils.setPrefString(app, "identity", identity);
        return token;
    }

    /** Starts the launcher activity, then the home screen it opens, and shows the current tab. */
    public HomeMainActivity launch() {
        // The launcher is looked up through the package manager, so whatever activity the manifest
        // declares as launcher is the one started.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the launcher through create, start, postCreate, resume and visible. The
        // activity itself is not kept; only the intent it starts is read next.
        Robolectric.buildActivity(activityClass(launcher), launcher).setup();
        // Takes the first activity the launcher started during setup and builds it as
        // HomeMainActivity, whatever class that intent names.
        Intent next = shadowOf(app).getNextStartedActivity();
        home = Robolectric.buildActivity(HomeMainActivity.class, next).setup().get();
        // The home screen's own setup creates no tab content, so the current tab is shown right
        // away.
        showTab();
        return home;
    }

    /** The activity of the home screen's current tab, created on first use and shown in the tab content. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T showTab() {
        TabHost tabHost = home.getTabHost();
        int index = tabHost.getCurrentTab();
        ActivityController<? extends Activity> tab = tabs.get(index);
        if (tab == null) {
            // The tab spec's content intent is read through two shadows. The activity is only
            // created, started and post-created here; resume waits until the tab is shown, because
            // a device resumes a tab's activity only while it is current.
            Intent content = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
            tab = Robolectric.buildActivity(activityClass(content), content).create().start().postCreate(null);
            tabs.put(index, tab);
        }
        // Switching pauses the outgoing tab before resuming the incoming one, so at most one tab
        // is resumed. Showing the same tab again skips all of this and only idles.
        if (tab != shownTab) {
            if (shownTab != null) {
                shownTab.pause();
            }
            tab.resume();
            FrameLayout tabContent = home.findViewById(android.R.id.tabcontent);
            // Clearing first keeps just one tab's window in the content; the previous decor view
            // is detached, but its activity stays paused in tabs.
            tabContent.removeAllViews();
            View window = tab.get().getWindow().getDecorView();
            // A decor view that already has a parent, for example from an earlier showTab of this
            // tab, is detached first, because addView throws IllegalStateException for a view with
            // a parent.
            if (window.getParent() != null) {
                ((ViewGroup) window.getParent()).removeView(window);
            }
            tabContent.addView(window);
            shownTab = tab;
        }
        // Idles even when nothing switched, so work posted by the resume has run before the caller
        // looks.
        idle();
        // The cast is unchecked, so asking for the wrong activity class fails only where the
        // caller uses the result, with a ClassCastException.
        return (T) tab.get();
    }

    /**
     * Loads the class named by the intent's explicit component. An intent without a component
     * makes getComponent return null, and this throws a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Runs only what is due at the looper's current time; delayed messages wait until its
        // clock moves, which settle does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (server replies land there) or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // Uses wall-clock time rather than the looper's clock: replies arrive from other threads,
        // so real time must pass while the loop sleeps 10 ms between rounds. For example, 8000 ms
        // allows at most about 800 rounds.
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The condition is checked before the deadline, so a condition that comes true in the
            // round just after time runs out still returns true.
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller's thread still sees it; the wait
                // counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Idles the main looper for the given time, so that replies land. */
    public static void idleFor(long millis) {
        // A condition that never holds turns idleUntil into a timed loop; its false result is
        // ignored.
        idleUntil(() -> false, millis);
    }

    /** Idles the main looper until the condition holds; the test fails if it does not within 8 s. */
    public static void waitFor(BooleanSupplier condition) {
        assertTrue(idleUntil(condition, 8000));
    }

    /** Runs the delayed tasks a pull or a list reply leaves behind (its indicator closes 300 ms later). */
    public static void settle() {
        // Moves the looper's own clock 400 ms ahead, so delayed tasks run without any real wait;
        // 400 leaves 100 ms to spare over the 300 ms close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The next activity of that class started (screens left behind may have started others). */
    public static Intent nextStarted(Class<? extends Activity> screen) {
        // A one-slot array holds the match because a lambda cannot assign a local variable. Each
        // poll consumes one started intent, so intents for other screens are discarded until one
        // for the wanted class appears.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /** The server's reply to one request the app's Network sends. */
    public static Backtrack call(BiConsumer<Network, Handler> request) {
        Object[] reply = new Object[1];
        // The handler runs on the main looper that waitFor idles, so the reply is written and read
        // on one thread. Any message's obj is kept, and a later message overwrites an earlier one.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.obj;
            }
        };
        request.accept(((YDTApplication) RuntimeEnvironment.getApplication()).getNetwork(), handler);
        waitFor(() -> reply[0] != null);
        // The reply's own text is the assertion message, so a reply of another type shows what
        // came back.
        assertTrue(String.valueOf(reply[0]), reply[0] instanceof Backtrack);
        return (Backtrack) reply[0];
    }

    /** The token the prefs hold for the signed-in account, or "". */
    public static String token() {
        // Read fresh on each call, so a test that rewrites the token pref sees the new value.
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "token", "");
    }

    /** Launches the app and shows its 我的 tab. */
    public static MeActivity me(AppDriver driver) {
        ((RadioButton) driver.launch().findViewById(R.id.tab_btn_me)).setChecked(true);
        // Checking the radio button switches the home screen's tab; showTab then builds or
        // re-shows that tab's activity, returned as MeActivity.
        return driver.showTab();
    }

    /** A pull of the given end, as the list's touch handling reports it to the screen's listener. */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshListView view, PullToRefreshBase.Mode mode) {
        try {
            // The library keeps the pull direction and the listener private. The mode is set first
            // so that a listener asking the view which end was pulled sees the given one.
            Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
            current.setAccessible(true);
            current.set(view, mode);
            Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            listener.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(view)).onRefresh(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many rows of data the list holds, its header and footer views left out. */
    public static int hits(ListView rows) {
        // Example: an adapter holding 22 entries with one header and one footer gives 20 rows.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** The view of data row `index` of the list, as its adapter makes it. */
    public static View row(ListView rows, int index) {
        // The header count is added so that index 0 is the first data row. No convertView is
        // passed, so every call builds a fresh view.
        return rows.getAdapter().getView(rows.getHeaderViewsCount() + index, null, rows);
    }

    /** The text a TextView shows. */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the TextView with that id inside parent. */
    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** The text of the activity's TextView with that id. */
    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** Answers the dialog shown last: types text (if any) into it, taps list row item (if 0 or more), presses OK. */
    public static void answer(String text, int item) {
        // getLatestDialog is the last dialog shown in this test. An item below 0 skips the list
        // tap, so -1 means no choice. The list tap casts to the support AlertDialog; button1 is
        // the positive button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            firstEditText(dialog.getWindow().getDecorView()).setText(text);
        }
        if (item >= 0) {
            ((AlertDialog) dialog).getListView().performItemClick(null, item, item);
        }
        dialog.findViewById(android.R.id.button1).performClick();
        // Idles so the work the OK press posted has run before the caller checks its effects.
        idle();
    }

    /** The first EditText in the view tree, or null. */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The search is depth-first in child order, so the EditText found is the one earliest in
        // the tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Asserts the order's values: key, value, key, value, … */
    public static void assertOrder(JsonObject order, String... keysAndValues) {
        // Arguments are read two at a time. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key; a key absent from the order makes get return null, which then throws a
        // NullPointerException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(keysAndValues[i], keysAndValues[i + 1], order.get(keysAndValues[i]).getAsString());
        }
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View view, File file) throws IOException {
        // A view that was never laid out reports width and height 0, so a 320×470 bitmap is used
        // instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 320;
        int height = view.getHeight() > 0 ? view.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The result of mkdirs is ignored; a file without a parent makes getParentFile return
        // null, which throws here.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view tree as indented lines: class, #id and text of each shown view. */
    public static String tree(View view) {
        StringBuilder out = new StringBuilder();
        tree(view, "", out);
        return out.toString();
    }

    private static void tree(View view, String indent, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so INVISIBLE and
        // GONE are treated alike.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        // Empty text adds nothing, so only views that show something get a quoted part.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces of indentation.
                tree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
