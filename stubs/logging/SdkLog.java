// Stand-in for ironSource's SDK log: verbose() writes the calling method's name to the log.
package logging;

import android.util.Log;

public enum SdkLog {
  INTERNAL;

  public void verbose() {
    Log.v(name(), new Throwable().getStackTrace()[1].getMethodName());
  }
}
