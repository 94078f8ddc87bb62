/*
 * Robolectric tests of the launcher (BaseActivity) and of registration on LoginWithMobileActivity,
 * each run against its own backend server that setUp starts and tearDown stops. A registered user
 * is made with registerAs before the launcher is built. For a new user the helpers chain:
 * launchUnregistered returns the Intent the launcher hands over with, loginFromFirstPageOffer
 * builds the offer screen from it and clicks through to login, and requestCode asks for a code and
 * reads back the one the server issued. Results that come back from the server are awaited with
 * waitFor until a condition holds, not asserted at once.
 */
package com.jalvanor.ui;

import static com.jalvanor.AppTestSupport.registerAs;
import static com.jalvanor.AppTestSupport.startBackend;
import static com.jalvanor.AppTestSupport.stopBackend;
import static com.jalvanor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvanor.R;
import com.jalvanor.util.OfferVO;
import com.jalvanor.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import stub.backend.BackendServer;

/** Jobs 1-2: the launcher for registered and new users, and registration by mobile number. */
@RunWith(RobolectricTestRunner.class)
public class StartRegistrationTest {

    /**
     * Ten digits, so both the login screen's length check and the server's sendCode pattern
     * (exactly ten digits) accept it.
     */
    private static final String MOBILE = "9876543210";

    private BackendServer server;
    /**
     * Reads the app's saved preferences, which is where the tests check registration and the rater
     * flags.
     */
    private PrefHelper pref;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        pref = new PrefHelper(MainApplication.applicationContext);
    }

    @After
    public void tearDown() {
        stopBackend(server);
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals the given string,
     * and returns on the first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup skips
        // the loop and is never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the launcher for a new user and returns the screen it hands over to. */
    private static Intent launchUnregistered() throws Exception {
        // Built with no Intent, as the system would start it.
        ActivityController<BaseActivity> launcher = Robolectric.buildActivity(BaseActivity.class).setup();
        // The launcher finishes itself once it has chosen where to go, so the started Intent can
        // only be read after that.
        waitFor(() -> launcher.get().isFinishing());
        // getNextStartedActivity pops the Intent from the shadow's queue, so a second call would
        // not return it again.
        return shadowOf(launcher.get()).getNextStartedActivity();
    }

    /** The login screen as the first-page offer's button opens it, with the offer list. */
    private LoginWithMobileActivity loginFromFirstPageOffer() throws Exception {
        // The offer screen is built from the launcher's own Intent, so it gets the same extras,
        // including the offer list.
        OfferDetailActivity offer = Robolectric.buildActivity(OfferDetailActivity.class, launchUnregistered()).setup().get();
        offer.findViewById(R.id.buttoninstallAndGet).performClick();
        // The login screen gets the Intent the button started, so it still carries whatever the
        // offer screen passed on.
        return Robolectric.buildActivity(LoginWithMobileActivity.class, shadowOf(offer).getNextStartedActivity()).setup().get();
    }

    /**
     * Precondition: the server is running. Fills in MOBILE, asks for a code and returns the code
     * the server holds for that number.
     */
    private String requestCode(Activity login) throws Exception {
        ((EditText) login.findViewById(R.id.edtMobileNumber)).setText(MOBILE);
        login.findViewById(R.id.buttonGetCode).performClick();
        // The request returns before the server answers; reading the code earlier could give null.
        waitFor(() -> login.findViewById(R.id.llVerifyCode).getVisibility() == View.VISIBLE);
        return server.state().codeFor(MOBILE);
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static byte[] smsPdu(String body) {
        // UTF-16BE is the UCS-2 byte order. Each character takes two octets, so the 35-character
        // message in the SMS test gives 70.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(new byte[] {0x04, (byte) 0x81, 0x21, 0x43}, 0, 4); // sender "1234"
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7); // time stamp
        // The user-data length counts octets, and write(int) keeps only the low 8 bits, so the
        // body must stay within 255 octets.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    @Test
    public void launcherShowsTheMainScreenWithFourTabsAndTheBackendBalance() throws Exception {
        // Registers the number first, so the launcher opens the main screen rather than an offer
        // or login.
        registerAs(server, MOBILE);
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(4, base.getSupportActionBar().getTabCount());
        assertEquals("Invite", base.getSupportActionBar().getTabAt(2).getText());
        // 150 is the wallet balance the server gives this user. The test waits until that
        // formatted text shows anywhere in the window.
        String balance = base.getString(R.string.wallet_ballance, "150");
        waitFor(() -> shows(base.getWindow().getDecorView(), balance));
    }

    @Test
    public void launcherForANewUserShowsTheFirstPageOfferOrElseLogin() throws Exception {
        Intent offer = launchUnregistered();
        assertEquals(OfferDetailActivity.class.getName(), offer.getComponent().getClassName());
        // from = 1 marks a launch from the first-page offer. The login test below expects 2 once
        // the user has registered.
        assertEquals(1, offer.getIntExtra("from", 0));
        ArrayList<OfferVO> offers = offer.getParcelableArrayListExtra("offer_list");
        assertEquals("Example Game", offers.get(0).getTitle());
        // Made again (turned, say), the offer screen keeps its offer and still leads to login.
        OfferDetailActivity again = Robolectric.buildActivity(OfferDetailActivity.class, offer).setup().recreate().get();
        again.findViewById(R.id.buttoninstallAndGet).performClick();
        assertEquals(LoginWithMobileActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The stand-in offers nothing whose package is installed already.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // With that package installed, the launcher goes straight to login instead of to the
        // offer.
        shadowOf(MainApplication.applicationContext.getPackageManager()).installPackage(game);
        assertEquals(LoginWithMobileActivity.class.getName(), launchUnregistered().getComponent().getClassName());
    }

    @Test
    public void codeBySmsRegistersTheUserAndStartsTheOfferTheyCameFrom() throws Exception {
        LoginWithMobileActivity login = loginFromFirstPageOffer();
        String code = requestCode(login);
        // "pdus" (an array of PDU byte arrays) and "format" are the extras an SMS_RECEIVED
        // broadcast carries. The code inside the text is meant to be read without the user typing
        // it.
        MainApplication.applicationContext.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsPdu("Freetalktime code " + code + ", valid 5 min")}).putExtra("format", "3gpp"));
        waitFor(login::isFinishing);

        // Registration leaves four traces in preferences: the register flag, the server's uid for
        // the number, the number itself and a non-empty auth token.
        assertTrue(pref.getRegister());
        assertEquals(server.state().uidOf(MOBILE), pref.getString("uid", ""));
        assertEquals(MOBILE, pref.getString("registermobile", ""));
        assertFalse(pref.getString("authtoken", "").isEmpty());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("from", 0));
        // From 2 the offer starts at once: its link opens with the new user's id.
        Robolectric.buildActivity(OfferDetailActivity.class, next).setup();
        // The offer opens a dialog whose content view holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // 1001 is the uid the server's login gives a new number when no existing user already
        // holds it.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://play.google.com/store/apps/details?id=com.example.game&uid=1001"));
    }

    @Test
    public void loginWithoutAnOfferOpensTheMainScreen() throws Exception {
        // Built with no Intent, so there are no offer extras and a successful login leads to
        // BaseActivity.
        LoginWithMobileActivity login = Robolectric.buildActivity(LoginWithMobileActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtVerificationCode)).setText(requestCode(login));
        login.findViewById(R.id.buttonVerify).performClick();
        waitFor(login::isFinishing);
        assertEquals(BaseActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortNumberAndWrongCodeAreToldAndLeaveTheUserUnregistered() throws Exception {
        LoginWithMobileActivity login = Robolectric.buildActivity(LoginWithMobileActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobileNumber)).setText("98765");
        login.findViewById(R.id.buttonGetCode).performClick();
        assertEquals("Mobile number is not valid. It should be 10 digits.", ShadowToast.getTextOfLatestToast());

        requestCode(login);
        // Codes are four digits from 1000.
        ((EditText) login.findViewById(R.id.edtVerificationCode)).setText("0000");
        login.findViewById(R.id.buttonVerify).performClick();
        waitFor(() -> "Wrong verification code.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pref.getRegister());
        // A wrong code leaves the screen open so the user can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void raterComesUpDaysAfterTheFirstLaunchUntilDeclined() throws Exception {
        registerAs(server, MOBILE);
        BaseActivity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // On the first launch nothing is started on top of the main screen.
        assertNull(shadowOf(first).getNextStartedActivity());

        // Moves the stored first-launch time back four days (4 × 24 × 3600 × 1000 = 345,600,000
        // ms), enough for the launcher to start the rater.
        pref.setLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        BaseActivity later = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals(ActivityAppRater.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());

        // Once the user declines (dontshowagain set), later launches never start the rater, even
        // though the date still qualifies.
        pref.setBoolean("dontshowagain", true);
        assertNull(shadowOf(Robolectric.buildActivity(BaseActivity.class).setup().get()).getNextStartedActivity());
    }
}
