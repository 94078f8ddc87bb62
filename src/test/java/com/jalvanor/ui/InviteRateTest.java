/*
 * Covers invite sharing, the credit-and-rate screen and the app rater for a user signed in through
 * registerAs. Invite texts and the link come from BackendServer and are cached under PrefHelper
 * keys; the tests check both the fragment's views and those prefs. Share and rate actions are
 * checked through the intents Robolectric records as started activities. The rater test builds
 * fresh activities from one intent and checks which prefs each button leaves behind.
 */
package com.jalvanor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalvanor.AppTestSupport;
import com.jalvanor.R;
import com.jalvanor.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Jobs 10 to 12: invite friends, credit and rate, and the app rater, for a registered user. */
@RunWith(RobolectricTestRunner.class)
public class InviteRateTest {

	/**
	 * The link the server returns for this user; shared messages append it directly to SHARE with
	 * no separator.
	 */
	private static final String LINK = "http://api.rewards.example/invite/FT1001";
	private static final String SHARE = "Get free talktime! Join with my invite code FT1001";

	private BackendServer server;
	private PrefHelper pref;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startBackend();
		AppTestSupport.registerAs(server, "9876543210");
		// Reads the same preferences that registerAs and the app write.
		pref = new PrefHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend(server);
	}

	private static String sharedText(Intent chooser) {
		// The share button starts a chooser; the ACTION_SEND intent inside it carries the text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void inviteTabShowsStoresAndSharesTheUsersTexts() throws Exception {
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Index 2 is the invite tab, the same index MessagesPushTest expects after an invite push.
		base.navigateTo(2);
		View v = null;
		// Keeps the last FragmentInvite found; if there were none, v would stay null and the
		// lookups below would throw.
		for (Fragment f : base.getSupportFragmentManager().getFragments()) {
			v = f instanceof FragmentInvite ? f.getView() : v;
		}
		// The link is stored only once the server's reply has been handled, so waiting on it also
		// means the invite texts have arrived.
		AppTestSupport.waitFor(() -> LINK.equals(pref.getString("prefinvitelink", null)));
		assertEquals("Earn Rs 10 for every friend", ((TextView) v.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Invite your friends and earn Rs 10 when each of them joins.", ((TextView) v.findViewById(R.id.textView2)).getText().toString());
		assertEquals("Invite friends", ((TextView) v.findViewById(R.id.buttonShareLink)).getText().toString());
		assertEquals("Earn Rs 10 for every friend", pref.getString("prefinvitetitletext", null));
		assertEquals("Invite your friends and earn Rs 10 when each of them joins.", pref.getString("prefinvitetext", null));
		assertEquals("Invite friends", pref.getString("prefinvitebtntext", null));
		assertEquals(SHARE, pref.getString("prefsharetext", null));

		// Drains any earlier starts so that the next read returns the intent caused by the click.
		while (shadowOf(base).getNextStartedActivity() != null) {
		}
		v.findViewById(R.id.buttonShareLink).performClick();
		assertEquals(SHARE + LINK, sharedText(shadowOf(base).getNextStartedActivity()));
		int[] buttons = {R.id.buttonSharewhatsapp, R.id.buttonSharefacebook};
		String[] packages = {"com.whatsapp", "com.facebook.katana"};
		// Each app button sends its text straight to a fixed package without a chooser, so the
		// package and the extra are read from the intent itself.
		for (int i = 0; i < 2; i++) {
			v.findViewById(buttons[i]).performClick();
			Intent sent = shadowOf(base).getNextStartedActivity();
			assertEquals(packages[i], sent.getPackage());
			assertEquals(SHARE + LINK, sent.getStringExtra(Intent.EXTRA_TEXT));
		}
		// Without those apps installed the buttons do nothing.
		shadowOf(base.getApplication()).checkActivities(true);
		for (int button : buttons) {
			v.findViewById(button).performClick();
			assertNull(shadowOf(base).getNextStartedActivity());
		}
	}

	@Test
	public void shareBeforeAnyLinkIsKnownSendsTheTextAlone() throws Exception {
		// Without a server, no link or invite texts are fetched, so sharing falls back to the
		// built-in message alone.
		server.stop();
		server = null;
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		base.navigateTo(2);
		for (Fragment f : base.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentInvite) {
				f.getView().findViewById(R.id.buttonShareLink).performClick();
			}
		}
		assertEquals("Just discovered Free Mobile Recharge - Free Talktime app which offers free mobile recharge. Install it and give it a try",
				sharedText(shadowOf(base).getNextStartedActivity()));
	}

	@Test
	public void creditRateShowsTheMessageAndSharesTheFetchedLink() throws Exception {
		// The title extra becomes the action bar title and the message extra becomes the credit
		// text.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditRateActivity.class)
				.putExtra("title", "Recharge done").putExtra("message", "Rs 10 was credited to your wallet.");
		CreditRateActivity screen = Robolectric.buildActivity(CreditRateActivity.class, intent).setup().get();
		assertEquals("Rs 10 was credited to your wallet.", screen.creditMsg.getText().toString());
		assertEquals("Recharge done", screen.getSupportActionBar().getTitle().toString());
		// link is filled in only after the server replies, so sharing is tested only after that.
		AppTestSupport.waitFor(() -> LINK.equals(screen.link));
		screen.share.performClick();
		assertEquals(SHARE + LINK, sharedText(shadowOf(screen).getNextStartedActivity()));
		screen.rateus.performClick();
		// Rating opens the store's details URI for this app's package.
		assertEquals("market://details?id=com.jalvanor", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void raterFollowsTheStarsAndRemembersTheChoice() throws Exception {
		Intent raterIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityAppRater.class);

		ActivityAppRater rater = Robolectric.buildActivity(ActivityAppRater.class, raterIntent).setup().get();
		// A five-star rating opens the store, sets dontshowagain and finishes the screen.
		rater.rating.setRating(5);
		rater.rate.performClick();
		assertEquals("market://details?id=com.jalvanor", shadowOf(rater).getNextStartedActivity().getDataString());
		assertTrue(pref.getBoolean("dontshowagain", false));
		assertTrue(rater.isFinishing());

		rater = Robolectric.buildActivity(ActivityAppRater.class, raterIntent).setup().get();
		// A two-star rating shows a "Feedback" toast and starts no activity.
		rater.rating.setRating(2);
		rater.rate.performClick();
		assertEquals("Feedback", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(rater).getNextStartedActivity());

		// Cleared so the next check shows that No thanks sets it again.
		pref.setBoolean("dontshowagain", false);
		rater = Robolectric.buildActivity(ActivityAppRater.class, raterIntent).setup().get();
		rater.noThanksButton.performClick();
		assertTrue(pref.getBoolean("dontshowagain", false));

		rater = Robolectric.buildActivity(ActivityAppRater.class, raterIntent).setup().get();
		// Taken before the click, so a date_firstlaunch written during the click is never smaller
		// than it.
		long before = System.currentTimeMillis();
		rater.remindButton.performClick();
		// Remind me later clears dontshowagain and stores the current time as the first launch.
		assertFalse(pref.getBoolean("dontshowagain", true));
		assertTrue(pref.getLong("date_firstlaunch", 0) >= before);
		assertTrue(rater.isFinishing());
	}
}
