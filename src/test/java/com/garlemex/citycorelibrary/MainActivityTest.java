/*
 * Robolectric tests of the main screen: the six grid cells, their titles and targets, the
 * analytics start, the about dialog and the exit menu item.
 */
package com.garlemex.citycorelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.garlemex.newslibrary.ui.NewsActivity;
import com.garlemex.newslibrary.ui.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void gridShowsSixCellsAndEachTapOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.menu_gridview);
        // Expected titles and screens, in grid order.
        String[] titles = {"News", "Map", "Transport", "Weather", "Recommended sites", "Info"};
        Class<?>[] screens = {NewsActivity.class, WebViewActivity.class, TransportActivity.class,
                MeteoActivity.class, RecommendedSitesActivity.class, InfoMenuActivity.class};
        assertEquals(6, grid.getAdapter().getCount());
        // The tracker logs activityStart under the GAV2 tag when the screen starts.
        assertTrue(ShadowLog.getLogsForTag("GAV2").stream().anyMatch(
                log -> log.msg.equals("activityStart " + MainActivity.class.getName())));
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], ((GridMenuItem) grid.getAdapter().getItem(i)).getTitle());
            // The click passes a null view, with position and id both set to i.
            grid.performItemClick(null, i, i);
            // Each call removes the Intent it returns, so every pass of the loop sees only its own
            // tap.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheDialogAndExitFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.aboutButton));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.exitButton));
        // The exit item finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
