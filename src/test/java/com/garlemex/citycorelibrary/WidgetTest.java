/*
 * Builds the home-screen widget through Robolectric's AppWidgetManager shadow and reads the text
 * of its layout. One case runs with StubServer serving the current conditions, the other with
 * nothing listening on port 18080.
 */
package com.garlemex.citycorelibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.garlemex.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static View createWidget() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The shadow creates the Widget provider, runs its update for the new id and inflates
        // R.layout.widget, which getViewFor returns.
        int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCurrentConditions() throws Exception {
        HttpServer server = StubServer.start();
        try {
            View widget = createWidget();
            // An empty temperature means the update has not reached the view yet.
            Async.until(() -> text(widget, R.id.textViewTemperature).length() > 0);
            assertEquals("Partly cloudy", text(widget, R.id.textViewCurrentMeteo));
            assertEquals("14:30", text(widget, R.id.textViewTime));
            // The same conversion as the app screen: 8°C shows as 46.4°F under en_US.
            assertEquals("46.4°F", text(widget, R.id.textViewTemperature));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void showsNoDataWhenTheDownloadFails() throws Exception {
        View widget = createWidget();
        // No server is running, so the download fails; the wait itself is the check, on the en_US
        // no-data text.
        Async.until(() -> text(widget, R.id.textViewCurrentMeteo).equals("No data available"));
    }
}
