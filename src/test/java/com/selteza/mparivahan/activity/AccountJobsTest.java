/*
 * Drives the account screens from start to finish under Robolectric. Each test builds activities
 * itself, clicks their views, follows the intents they start with nextStarted, and checks the UI,
 * the local session and the records in the stub server's Data. Setup takes this test's server and
 * copies System.out into a buffer, because the OTP messages appear on the console and smsCode
 * reads the codes back from there. Network work finishes off the main thread, so checks on dialogs
 * or session state poll through idleUntil instead of checking once. The real console is put back
 * after each test.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.Data;

import static com.selteza.mparivahan.AppTestSupport.idleUntil;
import static com.selteza.mparivahan.AppTestSupport.nextStarted;
import static com.selteza.mparivahan.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign up and the profile, from the home screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled one byte at a time from whatever thread prints. StringBuffer's synchronized methods
     * keep those appends from interleaving with smsCode's reads.
     */
    private final StringBuffer sms = new StringBuffer();
    /**
     * The real System.out. The tee forwards to it, and the After method restores it.
     */
    private PrintStream console;
    /**
     * The server's records. Tests add users here and read them back to see what the app sent.
     */
    private Data data;

    @Before
    public void readTheSmsGateway() throws Exception {
        // Taken before the console is swapped, so data belongs to this test's own server and its
        // records don't carry over between tests.
        data = server().data();
        console = System.out;
        // Each byte goes to the real console and into sms. Casting a single byte to char is enough
        // for the ASCII lines smsCode matches. Autoflush is on, so each println reaches both at
        // once.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                sms.append((char) b);
            }
        }, true));
    }

    @After
    public void restoreConsole() {
        // Without this, the tee would outlive the test, and later prints would keep filling this
        // instance's buffer.
        System.setOut(console);
    }

    @Test
    public void signInFromAGatedShortcutOfHome() {
        HomeActivityDesign home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        // Pay tax needs a signed-in user, so Home shows a dialog first. Its positive button leads
        // to sign-in, and after the OTP the test expects the app to go on to RoadTax.
        home.findViewById(R.id.pay_tax).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignInActivity signIn = open(SignInActivity.class, nextStarted(home, 2000));

        EditText number = signIn.findViewById(R.id.mobile_number_et);
        // Nine digits, so the field shows the enter-number error and no screen starts.
        number.setText("987650001");
        signIn.findViewById(R.id.sign_in).performClick();
        assertEquals(app.getString(R.string.enter_mobile_no), String.valueOf(number.getError()));
        assertNull(shadowOf(signIn).getNextStartedActivity());

        // A ten-digit number the server already holds (its token is compared below), so sign-in
        // goes on to the OTP screen.
        number.setText("9876500011");
        signIn.findViewById(R.id.sign_in).performClick();
        // The ten-second limit allows for the network round trip. nextStarted pumps the looper
        // while it waits.
        OTPActivity otp = open(OTPActivity.class, nextStarted(signIn, 10000));
        assertEquals("9876500011", ((TextView) otp.findViewById(R.id.mob)).getText().toString());
        // Read after the request, and the last match wins, so this is the code sent for this
        // sign-in.
        String code = smsCode("9876500011");

        // A different six-digit code. The rejection must show in a dialog and leave the session
        // signed out.
        enterCode(otp, wrong(code));
        assertTrue(idleUntil(() -> latestMessage().contains("wrong"), 10000));
        assertFalse(new SessionManager(app).isLoggedIn());

        enterCode(otp, code);
        // The right code signs in and continues to the shortcut's screen, not to Home.
        Intent gated = nextStarted(otp, 10000);
        assertEquals(RoadTax.class.getName(), gated.getComponent().getClassName());
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals("Rohan Mehta", session.getUser().getName());
        // The session holds exactly the token the server has on record for this user.
        assertEquals(session.getUser().getToken(), data.find("users", "mobile", "9876500011").get("token").getAsString());
        open(RoadTax.class, gated);
        // A fresh Home now shows the signed-in user's name in its header.
        HomeActivityDesign signedIn = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        assertEquals("Rohan Mehta", ((TextView) signedIn.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void signUpWithANewNumber() {
        HomeActivityDesign home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        // On a signed-out Home, the profile button leads to sign-in, whose sign-up link opens
        // registration.
        home.findViewById(R.id.profile_page).performClick();
        SignInActivity signIn = open(SignInActivity.class, nextStarted(home, 2000));
        signIn.findViewById(R.id.sign_up_text).performClick();
        SignUpActivity signUp = open(SignUpActivity.class, nextStarted(signIn, 2000));

        // This number is already on the server, so registration is refused with a dialog.
        askForRegistration(signUp, "9876500022");
        assertTrue(idleUntil(() -> latestMessage().contains("already registered"), 10000));

        // A new number gets an OTP screen. Entering the code sent to it registers the user, signs
        // them in and returns to Home.
        askForRegistration(signUp, "9123456780");
        RegisterOTPActivity otp = open(RegisterOTPActivity.class, nextStarted(signUp, 10000));
        enterCode(otp, smsCode("9123456780"));
        Intent next = nextStarted(otp, 10000);
        assertEquals(HomeActivityDesign.class.getName(), next.getComponent().getClassName());
        assertNotNull(data.find("users", "mobile", "9123456780"));
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        assertEquals("9123456780", session.getUser().getMobileNo());

        // Once signed in, the same profile button opens ProfileOptions instead of sign-in.
        home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        home.findViewById(R.id.profile_page).performClick();
        ProfileOptions options = open(ProfileOptions.class, nextStarted(home, 2000));
        options.findViewById(R.id.ll_edit).performClick();
        // Kept so the profile screen can be rebuilt later from the same intent, to see what it
        // loads.
        Intent edit = nextStarted(options, 2000);
        UserProfile profile = open(UserProfile.class, edit);
        profile.findViewById(R.id.edit_personal_info).performClick();
        // Lets the switch into edit mode finish before the fields are changed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) profile.findViewById(R.id.name_txt)).setText("Kiran Das");
        ((Spinner) profile.findViewById(R.id.state_spinner)).setSelection(17);
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.save_personal_info).performClick();
        // Saving sends the name and the state to the server, and its record is checked directly.
        assertTrue(idleUntil(() -> latestMessage().contains("Profile updated"), 10000));
        assertEquals("Kiran Das", data.find("users", "mobile", "9123456780").get("name").getAsString());
        assertEquals("Kerala", data.find("users", "mobile", "9123456780").get("state").getAsString());
        // The rebuilt screen shows the saved name and state.
        profile = open(UserProfile.class, edit);
        assertEquals("Kiran Das", ((EditText) profile.findViewById(R.id.name_txt)).getText().toString());
        assertEquals("Kerala", ((EditText) profile.findViewById(R.id.state_txt)).getText().toString());
    }

    @Test
    public void profileIsEditedGivenAPhotoLoggedOutAndDeleted() throws Exception {
        // Starts signed in without the OTP flow. user is the object held in the server's data, so
        // the server's later changes show up on it.
        JsonObject user = signedInUser("9000000011");
        // A local search-history row, so the test can see that logout clears local data too.
        DatabaseHelper.getInstance(app).addSearchHistory("DL3CAB1234");
        HomeActivityDesign home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        home.findViewById(R.id.profile_page).performClick();
        ProfileOptions options = open(ProfileOptions.class, nextStarted(home, 2000));
        options.findViewById(R.id.ll_edit).performClick();
        UserProfile profile = open(UserProfile.class, nextStarted(options, 2000));
        EditText name = profile.findViewById(R.id.name_txt);
        assertEquals("Asha Verma", name.getText().toString());

        profile.findViewById(R.id.edit_personal_info).performClick();
        name.setText("Asha Rao");
        ((EditText) profile.findViewById(R.id.email_et)).setText("asha.rao@example.com");
        profile.findViewById(R.id.save_personal_info).performClick();
        assertTrue(idleUntil(() -> latestMessage().contains("Profile updated"), 10000));
        assertEquals("Asha Rao", user.get("name").getAsString());
        assertEquals("asha.rao@example.com", new SessionManager(app).getUser().getEmail());

        // Granted first, so the camera button goes straight to the picture-source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.camera_fab).performClick();
        // Choosing the gallery starts ACTION_PICK for a result, which the test answers itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_text).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        // The upload is done once the server's record has a photo. The session also stores the
        // profile image.
        assertTrue(idleUntil(() -> user.has("photo"), 10000));
        assertTrue(idleUntil(() -> new SessionManager(app).getString("PROFILE_IMAGE") != null, 10000));

        // Back on the profile screen starts ProfileOptions again, and the test opens it from that
        // intent.
        profile.onBackPressed();
        options = open(ProfileOptions.class, nextStarted(profile, 2000));
        // Logout asks for confirmation, and ok_btn confirms it.
        options.findViewById(R.id.ll_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(idleUntil(() -> !new SessionManager(app).isLoggedIn(), 10000));
        // Logout drops the token from the server's record and empties the local search history.
        assertFalse(user.has("token"));
        assertTrue(DatabaseHelper.getInstance(app).getSearchHistory().isEmpty());

        // A second user for deleting the account. Here ProfileOptions is opened directly with the
        // HOME origin.
        signedInUser("9000000022");
        options = open(ProfileOptions.class, new Intent(app, ProfileOptions.class).putExtra("CALLFROM", "HOME"));
        // Deleting the account, once confirmed, signs out and removes the user from the server.
        options.findViewById(R.id.ll_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(idleUntil(() -> !new SessionManager(app).isLoggedIn(), 10000));
        assertNull(data.find("users", "mobile", "9000000022"));
    }

    @Test
    public void aCodeCountsOnceAndOnlyForItsNumber() {
        // Issues a code for one number directly on the server, with no SMS.
        String code = data.issueOtp("9876500033");
        OTPActivity other = open(OTPActivity.class, new Intent(app, OTPActivity.class).putExtra("MOB", "9876500022"));
        // The screen for another number must reject this code.
        enterCode(other, code);
        assertTrue(idleUntil(() -> latestMessage().contains("wrong"), 10000));

        OTPActivity own = open(OTPActivity.class, new Intent(app, OTPActivity.class).putExtra("MOB", "9876500033"));
        enterCode(own, code);
        // The code's own number accepts it, and the next screen starts.
        assertNotNull(nextStarted(own, 10000));
        // Signing out makes reuse visible: had the used code worked again, the session would be
        // signed in afterwards.
        new SessionManager(app).clearSession();

        OTPActivity again = open(OTPActivity.class, new Intent(app, OTPActivity.class).putExtra("MOB", "9876500033"));
        enterCode(again, code);
        assertTrue(idleUntil(() -> latestMessage().contains("wrong"), 10000));
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void otherNumbersAreRefused() {
        SignInActivity signIn = open(SignInActivity.class, new Intent(app, SignInActivity.class).putExtra("CALLFROM", "HOME"));
        EditText number = signIn.findViewById(R.id.mobile_number_et);
        // Ten digits, but starting with 5, so the local check already fails with a field error.
        number.setText("5876500011");
        signIn.findViewById(R.id.sign_in).performClick();
        assertNotNull(number.getError());

        // Well formed but unknown to the server. The server's not-registered reply shows in a
        // dialog, and no OTP screen starts.
        number.setText("9000000099");
        signIn.findViewById(R.id.sign_in).performClick();
        assertTrue(idleUntil(() -> latestMessage().contains("not registered"), 10000));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void homeAfterLogoutOffersSignInAgain() {
        signedInUser("9000000033");
        ProfileOptions options = open(ProfileOptions.class, new Intent(app, ProfileOptions.class).putExtra("CALLFROM", "HOME"));
        options.findViewById(R.id.ll_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(idleUntil(() -> !new SessionManager(app).isLoggedIn(), 10000));
        // After logout, a second dialog appears, and its ok button leads back to Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(HomeActivityDesign.class.getName(), nextStarted(options, 2000).getComponent().getClassName());

        SessionManager session = new SessionManager(app);
        // Both the stored user and the token are gone from the session.
        assertNull(session.getUser());
        assertNull(session.getString(SessionManager.KEY_TOKEN));
        HomeActivityDesign home = Robolectric.buildActivity(HomeActivityDesign.class).setup().get();
        // A signed-out Home hides the profile header, and the profile button leads to sign-in
        // again.
        assertEquals(android.view.View.GONE, home.findViewById(R.id.ll_profile).getVisibility());
        home.findViewById(R.id.profile_page).performClick();
        assertEquals(SignInActivity.class.getName(), nextStarted(home, 2000).getComponent().getClassName());
    }

    /** A user on the stand-in, signed in here with the token the stand-in holds for it. */
    private JsonObject signedInUser(String mobile) {
        // Built as JSON so that one object goes into the server's users and, through Gson, into
        // the session. userId and token come from the number: 9000000011 gives U9000000011 and
        // t9000000011.
        JsonObject user = JsonParser.parseString("{\"name\":\"Asha Verma\",\"email\":\"asha@example.com\","
                + "\"dob\":\"1992-03-04\",\"gender\":\"F\",\"state\":\"Karnataka\",\"userId\":\"U" + mobile + "\",\"token\":\"t" + mobile + "\"}").getAsJsonObject();
        user.addProperty("mobile", mobile);
        data.add("users", user);
        // Signs in locally with no request. The server already holds the same token, so later
        // calls from the app are accepted.
        new SessionManager(app).createLoginSession(new Gson().fromJson(user, LoginRequest.class));
        return user;
    }

    private void askForRegistration(SignUpActivity signUp, String mobile) {
        ((EditText) signUp.findViewById(R.id.mobile_number_et)).setText(mobile);
        signUp.findViewById(R.id.sign_in).performClick();
        // The sign-up button opens a terms dialog. Its box must be checked before submit sends the
        // request.
        Dialog terms = ShadowDialog.getLatestDialog();
        ((CheckBox) terms.findViewById(R.id.myCheckBox)).setChecked(true);
        terms.findViewById(R.id.submit).performClick();
    }

    private static void enterCode(Activity otp, String code) {
        ((EditText) otp.findViewById(R.id.txt_pin_entry)).setText(code);
        // Pumps the looper one simulated second after typing, so anything posted on the text
        // change has run before next is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        otp.findViewById(R.id.next).performClick();
    }

    private static String wrong(String code) {
        // Adds one modulo a million and pads to six digits, so the result is always six digits and
        // never the code itself. For example, 999999 gives 000000, and 012345 gives 012346.
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1_000_000);
    }

    /** The last code the stand-in's SMS gateway printed for the number. */
    private String smsCode(String mobile) {
        // Scans the whole buffer for every SMS line for this number and keeps the last one. The
        // number is all digits, so it needs no escaping inside the pattern.
        Matcher m = Pattern.compile("SMS to " + mobile + ": your OTP is (\\d{6})").matcher(sms);
        String code = null;
        while (m.find()) code = m.group(1);
        // Fails the test if no SMS for this number has been printed.
        assertNotNull(code);
        return code;
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty text when there is no dialog or no standard message view. Polling with contains
        // then stays false instead of throwing.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : String.valueOf(message.getText());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails here if navigation went to the wrong screen, before that screen is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the activity through creation until it is resumed and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The gallery: one picture, a PNG file, under its MediaStore DATA column. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query writes a fresh 60x60 solid-colour PNG to the cache and returns a single
            // row with its file path. That path is what an app reading the DATA column of a picked
            // image receives.
            File file = new File(getContext().getCacheDir(), "picked.png");
            Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(30, 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                // Wrapped because query cannot throw a checked exception.
                throw new IllegalStateException(e);
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing and report that no rows were touched.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void signInOpenedWithoutAnOriginClosesOnBack() {
        // Built with no extras, so there is no CALLFROM origin, and back simply finishes the
        // screen.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.onBackPressed();
        assertTrue(signIn.isFinishing());
    }
}
