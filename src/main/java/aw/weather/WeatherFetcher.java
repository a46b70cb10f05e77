/*
 * Fetches current weather for a place name over HTTP and returns the raw response body as text, or
 * null on any failure. The place is URL-encoded into the query, metric units are requested, and
 * the body is read line by line. It blocks on the network, so callers such as LocationTask run it
 * off the main thread.
 */
package aw.weather;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HTTP fetch of current weather for a place query; the query is URL-encoded into the URL.
 */
public class WeatherFetcher {
	private static String CURRENT_URL = "http://api.openweathermap.org/data/2.5/weather?q=";
	private static String FORECAST_URL = "http://api.openweathermap.org/data/2.5/forecast/daily?q=";
    private static String FIND_URL = "http://openweathermap.org/data/2.0/find/name?q=";
    private static String ICON_URL = "http://openweathermap.org/img/w/";
    private static String API_KEY_SUFFIX = "&APPID=YOUR_OPENWEATHERMAP_APP_ID";

    public static String fetchWeather(String place) {
        InputStream responseStream = null;
    	Log.e("Getting city", "HTTP");
        HttpURLConnection urlConnection = null;
        
        try {
            // Example: "New York" is encoded as "New+York" and followed by "&units=metric".
            URL url = new URL(new StringBuilder(CURRENT_URL).append(URLEncoder.encode(place, "UTF-8")).append("&units=metric").toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            StringBuffer response = new StringBuffer();
            responseStream = urlConnection.getInputStream();
            BufferedReader readers = new BufferedReader(new InputStreamReader(responseStream));
            String line;
            while ((line = readers.readLine()) != null) {
                // Each line gets "\r\n" appended, so the result ends with a line break even if the
                // body did not.
                response.append(new StringBuilder(line).append("\r\n").toString());
            }
            responseStream.close();
            urlConnection.disconnect();
            return response.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            
            // The finally block closes again after a normal return; a second close, or a null
            // stream or connection, just throws into the ignored catch.
            try {
                responseStream.close();
            } catch (Throwable e) {
                ;
            }
            
            try {
                urlConnection.disconnect();
            } catch (Throwable e) {
                ;
            }
        }
    }
}
