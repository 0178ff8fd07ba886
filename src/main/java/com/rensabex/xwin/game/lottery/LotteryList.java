/*
 * Shows a paged grid of lottery entries of one type, fetched by POST with Volley and appended page
 * by page. Becoming visible, the retry button or a restart after an interrupted load calls
 * update("1") to load page one again. Scrolling to the bottom calls update("0") for the next page.
 * update lets only one load run at a time and places the spinner, then get builds the request,
 * parses the reply into items for the adapter and records the page number, while onStop cancels
 * pending requests and flags the load for onStart to redo.
 */
package com.rensabex.xwin.game.lottery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryList extends Fragment
{
	/**
	 * Read from argument "ty" and sent unchanged as "ty" in every request body.
	 */
	private String type;
	/**
	 * Read from argument "tyt"; every row shows this same text.
	 */
	private String typeText;
	private LotteryListAdapter adapter;
	private AVLoadingIndicatorView progressBar;
	private Button retry;
	private RequestQueue requestQueue = null;
	/**
	 * Last page loaded with at least one item, as a decimal string; unset until the first such
	 * page arrives.
	 */
	private String pageNumber;
	/**
	 * True from update until a listener finishes or onStop clears it; while true, further update
	 * calls are ignored.
	 */
	private boolean loading = false;
	/**
	 * Set by onStop when a load was cut off, so onStart reloads page one.
	 */
	private boolean reload = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.game_lottery_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// A missing arguments bundle or view makes this block throw, which the catch below turns
		// into a toast.
		try {
			//get bundle
			Bundle bundle = getArguments();
			type = bundle.getString("ty");
			typeText = bundle.getString("tyt");

			// Starts empty; setMenuVisibility checks it for null and for zero items to decide
			// whether to load.
			adapter = new LotteryListAdapter(getContext(), new ArrayList<LotteryListItem>());

			//list view
			CustomGridView ts = view.findViewById(R.id.li);
			ts.setInteractive(true);
			ts.setAdapter(adapter);
			// Asks for the next page; repeated bottom events during a load are dropped by the
			// loading check in update.
			ts.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
				//more
				@Override
				public void onScrollBottom() {
					update("0");
				}
			});

			progressBar = view.findViewById(R.id.pb);

			//retry
			retry = view.findViewById(R.id.re);
			// Retry always restarts from page one.
			retry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					update("1");
				}
			});
		}
		catch (Exception e) {
			// Every tracking entry in this file uses the same tag "136"; failures while reporting
			// are swallowed.
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new DBHelper(getContext()).addTrack(getContext(), "136", "Error: " + e.getMessage());
			}
			catch (Exception e2) {
			}
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible)
	{
		super.setMenuVisibility(menuVisible);
		try {
			// A fragment can become visible before onViewCreated has built the adapter, so that
			// case waits 100 ms; otherwise page one loads only if nothing is shown yet.
			if (menuVisible) {
				if (adapter == null) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							update("1");
						}
					}, 100);
				}
				else if (adapter.getCount() == 0) {
					update("1");
				}
			}
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (reload) {
			reload = false;
			update("1");
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		try {
			//cancel request
			if (requestQueue != null) {
				// The filter matches every request, so all pending ones are cancelled; cancelled
				// Volley requests reach neither listener, which is why loading is reset here
				// instead.
				requestQueue.cancelAll(
						new RequestQueue.RequestFilter() {
							@Override
							public boolean apply(Request<?> request) {
								return true;
							}
						});
					// Dropped so the next get creates a fresh queue.
					requestQueue = null;
			}
			progressBar.setVisibility(View.GONE);
			// Remember that a load was interrupted so onStart can restart it.
			if (loading) reload = true;
			loading = false;
		}
		catch (Exception e) {
		}
	}

	//update
	private void update(final String flag)
	{
		try {
			// Only one request at a time; a call made while one is pending does nothing and is not
			// queued.
			if (!loading) {
				loading = true;
				//padding
				if (adapter.getCount() > 0) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
					if (flag.equals("1")) {
						params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						params.setMargins(0, 20, 0, 0);
					}
					else {
						params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						params.setMargins(0, 0, 0, 20);
					}
					progressBar.setLayoutParams(params);
				}
				progressBar.setVisibility(View.VISIBLE);
				retry.setVisibility(View.GONE);
				// The request starts 100 ms later, from the main thread's handler.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						get(flag);
					}
				}, 100);
			}
		}
		catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new DBHelper(getContext()).addTrack(getContext(), "136", "Error: " + e.getMessage());
			}
			catch (Exception e2) {
			}
		}
	}

	//get
	private void get(final String flag)
	{
		try {
			//page number
			String page = pageNumber;
			// Flag "1" restarts at page "0", so nextPage is "1"; otherwise pageNumber "3" gives
			// nextPage "4".
			if (flag.equals("1")) {
				page = "0";
			}
			final String nextPage = Integer.toString(Integer.parseInt(page) + 1);

			//json object
			final JSONObject jsonObject = new JSONObject();
			// The body holds a fixed "on" value, the type and the page; getParams turns it into
			// form parameters through Network.getParameters.
			jsonObject.put("on", "5");
			jsonObject.put("ty", type);
			jsonObject.put("pn", nextPage);

			//request
			StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/lottery.jsp", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						ArrayList<LotteryListItem> arrayList = null;
						// A reply judged empty by Util.isNull, containing "DOCTYPE" or equal to
						// "0" counts as no data. Otherwise it must be a JSON array whose elements
						// each have "lid", "lc" and "ke"; an empty "ke" gives a null key, and any
						// parse error lands in the catch below.
						if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
							JSONArray jsonArray = new JSONArray(response.trim());
							arrayList = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								arrayList.add(new LotteryListItem(jsonObject.getString("lid"), jsonObject.getString("lc"), Util.isNull(jsonObject.getString("ke")) ? null : jsonObject.getJSONArray("ke")));
							}
						}

						//no data
						if (arrayList == null) {
							int message;

							//network
							if (!Network.isOnline(getContext())) {
								message = R.string.error_network;
							}
							//server
							else {
								message = R.string.error_server;
							}

							if (adapter.getCount() == 0) {
								retry.setText(message);
								retry.setVisibility(View.VISIBLE);
							}
							else {
								Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								retry.setVisibility(View.GONE);
							}
							new DBHelper(getContext()).addTrack(getContext(), "136", (!Network.isOnline(getContext()) ? "Error Network" : "Error Server"));
						}
						//0 data
						else if (arrayList.size() == 0) {
							if (adapter.getCount() == 0) {
								retry.setText(R.string.noCase);
								retry.setVisibility(View.VISIBLE);
								new DBHelper(getContext()).addTrack(getContext(), "136", "No Case");
							}
							else {
								//no more
								retry.setVisibility(View.GONE);
								new DBHelper(getContext()).addTrack(getContext(), "136", "No More");
							}
						}
						//final
						else {
							//add data
							if (flag.equals("1")) {
								adapter.clear();
							}
							adapter.addAll(arrayList);
							adapter.notifyDataSetChanged();
							pageNumber = nextPage;
							retry.setVisibility(View.GONE);
							new DBHelper(getContext()).addTrack(getContext(), "136", "Page " + pageNumber);
						}
					}
					catch (Exception e) {
						// A malformed reply is reported like missing data, but the exception
						// message is logged.
						try {
							int message;

							//network
							if (!Network.isOnline(getContext())) {
								message = R.string.error_network;
							}
							//server
							else {
								message = R.string.error_server;
							}

							if (adapter.getCount() == 0) {
								retry.setText(message);
								retry.setVisibility(View.VISIBLE);
							}
							else {
								Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								retry.setVisibility(View.GONE);
							}
							new DBHelper(getContext()).addTrack(getContext(), "136", "Error: " + e.getMessage());
						}
						catch (Exception e2) {
						}
					}
					// Reached on every path of this listener, so the spinner hides and the next
					// scroll or retry can start a request.
					progressBar.setVisibility(View.GONE);
					loading = false;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Transport errors get the same network-or-server message and the same choice
					// of retry button or toast.
					try {
						int message;

						//network
						if (!Network.isOnline(getContext())) {
							message = R.string.error_network;
						}
						//server
						else {
							message = R.string.error_server;
						}

						if (adapter.getCount() == 0) {
							retry.setText(message);
							retry.setVisibility(View.VISIBLE);
						}
						else {
							Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							retry.setVisibility(View.GONE);
						}
						new DBHelper(getContext()).addTrack(getContext(), "136", (!Network.isOnline(getContext()) ? "Error Network" : "Error Server"));
					}
					catch (Exception e) {
						try {
							Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							new DBHelper(getContext()).addTrack(getContext(), "136", "Error: " + e.getMessage());
						}
						catch (Exception e2) {
						}
					}
					// Cleared here too, otherwise a failed request would block every later load.
					progressBar.setVisibility(View.GONE);
					loading = false;
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					return Network.getParameters(getContext(), jsonObject);
				}
			};

			//queue
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(getContext());
			}
			// A zero initial timeout and a retry count of -1: Volley's retry check compares the
			// attempt count against the maximum and finds none left, so it makes one attempt only.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
			requestQueue.add(stringRequest);
		}
		catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new DBHelper(getContext()).addTrack(getContext(), "136", "Error: " + e.getMessage());
			}
			catch (Exception e2) {
			}
		}
	}

	//item
	class LotteryListItem
	{
		private String lotteryId;
		private String lotteryCode;
		/**
		 * Strings drawn as small circles in the row; null when "ke" was empty.
		 */
		private JSONArray key;

		LotteryListItem(String lotteryId, String lotteryCode, JSONArray key)
		{
			this.lotteryId = lotteryId;
			this.lotteryCode = lotteryCode;
			this.key = key;
		}

		public String getLotteryId()
		{
			return lotteryId;
		}

		public String getLotteryCode()
		{
			return lotteryCode;
		}

		public JSONArray getKey()
		{
			return key;
		}
	}

	//adapter
	class LotteryListAdapter extends ArrayAdapter<LotteryListItem>
	{
		private LayoutInflater layoutInflater;
		private ArrayList<LotteryListItem> arrayList;
		private Typeface typeface;

		LotteryListAdapter(Context context, ArrayList<LotteryListItem> arrayList)
		{
			// ArrayAdapter works directly on the list it is given, so clear and addAll on the
			// adapter change arrayList, which getView reads.
			super(context, R.layout.game_lottery_list_item, arrayList);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.arrayList = arrayList;
			// The font is loaded from assets once per adapter, not per row.
			typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				final ViewHolder viewHolder;
				// Recycled rows reuse the child views cached in the tag instead of looking them up
				// again.
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.game_lottery_list_item, null);
					viewHolder = new ViewHolder();
					viewHolder.type = convertView.findViewById(R.id.ty);
					viewHolder.lotteryCode = convertView.findViewById(R.id.lc);
					viewHolder.key = convertView.findViewById(R.id.ke);
					convertView.setTag(viewHolder);
				}
				else {
					viewHolder = (ViewHolder)convertView.getTag();
				}

				//type
				viewHolder.type.setText(typeText);
				viewHolder.type.setTypeface(typeface);

				//code
				String code = "#" + arrayList.get(position).getLotteryCode();
				viewHolder.lotteryCode.setText(code);
				viewHolder.lotteryCode.setTypeface(typeface);

				//key
				float density = getResources().getDisplayMetrics().density;
				// A recycled row still holds the previous row's circles, so they are removed
				// before new ones are added.
				viewHolder.key.removeAllViews();
				if (arrayList.get(position).getKey() != null) {
					for (int i=0; i<arrayList.get(position).getKey().length(); i++) {
						TextView textView = new TextView(getContext());
						textView.setText(arrayList.get(position).getKey().getString(i));
						textView.setTypeface(typeface);
						textView.setTextSize(14);
						textView.setTextColor(Color.parseColor("#141414"));
						textView.setBackgroundResource(R.drawable.round_11);
						// 24 dp square converted to pixels with rounding: at density 2.0, 24*2+0.5
						// = 48.5 gives 48 px.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(24 * density + 0.5F), (int)(24 * density + 0.5F));
						// The 3 dp gap goes only before the second and later circles, never before
						// the first.
						if (viewHolder.key.getChildCount() > 0) {
							params.setMargins((int)(3 * density + 0.5F), 0, 0, 0);
						}
						textView.setLayoutParams(params);
						textView.setGravity(Gravity.CENTER);
						viewHolder.key.addView(textView);
					}
				}
			}
			catch (Exception e) {
				try {
					Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
					toast.getView().setBackgroundResource(R.drawable.toast);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					new DBHelper(getContext()).addTrack(getContext(), "136", "Get View - Error: " + e.getMessage());
				}
				catch (Exception e2) {
				}
			}
			// Returned even after an exception, so the row may be only partly filled.
			return convertView;
		}

		/**
		 * Caches the row's three child views in the row's tag.
		 */
		class ViewHolder
		{
			TextView type;
			TextView lotteryCode;
			LinearLayout key;
		}
	}
}
