/*
 * Screen whose header toggles between a label and a search text box when the search icon is
 * tapped. Its views and click handler are bound through ButterKnife, and the activity registers
 * itself in MyApplication.currentActivity when created.
 */
package com.selteza.mparivahan.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.R;

public class SelectCityActivity extends AppCompatActivity {

    @BindView(R.id.search_icon)
    ImageView searchIcon;
    @BindView(R.id.searchTxt)
    EditText searchTxt;
    @BindView(R.id.searchLabel)
    TextView searchLabel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        MyApplication.currentActivity = this;
        // Must follow setContentView, since binding looks up the views in the inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.search_icon)
    public void onSearchIconClick() {
        Drawable d = searchIcon.getDrawable();
        // Drawables loaded from the same resource share a ConstantState, so this tests whether
        // ic_search is showing. If so, the text box opens and the icon becomes ic_cross; otherwise
        // the label comes back.
        if ( d.getConstantState() == ContextCompat.getDrawable(this,R.drawable.ic_search).getConstantState()) {
            searchLabel.setVisibility(View.GONE);
            searchTxt.setVisibility(View.VISIBLE);
            searchTxt.requestFocus();
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_cross));
        } else {
            searchLabel.setVisibility(View.VISIBLE);
            searchTxt.setVisibility(View.GONE);
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_search));
        }
    }
}
