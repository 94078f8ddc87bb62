/*
 * Lists the messages stored in the local database and lets the user open each one's target screen
 * or delete it. onCreate reads every row from DBAdapter.getMessages into messagesArrayList, closes
 * the cursor and database, then either binds the list to MessagesListAdapter or shows the
 * empty-state label. Tapping a row opens a dialog whose items depend on the message type. The
 * chosen item either starts another activity and finishes this one, or removes the message from
 * the database and then from the list. The adapter holds the same ArrayList object as the
 * activity, so removing from messagesArrayList and calling notifyDataSetChanged updates the
 * visible rows.
 */
package com.jalvanor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanor.R;
import com.jalvanor.util.CommonUtilities;
import com.jalvanor.util.DBAdapter;
import com.jalvanor.util.DataBaseConstant;
import com.jalvanor.util.MessageVO;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessagesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private final String TAG = "FreeTalktime_" + MessagesActivity.class.getSimpleName();

    /**
     * Backs both the adapter and the click handler; a ListView position is used directly as an
     * index into this list.
     */
    ArrayList<MessageVO> messagesArrayList = new ArrayList<MessageVO>();
    ListView listview;
    /**
     * Stays null when no messages were loaded; deleteItem can still call it safely because a row
     * must exist to be tapped.
     */
    private MessagesListAdapter messagesAdapter;
    TextView tvNoMessages;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        Cursor c;

        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        // load the stored messages from the local database
        DBAdapter db = new DBAdapter(this);
        // The cursor may be null, and the loop and close below both check for that.
        c = db.getMessages();
        // moveToNext starts before the first row, so each row is visited exactly once and an empty
        // cursor skips the loop.
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                MessageVO mobj = new MessageVO();
                mobj.set_id(c.getInt(c.getColumnIndex(DataBaseConstant.MESSAGE_ID)));
                mobj.setType(c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_TYPE)));
                mobj.setTitle(c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_TITLE)));
                mobj.setMessage(c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_MESSAGE)));
                mobj.setButton1(c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_BUTTON1)));
                mobj.setButton2(c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_BUTTON2)));
                mobj.setLink(c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_LINK)));
                // Stored as a long and later passed to Date, so it is treated as milliseconds
                // since the epoch.
                mobj.setDatetime(c.getLong(c.getColumnIndex(DataBaseConstant.MESSAGE_DATETIME)));
                mobj.setAddParams(c.getInt(c.getColumnIndex(DataBaseConstant.MESSAGE_ADD_PARAMS)));
                messagesArrayList.add(mobj);
            }
        }
        // The cursor and database are closed before the UI is built, including when no rows came
        // back.
        if (c != null) {
            c.close();
        }
        db.close();

        tvNoMessages =  (TextView) findViewById(R.id.tvNoMessages);
        listview = (ListView) findViewById(R.id.listViewMessages);
        // The listener is attached even when the list is empty; with no adapter there are no rows
        // to tap.
        listview.setOnItemClickListener(this);
        // The adapter is created only when there is data; otherwise only the empty label is shown.
        if (messagesArrayList.size() > 0) {
            messagesAdapter = new MessagesListAdapter(messagesArrayList, this);
            listview.setAdapter(messagesAdapter);
            tvNoMessages.setVisibility(View.GONE);
        } else {
            tvNoMessages.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        // The action bar's up arrow just finishes this activity and does not start a parent
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isConsumed = true;
                break;

            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    /**
     * Caches a row's three text views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView message_title, message, message_date_time;
    }

    private static class MessagesListAdapter extends BaseAdapter {

        ArrayList<MessageVO> messageList;
        Context mContext;

        public MessagesListAdapter(ArrayList<MessageVO> msgList, Context context) {
            this.messageList = msgList;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows instead of throwing.
            return messageList == null ? 0 : messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift after a deletion and are not stable per
            // message.
            return position;
        }

        /**
         * Clears the list it was given, which is the activity's messagesArrayList, so the activity
         * loses its data too.
         */
        public void clearDataSource() {
            messageList.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so layout params from the item's root are not
                // applied against the ListView.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item, null);
                holder.message_title = (TextView) convertView.findViewById(R.id.textViewTitle);
                holder.message = (TextView) convertView.findViewById(R.id.textViewMessage);
                holder.message_date_time = (TextView) convertView.findViewById(R.id.textViewDate);
            } else {
                // Recycled rows carry their holder in the tag that was set when they were last
                // bound.
                holder = (ViewHolder) convertView.getTag();
            }
            MessageVO info = messageList.get(position);
            holder.message_title.setText(info.getTitle());
            holder.message.setText(info.getMessage());
            holder.message_date_time.setText(getFormattedDate(info.getDatetime()));
            // The tag is set on every bind, new rows included, so a later recycle of this view
            // finds its holder.
            convertView.setTag(holder);
            return convertView;
        }

        /**
         * Formats epoch milliseconds as two-digit day, short month name, two-digit year and
         * 12-hour time with an AM/PM marker, in the device's default time zone. Locale.ENGLISH
         * keeps the month name and marker in English on every device. Any exception leaves the
         * result as an empty string.
         */
        public String getFormattedDate(long timestamp) {
            String formattedDate = "";
            try {
                Date date = new Date(timestamp);
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
                formattedDate = formatter.format(date);
            } catch(Exception e) {

            }
            return formattedDate;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports this screen's start and stop to Google Analytics so screen visibility is tracked
        // with the lifecycle.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // The position maps straight to the list index because the adapter reads messagesArrayList
        // without sorting or filtering.
        MessageVO messageObj = messagesArrayList.get(position);
        showContextMenu(messageObj, position);
    }


    public void showContextMenu(final MessageVO messageVO, final int position) {
        // The three-item array is the default. The two-item array replaces it for types that have
        // no target screen.
        CharSequence[] dialog_items = {"Go to offer", "Delete message", "Cancel"};
        CharSequence[] temp_dialog_items = {"Delete message", "Cancel"};

        // Campaign, tracking, invite and share_offer types keep the "Go to offer" label, the
        // history and contest types relabel the first item, and any other type gets only delete
        // and cancel.
        if (messageVO.getType().equalsIgnoreCase("compaign") || messageVO.getType().equalsIgnoreCase("campaign") || messageVO.getType().equalsIgnoreCase("tracking") ) {
            //nothing to do just show dialog with pre-defined items
        } else if (messageVO.getType().equalsIgnoreCase("invite")) {
            //nothing to do just show dialog with pre-defined items
        } else if (messageVO.getType().equalsIgnoreCase("share_offer")) {
            //nothing to do just show dialog with pre-defined items
        } else if (messageVO.getType().equalsIgnoreCase("wallet_history")) {
            dialog_items[0] = "Go to wallet history";
        } else if(messageVO.getType().equalsIgnoreCase("download_history")) {
            dialog_items[0] = "Go to download history";
        } else if(messageVO.getType().equalsIgnoreCase("current_contest") || messageVO.getType().equalsIgnoreCase("prev_contest") || messageVO.getType().equalsIgnoreCase("next_contest")) {
            dialog_items[0] = "Go to contest";
        } else {
            dialog_items = temp_dialog_items;
        }

        // A final reference is needed so the anonymous click listener can capture whichever array
        // was chosen.
        final CharSequence[] shown_items = dialog_items;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("What would you like to do ?");
        builder.setItems(shown_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The array length tells which layout is shown, because index 0 means different
                // things in each. For an unknown type the length is 2, so tapping index 0 deletes
                // instead of navigating.
                switch (shown_items.length) {
                    case 3 :
                        switch (item) {
                            case 0: //open the target of the message
                                dialog.dismiss();
                                // Every type that reaches the three-item layout has a branch here,
                                // so the first item always leads somewhere.
                                if (messageVO.getType().equalsIgnoreCase("campaign") || messageVO.getType().equalsIgnoreCase("compaign") || messageVO.getType().equalsIgnoreCase("tracking") ) {
                                    // Opens the message link through CommonUtilities.startBrowser
                                    // and passes the stored add-params value. This branch does not
                                    // finish the activity.
                                    CommonUtilities.startBrowser(messageVO.getLink(), messageVO.getAddParams(), 0, MessagesActivity.this, false);
                                } else if (messageVO.getType().equalsIgnoreCase("share_offer")) {
                                    // start sharing intent
                                    Intent shareIntent = new Intent(MessagesActivity.this, ShareActivity.class);
                                    shareIntent.putExtra("title", messageVO.getTitle());
                                    // For share_offer messages the button fields are reused:
                                    // button2 is sent as the teaser and button1 as the offer image
                                    // URI.
                                    shareIntent.putExtra("teaser", messageVO.getButton2());
                                    shareIntent.putExtra("message", messageVO.getMessage());
                                    shareIntent.putExtra("offer_link", messageVO.getLink());
                                    shareIntent.putExtra("offer_image_uri", messageVO.getButton1());
                                    shareIntent.putExtra("add_params", messageVO.getAddParams());
                                    startActivity(shareIntent);
                                    finish();
                                } else if (messageVO.getType().equalsIgnoreCase("invite")) {
                                    // An invite sends no intent. It returns RESULT_OK to whichever
                                    // activity started this one and leaves the follow-up to that
                                    // caller.
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (messageVO.getType().equalsIgnoreCase("wallet_history")) {
                                    Intent activityIntent = new Intent(MessagesActivity.this, WalletHistory.class);
                                    startActivity(activityIntent);
                                    finish();
                                }else if (messageVO.getType().equalsIgnoreCase("download_history")) {
                                    Intent activityIntent = new Intent(MessagesActivity.this, AppDownloadHistoryActivity.class);
                                    startActivity(activityIntent);
                                    finish();
                                }else if (messageVO.getType().equalsIgnoreCase("current_contest")) {
                                    Intent contestIntent = new Intent(MessagesActivity.this, ContestPagerActivity.class);
                                    // Contest messages open ContestPagerActivity on page 1 for
                                    // current, 0 for previous and 2 for next, always with type 0.
                                    contestIntent.putExtra("position", 1);
                                    contestIntent.putExtra("type", 0);
                                    startActivity(contestIntent);
                                    finish();
                                }else if (messageVO.getType().equalsIgnoreCase("prev_contest")) {
                                    Intent contestIntent = new Intent(MessagesActivity.this, ContestPagerActivity.class);
                                    contestIntent.putExtra("position", 0);
                                    contestIntent.putExtra("type", 0);
                                    startActivity(contestIntent);
                                    finish();
                                }else if (messageVO.getType().equalsIgnoreCase("next_contest")) {
                                    Intent contestIntent = new Intent(MessagesActivity.this, ContestPagerActivity.class);
                                    contestIntent.putExtra("position", 2);
                                    contestIntent.putExtra("type", 0);
                                    startActivity(contestIntent);
                                    finish();
                                }
                                break;
                            case 1: //delete item
                                dialog.dismiss();
                                deleteItem(messageVO, position);
                                break;
                            case 2: //cancel dialog
                                dialog.dismiss();
                                break;
                        }
                        break;
                    case 2 :
                        switch (item) {
                            case 0: //delete item
                                dialog.dismiss();
                                deleteItem(messageVO, position);
                                break;
                            case 1: //cancel dialog
                                dialog.dismiss();
                                break;
                        }
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The row is deleted from the database first, and the in-memory list changes only if at least
     * one row was deleted, which keeps the list in step with storage. The position comes from the
     * tap that opened the dialog, so it assumes the list has not changed since then.
     */
    private void deleteItem(MessageVO messgeVO, int position) {
        DBAdapter db = new DBAdapter(this);
        int retval = db.deleteMessage(messgeVO.get_id());
        db.close();
        if (retval > 0) {
            messagesArrayList.remove(position);
            messagesAdapter.notifyDataSetChanged();
            // When the last message is removed, the empty label is shown again over the now-empty
            // list.
            if (messagesArrayList.size() <= 0) {
                tvNoMessages.setVisibility(View.VISIBLE);
            }
        }
    }

}
