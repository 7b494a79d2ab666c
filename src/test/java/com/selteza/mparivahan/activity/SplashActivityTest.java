/*
 * Checks where the splash screen leads. A first launch goes through onboarding and language choice
 * to home, and a later launch goes straight home. A newer server version brings up an update
 * dialog, and when offline the end of the splash video moves on. The latest version is a static
 * setting on StartEndpoints, so it is reset after each test. Preferences written during a test,
 * such as the chosen language, decide where a later splash in that same test goes.
 */
package com.selteza.mparivahan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.server.StartEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void startServer() throws Exception {
        AppTestSupport.server();
    }

    /**
     * Resets the static version to 2.0.61, the value the non-update tests expect; without this, an
     * update test's version would carry into later tests.
     */
    @After
    public void sameVersion() {
        StartEndpoints.setLatestVersion("2.0.61");
    }

    /**
     * Tolerates null, so a missing start shows up as an assertion mismatch instead of a
     * NullPointerException.
     */
    private static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchGoesThroughOnboardingAndLanguageToHomeAndSecondLaunchStraightHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppTestSupport.nextStarted(splash, 10000);
        assertEquals(PaperOnboarding.class.getName(), screen(next));

        PaperOnboarding onboarding = Robolectric.buildActivity(PaperOnboarding.class, next).setup().get();
        onboarding.findViewById(R.id.skip).performClick();
        next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(ChooseLanguage.class.getName(), screen(next));

        ChooseLanguage language = Robolectric.buildActivity(ChooseLanguage.class, next).setup().get();
        language.findViewById(R.id.language_hindi).performClick();
        // The Hindi choice is stored as Hn under LANGUAGE; "0" is only the default passed to
        // getString.
        assertEquals("Hn", PreferenceHelper.getString(language, "LANGUAGE", "0"));
        assertEquals(HomeActivityDesign.class.getName(), screen(shadowOf(language).getNextStartedActivity()));

        // This second splash sees the preferences written during the first run, so it skips
        // onboarding and goes home.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivityDesign.class.getName(), screen(AppTestSupport.nextStarted(again, 10000)));
    }

    @Test
    public void onboardingSwipedToTheEndAlsoGoesToLanguageChoice() {
        PaperOnboarding onboarding = Robolectric.buildActivity(PaperOnboarding.class).setup().get();
        Intent next = null;
        View root = onboarding.findViewById(R.id.onboardingRootView);
        // Each swipe drags right to left from x=300 to x=20 along y=100. The loop stops as soon as
        // an activity starts, and gives up after ten swipes so the assertion then fails.
        for (int swipe = 0; swipe < 10 && next == null; swipe++) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20, 100, 0));
            next = shadowOf(onboarding).getNextStartedActivity();
        }
        assertEquals(ChooseLanguage.class.getName(), screen(next));
    }

    @Test
    public void newerVersionPromptsAndRemindLaterContinues() {
        // 2.0.62 is above the 2.0.61 restored after each test, so the splash shows the update
        // dialog instead of moving on.
        StartEndpoints.setLatestVersion("2.0.62");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // app_update_share is compared before and after Remind later: it holds 2 while the dialog
        // is open and 1 after the tap.
        assertEquals(2, PreferenceHelper.getInt(splash, "app_update_share", 0));

        dialog.findViewById(R.id.remind_later).performClick();
        assertEquals(PaperOnboarding.class.getName(), screen(shadowOf(splash).getNextStartedActivity()));
        assertEquals(1, PreferenceHelper.getInt(splash, "app_update_share", 0));
    }

    @Test
    public void newerVersionNowOpensTheStoreLink() {
        // 2.1 also triggers the dialog. The Now button opens a VIEW intent for the store page and
        // leaves 3 in app_update_share.
        StartEndpoints.setLatestVersion("2.1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));

        ShadowDialog.getLatestDialog().findViewById(R.id.now).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.selteza.mparivahan", store.getDataString());
        assertEquals(3, PreferenceHelper.getInt(splash, "app_update_share", 0));
    }

    @Test
    public void offlineTheEndOfTheVideoMovesOn() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network reports disconnected WiFi. The splash then starts nothing within the
        // 1000 wait, and moving on is left to the video's completion listener, which the test
        // calls by hand.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.splashVideoView);

        assertEquals(null, AppTestSupport.nextStarted(splash, 1000));
        assertNotNull(shadowOf(video).getOnCompletionListener());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(PaperOnboarding.class.getName(), screen(shadowOf(splash).getNextStartedActivity()));
    }
}
