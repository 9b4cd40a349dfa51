/*
 * Checks, through the shared Host fixture, that the package registers exactly the module and the
 * two managers. It also checks that the module's init passes the licence URL and key to
 * TXLiveBase, and that the refused licence keeps startPusher from sending any event.
 */
package com.renleNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.tencent.rtmp.TXLiveBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TXLivePackageTest {

  @Rule
  public final TXLiveExample.Host host = new TXLiveExample.Host();

  @Test
  public void registersTheModuleAndBothViewsUnderTheirJavaScriptNames() {
    // Set.of compares the whole key sets, so an extra or renamed registration fails as well.
    assertEquals(Set.of("TXLiveModule"), host.modules.keySet());
    assertEquals(Set.of("TXViewPush", "TXViewSuper"), host.managers.keySet());
  }

  @Test
  public void initRecordsTheLicenceAndPushingStaysRefused() {
    host.module("TXLiveModule", TXLiveModule.class).init("http://localhost/licence", "key");
    assertEquals("http://localhost/licence", TXLiveBase.getInstance().licenceURL);
    assertEquals("key", TXLiveBase.getInstance().licenceKey);

    View push = host.create("TXViewPush");
    host.props(push, "source", "rtmp://localhost/live/test");
    host.command(push, "startPusher");
    // With the licence invalid, TXLivePusher.startPusher returns before its connect and push-begin
    // events, so host.events stays empty.
    assertFalse(TXLiveBase.getInstance().licenceValid);
    assertEquals(0, host.events.size());
  }
}
