/*
 * Checks the traffic status screen reached from our services. Its recycler shows two cards in a
 * fixed order, and a card opens a web page served by the test server. A card tapped without
 * overlay permission sends the user to the overlay settings screen. Granting the permission there
 * keeps the chat head service running. ShadowSettings holds the overlay permission as a static
 * flag, so each test sets it just before the step that reads it.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.ChatHeadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrafficStatusTest {

    @Test
    public void ourServicesShowsTheTrafficCardsAndACardOpensItsPage() throws Exception {
        server();
        OurServices services = Robolectric.buildActivity(OurServices.class).setup().get();
        services.findViewById(R.id.traffic).performClick();
        Intent opened = nextStarted(services, 1000);
        assertEquals(TrafficStatus.class.getName(), opened.getComponent().getClassName());

        TrafficStatus traffic = Robolectric.buildActivity(TrafficStatus.class, opened).setup().get();
        RecyclerView cards = traffic.findViewById(R.id.grid_recycler);
        // getChildCount counts only the rows that have been laid out; setup() lays out both cards.
        assertEquals(2, cards.getChildCount());
        assertEquals("UP Traffic", ((TextView) cards.getChildAt(0).findViewById(R.id.traffic_title)).getText().toString());
        assertEquals("Delhi Traffic", ((TextView) cards.getChildAt(1).findViewById(R.id.traffic_title)).getText().toString());

        ShadowSettings.setCanDrawOverlays(true);
        cards.getChildAt(1).performClick();
        Intent page = nextStarted(traffic, 1000);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page URL is fetched for real from the server started by server(), and its HTML must
        // contain the expected traffic text; the HTML is also the failure message.
        try (InputStream in = new URL(page.getDataString()).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Heavy traffic on the outer ring road"));
        }
    }

    @Test
    public void overlayGrantedOnTheSettingsScreenKeepsTheChatHeadUp() throws Exception {
        server();
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<TrafficStatus> controller = Robolectric.buildActivity(TrafficStatus.class).setup();
        TrafficStatus traffic = controller.get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each getNextStoppedService call takes one record off Robolectric's queue. This wait
        // therefore also uses up any stop made at startup, so the final assertNull only sees stops
        // made after the return from settings.
        idleUntil(() -> app.getNextStoppedService() != null, 1000);
        ((RecyclerView) traffic.findViewById(R.id.grid_recycler)).getChildAt(0).performClick();
        Intent settings = shadowOf(traffic).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

        // The activity is paused and stopped as if the settings screen covered it, and the
        // permission is granted while it is away. The result is then delivered between restart and
        // resume, the order Android uses when returning from an activity started for result.
        controller.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        controller.restart();
        shadowOf(traffic).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.resume();
        idleUntil(() -> false, 500);
        // Even with RESULT_CANCELED, the permission now granted is what counts: the chat head
        // service is started and not stopped.
        assertEquals(ChatHeadService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertNull(app.getNextStoppedService());
    }
}
