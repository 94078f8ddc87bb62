/*
 * Shows a paged list of past contests for one contest type, taken from the "type" argument.
 * Scrolling near the end of the list asks Controller for the next page, and ResponseHandler
 * appends each returned page to the adapter and clears the loading flag so the next page can be
 * requested. The fields page, loading and end_of_page are shared between onScroll and the handler:
 * loading blocks a second request while one is pending, and end_of_page stops paging after an
 * empty page or any failed reply. Each row shows every key and value of one LinkedHashMap as a
 * bold label over its text.
 */
package com.jalvanor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.PrefHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class FragmentPrevContest extends Fragment implements AbsListView.OnScrollListener {
    ListView list;
    ResponseHandler handler = new ResponseHandler();
    PrevContestListAdapter prevContestAdapter;
    ProgressDialog progress;
    TextView tvNoContest;

    /**
     * Number of the last page requested; onScroll raises it before each request, so the first
     * request asks for page 1.
     */
    private int page = 0;
    /**
     * loading is true from a request until its reply; once end_of_page is set, no further requests
     * are made for this view.
     */
    private boolean loading = false, end_of_page = false;
    /**
     * How many rows from the end of the list the first visible row may come before the next page
     * is fetched.
     */
    private int visibleThreshold = 5;
    /**
     * Contest type sent with each page request; 0 selects the hourly empty-list message and any
     * other value the daily one.
     */
    private int  whichContest = 0;

    /**
     * Stores the type in the arguments so onCreateView can read it back, including after the
     * fragment is re-created.
     */
    public static FragmentPrevContest newInstance(int type) {
        FragmentPrevContest fragmentPrevContest = new FragmentPrevContest();
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragmentPrevContest.setArguments(b);
        fragmentPrevContest.setHasOptionsMenu(true);

        return fragmentPrevContest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_prev_contest, null);

        list = (ListView) view.findViewById(R.id.listViewPrevContest);
        tvNoContest = (TextView) view.findViewById(R.id.tvNoPrevContest);
        whichContest = getArguments().getInt("type");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The adapter starts with an empty list, and registering the scroll listener lets onScroll
        // fetch the first page; the progress dialog stays up until that reply.
        super.onActivityCreated(savedInstanceState);
        // A view made again starts its list from page 1.
        page = 0;
        loading = false;
        end_of_page = false;
        list.setOnScrollListener(this);

        prevContestAdapter = new PrevContestListAdapter(new ArrayList<LinkedHashMap<String, String>>(), getActivity());
        list.setAdapter(prevContestAdapter);

        showProgress();
    }

    void showProgress() {
        try {
            progress = ProgressDialog.show(getActivity(), null, "Please wait...");
            progress.setCancelable(false);
        } catch (Exception e) {
        }
    }

    void dismissProgress() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Formats epoch milliseconds in the device's default time zone as two-digit day, English short
     * month, two-digit year and 12-hour time with AM/PM; returns an empty string if formatting
     * throws.
     */
    public String getFormattedDate(long time) {
        String fmt_date = "";
        try {
            Date date = new Date(time);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
            fmt_date = sdf.format(date);
        } catch (Exception e) {
        }

        return fmt_date;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!end_of_page) {
            // Fetches when total - visible <= first + visibleThreshold. With 20 items, 8 visible
            // and first row 7, 12 <= 12 holds and a page is requested; with an empty list 0 <= 5
            // holds, so the first callback requests page 1.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                page++;
                new Controller().getPrevContest(handler, page, whichContest);
                loading = true;
            }
        }
    }

    /**
     * Kept in each row's tag so a recycled row reuses its container without looking it up again.
     */
    private static class ViewHolder {
        LinearLayout parentlayout;
    }

    /**
     * Backs the list with one LinkedHashMap per contest; rows are built from the map's keys, not
     * from fixed views in the layout.
     */
    private static class PrevContestListAdapter extends BaseAdapter {
        ArrayList<LinkedHashMap<String, String>> arrayList;
        Context mContext;

        public PrevContestListAdapter(ArrayList<LinkedHashMap<String, String>> arrayList, Context mContext) {
            this.arrayList = arrayList;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list so the ListView can query the adapter safely before data
            // arrives.
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;

            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.contest_list_item, null);
                holder.parentlayout = (LinearLayout) view.findViewById(R.id.mainlayout);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Rows are rebuilt each time because items can have different keys and counts; without
            // clearing, a recycled row would keep the previous item's views.
            holder.parentlayout.removeAllViews();

            LinkedHashMap<String, String> map = arrayList.get(i);

            Set<String> keys = map.keySet();
            // LinkedHashMap keeps insertion order, so fields appear in the order the map was
            // filled.
            for (String key : keys) {
                LinearLayout mainLayout = new LinearLayout(mContext);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainLayout.setLayoutParams(layoutParams);

                TextView tvKey = new TextView(mContext);
                tvKey.setText(key);
                tvKey.setTextColor(mContext.getResources().getColor(android.R.color.white));
                tvKey.setTypeface(null, Typeface.BOLD);
                mainLayout.addView(tvKey);

                TextView tvValue = new TextView(mContext);
                tvValue.setText(map.get(key));
                tvValue.setTextColor(mContext.getResources().getColor(android.R.color.white));
                mainLayout.addView(tvValue);

                holder.parentlayout.addView(mainLayout);
            }

            // The holder is set on every call, including for a newly inflated row, so the next
            // recycle finds it in the tag.
            view.setTag(holder);
            return view;
        }

        /**
         * Only appends; the caller must call notifyDataSetChanged for the list to redraw.
         */
        public void addToDataSrc(ArrayList<LinkedHashMap<String, String>> items) {
            arrayList.addAll(items);
        }
    }

    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgCode = msg.what;
            Response res = (Response) msg.obj;

            switch (msgCode) {
                case Request_Code.GET_PREV_CONTEST:
                {
                    // Only GET_PREV_CONTEST replies dismiss the dialog here.
                    dismissProgress();
                    // An error reply ends paging for this view, so scrolling will not retry.
                    if (!TextUtils.isEmpty(res.errorMessage)) {
                        Toast.makeText(MainApplication.applicationContext, res.errorMessage, Toast.LENGTH_LONG).show();
                        loading = false;
                        end_of_page = true;
                        return;
                    }

                    if (200 == res.httpStatus) {
                        if (200 == res.status) {
                            PrefHelper pref = new PrefHelper(MainApplication.applicationContext);

                            pref.setBoolean("isverify", res.verifystatus);

                            if (!TextUtils.isEmpty(res.authtoken) && !res.authtoken.equalsIgnoreCase("false")) {
                                pref.setString("authtoken", res.authtoken);
                            }

                            // A non-empty page is appended and loading is cleared, which lets the
                            // next onScroll request the following page.
                            if (res.ContestList != null && res.ContestList.size() > 0) {
                                loading = false;
                                prevContestAdapter.addToDataSrc(res.ContestList);
                                prevContestAdapter.notifyDataSetChanged();
                                tvNoContest.setVisibility(View.GONE);
                            } else {
                                // An empty first page means there are no contests and shows the
                                // message; an empty later page only ends paging and keeps the rows
                                // already shown.
                                if (page == 1) {
                                    tvNoContest.setVisibility(View.VISIBLE);

                                    if(whichContest == 0){
                                        tvNoContest.setText("You dont seem to have participated in any previous hourly contest!");
                                    } else {
                                        tvNoContest.setText("You dont seem to have participated in any previous daily contest!");
                                    }

                                    loading = false;
                                    end_of_page = true;
                                } else {
                                    loading = false;
                                    end_of_page = true;
                                }
                            }
                        } else {
                            // A server status other than 200 also ends paging, with no message
                            // shown.
                            loading = false;
                            end_of_page = true;
                        }
                    } else {
                        // Any non-200 HTTP reply ends paging before the toast is chosen.
                        loading = false;
                        end_of_page = true;
                        // -1 means no connection could be made
                        if (res.httpStatus != -1) {
                            Toast.makeText(MainApplication.applicationContext, res.httpStatus + ": " + res.httpMessage, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(MainApplication.applicationContext, "Unable to connect, Please check internet connectivity and try again.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
    }
}
