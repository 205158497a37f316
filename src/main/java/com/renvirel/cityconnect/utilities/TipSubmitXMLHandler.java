/*
 * Fetches a URL and parses its XML answer with SAX, collecting the text of every string element
 * into a list. getData resets the list and hands this object to the parser as its handler, and the
 * three callbacks fill the list while parsing runs, sharing the text buffer between them.
 */
package com.renvirel.cityconnect.utilities;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the TipSoft services' answers, &lt;ArrayOfString&gt;&lt;string&gt;…&lt;/string&gt;…&lt;/ArrayOfString&gt;.
 */
public class TipSubmitXMLHandler extends DefaultHandler
{
    private ArrayList<String> data;
    /**
     * Non-null only between a string element's start and end, so text outside those elements is
     * dropped; SAX may deliver one element's text in several chunks, hence the append.
     */
    private StringBuilder text;

    /**
     * Fetches the URL and returns the text of each &lt;string&gt;, or null when there is none.
     */
    public ArrayList<String> getData(String pURL) throws Exception
    {
        data = new ArrayList<String>();
        InputStream lvStream = new URL(pURL).openStream();
        try
        {
            SAXParserFactory.newInstance().newSAXParser().parse(lvStream, this);
        }
        finally
        {
            // Closed in finally so the connection is released even when parsing throws.
            lvStream.close();
        }
        // An answer without string elements yields null rather than an empty list.
        return data.isEmpty() ? null : data;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if (qName.equals("string"))
        {
            text = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (text != null)
        {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if (qName.equals("string"))
        {
            data.add(text.toString());
            text = null;
        }
    }
}
