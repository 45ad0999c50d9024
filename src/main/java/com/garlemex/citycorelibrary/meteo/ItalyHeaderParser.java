/*
 * Extracts the realtime weather summary from an HTML page into a MeteoHeader. Each getInfo call
 * restarts at the realtime row marker. It then reads the time, temperature, icon and rainfall in
 * order, moving start and end past each value so every search begins after the previous one.
 */
package com.garlemex.citycorelibrary.meteo;

import android.content.Context;
import android.util.Log;

public class ItalyHeaderParser implements HeaderParser
{
    final String _init = "data-row data-row-realtime clearfix",
                 _startTime = "<div class=\"dc-1-1\">",
                 _startTemp = "<div class=\"dc-1-2\">",
                 _startRainfall = "<div class=\"dc-1-4\">",
                 _startImg = "s-big ss-big",
                 _endImg = "\"></span>",
                 _endDiv = "</div>";
    final String page;
    final Context context;

    int start, end;

    public ItalyHeaderParser(String text, Context mContext)
    {
        page = text;
        context = mContext;
    }

    @Override
    public MeteoHeader getInfo()
    {
        try
        {
            // If the realtime row is absent, indexOf gives -1, which the next indexOf treats as 0,
            // so the search starts from the top.
            end = page.indexOf(_init);

            start = page.indexOf(_startTime, end) + _startTime.length();
            end = page.indexOf(_endDiv, start);
            // Unlike the other parsers, the time keeps its minutes.
            String time = page.substring(start, end).replaceAll("&nbsp;", " ").trim();

            start = page.indexOf(_startTemp, end) + _startTemp.length();
            end = page.indexOf(_endDiv, start);
            String temperature = page.substring(start, end).replaceAll("&nbsp;", " ").replaceAll("&deg;","°").trim();

            start = page.indexOf(_startImg, end) + _startImg.length();
            end = page.indexOf(_endImg, start);
            String img = "w" + page.substring(start, end).trim().concat("_big");
            int imgID = context.getResources().getIdentifier(img,  "drawable", context.getPackageName());

            start = page.indexOf(_startRainfall, end) + _startRainfall.length();
            end = page.indexOf(_endDiv, start);
            String rainfall = page.substring(start, end).replaceAll("&nbsp;", " ").trim();
            // Rainfall text such as "Light rain" maps to the resource name "light_rain"; the page
            // text stays when no resource exists.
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

            return new MeteoHeader(rainfall, temperature, time, imgID);
        }
        catch (Exception ex)
        {
            // Any failure is printed and null is returned below.
            ex.printStackTrace();
        }

        return null;
    }

}
