/*
 * Opens the news list with a title extra and checks it against the RSS feed StubServer builds from
 * news.tsv. The feed gives three items in row order, with titles as list entries, and a tap starts
 * WebViewActivity with the item's title and link. The second case runs with no server and expects
 * an empty list with its dialog closed.
 */
package com.garlemex.newslibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.garlemex.citycorelibrary.Async;
import com.garlemex.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /**
     * The title arrives through TITLE_KEY and ends up as the action bar title.
     */
    private static NewsActivity start() {
        Intent intent = new Intent().putExtra(NewsActivity.TITLE_KEY, "News");
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheFeedAndOpensAnItemsLink() throws Exception {
        HttpServer server = StubServer.start();
        try {
            NewsActivity activity = start();
            assertEquals("News", activity.getSupportActionBar().getTitle());
            ListView list = activity.getListView();
            // Waits for the first items before counting, since the feed loads after setup returns.
            Async.until(() -> list.getAdapter().getCount() > 0);
            assertEquals(3, list.getAdapter().getCount());
            // An item's toString gives its title, and the order follows the rows of news.tsv.
            assertEquals("New tram line opens in the city centre", list.getAdapter().getItem(0).toString());
            assertEquals("Christmas market in Piazza Duomo", list.getAdapter().getItem(1).toString());
            // The spinner must be closed once the list is filled.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            list.performItemClick(null, 0, 0);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("New tram line opens in the city centre", opened.getStringExtra(WebViewActivity.TITLE_KEY));
            // The link element of the feed item is passed through as URL_KEY, port 18080 included.
            assertEquals("http://localhost:18080/news/tram-line", opened.getStringExtra(WebViewActivity.URL_KEY));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableFeedLeavesTheListEmptyAndClosesTheSpinner() throws Exception {
        // No server is started here, so the feed request is refused.
        NewsActivity activity = start();
        Async.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, activity.getListView().getAdapter().getCount());
    }
}
