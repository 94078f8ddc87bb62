/*
 * Shows the contests now running for one contest type as a list. Each entry is a map from label to
 * value, drawn as stacked title and value lines. onActivityCreated shows a blocking progress
 * dialog, binds an empty adapter and asks Controller for the contest data, with ResponseHandler as
 * the callback. The refresh button repeats the request through getCurrentContestData and passes
 * the contest id kept from the last successful reply. Both replies go through one handler branch,
 * which dismisses the dialog, saves the verification flag and auth token to preferences, replaces
 * the adapter rows and shows or hides the refresh button.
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
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public class FragmentCurrentContest extends Fragment implements View.OnClickListener{

    private final static String TAG = "FreeTalktime_" + FragmentCurrentContest.class.getSimpleName();

    private TextView tvNoContest;
    private ListView list;
    private Button refresh;

    private ProgressDialog progress;

    /**
     * Created in onActivityCreated; the handler uses it without a null check, so replies must not
     * arrive before that point.
     */
    private CurrentComtestListAdapter curContestAdapter;

    /**
     * Inner, non-static handler, so it reaches this fragment's views and fields directly; it runs
     * on the Looper that was current when the fragment was constructed.
     */
    private ResponseHandler handler = new ResponseHandler();

    /**
     * Replaced with response.contestid after every reply with HTTP 200 and status 200, and sent
     * back on refresh; it stays empty until such a reply arrives.
     */
    private String contest_number = "";

    /**
     * Contest type read from the arguments and passed to every Controller request; 0 picks the
     * hourly empty-state text and any other value picks the daily one.
     */
    private int whichContest = 0;

    /**
     * Stores the type under the "type" key, which onCreateView reads back; a fragment built
     * without these arguments makes getArguments() return null there.
     */
    public static FragmentCurrentContest newInstance(int whichContest) {
        FragmentCurrentContest fragmentCurrentContest = new FragmentCurrentContest();
        Bundle bundle = new Bundle();
        bundle.putInt("type", whichContest);
        fragmentCurrentContest.setArguments(bundle);

        fragmentCurrentContest.setHasOptionsMenu(true);

        return fragmentCurrentContest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root view's layout_ attributes are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.fragment_current_contest, null);

        tvNoContest = (TextView) v.findViewById(R.id.tvNoCurrentContest);
        list = (ListView) v.findViewById(R.id.listViewCurrentContest);
        refresh = (Button) v.findViewById(R.id.buttonRefresh);
        refresh.setOnClickListener(this);

        whichContest = getArguments().getInt("type");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog goes up before the request so that it covers the whole load; it is dismissed
        // by the handler on a reply with either contest code.
        showProgress();

        // The adapter keeps this list instance, and addToDataSrc clears and refills it in place.
        curContestAdapter = new CurrentComtestListAdapter(new ArrayList<LinkedHashMap<String, String>>(), getActivity());
        list.setAdapter(curContestAdapter);

        Controller controller = new Controller();
        // The initial load sends only the type; the handler accepts both GET_CONTEST_DATA and
        // GET_CURRENT_CONTEST_DATA replies the same way.
        controller.getContestData(handler, whichContest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonRefresh:
                showProgress();
                Controller controller = new Controller();
                // Refresh asks for the contest named by contest_number, which is the id from the
                // last successful reply.
                controller.getCurrentContestData(handler, contest_number, whichContest);
                break;
        }
    }

    /**
     * Any exception while showing the dialog, for instance getActivity() returning null when
     * detached, is swallowed; each call replaces the stored reference.
     */
    void showProgress() {
        try {
            progress = ProgressDialog.show(getActivity(), null, "Please wait...");
            progress.setCancelable(false);
        } catch (Exception e) {}
    }

    /**
     * The reference is cleared only after a dismiss, so a dialog that is not showing keeps its
     * reference; exceptions are ignored.
     */
    void dismissProgress() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {}
    }

    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int type = msg.what;
            // The cast is unchecked, so msg.obj must be a Response for both handled codes.
            Response response = (Response) msg.obj;

            switch (type) {
                case Request_Code.GET_CONTEST_DATA:
                case Request_Code.GET_CURRENT_CONTEST_DATA: {
                    dismissProgress();

                    // Checks run in order: non-empty errorMessage first, then HTTP 200. An HTTP
                    // 200 reply whose status is not 200 changes nothing beyond the dismissed
                    // dialog.
                    String errmsg = response.errorMessage;
                    if (!TextUtils.isEmpty(errmsg)) {
                        Toast.makeText(MainApplication.applicationContext, errmsg, Toast.LENGTH_LONG).show();
                    } else if (200 == response.httpStatus) {
                        if (200 == response.status) {
                            PrefHelper pref = new PrefHelper(MainApplication.applicationContext);
                            pref.setBoolean("isverify", response.verifystatus);
                            // An empty token, or "false" in any letter case, leaves the stored
                            // token as it was.
                            if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false"))
                                pref.setString("authtoken", response.authtoken);

                            // A non-empty list replaces the adapter contents. A null or empty list
                            // empties them and shows the empty-state text.
                            if (response.ContestList != null && response.ContestList.size() > 0) {
                                curContestAdapter.addToDataSrc(response.ContestList);
                                curContestAdapter.notifyDataSetChanged();

                                tvNoContest.setVisibility(View.GONE);
                            } else {
                                curContestAdapter.addToDataSrc(new ArrayList<LinkedHashMap<String, String>>());
                                curContestAdapter.notifyDataSetChanged();
                                tvNoContest.setVisibility(View.VISIBLE);
                                if(whichContest == 0){
                                    tvNoContest.setText("No ongoing hourly contest!");
                                } else {
                                    tvNoContest.setText("No ongoing daily contest!");
                                }
                            }

                            // The reply's isRefresh flag decides whether the refresh button is
                            // shown.
                            if(response.isRefresh){
                                refresh.setVisibility(View.VISIBLE);
                            } else {
                                refresh.setVisibility(View.GONE);
                            }

                            contest_number = response.contestid;
                        }
                    } else {
                        // An httpStatus of -1 gets the connectivity message; any other status
                        // shows code and message, for example 503 shows "503: " followed by
                        // httpMessage.
                        int httpCode = response.httpStatus;
                        String httpMsg = response.httpMessage;
                        if(httpCode != -1) {
                            Toast.makeText(MainApplication.applicationContext, httpCode + ": " + httpMsg, Toast.LENGTH_LONG).show();
                        } else {
                                Toast.makeText(MainApplication.applicationContext, "Unable to connect, Please check internet connectivity and try again.", Toast.LENGTH_LONG).show();
                        }
                    }

                    break;
                }
                default: {
                    break;
                }
            }
        }

    }

    /**
     * Keeps the row container so a recycled row can be cleared and refilled without another
     * findViewById.
     */
    private static class ViewHolder {
        LinearLayout parentlayout;
    }

    /**
     * Adapter over ordered maps; each map is one row whose child views are rebuilt on every
     * getView call.
     */
    private static class CurrentComtestListAdapter extends BaseAdapter {

        ArrayList<LinkedHashMap<String, String>> arrayList;
        Context mContext;

        public CurrentComtestListAdapter(ArrayList<LinkedHashMap<String, String>> arrayList, Context context) {
            this.arrayList = arrayList;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Null-safe here, but getItem and getView index the list directly and assume it is
            // non-null.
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
            ViewHolder holder;
            if(view == null){
                holder = new ViewHolder();

                view = LayoutInflater.from(mContext).inflate(R.layout.contest_list_item, null);
                holder.parentlayout = (LinearLayout) view.findViewById(R.id.mainlayout);

            } else {
                // A recycled row carries the holder that was set as its tag at the end of its
                // earlier getView call.
                holder = (ViewHolder) view.getTag();
            }

            // Old lines are removed first, since a recycled row may still show another map's
            // entries.
            holder.parentlayout.removeAllViews();

            LinkedHashMap<String, String> map = arrayList.get(i);

            // One bold title line and one value line per map entry
            Iterator<String> iterator = map.keySet().iterator();
            // LinkedHashMap iterates in insertion order, so the lines follow the order in which
            // the map was filled; a map with three keys gives three vertical pairs, six TextViews
            // in all.
            while(iterator.hasNext()){
                String key = iterator.next();

                LinearLayout lineItem = new LinearLayout(mContext);
                lineItem.setOrientation(LinearLayout.VERTICAL);
                lineItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                TextView tvTitle = new TextView(mContext);
                tvTitle.setText(key);
                tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.white));
                tvTitle.setTypeface(null, Typeface.BOLD);
                lineItem.addView(tvTitle);
                TextView tvValue = new TextView(mContext);
                tvValue.setText(map.get(key));
                tvValue.setTextColor(mContext.getResources().getColor(android.R.color.white));
                lineItem.addView(tvValue);

                holder.parentlayout.addView(lineItem);
            }

            view.setTag(holder);
            return view;
        }

        /**
         * Replaces rather than appends: the backing list is cleared and then filled with values,
         * so an empty argument empties the rows. The caller must then call notifyDataSetChanged.
         */
        public void addToDataSrc(ArrayList<LinkedHashMap<String, String>> values) {
            arrayList.clear();
            arrayList.addAll(values);
        }

    }

    /**
     * Formats epoch milliseconds as two-digit day, short English month name, two-digit year and
     * 12-hour time with AM/PM, in the default time zone; any exception gives an empty string.
     */
    public String getFormattedDate(long timestamp) {
        String result = "";
        try{
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
            result = sdf.format(date);
        } catch (Exception e){}
        return result;
    }

    /**
     * Keeps only the 12-hour time with AM/PM, so 13:05 local time becomes "01:05 PM"; any
     * exception gives an empty string.
     */
    public String getCurrentContesstDate(long timestamp) {
        String result = "";
        try {
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            result = sdf.format(date);
        } catch (Exception e){}
        return result;
    }
}
