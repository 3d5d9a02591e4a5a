package analytics;


import api.ApiRequests;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.robolectric.shadows.ShadowLog;
import parkserver.ParkServer;

/**
 * What the ads and analytics tests watch: the requests that reach the server stand-in (through a
 * relay on 127.0.0.1 that notes each one's path and form) and the events that reach the analytics
 * stand-in's log.
 */
public final class AppTrail {
  /** Each request that reached the server: its form fields, and its path under "path". */
  public static final List<Map<String, String>> requests = new ArrayList<>();
  /** When set, the relay answers a search with an empty body, as a broken server would. */
  public static boolean emptySearch;

  private AppTrail() {}

  /** Points the app at a relay to a fresh server stand-in. */
  public static void serve() throws Exception {
    String target = ParkServer.start();
    requests.clear();
    emptySearch = false;
    HttpClient client = HttpClient.newHttpClient();
    HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    relay.createContext("/", exchange -> {
      byte[] body = exchange.getRequestBody().readAllBytes();
      String path = exchange.getRequestURI().getPath();
      Map<String, String> form = new HashMap<>();
      for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
        String[] kv = pair.split("=", 2);
        form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
      }
      form.put("path", path);
      synchronized (requests) {
        requests.add(form);
      }
      byte[] answer = new byte[0];
      if (!(emptySearch && path.endsWith("getSearchResult.cgi"))) {
        try {
          HttpRequest.Builder forward = HttpRequest.newBuilder(URI.create(target + exchange.getRequestURI()))
              .method(exchange.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(body));
          exchange.getRequestHeaders().getOrDefault("Content-Type", List.of())
              .forEach(type -> forward.header("Content-Type", type));
          answer = client.send(forward.build(), HttpResponse.BodyHandlers.ofByteArray()).body();
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
      exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    relay.start();
    ApiRequests.serverBase = "http://127.0.0.1:" + relay.getAddress().getPort();
  }

  /** The requests to a path so far. */
  public static List<Map<String, String>> requests(String path) {
    synchronized (requests) {
      return requests.stream().filter(r -> r.get("path").endsWith(path)).collect(Collectors.toList());
    }
  }

  /** The events of this name that reached the analytics stand-in, each as it was logged. */
  public static List<String> events(String name) {
    return ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg)
        .filter(m -> m.startsWith(name + " ")).collect(Collectors.toList());
  }
}
