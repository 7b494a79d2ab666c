/*
 * Drives the golden-rules walkthrough opened from the old home screen. The rules screen is built
 * from the intent the home screen started. Each tap on its root view then turns one page, until
 * the tenth tap finishes the activity.
 */
package com.selteza.mparivahan.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selteza.mparivahan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashSet;
import java.util.Set;

import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesActivityTest {

    /**
     * Builds a tap as a down event and an up event at point (10,10) with one shared timestamp, and
     * dispatches both straight to the view's touch handling instead of calling performClick.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void oldHomesGoldenRulesPageThroughTheTenRulesAndCloseAtTheEnd() {
        HomeActivity home = OldHomeTest.openHome();
        home.findViewById(R.id.golden_rules).performClick();
        Intent intent = nextStarted(home, 1000);
        assertEquals(RulesActivity.class.getName(), intent.getComponent().getClassName());
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        View root = rules.findViewById(R.id.onboardingRootView);
        TextView title = rules.findViewById(R.id.onboardingTitle);
        assertEquals(rules.getString(R.string.stop_slow_down), title.getText().toString());
        // A LinkedHashSet drops repeated titles, so a size of 10 proves each of the ten pages
        // showed a different title. The title is read before each tap, so the first entry is the
        // page checked just above.
        Set<String> titles = new LinkedHashSet<>();
        for (int page = 0; page < 10; page++) {
            titles.add(title.getText().toString());
            assertFalse(rules.isFinishing());
            tap(root);
        }
        assertEquals(10, titles.size());
        assertTrue(titles.contains(rules.getString(R.string.never_mix_drink_and_drive)));
        // isFinishing is checked before every tap in the loop, so only the tenth tap can have
        // finished the activity.
        assertTrue("the last page's tap ends the walkthrough", rules.isFinishing());
    }
}
