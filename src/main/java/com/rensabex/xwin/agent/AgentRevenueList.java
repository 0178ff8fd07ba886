/*
 * Shows a paged list of agent revenue entries fetched from a server by POST, with a retry button,
 * a loading spinner and a tappable name on each row. Loads are started through update, which
 * allows only one load in flight, places the spinner, and after a short delay calls get. get sends
 * a paging cursor, parses the JSON array reply into items and either replaces or appends the
 * adapter's rows. A flag of "1" restarts from the first page and any other flag fetches the next
 * page. onStop cancels pending requests and remembers the interrupted flag so that onStart can run
 * that load again.
 */
package com.rensabex.xwin.agent;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.rensabex.xwin.user.UserDialogFragment;
import com.rensabex.xwin.utils.CustomGridView;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentRevenueList extends Fragment {
	private AgentRevenueListAdapter adapter;
	/**
	 * Paging cursor sent as "cr". It is reset to "0" for a flag of "1" and replaced by the "cr" of
	 * the last object in each non-empty page, so the next "0" load continues after that page.
	 */
	private String created;
	private AVLoadingIndicatorView progressBar;
	private LinearLayout header;
	private Button retry;
	/**
	 * Created on first use in get and reused for later pages; onStop sets it to null so the next
	 * load creates a new queue.
	 */
	private RequestQueue requestQueue = null;
	/**
	 * True from update until a response or error listener finishes. It makes repeated
	 * scroll-bottom events or retry taps do nothing while a request is pending.
	 */
	private boolean loading = false;
	/**
	 * Flag of the load in flight. onStop copies it into cancelledFlag only when that load was
	 * interrupted.
	 */
	private String loadingFlag = null;
	private String cancelledFlag = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.agent_revenue_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
			// One typeface for the title and the header labels; the adapter loads its own copy for
			// the rows.
			final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

			((TextView) view.findViewById(R.id.ti)).setTypeface(typeface);

			ImageView back = view.findViewById(R.id.ba);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Pops first and tracks after. A failure in either step falls to the
						// catch, which shows the styled error toast.
						getActivity().getSupportFragmentManager().popBackStack();
						new DBHelper(getContext()).addTrack(getContext(), "93", "Back");
					} catch (Exception e) {
						try {
							Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
							toast.getView().setBackgroundResource(R.drawable.toast);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							new DBHelper(getContext()).addTrack(getContext(), "93", "Back - Error: " + e.getMessage());
						} catch (Exception ee) {
						}
					}
				}
			});

			header = view.findViewById(R.id.he);
			((TextView) view.findViewById(R.id.na)).setTypeface(typeface);
			((TextView) view.findViewById(R.id.ty)).setTypeface(typeface);
			((TextView) view.findViewById(R.id.am)).setTypeface(typeface);
			((TextView) view.findViewById(R.id.da)).setTypeface(typeface);

			// The adapter starts empty. Its backing list is also kept in the adapter's arrayList
			// field, so clear and addAll in get change what getView reads.
			adapter = new AgentRevenueListAdapter(getContext(), new ArrayList<AgentRevenueListItem>());
			CustomGridView lvItems = view.findViewById(R.id.li);
			lvItems.setInteractive(true);
			lvItems.setAdapter(adapter);
			// Reaching the bottom asks for the next page with flag "0". If a load is already
			// running, update ignores the request.
			lvItems.setOnScrollBottomListener(new CustomGridView.OnScrollBottomListener() {
				@Override
				public void onScrollBottom() {
					update("0");
				}
			});

			progressBar = view.findViewById(R.id.pb);

			retry = view.findViewById(R.id.re);
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry always reloads from the first page, because the retry button only
					// shows when a load failed or returned nothing.
					update("1");
				}
			});

			update("1");
		} catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new DBHelper(getContext()).addTrack(getContext(), "93", "Error: " + e.getMessage());
			} catch (Exception e2) {
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag is cleared before update runs, so a load that is cancelled again in the next
		// onStop can store its flag anew.
		if (cancelledFlag != null) {
			String flag = cancelledFlag;
			cancelledFlag = null;
			update(flag);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			if (requestQueue != null) {
				// A filter that returns true cancels every request in the queue. Volley does not
				// deliver cancelled responses, so the listeners would never reset loading. That is
				// why loading is cleared and the flag is saved here.
				requestQueue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
				requestQueue = null;
				if (loading) {
					loading = false;
					cancelledFlag = loadingFlag;
				}
			}
		} catch (Exception e) {
		}
	}

	private void update(final String flag) {
		try {
			if (!loading) {
				loading = true;
				loadingFlag = flag;

				// The spinner moves only when rows are already shown: to the top for a refresh
				// ("1") and to the bottom for a next page. With an empty list it keeps its layout
				// position.
				if(adapter.getCount() > 0) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
					if (flag.equals("1")) {
						params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						params.setMargins(0, 20, 0, 0);
					} else {
						params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						params.setMargins(0, 0, 0, 20);
					}
					progressBar.setLayoutParams(params);
				}

				progressBar.setVisibility(View.VISIBLE);
				retry.setVisibility(View.GONE);

				// The handler posts to the looper of the calling thread, here the main thread. get
				// therefore runs about 100 ms later, after the spinner has become visible.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						get(flag);
					}
				}, 100);
			}
		} catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new DBHelper(getContext()).addTrack(getContext(), "93", "Error: " + e.getMessage());
			} catch (Exception ee) {
			}
		}
	}

	private void get(final String flag) {
		try {
			// A refresh restarts the cursor, so the request asks for the first page.
			if (flag.equals("1")) {
				created = "0";
			}

			final JSONObject parameters = new JSONObject();
			parameters.put("on", "4");
			parameters.put("cr", created);

			// The request body comes from getParams below. Network.getParameters turns the JSON
			// holding "on" and "cr" into the form map.
			StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/agent.jsp"
					, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						ArrayList<AgentRevenueListItem> items = null;
						// A null reply, an HTML page, or the literal "0" leaves items null, which
						// is treated as a failure. A reply that is not a valid JSON array throws
						// and goes to the catch block.
						if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
							JSONArray jsonArray = new JSONArray(response.trim());
							items = new ArrayList<>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								// Only amty "1" rows read the five currency fields. Other rows
								// store empty strings for them, so those keys need not be present.
								items.add(object.getString("amty").equals("1") ? new AgentRevenueListItem(object.getString("uc")
										, object.getString("un")
										, object.getString("una")
										, object.getString("tyt")
										, object.getString("amty")
										, object.getString("am")
										, object.getString("cu")
										, object.getString("cus")
										, object.getString("amd")
										, object.getString("cud")
										, object.getString("cuds")
										, object.getString("da")) : new AgentRevenueListItem(object.getString("uc")
										, object.getString("un")
										, object.getString("una")
										, object.getString("tyt")
										, object.getString("amty")
										, object.getString("am")
										, ""
										, ""
										, ""
										, ""
										, ""
										, object.getString("da")));
								// For a page of three objects, the cursor takes the "cr" of index
								// 2.
								if (i == jsonArray.length() - 1) {
									created = object.getString("cr");
								}
							}
						}
						// The message says network or server depending on Network.isOnline. With
						// no rows shown it appears on the retry button; otherwise it appears in a
						// toast and the existing rows stay.
						if (items == null) {
							int resource = (!Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server);
							if (adapter.getCount() == 0) {
								retry.setText(resource);
								retry.setVisibility(View.VISIBLE);
							} else {
								Toast toast = Toast.makeText(getContext(), resource, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								retry.setVisibility(View.GONE);
							}
							new DBHelper(getContext()).addTrack(getContext(), "93", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
						} else if (items.size() == 0) {
							if (adapter.getCount() == 0) {
								retry.setText(R.string.noCase);
								retry.setVisibility(View.VISIBLE);
								new DBHelper(getContext()).addTrack(getContext(), "93", "No Case");
							} else {
								retry.setVisibility(View.GONE);
								new DBHelper(getContext()).addTrack(getContext(), "93", "No More");
							}
						} else {
							// A refresh clears the old rows only after a non-empty reply, so a
							// failed refresh keeps them on screen.
							if (flag.equals("1")) {
								adapter.clear();
							}
							adapter.addAll(items);
							adapter.notifyDataSetChanged();
							retry.setVisibility(View.GONE);
							// The header row becomes visible only once at least one page has rows.
							header.setVisibility(View.VISIBLE);
							new DBHelper(getContext()).addTrack(getContext(), "93", "Created " + created);
						}
					} catch (Exception e) {
						try {
							int resource = (!Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server);
							if (adapter.getCount() == 0) {
								retry.setText(resource);
								retry.setVisibility(View.VISIBLE);
							} else {
								Toast toast = Toast.makeText(getContext(), resource, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								retry.setVisibility(View.GONE);
							}
							new DBHelper(getContext()).addTrack(getContext(), "93", "Error: " + e.getMessage());
						} catch (Exception ee) {
						}
					}
					// Runs after every outcome of the try block, so the spinner hides and loading
					// is released even when parsing threw.
					progressBar.setVisibility(View.GONE);
					loading = false;
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						int resource = (!Network.isOnline(getContext()) ? R.string.error_network : R.string.error_server);
						if (adapter.getCount() == 0) {
							retry.setText(resource);
							retry.setVisibility(View.VISIBLE);
						} else {
							Toast toast = Toast.makeText(getContext(), resource, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							retry.setVisibility(View.GONE);
						}
						new DBHelper(getContext()).addTrack(getContext(), "93", !Network.isOnline(getContext()) ? "Error Network" : "Error Server");
					} catch (Exception e) {
						try {
							Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							new DBHelper(getContext()).addTrack(getContext(), "93", "Error: " + e.getMessage());
						} catch (Exception ee) {
						}
					}
					progressBar.setVisibility(View.GONE);
					loading = false;
				}
			}) {

				@Override
				protected Map<String, String> getParams() {
					return Network.getParameters(getContext(), parameters);
				}
			};

			// Lazy creation also covers the first load after onStop discarded the queue.
			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(getContext());
			}
			// Builds the retry policy from a zero initial timeout and a retry count of -1. The
			// retry check fails on the first error, so the error listener runs without a second
			// attempt.
			request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			requestQueue.add(request);
		} catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new DBHelper(getContext()).addTrack(getContext(), "93", "Error: " + e.getMessage());
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Binds AgentRevenueListItem rows to agent_revenue_list_item views. It keeps its own reference
	 * to the same list that ArrayAdapter mutates.
	 */
	class AgentRevenueListAdapter extends ArrayAdapter<AgentRevenueListItem> {

		private ArrayList<AgentRevenueListItem> arrayList;
		private Typeface typeface;
		private LayoutInflater layoutInflater;

		class ViewHolder {
			TextView name;
			TextView type;
			ImageView amountImage;
			TextView amount;
			TextView date;
		}

		AgentRevenueListAdapter(Context context, ArrayList<AgentRevenueListItem> arrayList) {
			super(context, R.layout.agent_revenue_list_item, arrayList);
			layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.arrayList = arrayList;
			this.typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			try {
				ViewHolder holder;

				// A new row is inflated only when there is no view to recycle. Its child views are
				// cached in a ViewHolder stored as the tag, so recycled rows skip findViewById.
				if (rowView == null) {
					// Inflated with a null parent, so the root layout parameters of the item
					// layout are not applied from a parent.
					rowView = layoutInflater.inflate(R.layout.agent_revenue_list_item, null);

					holder = new ViewHolder();
					holder.name = rowView.findViewById(R.id.na);
					holder.type = rowView.findViewById(R.id.ty);
					holder.amountImage = rowView.findViewById(R.id.ami);
					holder.amount = rowView.findViewById(R.id.am);
					holder.date = rowView.findViewById(R.id.da);

					rowView.setTag(holder);
				} else {
					holder = (ViewHolder) rowView.getTag();
				}
				holder.name.setText(arrayList.get(position).getName());
				holder.name.setTypeface(typeface);
				// The listener is set on every bind and reads the current position. A recycled row
				// therefore opens the user of the row it now shows, not the row it first showed.
				holder.name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewUser(arrayList.get(position).getUserName());
					}
				});
				holder.type.setText(arrayList.get(position).getType());
				holder.type.setTypeface(typeface);
				// amountType selects the display. 1 shows the default-currency amount as HTML from
				// Util.getAmount. 2 shows the coin icon next to Util.format of the parsed amount.
				// Any other number shows the raw amount. A non-numeric type or amount throws and
				// is caught below, so the row keeps whatever content it had.
				switch (Integer.parseInt(arrayList.get(position).getAmountType())) {
					case 1:
						// The icon is hidden explicitly because a recycled row may still show the
						// coin from a type 2 item.
						holder.amountImage.setVisibility(View.GONE);
						holder.amount.setText(Html.fromHtml(Util.getAmount(arrayList.get(position).getAmountDefault()
								, arrayList.get(position).getCurrencyDefault()
								, arrayList.get(position).getCurrencyDefaultSymbol())));
						break;
					case 2:
						holder.amountImage.setImageResource(R.drawable.coin_v1);
						holder.amountImage.setVisibility(View.VISIBLE);
						holder.amount.setText(Util.format(Double.parseDouble(arrayList.get(position).getAmount())));
						break;
					default:
						holder.amountImage.setVisibility(View.GONE);
						holder.amount.setText(arrayList.get(position).getAmount());
						break;
				}
				holder.amount.setTypeface(typeface);
				holder.date.setText(arrayList.get(position).getDate());
				holder.date.setTypeface(typeface);
			} catch (Exception e) {
				try {
					new DBHelper(getContext()).addTrack(getContext(), "93", "Get View - Error: " + e.getMessage());
				} catch (Exception ee) {
				}
			}

			return rowView;
		}

		/**
		 * Opens the user dialog with the username under the "un" argument. The dialog uses the
		 * activity's fragment manager, so it needs the fragment to be attached.
		 */
		private void viewUser(String userName) {
			try {
				Bundle b = new Bundle();
				b.putString("un", userName);
				UserDialogFragment userDialogFragment = new UserDialogFragment();
				userDialogFragment.setArguments(b);
				userDialogFragment.show(getActivity().getSupportFragmentManager(), "UserDialogFragment");
				new DBHelper(getContext()).addTrack(getContext(), "93", "Click User");
			} catch (Exception e) {
				try {
					Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
					toast.getView().setBackgroundResource(R.drawable.toast);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					new DBHelper(getContext()).addTrack(getContext(), "93", "Click User - Error: " + e.getMessage());
				} catch (Exception ee) {
				}
			}
		}
	}

	/**
	 * Holds one row as read from the server strings. The currency, currencySymbol, amountDefault,
	 * currencyDefault and currencyDefaultSymbol fields are empty strings unless amountType is "1".
	 */
	class AgentRevenueListItem {

		private String userCode;
		private String userName;
		private String name;
		private String type;
		private String amountType;
		private String amount;
		private String currency;
		private String currencySymbol;
		private String amountDefault;
		private String currencyDefault;
		private String currencyDefaultSymbol;
		private String date;

		/**
		 * The argument order must match the two calls in onResponse, which pass the fields in this
		 * exact sequence.
		 */
		AgentRevenueListItem(String userCode, String userName, String name, String type, String amountType
				, String amount, String currency, String currencySymbol, String amountDefault
				, String currencyDefault, String currencyDefaultSymbol, String date) {
			this.userCode = userCode;
			this.userName = userName;
			this.name = name;
			this.type = type;
			this.amountType = amountType;
			this.amount = amount;
			this.currency = currency;
			this.currencySymbol = currencySymbol;
			this.amountDefault = amountDefault;
			this.currencyDefault = currencyDefault;
			this.currencyDefaultSymbol = currencyDefaultSymbol;
			this.date = date;
		}

		public String getUserCode() {
			return userCode;
		}

		public String getUserName() {
			return userName;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getAmountType() {
			return amountType;
		}

		public String getAmount() {
			return amount;
		}

		public String getCurrency() {
			return currency;
		}

		public String getCurrencySymbol() {
			return currencySymbol;
		}

		public String getAmountDefault() {
			return amountDefault;
		}

		public String getCurrencyDefault() {
			return currencyDefault;
		}

		public String getCurrencyDefaultSymbol() {
			return currencyDefaultSymbol;
		}

		public String getDate() {
			return date;
		}
	}
}
