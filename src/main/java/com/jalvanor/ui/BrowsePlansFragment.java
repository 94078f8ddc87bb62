/*
 * Lists recharge plans for one category and returns the chosen plan's price to the host activity.
 * onCreateView reads "mobile" and "pre_post" from the activity's intent. Section 0 uses a
 * "plan_list" passed in that intent when it is non-empty; every other case requests plans through
 * Controller.getOpFromNum, whose reply arrives at ResponseHandler. The handler stores verification
 * and auth values in preferences and swaps the adapter's list. Tapping a row puts the price's
 * second word into the activity result as "price" and finishes the activity.
 */
package com.jalvanor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.PrefHelper;
import com.jalvanor.util.RechargePlanVO;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class BrowsePlansFragment extends Fragment implements AdapterView.OnItemClickListener {

	ProgressDialog progress;

	private final ResponseHandler handler = new ResponseHandler(this);

	private TextView tvNoPlans;

	private ListView listview;

	private PlansListAdapter plansAdapter;

	/**
	 * The values 1 to 8 line up with the section + 1 code sent in onCreateView. For example,
	 * section 1 sends 2, the value of FRAGMENT_SMS.
	 */
	public static final int FRAGMENT_TOPUP = 1;

	public static final int FRAGMENT_2G = 3;

	public static final int FRAGMENT_3G = 4;

	public static final int FRAGMENT_LOCAL = 5;

	public static final int FRAGMENT_STD = 6;

	public static final int FRAGMENT_ISD = 7;

	public static final int FRAGMENT_OTHER = 8;

	public static final int FRAGMENT_SMS = 2;

	private ArrayList<RechargePlanVO> plansArrayList = new ArrayList<RechargePlanVO>();

	public static BrowsePlansFragment newInstance(int position) {
		BrowsePlansFragment f = new BrowsePlansFragment();
		Bundle args = new Bundle();
		args.putInt("section", position);
		f.setArguments(args);
		f.setHasOptionsMenu(true);
		return f;
	}

	String mobile;

	int pre_post;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recharge_plans, null);
		tvNoPlans = (TextView) view.findViewById(R.id.tvNoMessages);
		listview = (ListView) view.findViewById(R.id.listViewMessages);
		listview.setOnItemClickListener(this);

		mobile = getActivity().getIntent().getStringExtra("mobile");
		// pre_post defaults to 0 when the intent lacks it.
		pre_post = getActivity().getIntent().getIntExtra("pre_post", 0);
		int section = getArguments().getInt("section");
		switch (section) {
		case 0:
			// getParcelableArrayListExtra returns null when the extra is missing. The adapter
			// tolerates that because getCount treats a null list as empty.
			plansArrayList = getActivity().getIntent().getParcelableArrayListExtra("plan_list");
			if (plansArrayList == null || plansArrayList.size() <= 0) {
				plansAdapter = new PlansListAdapter(plansArrayList, getActivity());
				listview.setAdapter(plansAdapter);
				// request the plans of this section
				Controller controller = new Controller();
				// Section 0 fetches with code 1, matching section + 1 in the default branch.
				controller.getOpFromNum(handler, mobile, pre_post, 1);
			} else {
				plansAdapter = new PlansListAdapter(plansArrayList, getActivity());
				listview.setAdapter(plansAdapter);
			}
			break;
		default:
			plansAdapter = new PlansListAdapter(plansArrayList, getActivity());
			listview.setAdapter(plansAdapter);
			// request the plans of this section
			Controller controller = new Controller();
			// For example, section 2 sends 3, the value of FRAGMENT_2G.
			controller.getOpFromNum(handler, mobile, pre_post, section + 1);
			break;
		}
		return view;
	}

	private static class ResponseHandler extends Handler {

		private final WeakReference<BrowsePlansFragment> mFragment;

		public ResponseHandler(final BrowsePlansFragment fragment) {
			this.mFragment = new WeakReference<BrowsePlansFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The fragment is held through a weak reference, so a late reply does not keep a
			// discarded fragment alive; when it has been collected, the message is ignored.
			final BrowsePlansFragment reference = this.mFragment.get();
			if (reference != null) {
				super.handleMessage(msg);

				Response response = (Response) msg.obj;
				// Closes any dialog opened by showProgress before the reply is processed.
				reference.dismissProgress();
				switch (msg.what) {

				case Request_Code.GET_OP_FROM_NUM:
					// Plans are updated only when there is no error message, the HTTP status is
					// 200 and the body status is 200. A body status other than 200 leaves the list
					// and tvNoPlans as they were.
					if (TextUtils.isEmpty(response.errorMessage) && HttpURLConnection.HTTP_OK == response.httpStatus) {
						if (200 == response.status) {

							PrefHelper sharedPreferencesManager = new PrefHelper(MainApplication.applicationContext);
							sharedPreferencesManager.setBoolean("isverify", response.verifystatus);
							// The token is stored only when it is non-empty and is not the text
							// "false", compared without regard to case.
							if (!TextUtils.isEmpty(response.authtoken)) {
								if (!response.authtoken.equalsIgnoreCase("false")) {
									sharedPreferencesManager.setString("authtoken", response.authtoken);
								}
							}
							if (response.planList != null && response.planList.size() > 0) {
								// Replaces the adapter's list reference; the fragment's
								// plansArrayList field still points to the earlier list.
								reference.plansAdapter.plans = response.planList;
								reference.plansAdapter.notifyDataSetChanged();
								reference.tvNoPlans.setVisibility(View.GONE);
							} else {
								reference.tvNoPlans.setVisibility(View.VISIBLE);
							}
						}
					} else {
						reference.tvNoPlans.setVisibility(View.VISIBLE);

						reference.tvNoPlans.setText("Unable to get recharge plans. Please try again");

					}
					break;

				default:
					break;
				}
			}
		}
	}

	private static class PlansListAdapter extends BaseAdapter {

		ArrayList<RechargePlanVO> plans;

		Context mContext;

		public PlansListAdapter(ArrayList<RechargePlanVO> plans, Context context) {
			this.plans = plans;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// A null list yields zero rows instead of throwing.
			return plans == null ? 0 : plans.size();
		}

		@Override
		public Object getItem(int position) {
			return plans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated and their typeface is loaded only when no recycled view is
			// supplied.
			if (convertview == null) {
				viewHolder = new ViewHolder();
				Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "Rupee_Foradian.ttf");
				convertview = LayoutInflater.from(mContext).inflate(R.layout.recharge_plans_list_item, null);
				viewHolder.talktime = (TextView) convertview.findViewById(R.id.textViewTalkTime);
				viewHolder.talktime.setTypeface(myTypeface, Typeface.NORMAL);
				viewHolder.validity = (TextView) convertview.findViewById(R.id.textViewValidity);
				viewHolder.price = (TextView) convertview.findViewById(R.id.textViewPrice);
				viewHolder.price.setTypeface(myTypeface, Typeface.BOLD);
				viewHolder.desc = (TextView) convertview.findViewById(R.id.textViewDesc);
			} else {
				viewHolder = (ViewHolder) convertview.getTag();
			}

			RechargePlanVO plan = plans.get(position);
			viewHolder.talktime.setText(plan.getTalktime());
			viewHolder.validity.setText(plan.getValidity());
			viewHolder.price.setText(plan.getPrice());
			viewHolder.desc.setText(plan.getBenefit());

			// Setting the tag is what lets a recycled view return its holder in the else branch
			// above.
			convertview.setTag(viewHolder);

			return convertview;
		}
	}

	private static class ViewHolder {
		TextView talktime, validity, price, desc;
	}

	void showProgress() {
		// The dialog is not cancelable, so it stays until dismissProgress runs.
		progress = ProgressDialog.show(getActivity(), null, "Please wait...");
		progress.setCancelable(false);
	}

	void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RechargePlanVO plan = (RechargePlanVO) parent.getAdapter().getItem(position);

		String price = plan.getPrice();
		if (!TextUtils.isEmpty(price)) {
			// The price is split on single spaces and needs at least two parts: for example, "Rs
			// 199" gives "199" as the result.
			String[] split = price.split(" ");
			if (split != null && split.length > 1) {
				Intent intent = new Intent();
				intent.putExtra("price", split[1]);
				getActivity().setResult(Activity.RESULT_OK, intent);
			}
		}
		// The activity finishes even when no price was extracted, leaving its result at whatever
		// was set before.
		getActivity().finish();
	}
}
