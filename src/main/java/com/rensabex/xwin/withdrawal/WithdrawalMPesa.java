/*
 * Shows a withdrawal request form, fills it from a JSON object passed in the "jo" argument, and
 * posts the request to a server. onViewCreated parses that JSON, wires the back and retry buttons
 * and calls update, which after a short delay fills the balance line, the amount and account
 * fields and the help text. The submit button checks the amount and account locally, then calls
 * request, which sends a Volley POST and routes the user by the server's short text reply. The
 * fields bu, dialog and requestQueue are shared by these steps and by onDestroy, which cancels
 * pending requests and resets the button.
 */
package com.rensabex.xwin.withdrawal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.rensabex.xwin.R;
import com.rensabex.xwin.main.AccountList;
import com.rensabex.xwin.main.DBHelper;
import com.rensabex.xwin.main.Drawer;
import com.rensabex.xwin.utils.Network;
import com.rensabex.xwin.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

import org.json.JSONObject;

public class WithdrawalMPesa extends Fragment
{
	/**
	 * Screen data parsed from the "jo" argument; update reads the limits, rates and currency
	 * strings from it, and the submit checks read the limits again.
	 */
	private JSONObject jo;
	/**
	 * Root view kept for lookups in delayed and listener code; listeners that get their own View
	 * parameter named v reach this one as WithdrawalMPesa.this.v.
	 */
	private View v;
	/**
	 * Created on the first call to request and set back to null in onDestroy after all its
	 * requests are cancelled.
	 */
	private RequestQueue requestQueue = null;
	/**
	 * True while a fill is pending, so a second tap on retry before the delayed work runs does not
	 * queue a second fill.
	 */
	private boolean loading = false;
	private AVLoadingIndicatorView pb;
	private Button re, bu;
	private TextView am;
	/**
	 * Non-cancelable loading dialog, shown from a submit tap until a check fails or the server
	 * answers.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.withdrawal_mpesa, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		v = view;

		try
		{
			// Logs the entry event with this screen's fixed code; every later event here is tagged
			// with the same code.
			new DBHelper(getContext()).addTrack(getContext(), "125", "Enter");

			// Throws if the argument is absent or not valid JSON; the catch below then only shows
			// an error toast, so update is never called and the form stays unfilled.
			jo = new JSONObject(getArguments().getString("jo"));

			Typeface bebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");

			((TextView) view.findViewById(R.id.ti)).setTypeface(bebasNeue);
			((TextView) view.findViewById(R.id.de)).setTypeface(bebasNeue);

			ImageView ba = view.findViewById(R.id.ba);
			ba.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// The tracking call runs after the pop, so if popping fails it is skipped
						// and the error is logged instead.
						getActivity().getSupportFragmentManager().popBackStack();

						new DBHelper(getContext()).addTrack(getContext(), "125", "Back");
					}
					catch (Exception ex)
					{
						try
						{
							Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
							toast.getView().setBackgroundResource(R.drawable.toast);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							new DBHelper(getContext()).addTrack(getContext(), "125", "Back - Error: " + ex.getMessage());
						} catch (Exception e) { }
					}
				}
			});

			pb = view.findViewById(R.id.pb);
			re = view.findViewById(R.id.re);
			re.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					update();
				}
			});

			// First fill of the form; the retry button calls the same method when a fill fails.
			update();
		}
		catch (Exception ex)
		{
			try
			{
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				new DBHelper(getContext()).addTrack(getContext(), "125", "Error: " + ex.getMessage());
			} catch (Exception e) { }
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		try
		{
			// Only runs once request has created the queue.
			if (requestQueue != null)
			{
				// The filter accepts every request, so all queued and in-flight requests are
				// cancelled and their listeners are not called.
				requestQueue.cancelAll(new RequestQueue.RequestFilter()
				{
					@Override
					public boolean apply(Request<?> request)
					{
						return true;
					}
				});

				requestQueue = null;

				if (dialog != null && dialog.isShowing())
					dialog.dismiss();

				// A disabled button means a submit was still in progress; it is reset to the retry
				// text and enabled again.
				if (bu != null && !bu.isEnabled())
				{
					bu.setText(getResources().getString(R.string.retry));
					bu.setEnabled(true);
				}
			}
		} catch (Exception e) { }
	}

	private void update()
	{
		try
		{
			if (!loading)
			{
				loading = true;

				pb.setVisibility(View.VISIBLE);
				re.setVisibility(View.GONE);

				// Defers the fill by 100 ms on a Handler for the calling thread's looper; loading
				// stays true until the runnable ends, and the progress bar is hidden whether the
				// fill worked or not.
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						try
						{
							Typeface bebasNeue = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeue.ttf");
							Typeface regular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Aller_RG.TTF");

							((TextView) v.findViewById(R.id.wi_te1)).setTypeface(regular);

							// Sums two balances and shows the sum beside its conversion by reamd
							// in the cud currency; for example recoge 10 and rege 5 give 15, and
							// with reamd 2 the converted value is 30 before formatting.
							double mpesa = jo.getDouble("recoge") + jo.getDouble("rege");
							String amount = Util.formatHalfDown(mpesa * jo.getDouble("reamd"), jo.getString("cud"));

							TextView wi_am = v.findViewById(R.id.wi_am);
							wi_am.setText(Html.fromHtml(Util.format(mpesa)
									+ " <font color='#FFFFFF'>~</font> " + Util.getAmount(amount, jo.getString("cud"), jo.getString("cuds"))));
							wi_am.setTypeface(regular);

							((TextView) v.findViewById(R.id.wi_te2)).setTypeface(regular);

							am = v.findViewById(R.id.am);
							am.setTypeface(bebasNeue);

							// withdrawal amount

							EditText e = v.findViewById(R.id.rew);
							// The amount starts at the minimum wimimp.
							e.setText(jo.getString("wimimp"));
							e.setOnFocusChangeListener(new View.OnFocusChangeListener()
							{
								@Override
								public void onFocusChange(View view, boolean hasFocus)
								{
									// Normalises the amount only when the field loses focus, not
									// on every keystroke.
									if (!hasFocus)
									{
										try
										{
											EditText editText = v.findViewById(R.id.rew);
											String amount = editText.getText().toString().trim();
											long mpesa;
											// An empty field falls back to the minimum.
											if (Util.isNull(amount))
												mpesa = jo.getLong("wimimp");
											else
											{
												// round to the nearest multiple of 5 and keep it within the limits
												mpesa = (long) (Math.round(Double.parseDouble(amount) / Double.parseDouble("5")) * Double.parseDouble("5"));
												// Example: 12 gives 12 / 5 = 2.4, which rounds to 2,
												// so 10; 12.5 gives 2.5, which Math.round takes up
												// to 3, so 15. The minimum is applied before the
												// maximum, so if wimimp were above wimamp the value
												// would end at wimamp. Text that is not a number
												// throws, is logged, and leaves the field as typed.
												if (mpesa < jo.getLong("wimimp"))
													mpesa = jo.getLong("wimimp");
												if (mpesa > jo.getLong("wimamp"))
													mpesa = jo.getLong("wimamp");
											}
											// Writes the normalised value back so the field and
											// the converted line agree.
											editText.setText(Long.toString(mpesa));

											// This line uses the ream rate and the cu currency, a
											// different pair from the balance line above.
											String a = " ~ " + Util.getAmount(Util.formatHalfDown(mpesa * jo.getDouble("ream"), jo.getString("cu")), jo.getString("cu"), jo.getString("cus"));

											am.setText(a);
										}
										catch (Exception ex)
										{
											try
											{
												new DBHelper(getContext()).addTrack(getContext(), "125", "Error Amount: " + ex.getMessage());
											} catch (Exception e) { }
										}
									}
								}
							});

							v.findViewById(R.id.rep).setVisibility(View.VISIBLE);

							// Converted line for the prefilled minimum, needed because the focus
							// listener only runs after the user leaves the field.
							String a = " ~ " + Util.getAmount(Util.formatHalfDown(jo.getDouble("wimimp") * jo.getDouble("ream"), jo.getString("cu")), jo.getString("cu"), jo.getString("cus"));
							am.setText(a);

							// mobile account number

							((TextView) v.findViewById(R.id.act)).setTypeface(bebasNeue);

							EditText ac = v.findViewById(R.id.ac);
							// Prefills the account from the me4 object when the JSON has one;
							// otherwise the field starts empty.
							ac.setText(jo.has("me4") ? jo.getJSONObject("me4").getString("ac") : "");
							ac.setTypeface(regular);

							bu = v.findViewById(R.id.bu);
							bu.setTypeface(bebasNeue);
							bu.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									try
									{
										// Blocks double taps: the button stays disabled from here
										// until a check fails or the server replies.
										if (!bu.isEnabled())
											return;

										bu.setEnabled(false);
										bu.setText(getResources().getString(R.string.withdrawalRequest));

										// The field v, not the clicked view passed in under the
										// same name, supplies the window token used to hide the
										// keyboard.
										InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
										if (imm != null)
											imm.hideSoftInputFromWindow(WithdrawalMPesa.this.v.getWindowToken(), 0);

										new DBHelper(getContext()).addTrack(getContext(), "125", "Request");

										AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.loading);
										builder.setView(getActivity().getLayoutInflater().inflate(R.layout.loading, null));
										dialog = builder.create();
										dialog.setCancelable(false);
										dialog.show();

										// This check runs after the dialog is shown, so this and
										// each later early return must enable the button and
										// dismiss the dialog itself.
										if (!Network.isOnline(getContext()))
										{
											Toast toast = Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT);
											toast.getView().setBackgroundResource(R.drawable.toast);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();

											bu.setEnabled(true);

											dialog.dismiss();

											new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error Network");

											return;
										}

										// This local am hides the amount TextView field of the
										// same name; it holds the raw text of the amount field,
										// which is not yet normalised if that field still has
										// focus.
										String am = ((EditText) WithdrawalMPesa.this.v.findViewById(R.id.rew)).getText().toString().trim();
										if (Util.isNull(am))
										{
											new AlertDialog.Builder(getContext())
													.setMessage(R.string.withdrawalErrorAmount1)
													.setCancelable(false)
													.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int id)
														{
															try
															{
																dialog.dismiss();
															} catch (Exception e) { }
														}
													})
													.show();

											bu.setEnabled(true);

											dialog.dismiss();

											new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error Amount 1");

											return;
										}

										// Each limit check parses the text again; text that is not
										// a number throws here and lands in the catch, which sets
										// the button to retry.
										if (Double.parseDouble(am) < jo.getDouble("wimimp"))
										{
											new AlertDialog.Builder(getContext())
													.setMessage(R.string.withdrawalErrorAmount3)
													.setCancelable(false)
													.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int id)
														{
															try
															{
																dialog.dismiss();
															} catch (Exception e) { }
														}
													})
													.show();

											bu.setEnabled(true);

											dialog.dismiss();

											new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error Amount 3");

											return;
										}

										if (Double.parseDouble(am) > jo.getDouble("wimamp"))
										{
											new AlertDialog.Builder(getContext())
													.setMessage(R.string.withdrawalErrorAmount4)
													.setCancelable(false)
													.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int id)
														{
															try
															{
																dialog.dismiss();
															} catch (Exception e) { }
														}
													})
													.show();

											bu.setEnabled(true);

											dialog.dismiss();

											new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error Amount 4");

											return;
										}

										// Rejects amounts that are not whole multiples of 5: 12.5
										// % 5 is 2.5 and fails, while 20 % 5 is 0 and passes.
										if (Double.parseDouble(am) % Double.parseDouble("5") != 0)
										{
											new AlertDialog.Builder(getContext())
													.setMessage(R.string.withdrawalErrorAmount5)
													.setCancelable(false)
													.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int id)
														{
															try
															{
																dialog.dismiss();
															} catch (Exception e) { }
														}
													})
													.show();

											bu.setEnabled(true);

											dialog.dismiss();

											new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error Amount 5");

											return;
										}

										String m = ((EditText) WithdrawalMPesa.this.v.findViewById(R.id.ac)).getText().toString().trim();
										if (Util.isNull(m))
										{
											Toast toast = Toast.makeText(getContext(), R.string.withdrawalErrorMobileAccountNumber, Toast.LENGTH_SHORT);
											toast.getView().setBackgroundResource(R.drawable.toast);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();

											bu.setEnabled(true);

											dialog.dismiss();

											new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error Mobile Account Number");

											return;
										}

										// The payment method goes to the server as a JSON string
										// holding the fixed number 4, the localised method name
										// and the account.
										JSONObject me = new JSONObject();
										me.put("me", 4);
										me.put("met", getResources().getString(R.string.withdrawalMPesa));
										me.put("ac", m);

										// The button stays disabled and the dialog stays up; the
										// response listeners or onDestroy release them.
										request(am, me.toString());
									}
									catch (Exception ex)
									{
										try
										{
											// Any failure during the checks resets the button to
											// retry so the user can submit again.
											bu.setText(getResources().getString(R.string.retry));
											bu.setEnabled(true);

											dialog.dismiss();

											new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error: " + ex.getMessage());
										} catch (Exception e) { }
									}
								}
							});

							// more information

							TextView t = v.findViewById(R.id.mi_te);
							// Colours the word Information in the localised heading; replaceAll
							// treats its first argument as a pattern, and a translation without
							// that word is shown unchanged.
							t.setText(Html.fromHtml(getResources().getString(R.string.moreInformation).replaceAll("Information", "<font color='#FFCC00'>Information</font>")));
							t.setTypeface(bebasNeue);
							t = v.findViewById(R.id.te);
							// Joins two help strings and puts the formatted minimum in place of
							// the mpesaValue placeholder.
							t.setText(Html.fromHtml((getResources().getString(R.string.withdrawalText6) + getResources().getString(R.string.withdrawalMPesaText1))
									.replaceAll("mpesaValue", "<font color='#FFCC00'>" + Util.format(jo.getDouble("wimimp")) + "</font>")
							));
							t.setTypeface(regular);

							// The main layout is shown only after every step above succeeds; any
							// failure leaves it hidden and shows the retry button.
							v.findViewById(R.id.rl).setVisibility(View.VISIBLE);

							re.setVisibility(View.GONE);
						}
						catch (Exception ex)
						{
							try
							{
								re.setVisibility(View.VISIBLE);

								new DBHelper(getContext()).addTrack(getContext(), "125", "Error: " + ex.getMessage());
							} catch (Exception e) { }
						}

						pb.setVisibility(View.GONE);

						loading = false;
					}
				}, 100);
			}
		}
		catch (Exception ex)
		{
			try
			{
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				new DBHelper(getContext()).addTrack(getContext(), "125", "Error: " + ex.getMessage());
			} catch (Exception e) { }
		}
	}

	private void request(String amount,
						 String account)
	{
		try
		{
			// POST fields: a fixed value under "on", the amount text, the method JSON string and
			// the app's version code.
			final JSONObject parametersObject = new JSONObject();
			parametersObject.put("on", "2");
			parametersObject.put("am", amount);
			parametersObject.put("me", account);
			parametersObject.put("vco", Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode));

			StringRequest sr = new StringRequest(Request.Method.POST, "https://203.0.113.7/android16/withdrawal.jsp", new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					try
					{
						dialog.dismiss();

						// The trimmed body is matched as a whole; any reply other than 1, 3 or 4
						// falls to default and offers a retry.
						switch (response.trim())
						{
							case "1":

								bu.setEnabled(true);
								// Opens the withdrawal list in the fl container;
								// commitAllowingStateLoss lets the transaction run even if the
								// activity's state has already been saved.
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, new WithdrawalList()).addToBackStack(null).commitAllowingStateLoss();

								Drawer.get(getContext(), getActivity());

								new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Success");

								break;

							case "3":

								new AlertDialog.Builder(getContext())
										.setMessage(R.string.withdrawalErrorAmount2)
										.setCancelable(false)
										.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id)
											{
												try
												{
													dialog.dismiss();
												} catch (Exception e) { }
											}
										})
										.show();

								bu.setText(getResources().getString(R.string.retry));
								bu.setEnabled(true);

								new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error Amount");

								break;

							case "4":

								// The button is enabled at once; navigation waits for the user to
								// confirm the dialog.
								bu.setEnabled(true);

								new AlertDialog.Builder(getContext())
										.setMessage(getResources().getString(R.string.withdrawalErrorAccount))
										.setCancelable(false)
										.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id)
											{
												try
												{
													dialog.dismiss();

													// Opens AccountList with argument f set to "1" and
													// adds it to the back stack, so going back returns
													// to this screen.
													Bundle argument = new Bundle();
													argument.putString("f", "1");

													AccountList accountList = new AccountList();
													accountList.setArguments(argument);

													getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl, accountList).addToBackStack(null).commitAllowingStateLoss();

													Drawer.get(getContext(), getActivity());

													new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error Account");
												}
												catch (Exception ex)
												{
													try
													{
														Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
														toast.getView().setBackgroundResource(R.drawable.toast);
														toast.setGravity(Gravity.CENTER, 0, 0);
														toast.show();

														new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error Account - Error: " + ex.getMessage());
													} catch (Exception e) { }
												}
											}
										})
										.show();

								break;

							default:

								bu.setText(getResources().getString(R.string.retry));
								bu.setEnabled(true);

								new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error");

								break;
						}
					}
					catch (Exception ex)
					{
						try
						{
							bu.setText(getResources().getString(R.string.retry));
							bu.setEnabled(true);

							new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error: " + ex.getMessage());
						} catch (Exception e) { }
					}
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					try
					{
						// Both network errors and error status codes arrive here; the button
						// offers a retry.
						dialog.dismiss();

						bu.setText(getResources().getString(R.string.retry));
						bu.setEnabled(true);

						new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error");
					}
					catch (Exception ex)
					{
						try
						{
							bu.setText(getResources().getString(R.string.retry));
							bu.setEnabled(true);

							new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error: " + ex.getMessage());
						} catch (Exception e) { }
					}
				}
			}
			)
			{
				// Form fields are built from parametersObject by Network.getParameters when Volley
				// sends the request.
				protected Map<String, String> getParams()
				{
					return Network.getParameters(getContext(), parametersObject);
				}
			};

			// The queue is created on first use and kept for later submits until onDestroy cancels
			// and drops it.
			if (requestQueue == null)
				requestQueue = Volley.newRequestQueue(getContext());

			// With Volley's DefaultRetryPolicy, a retry count of -1 leaves no attempt remaining,
			// so a failed send goes to the error listener instead of being sent again.
			sr.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
			requestQueue.add(sr);
		}
		catch (Exception ex)
		{
			// Failures while building the request, such as getPackageInfo throwing, show an error
			// toast and are logged.
			try
			{
				Toast toast = Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT);
				toast.getView().setBackgroundResource(R.drawable.toast);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				new DBHelper(getContext()).addTrack(getContext(), "125", "Request - Error: " + ex.getMessage());
			} catch (Exception e) { }
		}
	}
}
