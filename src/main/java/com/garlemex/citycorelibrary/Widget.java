/*
 * Each time the widget is updated, it links the widget image to opening MainActivity and starts
 * one thread per widget id to fill in the weather. Each thread first shows a downloading text,
 * then fetches the page at meteoHeaderUrl. It parses the page with a parser chosen by the URL and
 * writes the weather icon, rainfall, update time and temperature into the widget. An exception
 * shows the no_data text instead.
 */
package com.garlemex.citycorelibrary;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.garlemex.citycorelibrary.meteo.ForeignHeaderParser;
import com.garlemex.citycorelibrary.meteo.HeaderParser;
import com.garlemex.citycorelibrary.meteo.ItalyHeaderParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Widget extends AppWidgetProvider {
	
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
		for (int i=0; i<N; i++) {

			final int appWidgetId = appWidgetIds[i];
			// One RemoteViews per widget id, shared by this loop and its download thread.
			final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

		    Intent intent = new Intent(context, MainActivity.class);
		    // Request code 0 and flags 0 for every widget, so all of them open MainActivity the
		    // same way.
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		    
		    remoteViews.setOnClickPendingIntent(R.id.widgetImageView, pendingIntent);
		    
		    Thread thread = new Thread(new Runnable() {
			
				public void run() {
					Log.d(context.getResources().getString(R.string.app_name) + "Widget", "download");
					// The downloading text is pushed before the request, so it stays visible while
					// the request runs.
					remoteViews.setTextViewText(R.id.textViewCurrentMeteo, context.getResources().getString(R.string.download_string));
					appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
					HttpClient httpclient = null;
					try {
						String meteoHeaderUrl = context.getResources().getString(R.string.meteoHeaderUrl);
						httpclient = new DefaultHttpClient();
						StringBuilder httpGetUrlString = new StringBuilder(meteoHeaderUrl);
						HttpGet httpGet = new HttpGet(httpGetUrlString.toString());
						HttpResponse response = httpclient.execute(httpGet);
						// Only status 200 is parsed. Any other status leaves the downloading text
						// on the widget.
						if(response.getStatusLine().getStatusCode()==200)
						{
							InputStream content = response.getEntity().getContent();
							InputStreamReader ir = new InputStreamReader(content);
							
							String inputString="";
							String inputLine;
							BufferedReader in = new BufferedReader(ir);

							// Reads the whole body line by line, adding a newline after each line.
							while ( (inputLine = in.readLine()) != null)
							{
								inputString+=inputLine+"\n";
							}
							ir.close();
							
							HeaderParser parser;
							// A URL containing "italia" selects ItalyHeaderParser; any other URL
							// uses ForeignHeaderParser.
							if (httpGetUrlString.toString().contains("italia")) {
								parser = new ItalyHeaderParser(inputString, context);
							} else {
								parser = new ForeignHeaderParser(inputString, context);
							}
							
							HeaderParser.MeteoHeader mHeader = parser.getInfo();
							
							// The parsed weather id is used directly as a drawable resource id.
							remoteViews.setImageViewResource(R.id.widgetImageView, mHeader.getWeatherID());
							remoteViews.setTextViewText(R.id.textViewCurrentMeteo, mHeader.getRainfall());
				            remoteViews.setTextViewText(R.id.textViewTime, mHeader.getLastUpdate());
				            remoteViews.setTextViewText(R.id.textViewTemperature, mHeader.getTemperature());
				            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
						}
						
					} catch(Exception e) {
						// Any exception, from the network, reading or parsing, replaces the text
						// with no_data and pushes the views again.
						remoteViews.setTextViewText(R.id.textViewCurrentMeteo, context.getResources().getString(R.string.no_data));
						appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
					} finally {
						// Closes the connection, and with it the response stream, also after a failed read
						if (httpclient != null) {
							httpclient.getConnectionManager().shutdown();
						}
					}
				}
		    	
		    });
			
			
		    // The click intent is attached at once, before the thread starts, so the thread alone
		    // changes the same RemoteViews object later.
		    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		    thread.start();
		}
	}
}
