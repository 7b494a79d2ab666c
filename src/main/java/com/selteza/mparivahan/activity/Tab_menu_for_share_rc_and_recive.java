/*
 * Shows three RC tabs (my, shared and received) in a ViewPager tied to a TabLayout, opening on the
 * tab named by the caller's CALLFROM extra; the back button returns to HomeActivityDesign.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.adapter.TabPagerAdapter2;
import com.selteza.mparivahan.fragment.MyRcFragment;
import com.selteza.mparivahan.fragment.ReceivedRcFragment;
import com.selteza.mparivahan.fragment.ShareRcFragment;

public class Tab_menu_for_share_rc_and_recive extends AppCompatActivity {
    private android.support.design.widget.TabLayout tabLayout;
    private ViewPager viewPager;
    ImageView backButton;
    String callFrom;
    private TabPagerAdapter2 pagerAdapter;
    Context context;


    /**
     * Pins fontScale to 1.0 so the system font size does not resize the tabs. This applies only on
     * API 17 and above, where applyOverrideConfiguration exists.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_menu_for_share_rc_and_recive);

        context = this;
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (android.support.design.widget.TabLayout) findViewById(R.id.tabLayout);
        backButton = (ImageView)findViewById(R.id.back_btn);
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());

        // The order in which tabs are added sets the page indexes 0, 1 and 2 that the CALLFROM
        // codes below depend on.
        pagerAdapter.addFragment(new MyRcFragment(),context.getResources().getString(R.string.my_rc));
        pagerAdapter.addFragment(new ShareRcFragment(), context.getResources().getString(R.string.share_rc));
        pagerAdapter.addFragment(new ReceivedRcFragment(), context.getResources().getString(R.string.received_rc));

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);



        // An empty or missing extra leaves callFrom null.
        if (getIntent().getStringExtra("CALLFROM") != null) {
            if (getIntent().getStringExtra("CALLFROM").length() > 0) {
                callFrom = getIntent().getStringExtra("CALLFROM");
            }
        }

        // "MRC", "SRC" and "RRC" (any case) select tabs 0, 1 and 2. Any other value keeps the
        // pager's default page.
        if (callFrom != null && callFrom.equalsIgnoreCase("MRC")) {
            viewPager.setCurrentItem(0);
        } else  if (callFrom != null && callFrom.equalsIgnoreCase("SRC")) {
            viewPager.setCurrentItem(1);
        } else  if (callFrom != null && callFrom.equalsIgnoreCase("RRC")) {
            viewPager.setCurrentItem(2);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back always opens HomeActivityDesign with CALLFROM "RC". It starts from the
                // activity context, then finishes this screen.
                Intent i = new Intent(MyApplication.getContext(), HomeActivityDesign.class);
                i.putExtra("CALLFROM", "RC");
                startActivity(i);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });
    }
}
