package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stand-in for the LiteAV SDK's push listener (a device and renderer).
 */
public interface ITXLivePushListener {

  void onPushEvent(int event, Bundle param);

  void onNetStatus(Bundle status);
}
