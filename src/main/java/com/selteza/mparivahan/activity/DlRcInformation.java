/*
 * Shows one information page, either driving-licence or vehicle-registration information, chosen
 * by the "infor" extra: "IDL" selects the licence fragment and title, and any other value selects
 * the registration ones. onCreate inflates the layout, applies the saved language, stores the
 * context, and then calls setupViews. setupViews builds a one-page adapter, links the tab layout
 * to the pager, and sets up the toolbar and title. The back key and the home arrow both open the
 * home screen and finish.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;

import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.adapter.InformationPagerAdapter;
import com.selteza.mparivahan.fragment.DlInformationFragment;
import com.selteza.mparivahan.fragment.RcInformationFragment;

import java.util.Locale;

public class DlRcInformation extends AppCompatActivity {

    /**
     * Set in onCreate just before setupViews reads string resources through it; it is null until
     * then.
     */
    Context context;


    private InformationPagerAdapter sectionsAdapter;


    private ViewPager viewPager;
    private TabLayout tabLayout;


    private void setLocale(String lang) {
        // Logs the chosen language code at verbose level.
        Log.v("LANG", lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

    }

    private void applySavedLanguage() {
        // "0" is the default when nothing is stored; only the exact value "Hn" selects Hindi, and
        // everything else selects English.
        String language=PreferenceHelper.getString(this,"LANGUAGE","0");
        if( language.equals("Hn")){
            setLocale("hi");
        } else{
            setLocale("en");
        }

    }


    private void setupViews() {

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
//setup the view pager
        sectionsAdapter = new InformationPagerAdapter(getSupportFragmentManager());
        // Expects both the extras bundle and the "infor" string to be present, since the value is
        // used below without a null check.
        String infor = getIntent().getExtras().getString("infor");
        Log.e("valuee", infor);

        // The exact, case-sensitive "IDL" selects the licence page; any other string selects the
        // registration page.
        if (infor.equals("IDL"))
            sectionsAdapter.addFragment(new DlInformationFragment(), context.getResources().getString(R.string.dl_information));
        else
            sectionsAdapter.addFragment(new RcInformationFragment(), context.getResources().getString(R.string.rc_information));
        viewPager.setAdapter(sectionsAdapter);
        // setupWithViewPager builds the tabs from the adapter's pages, so it must follow
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        Toolbar toolbar =
                (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The title is chosen by the same "IDL" test as the fragment, so the title and the page
        // always match.
        setTitle(infor.equals("IDL") ? context.getResources().getString(R.string.dl_information) : context.getResources().getString(R.string.rc_information));


    }


    /**
     * Starts the home screen with the backward animation, then finishes so this screen does not
     * stay on the stack.
     */
    private void goHome() {

        Intent intent = new Intent(DlRcInformation.this, HomeActivityDesign.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);
        finish();
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        // A copy of the incoming configuration with fontScale fixed at 1.0, so the system font
        // size does not scale this screen; it is applied only on API 17 and above.
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    @Override
    public void onBackPressed() {
        goHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        // Any exception from reading the preference or switching the locale is swallowed, so the
        // screen still opens in the current locale.
        try{applySavedLanguage(); }catch(Exception e){
        }
        // Must be assigned before setupViews, which reads its strings through this field.
        context=DlRcInformation.this;
        setupViews();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goHome();
        }
        // Returns true for every item, so any menu event counts as handled.
        return true;
    }
}
