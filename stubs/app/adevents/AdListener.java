// Stand-in for ironSource's ad request factory: builds an ad unit's request.
package app.adevents;

import app.adrequest.AdRequest;

import java.util.Map;

public interface AdListener {
  AdRequest createRequest(String url, Map params);
}
