/*
 * Builds one action-bar tab per entry of TransportArray, each tab showing an
 * ImprovedWebViewFragment. Each entry names an array resource: item 0 is the category, used as the
 * fragment tag and to choose the icon, and item 1 is the URL, stored in a bundle set as the tab's
 * tag. A fragment already in the fragment manager under that tag is reused instead of being named
 * by class. The selected tab index is saved in onSaveInstanceState and restored at the end of
 * onCreate.
 */
package com.garlemex.citycorelibrary;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.newslibrary.ui.ImprovedWebViewFragment;
import com.google.analytics.tracking.android.EasyTracker;

public class TransportActivity extends SherlockFragmentActivity{
	/**
	 * Bundle key for the index of the selected tab.
	 */
	public static String ACTIVE_TAB = "activeTab";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transport_layout);
		
		ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle(R.string.transport);
        
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        Resources res = getResources();
        String[] transportList = res.getStringArray(R.array.TransportArray);
        int categoryID;
        String[] currentTransportArray;
        for (String currentTransport: transportList) { 
        	// getIdentifier returns 0 when no array of that name exists; such entries get no tab.
        	categoryID = res.getIdentifier(currentTransport, "array", getPackageName());
        	if (categoryID != 0) {
        		currentTransportArray = res.getStringArray(categoryID);
        		Bundle bundle = new Bundle();
        		bundle.putString(ImprovedWebViewFragment.URL_KEY, currentTransportArray[1]);
        		ActionBar.Tab tab = actionBar.newTab();
        		tab.setIcon(getIcon(currentTransportArray[0]));
        		// After the activity is recreated, the fragment manager may already hold the
        		// fragment under this tag. Passing that instance avoids adding a second fragment
        		// for the same tab.
        		Fragment frag = getSupportFragmentManager()
        				.findFragmentByTag(currentTransportArray[0]);
        		if (frag != null) {
        			Log.d(getClass().getSimpleName(), "Fragment found!");
        			tab.setTabListener(new TabListener<>(this, frag));
        		} else {
        			tab.setTabListener(new TabListener<>
        				(this, currentTransportArray[0], ImprovedWebViewFragment.class));
        		}
        		tab.setTag(bundle);
        		actionBar.addTab(tab);
        		Log.d(getClass().getSimpleName(), "Added tab: " + currentTransportArray[0]);
        	}
        }
        
        // Restoring happens after all tabs are added, because the saved index refers to their
        // positions.
        if (savedInstanceState != null) {
        	getSupportActionBar().setSelectedNavigationItem(
        			savedInstanceState.getInt(ACTIVE_TAB));
        }
        
        AdHelper.showAd(this);
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the position of the current tab for onCreate to select again.
        outState.putInt(ACTIVE_TAB, getSupportActionBar().getSelectedNavigationIndex());
    }
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Matches the category case-insensitively against three names, for example "Train" gives the
	 * train drawable. Any other category logs a warning and returns null.
	 */
	private Drawable getIcon(String category) {
		Drawable icon = null;
		
		if (category.equalsIgnoreCase("train")) {
			icon = getResources().getDrawable(R.drawable.train);
		} else if (category.equalsIgnoreCase("public_transport")) {
			icon = getResources().getDrawable(R.drawable.public_transport);
		} else if (category.equalsIgnoreCase("metro_map")) {
			icon = getResources().getDrawable(R.drawable.metro);
		} else {
			Log.w(getClass().getSimpleName(), "Image " + category + " not found!");
		}
		
		return icon;
	}

}
