/*
 * Builds the toggle tab from a layout holding two TabView children, labelled more and back, and
 * fills them in itself because their XML constructors only inflate the shared tab layout. Both
 * constructors inflate before calling initView, which needs those children to exist.
 */
package com.valralor.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valralor.library.R;

public class ToggleTabView extends LinearLayout {

  public ToggleTabView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.toggle_tab, this, true);

    initView();
  }

  public ToggleTabView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.toggle_tab, this, true);

    initView();
  }

  /**
   * More gets no divider and back a right divider. Both use SELECTOR_NONE rather than the light or
   * dark background the other tabs take.
   */
  private void initView() {
    TabView more = (TabView) findViewById(R.id.moreTabView);
    more.configureDivider(TabView.DIVIDER_NONE);
    more.configureSelector(getContext(), TabView.SELECTOR_NONE);
    more.configureTitle(getContext().getResources().getString(R.string.more_tab));
    more.configureIcon(R.drawable.tab_selector_more);

    TabView back = (TabView) findViewById(R.id.backTabView);
    back.configureDivider(TabView.DIVIDER_RIGHT);
    back.configureSelector(getContext(), TabView.SELECTOR_NONE);
    back.configureTitle(getContext().getResources().getString(R.string.back_tab));
    back.configureIcon(R.drawable.tab_selector_back);
  }
}
