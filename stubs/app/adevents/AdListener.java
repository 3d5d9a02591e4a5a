// Stand-in for ironSource's ad request factory: builds an ad unit's request.
package app.adevents;

import app.adrequest.AdRequest2;

import java.util.Map;

public interface AdListener2 {
  AdRequest2 createRequest(String url, Map params);
}
