/*
 * Shows one place received through the launching Intent: its name, rating, address, phone number
 * and distance, with buttons that open a map, directions, the phone dialer or the place's web
 * page. The place is read once in onCreate into currentSite, and all click listeners and distance
 * updates read it from there. onResume registers the activity as a network location listener and
 * onPause unregisters it. Each new fix goes through onLocationChanged, which stores it in
 * currentLocation and rewrites the distance label on the UI thread. onStart and onStop pair the
 * analytics start and stop calls.
 */
package com.garlemex.citycorelibrary;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.citycorelibrary.xml.GooglePlacesElement;
import com.garlemex.newslibrary.ui.WebViewActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;
import java.util.Locale;

/**
 * Class to represent a site
 * 
 */
public class DetailedSitesActivity extends SherlockActivity implements LocationListener {

    /**
     * Extra key for the GooglePlacesElement parcelable; GenericSiteActivity.onListItemClick puts
     * the chosen element under this key.
     */
    public static final String SITES_KEY = "com.garlemex.citycorelibrary.DetailedSitesActivity.SITES_KEY";

    /**
     * Set once in onCreate and read by the click listeners and the distance refresh, so it must be
     * non-null before any of them run.
     */
    private GooglePlacesElement currentSite;

    /**
     * Latest network fix, or null before the first update arrives; while it is null the distance
     * text stays empty.
     */
    private Location currentLocation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.detailed_site_layout);
        // Get the site
        currentSite = getIntent().getParcelableExtra(SITES_KEY);
        // Set the ActionBar
        ActionBar ab = getSupportActionBar();
        // This call is outside the try block below, so an Intent without a SITES_KEY extra throws
        // a NullPointerException here instead of being ignored.
        ab.setTitle(currentSite.getName());
        ab.setDisplayHomeAsUpEnabled(true);
        // Show the ad
        AdHelper.showAd(this);
        // Calculate the distance
        Location siteLocation = new Location("");
        // The Location built with an empty provider name is only a point to measure from with
        // distanceTo.
        siteLocation.setLatitude(currentSite.getLatitude());
        siteLocation.setLongitude(currentSite.getLongitude());
        
        // Stays empty when there is no fix yet, so the distance view is cleared rather than
        // showing a stale value.
        String distance = "";
        
        if (currentLocation != null){
            // Distance in meters
            int distanceMeters = (int) siteLocation.distanceTo(currentLocation);

            // Only the exact US locale gets imperial units; en_GB or es_US fall through to the
            // metric branch.
            if (Locale.getDefault().equals(Locale.US)) {
                // Convert the distance to feet and miles
                float distanceFeet = distanceMeters * 3.28084f;
                
                // 2140 ft is about 0.41 miles. For example, 1000 m gives 3280.84 ft, which shows
                // as "0.6miles", and 500 m gives 1640.42 ft, which shows as "1640ft". No space is
                // placed before the unit.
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
                // Exactly 1000 m is not over the limit and shows as "1000m". 1500 m shows as
                // "1.5km". String.format uses the default locale, so the decimal separator follows
                // it, for example "1,5km" under a German locale.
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

        // Set site icon and information
        try{
            // Any NullPointerException in this block skips everything after the failing line.
            // Views filled later and buttons wired later are then left untouched.
            TextView address = (TextView) findViewById(R.id.detailedsites_address);
            TextView phoneNumber = (TextView) findViewById(R.id.detailedsites_phone_number);
            
            ((TextView) findViewById(R.id.detailedsites_name)).setText(currentSite.getName());
            ((RatingBar) findViewById(R.id.detailedsites_ratingbar)).setRating(currentSite.getRating());
            address.setText(currentSite.getAddress());
            ((TextView) findViewById(R.id.detailedsites_distance)).setText(distance);
            phoneNumber.setText(currentSite.getPhoneNumber());
    
            // Show the site on a map
            ((Button) findViewById(R.id.detailedsites_button_map)).setOnClickListener(new View.OnClickListener() {
                // Builds a geo: URI with coordinates and a query, for example
                // geo:40.4,-3.7?q=Gran%20Via%201. Uri.encode escapes the spaces and punctuation in
                // the address.
                @Override
                public void onClick(View view) {
    
                    // If Google Maps is available, then use it
                    String uriMapLocation = "geo:" + currentSite.getLatitude() + ","
                            + currentSite.getLongitude() + "?q=" + Uri.encode(currentSite.getAddress());
    
                    Intent intentMapLocation = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(uriMapLocation));
    
                    // MATCH_DEFAULT_ONLY returns only activities that accept CATEGORY_DEFAULT,
                    // which are the ones startActivity can resolve. An empty list therefore means
                    // the intent would fail to launch.
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                            intentMapLocation, PackageManager.MATCH_DEFAULT_ONLY);
    
                    // If not other way, then use it in webview
                    if (list.isEmpty()) {
                        // The fallback is a web map search by address, centred on the site's
                        // coordinates, shown inside the app's WebViewActivity.
                        uriMapLocation = "http://maps.google.com?q=" + Uri.encode(currentSite.getAddress())
                                + "&center=" + currentSite.getLatitude() + "," + currentSite.getLongitude();
                        intentMapLocation = new Intent().setClass(DetailedSitesActivity.this, WebViewActivity.class);
                        // The title and URL travel as extras under literal key names, so these
                        // strings must stay in step with the receiving activity.
                        intentMapLocation.putExtra("TITLE_KEY", getString(R.string.map));
                        intentMapLocation.putExtra("URL_KEY", uriMapLocation);
                    }
    
                    startActivity(intentMapLocation);
                }
            });
    
            // Show directions to the site
            ((Button) findViewById(R.id.detailedsites_button_direction)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
    
                    // If Google Maps is available, then use it
                    String uriMapLocation = "google.navigation:q=" + Uri.encode(currentSite.getAddress());
                    
                    // The google.navigation scheme asks a navigation app for a route to the
                    // encoded address. The resolution check below decides whether any installed
                    // app handles it.
                    Intent intentMapLocation = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(uriMapLocation));
    
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                            intentMapLocation, PackageManager.MATCH_DEFAULT_ONLY);
                    
                    // If not other way, then use the web version of the site
                    if (list.isEmpty()) {
                        // Without a navigation app, this falls back to the same web map search as
                        // the map button, which shows the place rather than a route.
                        uriMapLocation = "http://maps.google.com?q=" + Uri.encode(currentSite.getAddress())
                                + "&center=" + currentSite.getLatitude() + "," + currentSite.getLongitude();
                        intentMapLocation = new Intent().setClass(DetailedSitesActivity.this, WebViewActivity.class);
                        intentMapLocation.putExtra("TITLE_KEY", getString(R.string.map));
                        intentMapLocation.putExtra("URL_KEY", uriMapLocation);
                    }
                    
                    startActivity(intentMapLocation);
                }
            });
    
            // Call the site
            ((Button) findViewById(R.id.detailedsites_button_call)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself. The raw phone string is appended to tel: without encoding.
                    String uriPhone = "tel:" + currentSite.getPhoneNumber();
    
                    Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse(uriPhone));
                    startActivity(intentPhone);
                }
            });
    
            // Visit the site
            ((Button) findViewById(R.id.detailedsites_button_details)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The site's URL is opened by whatever app handles ACTION_VIEW for that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentSite.getUrl())));
                }
            });
        }
        catch (NullPointerException e){
            // Don't crash
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Pairs with activityStop in onStop so the analytics library tracks this screen only while
        // it is visible.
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

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // Asks for network-provider updates at most every 5000 ms and only after 100 m of
        // movement. Registering here and removing in onPause keeps updates flowing only while the
        // activity is in the foreground.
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
        // Removes this listener so no more onLocationChanged callbacks arrive while the activity
        // is paused.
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
        // The action bar's up arrow behaves like Back and returns to whichever activity opened
        // this one.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            result = true;
        }
        else{
            // Items other than up are passed to the superclass, and its return value tells the
            // caller whether the item was handled.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix first so that the Runnable below reads the new value through the field.
        currentLocation = location;
        // runOnUiThread makes the view update run on the UI thread, and it runs at once if the
        // callback is already there.
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // These are the same unit rules as in onCreate and in GenericSiteActivity's
                // adapter, so a change to the thresholds or formats has to be made in every copy.
                String distance = "";
                
                Location siteLocation = new Location("");
                siteLocation.setLatitude(currentSite.getLatitude());
                siteLocation.setLongitude(currentSite.getLongitude());
                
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
                    // If the layout lacks the distance view, the NullPointerException is caught
                    // and only this refresh is skipped.
                    TextView tv = ((TextView) findViewById(R.id.detailedsites_distance));
                    tv.setText(distance);
                }
                catch (NullPointerException e){
                    // Don't crash
                }
            }
        });        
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
}
