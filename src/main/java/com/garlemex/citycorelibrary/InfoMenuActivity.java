/*
 * Builds a grid of info entries from string-array resources, and tapping an entry opens its page
 * in WebViewActivity. onCreate reads the array names listed in InfoArray and turns each one that
 * resolves into a GridMenuItem holding a ready Intent. It then hands the list to GridMenuAdapter.
 * onItemClick looks items up in that same list by position, so grid order and list order must
 * match. Analytics tracking starts and stops with the activity's visible lifetime.
 */
package com.garlemex.citycorelibrary;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.newslibrary.ui.WebViewActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class InfoMenuActivity extends SherlockActivity implements AdapterView.OnItemClickListener
{
	private GridMenuAdapter adapter;
	private ArrayList<GridMenuItem> menuItems = null;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.info);
        actionBar.setDisplayHomeAsUpEnabled(true);
        AdHelper.showAd(this);
        
        Resources res = getResources();
            
        //Creo il menù
		menuItems = new ArrayList<GridMenuItem>();
		
		// Each entry is the name of another string-array resource, not a title itself.
		String[] infoList = res.getStringArray(R.array.InfoArray);
		
		for(String currentInfo: infoList)
		{
			// getIdentifier returns 0 when no array has that name, and such entries are skipped
			// without an error.
			int categoryID = res.getIdentifier(currentInfo, "array", getPackageName());
			if(categoryID != 0)
			{
				// The array must hold at least three strings in the order title, URL, drawable
				// name; a two-item array makes index 2 throw.
				String[] currentInfoArray = res.getStringArray(categoryID);
				
				Intent i = new Intent().setClass(this, WebViewActivity.class);
				i.putExtra("TITLE_KEY", currentInfoArray[0]);
				i.putExtra("URL_KEY", currentInfoArray[1]);
				// This is 0 when no drawable has that name, and that 0 is stored as the icon.
				int iconIdentifier = this.getResources().getIdentifier(currentInfoArray[2], "drawable", this.getPackageName());
				menuItems.add(new GridMenuItem(iconIdentifier, currentInfoArray[0], i));
			}
		}
		
	    adapter = new GridMenuAdapter(this, R.layout.menu_item, menuItems); 
	    
	    GridView gridview = (GridView) findViewById(R.id.menu_gridview);
	    gridview.setOnItemClickListener(this);
	    gridview.setAdapter(adapter);
    }
    
    @Override
    public void onStart()
    {
      super.onStart();
      EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop()
    {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// position maps straight onto menuItems because the adapter was built from this same list.
		GridMenuItem gmi = menuItems.get(position);
 
	    Intent i = gmi.getIntent();
 
	    startActivity(i);
		
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean res;
		// The Up arrow enabled in onCreate behaves like the Back key.
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			res = true;
		}
		else
			res = super.onOptionsItemSelected(item);
	    return res;
	}
}
