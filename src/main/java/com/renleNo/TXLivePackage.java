/*
 * Gives React Native one native module, TXLiveModule, and two view managers, TXViewPush and
 * TXViewSuper, each built anew on every call.
 */
package com.renleNo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * The library's entry point: an app adds it to its React Native packages, and React Native takes
 * the licence module and both views from it.
 */
public class TXLivePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new TXLiveModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The JavaScript names come from each manager's getName, not from the order of this list.
    return Arrays.<ViewManager>asList(new TXViewPush(), new TXViewSuper());
  }
}
