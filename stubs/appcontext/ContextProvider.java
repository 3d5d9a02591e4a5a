// Stand-in for ironSource's context provider: the app context that a run sets in context.
package appcontext;

import android.content.Context;

public final class ContextProvider {
  private static final ContextProvider instance = new ContextProvider();
  public Context context;

  public static ContextProvider getInstance() {
    return instance;
  }

  public Context getContext() {
    return context;
  }
}
