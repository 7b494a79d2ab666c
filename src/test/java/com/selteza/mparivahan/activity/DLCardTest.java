/*
 * Checks that DLCard opens with its front view shown and its back view gone, and that each click
 * on the card container swaps which of the two is visible, so a second click brings the front
 * back.
 */
package com.selteza.mparivahan.activity;

import android.view.View;

import com.selteza.mparivahan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DLCardTest {

    @Test
    public void tapFlipsFrontToBackAndBack() {
        DLCard card = Robolectric.setupActivity(DLCard.class);
        View front = card.findViewById(R.id.top_view);
        View back = card.findViewById(R.id.back_view);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        // One click hides the front and shows the back.
        card.findViewById(R.id.container_card).performClick();
        assertEquals(View.GONE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());

        card.findViewById(R.id.container_card).performClick();
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.GONE, back.getVisibility());
    }
}
