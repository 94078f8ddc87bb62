/*
 * Robolectric tests that drive the offers side of the app against a BackendServer started fresh
 * for each test and registered as one mobile number. Most tests begin with openWall, which builds
 * BaseActivity, finds its offers fragment and its list, pages the wall to its end, and empties the
 * queue of started activities. Later steps then click rows through click and read the started
 * intent with nextStarted. assertBrowserReachesStore checks the WebView path that ends in a store
 * intent. The backend-down and video tests build their activity directly.
 */
package com.jalvanor.ui;

import static com.jalvanor.AppTestSupport.registerAs;
import static com.jalvanor.AppTestSupport.startBackend;
import static com.jalvanor.AppTestSupport.stopBackend;
import static com.jalvanor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanor.R;
import com.jalvanor.util.OfferVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.backend.BackendServer;

/** Jobs 3 to 7: the offer wall, offer details, click offers, sharing and the video channel. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {
    /**
     * Titles expected after full paging, in list order: own offers first, then third-party, then
     * the SDK-backed rows.
     */
    private static final List<String> ALL_OFFERS = Arrays.asList("Example Game", "Share Free Talktime",
            "Invite friends", "Quick clicks", "Watch a video", "Example Shop", "Example Bank", "Fyber offers",
            "Woobi offers", "Supersonic offers", "Trialpay offers");
    /**
     * Replaced for each test by setUp.
     */
    private BackendServer server;
    /**
     * base, offers and list are set only by openWall, so a test must call it before using them.
     */
    private BaseActivity base;
    private Fragment offers;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Registration comes before any activity is built, so each screen starts as this
        // registered user.
        server = startBackend();
        registerAs(server, "9876543210");
    }

    @After
    public void tearDown() {
        // In the backend-down test, server is already null here because that test stopped it
        // itself.
        stopBackend(server);
    }

    /** The main screen on its Offers tab, scrolled down until the wall says it has no more. */
    private void openWall() throws Exception {
        base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        base.navigateTo(0);
        // If several fragments are FragmentOffers, the last one in the manager's list is kept.
        for (Fragment f : base.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentOffers) {
                offers = f;
            }
        }
        list = (ListView) offers.getView().findViewById(R.id.listView1);
        scrollToEnd();
        // Drains what setup started, so each test's first nextStarted returns only the intent from
        // its own click.
        nextStarted();
    }

    private void scrollToEnd() throws Exception {
        // Each poll moves the selection to the last row until the end-of-offers toast has been
        // shown. showedToast also counts toasts from before, so a caller wanting a second pass
        // must reset ShadowToast first.
        waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            return ShadowToast.showedToast("No more offers available for you !");
        });
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starts after the header rows because the adapter counts them as well; each row is built
        // fresh with a null convertView.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.textView1)).getText().toString());
        }
        return titles;
    }

    /** Clicks the view of the given id in the row of the offer with this title. */
    private static void click(ListView list, String title, int id) {
        ListAdapter adapter = list.getAdapter();
        // Matches on the row's title view and clicks a child of that row, so rlMainOfferItem and
        // buttonInstall on one row can lead to different screens.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.textView1)).getText().toString())) {
                row.findViewById(id).performClick();
                return;
            }
        }
        // Fails the test when no row has this exact title.
        throw new AssertionError("no row " + title);
    }

    /** The last started activity's intent; the queue is emptied. */
    private static Intent nextStarted() {
        Intent last = null;
        // Pulls intents until the queue is empty and returns the last one, or null if nothing was
        // started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    /**
     * Depth-first search that returns the first WebView found, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Gives an empty string when nothing was logged under the tag, so startsWith and equals
        // checks fail instead of throwing.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    /** The offer link's WebView (hidden in the screen, or shown in a dialog) loads the url; its
     * chain ends at the store, which MyWebViewClient hands to an outside activity. */
    private static void assertBrowserReachesStore(Activity activity, String url) {
        // Read before the search, because the WebView is looked for in the activity's own window
        // first and only then in the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = findWebView(activity.getWindow().getDecorView());
        if (web == null) {
            web = findWebView(dialog.getWindow().getDecorView());
        }
        // A prefix check, because the loaded URL can carry more parameters; the detail test
        // expects the link to end with the user id.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(url));
        // Reporting a finished market: page to the client is what makes it start the outside
        // activity checked next.
        shadowOf(web).getWebViewClient().onPageFinished(web, "market://details?id=com.example");
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example", store.getDataString());
    }

    @Test
    public void offerWallPagesOwnThenThirdPartyThenSdkOffersAndRefreshes() throws Exception {
        openWall();
        // Own offers (less the two the user has), third-party ones (less the expired), SDK ones.
        assertEquals(ALL_OFFERS, titles(list));
        // With one header row in front, adapter position 6 is the sixth title, Example Shop.
        View shop = list.getAdapter().getView(6, null, list);
        assertEquals("` 12", ((TextView) shop.findViewById(R.id.buttonInstall)).getText().toString());
        assertEquals("Install and sign up", ((TextView) shop.findViewById(R.id.textViewTeaser)).getText().toString());
        // The invite header from 127.
        waitFor(() -> ((TextView) list.findViewById(R.id.tvInviteHeader)).getText().toString()
                .startsWith("Earn unlimited FREE recharge: invite friends with code"));

        // Without the reset, the end-of-offers toast from openWall would end the second
        // scrollToEnd at once.
        ShadowToast.reset();
        ((SwipeRefreshLayout.OnRefreshListener) offers).onRefresh();
        // A refresh empties the list synchronously; the same titles come back only after paging
        // again.
        assertEquals(0, titles(list).size());
        scrollToEnd();
        assertEquals(ALL_OFFERS, titles(list));
    }

    @Test
    public void offerWallDispatchesByProvider() throws Exception {
        openWall();
        // A game row opens OfferDetailActivity with the offer list, and its first entry is the
        // clicked offer.
        click(list, "Example Game", R.id.rlMainOfferItem);
        Intent detail = nextStarted();
        assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
        ArrayList<OfferVO> shown = detail.getParcelableArrayListExtra("offer_list");
        assertEquals("Example Game", shown.get(0).getTitle());

        click(list, "Quick clicks", R.id.rlMainOfferItem);
        Intent clicks = nextStarted();
        assertEquals(ClickOffersListActivity.class.getName(), clicks.getComponent().getClassName());
        assertEquals("o6", clicks.getStringExtra("offer_id"));

        // Share and video rows are clicked on buttonInstall, and each starts its own activity.
        click(list, "Share Free Talktime", R.id.buttonInstall);
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Share Free Talktime", share.getStringExtra("title"));

        click(list, "Watch a video", R.id.buttonInstall);
        assertEquals(ActivityVideoChannel.class.getName(), nextStarted().getComponent().getClassName());

        click(list, "Fyber offers", R.id.rlMainOfferItem);
        assertEquals("com.fyber.stub.OFFER_WALL", nextStarted().getAction());
        // These three SDK rows start nothing that is checked; each leaves its last call in the log
        // under its own tag, which is read below.
        click(list, "Woobi offers", R.id.rlMainOfferItem);
        click(list, "Supersonic offers", R.id.buttonInstall);
        click(list, "Trialpay offers", R.id.rlMainOfferItem);
        assertTrue(lastLog("Woobi").startsWith("showWoobiBoard 17552 for freetalktime_"));
        assertEquals("showOfferwall", lastLog("Supersonic"));
        assertEquals("buttonClicked offerwall", lastLog("Trialpay"));

        click(list, "Invite friends", R.id.buttonInstall);
        // The invite row starts no activity and switches the main screen to its action-bar tab at
        // index 2.
        assertEquals(2, base.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void offerInstallShowsInstalledMessageOrOpensTheLinkUpToTheStore() throws Exception {
        openWall();
        click(list, "Example Shop", R.id.rlMainOfferItem);
        assertBrowserReachesStore(base, "http://play.google.com/store/apps/details?id=com.example.shop");

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // Once the game's package counts as installed, its install button only shows a toast and
        // starts nothing, so nextStarted is null.
        shadowOf(base.getPackageManager()).installPackage(game);
        click(list, "Example Game", R.id.buttonInstall);
        assertEquals(base.getString(R.string.installed_msg, "Example Game"), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void offerWallSaysItCannotConnectWhenTheBackendIsDown() throws Exception {
        // The backend is stopped before any activity is built, so the first request made while the
        // screen is set up fails.
        server.stop();
        server = null;
        Robolectric.buildActivity(BaseActivity.class).setup();
        waitFor(() -> ShadowToast.showedToast(
                "Unable to connect, Please check internet connectivity and try again."));
    }

    @Test
    public void offerDetailActsOnItsOfferOrSendsToLoginWhenFromFirstPage() throws Exception {
        openWall();
        click(list, "Example Game", R.id.rlMainOfferItem);
        Intent detail = nextStarted();

        // A copy of the detail intent, so the "from" extra added below does not change the intent
        // reused here.
        OfferDetailActivity page = Robolectric.buildActivity(OfferDetailActivity.class, new Intent(detail)).setup().get();
        View shown = page.findViewById(R.id.pager);
        assertEquals("INSTALL AND GET ` 10",
                ((TextView) shown.findViewById(R.id.buttoninstallAndGet)).getText().toString());
        shown.findViewById(R.id.buttoninstallAndGet).performClick();
        // The offer asks for the user's ids on its link; the screen closes once the store opens.
        assertBrowserReachesStore(page, "http://play.google.com/store/apps/details?id=com.example.game&uid=1001");
        assertTrue(page.isFinishing());

        // With "from" set to 1, the install button goes to login with the one shown offer instead
        // of opening the link, and the detail screen finishes.
        OfferDetailActivity first = Robolectric.buildActivity(OfferDetailActivity.class,
                new Intent(detail).putExtra("from", 1)).setup().get();
        first.findViewById(R.id.buttoninstallAndGet).performClick();
        Intent login = nextStarted();
        assertEquals(LoginWithMobileActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getParcelableArrayListExtra("offer_list").size());
        assertTrue(first.isFinishing());
    }

    @Test
    public void clickOffersListPagesItsOffersAndInstalls() throws Exception {
        openWall();
        click(list, "Quick clicks", R.id.rlMainOfferItem);
        // The started intent carries offer_id, which decides which click offers this screen loads.
        ClickOffersListActivity clicks = Robolectric.buildActivity(ClickOffersListActivity.class, nextStarted())
                .setup().get();
        ListView rows = (ListView) clicks.findViewById(R.id.listView1);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Example Deals", "Example Travel"), titles(rows));
        assertEquals("Quick clicks", clicks.getSupportActionBar().getTitle());

        click(rows, "Example Travel", R.id.rlMainOfferItem);
        Intent detail = nextStarted();
        // The second row opens detail at position 1 with both offers, so the pager can move
        // between them.
        assertEquals(1, detail.getIntExtra("position", -1));
        assertEquals(2, detail.getParcelableArrayListExtra("offer_list").size());

        click(rows, "Example Deals", R.id.buttonInstall);
        assertBrowserReachesStore(clicks, "http://play.google.com/store/apps/details?id=com.example.deals");

        // As on the wall, a refresh empties the adapter at once and the two rows load again
        // afterwards.
        clicks.onRefresh();
        assertEquals(0, rows.getAdapter().getCount());
        waitFor(() -> rows.getAdapter().getCount() == 2);
    }

    @Test
    public void shareActivitySharesTheOfferThroughAChooser() throws Exception {
        openWall();
        click(list, "Share Free Talktime", R.id.buttonInstall);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, nextStarted()).setup().get();
        // ShareActivity starts a chooser wrapping an ACTION_SEND-style intent as soon as it is set
        // up, then finishes itself.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share Free Talktime", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Share with your friends\nShare this app with your friends.\n"
                + "http://play.google.com/store/apps/details?id=com.jalvanor", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    @Test
    public void videoChannelTracksStartAndCompleteThenCountsDown() throws Exception {
        // Needs no wall: the video screen is built directly and reports its events to the backend,
        // which the test polls.
        ActivityVideoChannel video = Robolectric.buildActivity(ActivityVideoChannel.class).setup().get();
        waitFor(() -> {
            List<String> events = new ArrayList<>();
            // Collects event_id from every conversion the backend recorded and passes once both
            // the start and the complete event are there.
            for (Map<String, String> c : server.state().conversions()) {
                events.add(c.get("event_id"));
            }
            return events.contains("video_start") && events.contains("video_complete");
        });
        // After both events the timer text reads 5.
        assertEquals("5", ((TextView) video.findViewById(R.id.tvVideoChannelTimer)).getText().toString());
    }
}
