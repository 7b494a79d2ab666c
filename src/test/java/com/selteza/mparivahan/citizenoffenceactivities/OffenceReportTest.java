package com.selteza.mparivahan.citizenoffenceactivities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.activity.HomeActivityDesign;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import stub.server.StubServer;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffenceReportTest {
    static final String MOBILE = "9876500011";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = server();
        String token = "token-" + System.nanoTime();
        server.data().find("users", "mobile", MOBILE).addProperty("token", token);
        new SessionManager(app).createLoginSession(new Gson().fromJson(
                "{\"mobile\":\"" + MOBILE + "\",\"name\":\"Rohan Mehta\",\"token\":\"" + token + "\"}", LoginRequest.class));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = nextStarted(from, 10000);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Home → drawer entry → the offence screen. */
    static CitizenOffenceReportActivity openOffenceScreen() {
        HomeActivityDesign home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        home.findViewById(R.id.ll_cop).performClick();
        return follow(home, CitizenOffenceReportActivity.class);
    }

    @Test
    public void reportWithPhotoAndPlaceReachesTheStandInInProgress() throws Exception {
        CitizenOffenceReportActivity hub = openOffenceScreen();
        hub.findViewById(R.id.report_offence_card).performClick();
        SendCitizenOffenceActivity form = follow(hub, SendCitizenOffenceActivity.class);

        final Spinner offences = form.findViewById(R.id.offence_list);
        assertTrue(idleUntil(() -> offences.getCount() > 1, 10000));

        locate(form, 28.6318, 77.2162);
        final TextView address = form.findViewById(R.id.address);
        assertTrue(idleUntil(() -> address.getText().toString().startsWith("Connaught Place"), 10000));

        offences.setSelection(indexOf(offences, "Illegal parking"));
        ((EditText) form.findViewById(R.id.rc_number_edt)).setText("DL3CAB1234");
        ((EditText) form.findViewById(R.id.adress_txt)).setText("12 Janpath, New Delhi");
        takePhoto(form);

        int before = server.data().list("offenceReports").size();
        form.findViewById(R.id.send).performClick();
        assertTrue(idleUntil(() -> server.data().list("offenceReports").size() > before, 10000));
        JsonObject report = last(server.data().list("offenceReports"));
        assertEquals(MOBILE, report.get("mobile").getAsString());
        assertEquals("Illegal parking", report.get("offences").getAsString());
        assertEquals("0", report.get("status").getAsString());
        assertTrue(report.get("address").getAsString().startsWith("Connaught Place"));
        assertTrue(report.get("photo").getAsString().length() > 100);

        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(form, CitizenOffenceReportActivity.class);
    }

    static JsonObject last(List<JsonObject> list) {
        return list.get(list.size() - 1);
    }

    static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) return i;
        throw new AssertionError(item + " is not offered");
    }

    static void locate(Context context, double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /** Taps the camera button and plays the camera app: a JPEG written to the URI it is handed. */
    static void takePhoto(Activity form) throws Exception {
        form.findViewById(R.id.camera).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = form.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? manager.getActiveNetworkInfo() : null);
    }
}
