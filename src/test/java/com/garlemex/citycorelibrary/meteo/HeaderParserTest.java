/*
 * Feeds the saved weather pages straight to the two header parsers, without HTTP, and checks each
 * field they extract. The it-rIT qualifier makes the app context Italian. The pages are read from
 * stubs/data/meteo, the folder StubServer uses by default.
 */
package com.garlemex.citycorelibrary.meteo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garlemex.citycorelibrary.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Both header markups of the weather stand-in; outside en_US temperatures stay in °C. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it-rIT")
public class HeaderParserTest {

    private static String page(String name) throws Exception {
        // The path is relative to the working directory and ignores the stubs.data property that
        // StubServer honours, so the tests must run from the project root.
        return new String(Files.readAllBytes(Paths.get("stubs/data/meteo", name)), StandardCharsets.UTF_8);
    }

    @Test
    public void italianMarkupStartsAtTheRealtimeRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HeaderParser.MeteoHeader header = new ItalyHeaderParser(page("header_italia.html"), context).getInfo();
        assertEquals("Partly cloudy", header.getRainfall());
        // This 8°C is the 46.4°F that MeteoTest reads under en_US.
        assertEquals("8°C", header.getTemperature());
        assertEquals("14:30", header.getLastUpdate());
        assertEquals(R.drawable.w2_big, header.getWeatherID());
    }

    @Test
    public void foreignMarkupDropsMinutesAndTheTemperaturePrefix() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HeaderParser.MeteoHeader header = new ForeignHeaderParser(page("header.html"), context).getInfo();
        assertEquals("Clear", header.getRainfall());
        // Under en_US this 7°C would read 7 × 9/5 + 32 = 44.6°F.
        assertEquals("7°C", header.getTemperature());
        assertEquals("15", header.getLastUpdate());
        assertEquals(R.drawable.w1_big, header.getWeatherID());
    }
}
