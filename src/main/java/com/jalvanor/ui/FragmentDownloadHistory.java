/*
 * Shows a paged list of downloaded apps for one section, today or all time, and fetches further
 * pages as the user scrolls. onActivityCreated resets the paging state and binds the adapter but
 * sends no request itself, so every request, the first one included, comes from onScroll. Each
 * request raises page and sets loading. The static ResponseHandler holds the fragment weakly: it
 * appends the returned rows and clears loading, or sets end_of_page on an empty page or a failure,
 * which stops any further requests.
 */
package com.jalvanor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.DownloadHistoryVO;
import com.jalvanor.util.PrefHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FragmentDownloadHistory extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Section values passed to newInstance and from there to every getDownloadHistory call.
     */
    public static final int FRAGMENT_TODAY = 1;
    public static final int FRAGMENT_ALL_TIME = 2;

    private TextView tvAppHistory;
    private ListView listview;

    /**
     * Created with this fragment, but it keeps only a weak reference to it.
     */
    private final ResponseHandler handler = new ResponseHandler(this);

    /**
     * The adapter keeps this same list, so rows it appends show up here, and clearing it here
     * empties the adapter.
     */
    private ArrayList<DownloadHistoryVO> historyArrayList = new ArrayList<DownloadHistoryVO>();
    private DownloadHistoryListAdapter historyAdapter;

    private int section;

    /**
     * Last page requested; 0 means none yet, so the first request asks for page 1.
     */
    private int page = 0;
    /**
     * True while a request is outstanding; onScroll sends nothing while it is set.
     */
    private boolean loading = false;
    /**
     * Once set, no more pages are requested until onActivityCreated resets it.
     */
    private boolean end_of_page = false;
    /**
     * How many rows before the end of the list the next page is requested.
     */
    private int visibleThreshold = 5;

    ProgressDialog progress;

    public static FragmentDownloadHistory newInstance(int section) {
        FragmentDownloadHistory fragmentDownloadFragment = new FragmentDownloadHistory();
        Bundle bundle = new Bundle();
        bundle.putInt("section", section);
        fragmentDownloadFragment.setArguments(bundle);

        fragmentDownloadFragment.setHasOptionsMenu(true);

        return fragmentDownloadFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_app_history, null);
        // The section argument must be present, which newInstance ensures; otherwise
        // getArguments() returns null.
        section = getArguments().getInt("section");
        tvAppHistory = (TextView) v.findViewById(R.id.tvNoAppHistory);
        listview = (ListView) v.findViewById(R.id.listViewAppHistory);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A view made again starts its list from page 1.
        historyArrayList.clear();
        page = 0;
        loading = false;
        end_of_page = false;
        // With an empty list the onScroll condition holds (0 - 0 <= 0 + 5), so page 1 is requested
        // from onScroll rather than from here.
        listview.setOnScrollListener(this);
        historyAdapter = new DownloadHistoryListAdapter(historyArrayList, getActivity());
        listview.setAdapter(historyAdapter);

        // Dismissed only by the handler or by onDestroyView, so it stays up until the first reply
        // arrives.
        showProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving a view that goes away before a reply
        // arrives.
        dismissProgress();
    }

    void showProgress() {
        try {
            progress = ProgressDialog.show(getActivity(), null, "Please wait...");
            progress.setCancelable(false);
        } catch (Exception e) {}
    }

    void dismissProgress() {
        try {
            if(progress != null && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Request the next page once the list is scrolled near its end
        if (!end_of_page && !loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // Example: with 30 rows, 8 visible and the first visible at 17, 30 - 8 = 22 <= 17 + 5
            // = 22, so the next page is requested; with the first visible at 16 the check fails.
            page = page+1;

            Controller controller = new Controller();
            controller.getDownloadHistory(handler, section, page);

            // Set after the request is handed off; every reply path in the handler clears it, and
            // a path that did not would stop paging.
            loading = true;
        }
    }

    /**
     * Static with a WeakReference, so a pending message does not keep the fragment reachable;
     * replies that arrive after the fragment is collected are dropped.
     */
    private static class ResponseHandler extends Handler {

        private final WeakReference<FragmentDownloadHistory> mFragment;

        public ResponseHandler(final FragmentDownloadHistory parentFragment) {
            mFragment = new WeakReference<FragmentDownloadHistory>(parentFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final FragmentDownloadHistory parentFragment = mFragment.get();
            if (parentFragment != null) {
                super.handleMessage(msg);

                int type = msg.what;
                Response response = (Response) msg.obj;

                // Dismissed for every message code, before the switch.
                parentFragment.dismissProgress();

                switch (type) {
                    case Request_Code.GET_APP_DOWNLOAD_HISTORY: {

                        String errmsg = response.errorMessage;
                        // A non-empty error text and a non-200 HTTP status both show the failure
                        // text and end paging.
                        if (!TextUtils.isEmpty(errmsg)) {
                            parentFragment.tvAppHistory.setVisibility(View.VISIBLE);
                            parentFragment.tvAppHistory.setText("Unable to get app download history, Please try again");
                            parentFragment.loading = false;
                            parentFragment.end_of_page = true;
                        } else if (200 == response.httpStatus) {
                            if (200 == response.status) {
                                PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
                                pref.setBoolean("isverify", response.verifystatus);
                                if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false"))
                                    pref.setString("authtoken", response.authtoken);

                                // A non-empty page is appended and paging stays open; loading is
                                // cleared so the next scroll can request more.
                                if (response.downloadHistoryList != null && response.downloadHistoryList.size() > 0) {
                                    parentFragment.loading = false;
                                    parentFragment.historyAdapter.addToDataSrc(response.downloadHistoryList);
                                    parentFragment.historyAdapter.notifyDataSetChanged();

                                    parentFragment.tvAppHistory.setVisibility(View.GONE);
                                } else {
                                    // An empty first page shows the empty-history view with its
                                    // layout text; an empty later page only marks the end and
                                    // keeps the rows already shown.
                                    if(parentFragment.page == 1) {
                                        parentFragment.tvAppHistory.setVisibility(View.VISIBLE);
                                        parentFragment.loading = false;
                                        parentFragment.end_of_page = true;
                                    } else {
                                        parentFragment.loading = false;
                                        parentFragment.end_of_page = true;
                                    }
                                }

                            } else {
                                // HTTP 200 with any other status ends paging without a message.
                                parentFragment.loading = false;
                                parentFragment.end_of_page = true;
                            }
                        } else {
                            parentFragment.tvAppHistory.setVisibility(View.VISIBLE);
                            parentFragment.tvAppHistory.setText("Unable to get app download history, Please try again");
                            parentFragment.loading = false;
                            parentFragment.end_of_page = true;
                        }

                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

    }


    /**
     * Caches the two text views of a row so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView appName;
        TextView dateTime;
    }

    /**
     * Adapter that shares the fragment's history list and only ever appends to it.
     */
    private static class DownloadHistoryListAdapter extends BaseAdapter {

        ArrayList<DownloadHistoryVO> historyArrayList;
        Context mContext;

        public DownloadHistoryListAdapter(ArrayList<DownloadHistoryVO> arrayList, Context context) {
            this.historyArrayList = arrayList;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return historyArrayList == null ? 0 : historyArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return historyArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.download_history_list_item, null);
                holder.appName = (TextView) convertView.findViewById(R.id.textViewAppName);
                holder.dateTime = (TextView) convertView.findViewById(R.id.textViewTime);

            } else {
                // A recycled row carries its holder as the tag set at the end of its earlier
                // getView call.
                holder = (ViewHolder) convertView.getTag();
            }

            DownloadHistoryVO vo = historyArrayList.get(i);

            holder.appName.setText(vo.getAppName());
            holder.dateTime.setText(vo.getTime());

            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Appends to the shared list; the caller must call notifyDataSetChanged afterwards.
         */
        public void addToDataSrc(ArrayList<DownloadHistoryVO> rows) {
            historyArrayList.addAll(rows);
        }

    }

}
