/*
 * Binds HomeActivityDesign's locationView and mViewPager from a source view and wires taps on
 * locationView to onLocationClick. unbind undoes this and may be called only once.
 */
package com.selteza.mparivahan.activity;

import android.support.annotation.CallSuper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selteza.mparivahan.R;

public class HomeActivityDesign_ViewBinding implements Unbinder {
  private HomeActivityDesign target;

  /**
   * Kept so that unbind can detach the click listener set on it.
   */
  private View viewLocation;

  public HomeActivityDesign_ViewBinding(final HomeActivityDesign target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so binding fails early instead of
    // leaving a null field.
    view = Utils.findRequiredView(source, R.id.locationView, "field 'locationView' and method 'onLocationClick'");
    target.locationView = Utils.castView(view, R.id.locationView, "field 'locationView'", LinearLayout.class);
    viewLocation = view;
    // DebouncingOnClickListener drops clicks that arrive right after another, so a double tap runs
    // onLocationClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLocationClick();
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivityDesign target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationView = null;
    target.mViewPager = null;

    viewLocation.setOnClickListener(null);
    viewLocation = null;
  }
}
