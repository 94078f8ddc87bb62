/*
 * Shows click offers fetched page by page into a swipe-refresh list, and opens an offer's detail
 * screen or its link on tap. onCreate makes no request itself. Requests start in onScroll, where
 * page goes from 0 to 1, or in onRefresh, where page is reset to 1, and each passes the shared
 * handler to Controller.getVaviaClickOffers. ResponseHandler appends each returned page to
 * OfferListAdapter and clears the loading flag. That flag blocks a second request while one is
 * pending, and end_of_page stops scroll paging after an empty page or any failure until a
 * pull-to-refresh clears it.
 */
package com.jalvanor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanor.R;
import com.jalvanor.network.Controller;
import com.jalvanor.network.Response;
import com.jalvanor.network.HttpSender.Request_Code;
import com.jalvanor.util.CommonUtilities;
import com.jalvanor.util.OfferVO;
import com.jalvanor.util.PrefHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Displays a paged list of click offers.
 */
public class ClickOffersListActivity extends AppCompatActivity implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener{
	
	private final String TAG = "FreeTalktime_" + ClickOffersListActivity.class.getSimpleName();
	/**
	 * Bound to the main thread's looper because the activity is constructed there, so
	 * handleMessage can touch views directly.
	 */
	private final ResponseHandler handler = new ResponseHandler(this);
	private OfferListAdapter offerListAdapter;
	/**
	 * Last page number requested; 0 means none yet, so the first scroll-triggered load asks for
	 * page 1.
	 */
	private int page = 0;
	/**
	 * True from the moment a request is sent until its response is handled; onScroll and onRefresh
	 * both do nothing while it is set.
	 */
	private boolean loading = false;
	/**
	 * Set when a page comes back empty or a request fails; it blocks scroll paging but not
	 * pull-to-refresh, which clears it.
	 */
	private boolean end_of_page = false;
	private SwipeRefreshLayout swipeLayout;
	private ListView listview;
	/**
	 * How close to the bottom, in rows, the list may get before the next page is fetched; see
	 * onScroll for a worked case.
	 */
	private int visibleThreshold = 5;
	public ActionBar mActionBar;
	/**
	 * Read from the launching intent and sent with every page request; null if the extra is
	 * absent.
	 */
	String offer_id;
	private Tracker mTracker; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_click_offers_list);
		
		mActionBar = getSupportActionBar();
        CommonUtilities.setActionbar(mActionBar);        
               			
        offer_id = getIntent().getStringExtra("offer_id");
        String actionbar_title = getIntent().getStringExtra("title");        
        if (!TextUtils.isEmpty(actionbar_title)) {
            mActionBar.setTitle(actionbar_title);	        	
        }
        
        mTracker = ((MainApplication)getApplication()).getDefaultTracker();
        
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.holo_green_light, 
                R.color.holo_orange_light, 
				R.color.holo_red_light, 
				R.color.holo_blue_bright);
        swipeLayout.setOnRefreshListener(this);
        
        listview = (ListView) findViewById(R.id.listView1);
                
        // The spinner is shown before any data arrives and is turned off only by ResponseHandler
        // once a response, good or bad, is handled.
        swipeLayout.setRefreshing(true);
        // With no request in onCreate, the first page comes from onScroll when the list reports
        // its empty state: 0 - 0 <= 0 + 5 holds, so page 1 is requested.
        listview.setOnScrollListener(this);

		offerListAdapter = new OfferListAdapter(this);
        listview.setAdapter(offerListAdapter);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:       
            	finish();                    
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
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
     * Logs an analytics event under the Action category; mTracker is set in onCreate, so this
     * works only after it.
     */
    private void sendEvent(String eventValue) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(eventValue).build());
  }


	/**
	 * parse response and update UI accordingly
	 *
	 */
	private class ResponseHandler extends Handler {
		private final WeakReference<ClickOffersListActivity> mActivity;

		public ResponseHandler(ClickOffersListActivity activity) {
			mActivity = new WeakReference<ClickOffersListActivity>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			// Drops the message if the activity has been collected, so no view is touched after
			// that.
			ClickOffersListActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}

			super.handleMessage(message);

			int tag = message.what;
			// Every case below dereferences response, so message.obj is expected to be a non-null
			// Response.
			Response response = (Response) message.obj;
			switch (tag) {				
				
			case Request_Code.GET_VAVIA_CLICK_OFFERS:
				// A non-empty errorMessage wins over every other field: paging stops and the
				// spinner is hidden before the status is looked at.
				if (!TextUtils.isEmpty(response.errorMessage)) {
					activity.loading = false;
					activity.end_of_page = true;
					activity.swipeLayout.setRefreshing(false);
					Toast.makeText(MainApplication.applicationContext,
							response.errorMessage, Toast.LENGTH_LONG).show();
					return;
				}
				if (200 == response.httpStatus) {
					
					// Both code and message must read ok, ignoring case; any other pair is treated
					// as the end of the offers.
					if (response.code.equalsIgnoreCase("ok") && response.message.equalsIgnoreCase("ok")) {
						PrefHelper prefs = new PrefHelper(MainApplication.applicationContext);
						// Verification state and an auth token ride along on this response; an
						// empty token or the literal false leaves the stored one in place.
						prefs.setBoolean("isverify", response.verifystatus);
						if (!TextUtils.isEmpty(response.authtoken) && !response.authtoken.equalsIgnoreCase("false")) {
                            prefs.setString("authtoken", response.authtoken);
                        }

						// if there are no more offers available
						if (response.offerList.size() == 0) {
							activity.end_of_page = true;
						}
						
						// Pages are appended, never replaced, so the list grows with each scroll
						// load; onRefresh empties it first when starting over.
						activity.offerListAdapter.addToDataSrc(response.offerList);
						activity.offerListAdapter.notifyDataSetChanged();
						
						activity.loading = false;
						activity.swipeLayout.setRefreshing(false);
					} else {
						Toast.makeText(MainApplication.applicationContext, 
								"No more offers available for you.", Toast.LENGTH_LONG).show();
						
						activity.loading = false;
						activity.end_of_page = true;
						activity.swipeLayout.setRefreshing(false);
					}
				} else {
					// unable to connect
					
					if (response.httpStatus != -1) {
						// Any status other than -1 is shown with its HTTP message, e.g. 404:
						// followed by the server's text; -1 falls to the connectivity message
						// below.
						Toast.makeText(MainApplication.applicationContext, 
								response.httpStatus+": "+response.httpMessage, Toast.LENGTH_LONG).show();							
					} else {
						Toast.makeText(MainApplication.applicationContext, "Unable to connect, Please check internet connectivity and try again.", Toast.LENGTH_LONG).show();			
					}
					
					// Whatever the cause, a failure ends paging until the user pulls to refresh.
					activity.loading = false;
					activity.end_of_page = true;
					activity.swipeLayout.setRefreshing(false);					
				}
				break;					
			}
		}

	}

	/* Pull to Refresh - action */
	@Override
	public void onRefresh() {
		// A pull while a page is loading is ignored; the spinner stays on until that load's
		// response clears it.
		if (!loading) {
			loading = true;
			end_of_page = false;
			page = 1;
			
			// The adapter is emptied and redrawn before the request so old rows don't sit above
			// the fresh page 1.
			offerListAdapter.clearDataSource();
			offerListAdapter.notifyDataSetChanged();
			
			new Controller().getVaviaClickOffers(handler, page, offer_id);
		}
	}
	
	// end pull to refresh	
	
	
	/**
	 * Adapter - inner class
	 */
	private class OfferListAdapter extends BaseAdapter implements View.OnClickListener {
		
		private Context mContext;
		/**
		 * Holds every page received since the last refresh, in arrival order; list positions index
		 * into it directly.
		 */
		private ArrayList<OfferVO> offers = new ArrayList<>();
		public OfferListAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}
		
		@Override
		public int getCount() {
			return offers==null ? 0 : offers.size();
		}

		@Override
		public Object getItem(int pos) {
			return offers.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		public void addToDataSrc(ArrayList<OfferVO> offerList) {
			offers.addAll(offerList);			
		}
		
		public void clearDataSource() {
			offers.clear();
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// Views are built and wired only on inflate; recycled views reuse the ViewHolder
			// stored in their tag, so listeners and the font are not set again.
			if(null == view) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.offer_list_item, null);
				
				holder.offerthumb = (ImageView) view.findViewById(R.id.imageView1);
				holder.offername = (TextView) view.findViewById(R.id.textView1);
				holder.offer_teaser = (TextView) view.findViewById(R.id.textViewTeaser);			
				holder.offer_timing = (TextView) view.findViewById(R.id.textViewTime);
				holder.install = (Button) view.findViewById(R.id.buttonInstall);								
				holder.install.setOnClickListener(this);
                // The font is loaded from assets once for each newly inflated row, not on every
                // bind.
                Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "Rupee_Foradian.ttf");
                
                holder.install.setTypeface(typeface, Typeface.BOLD);
								
				view.findViewById(R.id.rlMainOfferItem).setOnClickListener(this);					
				
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			OfferVO vo = offers.get(position);
			
			holder.offer_timing.setText(vo.getTime_to_payout());
			holder.offer_teaser.setText(vo.getTeaser());			
			holder.offername.setText(vo.getTitle());
			holder.install.setText("` " +  vo.getPayout());
			
			// The position is stored on the button and on the row under the same key so onClick
			// can find the offer; it is rewritten on every bind because recycled views move to new
			// positions.
			holder.install.setTag(R.string.tag, position);

			// display image of offer from url
			CommonUtilities.displayThumb(mContext, vo.getLowres(), holder.offerthumb);
			
			view.setTag(holder);
			view.setTag(R.string.tag, position);
			
			return view;
		}

		@Override
		public void onClick(View view) {
			int offer_position = -1;						
			switch (view.getId()) {
			
			// Both cases read the position from the tag set in getView and return early if the
			// list has been cleared since.
			case R.id.rlMainOfferItem:				
				offer_position = (Integer) view.getTag(R.string.tag);				
				if (offers.size() == 0) {
					return;
				}
				OfferVO vo = offers.get(offer_position);					
				
				Intent intent = new Intent(mContext, OfferDetailActivity.class);					
				// The whole current list and the tapped index go as extras;
				// putParcelableArrayListExtra requires OfferVO to be Parcelable.
				intent.putParcelableArrayListExtra("offer_list", offers);
				intent.putExtra("position", offer_position);
				startActivity(intent);
				sendEvent("click_offerwall_to_detail_screen");
				break;
				
			case R.id.buttonInstall:				
				
				offer_position = (Integer) view.getTag(R.string.tag);
				if (offers.size() == 0) {
					return;
				}
				vo = offers.get(offer_position);
				
				String link = vo.getLink();
                int addparams = vo.getAddParams();
				int show = vo.getShow();

				CommonUtilities.startBrowser(link, addparams, show, ClickOffersListActivity.this,
                        false);
				
				sendEvent("click_offer_wall_install");
				break;
			}
		}
	}	
	
	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder {
		ImageView offerthumb;	
		TextView offername;
		TextView offer_teaser;
		TextView offer_timing;
		Button install;
	}
	
	/* start code for load more view */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if (!end_of_page && !loading) {
			// Fetches when the first visible row is within visibleThreshold of the last full
			// screen: with 20 rows, 8 visible and the first at 7, 20 - 8 = 12 <= 7 + 5 = 12, so
			// the next page is requested.
			if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				page++;					
				
				// Vavia click offers
				new Controller().getVaviaClickOffers(handler, page, offer_id);
					
				// loading is set right after the request, so further onScroll calls during the
				// same fling send nothing more.
				loading = true;
				swipeLayout.setRefreshing(loading);
			}
		}			
	}
	/* end code for load more view */
		
}
