/*
 * Tests the push manager TXViewPush through Host: each test creates one HackTXCloudVideoView and
 * reads the manager's private mLivePusher by reflection to see what reached the TXLivePusher,
 * whose fields record every call. Tests set props and send commands, then compare those fields and
 * host.events. Some tests set licenceValid on the TXLiveBase singleton to get past the licence
 * check, and it is cleared after each test.
 */
package com.renleNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyMap;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLivePusher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TXViewPushTest {

  @Rule
  public final TXLiveExample.Host host = new TXLiveExample.Host();
  @Rule
  public final TemporaryFolder folder = new TemporaryFolder();

  /**
   * TXViewPush creates a HackTXCloudVideoView; if it made any other type, the assignment in
   * createView would throw ClassCastException.
   */
  private HackTXCloudVideoView view;

  @Before
  public void createView() {
    view = host.create("TXViewPush");
  }

  @After
  public void dropLicence() {
    // TXLiveBase keeps its single instance in a static field, so a licence left valid could let a
    // later test's push begin.
    TXLiveBase.getInstance().licenceValid = false;
  }

  private TXLivePusher pusher() throws Exception {
    // mLivePusher is private to the manager, so reflection is the only way in, and renaming that
    // field breaks every test in this class.
    Field field = TXViewPush.class.getDeclaredField("mLivePusher");
    field.setAccessible(true);
    return (TXLivePusher) field.get(host.managers.get("TXViewPush"));
  }

  @Test
  public void previewReportsTheCameraOpenedOrFailing() throws Exception {
    // The first preview comes before the camera permission, so the pusher reports -1301. After the
    // grant, the second preview opens the camera, reports 1003 and makes this view the pusher's
    // previewView.
    host.props(view, "preview", true);
    shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    host.props(view, "preview", true);
    assertEquals(List.of("onTXViewPushError {code=-1301.0}", "onTXViewPushInit {code=1003.0}"), host.events);
    assertEquals(view, pusher().previewView);

    // A null preview stops the preview, which clears previewView.
    host.props(view, "preview", null);
    assertNull(pusher().previewView);
  }

  @Test
  public void pushesTheSourceOnlyWhenLicensedAndGiven() throws Exception {
    // The licence is valid, so the pusher would start even with a null URL. pushing staying false
    // therefore shows that the manager skips startPusher both with no source and with the source
    // set to null.
    TXLiveBase.getInstance().licenceValid = true;
    host.command(view, "startPusher");
    host.props(view, "source", null);
    host.command(view, "startPusher");
    assertFalse(pusher().pushing);

    host.props(view, "source", "rtmp://localhost/live/test");
    host.command(view, "startPusher");
    // Only 1002 appears: the pusher also sends 1001, CONNECT_SUCC, which the manager does not pass
    // on, as the listed-codes test shows.
    assertEquals(List.of("onTXViewPushBegin {code=1002.0}"), host.events);
    assertEquals("rtmp://localhost/live/test", pusher().pushUrl);

    host.props(view, "pause", true);
    assertTrue(pusher().paused);
    // A null pause resumes the push, just as false would.
    host.props(view, "pause", null);
    assertFalse(pusher().paused);
    host.command(view, "switchCamera");
    // The pusher starts on the front camera, so one switchCamera leaves frontCamera false.
    assertFalse(pusher().frontCamera);

    host.command(view, "sendMessageEx", "hi");
    // The text reaches the pusher as its UTF-8 bytes, and the pusher keeps it only while pushing,
    // which is the case here.
    assertArrayEquals("hi".getBytes("UTF-8"), pusher().message);

    shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // The preview is started again so the test can see stopPusher stop it too: previewView returns
    // to null.
    host.props(view, "preview", true);
    host.command(view, "stopPusher");
    assertFalse(pusher().pushing);
    assertNull(pusher().previewView);
  }

  @Test
  public void videoAndBeautyPropsReachThePusherAsMapped() throws Exception {
    TXLivePusher pusher = pusher();
    // The props sent are 0, 1, 2 and 7, so 0 gives quality 1, 1 gives 2, 2 gives 3, and 7, past
    // those, also gives 3.
    int[] qualities = {1, 2, 3, 3};
    for (int prop = 0; prop < 4; prop++) {
      host.props(view, "setVideoQuality", prop == 3 ? 7 : prop);
      assertEquals(qualities[prop], pusher.videoQuality);
    }
    host.props(view, "setRenderRotation", 1, "setZoom", 3, "setBeautyStyle", 2, "setBeautyLevel", 4,
        "setWhitenessLevel", 5, "setRuddyLevel", 6);
    // Zoom 0 and zoom 6, one below 1 and one above TXLivePusher.MAX_ZOOM of 5, never reach
    // setZoom, so zoom stays at 3.
    host.props(view, "setZoom", 0);
    host.props(view, "setZoom", 6);
    // Rotation prop 1 reaches the pusher as 90 degrees.
    assertEquals(90, pusher.renderRotation);
    assertEquals(3, pusher.zoom);
    assertEquals(2, pusher.beautyStyle);
    // The beauty levels reach the pusher as floats, through getBeautyManager, which returns the
    // pusher itself.
    assertEquals(List.of(4f, 5f, 6f), List.of(pusher.beautyLevel, pusher.whitenessLevel, pusher.ruddyLevel));
  }

  @Test
  public void filterBecomesTheFetchedImageAndABlankUriClearsIt() throws Exception {
    // A real 6 by 4 PNG is written so the image pipeline can decode it and its size can be
    // checked.
    File png = folder.newFile("filter.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    host.props(view, "setFilter", JavaOnlyMap.of("uri", "file://" + png));
    // The fetch delivers later, off the calling thread, so the loop sleeps 20 ms and drains the
    // main looper up to 100 times, about two seconds, until the filter arrives.
    for (int i = 0; i < 100 && pusher().filter == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(List.of(6, 4), List.of(pusher().filter.getWidth(), pusher().filter.getHeight()));

    // A URI of only spaces counts as blank and clears the filter at once, without a fetch.
    host.props(view, "setFilter", JavaOnlyMap.of("uri", "  "));
    assertNull(pusher().filter);
  }

  @Test
  public void playingBgmReportsStartProgressAndCompletion() throws Exception {
    // Ten zero bytes are enough: the pusher does not decode audio, so it reports progress and
    // duration as the file length, 10.
    File bgm = folder.newFile("bgm.mp3");
    try (FileOutputStream out = new FileOutputStream(bgm)) {
      out.write(new byte[10]);
    }
    host.props(view, "sourceBGM", bgm.getPath());
    host.props(view, "playBGM", true);
    // The missing file makes the second play fail at once, with onBGMComplete code -1.
    host.props(view, "sourceBGM", bgm.getPath() + ".missing");
    host.props(view, "playBGM", true);
    host.props(view, "pauseBGM", true);
    assertTrue(pusher().bgmPaused);
    // Both props arrive in one update: pauseBGM false resumes the music and playBGM false stops
    // it.
    host.props(view, "pauseBGM", false, "playBGM", false);
    assertFalse(pusher().bgmPaused);
    assertTrue(pusher().bgmStopped);
    assertEquals(List.of("onBGMStart {}", "onBGMProgress {duration=10.0, progress=10.0}",
        "onBGMComplete {code=0.0}", "onBGMComplete {code=-1.0}"), host.events);
  }

  @Test
  public void eachListedPushCodeReachesJavaScriptUnderItsName() {
    // The test calls the manager's listener method directly, without the pusher, to check the
    // table from codes to names.
    TXViewPush manager = (TXViewPush) host.managers.get("TXViewPush");
    // Several codes share one JavaScript name, and each event carries its own code under code.
    Map<String, int[]> listed = Map.of("onTXViewPushBegin", new int[] {1002},
        "onTXViewPushInit", new int[] {1003},
        "onTXViewPushError", new int[] {-1309, -1308, -1307, -1305, -1304, -1303, -1302, -1301},
        "onTXViewPushWarn", new int[] {1102, 1103, 1104, 1107, 3001, 3002, 3003, 3005},
        "onTXViewPushNetBusy", new int[] {1101},
        "onTXViewPushDisconnect", new int[] {3004});
    for (Map.Entry<String, int[]> name : listed.entrySet()) {
      for (int code : name.getValue()) {
        host.events.clear();
        manager.onPushEvent(code, new Bundle());
        assertEquals(List.of(name.getKey() + " {code=" + (double) code + "}"), host.events);
      }
    }
    // 1001 is not listed, and it sends nothing.
    host.events.clear();
    manager.onPushEvent(1001, new Bundle());
    assertEquals(List.of(), host.events);
  }

  @Test
  public void destroyViewAndDroppingTheViewDestroyIt() throws Exception {
    // The command alone, without dropping the view, marks it destroyed.
    host.command(view, "destroyView");
    assertTrue(view.destroyed);

    // destroyed is reset so that the drop below has to set it again. The licence is made valid so
    // that a push is running when the view is dropped, and the drop has to stop it.
    view.destroyed = false;
    TXLiveBase.getInstance().licenceValid = true;
    host.props(view, "source", "rtmp://localhost/live/test");
    host.command(view, "startPusher");
    host.drop(view);
    assertFalse(pusher().pushing);
    assertTrue(view.destroyed);
  }
}
