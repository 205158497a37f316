/*
 * A single blocking GET helper that returns the body as a JSON object, or null on a status other
 * than 200.
 */
package com.renvirel.cityconnect.utilities;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequestUtil
{
    /**
     * GETs the URL with the given headers and timeout (ms) and returns the body as a JSONObject,
     * or null when the status is not 200.
     */
    public static JSONObject mPerformGet(String pURL, HashMap<String, String> pHeaders, int pTimeout) throws Exception
    {
        HttpURLConnection lvConnection = (HttpURLConnection) new URL(pURL).openConnection();
        try
        {
            // One timeout in milliseconds serves both connecting and reading; 0 means waiting
            // without limit.
            lvConnection.setConnectTimeout(pTimeout);
            lvConnection.setReadTimeout(pTimeout);
            // pHeaders must not be null; an empty map sends no extra headers.
            for (Map.Entry<String, String> lvHeader : pHeaders.entrySet())
            {
                lvConnection.setRequestProperty(lvHeader.getKey(), lvHeader.getValue());
            }
            // getResponseCode sends the request; any status but 200, even 201 or 204, yields null.
            if (lvConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            InputStream lvStream = lvConnection.getInputStream();
            // The body is decoded as UTF-8; a body that is not a JSON object throws JSONException.
            return new JSONObject(new String(lvStream.readAllBytes(), StandardCharsets.UTF_8));
        }
        finally
        {
            // Runs on every exit, the null return and exceptions included.
            lvConnection.disconnect();
        }
    }
}
