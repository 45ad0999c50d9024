package com.garlemex.citycorelibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.citycorelibrary.xml.GooglePlacesElement;
import com.garlemex.citycorelibrary.xml.GooglePlacesXmlSaxParser;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Class used for showing a certain set of Google Places sites
 * 
 */
public class GenericSiteActivity extends SherlockListActivity implements LocationListener {

	/**
	 * Extra keys for the coordinates to search around and the name of the site type.
	 */
	public static final String LATITUDE_KEY = "com.garlemex.citycorelibrary.GenericSiteActivity.LATITUDE_KEY";

	public static final String LONGITUDE_KEY = "com.garlemex.citycorelibrary.GenericSiteActivity.LONGITUDE_KEY";

	public static final String SITES_KEY = "com.garlemex.citycorelibrary.GenericSiteActivity.SITES_KEY";

	private String currentSiteName;

	private double currentLatitude;

	private double currentLongitude;

	private SitesAdapter adapter;

	private ProgressDialog progressDialog = null;

	private ArrayList<GooglePlacesElement> sites = null;

	private Location currentLocation = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_site_layout);
		// Get the site type and his location
		currentSiteName = getIntent().getStringExtra(SITES_KEY);
		// Missing extras fall back to R.string.latitude and R.string.longitude. These must parse
		// as doubles or NumberFormatException is thrown.
		currentLatitude = getIntent().getDoubleExtra(LATITUDE_KEY, Double.parseDouble(getString(R.string.latitude)));
		currentLongitude = getIntent().getDoubleExtra(LONGITUDE_KEY,
				Double.parseDouble(getString(R.string.longitude)));

		// currentSiteName must name a string resource. getIdentifier returns 0 when none exists,
		// and getString then throws Resources.NotFoundException.
		String siteTitle = getResources().getString(
				getResources().getIdentifier(currentSiteName, "string", getPackageName()));
		// Set the header Bar
		ActionBar ab = getSupportActionBar();
		ab.setTitle(siteTitle);
		ab.setDisplayHomeAsUpEnabled(true);
		// Show the ad
		AdHelper.showAd(this);
		// Set list adapter
		sites = new ArrayList<GooglePlacesElement>();
		// The adapter keeps this exact list, and getData copies results into it through add().
		adapter = new SitesAdapter(this, R.layout.sites_item, sites);
		setListAdapter(adapter);
		// Create a progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getResources().getString(R.string.please_wait_string));
		progressDialog.setMessage(getResources().getString(R.string.download_string));
		// Start executing the task
		new Thread(null, new Runnable() {
			@Override
			public void run() {
				// The search runs off the UI thread. The dialog is shown before any result can be
				// posted back, so the later dismiss always follows show.
				getData();
			}
		}).start();
		// Show the dialog until is dismissed later
		progressDialog.show();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onDestroy() {
		// The search may still be running: close the dialog while its window is there
		progressDialog.dismiss();
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Obtain the application location manager
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Start listening for location updates. Use the network provider and
		// keep minimum requirements (low power consumption)
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 100, this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Obtain the application location manager
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Stop listening for location updates
		locationManager.removeUpdates(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// sites holds the adapter's elements in the same order, so position indexes the clicked
		// row.
		GooglePlacesElement site = sites.get(position);
		Intent i = new Intent().setClass(this, DetailedSitesActivity.class);
		i.putExtra(DetailedSitesActivity.SITES_KEY, site);
		startActivity(i);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Update current Location
		currentLocation = location;
		// Refresh on Sites View
		adapter.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Executes the parser and sets the adapter
	 */
	private void getData() {
		GooglePlacesXmlSaxParser parser = new GooglePlacesXmlSaxParser();
		Location location = new Location(getString(R.string.city_name));
		location.setLatitude(currentLatitude);
		location.setLongitude(currentLongitude);
		location.setProvider(null);

		try {
			// The search term comes from the resource named currentSiteName + "_keyword". On
			// IOException sites stays the adapter's own empty list, so nothing is added and the
			// dialog is still dismissed.
			sites = new ArrayList<GooglePlacesElement>(parser.search(getString(getResources().getIdentifier(
					currentSiteName + "_keyword", "string", getPackageName())), location));
		} catch (IOException e) {

		}
		// Since it's not executed on the main UI, we should update it on the
		// runOnUiThread method
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// After a successful search sites is a separate list from the adapter's, so each
				// result is copied in with add().
				if (sites != null && sites.size() > 0) {
					adapter.notifyDataSetChanged();
					for (int i = 0; i < sites.size(); i++) {
						adapter.add(sites.get(i));
					}
				}
				try {
					// Once onDestroy has closed the dialog this does nothing; any failure is ignored here.
					progressDialog.dismiss();
				} catch (Exception e) {
					// Don't crash
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter
	 */
	private class SitesAdapter extends ArrayAdapter<GooglePlacesElement> {

		/**
		 * Same list that was handed to super, so items added through add() are read here.
		 */
		private ArrayList<GooglePlacesElement> items;

		public SitesAdapter(Context context, int textViewResourceId, ArrayList<GooglePlacesElement> sites) {
			super(context, textViewResourceId, sites);
			this.items = sites;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a new one is inflated only when none is offered.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.sites_item, null);
			}
			GooglePlacesElement currentSite = items.get(position);
			if (currentSite != null) {
				// Calculate the distance
				Location siteLocation = new Location("");
				siteLocation.setLatitude(currentSite.getLatitude());
				siteLocation.setLongitude(currentSite.getLongitude());
				
				String distance = "";
				
				// Same unit rules as the detail screen: imperial only for en_US, feet up to 2140
				// and meters up to 1000. Rows are redrawn by notifyDataSetChanged when the
				// location changes.
				if (currentLocation != null){
					// Distance in meters
					int distanceMeters = (int) siteLocation.distanceTo(currentLocation);
		
					if (Locale.getDefault().equals(Locale.US)) {
						// Convert the distance to feet and miles
						float distanceFeet = distanceMeters * 3.28084f;
						
						if (distanceFeet > 2140){
							// Use miles for long distances
							float miles = distanceFeet / 5280;
							distance = String.format("%.1f", miles) + "miles";
						}
						else{
							// More precise when the distance is short
							distance = String.format("%.0f", distanceFeet) + "ft";
						}
					} else {
						if (distanceMeters > 1000){
							// Use km
							float distanceKm = distanceMeters / 1000f;
							distance = String.format("%.1f", distanceKm) + "km";
						}
						else{
							// Use m
							distance = String.valueOf(distanceMeters) + "m";
						}
					}
				}
				// Refresh on Sites View
				try{
					// Set site icon and information
					TextView tv = ((TextView) convertView.findViewById(R.id.row_site_title));
					tv.setText(currentSite.getName());
					tv = ((TextView) convertView.findViewById(R.id.row_site_address));
					tv.setText(currentSite.getAddress());
					((ImageView) convertView.findViewById(R.id.row_site_image))
							.setImageDrawable(currentSite.getIcon());
					((RatingBar) convertView.findViewById(R.id.row_site_ratingbar)).setRating(currentSite
							.getRating());
					tv = ((TextView) convertView.findViewById(R.id.row_site_distance));
					tv.setText(distance);
				}
				catch (NullPointerException e){
					// Don't crash
				}
			}
			return convertView;
		}
	}
}
