/*
 * Bridges a camera live-push SDK into React Native as a view manager. createViewInstance builds
 * the video view together with a pusher, its config and its beauty manager, and registers this
 * class for push and background-music callbacks. Props from JavaScript map onto pusher and
 * beauty-manager setters, while commands start or stop pushing, switch camera, destroy the view or
 * send a message. SDK callbacks become direct events, named by the Events constants and sent to
 * the current view's id. All of this state lives in instance fields, so each new view replaces the
 * pusher and view that later props, commands and callbacks act on.
 */
package com.renleNo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class TXViewPush extends SimpleViewManager<HackTXCloudVideoView> implements ITXLivePushListener, TXLivePusher.OnBGMNotify {

  private static final String REACT_CLASS = "TXViewPush";
  private static final String TAG = "TXViewPush";

  /**
   * Push URL stored by the source prop. start() does nothing while it is null or empty, so source
   * must be set before the startPusher command.
   */
  private String pushSrc = "";
  /**
   * Background-music path from the sourceBGM prop, read by playBGM; an empty string is passed if
   * the prop was never set.
   */
  private String BGMSrc = "";

  private Context mContext;
  /**
   * Emitter for direct events to JavaScript, addressed by the view id in each SDK callback.
   */
  private RCTEventEmitter mEventEmitter;


  private TXLivePusher mLivePusher;
  private TXLivePushConfig mPushConfig;
  private HackTXCloudVideoView mPusherView;
  private TXBeautyManager mBeautyManager;


  @Override
  protected HackTXCloudVideoView createViewInstance(ThemedReactContext reactContext) {
    this.mContext = reactContext;
    this.mEventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
    mPusherView = new HackTXCloudVideoView(reactContext);

    mLivePusher = new TXLivePusher(reactContext);
    mPushConfig = new TXLivePushConfig();
    // The beauty manager comes from this pusher, so the beauty props below act on the pusher
    // created here.
    mBeautyManager = mLivePusher.getBeautyManager();
    mLivePusher.setConfig(mPushConfig);
    // This class receives push events and background-music callbacks, which onPushEvent and the
    // onBGM methods forward to JavaScript.
    mLivePusher.setPushListener(this);
    mLivePusher.setBGMNofify(this);

    return mPusherView;
  }

  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Registers each Events name as both the event key and its registrationName. JavaScript
    // handler props with those exact names then receive what receiveEvent emits under the same
    // strings.
    MapBuilder.Builder builder = MapBuilder.builder();
    for (Events event : Events.values()) {
      builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
    }
    return builder.build();
  }

  @Override
  public void onDropViewInstance(HackTXCloudVideoView view) {
    // Pushing and camera preview are stopped first, then the video view's onDestroy runs, and only
    // then does the base class drop the view.
    stop();
    destroy();
    super.onDropViewInstance(view);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public void receiveCommand(final HackTXCloudVideoView view, String command, final ReadableArray params) {
    Log.i(TAG, "receiveCommand: " + command);
    // Unknown command names match no case and leave only the log line above.
    switch (command) {
      case "startPusher":
        start();
        break;
      case "stopPusher":
        stop();
        break;
      case "switchCamera":
        mLivePusher.switchCamera();
        break;
      case "destroyView":
        destroy();
        break;
      case "sendMessageEx":
        try {
          // The first command argument is sent as UTF-8 bytes; if encoding fails, the stack trace
          // is printed and nothing is sent.
          mLivePusher.sendMessageEx(params.getString(0).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
        break;
    }
  }


  @ReactProp(name = "source")
  public void setSrc(HackTXCloudVideoView view, String src) {
    pushSrc = src;
  }

  @ReactProp(name = "preview")
  public void preview(HackTXCloudVideoView view, Boolean isPreview) {
    // A null prop, as when the prop is cleared from JavaScript, counts as false and stops the
    // camera preview, passing true just as stop() does.
    if (isPreview != null && isPreview) {
      mLivePusher.startCameraPreview(mPusherView);
    } else {
      mLivePusher.stopCameraPreview(true);
    }
  }

  //pausePusher()：暂停推流
  //resumePusher()：恢复被pausePusher()暂停的推流
  @ReactProp(name = "pause")
  public void setPause(HackTXCloudVideoView view, Boolean isPause) {
    // true pauses, and false or a cleared prop resumes.
    if (isPause != null && isPause) {
      mLivePusher.pausePusher();
    } else {
      mLivePusher.resumePusher();
    }
  }


  //setVideoQuality：推流质量
  //1：标清，2：高清，3：超清
  @ReactProp(name = "setVideoQuality")
  public void setVideoQuality(HackTXCloudVideoView view, int quality) {
    // Maps the JavaScript index 0, 1 or 2 onto SDK quality 1, 2 or 3 (prop 1 gives 2), with both
    // boolean flags false; any other value leaves the quality unchanged.
    switch (quality) {
      case 0:
        mLivePusher.setVideoQuality(1, false, false);
        break;
      case 1:
        mLivePusher.setVideoQuality(2, false, false);
        break;
      case 2:
        mLivePusher.setVideoQuality(3, false, false);
        break;
    }

  }

  @ReactProp(name = "setMirror")
  public void setMirror(HackTXCloudVideoView view, boolean isMirror) {
    mLivePusher.setMirror(isMirror);
  }

  //HOME_ORIENTATION_DOWN = 0;   // home 键在正下方
  //HOME_ORIENTATION_RIGHT = 1; // home 键在正右边
  @ReactProp(name = "setRenderRotation")
  public void setRenderRotation(HackTXCloudVideoView view, int rotation) {
    // Prop 0 sets rotation 0 and prop 1 sets 90; other values are ignored and leave the rotation
    // as it was.
    switch (rotation) {
      case 0:
        mLivePusher.setRenderRotation(0);
        break;
      case 1:
        mLivePusher.setRenderRotation(90);
        break;
    }
  }

  @ReactProp(name = "turnOnFlashLight")
  public void turnOnFlashLight(HackTXCloudVideoView view, boolean isOn) {
    mLivePusher.turnOnFlashLight(isOn);
  }

  //setZoom：调整镜头焦距，支持实时调整。
  @ReactProp(name = "setZoom")
  public void setZoom(HackTXCloudVideoView view, int zoomLevel) {
    // Levels below 1 or above getMaxZoom() are dropped, leaving the current zoom unchanged;
    // with a max of 5, only 1 to 5 apply.
    if (!(zoomLevel < 1 || zoomLevel > mLivePusher.getMaxZoom())) {
      mLivePusher.setZoom(zoomLevel);
    }
  }

  //setBeautyStyle：美颜风格设置
  @ReactProp(name = "setBeautyStyle")
  public void setBeautyStyle(HackTXCloudVideoView view, int style) {
    // Beauty values go straight to the beauty manager taken from the pusher in createViewInstance,
    // with no range check here.
    mBeautyManager.setBeautyStyle(style);
  }

  //setBeautyLevel：磨皮效果
  @ReactProp(name = "setBeautyLevel")
  public void setBeautyLevel(HackTXCloudVideoView view, int beautyLevel) {
    mBeautyManager.setBeautyLevel(beautyLevel);
  }

  //setWhitenessLevel：美白效果
  @ReactProp(name = "setWhitenessLevel")
  public void setWhitenessLevel(HackTXCloudVideoView view, int whitenessLevel) {
    mBeautyManager.setWhitenessLevel(whitenessLevel);
  }

  //setRuddyLevel：红润效果
  @ReactProp(name = "setRuddyLevel")
  public void setRuddyLevel(HackTXCloudVideoView view, int ruddyLevel) {
    mBeautyManager.setRuddyLevel(ruddyLevel);
  }

  //setFilter：滤镜效果
  @ReactProp(name = "setFilter")
  public void setFilter(HackTXCloudVideoView view, ReadableMap source) {

    // A missing, null or blank uri clears the filter. Otherwise the image is loaded through Fresco
    // and applied when the bitmap arrives, which is after this prop call returns.
    if (source == null || !source.hasKey("uri") || isNullOrEmpty(source.getString("uri"))) {
      mLivePusher.setFilter(null);
    } else {
      // If loading fails, the callback receives null, which also clears the filter.
      getImageFromUri(Uri.parse(source.getString("uri")), null, new ImageCallback() {
        @Override
        public void invoke(Bitmap bitmap) {
          mLivePusher.setFilter(bitmap);
        }
      });
    }
  }

  //setSpecialRatio：调整背景素材（LUT）颜色的渲染程度
  @ReactProp(name = "setSpecialRatio")
  public void setSpecialRatio(HackTXCloudVideoView view, float rate) {
    // The value is passed through unchanged, as it is for the mute, volume, pitch, reverb and
    // voice-changer props below.
    mLivePusher.setSpecialRatio(rate);
  }

  //setMute：设置是否开启静音。
  @ReactProp(name = "setMute")
  public void setMute(HackTXCloudVideoView view, boolean isMute) {
    mLivePusher.setMute(isMute);
  }

  @ReactProp(name = "sourceBGM")
  public void sourceBGM(HackTXCloudVideoView view, String bgmSrc) {
    BGMSrc = bgmSrc;
  }

  //playBGM：开始在推流时播放背景音乐
  //stopBGM：停止在推流时播放背景音乐
  @ReactProp(name = "playBGM")
  public void playBGM(HackTXCloudVideoView view, boolean isPlay) {
    // true starts the BGMSrc last stored by sourceBGM; false stops playback rather than pausing
    // it, which pauseBGM handles.
    if (isPlay) {
      mLivePusher.playBGM(BGMSrc);
    } else {
      mLivePusher.stopBGM();
    }
  }


  //pauseBGM：暂停在推流时播放背景音乐。
  //resumeBGM：恢复播放背景音乐。
  @ReactProp(name = "pauseBGM")
  public void pauseBGM(HackTXCloudVideoView view, boolean bgmPauseOrResume) {
    // true pauses the current music and false resumes it; neither changes BGMSrc.
    if (bgmPauseOrResume) {
      mLivePusher.pauseBGM();
    } else {
      mLivePusher.resumeBGM();
    }
  }

  //setBGMVolume：调节背景音乐的音量大小
  //setMicVolume：调整麦克风录进来的音量大小
  @ReactProp(name = "setBGMVolume")
  public void setBGMVolume(HackTXCloudVideoView view, float volume) {
    mLivePusher.setBGMVolume(volume);
  }

  @ReactProp(name = "setMicVolume")
  public void setMicVolume(HackTXCloudVideoView view, float volume) {
    mLivePusher.setMicVolume(volume);
  }

  //setBGMPitch：设置当前播放背景音乐的音调
  @ReactProp(name = "setBgmPitch")
  public void setBgmPitch(HackTXCloudVideoView view, float pitch) {
    mLivePusher.setBGMPitch(pitch);
  }

  //setReverb：混响音效设置
  @ReactProp(name = "setReverb")
  public void setReverb(HackTXCloudVideoView view, int reverbType) {
    mLivePusher.setReverb(reverbType);
  }

  //setVoiceChangerType：变声设置
  @ReactProp(name = "setVoiceChangerType")
  public void setVoiceChangerType(HackTXCloudVideoView view, int voiceChangerType) {
    mLivePusher.setVoiceChangerType(voiceChangerType);
  }


  private void start() {
    // Skips pushing without any event to JavaScript when no source has been set.
    if (pushSrc == null || pushSrc.isEmpty()) return;
    mLivePusher.startPusher(pushSrc);
  }

  private void stop() {
    // The camera preview is stopped along with the push, both for the stopPusher command and when
    // the view is dropped.
    mLivePusher.stopPusher();
    mLivePusher.stopCameraPreview(true);
  }

  private void destroy() {
    // Only the video view is destroyed; the pusher object stays in its field.
    mPusherView.onDestroy();

  }

  @Override
  public void onPushEvent(int code, Bundle bundle) {
    Log.i(TAG, "onPushEvent: " + code);

    // Every payload carries the raw SDK code under code, so JavaScript can tell apart the codes
    // grouped into one event.
    WritableMap event = Arguments.createMap();
    event.putInt("code", code);

    // Codes are grouped into init, begin, error, warning, network-busy and disconnect events; any
    // code not listed here is only logged.
    switch (code) {
      case 1002:
        mEventEmitter.receiveEvent(mPusherView.getId(), Events.PUSHBEGIN.toString(), event);
        break;
      case 1003:
        mEventEmitter.receiveEvent(mPusherView.getId(), Events.PUSHINIT.toString(), event);
        break;
      case -1309:
      case -1308:
      case -1307:
      case -1305:
      case -1304:
      case -1303:
      case -1302:
      case -1301:
        mEventEmitter.receiveEvent(mPusherView.getId(), Events.PUSHERROR.toString(), event);
        break;
      case 1102:
      case 1103:
      case 1104:
      case 1107:
      case 3001:
      case 3002:
      case 3003:
      case 3005:
        mEventEmitter.receiveEvent(mPusherView.getId(), Events.PUSHWARN.toString(), event);
        break;
      case 1101:
        mEventEmitter.receiveEvent(mPusherView.getId(), Events.PUSHNETBUSY.toString(), event);
        break;
      case 3004:
        mEventEmitter.receiveEvent(mPusherView.getId(), Events.PUSHDISCONNECT.toString(), event);
        break;
    }
  }

  /**
   * Network status reports are received but not forwarded to JavaScript.
   */
  @Override
  public void onNetStatus(Bundle bundle) {

  }


  @Override
  public void onBGMStart() {
    // Start is signalled with an empty payload.
    WritableMap event = Arguments.createMap();
    mEventEmitter.receiveEvent(mPusherView.getId(), Events.BGMSTART.toString(), event);
  }

  @Override
  public void onBGMProgress(long progress, long duration) {
    WritableMap event = Arguments.createMap();
    // WritableMap has no long setter, so progress and duration are sent as doubles.
    event.putDouble("progress", progress);
    event.putDouble("duration", duration);
    mEventEmitter.receiveEvent(mPusherView.getId(), Events.BGMPROGRESS.toString(), event);

  }

  @Override
  public void onBGMComplete(int errCode) {
    WritableMap event = Arguments.createMap();
    // The SDK's error code is passed on unchanged under code.
    event.putInt("code", errCode);
    mEventEmitter.receiveEvent(mPusherView.getId(), Events.BGMCOMPLETE.toString(), event);
  }

  /**
   * Each constant holds the JavaScript event name that toString returns, used both when exporting
   * event types and when emitting events.
   */
  private enum Events {
    PUSHINIT("onTXViewPushInit"),
    PUSHBEGIN("onTXViewPushBegin"),
    PUSHERROR("onTXViewPushError"),
    PUSHWARN("onTXViewPushWarn"),
    PUSHDISCONNECT("onTXViewPushDisconnect"),
    PUSHNETBUSY("onTXViewPushNetBusy"),
    BGMSTART("onBGMStart"),
    BGMPROGRESS("onBGMProgress"),
    BGMCOMPLETE("onBGMComplete");

    private final String mName;

    Events(final String name) {
      mName = name;
    }

    @Override
    public String toString() {
      return mName;
    }

  }

  private boolean isNullOrEmpty(final String s) {
    // Whitespace-only strings count as empty, so a uri of spaces clears the filter.
    return (s == null || s.trim().isEmpty());
  }


  private interface ImageCallback {
    void invoke(Bitmap bitmap);
  }

  /**
   * Fetches and decodes the image at uri through the Fresco pipeline, resizing it only when
   * resizeOptions is non-null (setFilter passes null). It then reports the bitmap, or null on
   * failure, to the callback.
   */
  private void getImageFromUri(Uri uri, ResizeOptions resizeOptions, final ImageCallback imageCallback) {
    ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);

    if (resizeOptions != null) {
      imageRequestBuilder = imageRequestBuilder.setResizeOptions(resizeOptions);
    }

    ImageRequest imageRequest = imageRequestBuilder.build();

    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, null);

    final BaseBitmapDataSubscriber bitmapSubscriber =
      new BaseBitmapDataSubscriber() {

        @Override
        protected void onNewResultImpl(Bitmap bitmap) {
          imageCallback.invoke(bitmap);
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
          imageCallback.invoke(null);
        }
      };

    // The subscriber runs on the UI-thread immediate executor, so the callback runs on the main
    // thread.
    dataSource.subscribe(bitmapSubscriber, UiThreadImmediateExecutorService.getInstance());
  }
}
