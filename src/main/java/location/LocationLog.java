/*
 * Static helpers that write this plugin's messages to IKLog as errors or info.
 */
package location;

import com.quavatro.ingkee.logger.IKLog;

public class LocationLog {
  public static void logError(String msg) {
    IKLog.e("InkeLocationPlugin", msg);
  }

  public static void logInfo(String msg) {
    IKLog.i("InkeLocationPlugin", msg);
  }
}
