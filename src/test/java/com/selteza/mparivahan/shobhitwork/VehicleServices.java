/*
 * Helpers shared by the Robolectric tests of the vehicle-service screens. They sign a user into
 * the session, fill and submit the look-up form, and walk from look-up through owner details and
 * service choice to the status screen. They also fill text fields and spinners, and wait for
 * message dialogs and list rows. Screens are chained with next(), which waits for the intent the
 * previous screen started and builds the requested class with it. Every wait is a bounded poll
 * through AppTestSupport.idleUntil, and the static dialog record lets successive dialog() calls
 * each return a newer dialog.
 */
package com.selteza.mparivahan.shobhitwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.activity.OwnerDetailOfTO;
import com.selteza.mparivahan.shobhitwork.activity.SelectServicesActivity;
import com.selteza.mparivahan.shobhitwork.activity.StatusActivity;
import com.selteza.mparivahan.shobhitwork.activity.VehicleRegisteration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the vehicle-service job tests share: the signed-in user, the look-up, forms and dialogs. */
final class VehicleServices {
    /**
     * Last dialog returned by dialog(). It is kept between calls so the next call waits for a
     * different dialog rather than handing back the same one.
     */
    private static Dialog seen;

    /**
     * Calls AppTestSupport.server() first, then stores the user through
     * SessionManager.createLoginSession so screens opened afterwards find a session. The mobile is
     * spliced into the JSON text as is, so it must contain no quote or backslash for Gson to parse
     * it.
     */
    static void signIn(String mobile) throws Exception {
        AppTestSupport.server();
        LoginRequest user = new Gson().fromJson("{\"mobile\":\"" + mobile + "\",\"userId\":\"7\"}", LoginRequest.class);
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(user);
    }

    /**
     * Only fills and taps; it does not wait. The caller picks up the outcome with next() for a new
     * screen or dialog() for a message.
     */
    static void lookUp(Activity screen, String regnNo, String chassisEnd) {
        type(screen, R.id.registeration_number, regnNo);
        type(screen, R.id.chassis_number, chassisEnd);
        screen.findViewById(R.id.submit).performClick();
    }

    /** Look-up, owner details, the services ticked and saved; what went to the status screen. */
    static Intent draftWithServices(String regnNo, String chassisEnd, Integer... codes) {
        Activity lookup = Robolectric.buildActivity(VehicleRegisteration.class).setup().get();
        lookUp(lookup, regnNo, chassisEnd);
        Activity details = next(OwnerDetailOfTO.class, lookup);
        details.findViewById(R.id.next).performClick();
        Activity choice = next(SelectServicesActivity.class, details);
        // Each code ticks the child at index code - 3 of the service list, so codes 3 and 5 tick
        // children 0 and 2. A code below 3 would give a negative index.
        for (int code : codes) {
            ((LinearLayout) choice.findViewById(R.id.vs_services)).getChildAt(code - 3).performClick();
        }
        choice.findViewById(R.id.next).performClick();
        // Waits up to 10 seconds for the choice screen to start its next activity, then checks
        // that it is the status screen.
        Intent status = AppTestSupport.nextStarted(choice, 10000);
        assertEquals("com.selteza.mparivahan.shobhitwork.activity.StatusActivity", status.getComponent().getClassName());
        // Arrays.asList(codes) compares element by element, so the purpose_code_list extra must
        // hold the same codes in the order they were passed.
        assertEquals(Arrays.asList(codes), status.getIntegerArrayListExtra("purpose_code_list"));
        return status;
    }

    /**
     * Reads the private preferences file "my" and returns null when the key was never written.
     */
    static String saved(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("my", 0).getString(key, null);
    }

    /** The status screen the service choice opened, and what a tap on its entry opens. */
    static <T extends Activity> T fromStatus(Class<T> form, Intent status, int entry) {
        // Builds the status screen from the intent draftWithServices returned, taps the given
        // entry, and builds `form` with whatever intent that tap started. The class comes from the
        // caller; it is not read from the intent.
        Activity screen = Robolectric.buildActivity(StatusActivity.class, status).setup().get();
        screen.findViewById(entry).performClick();
        return next(form, screen);
    }

    /** The transfer form's first step filled (buyer Anil Kulkarni, 45000) and its Next tapped. */
    static void transferForm(Activity first) {
        // Each choose call waits for its entry to appear, so spinners whose items load after the
        // screen opens are still set before the text fields are typed.
        choose(first.findViewById(R.id.purpose_spinner), "SALE");
        choose(first.findViewById(R.id.owner_type), "FIRM / COMPANY");
        choose(first.findViewById(R.id.owner_cat), "GENERAL");
        type(first, R.id.new_owner_name, "Anil Kulkarni");
        type(first, R.id.owner_mobile, "9822012345");
        type(first, R.id.sale_amount, "45000");
        type(first, R.id.sale_date, "2026-1-15");
        first.findViewById(R.id.next).performClick();
    }

    /**
     * The id must name an EditText, or the cast fails. setText replaces any text already there.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void address(Activity screen, String house, String village, String state, String district, String pin) {
        type(screen, R.id.houseNo, house);
        type(screen, R.id.village, village);
        // State is chosen before district. Because choose waits up to 10 seconds for its entry,
        // district entries that appear only after a state is picked are still found.
        choose(screen.findViewById(R.id.state), state);
        choose(screen.findViewById(R.id.district), district);
        type(screen, R.id.pincode, pin);
    }

    /** Selects the entry with that text once it is there; the screen hears of it on the next layout, as from a tap. */
    static void choose(Spinner spinner, String text) {
        // Polls up to 10 seconds, scanning the adapter items by toString. A null adapter simply
        // ends the scan and the poll tries again.
        AppTestSupport.idleUntil(() -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (spinner.getAdapter().getItem(i).toString().equals(text)) {
                    // The false argument turns off the selection animation. The listener is told
                    // on a later layout pass, not now.
                    spinner.setSelection(i, false);
                    return true;
                }
            }
            return false;
        }, 10000);
        // A condition that never holds just lets the main looper run for 500 ms, so the selection
        // listener fires before the caller continues.
        AppTestSupport.idleUntil(() -> false, 500);
        // Fails here if no entry with that text appeared within the wait, because the selection is
        // then still the old one.
        assertEquals(text, spinner.getSelectedItem().toString());
    }

    /** The next message dialog shown, waiting for the stand-in's answer. */
    static Dialog dialog() {
        // A dialog counts only when it is newer than the last one returned, is showing, and has
        // the text2 view that message dialogs carry. This skips pickers and list dialogs.
        AppTestSupport.idleUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest != seen && latest.isShowing() && latest.findViewById(R.id.text2) != null;
        }, 10000);
        seen = ShadowDialog.getLatestDialog();
        assertNotNull(seen);
        return seen;
    }

    /**
     * Reads the message view of a dialog returned by dialog(). Other dialogs lack text2, so the
     * lookup returns null.
     */
    static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.text2)).getText().toString();
    }

    /**
     * Waits up to 10 seconds for the intent `from` started, then creates, starts and resumes the
     * given class with that intent through setup().
     */
    static <T extends Activity> T next(Class<T> screen, Activity from) {
        return Robolectric.buildActivity(screen, AppTestSupport.nextStarted(from, 10000)).setup().get();
    }

    /** The list once it shows that many rows (and no more come). */
    static RecyclerView list(Activity screen, int id, int rows) {
        // The ID must name a RecyclerView whose adapter is already set when the count is asserted.
        RecyclerView list = screen.findViewById(id);
        // Waits for at least `rows` laid-out children, then idles 300 ms more so late rows can
        // arrive. The adapter count must then equal `rows` exactly.
        AppTestSupport.idleUntil(() -> list.getChildCount() >= rows, 10000);
        AppTestSupport.idleUntil(() -> false, 300);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    static String row(RecyclerView list, int position, int field) {
        // `position` is a child index among the laid-out rows. It equals the adapter position only
        // while the list is unscrolled.
        return ((TextView) list.getChildAt(position).findViewById(field)).getText().toString();
    }
}
