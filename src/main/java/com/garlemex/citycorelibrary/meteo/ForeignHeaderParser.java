/*
 * Reads the first forecast row of an HTML weather page into a MeteoHeader, using the same markers
 * and step order as DayParser. No init runs, so the cursor end starts at 0 and the search begins
 * at the top of the page. Start and end move past each value in turn.
 */
package com.garlemex.citycorelibrary.meteo;

import android.content.Context;
import android.util.Log;

public class ForeignHeaderParser implements HeaderParser
{
    final String _init = "<body>",
                 _dataRealtime = "data-row data-row-realtime clearfix",
                 _segnalazioni = "segnalazioni_nuova.php",
                 _datacol = "<div class=\"data-col data-col-1\">",
                 _startTime = "<div class=\"dc-1-1\">",
                 _startTemp = "<div class=\"dc-1-2\">",
                 _startRainfall = "<div class=\"dc-1-4\">",
                 _startImg = "s-big ss-big",
                 _endImg = "\"></span>",
                 _endDiv = "</div>";
    final String page;
    final Context context;

    int start, end;

    public ForeignHeaderParser(String text, Context mContext) {
        page = text;
        context = mContext;
    }

    @Override
    public MeteoHeader getInfo()
    {
        MeteoHeader retVal = null;

        try
        {
            start = page.indexOf(_startTime, end) + _startTime.length();

            // On a first call end is 0, so this check only returns null on later calls, which
            // continue after the previous row.
            if(start < end) return null;

            end = page.indexOf(_endDiv, start);
            // Drops ".00" or ":00", so "9.00" becomes "9".
            String time = page.substring(start, end).replaceAll("&nbsp;", " ").replace(".00", "").replace(":00", "").trim();

            start = page.indexOf(_startTemp, end) + _startTemp.length();
            end = page.indexOf(_endDiv, start);
            // converted to the locale unit by the MeteoHeader constructor
            String temperature = page.substring(start, end).replaceAll("&nbsp;", " ").replaceAll("&deg;","°").replace("T", "").trim();

            start = page.indexOf(_startImg, end) + _startImg.length();
            end = page.indexOf(_endImg, start);
            String img = "w" + page.substring(start, end).trim().concat("_big");
            // The icon class suffix is wrapped as "w" plus suffix plus "_big"; the id is 0 when no
            // such drawable exists.
            int imgID = context.getResources().getIdentifier(img,  "drawable", context.getPackageName());

            start = page.indexOf(_startRainfall, end) + _startRainfall.length();
            end = page.indexOf(_endDiv, start);
            String rainfall = page.substring(start, end).replaceAll("&nbsp;", " ").trim();
            // The rainfall page text stays when no string resource matches its lowered,
            // underscored form.
            int rainfallID = context.getResources().getIdentifier(rainfall.toLowerCase().replaceAll(" ", "_"), "string", context.getPackageName());

            if(rainfallID != 0)
            {
                rainfall = context.getString(rainfallID);
            }
            else
            {
                Log.d("HeaderParser", "can't find the resource " + rainfall.toLowerCase().replaceAll(" ", "_"));
            }

            Log.d("HeaderParser", "rainfall = " + rainfall + ", temperature = " + temperature + ", lastUpdate = " + time);

            retVal = new MeteoHeader(rainfall, temperature, time, imgID);
        }
        catch (Exception ex)
        {
            // Any failing step, such as substring given an end of -1, leaves retVal null.
            ex.printStackTrace();
        }

        return retVal;
    }
}
