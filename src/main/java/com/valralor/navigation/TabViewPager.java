/*
 * A ViewPager whose only addition is startPromoGalleryScroll, which finds the promo gallery among
 * the pager's pages by id and restarts its scrolling.
 */
package com.valralor.navigation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valralor.library.R;
import com.valralor.promos.PromoGallery;

/**
 * The pager behind the tab strip. The home page holds the promo gallery, which is restarted when
 * home is selected again.
 */
public class TabViewPager extends ViewPager {

  public TabViewPager(Context context) {
    super(context);
  }

  public TabViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Restarts the auto-scroll of the promo gallery, if a page holds one.
   */
  public void startPromoGalleryScroll() {
    // The search covers only the pages the pager has created so far; when the gallery's page is
    // not among them the result is null and the call does nothing.
    View gallery = findViewById(R.id.promoGallery);
    if (gallery instanceof PromoGallery) {
      ((PromoGallery) gallery).startScroll();
    }
  }
}
