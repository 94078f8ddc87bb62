/*
 * Shows a paged list of upcoming contests and loads each next page as the user scrolls near the
 * bottom. onActivityCreated resets the paging state and attaches an empty adapter, and the scroll
 * listener then asks Controller for page 1. ResponseHandler receives each reply as a Message and
 * either appends rows or sets end_of_page. While a request is outstanding the loading flag blocks
 * another one, and end_of_page blocks all further requests after an error or an empty page. Each
 * row shows every key of a LinkedHashMap as a bold label above its value.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The fragment is its own scroll listener, so scrolling alone drives the paging.
 */
public class FragmentNextContest extends Fragment implements AbsListView.OnScrollListener {
	
	private ListView list;
	private ProgressDialog progress;
	private ResponseHandler handler = new ResponseHandler();
	/**
	 * Holds the number of the last requested page: 0 means nothing has been requested yet, and
	 * onScroll increments it before each request.
	 */
	private int page = 0;
	/**
	 * Set when a request is sent and cleared on every reply path of GET_FUTURE_CONTEST in the
	 * handler.
	 */
	private boolean loading = false;
	/**
	 * Once true, onScroll sends nothing more until onActivityCreated resets it.
	 */
	private boolean end_of_page = false;
	private NextComtestListAdapter nextContestAdapter;
	/**
	 * The next page is requested when the rows left past the visible window are at most this
	 * count.
	 */
	private int visibleThreshold = 5;
	/**
	 * 0 shows hourly wording for the empty-list text and any other value shows daily wording; it
	 * is also sent with every request.
	 */
	private int whichContest = 0;
	private TextView tvNoContest;
	/**
	 * The type goes in the arguments bundle under "type", and onCreateView reads it back from
	 * there.
	 */
	public static FragmentNextContest newInstance(int which){
		FragmentNextContest fragment = new FragmentNextContest();
		Bundle bundle = new Bundle();
		bundle.putInt("type", which);
		fragment.setArguments(bundle);
		fragment.setHasOptionsMenu(true);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_next_contest, null);
		list = (ListView) view.findViewById(R.id.listViewNextContest);
		tvNoContest = (TextView) view.findViewById(R.id.tvNoNextContest);
		// Requires construction through newInstance, or getArguments has no bundle to read.
		whichContest = getArguments().getInt("type");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A view made again starts its list from page 1.
		page = 0;
		loading = false;
		end_of_page = false;
		list.setOnScrollListener(this);
		// The adapter starts empty, and addToDataSrc appends each page to this same list.
		nextContestAdapter = new NextComtestListAdapter(new ArrayList<LinkedHashMap<String,String>>(), getActivity());
		list.setAdapter(nextContestAdapter);
		// The dialog stays up until the first GET_FUTURE_CONTEST reply calls dismissProgress.
		showProgress();
	}
	void showProgress(){
		// Any exception while showing is swallowed, and the fragment carries on without a dialog.
		try{
			progress = ProgressDialog.show(getActivity(), null, "Please wait...");
			progress.setCancelable(false);
		}catch (Exception e) {
		}
	}
	
	void dismissProgress(){
		try{
			// Nulling the field after dismissing makes later calls do nothing.
			if(progress != null && progress.isShowing()){
				progress.dismiss();
				progress = null;
			}
		}catch (Exception e) {
		}
	}
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment, and
	 * replies are handled there.
	 */
	private class ResponseHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgId = msg.what;
			Response response = (Response) msg.obj;
			switch (msgId) {
			case Request_Code.GET_FUTURE_CONTEST:
				dismissProgress();
				// A non-empty errorMessage ends paging for good, and no retry is sent.
				if(!TextUtils.isEmpty(response.errorMessage)){
					Toast.makeText(MainApplication.applicationContext, response.errorMessage, Toast.LENGTH_LONG).show();
					loading = false;
					end_of_page = true;
				}else{
					// Rows are added only when both the transport status and the status in the
					// body are 200.
					if(200 == response.httpStatus){
						if(200 == response.status){
							PrefHelper prefHelper = new PrefHelper(MainApplication.applicationContext);
							// Every successful reply stores the verify flag, and it stores the
							// auth token unless the token is empty or "false".
							prefHelper.setBoolean("isverify", response.verifystatus);
							if(!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false")){
								prefHelper.setString("authtoken", response.authtoken);
							}
							if(response.ContestList != null && response.ContestList.size()>0){
								loading = false;
								nextContestAdapter.addToDataSrc(response.ContestList);
								nextContestAdapter.notifyDataSetChanged();
								tvNoContest.setVisibility(View.GONE);
							}else{
								// An empty first page shows the placeholder, while an empty later
								// page just stops paging and keeps the rows already shown.
								if(page == 1){
									tvNoContest.setVisibility(View.VISIBLE);
									if(whichContest == 0){
										tvNoContest.setText("Upcoming hourly contests will be announced here.");
									}else{
										tvNoContest.setText("Upcoming daily contests will be announced here.");
									}
									loading = false;
									end_of_page = true;
								}else{
									loading = false;
									end_of_page = true;
								}
							}
						}else{
							loading = false;
							end_of_page = true;
						}
					}else{
						loading = false;
						end_of_page = true;
						// The value -1 selects the connectivity message, and any other code is
						// shown with its HTTP message.
						if (response.httpStatus != -1) {
							Toast.makeText(
									MainApplication.applicationContext,
									response.httpStatus + ": "
											+ response.httpMessage,
									Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(
									MainApplication.applicationContext,
									"Unable to connect, Please check internet connectivity and try again.",
									Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Formats epoch milliseconds as day, short English month, two-digit year and 12-hour time with
	 * AM/PM, and returns "" if formatting throws.
	 */
	public String getFormattedDate(long dateinmilli){
		 String result = "";
		try{
			Date date = new Date(dateinmilli);
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yy hh:mm a", Locale.ENGLISH);
			result = sdf.format(date);
		}catch (Exception e) {
		}
		return result;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 // Worked example: with an empty list, 0 - 0 <= 0 + 5 requests page 1. With 30 rows, 10
		 // visible and the first one at 15, 20 <= 20 requests the next page.
		 if (!end_of_page && !loading && totalItemCount - visibleItemCount
	                <= (firstVisibleItem + visibleThreshold)) {
	            // Near the end of the list: request the next page
			 page++;
			 new Controller().getFutureContest(handler, page, whichContest);
			 loading = true;
	        }
	}
	
	/**
	 * The LinkedHashMap insertion order sets the order of the label/value pairs inside each row.
	 */
	private static class NextComtestListAdapter extends BaseAdapter{

		ArrayList<LinkedHashMap<String, String>> arrayList;
		Context mContext;
		public NextComtestListAdapter(ArrayList<LinkedHashMap<String, String>> list, Context context){
			this.arrayList = list;
			this.mContext = context;
		}
		@Override
		public int getCount() {
			return arrayList == null?0:arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new view is inflated. A reused view gets its holder back from the tag set at
			// the end of an earlier call.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.contest_list_item, null);
				holder.parentlayout = (LinearLayout) convertView.findViewById(R.id.mainlayout);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The row is rebuilt on every bind, because a recycled view still holds another
			// contest's fields.
			holder.parentlayout.removeAllViews();
			LinkedHashMap<String, String> data = arrayList.get(position);
			Iterator<String> keys = data.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				LinearLayout linearLayout = new LinearLayout(mContext);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(params);
				TextView labelText = new TextView(mContext);
				labelText.setText(key);
				labelText.setTypeface(null, Typeface.BOLD);
				labelText.setTextColor(mContext.getResources().getColor(android.R.color.white));
				linearLayout.addView(labelText);
				labelText = new TextView(mContext);
				labelText.setText(data.get(key));
				labelText.setTextColor(mContext.getResources().getColor(android.R.color.white));
				linearLayout.addView(labelText);
				holder.parentlayout.addView(linearLayout);
			}
			convertView.setTag(holder);
			return convertView;
		}
		/**
		 * Appends in place, and the caller must call notifyDataSetChanged afterwards, as the
		 * handler does.
		 */
		public void addToDataSrc(ArrayList<LinkedHashMap<String, String>> list) {
			arrayList.addAll(list);
			
		}
	}
	private static class ViewHolder{
		LinearLayout parentlayout;
	}

}
