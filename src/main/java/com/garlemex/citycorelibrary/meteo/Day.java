/*
 * Immutable holder for one day's display data: a name, a temperature text and an integer image id,
 * set once by the constructor and read through getters.
 */
package com.garlemex.citycorelibrary.meteo;

public class Day
{
    private String name, temperature;
    private int imageID;

    public Day(String name, String temperature, int imageID)
    {
        this.name = name;
        this.temperature = temperature;
        this.imageID = imageID;
    }

    public String getName()
    {
        return name;
    }

    public String getTemperature()
    {
        return temperature;
    }

    public int getImageID()
    {
        return imageID;
    }

}
