/*
 * Checks the floating chat head. HomeActivity asks for the overlay permission before starting
 * ChatHeadService; once the permission is granted it starts the service with ROOT set to HOME,
 * together with a map search, and it stops the service after a pause and resume. A second test
 * drives the service directly: a held touch on the head opens MyDialog, and the dialog's button
 * sends the typed text back as a service intent. Starting the service again with that intent puts
 * the text on the head. lastHead reads the newest view held by the shadow window manager, which is
 * the head the service just added.
 */
package com.selteza.mparivahan.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selteza.mparivahan.AppTestSupport;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.ChatHeadService;
import com.selteza.mparivahan.utility.ExtraKeys;
import com.selteza.mparivahan.utility.MyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private View lastHead() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        // The view list must not be empty, because with no added views this index is -1 and get
        // throws.
        return views.get(views.size() - 1);
    }

    @Test
    public void homeStartsTheHeadOnceOverlaysAreAllowedAndStopsItOnReturn() {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // OldHomeTest.tap clicks position 8 of the head_rv list and returns the intent it started;
        // without the permission, that intent is the overlay settings screen and no service
        // starts.
        Intent asked = OldHomeTest.tap(home, R.id.head_rv, 8);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals(null, shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // Delivering the result for that same intent is what makes the activity start the service
        // and the maps search.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        Intent head = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), head.getComponent().getClassName());
        assertEquals("HOME", head.getStringExtra("ROOT"));
        assertEquals("geo:0,0?q=Nearest%20RTO%20office", shadowOf(home).getNextStartedActivity().getDataString());

        // A pause and resume followed by 200 ms of looper time ends with the service stopped.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ChatHeadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void longPressOpensTheDialogWhoseMessageTheHeadShows() {
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(ChatHeadService.class, new Intent().putExtra("ROOT", "HOME")).create().startCommand(0, 1);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the touch stays held; the wait of up to
        // 2 seconds gives the long press time to fire.
        lastHead().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppTestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 2000);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyDialog.class.getName(), opened.getComponent().getClassName());

        MyDialog dialog = Robolectric.buildActivity(MyDialog.class, opened).setup().get();
        ((EditText) dialog.findViewById(R.id.dialog_edt)).setText("Back at 5");
        dialog.findViewById(R.id.dialog_btn).performClick();
        Intent message = shadowOf(app).getNextStartedService();
        assertEquals("Back at 5", message.getStringExtra(ExtraKeys.MESSAGE));

        // The message intent goes to a new service instance with start id 2, and the head it adds
        // shows the typed text.
        Robolectric.buildService(ChatHeadService.class, message).create().startCommand(0, 2);
        assertEquals("Back at 5", ((TextView) lastHead().findViewById(R.id.chat_head_message)).getText().toString());
        assertTrue(dialog.isFinishing());
    }
}
