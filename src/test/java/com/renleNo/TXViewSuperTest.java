/*
 * Tests the player manager TXViewSuper through Host, using the SuperPlayerView under stubs, whose
 * callbacks the manager turns into events. Each test sets props and sends commands, then checks
 * host.events in order and reads the view's public fields and buttons: play state, render mode,
 * play mode, the float window settings and the visibility of the controls.
 */
package com.renleNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TXViewSuperTest {

  /**
   * Every event name is this prefix followed by the callback's name without its leading on, so
   * onPlayStatePlaying becomes onTXViewSuperPlayStatePlaying.
   */
  private static final String E = "onTXViewSuper";

  @Rule
  public final TXLiveExample.Host host = new TXLiveExample.Host();

  private HackSuperPlayerView view;

  @Before
  public void createView() {
    view = host.create("TXViewSuper");
  }

  private void doubleTap() {
    // Down, up, down, up, 60 ms apart at one point, put the second down 120 ms after the first,
    // within the system double-tap timeout, so the gesture detector sees one double tap.
    long start = SystemClock.uptimeMillis();
    for (int i = 0; i < 4; i++) {
      int action = i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
      view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60 * i, action, 10, 10, 0));
    }
  }

  @Test
  public void sourcePlaysAndPauseAndStopReportTheirStates() {
    // Traced: source gives Loading and Playing; pause true gives Pause, false gives Playing, true
    // gives Pause again, and null gives Playing, so null resumes; stopSuper gives End; startSuper
    // plays the same source again, giving Loading and Playing.
    host.props(view, "source", "http://localhost/test.mp4");
    host.props(view, "pause", true);
    host.props(view, "pause", false);
    host.props(view, "pause", true);
    host.props(view, "pause", null);
    host.command(view, "stopSuper");
    host.command(view, "startSuper");
    assertEquals(List.of(E + "PlayStateLoading {}", E + "PlayStatePlaying {}", E + "PlayStatePause {}",
        E + "PlayStatePlaying {}", E + "PlayStatePause {}", E + "PlayStatePlaying {}", E + "PlayStateEnd {}", E + "PlayStateLoading {}", E + "PlayStatePlaying {}"),
        host.events);

    // Mode 5 does not reach the player, so renderMode stays 1.
    host.props(view, "setRenderMode", 1);
    host.props(view, "setRenderMode", 5);
    assertEquals(1, view.renderMode);
  }

  @Test
  public void playModesAndTheirButtonsReachJavaScript() {
    // Traced: mode 2 starts full screen; mode 1 stops it; the back button in window mode sends
    // ClickSmallReturnBtn; mode 3 with the float window turned off sends nothing; after the float
    // window is enabled and given a rect, mode 3 sends StartFloatWindowPlay, and the close button
    // then sends ClickFloatCloseBtn.
    host.command(view, "requestPlayMode", 2);
    host.command(view, "requestPlayMode", 1);
    view.backBtn.performClick();
    host.props(view, "enableFloatWindow", false);
    host.command(view, "requestPlayMode", 3);
    host.props(view, "enableFloatWindow", true);
    // The rect is stored in the shared SuperPlayerGlobalConfig instance, which the assertion below
    // reads back field by field.
    host.props(view, "floatWindowRect", JavaOnlyMap.of("x", 1, "y", 2, "width", 300, "height", 200));
    host.command(view, "requestPlayMode", 3);
    view.floatCloseBtn.performClick();
    assertEquals(List.of(E + "StartFullScreenPlay {}", E + "StopFullScreenPlay {}",
        E + "ClickSmallReturnBtn {}", E + "StartFloatWindowPlay {}", E + "ClickFloatCloseBtn {}"), host.events);
    SuperPlayerGlobalConfig.TXRect rect = SuperPlayerGlobalConfig.getInstance().floatViewRect;
    assertEquals(List.of(1, 2, 300, 200), List.of(rect.x, rect.y, rect.width, rect.height));
  }

  @Test
  public void disablePropsHideTheirControlAndTurnTheDoubleTapOff() {
    // Each disable prop hides only the control with its tag, the other two stay visible, and false
    // shows the control again.
    host.props(view, "disableLockBtn", true);
    host.props(view, "disableBackBtn", true);
    assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE), List.of(view.lockBtn.getVisibility(),
        view.backBtn.getVisibility(), view.fullScreenBtn.getVisibility(), view.danmuBtn.getVisibility()));
    host.props(view, "disableLockBtn", false);
    assertEquals(View.VISIBLE, view.lockBtn.getVisibility());

    // A source has to be playing, because the player's pause and resume act only while a URL is
    // set. With the double tap off, the first pair of taps sends nothing; once it is on, the
    // second pair pauses, so only Pause follows Loading and Playing.
    host.props(view, "source", "http://localhost/test.mp4", "disableDoubleClick", true);
    doubleTap();
    host.props(view, "disableDoubleClick", false);
    doubleTap();
    assertEquals(List.of(E + "PlayStateLoading {}", E + "PlayStatePlaying {}", E + "PlayStatePause {}"), host.events);
  }

  @Test
  public void destroyViewReleasesAndDroppingTheViewEndsAndReleasesThePlayer() {
    host.command(view, "destroyView");
    assertTrue(view.released);

    // released is reset so that the drop has to release the player on its own; with the source
    // playing, the drop sends PlayStateEnd after Loading and Playing, at index 2.
    view.released = false;
    host.props(view, "source", "http://localhost/test.mp4");
    host.drop(view);
    assertEquals(E + "PlayStateEnd {}", host.events.get(2));
    assertTrue(view.released);
  }
}
