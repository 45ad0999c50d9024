/*
 * Converts metric weather text to US units only when the default locale is Locale.US; otherwise
 * the text is returned unchanged.
 */
package com.garlemex.citycorelibrary.meteo;

import android.util.Log;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils
{
    private static final Pattern _pattern = Pattern.compile("[0-9\\.\\-]+");

    public static String convertTemperature(String t)
    {
        String f = t;
        if(Locale.getDefault().equals(Locale.US))
        {
            Matcher m = _pattern.matcher(t);

            // Text with no number is left as is, only logged.
            if(m.find())
            {
                float temp = Float.parseFloat(m.group());

                // Celsius to Fahrenheit on the first number: "-3°C" gives -3 × 1.8 + 32 = 26.6,
                // written "26.6°F".
                temp = (temp * 1.8f) + 32f;

                f = t.replaceFirst("[0-9\\.\\-]+", String.format("%.1f", temp)).replace("°C", "°F");
            }
            else
            {
                Log.d("MeteoActivity", "pattern not found");
            }
        }

        return f;
    }

    public static String convertWind(String v)
    {
        String f = v;
        if (Locale.getDefault().equals(Locale.US))
        {
            Matcher m = _pattern.matcher(v);

            if (m.find())
            {
                float temp = Float.parseFloat(m.group());

                // Kilometres to miles: "10 km/h" gives 6.2137, formatted "6.2 mph".
                temp = (temp * 0.62137f);

                f = v.replaceFirst("[0-9\\.]+", String.format("%.1f", temp)).replace("km/h", "mph");
            }
            else
            {
                Log.d("MeteoInfoActivity", "pattern not found");
            }
        }

        return f;
    }
}
