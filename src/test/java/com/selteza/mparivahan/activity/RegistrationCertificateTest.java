/*
 * Exercises the vehicle registration features end to end from the home screen: RC search, challan
 * search with chassis and engine checks, adding an RC to the dashboard and refreshing it, sharing
 * an RC to another number, the RC information page, and going back from the RC tabs. Each test
 * signs a mobile number in through homeAs. It then follows the intent each click starts, building
 * the next activity from that same intent so its extras carry over. Fragment tabs are reached
 * through their ViewPager adapter. Results loaded from the server are awaited with
 * AppTestSupport.idleUntil before they are asserted.
 */
package com.selteza.mparivahan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests share only the server set up before each one and the session that homeAs overwrites.
 * That lets one test switch users by calling homeAs again.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCertificateTest {

    @Before
    public void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** Signs in as the user with this mobile number and opens the home screen. */
    private static HomeActivityDesign homeAs(String mobile) {
        // The session is built from JSON holding the given mobile number plus a fixed id and name.
        // The number is spliced into the JSON unescaped, so it must not contain a quote.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(
                new Gson().fromJson("{\"mobile\":\"" + mobile + "\",\"userId\":\"1\",\"name\":\"A\"}", LoginRequest.class));
        // The home screen is built after the session is saved so it starts as this user.
        return Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
    }

    /** The RC tabs the home tile opens, and the view of the tab at that index. */
    private static View rcTab(HomeActivityDesign home, int tile, int index) {
        // Clicking a home tile must start the tab activity. The tab activity is then built from
        // that exact intent, so its extras decide which page the pager opens on.
        home.findViewById(tile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Tab_menu_for_share_rc_and_recive.class.getName(), next.getComponent().getClassName());
        Tab_menu_for_share_rc_and_recive tabs = Robolectric.buildActivity(Tab_menu_for_share_rc_and_recive.class, next).setup().get();
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        // Checks that the tile opened the expected tab, for example index 1 for shared RCs and 2
        // for received.
        assertEquals(index, pager.getCurrentItem());
        // instantiateItem returns the fragment the adapter already attached during setup, and
        // getView gives its inflated layout.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each adapter item is a String[] whose first element is the registration number. An adapter
     * still null gives an empty list, so idleUntil can poll this before the list has loaded.
     */
    private static List<String> numbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            numbers.add(((String[]) list.getAdapter().getItem(i))[0]);
        }
        return numbers;
    }

    private static void search(View tab, String number) {
        ((EditText) tab.findViewById(R.id.rc_search_et)).setText(number);
        tab.findViewById(R.id.rc_search_button).performClick();
    }

    @Test
    public void rcSearchShowsOwnerVehicleValidityAndChallansRefusesEmptyAndSaysNotFound() {
        View tab = rcTab(homeAs("9876500011"), R.id.my_rc_ll, 0);
        // An empty number must be refused on the field itself, before any request.
        search(tab, "");
        assertNotNull(((EditText) tab.findViewById(R.id.rc_search_et)).getError());

        search(tab, "DL3CAB1234");
        RecyclerView challans = tab.findViewById(R.id.rc_search_challans);
        assertTrue(AppTestSupport.idleUntil(() -> challans.getAdapter() != null, 10000));
        // The server's record for this number yields two challans.
        assertEquals(2, challans.getAdapter().getItemCount());
        String details = text(tab, R.id.rc_search_details);
        // The message is the details text itself, so a missing field shows what was displayed
        // instead.
        assertTrue(details, details.contains("Rohan Mehta") && details.contains("Swift VXI")
                && details.contains("13-Mar-2031") && details.contains("10-Mar-2027"));

        // An unknown number ends in the not-found toast rather than an error on the field.
        search(tab, "ZZ99ZZ9999");
        assertTrue(AppTestSupport.idleUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.rcdl_no_vehicle_found)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void challanSearchAsksChassisAndEngineEndingsThenListsTheChallans() {
        HomeActivityDesign home = homeAs("9876500011");
        home.findViewById(R.id.search_challan).performClick();
        Search_challan_Activity search = Robolectric.buildActivity(Search_challan_Activity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.rc_no_et)).setText("DL3CAB1234");
        search.findViewById(R.id.search_card).performClick();
        // The latest dialog may still be a progress dialog, so the wait also requires the verify
        // button to exist.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.verify_card) != null, 10000));
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.chassis_no_et)).setText("3456");
        ((EditText) verify.findViewById(R.id.engine_no_et)).setText("4567");
        verify.findViewById(R.id.verify_card).performClick();
        RecyclerView challans = search.findViewById(R.id.offence_history_recycler_view);
        assertTrue(AppTestSupport.idleUntil(() -> challans.getAdapter() != null, 10000));
        assertEquals(2, challans.getAdapter().getItemCount());
    }

    @Test
    public void searchedRcAddedToDashboardIsListedOpensWithQrAndRefreshesFromTheVirtualRc() throws Exception {
        // A different mobile number from the other tests, so this user's RC list and dashboard are
        // separate.
        HomeActivityDesign home = homeAs("9876500022");
        View tab = rcTab(home, R.id.my_rc_ll, 0);
        search(tab, "KA05MN7788");
        View add = tab.findViewById(R.id.rc_add_button);
        // The add button appears only after the search result has loaded.
        assertTrue(AppTestSupport.idleUntil(() -> add.getVisibility() == View.VISIBLE, 10000));
        add.performClick();
        ListView myList = tab.findViewById(R.id.rc_list);
        assertTrue(AppTestSupport.idleUntil(() -> numbers(myList).contains("KA05MN7788"), 10000));

        // A fresh home screen is built so the dashboard reads the list that now includes the added
        // RC.
        home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        // Opens the dashboard, whose list is read from the home pager at index 1 below.
        home.findViewById(R.id.rc_dash).performClick();
        ViewPager homePager = home.findViewById(R.id.viewPager);
        // RCActivity opened with CALLFROM "MRC" must list the same added RC on its first page.
        Intent mrc = new Intent(RuntimeEnvironment.getApplication(), RCActivity.class).putExtra("CALLFROM", "MRC");
        ViewPager pager = Robolectric.buildActivity(RCActivity.class, mrc).setup().get().findViewById(R.id.pager);
        View rcActivityTab = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        assertTrue(numbers(rcActivityTab.findViewById(R.id.rc_list)).contains("KA05MN7788"));

        ListView list = ((Fragment) homePager.getAdapter().instantiateItem(homePager, 1)).getView().findViewById(R.id.dash_list);
        int row = numbers(list).indexOf("KA05MN7788");
        // The row index is passed as both position and id; the click must start RCDetails.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(RCDetails.class.getName(), open.getComponent().getClassName());

        RCDetails details = Robolectric.buildActivity(RCDetails.class, open).setup().get();
        assertEquals("Imran Qureshi", text(details.getWindow().getDecorView(), R.id.owner_name_txt));
        // The insurance date is shown with an abbreviated month name, then the day and year.
        assertEquals("Jan 05, 2027", text(details.getWindow().getDecorView(), R.id.insurance_upto_txt));
        ImageView qr = details.findViewById(R.id.qr_img);
        assertTrue(AppTestSupport.idleUntil(() -> qr.getDrawable() != null, 10000));

        // The server record is changed in place, so the refresh can only show the new year if it
        // fetches the RC again.
        JsonObject vehicle = AppTestSupport.server().data().find("vehicles", "regnNo", "KA05MN7788");
        vehicle.addProperty("insuranceUpto", "2028-01-05");
        details.findViewById(R.id.refres_rc).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "Jan 05, 2028".equals(text(details.getWindow().getDecorView(), R.id.insurance_upto_txt)), 10000));
        // The refresh also confirms itself in a dialog with the updated-successfully text.
        assertEquals(details.getString(R.string.virtual_rc_updated_successfully),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_dialog));
    }

    @Test
    public void rcSharedToAnotherNumberShowsOnThatUsersReceivedTab() {
        // The share tile opens the tabs on index 1, the share form.
        View share = rcTab(homeAs("9876500011"), R.id.shared_rc_ll, 1);
        ((EditText) share.findViewById(R.id.share_rc_no_et)).setText("DL3CAB1234");
        ((EditText) share.findViewById(R.id.share_mobile_et)).setText("9876500033");
        share.findViewById(R.id.share_button).performClick();
        // The result text names the recipient number once the share succeeds.
        assertTrue(AppTestSupport.idleUntil(() -> text(share, R.id.share_result).contains("shared with 9876500033"), 10000));

        // Signing in as the recipient replaces the sharer's session; the received tab at index 2
        // must then list the shared number.
        ListView received = rcTab(homeAs("9876500033"), R.id.received_rc_ll, 2).findViewById(R.id.rc_list);
        assertTrue(AppTestSupport.idleUntil(() -> numbers(received).contains("DL3CAB1234"), 10000));
    }

    @Test
    public void informationPageStartedForRcShowsTheRcInformation() {
        HomeActivityDesign home = homeAs("9876500011");
        home.findViewById(R.id.ll_rc_info).performClick();
        // The information page is built from the intent the RC info tile started, so the extras
        // decide that it shows the RC text.
        DlRcInformation info = Robolectric.buildActivity(DlRcInformation.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(info.getString(R.string.rc_information), info.getTitle().toString());
        assertEquals(info.getString(R.string.rcdl_rc_information_text), text(info.getWindow().getDecorView(), R.id.information_text));
    }

    @Test
    public void backFromTheRcTabsOpensHome() {
        HomeActivityDesign home = homeAs("9876500011");
        home.findViewById(R.id.my_rc_ll).performClick();
        Tab_menu_for_share_rc_and_recive tabs = Robolectric.buildActivity(Tab_menu_for_share_rc_and_recive.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Back on the tabs does not just finish; it starts the home screen.
        tabs.findViewById(R.id.back_btn).performClick();
        Intent back = shadowOf(tabs).getNextStartedActivity();
        assertEquals(HomeActivityDesign.class.getName(), back.getComponent().getClassName());
        // CALLFROM "RC" tells the home screen where the user came back from.
        assertEquals("RC", back.getStringExtra("CALLFROM"));
    }
}
