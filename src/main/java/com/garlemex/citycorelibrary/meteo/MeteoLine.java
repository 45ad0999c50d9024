/*
 * Value object for one forecast row, built by DayParser; its getters return the time, weather icon
 * id, temperature, rainfall and wind values passed to the constructor.
 */
package com.garlemex.citycorelibrary.meteo;

public class MeteoLine
{
    String time, temperature, rainfall, wind;
    int weatherID;

    public MeteoLine(String t, int iID, String temp, String rainfall, String wind, int windID)
    {
        this.time = t;
        this.weatherID = iID;
        this.temperature = temp;
        this.rainfall = rainfall;
        this.wind = wind;
    }

    public String getTime()
    {
        return time;
    }

    public int getWeatherID()
    {
        return weatherID;
    }

    public String getTemperature()
    {
        return temperature;
    }

    public String getRainfall()
    {
        return rainfall;
    }

    public String getWind()
    {
        return wind;
    }
}
