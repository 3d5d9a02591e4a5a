// Stand-in for ironSource's ad request: URL, headers and body parameters.
package app.adrequest;

import java.util.Map;

public class AdRequest {
  public final String url;
  public final Map headers;
  public final Map params;

  public AdRequest(String url, Map headers, Map params) {
    this.url = url;
    this.headers = headers;
    this.params = params;
  }
}
