/*
 * Stand-in for the outside servers of this app: the TipSoft agency lookup and offense types, the
 * tips API and the crime report feeds. It listens where the "cityconnect.server.url" setting of
 * constants.Constants points, keeps tips in memory and computes every answer from the request
 * and the files of its data folder (agencies.txt, incidents.json, sex_offenders.json).
 */
package com.renvirel.cityconnect.stubs;

import com.renvirel.cityconnect.constants.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;

import org.codehaus.jackson.map.ObjectMapper;

public class StubServer
{
    private static final double AGENCY_RADIUS_MILES = 50;

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<String[]> agencies = new ArrayList<String[]>();
    private final List<Map<String, Object>> incidents;
    private final List<Map<String, Object>> sexOffenders;
    private final Map<String, String> tipPasswords = new HashMap<String, String>();
    private final Map<String, List<Map<String, Object>>> tipEntries = new HashMap<String, List<Map<String, Object>>>();
    private int lastTipId = 1000;
    private int lastEntryId = 0;
    private final HttpServer server;

    @SuppressWarnings("unchecked")
    public StubServer(File dataDir) throws IOException
    {
        for (String line : Files.readAllLines(new File(dataDir, "agencies.txt").toPath()))
        {
            if (!line.isEmpty() && !line.startsWith("#"))
            {
                agencies.add(line.split("\\|"));
            }
        }
        incidents = mapper.readValue(new File(dataDir, "incidents.json"), List.class);
        sexOffenders = mapper.readValue(new File(dataDir, "sex_offenders.json"), List.class);
        URI base = URI.create(Constants.CONST_SERVER_URL);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the data folder given; stop() ends it. */
    public static StubServer start(String dataDir) throws IOException
    {
        StubServer stub = new StubServer(new File(dataDir));
        stub.server.start();
        return stub;
    }

    public void stop()
    {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        try
        {
            if (path.equals("/tipsoft/AgencyLookup"))
            {
                answer = arrayOfString(agencyLookup(query));
            }
            else if (path.equals("/tipsoft/OffenseTypes"))
            {
                answer = arrayOfString(offenseTypes(query.get("AgencyID")));
            }
            else if (path.equals("/api/tips") && exchange.getRequestMethod().equals("POST"))
            {
                answer = mapper.writeValueAsString(submitTip(readMap(body)));
            }
            else if (path.equals("/api/tips/dialog_entries") && exchange.getRequestMethod().equals("POST"))
            {
                Map<String, Object> entry = readMap(body);
                String tipId = (String) entry.get("webTipId");
                answer = passwordMatches(tipId, (String) entry.get("password"))
                    ? mapper.writeValueAsString(addEntry(tipId, (String) entry.get("message"))) : null;
            }
            else if (path.matches("/api/tips/[^/]+/[^/]+/dialog_entries"))
            {
                String[] parts = path.split("/");
                parts[3] = URLDecoder.decode(parts[3], StandardCharsets.UTF_8);
                parts[4] = URLDecoder.decode(parts[4], StandardCharsets.UTF_8);
                answer = passwordMatches(parts[3], parts[4])
                    ? mapper.writeValueAsString(entriesSince(parts[3], query.get("updated_at"))) : null;
            }
            else if (path.equals("/crimereports/incidents"))
            {
                answer = feed("cached_incidents", near(incidents, query, "lat", "lng", null));
            }
            else if (path.equals("/crimereports/sex_offenders"))
            {
                answer = feed("sex_offenders", near(sexOffenders, query, "y", "x", "pin"));
            }
            else
            {
                status = 404;
                answer = "Not Found";
            }
            if (answer == null)
            {
                status = 403;
                answer = "Forbidden";
            }
        }
        catch (Exception ex)
        {
            status = 400;
            answer = "Bad Request: " + ex;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Agency rows are name|id|city|state|country; a location search adds |&lt;D.D miles and keeps
     * those within the radius, nearest first. Otherwise the countries, the states of a country,
     * the cities of a state or the agencies of a city are listed.
     */
    private List<String> agencyLookup(Map<String, String> query)
    {
        final List<String> rows = new ArrayList<String>();
        if (query.containsKey("Latitude"))
        {
            double lat = Double.parseDouble(query.get("Latitude"));
            double lng = Double.parseDouble(query.get("Longitude"));
            final Map<String, Double> found = new LinkedHashMap<String, Double>();
            for (String[] a : agencies)
            {
                double miles = miles(lat, lng, Double.parseDouble(a[5]), Double.parseDouble(a[6]));
                if (a[7].equals(query.get("PT")) && miles <= AGENCY_RADIUS_MILES)
                {
                    found.put(agencyRow(a), miles);
                }
            }
            rows.addAll(found.keySet());
            rows.sort(Comparator.comparing(found::get));
            rows.replaceAll(row -> row + String.format(Locale.ROOT, "|<%.1f miles", Math.ceil(found.get(row) * 10) / 10));
            return rows;
        }
        String country = query.get("Country"), state = query.get("State"), city = query.get("City");
        int column = state != null ? 2 : country != null ? 3 : 4;
        TreeSet<String> names = new TreeSet<String>();
        for (String[] a : agencies)
        {
            if (a[7].equals(query.get("PT")) && (country == null || country.equals(a[4]))
                && (state == null || state.equals(a[3])) && (city == null || city.equals(a[2])))
            {
                names.add(city != null ? agencyRow(a) : a[column]);
            }
        }
        rows.addAll(names);
        return rows;
    }

    /** An agency's lookup row: name|id|city|state|country. */
    private static String agencyRow(String[] agency)
    {
        return String.join("|", agency[0], agency[1], agency[2], agency[3], agency[4]);
    }

    private List<String> offenseTypes(String agencyId)
    {
        for (String[] a : agencies)
        {
            if (a[1].equals(agencyId))
            {
                return List.of(a[8].split(";"));
            }
        }
        return List.of();
    }

    private Map<String, Object> submitTip(Map<String, Object> tip)
    {
        String tipId = String.valueOf(++lastTipId);
        tipPasswords.put(tipId, (String) tip.get("password"));
        tipEntries.put(tipId, new ArrayList<Map<String, Object>>());
        addEntry(tipId, (String) tip.get("tipText"));
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("webTipId", tipId);
        response.put("message", "Tip " + tipId + " was sent to agency " + tip.get("agencyId") + ".");
        return response;
    }

    private boolean passwordMatches(String tipId, String password)
    {
        return tipPasswords.containsKey(tipId) && tipPasswords.get(tipId).equals(password);
    }

    private Map<String, Object> addEntry(String tipId, String message)
    {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("tipDialogEntryId", ++lastEntryId);
        entry.put("webTipId", tipId);
        entry.put("message", message);
        entry.put("updatedAt", utc.format(new Date()));
        tipEntries.get(tipId).add(entry);
        return entry;
    }

    /** The tip's entries updated at or after the given UTC time, all of them without one. */
    private List<Map<String, Object>> entriesSince(String tipId, String updatedAt)
    {
        List<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> entry : tipEntries.get(tipId))
        {
            if (updatedAt == null || ((String) entry.get("updatedAt")).compareTo(updatedAt) >= 0)
            {
                entries.add(entry);
            }
        }
        return entries;
    }

    /** The records within "radius" miles of "lat","lng"; their own position is read from within. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> near(List<Map<String, Object>> records, Map<String, String> query, String latKey, String lngKey, String within)
    {
        double lat = Double.parseDouble(query.get("lat"));
        double lng = Double.parseDouble(query.get("lng"));
        double radius = Double.parseDouble(query.get("radius"));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> record : records)
        {
            Map<String, Object> position = within == null ? record : (Map<String, Object>) record.get(within);
            if (position != null && miles(lat, lng, ((Number) position.get(latKey)).doubleValue(), ((Number) position.get(lngKey)).doubleValue()) <= radius)
            {
                found.add(record);
            }
        }
        return found;
    }

    private String feed(String listName, List<Map<String, Object>> records) throws IOException
    {
        return mapper.writeValueAsString(Map.of("value", Map.of(listName, records)));
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2)
    {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    private static String arrayOfString(List<String> values)
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfString>");
        for (String value : values)
        {
            xml.append("<string>").append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</string>");
        }
        return xml.append("</ArrayOfString>").toString();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readMap(byte[] body) throws IOException
    {
        return mapper.readValue(body, Map.class);
    }

    private static Map<String, String> parseQuery(String rawQuery)
    {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null)
        {
            for (String pair : rawQuery.split("&"))
            {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
