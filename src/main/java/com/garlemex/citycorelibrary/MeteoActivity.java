/*
 * Shows a weather screen with a header of current conditions and a list of seven days, each
 * opening MeteoInfoActivity with that day's detail page. onCreate starts two background threads,
 * one turning the week page into Day objects and one turning the header page into a MeteoHeader,
 * and shows a spinner meanwhile. Each thread posts its results through runOnUiThread and calls
 * dismissMeteoDialog, which counts finished fetches in threadCounter and closes the spinner after
 * the second. A failed or empty fetch shows the no_data string in the current-weather field.
 */
package com.garlemex.citycorelibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.citycorelibrary.meteo.Day;
import com.garlemex.citycorelibrary.meteo.ForeignHeaderParser;
import com.garlemex.citycorelibrary.meteo.HeaderParser;
import com.garlemex.citycorelibrary.meteo.ItalyHeaderParser;
import com.garlemex.citycorelibrary.meteo.WeekParser;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MeteoActivity extends SherlockListActivity
{
	/**
	 * getData replaces this on its worker thread; the adapter keeps the list created in onCreate
	 * and receives the parsed days through add.
	 */
	private ArrayList<Day> days = null;
	private MeteoAdapter dayAdapter = null;
	/**
	 * Written by the header thread and read in the UI callback it posts; stays null when the fetch
	 * or parsing fails.
	 */
	private HeaderParser.MeteoHeader header = null;
	private String url;
	private String headerUrl;
	private ProgressDialog meteoDialog = null;
	/**
	 * Number of fetches still to report back, set to 2 for the two threads started in onCreate.
	 */
	private int threadCounter;
	
	public void onCreate(Bundle savedInstanceState)
	{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.meteo_layout);
	        ActionBar actionBar = getSupportActionBar();
	        actionBar.setTitle(R.string.meteo);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			AdHelper.showAd(this);
			
			url = getResources().getString(R.string.meteoUrl);
			// The header address also decides which header parser getHeaderData uses.
			headerUrl = getResources().getString(R.string.meteoHeaderUrl);
			
			days = new ArrayList<Day>();
			this.dayAdapter = new MeteoAdapter(this, R.layout.meteo_line, days);
			setListAdapter(this.dayAdapter);
			
			meteoDialog = new ProgressDialog(this);
	    	meteoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	meteoDialog.setTitle(getResources().getString(R.string.meteoDialogTitle));
	    	meteoDialog.setMessage(getResources().getString(R.string.meteoDialogText));
	    	// Cancelling the spinner, for example with the Back key, does not stop the threads; it
	    	// only shows no_data, and any failure while doing so is ignored.
	    	meteoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
	    	{
				
				@Override
				public void onCancel(DialogInterface dialog)
				{
					try
					{
						((TextView)MeteoActivity.this.findViewById(R.id.textViewCurrentMeteo)).
						setText(R.string.no_data);
					}
					catch(Exception e) {}
					
				}
			});
	    	new Thread(null, new Runnable()
	    	{
				
				@Override
				public void run()
				{
					getData();
					
				}
			}).start();
	    	new Thread(null, new Runnable()
	    	{
				
				@Override
				public void run()
				{
					getHeaderData();
					
				}
			}).start();
	    	// Setting this after starting the threads still works: their results reach
	    	// dismissMeteoDialog through runOnUiThread, and those callbacks cannot run on the UI
	    	// thread until onCreate has returned.
	    	threadCounter = 2;
	    	meteoDialog.show();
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
    public void onDestroy()
    {
      // The fetches may still be running: close the spinner while its window is there
      meteoDialog.dismiss();
      super.onDestroy();
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Reads the list getData filled, which holds the same days in the same order as the
		// adapter.
		Day d = days.get(position);
		String url = getResources().getString(R.string.meteoDayUrl);
		// The row position becomes the day index in the detail URL: for the third row, position 2,
		// every "###" in meteoDayUrl becomes "2".
		url = url.replace("###", String.valueOf(position));
		Intent intent = new Intent().setClass(this, MeteoInfoActivity.class);
		intent.putExtra(MeteoInfoActivity.DAY_KEY, d.getName());
		intent.putExtra(MeteoInfoActivity.URL_KEY, url);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean res;
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			res = true;
		}
		else
			res = super.onOptionsItemSelected(item);
	    return res;
	}

	private class MeteoAdapter extends ArrayAdapter<Day>
    {
    	private ArrayList<Day> items;
    	
    	public MeteoAdapter(Context context, int textViewResourceId, ArrayList<Day> items)
        {
                super(context, textViewResourceId, items);
                this.items = items;
        }
    	
    	/**
    	 * Rows are recycled: convertView is reused when given, and meteo_line is inflated only
    	 * when it is null.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) 
        {
    		View v = convertView;
            if (v == null) 
            {
                LayoutInflater vi = (LayoutInflater)MeteoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.meteo_line, null);
            }
        	try
        	{
            	Resources res = parent.getResources();
                Day d = items.get(position);
                if (d != null) 
                {
                        ImageView image = (ImageView) v.findViewById(R.id.w_icon);
                        TextView day = (TextView) v.findViewById(R.id.day);
                        TextView temperature = (TextView) v.findViewById(R.id.temp);
                        // An image ID of 0, from a drawable name that was not found, makes
                        // getDrawable throw; the catch below logs it and returns the row with the
                        // fields set so far.
                        image.setImageDrawable(res.getDrawable(d.getImageID()));
                        day.setText(d.getName());
                        temperature.setText(d.getTemperature());
                }
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
                return v;
        }
    }
	
	private void getData()
	{
		// Built fresh on each call; a failure before the loop leaves it empty, which the UI
		// callback turns into the no_data message.
		days = new ArrayList<Day>();
		HttpClient client = null;
		HttpGet request;
		HttpResponse response;
		StringBuilder uri;
		try
		{
			client = new DefaultHttpClient();
		    uri = new StringBuilder(url);
			request = new HttpGet(uri.toString());
			response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) 
			{
				InputStreamReader r = new InputStreamReader(response.getEntity().getContent());
				String line = "";
				String result = "";
				BufferedReader reader = new BufferedReader(r); 
				// Each line is followed by "\n", so the text given to the parser ends with a
				// newline.
				while((line = reader.readLine()) != null) 
				{ 
					result += line + "\n"; 
				} 
				r.close();
				
				WeekParser p = new WeekParser(this, result);
				
				// Exactly seven days are read; if the parser throws partway, the days added so far
				// are kept and shown.
				for(int i = 0; i < 7; i++)
				{
					String name = p.getNextDay();
					// The parser gives a drawable name that is resolved to a resource ID here, 0
					// when no drawable has that name.
					int imageID = getResources().getIdentifier(p.getImage(), "drawable", getPackageName());
					String temperature = p.getTemperature();
					days.add(new Day(name, temperature, imageID));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the connection, and with it the response stream, also after a failed read
			if(client != null)
				client.getConnectionManager().shutdown();
		}
		
        // Adapter changes must happen on the UI thread; this part runs whether the fetch succeeded
        // or not.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
        		if(days != null && days.size() > 0)
            	{
                    dayAdapter.notifyDataSetChanged();
                    for(int i = 0; i < days.size(); i++)
                    	dayAdapter.add(days.get(i));
            	}
            	else
            		((TextView)MeteoActivity.this.findViewById(R.id.textViewCurrentMeteo)).setText(R.string.no_data);
        		// Counts this fetch as done; the spinner stays until the header fetch has also
        		// reported.
        		MeteoActivity.this.dismissMeteoDialog();
        		dayAdapter.notifyDataSetChanged();
            }
        });
	}
	
	private void getHeaderData()
	{
		HttpClient client = null;
		HttpGet request;
		HttpResponse response;
		StringBuilder uri;
		try
		{
			client = new DefaultHttpClient();
		    uri = new StringBuilder(headerUrl);
			request = new HttpGet(uri.toString());
			response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) 
			{
				InputStreamReader r = new InputStreamReader(response.getEntity().getContent());
				String line = "";
				String result = "";
				BufferedReader reader = new BufferedReader(r); 
				while((line = reader.readLine()) != null) 
				{ 
					result += line + "\n"; 
				}
				r.close();
				
				HeaderParser p;
				// A header address containing "italia" gets ItalyHeaderParser; any other address
				// gets ForeignHeaderParser.
				if(uri.toString().contains("italia"))
					p = new ItalyHeaderParser(result, this);
				else
					p = new ForeignHeaderParser(result, this);
				header = p.getInfo();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the connection, and with it the response stream, also after a failed read
			if(client != null)
				client.getConnectionManager().shutdown();
		}
		
        runOnUiThread(new Runnable()
        {
            public void run()
            {
        		// A failure while filling the header views is logged, and the spinner countdown
        		// below still runs.
        		try
        		{
            		if(header != null)
                	{
                		 TextView text = (TextView)MeteoActivity.this.findViewById(R.id.textViewCurrentMeteo);
                		 TextView temperature = (TextView)MeteoActivity.this.findViewById(R.id.textViewTemperature);
                		 TextView lastUpdate = (TextView)MeteoActivity.this.findViewById(R.id.textViewLastUpdate);
                		 text.setText(header.getRainfall());
                		 temperature.setText(header.getTemperature());
                		 lastUpdate.setText(header.getLastUpdate());
                		 
                		 Resources res = getResources();
                		 ((ImageView)findViewById(R.id.imageView1)).setImageDrawable(res.getDrawable(header.getWeatherID()));
                	}
                	else
                	{
                		((TextView)MeteoActivity.this.findViewById(R.id.textViewCurrentMeteo)).setText(R.string.no_data);
                	}
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        		MeteoActivity.this.dismissMeteoDialog();
            }
        });
	}
	
	/**
	 * Both callers run on the UI thread. Worked example: 2 becomes 1 after the first callback,
	 * leaving the spinner up, then 0 after the second, which dismisses it.
	 */
	private synchronized void dismissMeteoDialog()
	{
		threadCounter--;
		if(threadCounter <= 0)
		{
			try
			{
				// Errors from dismissing, such as after the window is gone, are ignored.
				meteoDialog.dismiss();
			}
			catch(Exception e) {}
		}
	}
}
