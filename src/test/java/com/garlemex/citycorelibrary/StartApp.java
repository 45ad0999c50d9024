/*
 * Boots the app the way a launcher would. It starts StubServer, asks the package manager for the
 * launch intent, builds that activity under Robolectric and prints its title and each menu cell's
 * label. It asserts nothing and works as a runnable demo.
 */
package com.garlemex.citycorelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;


import com.garlemex.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the README says: the stand-in server of stubs/, then
 * the manifest's launcher activity, and prints what its screen shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = StubServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Resolves the launcher activity from the manifest instead of naming a class; the call
            // gives null if the manifest declares no launcher activity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println("Screen: " + launch.getComponent().getShortClassName());
            System.out.println("Title:  " + activity.getTitle());
            // Assumes the launcher screen has a menu_gridview; with another layout, grid is null
            // and the loop throws.
            GridView grid = (GridView) activity.findViewById(R.id.menu_gridview);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_menu_item_text);
                // Cells are numbered from 1 in the output, while adapter positions start at 0.
                System.out.println("  [" + (i + 1) + "] " + label.getText());
            }
        } finally {
            // Runs even when the launch fails, so port 18080 is freed for the tests that run
            // after.
            server.stop(0);
        }
    }
}
