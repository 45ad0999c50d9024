/*
 * Shows a grid of recommended sites, each of which opens GenericSiteActivity with a latitude and a
 * longitude attached as extras. The grid items are built on a background thread from a
 * string-array resource while a progress dialog is shown. A checkbox, whose state is saved in
 * private preferences, chooses the coordinates: either the device's network location or fixed
 * values from string resources. updateLocation sets those coordinates and starts a thread that
 * reverse-geocodes them into the address label. Location updates are requested in onResume and
 * removed in onPause, and each new fix runs updateLocation again on the UI thread.
 */
package com.garlemex.citycorelibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendedSitesActivity extends SherlockActivity
implements LocationListener{
	
	/**
	 * Log tag, used when building the menu items fails in getData.
	 */
	private final String TAG = "RecommendedSitesActivity";
	
	/**
	 * Name of the preferences file: "citycorelibrary." followed by the lower-cased simple class
	 * name, giving "citycorelibrary.recommendedsitesactivity".
	 */
	private static final String PREFERENCES_RECOMMENDEDSITESACTIVITY = "citycorelibrary." + 
			RecommendedSitesActivity.class.getSimpleName().toLowerCase();
	
	/**
	 * Key for the checkbox state. updateLocation writes it on every call, and onCreate reads it
	 * with a default of false.
	 */
	private static final String PREFERENCE_CHECKBOX_STATUS = "checkbox_status";
	
	/**
	 * getData replaces this list on a background thread, and the click listener looks up positions
	 * in whichever list the field holds at click time.
	 */
	private ArrayList<GridMenuItem> menuItems = null;
	private GridMenuAdapter adapter;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Last fix from onLocationChanged. While it is null, a checked box shows the "location not
	 * available" text and leaves the coordinates as they are.
	 */
	private Location currentLocation = null;
	
	/**
	 * Coordinates sent to GenericSiteActivity. updateLocation sets them, and setAddress resets
	 * them to the resource defaults when geocoding finds nothing. Until one of these runs they
	 * hold 0.0.
	 */
	private double currentLatitude;
    private double currentLongitude; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommended_sites_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.recommended_sites);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        AdHelper.showAd(this);
		
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_RECOMMENDEDSITESACTIVITY, MODE_PRIVATE);
		final CheckBox ckCurrentLocation = (CheckBox)findViewById(R.id.checkBoxAddress);
		
		// The saved state is applied before the listener is registered, so restoring it does not
		// fire updateLocation; the explicit call below does that instead.
		ckCurrentLocation.setChecked(
				prefs.getBoolean(PREFERENCE_CHECKBOX_STATUS, false));
		
		ckCurrentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateLocation(isChecked);
			}
		});
        
        updateLocation(ckCurrentLocation.isChecked());
        
        menuItems = new ArrayList<GridMenuItem>();
        // The adapter starts with an empty list; the items arrive when getData posts them to the
        // UI thread.
        adapter = new GridMenuAdapter(RecommendedSitesActivity.this, R.layout.menu_item, menuItems); 
        GridView gridview = (GridView) findViewById(R.id.menu_gridview);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = menuItems.get(position).getIntent();
                // The extras are added at click time, so they carry the coordinates as they are
                // when the item is tapped.
                intent.putExtra("com.garlemex.citycorelibrary.GenericSiteActivity.LATITUDE_KEY", currentLatitude);
                intent.putExtra("com.garlemex.citycorelibrary.GenericSiteActivity.LONGITUDE_KEY", currentLongitude);
                RecommendedSitesActivity.this.startActivity(intent);
            }
        });
        gridview.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(getResources().getString(R.string.please_wait_string));
        progressDialog.setMessage(getResources().getString(R.string.download_string));

        // load the menu items in the background
        Thread thread =  new Thread(null, new Runnable() {
            public void run() {
                getData();
            }
        });
        
        // The thread is started before the dialog is shown; getData dismisses the dialog through
        // runOnUiThread once it has finished.
        thread.start();
        progressDialog.show();
		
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
	public void onDestroy() {
	  // The loading may still be running: close the dialog while its window is there
	  progressDialog.dismiss();
	  super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LocationManager mlocManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE);
		
		// Asks the network provider for fixes at most every 5000 ms and 100 m. onPause removes
		// these updates, so fixes arrive only while the activity is resumed.
		mlocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 
                5000, 
                100, 
                this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocationManager mlocManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE);
		mlocManager.removeUpdates(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// The action-bar home arrow behaves like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	public void onLocationChanged(Location location) {
		// The fix is stored on the calling thread, and updateLocation is posted to the UI thread
		// because it touches views. A missing checkbox view is caught as a NullPointerException
		// and ignored.
		this.currentLocation = location;
		runOnUiThread(new Runnable() {
  		  public void run() {
  			  try {
  				updateLocation(((CheckBox)findViewById(R.id.checkBoxAddress)).isChecked());
  			  } catch (NullPointerException e) {
  				  //do nothing!
  			  }
  		  }
		});

	}

	public void onProviderDisabled(String provider) {
		
	}

	public void onProviderEnabled(String provider) {
		
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * Saves the checkbox state first, then picks the coordinate source. For example, checked with
	 * a fix uses that fix's latitude and longitude; checked without a fix only shows the error
	 * text; unchecked parses the latitude and longitude string resources. Both paths that set
	 * coordinates then geocode them on a new thread.
	 */
	private void updateLocation(boolean checked) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_RECOMMENDEDSITESACTIVITY, MODE_PRIVATE);
		prefs.edit().putBoolean(PREFERENCE_CHECKBOX_STATUS, checked).commit();
		if (checked) {
			
			if (this.currentLocation != null) {
				this.currentLatitude = this.currentLocation.getLatitude();
				this.currentLongitude = this.currentLocation.getLongitude();
			    
				// Geocoding runs off the UI thread because Geocoder.getFromLocation is a blocking
				// call.
				Thread thread =  new Thread(null, new Runnable() {
			        public void run() {
			            setAddress();
			        }
			    });
			
				thread.start();
			} else {
				//give an error
				try {
					TextView textViewAddress = (TextView)findViewById(R.id.textViewAddress);
					textViewAddress.setText(R.string.locationNotAvailable);
				} catch(NullPointerException e) {
					//do nothing
				}
			}
			
		} else {
	        this.currentLatitude = Double.parseDouble(getString(R.string.latitude));
	        this.currentLongitude = Double.parseDouble(getString(R.string.longitude));
	        
	        Thread thread =  new Thread(null, new Runnable() {
		        public void run() {
		            setAddress();
		        }
		    });
	        
	        thread.start();
		}
	}
	
	/**
	 * Runs on a worker thread. It reads the current coordinate fields, looks up one address and
	 * posts the text to the UI thread. It returns at once if the address view is absent.
	 */
	private void setAddress() {
		final TextView textViewAddress = (TextView)findViewById(R.id.textViewAddress);
		if (textViewAddress == null) {
			return;
		}
		
		Geocoder gc = new Geocoder(this, Locale.getDefault()); 
		 
        List<Address> addresses = null;
        
        try {
        	// Asks for at most one result. An IOException leaves addresses null, which takes the
        	// "not available" branch below.
        	addresses = gc.getFromLocation(currentLatitude, currentLongitude, 1);
        } catch (NumberFormatException e) {
        	//no data
        } catch (IOException e) {
        	//no data
        }
        
        if (addresses != null && addresses.size() > 0) {
	    	final StringBuilder sb = new StringBuilder();
	    	if (addresses.size() > 0) {
	    		Address address = addresses.get(0);
	    		// getMaxAddressLineIndex is inclusive. For example, a maximum index of 1 with
	    		// lines "A" and "B" and country "C" gives "A B C". With -1, only the country name
	    		// is written.
	    		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
    				sb.append(address.getAddressLine(i)).append(" ");
    			}
    			sb.append(address.getCountryName());
    			    			
	    	}
	      
	    	runOnUiThread(new Runnable() {
	    		  public void run() {
	    			  textViewAddress.setText(sb.toString());
	    		  }
	    	});
    		 
        } else {
        	runOnUiThread(new Runnable() {
      		  public void run() {
      			  textViewAddress.setText(R.string.locationNotAvailable);
      		  }
        	});

        	//set latitude and longitude to default values
        	currentLatitude = Double.parseDouble(getString(R.string.latitude));
        	currentLongitude = Double.parseDouble(getString(R.string.longitude));
        	
        }
	}
	
	/**
	 * Each name in recommended_sites_array is used as the name of both a drawable and a string
	 * resource. Each name yields a grid item whose intent carries that name under SITES_KEY.
	 */
	private void getData() {
    	
		try {

			// populate list with menu items
            this.menuItems = new ArrayList<GridMenuItem>();
            
            Resources r = getResources();
            
        	String[] sitesArray = r.getStringArray(R.array.recommended_sites_array);
            
            for(String sites : sitesArray) {
                // getIdentifier returns 0 when no drawable has this name.
                int imageID = r.getIdentifier(sites, "drawable", getPackageName());
                // If no string has this name, the lookup id is 0 and getString throws. The catch
                // below then stops the loop but keeps the items already added.
                String title = r.getString(r.getIdentifier(sites, "string", getPackageName()));
                Intent i = new Intent().setClass(this, com.garlemex.citycorelibrary.GenericSiteActivity.class);
                i.putExtra("com.garlemex.citycorelibrary.GenericSiteActivity.SITES_KEY", sites);
                menuItems.add(new GridMenuItem(imageID, title, i));
            }

		} catch (Exception e) {
			// Logs any failure and falls through, so the dialog is still dismissed and any items
			// already built are still shown.
			Log.e(TAG, e.getMessage(), e);
		}
		
		
        // dismiss the progressdialog
        runOnUiThread(new Runnable() {
        	public void run() {
        		// Runs on the UI thread. It copies each item of the new list into the adapter in
        		// order, so adapter positions match the indexes of menuItems used by the click
        		// listener.
        		if(menuItems != null)
				{
		        	if(menuItems.size() > 0)
		        	{
		        		adapter.notifyDataSetChanged();
		
					    for(int i=0;i<menuItems.size();i++)
					    	adapter.add(menuItems.get(i));		  
		        	}
				}
				
				try{				
					// Errors from dismissing, for example when the dialog is no longer attached,
					// are ignored so that the final notify still runs.
					progressDialog.dismiss();
				}catch(Exception e){}

				adapter.notifyDataSetChanged();
        	}
        });
	}

}
