/*
 * Supplies the tracker's configuration. The upload URL is fixed at construction, while the device
 * and user identifiers are read afresh from AtomManager's current parameters on every getter call,
 * so later changes there show up in later reads. The other settings are constants: a retry
 * interval of 10, debugging off, and null for both the extras and the OkHttpClient.
 */
package analytics;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.tracker.TrackerConfig;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class TrackerConfigImpl implements TrackerConfig {

  /**
   * Set once; AnalyticsPlugin passes in the URL it has already checked to be non-null and
   * non-empty.
   */
  public final String uploadUrl;

  public TrackerConfigImpl(String uploadUrl) {
    this.uploadUrl = uploadUrl;
  }

  @Override
  public String getUploadUrl() {
    return uploadUrl;
  }

  @Override
  public int getRetryInterval() {
    return 10;
  }

  @Override
  public String getCC() {
    return AtomManager.getInstance().getParams().getCc();
  }

  @Override
  public String getCv() {
    return AtomManager.getInstance().getParams().getCv();
  }

  @Override
  public String getDevi() {
    return AtomManager.getInstance().getParams().getDevi();
  }

  @Override
  public String getLc() {
    return AtomManager.getInstance().getParams().getLc();
  }

  @Override
  public String getLogId() {
    return AtomManager.getInstance().getParams().getLogId();
  }


  @Override
  public String getNdid() {
    return AtomManager.getInstance().getParams().getNdid();
  }


  @Override
  public String getOaid() {
    return AtomManager.getInstance().getParams().getOaid();
  }


  @Override
  public String getSmid() {
    return AtomManager.getInstance().getParams().getSmid();
  }


  @Override
  public String getSourceInfo() {
    return AtomManager.getInstance().getParams().getSourceInfo();
  }


  @Override
  public String getUid() {
    return AtomManager.getInstance().getParams().getUid();
  }

  @Override
  public boolean isDebuggable() {
    return false;
  }

  @Override
  public HashMap<String, String> getExtras() {
    return null;
  }

  @Override
  public OkHttpClient getOkHttpClient() {
    return null;
  }
}
