/*
 * Hosts the tab strip in a horizontal scroller that only code can move, and records arrow-key
 * scroll attempts for TabManager to read.
 */
package com.valralor.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class TabWidgetScrollView extends HorizontalScrollView {

  /**
   * Shared static, written on every resize and read by every TabView to size its title; it holds
   * the width of whichever instance was measured last.
   */
  public static int width = 0;
  private boolean didArrowScroll;

  public TabWidgetScrollView(Context context) {
    super(context);
  }

  public TabWidgetScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TabWidgetScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    width = w;
  }

  public float getViewWidth() {
    return width;
  }
  
  public float getTabWidth() {
    // Integer maths: (1004 - 4) / 5 gives 200; returns 0 before the first measure.
    return (width == 0) ? 0 : ((width - 4) / 5);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // Not consuming touches leaves the strip with no drag scrolling.
    return false;
  }

  /**
   * Skips the built-in scroll entirely; the flag tells TabManager.toggle that focus reached the
   * toggle by keys, and TabManager clears it.
   */
  @Override
  public boolean arrowScroll(int direction) {
    didArrowScroll = true;
    return false;
  }

  public boolean didArrowScroll() {
    return didArrowScroll;
  }

  public void setDidArrowScroll(boolean didArrowScroll) {
    this.didArrowScroll = didArrowScroll;
  }
}
