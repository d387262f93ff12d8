/*
 * Sends the location library's log messages to IKLog at info level.
 */
package location;

import com.quavatro.ingkee.logger.IKLog;

import app.location.log.LocationLogger;

public class IKLocationLogger implements LocationLogger {

  @Override
  public void log(String msg) {
    IKLog.i("IKLocation", msg);
  }
}
