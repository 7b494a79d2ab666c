/*
 * Tests the information screens reached from the older home: About and Terms, the contact screen's
 * mail and call actions, the Our Services shortcuts, the help pages in both languages, and the
 * city picker's search toggle. It reuses OldHomeTest's openHome, tap and assertOpens, so each
 * screen is entered the way a user would enter it and is then built from the intent that was
 * actually started. click() returns the next started intent and takes it off Robolectric's queue.
 */
package com.selteza.mparivahan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selteza.mparivahan.activity.OldHomeTest.assertOpens;
import static com.selteza.mparivahan.activity.OldHomeTest.openHome;
import static com.selteza.mparivahan.activity.OldHomeTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** About, contact, terms, our services, the help pages and the city choice. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private static Intent click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static <T extends Activity> T openFromHome(int view, Class<T> screen) {
        Intent next = click(openHome(), view);
        assertOpens(screen, next);
        // Building from the started intent keeps its extras, so the screen sees exactly what the
        // previous screen sent.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void assertBackGoesHome(Activity screen) {
        screen.onBackPressed();
        assertOpens(HomeActivityDesign.class, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aboutAndTermsOpenFromTheDrawerAndLeadHome() {
        assertBackGoesHome(openFromHome(R.id.about, About.class));
        assertBackGoesHome(openFromHome(R.id.terms_of_use, TermsActivity.class));
    }

    @Test
    public void contactWritesMailsAndCallsTheHelplineOnceAllowed() {
        ContactUsDesign contact = openFromHome(R.id.feedback, ContactUsDesign.class);
        // The tap starts a chooser, and the mail intent it wraps is read from its EXTRA_INTENT.
        Intent mail = click(contact, R.id.text_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"app-helpdesk@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The fines mail carries its address in a mailto-style URI, so it is read as the data's
        // scheme-specific part and not from EXTRA_EMAIL.
        mail = click(contact, R.id.challan_help).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("fines-helpdesk@support.example", mail.getData().getSchemeSpecificPart());

        // Without CALL_PHONE the tap asks for the permission instead of calling, and Robolectric
        // records that request as an ACTION_REQUEST_PERMISSIONS start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(contact, R.id.text_number).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        // The grant comes before the callback with request code 23 and a granted result, and after
        // that the screen must start an ACTION_CALL to the helpline number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        contact.onRequestPermissionsResult(23, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0100-5550100", call.getDataString());
    }

    @Test
    public void ourServicesShortcutsOpenTheirScreenOrTheStore() {
        // Row 5 of head_rv is the Our Services entry, as OldHomeTest also asserts.
        OurServices services = Robolectric.buildActivity(OurServices.class, tap(openHome(), R.id.head_rv, 5)).setup().get();
        assertOpens(QuestionActivity.class, click(services, R.id.moc_test));
        // The rto and pucc shortcuts lead to the same store page, and txt_salient leads to a
        // different one with a language parameter, so the full strings are compared.
        String store = "https://play.google.com/store/apps/details?id=com.google.android.";
        assertEquals(store + "apps.maps", click(services, R.id.rto).getDataString());
        assertEquals(store + "apps.maps", click(services, R.id.pucc).getDataString());
        assertEquals(store + "youtube&hl=en", click(services, R.id.txt_salient).getDataString());
        Intent traffic = click(services, R.id.traffic);
        assertOpens(TrafficStatus.class, traffic);
        // TrafficStatus is opened with CALLFROM set to OLD, which marks the start from this
        // screen.
        assertEquals("OLD", traffic.getStringExtra("CALLFROM"));
    }

    @Test
    public void helpPagesOpenInEnglishAndHindi() {
        // Row 0 of service_rv is RC position 1, the first RC topic, and it loads in English
        // because no language has been saved yet.
        HelpViewer help = Robolectric.buildActivity(HelpViewer.class, tap(openHome(), R.id.service_rv, 0)).setup().get();
        assertEquals("file:///android_asset/temporaryRegistration.html", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The language is saved before the second home is built, so that home and the help screen
        // it opens both use Hindi. Row 6 of the unfolded DL list is the seventh DL topic.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "LANGUAGE", "Hn");
        HomeActivity home = openHome();
        // dl_service_rv2 lives in the folded section, so it must be unfolded before its rows can
        // be bound and tapped.
        OldHomeTest.unfoldDlServices(home);
        help = Robolectric.buildActivity(HelpViewer.class, tap(home, R.id.dl_service_rv2, 6)).setup().get();
        assertEquals("अंतरराष्ट्रीय ड्राइविंग परमिट", help.getTitle().toString());
        assertEquals("file:///android_asset/internationalHindi.html", shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void cityChoiceSearchOpensAndCloses() {
        SelectCityActivity city = Robolectric.setupActivity(SelectCityActivity.class);
        city.findViewById(R.id.search_icon).performClick();
        assertEquals(View.VISIBLE, city.findViewById(R.id.searchTxt).getVisibility());
        assertEquals(View.GONE, city.findViewById(R.id.searchLabel).getVisibility());
        // Idling between the two taps lets anything the first tap posted to the main looper run
        // before the second tap toggles the search back.
        shadowOf(Looper.getMainLooper()).idle();
        city.findViewById(R.id.search_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, city.findViewById(R.id.searchTxt).getVisibility());
        assertEquals(View.VISIBLE, city.findViewById(R.id.searchLabel).getVisibility());
    }
}
