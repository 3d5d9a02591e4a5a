/*
 * Exercises a local ParkServer over HTTP with OkHttp. It covers the parking search, the Street
 * View metadata endpoint, and posting parking info with a photo before reading it back from the
 * post history. search, streetView and call each build a request against base, which startServer
 * sets once for the class, and they return the body or a field of it. The search checks require
 * each parking's price rank, distance rank, price gap and order to agree with one another and with
 * the summary. They also cover a point at sea, which yields no results, and an empty latitude,
 * which yields an error.
 */
package parkserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ParkServerTest {

    /**
     * One client serves every request in the class, and each helper closes its response with
     * try-with-resources.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before all tests; the returned base URL prefixes every path used below.
        base = ParkServer.start();
    }

    @Test
    public void searchRanksParksNearTokyoStationAndNoneAtSea() throws Exception {
        JSONObject root = new JSONObject(search("35.681236", "139.767125", "printNum_15"));
        assertEquals("", root.getString("error"));
        // The condition echoes inDate and inTime joined by a space.
        assertEquals("20250501 1000", root.getJSONObject("condition").getString("start"));
        // Entry at 10:00 and exit at 13:00 the next day span 27 hours, which is 1620 minutes.
        assertEquals(27 * 60, root.getJSONObject("condition").getInt("duration"));
        JSONObject summary = root.getJSONObject("result").getJSONObject("summary");
        JSONArray parkings = root.getJSONObject("result").getJSONArray("parkings");
        assertTrue(parkings.length() > 5);
        assertEquals(parkings.length(), summary.getInt("parking_num"));
        for (int i = 0; i < parkings.length(); i++) {
            JSONObject spot = parkings.getJSONObject(i);
            // rank must be one more than the count of strictly cheaper parkings, so equal prices
            // share a rank: prices 500, 700, 700 give ranks 1, 2, 2. distancerank counts strictly
            // nearer parkings the same way.
            int cheaper = 0;
            int nearer = 0;
            for (int j = 0; j < parkings.length(); j++) {
                cheaper += parkings.getJSONObject(j).getInt("price") < spot.getInt("price") ? 1 : 0;
                nearer += parkings.getJSONObject(j).getInt("distance") < spot.getInt("distance") ? 1 : 0;
            }
            assertEquals(String.valueOf(cheaper + 1), spot.getString("rank"));
            assertEquals(nearer + 1, spot.getInt("distancerank"));
            assertEquals(spot.getInt("price") - summary.getInt("lowest_price"), spot.getInt("pricegap"));
            // Parkings come sorted by ascending price, so the last one must carry the summary's
            // highest price.
            assertTrue(i == 0 || parkings.getJSONObject(i - 1).getInt("price") <= spot.getInt("price"));
            // 300 yen per 20 minutes, at most 2800 a day: 2800 for the first 24 hours, 2700 for 3 more.
            if (spot.getString("pid").equals("prk1002")) {
                assertEquals("5500", spot.getString("price"));
                assertEquals("akippa", spot.getJSONObject("rsv").getString("provider"));
            }
        }
        assertEquals(parkings.getJSONObject(parkings.length() - 1).getInt("price"), summary.getInt("highest_price"));

        JSONArray firstThree = new JSONObject(search("35.681236", "139.767125", "printNum_3"))
                .getJSONObject("result").getJSONArray("parkings");
        assertEquals(3, firstThree.length());
        // With printNum_3 only three parkings return. distancerank is sent as a JSON string, and
        // one of the three has rank 3.
        assertTrue(firstThree.toString().contains("\"distancerank\":\"3\""));

        // A point in open sea returns an empty list and a zero count rather than an error.
        JSONObject atSea = new JSONObject(search("30.0", "145.0", "printNum_15"));
        assertEquals(0, atSea.getJSONObject("result").getJSONArray("parkings").length());
        assertEquals(0, atSea.getJSONObject("result").getJSONObject("summary").getInt("parking_num"));
        // An empty lat yields a non-empty error string.
        assertNotEquals("", new JSONObject(search("", "139.767125", "printNum_15")).getString("error"));

        // Street View metadata reports OK near the station and ZERO_RESULTS at the sea point.
        assertEquals("OK", streetView("35.6808,139.7705"));
        assertEquals("ZERO_RESULTS", streetView("30.0,145.0"));
    }

    @Test
    public void postThenHistoryReturnsThePost() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 640 x 480 JPEG serves as the signboard photo. The full-size copy fetched later
        // must match these bytes exactly.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("APP_verName", "1.0").addFormDataPart("ID_device", "device-1")
                .addFormDataPart("memo", "入口は北側").addFormDataPart("lat", "35.6808")
                .addFormDataPart("lng", "139.7705").addFormDataPart("pid", "1002")
                .addFormDataPart("photo_signboard_1", "photo_signboard_1",
                        RequestBody.create(jpeg.toByteArray(), MediaType.get("image/jpeg")));
        // The first post omits capacity and must be refused with error 102. The same builder then
        // gets capacity added, since each build() takes all parts added so far.
        assertEquals("errorNum=102,errorStr=\"capacity is missing\"", call("/cmd/postParkInfo/", parts.build()));
        String answer = call("/cmd/postParkInfo/", parts.addFormDataPart("capacity", "85").build());
        // The answer is postedID= followed by digits, and that id is used for the history lookup.
        assertTrue(answer, answer.matches("postedID=\\d+"));
        String id = answer.substring("postedID=".length());

        JSONObject history = new JSONObject(call("/cmd/getPostHistory/",
                new FormBody.Builder().add("postedID", id + ",999").build())).getJSONObject("postHistory");
        JSONObject post = history.getJSONObject(id);
        assertEquals(1, post.getInt("postedType"));
        assertEquals("85", post.getString("capacity"));
        assertEquals("入口は北側", post.getString("memo"));
        // pName is not part of the post, so the server fills it in from its own data for pid 1002.
        assertEquals("八重洲中央駐車場", post.getString("pName"));
        assertEquals("104", history.getJSONObject("999").getString("errorNum"));
        String thumbnail = post.getJSONArray("photo_signboard_s").getString(0);
        // The thumbnail must be served from base and end in _s.jpg.
        assertTrue(thumbnail, thumbnail.startsWith(base) && thumbnail.endsWith("_s.jpg"));
        try (Response small = CLIENT.newCall(new Request.Builder().url(thumbnail).build()).execute()) {
            // The stored thumbnail is scaled down to 160 px wide.
            assertEquals(160, ImageIO.read(new ByteArrayInputStream(small.body().bytes())).getWidth());
        }
        // Dropping the six characters of _s.jpg and appending .jpg gives the full photo's URL.
        String full = thumbnail.substring(0, thumbnail.length() - 6) + ".jpg";
        try (Response photo = CLIENT.newCall(new Request.Builder().url(full).build()).execute()) {
            assertArrayEquals(jpeg.toByteArray(), photo.body().bytes());
        }
    }

    /**
     * Requests a JSON search at the given point for a stay between fixed entry and exit times.
     * searchCond such as printNum_15 or printNum_3 sets how many parkings come back.
     */
    private static String search(String lat, String lng, String searchCond) throws Exception {
        return call("/v6.0/getSearchResult.cgi", new FormBody.Builder().add("search_cond", searchCond)
                .add("pm", "json").add("inDate", "20250501").add("inTime", "1000").add("outDate", "20250502")
                .add("outTime", "1300").add("lat", lat).add("lng", lng).build());
    }

    /**
     * Queries the metadata endpoint for a location written as lat,lng and returns only the status
     * field.
     */
    private static String streetView(String location) throws Exception {
        Request request = new Request.Builder().url(base + "/maps/api/streetview/metadata?location=" + location
                + "&key=k").build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return new JSONObject(response.body().string()).getString("status");
        }
    }

    /**
     * POSTs the body to base plus path and returns the response text, closing the response before
     * returning.
     */
    private static String call(String path, RequestBody body) throws Exception {
        try (Response response = CLIENT.newCall(new Request.Builder().url(base + path).post(body).build()).execute()) {
            return response.body().string();
        }
    }
}
