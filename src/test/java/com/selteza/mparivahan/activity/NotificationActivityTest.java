/*
 * Checks which tab NotificationActivity opens and which notice titles each tab lists once its data
 * has loaded. titles() finds the tab fragment whose TYPE argument matches and waits until that
 * list's adapter holds the expected count. It then renders each row through the adapter and joins
 * the titles, each followed by "; ".
 */
package com.selteza.mparivahan.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.fragment.NotificationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void startServer() throws Exception {
        server();
    }

    /** The titles in that type's tab once loaded. */
    private static String titles(NotificationActivity screen, String type, int expected) {
        ListView list = null;
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            // When several fragments share the TYPE, the last one found is used.
            if (type.equals(tab.getArguments().getString("TYPE"))) list = tab.getView().findViewById(R.id.notification_list);
        }
        // Copied to an effectively final local so that the lambda below can capture it.
        ListView shown = list;
        assertTrue(idleUntil(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == expected, 10000));
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < expected; i++) {
            // A null convertView makes the adapter inflate a fresh row, so titles can be read even
            // for rows the ListView has not laid out.
            titles.append(((TextView) shown.getAdapter().getView(i, null, shown).findViewById(R.id.notification_title)).getText()).append("; ");
        }
        return titles.toString();
    }

    @Test
    public void homeOpensTheGeneralTabWithTheServersNotices() {
        HomeActivityDesign home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        home.findViewById(R.id.notification_icon_container).performClick();
        Intent opened = nextStarted(home, 1000);
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());

        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        // Opened from home with no extra selecting a tab, the pager starts on page 0, the general
        // tab.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Learner licence tests on Saturdays; e-Challan payment online; Renew your PUC certificate; ",
                titles(screen, NotificationFragment.TYPE_GENERAL, 3));
    }

    @Test
    public void activeTowOpensTheAdvisoryTab() {
        // ACTIVE set to TOW makes the screen start on page 1, the advisory tab.
        Intent intent = new Intent().putExtra("ACTIVE", "TOW");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                intent.setClassName("com.selteza.mparivahan", NotificationActivity.class.getName())).setup().get();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Fog: drive slowly; Towing on the ring road; ", titles(screen, NotificationFragment.TYPE_ADVISORY, 2));
    }
}
