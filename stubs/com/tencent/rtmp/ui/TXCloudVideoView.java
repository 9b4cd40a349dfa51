/*
 * Imitates the SDK's video view; onDestroy just removes child views and sets destroyed.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the LiteAV SDK's video view (a device and renderer): the camera preview's render
 * view goes into it, and onDestroy releases it.
 */
public class TXCloudVideoView extends FrameLayout {

  public boolean destroyed;

  public TXCloudVideoView(Context context) {
    super(context);
  }

  public void onDestroy() {
    removeAllViews();
    destroyed = true;
  }
}
