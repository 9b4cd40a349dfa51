package com.tencent.liteav.demo.play;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Stand-in for the SuperPlayer module's player view, a renderer: it decodes and draws nothing, but
 * keeps the play state and play mode, has the player's controls as child buttons, and reports each
 * change to its callback as the player does.
 */
public class SuperPlayerView extends FrameLayout implements View.OnClickListener {

  public static final int PLAYMODE_WINDOW = 1;
  public static final int PLAYMODE_FULLSCREEN = 2;
  public static final int PLAYMODE_FLOAT = 3;

  public final Button backBtn, fullScreenBtn, lockBtn, danmuBtn, floatCloseBtn;
  public String playingUrl;
  public boolean paused, released;
  public int playMode = PLAYMODE_WINDOW, renderMode;
  protected boolean mDoubleClickEnabled = true;

  private final GestureDetector mGestureDetector;
  private OnSuperPlayerViewCallback mCallback;

  public interface OnSuperPlayerViewCallback {
    void onStartFullScreenPlay(SuperPlayerView view);

    void onStopFullScreenPlay(SuperPlayerView view);

    void onClickFloatCloseBtn(SuperPlayerView view);

    void onClickSmallReturnBtn(SuperPlayerView view);

    void onStartFloatWindowPlay(SuperPlayerView view);

    void onPlayStateLoading(SuperPlayerView view);

    void onPlayStatePlaying(SuperPlayerView view);

    void onPlayStatePause(SuperPlayerView view);

    void onPlayStateEnd(SuperPlayerView view);
  }

  public SuperPlayerView(Context context) {
    super(context);
    backBtn = addControl("backBtn", "Back", Gravity.TOP | Gravity.START);
    danmuBtn = addControl("danmuBtn", "Danmu", Gravity.TOP | Gravity.END);
    lockBtn = addControl("lockBtn", "Lock", Gravity.CENTER_VERTICAL | Gravity.START);
    fullScreenBtn = addControl("fullScreenBtn", "Full", Gravity.BOTTOM | Gravity.END);
    floatCloseBtn = addControl(null, "Close", Gravity.TOP | Gravity.END);
    floatCloseBtn.setVisibility(GONE);
    mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onDoubleTap(MotionEvent e) {
        if (!mDoubleClickEnabled) {
          return false;
        }
        if (paused) {
          onResume();
        } else {
          onPause();
        }
        return true;
      }
    });
  }

  private Button addControl(String name, String word, int gravity) {
    Button button = new Button(getContext());
    button.setTag(name);
    button.setText(word);
    button.setOnClickListener(this);
    addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
    return button;
  }

  public void setPlayerViewCallback(OnSuperPlayerViewCallback callback) {
    mCallback = callback;
  }

  public void playWithModel(SuperPlayerModel model) {
    if (model.url == null || model.url.isEmpty()) {
      return;
    }
    playingUrl = model.url;
    paused = false;
    mCallback.onPlayStateLoading(this);
    mCallback.onPlayStatePlaying(this);
  }

  public void onPause() {
    if (playingUrl != null) {
      paused = true;
      mCallback.onPlayStatePause(this);
    }
  }

  public void onResume() {
    if (playingUrl != null) {
      paused = false;
      mCallback.onPlayStatePlaying(this);
    }
  }

  public void resetPlayer() {
    if (playingUrl != null) {
      playingUrl = null;
      mCallback.onPlayStateEnd(this);
    }
  }

  public void release() {
    playingUrl = null;
    released = true;
  }

  public void setRenderMode(int renderMode) {
    this.renderMode = renderMode;
  }

  public void requestPlayMode(int mode) {
    SuperPlayerGlobalConfig config = SuperPlayerGlobalConfig.getInstance();
    if (mode == playMode || mode == PLAYMODE_FLOAT && !config.enableFloatWindow) {
      return;
    }
    if (playMode == PLAYMODE_FULLSCREEN) {
      mCallback.onStopFullScreenPlay(this);
    }
    playMode = mode;
    floatCloseBtn.setVisibility(mode == PLAYMODE_FLOAT ? VISIBLE : GONE);
    if (mode == PLAYMODE_FULLSCREEN) {
      mCallback.onStartFullScreenPlay(this);
    } else if (mode == PLAYMODE_FLOAT) {
      SuperPlayerGlobalConfig.TXRect rect = config.floatViewRect;
      layout(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
      mCallback.onStartFloatWindowPlay(this);
    }
  }

  @Override
  public void onClick(View control) {
    if (control == backBtn && playMode == PLAYMODE_WINDOW) {
      mCallback.onClickSmallReturnBtn(this);
    } else if (control == backBtn) {
      requestPlayMode(PLAYMODE_WINDOW);
    } else if (control == fullScreenBtn) {
      requestPlayMode(PLAYMODE_FULLSCREEN);
    } else if (control == floatCloseBtn) {
      mCallback.onClickFloatCloseBtn(this);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mGestureDetector.onTouchEvent(event);
    return true;
  }
}
