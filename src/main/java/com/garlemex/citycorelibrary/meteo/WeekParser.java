/*
 * Reads a weekly forecast page one day at a time, sharing the cursors start and end between its
 * getters. Each search begins where the previous one ended, so for each day getNextDay, getImage
 * and getTemperature must be called in that order. init only places end at the body tag. Each
 * getter returns an empty string when parsing throws.
 */
package com.garlemex.citycorelibrary.meteo;

import android.annotation.SuppressLint;
import android.content.Context;

public class WeekParser
{
    final String _dataCol1 = "data-col data-col-1",
                 _span08 = "<span style=\"font-size:0.8em\">",
                 _closeSpan = "</span>",
                 _ssBig = "s-big ss-big",
                 _qm = "\">",
                 _colorBlue = "color:#0000dd\">",
                 _colorRed = "color:#dd0000\">";
    final String text;

    final Context _context;

    int start, end;

    public WeekParser(Context context, String page)
    {
        _context = context;
        text = page;
        init();
    }

    @SuppressLint("DefaultLocale")
    public String getNextDay()
    {
        String s = "";

        try
        {
            // The search for the day's data column starts from start, not end; the day label is
            // read from the small span after it.
            end = text.indexOf(_dataCol1, start);

            start = text.indexOf(_span08, end) + _span08.length();
            end = text.indexOf(_closeSpan, start);
            String day = text.substring(start, end).replaceAll("&igrave;", "i").replaceAll("&nbsp;", " ");

            String[] day_part = day.toLowerCase().split(" ");

            // "Luned&igrave;&nbsp;5" becomes "lunedi 5"; the first word is looked up as a string
            // resource and the second kept, giving that resource's text plus " 5".
            day_part[0] = _context.getString(_context.getResources().getIdentifier(day_part[0], "string", _context.getPackageName()));

            s = day_part[0] + " " + day_part[1];
        }
        catch (Exception ex)
        {
        }

        return s;
    }

    public String getImage()
    {
        String s = "";

        try
        {
            start = text.indexOf(_ssBig, end) + _ssBig.length();
            end = text.indexOf(_closeSpan, start);
            // Returns a drawable name, not an id, with the leftover quote and bracket removed.
            s = "w" + text.substring(start, end).replace(_qm, "").trim();
        }
        catch (Exception ex)
        {
        }

        return s;
    }

    public String getTemperature()
    {
        String s = "";

        try
        {
            // Minimum is in the blue span and maximum in the red one; "&deg" without a semicolon
            // is also decoded.
            start = text.indexOf(_colorBlue, end) + _colorBlue.length();
            end = text.indexOf(_closeSpan, start);
            String tmin = text.substring(start, end).replaceAll("&nbsp;", " ").replaceAll("&deg;","°").replaceAll("&deg", "°").trim();

            tmin = Utils.convertTemperature(tmin);

            start = text.indexOf(_colorRed, end) + _colorRed.length();
            end = text.indexOf(_closeSpan, start);
            String tmax = text.substring(start, end).replaceAll("&nbsp;", " ").replaceAll("&deg;","°").replaceAll("&deg", "°").trim();

            tmax = Utils.convertTemperature(tmax);

            // Minimum and maximum, each converted, joined by " / ".
            s = tmin + " / " + tmax;
        }
        catch (Exception ex)
        {
        }

        return s;
    }

    private void init()
    {
        end = text.indexOf("<body>");
    }
}
