/*
 * Drives the newer home screen under Robolectric: its three-tab pager, the drawer, the shortcuts
 * that start other screens, the sign-in gate on gated shortcuts, and the back key returning home.
 * Each assertion builds a fresh activity through home(). opened() clicks a view and returns the
 * class name of the next started activity, or null when the click started nothing.
 * AppTestSupport.server() runs before every test.
 */
package com.selteza.mparivahan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;

import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityDesignTest {

    @Before
    public void startServer() throws Exception {
        AppTestSupport.server();
    }

    private static HomeActivityDesign home() {
        return Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
    }

    private static String opened(HomeActivityDesign home, int viewId) {
        home.findViewById(viewId).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // what was started since the last read.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void dashboardRcAndDlTabsShowAndTheDrawerOpens() {
        HomeActivityDesign home = home();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        assertEquals(3, pager.getAdapter().getCount());

        // DL info moves the pager to page 2 and RC info to page 1, which pins the tab order as
        // dashboard, RC, DL.
        home.findViewById(R.id.get_dl_info).performClick();
        assertEquals(2, pager.getCurrentItem());
        home.findViewById(R.id.get_rc_info).performClick();
        assertEquals(1, pager.getCurrentItem());

        home.findViewById(R.id.ic_nav).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // No frames are drawn under Robolectric: settle the drawer's slide as each frame's draw would.
        assertTrue(AppTestSupport.idleUntil(() -> {
            // Each poll advances the drawer's slide by one step through computeScroll, and polling
            // stops once the drawer view reports open or the 3000 limit runs out.
            drawer.computeScroll();
            return drawer.isDrawerOpen(home.findViewById(R.id.drawer));
        }, 3000));
    }

    @Test
    public void eachShortcutAndDrawerEntryOpensItsScreen() {
        // A new home for every assertion keeps one click's started intent from being read by the
        // next assertion.
        assertEquals(NotificationActivity.class.getName(), opened(home(), R.id.notification_icon_container));
        assertEquals(PaperOnboarding.class.getName(), opened(home(), R.id.ll_how_use));
        assertEquals(OurServices.class.getName(), opened(home(), R.id.ll_our_services));
        assertEquals(TermsActivity.class.getName(), opened(home(), R.id.terms_of_use));
        assertEquals(ContactUsDesign.class.getName(), opened(home(), R.id.feedback));
        assertEquals(About.class.getName(), opened(home(), R.id.about));
        assertEquals(Search_challan_Activity.class.getName(), opened(home(), R.id.search_challan));
        assertEquals(Search_dl_dob_Activity.class.getName(), opened(home(), R.id.get_old_dl_info));
        assertEquals(ChooseLanguage.class.getName(), opened(home(), R.id.choose_language));
        // RC info and DL info both open DlRcInformation; only the class is checked here, not any
        // extras that tell the two apart.
        assertEquals(DlRcInformation.class.getName(), opened(home(), R.id.ll_rc_info));
        assertEquals(DlRcInformation.class.getName(), opened(home(), R.id.ll_dl_info));
        assertEquals(FitnessTax.class.getName(), opened(home(), R.id.fitness_tax));
        assertEquals(ChangeAddressTax.class.getName(), opened(home(), R.id.change_address_tax));
        assertEquals(DuplicateRCTax.class.getName(), opened(home(), R.id.duplicate_rc_tax));
        assertEquals(NOCTax.class.getName(), opened(home(), R.id.noc_tax));
    }

    @Test
    public void gatedShortcutAsksToSignInFirstAndOpensOnceSignedIn() {
        HomeActivityDesign home = home();
        // Signed out, pay_tax shows a dialog instead of starting RoadTax. Its positive button
        // leads to SignInActivity with CALLFROM set to PAYTAX, and nextStarted polls so that a
        // start coming after the click returns still counts.
        home.findViewById(R.id.pay_tax).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent signIn = AppTestSupport.nextStarted(home, 3000);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("PAYTAX", signIn.getStringExtra("CALLFROM"));

        // signedIn() runs once per assertion, so each click goes to a fresh home that was built
        // after the session existed.
        assertEquals(Tab_menu_for_share_rc_and_recive.class.getName(), opened(signedIn(), R.id.my_rc_ll));
        assertEquals(RoadTax.class.getName(), opened(signedIn(), R.id.pay_tax));
    }

    /**
     * The first home only supplies a Context for SessionManager. The login is parsed from JSON and
     * stored, and then a second home is built so that it starts in the signed-in state.
     */
    private static HomeActivityDesign signedIn() {
        HomeActivityDesign home = home();
        new com.selteza.mparivahan.session.SessionManager(home).createLoginSession(
                new com.google.gson.Gson().fromJson("{\"mobile\":\"9876500011\",\"userId\":\"1\",\"name\":\"A\"}",
                        com.selteza.mparivahan.model.LoginRequest.class));
        return home();
    }

    @Test
    public void backFromAScreenReturnsHome() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // Back on About, and then on ContactUsDesign, must start HomeActivityDesign and not just
        // finish the screen.
        about.onBackPressed();
        assertEquals(HomeActivityDesign.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        ContactUsDesign contact = Robolectric.buildActivity(ContactUsDesign.class).setup().get();
        contact.onBackPressed();
        assertEquals(HomeActivityDesign.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
    }
}
