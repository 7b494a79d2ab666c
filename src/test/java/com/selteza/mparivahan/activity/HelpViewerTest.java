/*
 * Checks that HelpViewer picks a bundled HTML page from the TYPE and POSITION extras and the saved
 * LANGUAGE, and loads nothing for out-of-range positions, unknown types or a missing TITLE. page()
 * sets up the activity with those extras and returns the URL its WebView last loaded. assertPages
 * walks a topic array so that position i + 1 must load names[i] plus the language suffix, and it
 * also opens that asset, so a page the app does not ship fails the test.
 */
package com.selteza.mparivahan.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Which bundled page HelpViewer loads for TYPE, POSITION and the saved language. */
@RunWith(RobolectricTestRunner.class)
public class HelpViewerTest {
    /**
     * Topic file stems in order, where index 0 is POSITION 1: the 14 RC stems cover positions 1 to
     * 14, so 15 is out of range.
     */
    private static final String[] RC = {"temporaryRegistration", "permanentRegistration", "rcRenewal", "duplicateRC",
            "Objection", "endorsement", "termination", "addressChange", "reassignment", "trade", "duplicateTradeIssue",
            "ownership", "diplomatic", "registrationDisplay"};
    private static final String[] DL = {"learner", "permanent", "renewal", "duplicate", "classAddition", "inter", "international"};

    /**
     * Returns null when the WebView was never asked to load anything, which the last test relies
     * on.
     */
    private static String page(String type, int position, boolean withTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpViewer.class)
                .putExtra("TYPE", type).putExtra("POSITION", position);
        if (withTitle) intent.putExtra("TITLE", "Help");
        HelpViewer help = Robolectric.buildActivity(HelpViewer.class, intent).setup().get();
        return shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** Each topic's page in the language, which the app carries among its assets. */
    private static void assertPages(String type, String[] names, String suffix) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < names.length; i++) {
            String file = names[i] + suffix + ".html";
            assertEquals(type + " " + (i + 1), "file:///android_asset/" + file, page(type, i + 1, true));
            // Opening and closing the asset throws an IOException if the page is not packaged, so
            // both the URL and the file are checked.
            context.getAssets().open(file).close();
        }
    }

    @Test
    public void englishPagesByTypeAndPosition() throws Exception {
        assertPages("RC", RC, "");
        assertPages("DL", DL, "");
    }

    @Test
    public void hindiPagesWhenTheSavedLanguageIsHindi() throws Exception {
        // Saved before page() builds any activity, so the language is already set when HelpViewer
        // picks its page.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "LANGUAGE", "Hn");
        assertPages("RC", RC, "Hindi");
        assertPages("DL", DL, "Hindi");
    }

    @Test
    public void noPageOutsideTheTopicsOrWithoutATitle() {
        // Both bounds are checked: RC 15 is one past 14 topics, DL 0 and DL 8 fall outside 1 to 7,
        // NOC is not a handled type, and RC 1 without a TITLE also loads nothing.
        assertNull(page("RC", 15, true));
        assertNull(page("DL", 0, true));
        assertNull(page("DL", 8, true));
        assertNull(page("NOC", 1, true));
        assertNull(page("RC", 1, false));
    }
}
