/*
 * Tests the older home screen, HomeActivity, and provides helpers that InfoScreensTest reuses.
 * openHome reaches it through the newer home's drawer entry, so it gets the same intent a user
 * would produce. tap scrolls a RecyclerView until the row is bound and clicks it, and
 * unfoldDlServices drives the header's animation to its end by hand. The tests cover banners,
 * service rows and the extras they pass to HelpViewer, the RC and DL search entry points, and a
 * signed-in user's RC history.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older home screen: banners, service lists, RC and DL search, the user's RC history. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {

    /** The older home, as the user reaches it: the home's drawer entry. */
    static HomeActivity openHome() {
        HomeActivityDesign start = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        start.findViewById(R.id.ll_old_home).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertOpens(HomeActivity.class, intent);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The condition is already true, so this call serves only for any idling idleUntil does
        // before it checks, and its result is ignored.
        AppTestSupport.idleUntil(() -> true, 200);
        return home;
    }

    /** Taps a list's row; the screen it starts. */
    static Intent tap(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // A row that is off screen has no view holder, so the list is scrolled first and the test
        // waits until the row is laid out.
        recycler.scrollToPosition(position);
        AppTestSupport.idleUntil(() -> recycler.findViewHolderForAdapterPosition(position) != null, 1000);
        // If the row is still not bound after 1000, the view holder is null here and the call
        // throws, which fails the test.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the home screen's DL services header and runs its unfolding to the last frame. */
    static void unfoldDlServices(HomeActivity home) {
        home.findViewById(R.id.moreView).performClick();
        // The click sets an Animation on moreViewLayout. Robolectric draws no frames, so its
        // transformation is requested at time 0 and at its full duration, which starts the
        // animation and takes it to its end state.
        Animation unfold = home.findViewById(R.id.moreViewLayout).getAnimation();
        unfold.getTransformation(0, new Transformation());
        unfold.getTransformation(unfold.getDuration(), new Transformation());
        AppTestSupport.idleUntil(() -> true, 200);
    }

    static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void bannersShowAndServiceListsOpenTheirScreens() {
        HomeActivity home = openHome();
        ViewPager banners = home.findViewById(R.id.pager);
        // Exactly one banner page, and it shows the new_banner drawable.
        assertEquals(1, banners.getAdapter().getCount());
        ImageView banner = (ImageView) banners.getChildAt(0);
        assertEquals(R.drawable.new_banner, shadowOf(banner.getDrawable()).getCreatedFromResId());

        // Rows 0, 3 and 5 of head_rv lead to the challan search, the question test and Our
        // Services.
        assertOpens(Search_challan_Activity.class, tap(home, R.id.head_rv, 0));
        assertOpens(QuestionActivity.class, tap(home, R.id.head_rv, 3));
        assertOpens(OurServices.class, tap(home, R.id.head_rv, 5));

        Intent help = tap(home, R.id.service_rv, 3);
        assertOpens(HelpViewer.class, help);
        assertEquals("RC", help.getStringExtra("TYPE"));
        // Row 3 becomes POSITION 4 because positions are row plus one, the one-based numbering
        // HelpViewer looks pages up by.
        assertEquals(4, help.getIntExtra("POSITION", -1));
        assertEquals("Duplicate RC", help.getStringExtra("TITLE"));

        unfoldDlServices(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.moreViewLayout).getVisibility());
        help = tap(home, R.id.dl_service_rv2, 0);
        assertEquals("DL", help.getStringExtra("TYPE"));
        assertEquals(1, help.getIntExtra("POSITION", -1));
    }

    @Test
    public void rcAndDlSearchOpenTheSearchScreens() {
        HomeActivity home = openHome();
        // Focusing the search box, not clicking it, is what starts RCActivity, with CALLFROM set
        // to NRC.
        home.findViewById(R.id.search_box).requestFocus();
        Intent rc = shadowOf(home).getNextStartedActivity();
        assertOpens(RCActivity.class, rc);
        assertEquals("NRC", rc.getStringExtra("CALLFROM"));
        ViewPager tabs = Robolectric.buildActivity(RCActivity.class, rc).setup().get().findViewById(R.id.pager);
        assertEquals(3, tabs.getAdapter().getCount());

        // A fresh home for each flow keeps the RC or DL choice and the started-activity queue from
        // carrying over.
        home = openHome();
        // Choosing DL swaps the hint, and then the same focus starts DLActivity with CALLFROM set
        // to NDL.
        home.findViewById(R.id.dl_selection).performClick();
        EditText search = home.findViewById(R.id.search_box);
        assertEquals(home.getString(R.string.enter_any_dl_no), search.getHint().toString());
        search.requestFocus();
        Intent dl = shadowOf(home).getNextStartedActivity();
        assertOpens(DLActivity.class, dl);
        assertEquals("NDL", dl.getStringExtra("CALLFROM"));

        home = openHome();
        home.findViewById(R.id.get_old_dl_info).performClick();
        assertOpens(Search_dl_dob_Activity.class, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void signedInUsersHistoryShows() throws Exception {
        // Only this test in the class starts the server and stores a session, so the home below
        // loads history for this mobile number.
        AppTestSupport.server();
        LoginRequest user = new LoginRequest();
        user.setMobile("9876500011");
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(user);

        HomeActivity home = openHome();
        TextView myRcCount = home.findViewById(R.id.my_rc_count);
        RecyclerView history = home.findViewById(R.id.dl_service_rv);
        assertTrue(AppTestSupport.idleUntil(() -> history.getAdapter().getItemCount() == 1, 20000));
        // The count is shown zero-padded to two digits, so one item reads 01.
        assertEquals("01", myRcCount.getText().toString());
        // The adapter count can be right before the row view is attached, so the test waits again
        // for a child view.
        AppTestSupport.idleUntil(() -> history.getChildCount() == 1, 1000);
        TextView number = history.getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("DL3CAB1234", number.getText().toString());
    }
}
