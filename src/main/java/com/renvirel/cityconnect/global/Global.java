/*
 * Application subclass that saves its context in a static field for helpers such as
 * TipsoftDataHelper and shows simple OK dialogs. It also restores stored session cookies by
 * filling a new CookieManager from the session_cookies table and installing it as the process-wide
 * default cookie handler.
 */
package com.renvirel.cityconnect.global;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.renvirel.cityconnect.data.TipsoftDataHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

/**
 * The app's Application. It keeps the application context for the static helpers.
 */
public class Global extends Application
{
    /**
     * Null until onCreate runs, so getAppContext returns null before then.
     */
    private static Context appContext;

    @Override
    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public static void openReportDialog(Context pContext, String pTitle, Exception pException)
    {
        // Shows only the exception's message, which may be null.
        openReportDialog(pContext, pTitle, pException.getMessage());
    }

    public static void openReportDialog(Context pContext, String pTitle, String pMessage)
    {
        new AlertDialog.Builder(pContext)
            .setTitle(pTitle)
            .setMessage(pMessage)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    /**
     * Puts the session cookies stored in the database into the cookie handler that the HTTP
     * requests use.
     */
    public static void loadSessionCookiesFromDbase()
    {
        // A new manager on each call, so cookies held by an earlier default handler are replaced,
        // not merged.
        CookieManager lvCookieManager = new CookieManager();
        Cursor lvCursor = TipsoftDataHelper.getDatabase().query("session_cookies", new String[] { "uri", "name", "value" }, null, null, null, null, null);
        try
        {
            while (lvCursor.moveToNext())
            {
                // Indexes follow the projection: 0 is uri, 1 is name, 2 is value.
                HttpCookie lvCookie = new HttpCookie(lvCursor.getString(1), lvCursor.getString(2));
                // Path "/" makes the cookie apply to every path on its host.
                lvCookie.setPath("/");
                lvCookie.setVersion(0);
                lvCookieManager.getCookieStore().add(URI.create(lvCursor.getString(0)), lvCookie);
            }
        }
        finally
        {
            lvCursor.close();
        }
        // HttpURLConnection consults the default handler, so later requests carry these cookies.
        CookieHandler.setDefault(lvCookieManager);
    }
}
