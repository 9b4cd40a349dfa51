/*
 * Adds to the player view a flag for its double-tap handling, a show-or-hide switch for a control
 * found by its tag, and a second measure and layout pass that each layout request posts, built by
 * HackTXCloudVideoView.measureAndLayout.
 */
package com.renleNo;

import android.content.Context;
import android.view.View;

import com.tencent.liteav.demo.play.SuperPlayerView;

/**
 * The player view that TXViewSuper hands to React Native: it lets the manager turn the double tap
 * and the named controls off, and lays out the children that the player adds.
 */
public class HackSuperPlayerView extends SuperPlayerView {

  // Null while SuperPlayerView's constructor adds its controls, which also requests a layout.
  private final Runnable mMeasureAndLayout = HackTXCloudVideoView.measureAndLayout(this);

  public HackSuperPlayerView(Context context) {
    super(context);
  }

  public void toggleDoubleClick(boolean enabled) {
    mDoubleClickEnabled = enabled;
  }

  /**
   * Shows or hides the control tagged with the name: danmuBtn, lockBtn, fullScreenBtn or backBtn.
   * Any other name changes nothing.
   */
  public void toggleViewByName(String name, boolean enabled) {
    // The first view in this view's tree whose tag equals the name wins, and a null name finds
    // nothing, so it also changes nothing.
    View view = findViewWithTag(name);
    if (view != null) {
      view.setVisibility(enabled ? VISIBLE : GONE);
    }
  }

  @Override
  public void requestLayout() {
    super.requestLayout();
    // Field initialisers run only after super(context) returns, so the layout requests made in
    // that constructor skip the post.
    if (mMeasureAndLayout != null) {
      removeCallbacks(mMeasureAndLayout);
      post(mMeasureAndLayout);
    }
  }
}
