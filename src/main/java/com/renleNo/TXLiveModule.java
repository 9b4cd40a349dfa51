/*
 * Exposes a React Native module whose init method hands a licence URL and key to the TXLiveBase
 * singleton, using the context captured when the module was constructed.
 */
package com.renleNo;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.rtmp.TXLiveBase;

public class TXLiveModule extends ReactContextBaseJavaModule {

  private final static String TAG = "TXLiveModule";
  /**
   * Static, so init always uses the context of the most recently constructed module.
   */
  private static ReactApplicationContext Context;

  public TXLiveModule(ReactApplicationContext context) {
    super(context);
    Context = context;
  }

  @ReactMethod
  public void init(String licenceURL, String licenceKey) {
    Log.i(TAG, "licenceURL: " + licenceURL);
    TXLiveBase.getInstance().setLicence(Context, licenceURL, licenceKey);
  }

  /**
   * 返回一个字符串来标识我们提供的 Javascript 桥的名字，这个名字是全局唯一的。此处为TXLiveModule
   */
  @Override
  public String getName() {
    return TAG;
  }
}
