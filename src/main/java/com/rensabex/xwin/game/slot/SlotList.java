/*
 * Loads a list of slot games from a server with a Volley POST request and shows them in a grid,
 * each row opening a Slot fragment for its id. onViewCreated records the screen entry and calls
 * update(), which shows the spinner and, after a short delay, calls get(). get() sends the
 * request; its listeners parse the JSON into SlotListItem rows for SlotListAdapter, or show a
 * network or server message on the retry button. The loading flag, the lazily created request
 * queue, the spinner and the retry button are shared by these steps and by onStop, which cancels
 * pending requests and resets the UI.
 */
package com.rensabex.xwin.game.slot;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class SlotList extends Fragment {

	/**
	 * Root view kept so the response listener can find the grid and the other views after the
	 * request returns.
	 */
	private View view;

	/**
	 * Created lazily by get() and set back to null in onStop, so the next get() builds a fresh
	 * queue.
	 */
	private RequestQueue requestQueue = null;
	/**
	 * True from the moment update() starts a load until a response, an error or onStop clears it;
	 * update() starts nothing while it is set.
	 */
	private boolean loading = false;

	private AVLoadingIndicatorView progressBar;
	private Button retry;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_slot_list, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.view = view;

		try {
			DBHelper dbHelper = new DBHelper(getContext());
			dbHelper.addTrack(getContext(), "153", "Enter");

			Typeface abBebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

			((TextView) view.findViewById(R.id.ti)).setTypeface(abBebasNeue);

			progressBar = view.findViewById(R.id.pb);

			retry = view.findViewById(R.id.re);
			// The retry button reuses update(), so it obeys the same loading guard as the first
			// load.
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					update();
				}
			});

			update();
		} catch (Exception e) {
			// Any setup failure shows a centered error toast and logs its message; errors while
			// doing that are swallowed.
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				DBHelper dbHelper = new DBHelper(getContext());
				dbHelper.addTrack(getContext(), "153", "Error: " + e.getMessage());
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			if (requestQueue != null) {
				// A filter that returns true matches every request, so any pending list request is
				// cancelled and its listeners are not called.
				requestQueue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
				requestQueue = null;
			}

			// A load cut off here gets no response to reset the UI, so the spinner is hidden and
			// the plain retry text shown.
			if (loading) {
				loading = false;

				progressBar.setVisibility(View.GONE);

				retry.setText(R.string.retry);
				retry.setVisibility(View.VISIBLE);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Puts the UI into loading state and schedules get(); a call while loading does nothing, so
	 * repeated taps send one request.
	 */
	private void update() {
		try {
			if (!loading) {
				loading = true;

				progressBar.setVisibility(View.VISIBLE);
				retry.setVisibility(View.GONE);

				// A Handler built without a looper posts to the calling thread's looper, here the
				// main thread, so get() runs there about 100 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						get();
					}
				}, 100);
			}
		} catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				DBHelper dbHelper = new DBHelper(getContext());
				dbHelper.addTrack(getContext(), "153", "Error: " + e.getMessage());
			} catch (Exception ignored) {
			}
		}
	}

	private void get() {
		try {
			final JSONObject parameter = new JSONObject();
			// Network.getParameters turns this object into the form fields when Volley asks for
			// them in getParams.
			parameter.put("on", "1");

			StringRequest request = new StringRequest(Request.Method.POST, "https://203.0.113.10/android16/slot.jsp", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// A body that fails Util.isNull, holds an HTML "DOCTYPE" page or is
						// exactly "0" is treated as a failed request instead of being parsed.
						if (!Util.isNull(response) && !response.trim().contains("DOCTYPE") && !response.trim().equals("0")) {
							response = response.trim();

							JSONArray result = new JSONArray(response);

							ArrayList<SlotListItem> arrayList = new ArrayList<>();
							for (int i = 0; i < result.length(); i++) {
								JSONObject resultItem = result.getJSONObject(i);

								// Each entry needs "sid", "na", "im" and a "res" array of objects
								// with "odds"; a missing key throws and lands in the catch below.
								final JSONArray prices = resultItem.getJSONArray("res");

								String p = "";
								// Walks the odds from last to first, so odds "2", "5", "10" give
								// "X10 - X5 - X2"; no separator follows index 0.
								for (int j = prices.length() - 1; j >= 0; j--) {
									p += "X" + prices.getJSONObject(j).getString("odds") + (j > 0 ? " - " : "");
								}

								arrayList.add(new SlotListItem(
										resultItem.getString("sid"),
										resultItem.getString("na"),
										getString(R.string.odds) + ": " + p,
										resultItem.getString("im")
								));
							}

							SlotListAdapter slotListAdapter = new SlotListAdapter(getContext(), arrayList);
							CustomGridView mainListView = view.findViewById(R.id.li);
							mainListView.setExpanded(true);
							mainListView.setAdapter(slotListAdapter);

							// On success the view with id ti is hidden and the container rl
							// revealed, with the retry button kept hidden.
							view.findViewById(R.id.ti).setVisibility(View.GONE);

							view.findViewById(R.id.rl).setVisibility(View.VISIBLE);

							retry.setVisibility(View.GONE);
						} else {
							// Network.isOnline chooses which message the retry button shows; both
							// branches end the load and log a different track message.
							if (!Network.isOnline(getContext())) {
								retry.setText(R.string.error_network);
								retry.setVisibility(View.VISIBLE);

								progressBar.setVisibility(View.GONE);

								loading = false;

								DBHelper dbHelper = new DBHelper(getContext());
								dbHelper.addTrack(getContext(), "153", "Error Network");
							} else {
								retry.setText(R.string.error_server);
								retry.setVisibility(View.VISIBLE);

								progressBar.setVisibility(View.GONE);

								loading = false;

								DBHelper dbHelper = new DBHelper(getContext());
								dbHelper.addTrack(getContext(), "153", "Error Server");
							}
							// Returns early because both branches above have already hidden the
							// spinner and cleared loading.
							return;
						}
					} catch (Exception e) {
						// After showing retry, control falls through to the lines below the catch,
						// which hide the spinner and clear loading.
						try {
							retry.setText(R.string.retry);
							retry.setVisibility(View.VISIBLE);

							DBHelper dbHelper = new DBHelper(getContext());
							dbHelper.addTrack(getContext(), "153", "Error: " + e.getMessage());
						} catch (Exception ignored) {
						}
					}

					// Reached after a successful parse or a caught exception, never after the
					// early return above.
					progressBar.setVisibility(View.GONE);

					loading = false;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						// Same online check as the bad-body case, so a transport error and an
						// unusable body show the same messages.
						if (!Network.isOnline(getContext())) {
							retry.setText(R.string.error_network);
							retry.setVisibility(View.VISIBLE);

							progressBar.setVisibility(View.GONE);

							loading = false;

							DBHelper dbHelper = new DBHelper(getContext());
							dbHelper.addTrack(getContext(), "153", "Error Network");
						} else {
							retry.setText(R.string.error_server);
							retry.setVisibility(View.VISIBLE);

							progressBar.setVisibility(View.GONE);

							loading = false;

							DBHelper dbHelper = new DBHelper(getContext());
							dbHelper.addTrack(getContext(), "153", "Error Server");
						}
					} catch (Exception e) {
						try {
							// Used when the retry button or spinner cannot be updated; the failure
							// is shown as a toast and logged instead.
							Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
							toast.getView().setBackgroundResource(R.drawable.toast);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							DBHelper dbHelper = new DBHelper(getContext());
							dbHelper.addTrack(getContext(), "153", "Error: " + e.getMessage());
						} catch (Exception ignored) {
						}
					}
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					// Volley calls getParams while building the POST body, so the fields are built
					// from the context at send time.
					return Network.getParameters(getContext(), parameter);
				}
			};

			if (requestQueue == null) {
				requestQueue = Volley.newRequestQueue(getContext());
			}

			// The retry count is below zero, so Volley makes no retry attempt and a failure
			// reaches the error listener once.
			request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));

			requestQueue.add(request);
		} catch (Exception e) {
			try {
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				DBHelper dbHelper = new DBHelper(getContext());
				dbHelper.addTrack(getContext(), "153", "Error: " + e.getMessage());
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Row data for one slot; the description already holds the formatted odds text built in get().
	 */
	class SlotListItem {

		private String slotId;
		private String name;
		private String description;
		private String image;

		SlotListItem(String slotId, String name, String description, String image) {
			this.slotId = slotId;
			this.name = name;
			this.description = description;
			this.image = image;
		}

		public String getSlotId() {
			return slotId;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getImage() {
			return image;
		}

	}

	class SlotListAdapter extends ArrayAdapter<SlotListItem> {

		/**
		 * Caches a row's child views in the row's tag so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			RelativeLayout relativeLayout;

			ImageView image;
			TextView name;
			TextView description;

			Button view;
		}

		private LayoutInflater layoutInflater;

		/**
		 * The same list handed to super, so getView reads each row by position from it.
		 */
		private ArrayList<SlotListItem> arrayList;

		private Typeface typeface;

		SlotListAdapter(Context context, ArrayList<SlotListItem> arrayList) {
			super(context, R.layout.game_slot_list_item, arrayList);

			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.arrayList = arrayList;

			// Font loaded once per adapter and reused for every row.
			typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
		}

		@NonNull
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder viewHolder;

				// A null convertView means a new row; otherwise the recycled row carries its
				// holder in its tag.
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.game_slot_list_item, null);

					viewHolder = new ViewHolder();

					viewHolder.relativeLayout = convertView.findViewById(R.id.rl);

					viewHolder.image = convertView.findViewById(R.id.im);
					viewHolder.name = convertView.findViewById(R.id.na);
					viewHolder.description = convertView.findViewById(R.id.de);

					viewHolder.view = convertView.findViewById(R.id.vi);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				// Listeners are set on every call, not only when the row is made, because a
				// recycled row may now show another position.
				viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewSlot(arrayList.get(position).getSlotId());
					}
				});

				// Passes the "sl" label, the slot id and the image value to Util.viewImage, which
				// fills the row's image view.
				Util.viewImage(getContext(), "sl", arrayList.get(position).getSlotId(), arrayList.get(position).getImage(), viewHolder.image);

				viewHolder.name.setText(arrayList.get(position).getName());
				viewHolder.name.setTypeface(typeface);

				viewHolder.description.setText(arrayList.get(position).getDescription());
				viewHolder.description.setTypeface(typeface);

				viewHolder.view.setTypeface(typeface);
				viewHolder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewSlot(arrayList.get(position).getSlotId());
					}
				});
			} catch (Exception e) {
				// Errors are only logged, and the row is still returned even if it was left partly
				// filled.
				try {
					DBHelper dbHelper = new DBHelper(getContext());
					dbHelper.addTrack(getContext(), "153", "Get View - Error: " + e.getMessage());
				} catch (Exception ignored) {
				}
			}

			return convertView;
		}

		/**
		 * Replaces the content of container fl with a Slot fragment whose arguments carry the slot
		 * id under "sid"; the back stack entry lets back return to this list.
		 */
		private void viewSlot(String slotId) {
			try {
				Bundle args = new Bundle();

				args.putString("sid", slotId);

				Fragment slot = new Slot();
				slot.setArguments(args);

				// commitAllowingStateLoss lets the commit run even after the activity has saved
				// its state, where commit() would throw.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, slot).addToBackStack(null).commitAllowingStateLoss();

				DBHelper dbHelper = new DBHelper(getContext());
				dbHelper.addTrack(getContext(), "153", "Click slot");
			} catch (Exception e) {
				try {
					Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
					toast.getView().setBackgroundResource(R.drawable.toast);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					DBHelper dbHelper = new DBHelper(getContext());
					dbHelper.addTrack(getContext(), "153", "Click slot - Error: " + e.getMessage());
				} catch (Exception ignored) {
				}
			}
		}

	}

}
