package com.tencent.rtmp;

import android.content.Context;

/**
 * Stand-in for the LiteAV SDK's licence store and its licence server. It records the URL and key
 * that the app hands in; the stand-in server refuses every licence, so it stays invalid. Only a
 * test's own code sets {@link #licenceValid}, to begin behind the check.
 */
public class TXLiveBase {

  private static final TXLiveBase sInstance = new TXLiveBase();

  public String licenceURL;
  public String licenceKey;
  public boolean licenceValid;

  public static TXLiveBase getInstance() {
    return sInstance;
  }

  public void setLicence(Context context, String url, String key) {
    licenceURL = url;
    licenceKey = key;
    // The licence server refuses.
    licenceValid = false;
  }
}
