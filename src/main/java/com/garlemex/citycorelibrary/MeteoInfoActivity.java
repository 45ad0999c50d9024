/*
 * Shows the hourly weather lines for one day, reached from MeteoActivity with the day name and
 * page address passed as extras under DAY_KEY and URL_KEY. onCreate sets the title and binds an
 * empty list to MeteoAdapter. Only when extras are present does it start one background thread,
 * which downloads the page and parses it with DayParser into MeteoLine objects. The thread then
 * applies the lines on the UI thread and closes the spinner; without extras no fetch happens and
 * meteoDialog stays null.
 */
package com.garlemex.citycorelibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.citycorelibrary.meteo.DayParser;
import com.garlemex.citycorelibrary.meteo.MeteoLine;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MeteoInfoActivity extends SherlockListActivity
{
	private ArrayList<MeteoLine> lines = null;
	private MeteoAdapter lineAdapter = null;
	private String url;
	private ProgressDialog meteoDialog = null;
	
	/**
	 * Extra keys that MeteoActivity fills when it starts this screen.
	 */
	public final static String DAY_KEY = "MeteoInfoActivity.day";
	public final static String URL_KEY = "MeteoInfoActivity.url";
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.meteo_info_layout);
        
        // Stays empty when the Intent carries no extras, giving an empty action-bar title.
        String day = "";
        
        Bundle extras = getIntent().getExtras(); 
        if(extras != null)
        	day = extras.getString(DAY_KEY);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(day);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        AdHelper.showAd(this);
        
        lines = new ArrayList<MeteoLine>();
		this.lineAdapter = new MeteoAdapter(this, R.layout.meteo_info_line, lines);
		setListAdapter(this.lineAdapter);
        
		// Everything that needs the address, the spinner included, is set up only when extras
		// exist, which is why onDestroy checks meteoDialog for null.
		if(extras != null)
        {
        	day = extras.getString(DAY_KEY);
        	url = extras.getString(URL_KEY);
        	((TextView)findViewById(R.id.textViewCurrentDay)).setText(day);
			
			// No cancel listener is set here, so cancelling the spinner just hides it while the
			// fetch goes on.
			meteoDialog = new ProgressDialog(this);
	    	meteoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	meteoDialog.setTitle(getResources().getString(R.string.meteoDialogTitle));
	    	meteoDialog.setMessage(getResources().getString(R.string.meteoDialogText));
			
	    	new Thread(null, new Runnable()
	    	{
				
				@Override
				public void run()
				{
					getData();
					
				}
			}).start();
	    	meteoDialog.show();
        }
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
      // The fetch may still be running: its callback then finds the spinner already closed
      if(meteoDialog != null)
        meteoDialog.dismiss();
      super.onDestroy();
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

	private class MeteoAdapter extends ArrayAdapter<MeteoLine>
    {
    	private ArrayList<MeteoLine> items;
    	
    	public MeteoAdapter(Context context, int textViewResourceId, ArrayList<MeteoLine> items)
        {
                super(context, textViewResourceId, items);
                this.items = items;
        }
    	
    	/**
    	 * Reuses convertView when given and inflates meteo_info_line only for a new row.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) 
        {
    		View v = convertView;
            if (v == null) 
            {
                LayoutInflater vi = (LayoutInflater)MeteoInfoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.meteo_info_line, null);
            }
        	try
        	{
            	Resources res = parent.getResources();
                // items is the list passed in from onCreate, which getData fills through the
                // adapter's add.
                MeteoLine line = items.get(position);
                if (line != null) 
                {
                        ((TextView)v.findViewById(R.id.textViewTime)).setText(line.getTime());
                        ((ImageView)v.findViewById(R.id.imageViewWeather)).setImageDrawable(res.getDrawable(line.getWeatherID()));
                        ((TextView)v.findViewById(R.id.textViewTemperature)).setText(line.getTemperature());
                        ((TextView)v.findViewById(R.id.textViewRainfall)).setText(line.getRainfall());
                        ((TextView)v.findViewById(R.id.textViewWind)).setText(line.getWind());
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
		HttpClient client = null;
		HttpGet request;
		HttpResponse response;
		StringBuilder uri;
		// The adapter keeps the list from onCreate; this new list only collects the parsed lines,
		// which are added to the adapter afterwards.
		lines = new ArrayList<MeteoLine>();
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
				while((line = reader.readLine()) != null) 
				{ 
					// Each line is followed by "\n", so the parser receives the body with a
					// trailing newline.
					result += line + "\n"; 
				}
				r.close();
				
				DayParser p = new DayParser(result, this);
				// getNext returns null when no more lines are found; an exception midway keeps the
				// lines collected so far.
				MeteoLine l = p.getNext();
				while(l != null)
				{
					lines.add(l);
					l = p.getNext();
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
		
        // Runs on the UI thread whether or not the fetch succeeded; with no lines the list just
        // stays empty, and no no_data message is shown here.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
        		if(lines != null && lines.size() > 0)
            	{
                    lineAdapter.notifyDataSetChanged();
                    for(int i = 0; i < lines.size(); i++)
                    	lineAdapter.add(lines.get(i));
            	}
        		// Only one fetch runs on this screen, so the spinner is closed directly, with no
        		// counter.
        		meteoDialog.dismiss();
        		lineAdapter.notifyDataSetChanged();
            }
        });
	}
}
