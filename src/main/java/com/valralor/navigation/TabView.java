/*
 * Draws one tab indicator from the shared tab layout: a title, an icon, an optional left or right
 * divider and one of three background selectors. The coded constructor fills in all four at once.
 * The two XML constructors only inflate the layout and leave those calls to their owner, as
 * ToggleTabView does. Each title is sized to a fifth of the tab strip's width as last measured by
 * TabWidgetScrollView.
 */
package com.valralor.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

public class TabView extends FrameLayout {

  public static final int DIVIDER_NONE = 0;
  public static final int DIVIDER_LEFT = 1;
  public static final int DIVIDER_RIGHT = 2;

  public static final int SELECTOR_NONE = 0;
  public static final int SELECTOR_LIGHT = 1;
  public static final int SELECTOR_DARK = 2;

  public TabView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.tab, this, true);
  }

  public TabView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    LayoutInflater.from(context).inflate(R.layout.tab, this, true);
  }

  public TabView(Context context, String title, int icon, int divider,
      int selector) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.tab, this, true);

    configureTitle(title);
    configureIcon(icon);
    configureDivider(divider);
    configureSelector(context, selector);
  }

  /**
   * Reads the static strip width, which is 0 until the strip has been measured; a 1000-pixel strip
   * gives 200-pixel titles. The title is resized only when this view's own width differs from that
   * fifth.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    int titleWidth = TabWidgetScrollView.width / 5;

    if (w != titleWidth) {
      TextView titleTextView = (TextView) findViewById(R.id.title);
      ViewGroup.LayoutParams params = titleTextView.getLayoutParams();
      params.width = titleWidth;
      titleTextView.setLayoutParams(params);
    }
  }

  public void configureTitle(String title) {
    TextView titleTextView = (TextView) findViewById(R.id.title);
    titleTextView.setTypeface(TypefaceManager.title);
    titleTextView.setText(title);
  }

  public void configureIcon(int icon) {
    ImageView iconImageView = (ImageView) findViewById(R.id.icon);
    iconImageView.setImageResource(icon);
  }

  /**
   * Any value other than the three constants changes nothing, so both dividers keep the visibility
   * set by the layout.
   */
  public void configureDivider(int divider) {
    View leftDivider = findViewById(R.id.leftDivider);
    View rightDivider = findViewById(R.id.rightDivider);

    switch (divider) {
    case DIVIDER_NONE:
      leftDivider.setVisibility(View.GONE);
      rightDivider.setVisibility(View.GONE);
      break;

    case DIVIDER_LEFT:
      leftDivider.setVisibility(View.VISIBLE);
      rightDivider.setVisibility(View.GONE);
      break;

    case DIVIDER_RIGHT:
      leftDivider.setVisibility(View.GONE);
      rightDivider.setVisibility(View.VISIBLE);
      break;
    }
  }

  /**
   * An unknown selector leaves the background unchanged; each known one loads its drawable through
   * the given context's resources.
   */
  public void configureSelector(Context context, int selector) {
    View background = findViewById(R.id.background);

    switch (selector) {
    case SELECTOR_NONE:
      background.setBackgroundDrawable(context.getResources().getDrawable(
          R.drawable.tab_background_selector_none));
      break;

    case SELECTOR_LIGHT:
      background.setBackgroundDrawable(context.getResources().getDrawable(
          R.drawable.tab_background_selector_light));
      break;

    case SELECTOR_DARK:
      background.setBackgroundDrawable(context.getResources().getDrawable(
          R.drawable.tab_background_selector_dark));
      break;
    }
  }
}
