// Stand-in for the app's own server (search, post, close-down report, post history, error report,
// post images) and for Street View's metadata endpoint: computes each answer from the request and
// the parks in parks.json; keeps posts, photos and error reports in memory. Plain HTTP on 127.0.0.1.
package parkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkServer {

    /** Parks farther than this from the search point are not returned. */
    private static final double SEARCH_RADIUS_M = 2000;
    /** Street View has a panorama where a park lies within this distance. */
    private static final double STREET_VIEW_M = 50;
    private static final int THUMBNAIL_WIDTH = 160;
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmm");
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    private final JSONArray parks;
    private final Map<String, JSONObject> posts = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Map<String, String>> errorReports = new ArrayList<>();
    private int lastPostId;

    private ParkServer() throws IOException, JSONException {
        parks = new JSONArray(new String(ParkServer.class.getResourceAsStream("parks.json").readAllBytes(),
                StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException, JSONException {
        System.out.println("ParkServer listening at " + start());
    }

    /** Starts a server on 127.0.0.1 at a free port and returns its base URL. */
    public static String start() throws IOException, JSONException {
        ParkServer server = new ParkServer();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", server::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String answer;
        switch (path) {
            case "/v6.0/getSearchResult.cgi":
                answer = search(form(new String(body, StandardCharsets.UTF_8)));
                break;
            case "/cmd/postParkInfo/":
            case "/cmd/reportCloseDown/":
                answer = post(path.equals("/cmd/reportCloseDown/") ? 2 : 1,
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
                break;
            case "/cmd/getPostHistory/":
                answer = history(form(new String(body, StandardCharsets.UTF_8)), base);
                break;
            case "/mng/reportAppError.cgi":
                Map<String, String> report = form(new String(body, StandardCharsets.UTF_8));
                errorReports.add(report);
                System.out.println("App error report " + errorReports.size() + ": " + report);
                answer = "OK";
                break;
            case "/maps/api/streetview/metadata":
                // Only a "lat,lng" location is read here. Google's metadata endpoint also accepts
                // an address as the location, or a pano parameter instead of a location, but
                // either makes this split or number parse throw rather than answer with a status.
                String[] location = form(exchange.getRequestURI().getRawQuery()).get("location").split(",");
                boolean near = nearest(Double.parseDouble(location[0]), Double.parseDouble(location[1]))
                        <= STREET_VIEW_M;
                answer = new JSONObject().put("status", near ? "OK" : "ZERO_RESULTS").toString();
                break;
            default:
                byte[] image = images.get(path);
                if (image == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/jpeg", image);
                }
                return;
        }
        send(exchange, 200, answer.startsWith("{") ? "application/json; charset=utf-8"
                : "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String search(Map<String, String> form) throws JSONException {
        double lat;
        double lng;
        int printNum;
        LocalDateTime in;
        LocalDateTime out;
        try {
            lat = field(form, "lat", Double::parseDouble);
            lng = field(form, "lng", Double::parseDouble);
            printNum = field(form, "search_cond", s -> Integer.parseInt(s.replaceFirst("^printNum_", "")));
            in = LocalDateTime.of(field(form, "inDate", s -> LocalDate.parse(s, DATE)),
                    field(form, "inTime", s -> LocalTime.parse(s, TIME)));
            out = LocalDateTime.of(field(form, "outDate", s -> LocalDate.parse(s, DATE)),
                    field(form, "outTime", s -> LocalTime.parse(s, TIME)));
        } catch (IllegalArgumentException e) {
            return new JSONObject().put("error", e.getMessage()).toString();
        }
        long minutes = Duration.between(in, out).toMinutes();
        if (minutes <= 0) {
            return new JSONObject().put("error", "outDate/outTime must follow inDate/inTime").toString();
        }

        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < parks.length(); i++) {
            JSONObject park = parks.getJSONObject(i);
            double distance = distance(lat, lng, park.getDouble("lat"), park.getDouble("lng"));
            if (distance <= SEARCH_RADIUS_M) {
                JSONObject spot = new JSONObject().put("pid", park.getString("id"))
                        .put("name", park.getString("name")).put("address", park.getString("address"))
                        .put("lat", park.getDouble("lat")).put("lng", park.getDouble("lng"))
                        .put("price", price(park.getJSONObject("price"), minutes))
                        .put("pricestr", priceText(park.getJSONObject("price")))
                        .put("openhour", park.getString("openHours"))
                        .put("distance", (int) Math.round(distance))
                        .put("capacity", park.getString("capacity")).put("closed", park.getInt("closed"))
                        .put("source", park.getString("source"))
                        .put("rsv", park.optJSONObject("rsv")).put("fv", park.optJSONObject("fv"));
                found.add(spot);
            }
        }
        found.sort(Comparator.comparingInt(s -> s.optInt("distance")));
        List<JSONObject> spots = found.subList(0, Math.min(printNum, found.size()));

        int lowest = spots.stream().mapToInt(s -> s.optInt("price")).min().orElse(0);
        int highest = spots.stream().mapToInt(s -> s.optInt("price")).max().orElse(0);
        for (JSONObject spot : spots) {
            int rank = 1;
            int distanceRank = 1;
            for (JSONObject other : spots) {
                rank += other.getInt("price") < spot.getInt("price") ? 1 : 0;
                distanceRank += other.getInt("distance") < spot.getInt("distance") ? 1 : 0;
            }
            spot.put("rank", String.valueOf(rank)).put("distancerank", String.valueOf(distanceRank))
                    .put("pricegap", String.valueOf(spot.getInt("price") - lowest));
        }
        spots.sort(Comparator.comparingInt(s -> s.optInt("price")));
        JSONArray parkings = new JSONArray();
        for (JSONObject spot : spots) {
            parkings.put(spot.put("price", String.valueOf(spot.getInt("price"))));
        }

        JSONObject summary = new JSONObject().put("parking_num", spots.size()).put("lowest_price", lowest)
                .put("highest_price", highest).put("access_time", LocalDateTime.now(ZoneId.of("Asia/Tokyo"))
                        .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        JSONObject condition = new JSONObject().put("lat", lat).put("lng", lng).put("duration", minutes)
                .put("start", form.get("inDate") + " " + form.get("inTime"))
                .put("end", form.get("outDate") + " " + form.get("outTime"));
        return new JSONObject().put("error", "").put("condition", condition)
                .put("result", new JSONObject().put("summary", summary).put("parkings", parkings)).toString();
    }

    /** Yen for the stay: whole units started, each 24 hours from entry held to the daily cap. */
    private static int price(JSONObject rule, long minutes) throws JSONException {
        int cap = rule.optInt("dailyCap", Integer.MAX_VALUE);
        int total = 0;
        for (long left = minutes; left > 0; left -= 24 * 60) {
            long units = (Math.min(left, 24 * 60) + rule.getInt("minutes") - 1) / rule.getInt("minutes");
            total += (int) Math.min(units * rule.getInt("yen"), cap);
        }
        return total;
    }

    private static String priceText(JSONObject rule) throws JSONException {
        return rule.getInt("minutes") + "分 " + rule.getInt("yen") + "円"
                + (rule.has("dailyCap") ? "（24時間最大 " + rule.getInt("dailyCap") + "円）" : "");
    }

    private String post(int postedType, String contentType, byte[] body) throws IOException, JSONException {
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> photos = new LinkedHashMap<>();
        MultipartReader reader = new MultipartReader(ResponseBody.create(body, MediaType.get(contentType)));
        for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
            Matcher name = PART_NAME.matcher(part.headers().get("Content-Disposition"));
            name.find();
            if (name.group(1).startsWith("photo_signboard_")) {
                photos.put(name.group(1), part.body().readByteArray());
            } else {
                form.put(name.group(1), part.body().readUtf8());
            }
        }
        String missing = postedType == 2 ? (form.containsKey("pid") ? null : "pid")
                : !form.containsKey("capacity") ? "capacity" : photos.isEmpty() ? "photo_signboard_1" : null;
        if (missing != null) {
            return "errorNum=102,errorStr=\"" + missing + " is missing\"";
        }
        for (Map.Entry<String, byte[]> photo : photos.entrySet()) {
            byte[] jpeg = photo.getValue();
            if (jpeg.length < 2 || jpeg[0] != (byte) 0xFF || jpeg[1] != (byte) 0xD8) {
                return "errorNum=105,errorStr=\"" + photo.getKey() + " is no JPEG\"";
            }
        }

        String id = String.valueOf(++lastPostId);
        JSONObject post = new JSONObject().put("postedType", postedType).put("status", 1)
                .put("postedTime_UNIX_TIMESTAMP", System.currentTimeMillis() / 1000)
                .put("pid", form.get("pid")).put("lat", form.getOrDefault("lat", form.get("postedLat")))
                .put("lng", form.getOrDefault("lng", form.get("postedLng")))
                .put("capacity", form.get("capacity")).put("capacity_opt", form.get("capacity_opt"))
                .put("memo", form.get("memo"));
        for (int i = 0; i < parks.length(); i++) {
            JSONObject park = parks.getJSONObject(i);
            if (park.getString("id").substring(3).equals(form.get("pid"))) {
                post.put("pName", park.getString("name")).put("pAddress", park.getString("address"))
                        .put("pLat", park.getDouble("lat")).put("pLng", park.getDouble("lng"));
            }
        }
        JSONArray thumbnails = new JSONArray();
        for (Map.Entry<String, byte[]> photo : photos.entrySet()) {
            String path = "/postimg/" + id + "/" + photo.getKey();
            images.put(path + ".jpg", photo.getValue());
            images.put(path + "_s.jpg", thumbnail(photo.getValue()));
            thumbnails.put(path + "_s.jpg");
        }
        posts.put(id, post.put("photo_signboard_s", thumbnails));
        return "postedID=" + id;
    }

    private static byte[] thumbnail(byte[] jpeg) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        int height = Math.max(1, image.getHeight() * THUMBNAIL_WIDTH / image.getWidth());
        BufferedImage small = new BufferedImage(THUMBNAIL_WIDTH, height, BufferedImage.TYPE_INT_RGB);
        small.createGraphics().drawImage(image, 0, 0, THUMBNAIL_WIDTH, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }

    private String history(Map<String, String> form, String base) throws JSONException {
        if (form.get("postedID") == null) {
            return new JSONObject().put("errorNum", "103").put("errorStr", "postedID is missing").toString();
        }
        JSONObject history = new JSONObject();
        for (String id : form.get("postedID").split(",")) {
            JSONObject post = posts.get(id);
            if (post == null) {
                history.put(id, new JSONObject().put("errorNum", "104").put("errorStr", "no post " + id));
                continue;
            }
            JSONObject entry = new JSONObject(post.toString());
            JSONArray urls = new JSONArray();
            for (int i = 0; i < post.getJSONArray("photo_signboard_s").length(); i++) {
                urls.put(base + post.getJSONArray("photo_signboard_s").getString(i));
            }
            history.put(id, entry.put("photo_signboard_s", urls));
        }
        return new JSONObject().put("postHistory", history).toString();
    }

    private double nearest(double lat, double lng) throws JSONException {
        double nearest = Double.MAX_VALUE;
        for (int i = 0; i < parks.length(); i++) {
            JSONObject park = parks.getJSONObject(i);
            nearest = Math.min(nearest, distance(lat, lng, park.getDouble("lat"), park.getDouble("lng")));
        }
        return nearest;
    }

    /** Haversine distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static <T> T field(Map<String, String> form, String name, Function<String, T> parse) {
        try {
            return parse.apply(form.get(name));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad or missing " + name + ": " + form.get(name));
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException, JSONException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
