/*
 * Launches the app under Robolectric through AppDriver, waits a set time for server replies, then
 * captures one screen: the home screen, or the activity named by launch.activity built on top of
 * it. The chosen screen's decor view is saved as a PNG and its view tree is printed.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: `mvn -q test -Dtest=LaunchApp` launches the app as a device would (see AppDriver),
 * lets the server's replies land, saves a screenshot under target/screenshots/ and prints the view
 * tree. -Dlaunch.activity=com.ul.truckman.X opens that screen after the home screen exists;
 * -Dlaunch.seconds sets how long replies may take (default 3).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppDriver driver = new AppDriver();
        // Seconds may be fractional, so "1.5" gives 1500 ms; a value that is not a number throws
        // before anything launches.
        long millis = (long) (Double.parseDouble(System.getProperty("launch.seconds", "3")) * 1000);
        driver.launch();
        AppDriver.idleFor(millis);
        View shown = driver.home.getWindow().getDecorView();
        String name = "launch";
        String target = System.getProperty("launch.activity", "");
        // An empty target keeps the home screen, and the file is named "launch".
        if (!target.isEmpty()) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(target);
            // Built only after the home screen has idled, so the opened screen finds the app
            // already launched.
            Activity activity = Robolectric.buildActivity(screen, new Intent(driver.app, screen)).setup().get();
            AppDriver.idleFor(millis);
            shown = activity.getWindow().getDecorView();
            name = screen.getSimpleName();
        }
        // launch.out, when set, replaces the whole path, not just the directory.
        File file = new File(System.getProperty("launch.out", "target/screenshots/" + name + ".png"));
        AppDriver.screenshot(shown, file);
        System.out.println(AppDriver.tree(shown));
        System.out.println("screenshot: " + file);
    }
}
