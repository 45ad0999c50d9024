/*
 * Presents the app's main grid of six fixed sections (news, map, transport, weather, recommended
 * sites, info). Each section is a GridMenuItem carrying the Intent to start when it is tapped.
 * onCreate builds the list in display order and binds it to the GridView through GridMenuAdapter.
 * onItemClick reads the item back by its position in that same list. The options menu offers an
 * about dialog and an exit item, and analytics tracking follows onStart and onStop.
 */
package com.garlemex.citycorelibrary;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.newslibrary.ui.NewsActivity;
import com.garlemex.newslibrary.ui.WebViewActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class MainActivity extends SherlockActivity implements AdapterView.OnItemClickListener
{
	private GridMenuAdapter adapter;
	private ArrayList<GridMenuItem> menuItems = null;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        AdHelper.showAd(this);
        
        
        //Creo il menù
		menuItems = new ArrayList<GridMenuItem>();
		
		// Each assignment to i builds a new Intent, so every earlier GridMenuItem keeps its own
		// one and reusing the variable does not change it.
		Intent i = new Intent().setClass(this, NewsActivity.class);
		// News gets its title through NewsActivity's own key constant, while the map entry below
		// passes the plain string keys that InfoMenuActivity also uses for WebViewActivity.
		i.putExtra(NewsActivity.TITLE_KEY, this.getString(R.string.news));
		menuItems.add(new GridMenuItem(R.drawable.news, this.getString(R.string.news), i));
		
		i = new Intent().setClass(this, WebViewActivity.class);
		i.putExtra("TITLE_KEY", this.getString(R.string.map));
		// The map is shown as a web page whose address comes from the map_web_request string
		// resource.
		i.putExtra("URL_KEY", this.getString(R.string.map_web_request));
		menuItems.add(new GridMenuItem(R.drawable.map, this.getString(R.string.map), i));

		i = new Intent().setClass(this, TransportActivity.class);
		menuItems.add(new GridMenuItem(R.drawable.transport, this.getString(R.string.transport), i));
		
		i = new Intent().setClass(this, MeteoActivity.class);
		menuItems.add(new GridMenuItem(R.drawable.meteo, this.getString(R.string.meteo), i));
		
		i = new Intent().setClass(this, RecommendedSitesActivity.class);
		menuItems.add(new GridMenuItem(R.drawable.recommended_sites, this.getString(R.string.recommended_sites), i));
		
		i = new Intent().setClass(this, InfoMenuActivity.class);
		menuItems.add(new GridMenuItem(R.drawable.info, this.getString(R.string.info), i));
		
	    // The adapter and the click handler share menuItems, so adding or reordering entries above
	    // changes both the display and what each tap opens.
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
		// position is the grid cell index, which equals the list index because the adapter was
		// given this list.
		GridMenuItem gmi = menuItems.get(position);
 
	    Intent i = gmi.getIntent();
 
	    startActivity(i);
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		// InfoMenuActivity inflates the same menu resource but passes these items on to its
		// superclass; only this screen handles about and exit.
		inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean res = false;
    	//Menù Info
    	if (item.getItemId() == R.id.aboutButton)
    	{
    		// The about layout is inflated again on each selection and shown in a new AlertDialog
    		// titled with the app name and logo.
    		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
    		View layout = inflater.inflate(R.layout.about,(ViewGroup)findViewById(R.id.about_dialog));
    		AlertDialog.Builder builder= new AlertDialog.Builder(this);  
    		builder.setView(layout);
    		AlertDialog infoDialog= builder.create();
    		infoDialog.setTitle(R.string.app_name);
    		infoDialog.setIcon(R.drawable.garlemex);
    		infoDialog.show();
    		res = true;
    	}
    	//Menù Esci
    	else if (item.getItemId() == R.id.exitButton)
    	{
    		// finish closes only this activity; returning true marks the item as handled.
    		this.finish();
    		res = true;
    	}
    	else
    		res = super.onOptionsItemSelected(item);
	    // Unhandled items go to SherlockActivity, and its result is returned unchanged.
	    return res;
	}
}
