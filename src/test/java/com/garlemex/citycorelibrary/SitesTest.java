/*
 * Exercises the nearby-sites flow under Robolectric, with StubServer started and stopped around
 * every test. RecommendedSitesActivity fills a three-cell grid, and a cell starts
 * GenericSiteActivity with a search centre. That screen lists the places StubServer finds within
 * its radius. A row starts DetailedSitesActivity with the parcelled place, and its buttons start
 * the map, dial and website intents. A simulated location fix then fills each row's distance.
 * Other cases check the address checkbox across two activity instances and a search with no
 * results.
 */
package com.garlemex.citycorelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlemex.citycorelibrary.xml.GooglePlacesElement;
import com.garlemex.newslibrary.ui.WebViewActivity;
import com.garlemex.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Recommended sites, the sites list and a site's detail, against the Places stand-in */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {

    private HttpServer server;

    /**
     * Runs before every test, including the checkbox test that makes no request, so each test
     * meets a fresh server on port 18080.
     */
    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        // stop(0) does not wait for open exchanges, so the port is free when the next test's
        // startServer binds it.
        server.stop(0);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void recommendedSitesListAndDetail() throws Exception {
        RecommendedSitesActivity recommended = Robolectric.buildActivity(RecommendedSitesActivity.class).setup().get();
        GridView grid = (GridView) recommended.findViewById(R.id.menu_gridview);
        // Waits for all three cells before reading titles by index.
        Async.until(() -> grid.getAdapter().getCount() == 3);
        assertEquals("Restaurants", ((GridMenuItem) grid.getAdapter().getItem(0)).getTitle());
        assertEquals("Pharmacies", ((GridMenuItem) grid.getAdapter().getItem(2)).getTitle());

        // Cell 0, Restaurants, passes the search centre as extras; 45.4642, 9.19 is the point the
        // nearby search runs around.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(recommended).getNextStartedActivity();
        assertEquals(45.4642, intent.getDoubleExtra(GenericSiteActivity.LATITUDE_KEY, 0), 1e-9);
        assertEquals(9.19, intent.getDoubleExtra(GenericSiteActivity.LONGITUDE_KEY, 0), 1e-9);

        GenericSiteActivity list = Robolectric.buildActivity(GenericSiteActivity.class, intent).setup().get();
        ListView listView = list.getListView();
        // The list screen shows a dialog during the Places request; once it closes, the adapter
        // holds the results.
        Async.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the restaurant by the lake is outside the search radius
        assertEquals(2, listView.getAdapter().getCount());
        // A null convertView makes getView build a fresh row, so each call reads the adapter's
        // current data.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Trattoria Milanese", text(row, R.id.row_site_title));
        assertEquals("Via Santa Marta 11, Milano", text(row, R.id.row_site_address));
        // Empty while no location fix is known; it fills only after the fix below is simulated.
        assertEquals("", text(row, R.id.row_site_distance));
        assertNotNull(((ImageView) row.findViewById(R.id.row_site_image)).getDrawable());

        // The fix is placed on the search centre, so the shown distance runs from 45.4642, 9.19 to
        // the trattoria.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(45.4642);
        fix.setLongitude(9.19);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) list.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix);
        // Builds a new row on each poll until the distance text appears; only the unit is checked
        // after, since 570 m is about 1,870 ft.
        Async.until(() -> text(listView.getAdapter().getView(0, null, listView), R.id.row_site_distance).length() > 0);
        // about 570 m, shown in feet under en_US
        assertTrue(text(listView.getAdapter().getView(0, null, listView), R.id.row_site_distance).endsWith("ft"));

        listView.performItemClick(null, 0, 0);
        intent = shadowOf(list).getNextStartedActivity();
        // The whole place travels in the intent as a parcelable; its 4.5 comes from the rating
        // element StubServer writes from places.tsv.
        GooglePlacesElement site = intent.getParcelableExtra(DetailedSitesActivity.SITES_KEY);
        assertEquals(4.5f, site.getRating(), 1e-6);

        DetailedSitesActivity detail = Robolectric.buildActivity(DetailedSitesActivity.class, intent).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Trattoria Milanese", text(screen, R.id.detailedsites_name));
        assertEquals("Via Santa Marta 11, Milano", text(screen, R.id.detailedsites_address));
        // The phone number appears only in StubServer's details response, not in its nearby-search
        // XML.
        assertEquals("+39 02 1234 5601", text(screen, R.id.detailedsites_phone_number));

        detail.findViewById(R.id.detailedsites_button_map).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        // The map opens in the news library's WebViewActivity, with the address under the plain
        // string key URL_KEY.
        assertEquals(WebViewActivity.class.getName(), map.getComponent().getClassName());
        // Spaces become %20 and the comma %2C, so "Via Santa Marta 11, Milano" reads
        // Via%20Santa%20Marta%2011%2C%20Milano; only the part up to center= is checked.
        assertTrue(map.getStringExtra("URL_KEY").startsWith("http://maps.google.com?q=Via%20Santa%20Marta%2011%2C%20Milano&center="));

        detail.findViewById(R.id.detailedsites_button_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number goes into the tel: URI as shown, spaces included; ACTION_DIAL only opens the
        // dialer and needs no call permission.
        assertEquals("tel:+39 02 1234 5601", call.getDataString());

        detail.findViewById(R.id.detailedsites_button_details).performClick();
        assertEquals("http://trattoria.example.com", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void checkBoxIsPersistedAndSaysWhenNoFixIsKnown() {
        // No location is simulated in this test, so checking the box can only report that no fix
        // is known.
        RecommendedSitesActivity first = Robolectric.buildActivity(RecommendedSitesActivity.class).setup().get();
        CheckBox checkBox = (CheckBox) first.findViewById(R.id.checkBoxAddress);
        // Unchecked at first because Robolectric clears stored state between tests, so the second
        // instance below sees only what this test saved.
        assertFalse(checkBox.isChecked());
        checkBox.performClick();
        assertEquals("Location not available", text(first.getWindow().getDecorView(), R.id.textViewAddress));

        // A new instance reads the box back as checked, so the state outlives the first instance.
        RecommendedSitesActivity second = Robolectric.buildActivity(RecommendedSitesActivity.class).setup().get();
        assertTrue(((CheckBox) second.findViewById(R.id.checkBoxAddress)).isChecked());
    }

    @Test
    public void noSiteNearbyGivesAnEmptyList() throws Exception {
        // The keyword and centre are given directly, skipping the grid; places around 45.46, 9.19
        // lie about 5,100 km from 0,0, and the resulting ZERO_RESULTS answer must give an empty
        // list.
        Intent intent = new Intent().putExtra(GenericSiteActivity.SITES_KEY, "museums")
                .putExtra(GenericSiteActivity.LATITUDE_KEY, 0.0).putExtra(GenericSiteActivity.LONGITUDE_KEY, 0.0);
        GenericSiteActivity list = Robolectric.buildActivity(GenericSiteActivity.class, intent).setup().get();
        Async.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getListView().getAdapter().getCount());
    }
}
