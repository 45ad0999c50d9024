/*
 * Drives the weather screens under Robolectric against StubServer on localhost:18080.
 * MeteoActivity loads the current conditions and a seven-day list. A tap on a day starts
 * MeteoInfoActivity with the day's name and page address, and that screen lists the day's hourly
 * rows. Two more cases cover a server that is not running and a day screen closed while its fetch
 * still hangs. Each test waits through Async.until, on the progress dialog or on the adapter
 * count, before it reads any view.
 */
package com.garlemex.citycorelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlemex.citycorelibrary.meteo.Day;
import com.garlemex.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeteoTest {

    /**
     * Set only by the test that needs the HTTP server; JUnit makes a fresh instance for each test,
     * so this stays null in the other two.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // stop(0) closes at once, freeing port 18080 before the next test starts a server on
            // it.
            server.stop(0);
        }
    }

    /**
     * Casts the found view to TextView, so an id of another kind of view throws ClassCastException
     * and an id that is not under parent throws NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void forecastShowsHeaderAndSevenDaysAndOpensADay() throws Exception {
        server = StubServer.start();
        MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        ListView list = activity.getListView();
        // The load shows a progress dialog; the asserts below only hold once it has been
        // dismissed.
        Async.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        // These values match what HeaderParserTest reads from header_italia.html: Partly cloudy,
        // 14:30 and 8°C.
        assertEquals("Partly cloudy", text(activity.getWindow().getDecorView(), R.id.textViewCurrentMeteo));
        // Robolectric's default locale is en_US: temperatures show in °F
        assertEquals(Locale.US, Locale.getDefault());
        // 8°C becomes 8 × 9/5 + 32 = 46.4°F.
        assertEquals("46.4°F", text(activity.getWindow().getDecorView(), R.id.textViewTemperature));
        assertEquals("14:30", text(activity.getWindow().getDecorView(), R.id.textViewLastUpdate));
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());

        // Positions 0 to 6 run from Wednesday 16 to Tuesday 22, one per forecast day.
        assertEquals(7, list.getAdapter().getCount());
        Day wednesday = (Day) list.getAdapter().getItem(0);
        assertEquals("Wednesday 16", wednesday.getName());
        // The same conversion for low and high: 35.6°F is 2°C and 48.2°F is 9°C.
        assertEquals("35.6°F / 48.2°F", wednesday.getTemperature());
        assertEquals(R.drawable.w1, wednesday.getImageID());
        assertEquals("Tuesday 22", ((Day) list.getAdapter().getItem(6)).getName());

        // Position 3 is Saturday 19, and the index becomes the N of /meteo/day/N, which StubServer
        // answers with meteo/day3.html.
        list.performItemClick(null, 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Saturday 19", intent.getStringExtra(MeteoInfoActivity.DAY_KEY));
        assertEquals("http://localhost:18080/meteo/day/3", intent.getStringExtra(MeteoInfoActivity.URL_KEY));

        MeteoInfoActivity day = Robolectric.buildActivity(MeteoInfoActivity.class, intent).setup().get();
        ListView lines = day.getListView();
        // MeteoInfoActivity runs its own fetch, so its rows exist only once its adapter has been
        // filled.
        Async.until(() -> lines.getAdapter().getCount() > 0);
        assertEquals(4, lines.getAdapter().getCount());
        View row = lines.getAdapter().getView(0, null, lines);
        assertEquals("00", text(row, R.id.textViewTime));
        // 33.8°F is 1°C converted the same way.
        assertEquals("33.8°F", text(row, R.id.textViewTemperature));
        assertEquals("Cloudy", text(row, R.id.textViewRainfall));
        assertEquals("-", text(row, R.id.textViewWind));
        assertNotNull(((ImageView) row.findViewById(R.id.imageViewWeather)).getDrawable());
    }

    @Test
    public void serverDownShowsNoData() throws Exception {
        // No server is started here, so the request to localhost:18080 is refused; the screen must
        // still close its dialog and show no_data with an empty list.
        MeteoActivity activity = Robolectric.buildActivity(MeteoActivity.class).setup().get();
        Async.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.no_data), text(activity.getWindow().getDecorView(), R.id.textViewCurrentMeteo));
        assertEquals(0, activity.getListView().getAdapter().getCount());
    }

    @Test
    public void closingTheDayScreenDuringItsFetchClosesTheSpinner() throws Exception {
        // a server that takes the connection and never answers keeps the fetch running
        try (ServerSocket silent = new ServerSocket(0)) {
            // Port 0 takes any free port, which goes into the day URL below; leaving the try
            // closes the socket and ends the held connection.
            Intent intent = new Intent().putExtra(MeteoInfoActivity.DAY_KEY, "Saturday 19")
                    .putExtra(MeteoInfoActivity.URL_KEY, "http://localhost:" + silent.getLocalPort() + "/meteo/day/3");
            ActivityController<MeteoInfoActivity> controller = Robolectric.buildActivity(MeteoInfoActivity.class, intent).setup();
            // Taken right after setup, while the fetch is still blocked, so this is the day
            // screen's own progress dialog.
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner.isShowing());
            // The fetch never completes, so only this teardown can close the dialog; the assert
            // checks that it does.
            controller.pause().stop().destroy();
            assertFalse(spinner.isShowing());
        }
    }
}
