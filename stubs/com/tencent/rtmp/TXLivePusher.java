package com.tencent.rtmp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

/**
 * Stand-in for the LiteAV SDK's pusher: camera, encoder, RTMP client and BGM player, which are a
 * device and renderer. It keeps what it is told in public fields and calls back its listeners with
 * the SDK's event codes; nothing is captured, encoded or sent.
 */
public class TXLivePusher implements TXBeautyManager {

  public static final int PUSH_EVT_CONNECT_SUCC = 1001;
  public static final int PUSH_EVT_PUSH_BEGIN = 1002;
  public static final int PUSH_EVT_OPEN_CAMERA_SUCC = 1003;
  public static final int PUSH_ERR_OPEN_CAMERA_FAIL = -1301;
  /** What startPusher returns while the licence is invalid. */
  public static final int LICENCE_INVALID = -5;
  /** The stand-in camera's zoom limit. */
  public static final int MAX_ZOOM = 5;

  private final Context mContext;
  private ITXLivePushListener mPushListener;
  private OnBGMNotify mBGMNotify;

  public TXLivePushConfig config;
  public TXCloudVideoView previewView;
  public String pushUrl;
  public boolean pushing, paused, frontCamera = true, mirror, flashLight, mute;
  public int videoQuality, renderRotation, zoom, beautyStyle, reverb, voiceChangerType;
  public float beautyLevel, whitenessLevel, ruddyLevel, specialRatio;
  public float bgmVolume = 1, micVolume = 1, bgmPitch;
  public Bitmap filter;
  public byte[] message;
  public String bgmPath;
  public boolean bgmPaused, bgmStopped;

  public interface OnBGMNotify {
    void onBGMStart();

    void onBGMProgress(long progress, long duration);

    void onBGMComplete(int err);
  }

  public TXLivePusher(Context context) {
    mContext = context;
  }

  public void setConfig(TXLivePushConfig config) {
    this.config = config;
  }

  public void setPushListener(ITXLivePushListener listener) {
    mPushListener = listener;
  }

  public void setBGMNofify(OnBGMNotify notify) {
    mBGMNotify = notify;
  }

  public TXBeautyManager getBeautyManager() {
    return this;
  }

  public void startCameraPreview(TXCloudVideoView view) {
    if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      event(PUSH_ERR_OPEN_CAMERA_FAIL);
      return;
    }
    previewView = view;
    // The render view that the camera would draw into.
    View renderView = new View(mContext);
    renderView.setBackgroundColor(Color.DKGRAY);
    view.addView(renderView);
    event(PUSH_EVT_OPEN_CAMERA_SUCC);
  }

  /**
   * isNeedClearLastImg is ignored in this stub, while in the SDK it chooses whether the last frame
   * stays on the view.
   */
  public void stopCameraPreview(boolean isNeedClearLastImg) {
    if (previewView != null) {
      previewView.removeAllViews();
      previewView = null;
    }
  }

  public int startPusher(String url) {
    if (!TXLiveBase.getInstance().licenceValid) {
      return LICENCE_INVALID;
    }
    pushUrl = url;
    pushing = true;
    event(PUSH_EVT_CONNECT_SUCC);
    event(PUSH_EVT_PUSH_BEGIN);
    return 0;
  }

  public void stopPusher() {
    pushing = false;
    paused = false;
  }

  public void pausePusher() {
    paused = true;
  }

  public void resumePusher() {
    paused = false;
  }

  private void event(int code) {
    mPushListener.onPushEvent(code, new Bundle());
  }

  /**
   * Only the quality is stored here; adjustBitrate and adjustResolution are ignored, while the SDK
   * uses them to let bitrate and resolution follow the network.
   */
  public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
    videoQuality = quality;
  }

  public void switchCamera() {
    frontCamera = !frontCamera;
  }

  public boolean setMirror(boolean enable) {
    mirror = enable;
    return true;
  }

  public void setRenderRotation(int rotation) {
    renderRotation = rotation;
  }

  public boolean turnOnFlashLight(boolean enable) {
    flashLight = enable;
    return true;
  }

  /**
   * This stub always returns 5, while the SDK returns the open camera's own maximum.
   */
  public int getMaxZoom() {
    return MAX_ZOOM;
  }

  public boolean setZoom(int value) {
    zoom = value;
    return true;
  }

  @Override
  public void setBeautyStyle(int beautyStyle) {
    this.beautyStyle = beautyStyle;
  }

  @Override
  public void setBeautyLevel(float beautyLevel) {
    this.beautyLevel = beautyLevel;
  }

  @Override
  public void setWhitenessLevel(float whitenessLevel) {
    this.whitenessLevel = whitenessLevel;
  }

  @Override
  public void setRuddyLevel(float ruddyLevel) {
    this.ruddyLevel = ruddyLevel;
  }

  public void setFilter(Bitmap bmp) {
    filter = bmp;
  }

  public void setSpecialRatio(float ratio) {
    specialRatio = ratio;
  }

  public void setMute(boolean mute) {
    this.mute = mute;
  }

  public boolean sendMessageEx(byte[] msg) {
    if (!pushing) {
      return false;
    }
    message = msg;
    return true;
  }

  /**
   * Plays the file through at once. Audio is not decoded, so progress and duration count bytes.
   */
  public boolean playBGM(String path) {
    File file = new File(path);
    if (!file.isFile() || !file.canRead()) {
      mBGMNotify.onBGMComplete(-1);
      return false;
    }
    bgmPath = path;
    bgmStopped = false;
    mBGMNotify.onBGMStart();
    mBGMNotify.onBGMProgress(file.length(), file.length());
    mBGMNotify.onBGMComplete(0);
    return true;
  }

  public boolean stopBGM() {
    bgmStopped = true;
    return true;
  }

  public boolean pauseBGM() {
    bgmPaused = true;
    return true;
  }

  public boolean resumeBGM() {
    bgmPaused = false;
    return true;
  }

  public boolean setBGMVolume(float volume) {
    bgmVolume = volume;
    return true;
  }

  public boolean setMicVolume(float volume) {
    micVolume = volume;
    return true;
  }

  public void setBGMPitch(float pitch) {
    bgmPitch = pitch;
  }

  public void setReverb(int reverbType) {
    reverb = reverbType;
  }

  public void setVoiceChangerType(int voiceChangerType) {
    this.voiceChangerType = voiceChangerType;
  }
}
