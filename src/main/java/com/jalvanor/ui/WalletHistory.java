/*
 * Shows the user's wallet history as a list that pages itself in from the server. onCreate binds
 * an adapter to historyArrayList and then registers the scroll listener. That first onScroll call
 * requests page 1 through Controller, which replies to ResponseHandler. The handler appends each
 * good page and ends paging on an error or an empty page. The fields page, loading and end_of_page
 * together keep at most one request open and stop requests once paging has ended.
 */
package com.jalvanor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.HistoryVO;
import com.jalvanor.util.PrefHelper;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

/**
 * Lists the user's wallet entries (112), loading the next page as the list is scrolled near its
 * end, the way the download history pages.
 */
public class WalletHistory extends AppCompatActivity implements AbsListView.OnScrollListener {

    private final String TAG = "FreeTalktime_" + WalletHistory.class.getSimpleName();

    private TextView tvNoHistory;
    private ListView listview;
    /**
     * The adapter holds this same list instance, so the handler only appends to it and calls
     * notifyDataSetChanged; replacing the list would leave the adapter showing the old one.
     */
    private final ArrayList<HistoryVO> historyArrayList = new ArrayList<HistoryVO>();
    private HistoryListAdapter historyAdapter;
    /**
     * A Handler built with no looper binds to the thread that constructs the activity, the main
     * thread, so handleMessage can touch views and the paging fields directly.
     */
    private final ResponseHandler handler = new ResponseHandler();
    private ProgressDialog progress;

    /**
     * Incremented before each request, so the first request asks for page 1.
     */
    private int page = 0;
    /**
     * True from a request until its GET_HISTORY reply arrives. onScroll fires many times while the
     * user scrolls, and this flag stops a second request for the same page.
     */
    private boolean loading = false;
    /**
     * Set by any error or empty page and never cleared, so once it is set this screen sends no
     * further requests.
     */
    private boolean end_of_page = false;
    /**
     * How many rows from the end of the list the last visible row may be before the next page is
     * asked for.
     */
    private int visibleThreshold = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tvNoHistory = (TextView) findViewById(R.id.tvNoWalletHistory);
        listview = (ListView) findViewById(R.id.listViewWalletHistory);
        historyAdapter = new HistoryListAdapter(historyArrayList, this);
        listview.setAdapter(historyAdapter);
        // If the dialog can't be shown, progress stays null and dismissProgress skips it.
        try {
            progress = ProgressDialog.show(this, null, "Please wait...");
        } catch (Exception e) {
        }
        // Setting the listener calls onScroll at once, and the empty list asks for page 1.
        listview.setOnScrollListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window when the user
        // leaves before the first reply.
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Called on every handler message and again in onDestroy; nulling the field makes each later
     * call do nothing.
     */
    void dismissProgress() {
        try {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Worked example: with 20 rows, 8 visible and the first visible at 7, 20-8=12 <= 7+5=12,
        // so the next page loads. On the empty list the check is 0 <= 5, which is how page 1
        // starts.
        if (!end_of_page && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // The page number advances before the request and is never rolled back; a failing page
            // sets end_of_page, so it is not retried.
            page = page + 1;
            new Controller().getHistory(handler, page);
            loading = true;
        }
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is closed on any message, even one with another request code.
            dismissProgress();
            Response response = (Response) msg.obj;
            // A reply for another request leaves loading as it was.
            if (msg.what != Request_Code.GET_HISTORY) {
                return;
            }
            loading = false;
            // Checked in order: a client-side error message first, then the HTTP status, then the
            // server's own status and an empty list. Each case ends paging.
            if (!TextUtils.isEmpty(response.errorMessage)) {
                end_of_page = true;
                Toast.makeText(MainApplication.applicationContext, response.errorMessage, Toast.LENGTH_LONG).show();
            } else if (200 != response.httpStatus) {
                end_of_page = true;
                Toast.makeText(MainApplication.applicationContext, response.httpStatus + ": " + response.httpMessage, Toast.LENGTH_LONG).show();
            } else if (200 != response.status || response.historyList.size() == 0) {
                // An empty page ends paging; an empty first page shows the no-history text.
                end_of_page = true;
                // An empty later page only stops paging; the no-history text is shown only when
                // page 1 was empty.
                if (page == 1) {
                    tvNoHistory.setVisibility(View.VISIBLE);
                }
            } else {
                PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
                // A good page also stores the verify flag, and it stores the auth token unless the
                // token is empty or "false", in which case the saved token is kept.
                pref.setBoolean("isverify", response.verifystatus);
                if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false")) {
                    pref.setString("authtoken", response.authtoken);
                }
                historyArrayList.addAll(response.historyList);
                historyAdapter.notifyDataSetChanged();
                tvNoHistory.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the three text views of a row so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView title, amount, date;
    }

    private static class HistoryListAdapter extends BaseAdapter {

        ArrayList<HistoryVO> historyList;
        Context mContext;

        public HistoryListAdapter(ArrayList<HistoryVO> list, Context context) {
            this.historyList = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because rows are only ever appended, so a row keeps its
            // position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // ListView passes back a row it has scrolled off; only when there is none is a row
            // inflated and its holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_history_list_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.textViewTitle);
                holder.amount = (TextView) convertView.findViewById(R.id.textViewAmount);
                holder.date = (TextView) convertView.findViewById(R.id.textViewDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HistoryVO vo = historyList.get(position);
            holder.title.setText(vo.getTitle());
            holder.amount.setText(vo.getAmount());
            holder.date.setText(vo.getDate());
            return convertView;
        }
    }
}
