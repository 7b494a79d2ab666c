/*
 * Binds five HomeActivity view fields from a source view and sends taps on three views to
 * onLocationClick, onMoreClick and onSearchClick. Each clickable view is kept in its own field so
 * that unbind can remove its listener. unbind then clears the target fields and refuses to run
 * twice.
 */
package com.selteza.mparivahan.activity;

import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selteza.mparivahan.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * These hold the clickable views, including moreView and rc_search, which have no matching field
   * on the target, so that unbind can reach them.
   */
  private View viewMore;

  private View viewLocation;

  private View viewSearch;

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    target.moreIcon = Utils.findRequiredViewAsType(source, R.id.ic_more, "field 'moreIcon'", ImageView.class);
    target.moreViewLayout = Utils.findRequiredViewAsType(source, R.id.moreViewLayout, "field 'moreViewLayout'", LinearLayout.class);
    // locationView is both a field and a click target, so it is looked up once and cast
    // separately.
    view = Utils.findRequiredView(source, R.id.locationView, "field 'locationView' and method 'onLocationClick'");
    target.locationView = Utils.castView(view, R.id.locationView, "field 'locationView'", LinearLayout.class);
    viewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLocationClick();
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.rc_no_et, "field 'searchView'", EditText.class);
    // moreView and rc_search are found only for their clicks; a missing id throws while binding.
    view = Utils.findRequiredView(source, R.id.moreView, "method 'onMoreClick'");
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMoreClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rc_search, "method 'onSearchClick'");
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSearchClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // Throws on a second call, because target is cleared before the fields, so this check catches
    // repeats.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.moreIcon = null;
    target.moreViewLayout = null;
    target.locationView = null;
    target.mViewPager = null;
    target.searchView = null;

    // Detaching the listeners drops their references to target.
    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;
  }
}
