/*
 * Finds the places near a location that match a keyword, using the Places XML service. One
 * nearby-search request yields the list of sites. Then, for each site, a details request is parsed
 * into that same site object, and its icon is downloaded. Both request kinds use PlacesHandler: a
 * null site means collect new results, and a given site means fill that one in. Every request is a
 * blocking network call made one after another on the caller's thread, and Android rejects such
 * calls on the main thread.
 */
package com.garlemex.citycorelibrary.xml;

import android.graphics.drawable.Drawable;
import android.location.Location;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Searches Google Places (XML output) for the sites near a location that match a keyword: a
 * nearby search, then each site's details for its phone number and web address, and its icon.
 */
public class GooglePlacesXmlSaxParser {

    /**
     * System property holding the address of the Places service, e.g. a stand-in on this machine
     */
    public static final String PLACES_URL_PROPERTY = "garlemex.places.url";

    /**
     * System property holding the Places API key
     */
    public static final String PLACES_KEY_PROPERTY = "garlemex.places.key";

    /**
     * Used when the URL property is unset.
     */
    private static final String DEFAULT_PLACES_URL = "https://maps.googleapis.com/maps/api/place";

    /**
     * Search radius in meters
     */
    private static final int RADIUS = 5000;

    /**
     * With 3 sites found, this makes 4 XML requests plus up to 3 icon downloads. Any one failure
     * throws and returns no list at all.
     */
    public List<GooglePlacesElement> search(String keyword, Location location) throws IOException {
        String placesUrl = System.getProperty(PLACES_URL_PROPERTY, DEFAULT_PLACES_URL);
        // The key is read once, defaults to empty, and is URL-encoded once for all requests.
        String key = URLEncoder.encode(System.getProperty(PLACES_KEY_PROPERTY, ""), "UTF-8");

        PlacesHandler search = new PlacesHandler(null);
        // The doubles are joined as "lat,lng", for example "48.1,11.5". The keyword is
        // URL-encoded, and the radius is fixed.
        parse(placesUrl + "/nearbysearch/xml?location=" + location.getLatitude() + "," + location.getLongitude()
                + "&radius=" + RADIUS + "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&key=" + key, search);

        // The details handler writes into each site in place, so the list returned below already
        // holds the details.
        for (GooglePlacesElement site : search.sites) {
            parse(placesUrl + "/details/xml?placeid=" + URLEncoder.encode(site.placeId, "UTF-8") + "&key=" + key,
                    new PlacesHandler(site));
            if (site.iconUrl != null) {
                // The icon is read straight from its URL. A failed download throws IOException out
                // of search.
                InputStream in = new URL(site.iconUrl).openStream();
                site.icon = Drawable.createFromStream(in, site.iconUrl);
                in.close();
            }
        }
        return search.sites;
    }

    /**
     * Wraps parser and configuration errors in IOException, so callers handle a single checked
     * type. The parser fetches the URL itself.
     */
    private void parse(String url, PlacesHandler handler) throws IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(url, handler);
        } catch (SAXException e) {
            throw new IOException(e);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the fields of each result element. With a site given (details), they go to that
     * site; otherwise each result is a new site (nearby search).
     */
    private static class PlacesHandler extends DefaultHandler {

        /**
         * Filled only in search mode; in details mode it stays empty.
         */
        final List<GooglePlacesElement> sites = new ArrayList<GooglePlacesElement>();

        private final GooglePlacesElement details;

        /**
         * Non-null only between the start and end of a top-level result element.
         */
        private GooglePlacesElement current;

        /**
         * Path of the open elements below the response's root, e.g. "result/geometry/location/lat"
         */
        private final StringBuilder path = new StringBuilder();

        /**
         * Collects the text of the current element. It is cleared at every start and end tag, so a
         * parent's text never mixes with its child's.
         */
        private final StringBuilder text = new StringBuilder();

        /**
         * Counts open elements. The root is the only one at depth 0, which keeps the root's name
         * out of the path.
         */
        private int depth = 0;

        PlacesHandler(GooglePlacesElement details) {
            this.details = details;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Trace: the root start leaves path "" and sets depth to 1, result makes "result", and
            // name inside it makes "result/name".
            if (depth++ > 0) {
                path.append(path.length() == 0 ? "" : "/").append(qName);
            }
            text.setLength(0);
            // Only a result directly under the root matches. A deeper element with the same name
            // has a longer path.
            if (path.toString().equals("result")) {
                // In details mode the given site is reused. Fields present in the details result
                // then overwrite those from the search.
                current = details != null ? details : new GooglePlacesElement();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // SAX may split one element's text into several chunks, so they are appended.
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // The path still ends with the closing element here; it is popped only after the
            // match.
            String p = path.toString();
            String value = text.toString().trim();
            if (current != null) {
                // The end of a result stores the new site in search mode and stops collecting
                // until the next result.
                if (p.equals("result")) {
                    if (details == null) {
                        sites.add(current);
                    }
                    current = null;
                } else if (p.equals("result/name")) {
                    current.name = value;
                } else if (p.equals("result/vicinity")) {
                    current.address = value;
                } else if (p.equals("result/geometry/location/lat")) {
                    // Malformed or empty text makes parseDouble throw NumberFormatException, which
                    // is unchecked and leaves search unwrapped.
                    current.latitude = Double.parseDouble(value);
                } else if (p.equals("result/geometry/location/lng")) {
                    current.longitude = Double.parseDouble(value);
                } else if (p.equals("result/rating")) {
                    current.rating = Float.parseFloat(value);
                } else if (p.equals("result/icon")) {
                    current.iconUrl = value;
                } else if (p.equals("result/place_id")) {
                    current.placeId = value;
                } else if (p.equals("result/formatted_phone_number")) {
                    current.phoneNumber = value;
                } else if (p.equals("result/website")) {
                    current.url = value;
                }
            }
            // Pops the last segment: "result/name" becomes "result", and "result" becomes ""
            // because lastIndexOf returns -1 and max turns it into 0.
            path.setLength(Math.max(0, path.lastIndexOf("/")));
            depth--;
            text.setLength(0);
        }
    }
}
