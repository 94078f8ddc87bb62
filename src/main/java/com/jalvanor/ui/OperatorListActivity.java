/*
 * Lets the user pick an operator from a list fetched from the server and returns that choice to
 * the caller. onCreate reads the which extra, shows a blocking progress dialog and asks Controller
 * for the prepaid (1) or postpaid (2) list, handing it ResponseHandler; any other value only shows
 * a toast. ResponseHandler closes the dialog and, on success, stores verify and token data in
 * preferences and gives the list to the adapter. Tapping a row finishes with RESULT_OK, with the
 * row's key and value as extras.
 */
package com.jalvanor.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.OperatorVO;
import com.jalvanor.util.PrefHelper;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

public class OperatorListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    ListView list;
    ProgressDialog progress;
    OperatorListAdapter adapter;

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can update the list and dialog.
     */
    ResponseHandler handler = new ResponseHandler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operator_list);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        list = (ListView) findViewById(R.id.operatorList);
        list.setOnItemClickListener(this);
        // The adapter starts with no data, so its count is 0 until a response fills it.
        adapter = new OperatorListAdapter(null, this);
        list.setAdapter(adapter);

        // A missing extra reads as 0, which falls into the invalid-request branch without any
        // network call.
        int which = getIntent().getIntExtra("which", 0);
        if (which == 1) {
            showProgress();
            Controller c = new Controller();
            c.getPrepaidOperator(handler);
        } else if (which == 2) {
            showProgress();
            Controller c = new Controller();
            c.getPostpaidOperator(handler);
        } else {
            Toast.makeText(this, "Invalid request", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;

            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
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

    void showProgress() {
        try {
            // Only one dialog exists at a time, and a call while one is shown does nothing.
            // Exceptions from showing it are caught so the screen carries on without a dialog.
            if (progress == null) {
                progress = ProgressDialog.show(this, null, "Please wait...");
                progress.setCancelable(false);
            }
        } catch (Exception e) {
        }
    }

    void dismissProgress() {
        try {
            // The field is cleared after dismissing so that a later showProgress can create a new
            // dialog.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row view itself is cast to TextView, so this works only when the row's root
        // view is a TextView. Its text is the operator key, and the value comes from the
        // R.string.tag tag set in getView.
        TextView tv = (TextView) view;
        String key = tv.getText().toString();
        String value = view.getTag(R.string.tag).toString();
        Intent intent = new Intent();
        intent.putExtra("key", key);
        intent.putExtra("value", value);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            Response response = (Response) msg.obj;

            // The dialog is closed before any branch so it also goes away on errors.
            dismissProgress();

            switch (what) {
                case Request_Code.GET_PREPAID:
                case Request_Code.GET_POSTPAID:
                    // A non-empty error message ends the handling after the toast; nothing is
                    // stored and the list stays as it was.
                    if (!TextUtils.isEmpty(response.errorMessage)) {
                        Toast.makeText(MainApplication.applicationContext, response.errorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only an HTTP 200 with a body status of 200 updates preferences and the list;
                    // HTTP 200 with any other status changes nothing visible.
                    if (200 == response.httpStatus) {
                        // Success handling
                        if (200 == response.status) {
                            PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
                            prefHelper.setBoolean("isverify", response.verifystatus);
                            // The token is saved only when it is non-empty and is not the text
                            // false in any letter case.
                            if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false"))
                                prefHelper.setString("authtoken", response.authtoken);
                            // The new list replaces the adapter's reference, and
                            // notifyDataSetChanged redraws the rows from it.
                            adapter.sestDataSrc(response.operatorList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // HTTP Error
                        Toast.makeText(MainApplication.applicationContext, "" + response.httpStatus + ": " + response.httpMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    private static class OperatorListAdapter extends BaseAdapter {

        ArrayList<OperatorVO> operators;
        Context mContext;

        public OperatorListAdapter(ArrayList<OperatorVO> list, Context context) {
            this.operators = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return operators == null ? 0 : operators.size();
        }

        @Override
        public Object getItem(int position) {
            return operators.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void sestDataSrc(ArrayList<OperatorVO> list) {
            this.operators = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the layout and cache the name view in a holder; reused rows take
            // the holder back from their default tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.operator_list_item, null);
                holder.operatorName = ((TextView) convertView.findViewById(R.id.tvOperatorName));
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OperatorVO operator = operators.get(position);
            holder.operatorName.setText(operator.getKey());
            // Each row carries two tags: the one keyed R.string.tag holds the operator value read
            // by onItemClick, and the default tag holds the ViewHolder.
            convertView.setTag(R.string.tag, operator.getValue());
            convertView.setTag(holder);

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView operatorName;
    }
}
