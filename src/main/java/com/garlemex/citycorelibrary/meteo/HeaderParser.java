/*
 * Contract for parsers that pull the current weather summary from a page, with MeteoHeader as the
 * value they return.
 */
package com.garlemex.citycorelibrary.meteo;

public interface HeaderParser
{
    MeteoHeader getInfo();

    class MeteoHeader
    {
        private String rainfall, temperature, lastUpdate;
        private int weatherID;

        public MeteoHeader(String rainfall, String temper, String lastupd, int icon)
        {
            this.rainfall = rainfall;
            // The conversion to the locale's unit happens here, so parsers pass the temperature as
            // read from the page.
            this.temperature = Utils.convertTemperature(temper);
            this.lastUpdate = lastupd;
            this.weatherID = icon;
        }

        public String getRainfall()
        {
            return rainfall;
        }

        public String getTemperature()
        {
            return temperature;
        }

        public String getLastUpdate()
        {
            return lastUpdate;
        }

        public int getWeatherID()
        {
            return weatherID;
        }
    }

}
