/*
 * Drives the contest pager, the app download history and the wallet history screens under
 * Robolectric against a BackendServer, with a fixed mobile signed in before every test. Tests
 * change backend data directly through server.state() (installed, recharge, sendCode, login), then
 * build the activity and use waitFor to pump the main looper until list adapters or empty-state
 * texts reflect the change. Helpers locate fragments in an activity's fragment manager and inflate
 * rows straight from adapters. Assertions therefore check the rendered text, including bold titles
 * and date formats, rather than adapter data.
 */
package com.jalvanor.ui;

import static com.jalvanor.AppTestSupport.registerAs;
import static com.jalvanor.AppTestSupport.settle;
import static com.jalvanor.AppTestSupport.startBackend;
import static com.jalvanor.AppTestSupport.stopBackend;
import static com.jalvanor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.backend.BackendServer;

/** Jobs 13-15: contests, app download history and wallet history against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContestHistoryTest {

    /**
     * Must match the app's connectivity text exactly, because toasts are compared with equals.
     */
    private static final String NO_CONNECTION = "Unable to connect, Please check internet connectivity and try again.";
    private BackendServer server;
    /**
     * Passed as key10 whenever the test credits an install or a recharge to the signed-in user.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        uid = registerAs(server, "9876543210");
    }

    @After
    public void tearDown() {
        stopBackend(server);
    }

    /**
     * Pairs are flattened as key, value; for example query("key10", uid, "key1", "20") gives
     * {key10=uid, key1=20}. An odd count would overrun at pairs[i + 1].
     */
    private static Map<String, String> query(String... pairs) {
        Map<String, String> q = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            q.put(pairs[i], pairs[i + 1]);
        }
        return q;
    }

    private static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type, int section) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Section 0 accepts the first fragment of the type. Any other value must equal the
            // fragment's "section" argument, which tells apart the download history pages that
            // share one class.
            if (type.isInstance(f) && (section == 0 || f.getArguments().getInt("section") == section)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows of a contest list: each line a bold title over its value. */
    private static List<Map<String, String>> contestRows(ListView list) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for each position, so
            // every row can be read without scrolling the list.
            LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
            Map<String, String> pairs = new LinkedHashMap<String, String>();
            for (int j = 0; j < row.getChildCount(); j++) {
                LinearLayout line = (LinearLayout) row.getChildAt(j);
                TextView title = (TextView) line.getChildAt(0);
                // Each line's title must be bold; a plain title fails here before its value is
                // read.
                assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
                // LinkedHashMap keeps the lines in display order; a repeated title would overwrite
                // the earlier value.
                pairs.put(title.getText().toString(), ((TextView) line.getChildAt(1)).getText().toString());
            }
            rows.add(pairs);
        }
        return rows;
    }

    private static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void hourlyAndDailyContestsShowPreviousCurrentAndNextAndRefreshByContestId() throws Exception {
        // Type 0 is the hourly pager and type 1 the daily one, as the expected messages below
        // show.
        for (int type = 0; type <= 1; type++) {
            ContestPagerActivity activity = Robolectric.buildActivity(ContestPagerActivity.class,
                    new Intent().putExtra("type", type)).setup().get();
            final ListView prev = (ListView) fragment(activity, FragmentPrevContest.class, 0).getView().findViewById(R.id.listViewPrevContest);
            final View current = fragment(activity, FragmentCurrentContest.class, 0).getView();
            final ListView currentList = (ListView) current.findViewById(R.id.listViewCurrentContest);
            final ListView next = (ListView) fragment(activity, FragmentNextContest.class, 0).getView().findViewById(R.id.listViewNextContest);
            // The three tabs load separately, so the wait lasts until every list has rows.
            waitFor(() -> prev.getAdapter().getCount() > 0 && currentList.getAdapter().getCount() > 0
                    && next.getAdapter().getCount() > 0);

            String msg = type == 0 ? "Install the most offers this hour" : "Install the most offers today";
            Map<String, String> before = contestRows(prev).get(0);
            assertEquals(msg, before.get("Contest"));
            assertEquals("1", before.get("Your installs"));
            Map<String, String> now = contestRows(currentList).get(0);
            assertEquals("Ongoing", now.get("Status"));
            List<Map<String, String>> coming = contestRows(next);
            // Hourly shows three upcoming contests and daily two, with the first reward differing
            // by type.
            assertEquals(type == 0 ? 3 : 2, coming.size());
            assertEquals(type == 0 ? "Rs 50" : "Rs 200", coming.get(0).get("Reward"));
            // Two-digit day, three-letter month, two-digit year, then 12-hour time with AM or PM.
            assertTrue(coming.get(0).get("Starts").matches("\\d\\d \\w{3} \\d\\d \\d\\d:\\d\\d [AP]M"));

            // An install credited now counts in the current contest once Refresh asks for it by id.
            String installsBefore = now.get("Your installs");
            // Credits an install of the package that counts toward this contest type.
            server.state().installed(query("key10", uid, "key1", type == 0 ? "com.example.game" : "com.example.shop"));
            View refresh = current.findViewById(R.id.buttonRefresh);
            // Refresh must be shown on the current tab for the click below to mean anything.
            assertEquals(View.VISIBLE, refresh.getVisibility());
            refresh.performClick();
            // The wait ends once the installs value differs from the one read before the credit,
            // which happens only after Refresh's request has returned.
            waitFor(() -> !installsBefore.equals(contestRows(currentList).get(0).get("Your installs")));
            assertEquals("1", contestRows(currentList).get(0).get("Your rank"));
        }
    }

    @Test
    public void pagedListsLoadAgainWhenTheirViewsAreMadeAgain() throws Exception {
        ContestPagerActivity contests = Robolectric.buildActivity(ContestPagerActivity.class).setup().get();
        AppDownloadHistoryActivity downloads = Robolectric.buildActivity(AppDownloadHistoryActivity.class).setup().get();
        // Two contest pages and the all-time download page, each checked the same way against its
        // list id at the same index.
        Fragment[] pages = {fragment(contests, FragmentPrevContest.class, 0), fragment(contests, FragmentNextContest.class, 0),
                fragment(downloads, FragmentDownloadHistory.class, FragmentDownloadHistory.FRAGMENT_ALL_TIME)};
        int[] lists = {R.id.listViewPrevContest, R.id.listViewNextContest, R.id.listViewAppHistory};
        for (int i = 0; i < pages.length; i++) {
            ListView before = (ListView) pages[i].getView().findViewById(lists[i]);
            waitFor(() -> before.getAdapter().getCount() > 0);
            // Lets any further page requests finish, so rows is the final count and not a count
            // taken partway through paging.
            settle();
            int rows = before.getAdapter().getCount();
            // Detached and attached again, as when the user comes back to it: paging had ended.
            pages[i].getFragmentManager().beginTransaction().detach(pages[i]).commitNow();
            pages[i].getFragmentManager().beginTransaction().attach(pages[i]).commitNow();
            ListView after = (ListView) pages[i].getView().findViewById(lists[i]);
            // After reattaching, the list must reload to the same count, neither empty nor
            // doubled, with the latest dialog dismissed.
            waitFor(() -> after.getAdapter().getCount() == rows && !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void downloadHistoryShowsTodayAndAllTimeInstallsWithNameAndTime() throws Exception {
        // Credited before the screen opens, so the today page has an entry.
        server.state().installed(query("key10", uid, "key1", "com.example.game"));
        AppDownloadHistoryActivity activity = Robolectric.buildActivity(AppDownloadHistoryActivity.class).setup().get();
        final ListView today = (ListView) fragment(activity, FragmentDownloadHistory.class, FragmentDownloadHistory.FRAGMENT_TODAY)
                .getView().findViewById(R.id.listViewAppHistory);
        final ListView all = (ListView) fragment(activity, FragmentDownloadHistory.class, FragmentDownloadHistory.FRAGMENT_ALL_TIME)
                .getView().findViewById(R.id.listViewAppHistory);
        // The all-time page expects three rows in total, the new install among them.
        waitFor(() -> today.getAdapter().getCount() > 0 && all.getAdapter().getCount() == 3);

        assertEquals("Example Game", texts(today, R.id.textViewAppName).get(0));
        // Example Music appears in all time but not today, which shows that the today page filters
        // by time.
        assertFalse(texts(today, R.id.textViewAppName).contains("Example Music"));
        assertEquals("Example Music", texts(all, R.id.textViewAppName).get(2));
        assertTrue(texts(all, R.id.textViewTime).get(0).matches("\\d\\d \\w{3} \\d\\d \\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void walletHistoryListsCreditsAndTheRechargeDebit() throws Exception {
        server.state().installed(query("key10", uid, "key1", "com.example.game"));
        // A recharge of 20 for the given mobile, recorded as the debit asserted below.
        server.state().recharge(query("key10", uid, "key1", "20", "key2", "9876543210", "key3", "AT"));
        WalletHistory activity = Robolectric.buildActivity(WalletHistory.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listViewWalletHistory);
        // Three rows: the install credit, the recharge debit and the opening balance.
        waitFor(() -> list.getAdapter().getCount() == 3);

        List<String> titles = texts(list, R.id.textViewTitle);
        assertTrue(titles.contains("Installed Example Game"));
        assertTrue(titles.contains("Opening balance"));
        List<String> amounts = texts(list, R.id.textViewAmount);
        // Amounts are looked up by title, because the test does not fix the order of the rows;
        // debits show a leading minus.
        assertEquals("-20", amounts.get(titles.indexOf("Recharge 9876543210")));
        assertEquals("10", amounts.get(titles.indexOf("Installed Example Game")));
        // The empty-history text stays hidden while rows exist.
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoWalletHistory).getVisibility());
    }

    @Test
    public void listsPageOnNearTheEndAndAnEmptyFirstPageShowsTheEmptyText() throws Exception {
        // Eleven recharges plus the opening balance make twelve rows, enough for the list to load
        // more than its first page.
        for (int i = 0; i < 11; i++) {
            server.state().recharge(query("key10", uid, "key1", "1", "key2", "9876543210", "key3", "AT"));
        }
        WalletHistory wallet = Robolectric.buildActivity(WalletHistory.class).setup().get();
        final ListView list = (ListView) wallet.findViewById(R.id.listViewWalletHistory);
        waitFor(() -> list.getAdapter().getCount() == 12);
        // Settling and checking the count again shows that no extra page appended duplicate rows.
        settle();
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(View.GONE, wallet.findViewById(R.id.tvNoWalletHistory).getVisibility());

        // A new user: no wallet entries, no installs, no previous contests.
        server.state().sendCode(query("key1", "9000000001"));
        server.state().login(query("key2", "9000000001", "key3", server.state().codeFor("9000000001"), "key9", "New"));
        registerAs(server, "9000000001");
        final WalletHistory empty = Robolectric.buildActivity(WalletHistory.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.tvNoWalletHistory).getVisibility() == View.VISIBLE);

        AppDownloadHistoryActivity downloads = Robolectric.buildActivity(AppDownloadHistoryActivity.class).setup().get();
        final TextView noDownloads = (TextView) fragment(downloads, FragmentDownloadHistory.class, FragmentDownloadHistory.FRAGMENT_ALL_TIME)
                .getView().findViewById(R.id.tvNoAppHistory);
        waitFor(() -> noDownloads.getVisibility() == View.VISIBLE);
        assertEquals("You have not downloaded any apps yet.", noDownloads.getText().toString());

        // The empty previous-contest text names hourly or daily according to the pager type.
        for (int type = 0; type <= 1; type++) {
            ContestPagerActivity contests = Robolectric.buildActivity(ContestPagerActivity.class,
                    new Intent().putExtra("type", type)).setup().get();
            final TextView noPrev = (TextView) fragment(contests, FragmentPrevContest.class, 0).getView().findViewById(R.id.tvNoPrevContest);
            waitFor(() -> noPrev.getVisibility() == View.VISIBLE);
            assertEquals("You dont seem to have participated in any previous " + (type == 0 ? "hourly" : "daily") + " contest!",
                    noPrev.getText().toString());
        }
    }

    @Test
    public void aFailedRequestShowsEachScreensMessage() throws Exception {
        // Every request now fails to connect; nulling the field makes tearDown skip stopping the
        // server.
        server.stop();
        server = null;
        // Clears recorded toasts so that only the ones from this screen are seen.
        ShadowToast.reset();
        Robolectric.buildActivity(WalletHistory.class).setup();
        // Wallet history reports the failure as a toast.
        waitFor(() -> NO_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));

        AppDownloadHistoryActivity downloads = Robolectric.buildActivity(AppDownloadHistoryActivity.class).setup().get();
        final TextView noDownloads = (TextView) fragment(downloads, FragmentDownloadHistory.class, FragmentDownloadHistory.FRAGMENT_TODAY)
                .getView().findViewById(R.id.tvNoAppHistory);
        // Download history instead writes its own message into the empty-state text.
        waitFor(() -> "Unable to get app download history, Please try again".equals(noDownloads.getText().toString()));

        ShadowToast.reset();
        Robolectric.buildActivity(ContestPagerActivity.class).setup();
        // The contest pager shows three toasts, and the last one is the connectivity message.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
    }
}
