/*
 * Connects SelectCityActivity's annotated fields and its icon click handler to the views of the
 * given root, and undoes all of it in unbind.
 */
package com.selteza.mparivahan.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selteza.mparivahan.R;

public class SelectCityActivity_ViewBinding implements Unbinder {
  private SelectCityActivity target;

  private View searchIconView;

  public SelectCityActivity_ViewBinding(final SelectCityActivity target, View source) {
    this.target = target;

    View view;
    // If a required id is missing or of the wrong type, ButterKnife throws with the quoted field
    // description.
    target.searchLabel = Utils.findRequiredViewAsType(source, R.id.searchLabel, "field 'searchLabel'", TextView.class);
    target.searchTxt = Utils.findRequiredViewAsType(source, R.id.searchTxt, "field 'searchTxt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_icon, "field 'searchIcon' and method 'onSearchIconClick'");
    target.searchIcon = Utils.castView(view, R.id.search_icon, "field 'searchIcon'", ImageView.class);
    // Kept so that unbind can detach the listener after the target's fields are cleared.
    searchIconView = view;
    // The debouncing listener drops repeat clicks that arrive before it re-enables, so a fast
    // double tap toggles the search box once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSearchIconClick();
      }
    });
  }

  @Override
  public void unbind() {
    SelectCityActivity target = this.target;
    // Unbinding is allowed once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchLabel = null;
    target.searchTxt = null;
    target.searchIcon = null;

    searchIconView.setOnClickListener(null);
    searchIconView = null;
  }
}
