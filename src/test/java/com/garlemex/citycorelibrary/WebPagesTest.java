/*
 * Checks the screens that show web pages, with no server, by reading the last URL each WebView was
 * asked to load through its Robolectric shadow. The main grid's map cell, the transport tabs and
 * the info grid each lead to a page whose address comes from resources. So the tests compare
 * against R.string and R.array values, not fixed text.
 */
package com.garlemex.citycorelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.garlemex.newslibrary.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Map, transport and info pages: WebViewActivity, ImprovedWebViewFragment and TabListener */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Expects the fragment's root view to be a ViewGroup whose first child is the WebView; the
     * shadow records the URL given to loadUrl without fetching it.
     */
    static String loadedUrl(Fragment fragment) {
        WebView webView = (WebView) ((ViewGroup) fragment.getView()).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void mapCellShowsTheMapPage() {
        // Cell 1 of the main menu is the map; the intent it starts is replayed into
        // WebViewActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((GridView) main.findViewById(R.id.menu_gridview)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();

        WebViewActivity map = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Map", map.getSupportActionBar().getTitle());
        Fragment page = map.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(main.getString(R.string.map_web_request), loadedUrl(page));
    }

    @Test
    public void transportShowsOneTabPerArrayAndKeepsTheSelectedTab() {
        ActivityController<TransportActivity> controller = Robolectric.buildActivity(TransportActivity.class).setup();
        TransportActivity activity = controller.get();
        ActionBar actionBar = activity.getSupportActionBar();
        // One tab per transport array, and each must carry an icon.
        assertEquals(3, actionBar.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(actionBar.getTabAt(i).getIcon());
        }
        // Tab fragments are found by tag; train is already attached after setup, so its page is
        // loaded before any tab is selected.
        Fragment train = activity.getSupportFragmentManager().findFragmentByTag("train");
        // Element 1 of each transport array is the URL its tab loads.
        assertEquals(activity.getResources().getStringArray(R.array.transport_train)[1], loadedUrl(train));
        // the page sits in its container, below the ad area of linear_layout
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.linear_layout);
        assertEquals(train.getView().getParent(), layout.getChildAt(layout.getChildCount() - 1));

        // Selecting tab 2 queues a fragment transaction on the main looper; idle() runs it, so the
        // metro page exists and train is detached before the asserts.
        actionBar.selectTab(actionBar.getTabAt(2));
        shadowOf(activity.getMainLooper()).idle();
        Fragment metro = activity.getSupportFragmentManager().findFragmentByTag("metro_map");
        assertEquals(activity.getResources().getStringArray(R.array.transport_metro)[1], loadedUrl(metro));
        // Detached rather than removed, so the train fragment stays in the manager for when its
        // tab is chosen again.
        assertTrue(train.isDetached());

        // recreate saves and restores instance state, and the selected index 2 has to come back
        // through it.
        controller.recreate();
        assertEquals(2, controller.get().getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void infoGridOpensEachPage() {
        InfoMenuActivity activity = Robolectric.buildActivity(InfoMenuActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.menu_gridview);
        String[] entries = activity.getResources().getStringArray(R.array.InfoArray);
        // One grid cell per InfoArray entry.
        assertEquals(entries.length, grid.getAdapter().getCount());

        // Cell 1 is hospitals; its URL is element 1 of info_hospitals and goes to WebViewActivity
        // under the plain key URL_KEY.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getResources().getStringArray(R.array.info_hospitals)[1], intent.getStringExtra("URL_KEY"));
        GridMenuItem hospitals = (GridMenuItem) grid.getAdapter().getItem(1);
        assertEquals(R.drawable.hospitals, hospitals.getImageResourceId());
    }
}
