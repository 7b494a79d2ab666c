package com.selteza.mparivahan.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.selteza.mparivahan.R;

public class SelectCityActivity_ViewBinding implements Unbinder {
  private SelectCityActivity target;

  private View searchIconView;

  public SelectCityActivity_ViewBinding(final SelectCityActivity target, View source) {
    this.target = target;

    View view;
    target.searchLabel = b_2.a(source, R.id.searchLabel, "field 'searchLabel'", TextView.class);
    target.searchTxt = b_2.a(source, R.id.searchTxt, "field 'searchTxt'", EditText.class);
    view = b_2.a(source, R.id.search_icon, "field 'searchIcon' and method 'onSearchIconClick'");
    target.searchIcon = b_2.b(view, R.id.search_icon, "field 'searchIcon'", ImageView.class);
    searchIconView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View clickedView) {
        target.onSearchIconClick();
      }
    });
  }
}
