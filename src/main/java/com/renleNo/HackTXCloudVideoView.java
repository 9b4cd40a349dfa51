/*
 * Adds a second measure and layout pass, posted to run after each layout request, which keeps the
 * view at its current bounds and lays out its children again, including ones added after React
 * Native's own pass.
 */
package com.renleNo;

import android.content.Context;
import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * React Native does not lay out child views that native code adds after the view is mounted, and
 * the SDK adds its render view into this one, so the view measures and lays itself out again.
 */
public class HackTXCloudVideoView extends TXCloudVideoView {

  /**
   * There is one runnable per view, so removeCallbacks cancels exactly the copy that was posted
   * earlier.
   */
  private final Runnable mMeasureAndLayout = measureAndLayout(this);

  public HackTXCloudVideoView(Context context) {
    super(context);
  }

  @Override
  public void requestLayout() {
    super.requestLayout();
    // Several requests before the next frame still give a single layout pass.
    removeCallbacks(mMeasureAndLayout);
    post(mMeasureAndLayout);
  }

  /**
   * Measures and lays out the view again at its own size.
   */
  static Runnable measureAndLayout(final View view) {
    return new Runnable() {
      @Override
      public void run() {
        // EXACTLY at the current width and height keeps the size React Native gave the view and
        // measures the children against it; before the first layout both are 0.
        view.measure(
          View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        // Passing the current edges leaves the position unchanged while onLayout runs again for
        // the children.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
      }
    };
  }
}
