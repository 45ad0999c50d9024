/*
 * Walks an HTML weather page row by row, turning each forecast row into a MeteoLine. The
 * constructor calls init to place the shared cursor end at the first data column. Each getNext
 * call then searches forward from end for the time, temperature, icon and rainfall blocks in that
 * order, so successive calls return successive rows.
 */
package com.garlemex.citycorelibrary.meteo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

public class DayParser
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

    /**
     * Search cursors kept between calls: start marks where the current value begins and end is
     * where the next search starts.
     */
    int start, end;

    public DayParser(String text, Context mContext)
    {
        page = text;
        context = mContext;
        init();
    }

    @SuppressLint("DefaultLocale")
    public MeteoLine getNext()
    {
        MeteoLine retVal = null;

        try
        {
            start = page.indexOf(_startTime, end) + _startTime.length();

            // A missing time marker makes indexOf give -1, so start becomes the marker length
            // minus one (19), which lies behind an advanced end and ends the rows.
            if(start < end) return null;

            end = page.indexOf(_endDiv, start);
            // Drops the minutes, so "14:00" becomes "14".
            String time = page.substring(start, end).replaceAll("&nbsp;", " ").replace(".00", "").replace(":00", "").trim();

            start = page.indexOf(_startTemp, end) + _startTemp.length();
            end = page.indexOf(_endDiv, start);
            String temperature = page.substring(start, end).replace("<span style=\"color:blue\">", "").replace("</span>", "").replaceAll("&nbsp;", " ").replaceAll("&deg;","°").replace("T", "").trim();

            temperature = Utils.convertTemperature(temperature);

            start = page.indexOf(_startImg, end) + _startImg.length();
            end = page.indexOf(_endImg, start);
            // Drawable name is "w", then the icon class suffix, then "_big"; getIdentifier gives 0
            // when no such drawable exists.
            String img = "w" + page.substring(start, end).trim().concat("_big");
            int imgID = context.getResources().getIdentifier(img,  "drawable", context.getPackageName());

            start = page.indexOf(_startRainfall, end) + _startRainfall.length();
            end = page.indexOf(_endDiv, start);
            String rainfall = page.substring(start, end).replaceAll("&nbsp;", " ").trim();
            // Lowered, space-to-underscore rainfall text is used as a string resource name; the
            // page text is kept when none matches.
            int rainfallID = context.getResources().getIdentifier(rainfall.toLowerCase().replaceAll(" ", "_"), "string", context.getPackageName());

            if(rainfallID != 0)
            {
                rainfall = context.getString(rainfallID);
            }
            else
            {
                Log.d("DayParser", "can't find the resource " + rainfall.toLowerCase().replaceAll(" ", "_"));
            }

            String wind = "-";
            int windID = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());

            Log.d("DayParser", "time = " + time + ", temperature = " + temperature + ", rainfall = " + rainfall + ", wind = " + wind);

            retVal = new MeteoLine(time, imgID, temperature, rainfall, wind, windID);
        }
        catch(Exception ex)
        {
            // A marker missing mid-row makes a step throw, and getNext then returns null.
            ex.printStackTrace();
        }

        return retVal;
    }


    private void init()
    {
        end = page.indexOf(_init);

        // With a realtime row present, the search first skips past the reports link, so the data
        // column found comes after it.
        if(page.contains(_dataRealtime))
        {
            end = page.indexOf(_segnalazioni, end);
        }

        end = page.indexOf(_datacol, end);
    }
}
