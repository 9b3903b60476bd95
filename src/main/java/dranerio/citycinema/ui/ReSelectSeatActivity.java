/*
 * Shows the seat map for an existing transaction and lets the user choose seats again. onCreate
 * reads the show and transaction details from intent extras, then loadDATA1 fetches the seat
 * layout and builds a TableLayout with one row label followed by one view per seat. Available
 * seats carry tags read by onSeatClickListener, which keeps the two selection lists up to date
 * within the maxTkts limit and selects or clears twin seats as a pair. Proceed sends the selection
 * through loadDATA3. The reply's status code sets the dialog tag, and onDialogPositiveClick uses
 * that tag to choose between opening order status and finishing.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.util.ArrayList;

import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.RowItem;
import dranerio.citycinema.ui.dto.ScheduleShowItem;
import dranerio.citycinema.ui.dto.SeatItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.parser.JSONParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;
import dranerio.citycinema.ui.widget.RobotoTextView;

public class ReSelectSeatActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener {

	private static final String TAG = LogUtils.makeLogTag(ReSelectSeatActivity.class);

	private CustomDialogFragment cdf;

	private TableLayout tl;
	private Preferences pref;

	/**
	 * The IDs and names are always added together, and loadDATA3 reads both lists at the same
	 * index, so each name lines up with its seat ID.
	 */
	ArrayList<String> arrSelectedSeatIDs = new ArrayList<String>();
	ArrayList<String> arrSelectedSeatName = new ArrayList<String>();

	/**
	 * Stays 0 unless set elsewhere, and 0 turns off the exact-count check in onClickProceed.
	 */
	int reqSeats = 0;
	/**
	 * strSeatIDs and strSeatName are rebuilt from the selection each time loadDATA3 runs; authcode
	 * comes from the "aucode" extra.
	 */
	String strSeatIDs = "", strSeatName = "", authcode;

	int venueid = 0;
	int eventid = 0;
	int levelid = 0;
	/**
	 * Filled from the "nos" extra; it is the most seats onSeatClickListener lets the user select,
	 * and it is also sent to the seat URL.
	 */
	int maxTkts = 0;
	int transid = 0;
	private GlobalItem _gItem;
	/**
	 * Passed on unchanged to OrderStatusViewActivity when a confirmation succeeds.
	 */
	private String u;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayoutView(R.layout.re_seat_layout);
		screenTracker(getResources().getString(R.string.seat_reselection));

		tl = (TableLayout) findViewById(R.id.tlSeat);

		// One dialog fragment serves every alert on this screen, and its button callbacks arrive
		// in onDialogPositiveClick and onDialogNegativeClick.
		cdf = new CustomDialogFragment(getSupportFragmentManager());

		pref = new Preferences(getApplicationContext());
		_gItem = (GlobalItem) getIntent().getSerializableExtra("data");

		// getExtras() returns null when the intent has no extras, so a missing bundle or view ends
		// in the catch below and shows the default error.
		try {
			RobotoTextView tvlistVenueName = (RobotoTextView) findViewById(R.id.tvlistVenueName);
			RobotoTextView tvlistMovieName = (RobotoTextView) findViewById(R.id.tvlistMovieName);
			RobotoTextView tvlistShowTime = (RobotoTextView) findViewById(R.id.tvlistShowTime);

			Button btnProceed = (Button) findViewById(R.id.btnProceed);
			btnProceed.setOnClickListener(onClickProceed);

			tvlistVenueName.setText(getIntent().getExtras().getString("venuena"));
			tvlistMovieName.setText(getIntent().getExtras().getString("movdesc"));
			tvlistShowTime.setText(getIntent().getExtras().getString("dispdate"));

			venueid = getIntent().getExtras().getInt("venueid");
			eventid = getIntent().getExtras().getInt("eventid");
			levelid = getIntent().getExtras().getInt("levelid");
			maxTkts = getIntent().getExtras().getInt("nos");
			transid = getIntent().getExtras().getInt("transid");

			authcode = getIntent().getExtras().getString("aucode");
			u = getIntent().getExtras().getString("u");

			// Has to run after the IDs above are read, because the seat URL is built from them.
			loadDATA1();

		} catch (Exception e) {
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.seat_reselection));
	}

	private View.OnClickListener onSeatClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			RobotoTextView tv = (RobotoTextView) v;
			int size = arrSelectedSeatIDs.size();

			// The tag is "seatId,twinSeatId,isTwin" as set in loadDATA1; for example "S1,S2,true"
			// gives the seat S1, its twin S2 and the twin flag.
			String[] arrTags = String.valueOf(tv.getTag(R.string.btn_tag_1)).split(",");

			String tmpSeatID = arrTags[0];
			String tmpTwinSeatID = arrTags[1];
			boolean tmpisTwinSeat = Boolean.valueOf(arrTags[2]);

			// A twin seat is always toggled together with its partner. The partner view is found
			// through its plain tag, which loadDATA1 sets to the seat ID.
			if (tmpisTwinSeat) {
				if (arrSelectedSeatIDs.contains(tmpSeatID)) {
					tv.setBackgroundResource(R.drawable.available_seats);
					tv.setTextColor(Color.BLACK);
					arrSelectedSeatIDs.remove(tmpSeatID);
					arrSelectedSeatName.remove(String.valueOf(tv.getTag(R.string.btn_tag_3)));

					RobotoTextView tvTw = (RobotoTextView) tl.findViewWithTag(tmpTwinSeatID);
					tvTw.setTextColor(Color.WHITE);
					tvTw.setBackgroundResource(R.drawable.available_seats);

					arrSelectedSeatIDs.remove(tmpTwinSeatID);
					arrSelectedSeatName.remove(String.valueOf(tvTw.getTag(R.string.btn_tag_3)));
				} else {
					if (size != maxTkts) {
						// A pair is added only when the free slots are even. With maxTkts 4: size
						// 2 leaves 2 free, so the pair is added and the count reaches 4; size 1
						// leaves 3 free, so a toast is shown instead.
						if (((maxTkts - size) % 2) == 0) {
							tv.setBackgroundResource(R.drawable.selected_seats);
							tv.setTextColor(Color.WHITE);

							arrSelectedSeatIDs.add(tmpSeatID);
							arrSelectedSeatName.add(String.valueOf(tv.getTag(R.string.btn_tag_3)));

							RobotoTextView tvTw = (RobotoTextView) tl.findViewWithTag(tmpTwinSeatID);
							tvTw.setTextColor(Color.WHITE);
							tvTw.setBackgroundResource(R.drawable.selected_seats);
							arrSelectedSeatIDs.add(tmpTwinSeatID);
							arrSelectedSeatName.add(String.valueOf(tvTw.getTag(R.string.btn_tag_3)));

						} else {
							Toast.makeText(ReSelectSeatActivity.this, "Cannot select more than " + maxTkts + " seats.", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ReSelectSeatActivity.this, "Cannot select more than " + maxTkts + " seats.", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (arrSelectedSeatIDs.contains(tmpSeatID)) {
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundResource(R.drawable.available_seats);

					arrSelectedSeatIDs.remove(tmpSeatID);
					arrSelectedSeatName.remove(String.valueOf(tv.getTag(R.string.btn_tag_3)));

				} else {
					// A single seat is added while fewer than maxTkts are chosen; with maxTkts 2
					// and two seats already chosen, a third click shows the toast.
					if (size != maxTkts) {
						tv.setTextColor(Color.WHITE);
						tv.setBackgroundResource(R.drawable.selected_seats);

						arrSelectedSeatIDs.add(tmpSeatID);
						arrSelectedSeatName.add(String.valueOf(tv.getTag(R.string.btn_tag_3)));
					} else {
						Toast.makeText(ReSelectSeatActivity.this, "Cannot select more than " + maxTkts + " seats.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	private View.OnClickListener onClickProceed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty selection shows an alert. The count-mismatch alert applies only when
			// reqSeats is non-zero; otherwise any non-empty selection goes on to loadDATA3.
			if (arrSelectedSeatIDs.size() == 0) {
				cdf.setContent(R.string.dialog_title_alert, R.string.select_seat_empty, false, false);
			} else if (arrSelectedSeatIDs.size() != reqSeats && reqSeats != 0) {
				cdf.setContent(R.string.dialog_title_alert, R.string.select_seat_notmatch, false, false);
			} else {
				if (arrSelectedSeatIDs.size() > 0) {
					loadDATA3();
				}
			}
		}
	};

	private void loadDATA1() {

		// The seat URL takes venue, event, level and ticket count in this order.
		String[] arr = { String.valueOf(venueid), String.valueOf(eventid), String.valueOf(levelid), String.valueOf(maxTkts) };
		LogUtils.LOGD(TAG, Urls.getSeatURL(getApplicationContext(), arr));

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this, Urls.getSeatURL(getApplicationContext(), arr), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgressView();
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String content) {
				try {
					if (content != null) {
						// Backslashes are removed before parsing. The "0" check runs on the raw
						// content and means the theatre server could not load seats.
						Object obj = Utils.parseJSONResponse(content.replaceAll("\\\\", ""));
						if (content.equals("0")) {
							// Seat Loading Error
							cdf.setContent(R.string.dialog_title_alert, R.string.theatre_server_error, false, true);
						} else {

							// Only the first show item and its first class detail are used to draw
							// the map.
							ScheduleShowItem sci = JSONParser.seat(obj.toString()).get(0);

							// A non-blank level message from the server replaces the one carried
							// in _gItem.
							if (!TextUtils.isEmpty(sci.ScheduleShowClassDetails.get(0).getLM().trim())) {
								_gItem.LevelMsg = sci.ScheduleShowClassDetails.get(0).getLM().trim();
							}

							ArrayList<RowItem> rows = sci.ScheduleShowClassDetails.get(0).Rows;

							int size = rows.size();
							TableRow tr = null;
							// The row label and all seat views share this one LayoutParams, so
							// each gets the same 5-pixel left and right margin.
							TableRow.LayoutParams lprow = new TableRow.LayoutParams(
									TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

							lprow.setMargins(5, 0, 5, 0);

							for (int i = 0; i < size; i++) {

								RowItem rowItem = rows.get(i);
								tr = new TableRow(ReSelectSeatActivity.this);

								RobotoTextView robotoTextView = new RobotoTextView(ReSelectSeatActivity.this);
								robotoTextView.setText(rowItem.RowDescription);
								robotoTextView.setLayoutParams(lprow);
								robotoTextView.setGravity(Gravity.CENTER);
								robotoTextView.setBackgroundResource(R.drawable.row_bg);
								robotoTextView.setTextAppearance(getApplicationContext(), R.style.TicketNew_RowText_Style);
								tr.addView(robotoTextView);

								int size2 = rowItem.Seats.size();

								for (int k = 0; k < size2; k++) {

									final SeatItem seatItem = rowItem.Seats.get(k);
									RobotoTextView robotoTextView1 = new RobotoTextView(ReSelectSeatActivity.this);
									robotoTextView1.setLayoutParams(lprow);
									robotoTextView1.setGravity(Gravity.CENTER);

									robotoTextView1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
									robotoTextView1.setTextAppearance(getApplicationContext(), R.style.TicketNew_RowText_Style);

									// The seat flags are tested in order: passage, booked,
									// blocked, disabled, available. The first match sets the look,
									// and only the available branch attaches onSeatClickListener.
									if (seatItem.isPassage) {
										robotoTextView1.setBackgroundResource(R.drawable.seat_empty_bg);
									} else if (seatItem.isSeatBooked) {// Sold
										robotoTextView1.setText(seatItem.getSD());
										robotoTextView1.setBackgroundResource(R.drawable.blocked_seats);
									} else if (seatItem.isSeatBlocked) { // Blocked

										robotoTextView1.setText(seatItem.getSD());
										robotoTextView1.setBackgroundResource(R.drawable.blocked_seats);
									} else if (seatItem.isDisabledSeat) { // Wheel chair
										robotoTextView1.setBackgroundResource(R.drawable.disabled_seats);
										robotoTextView1.setText(seatItem.getSD());
									} else if (seatItem.isSeatAvailable) {
										robotoTextView1.setBackgroundResource(R.drawable.available_seats);

										final String tmpSeatID = seatItem.AbiSeatIds;
										final String tmpTwinSeatId = seatItem.AbitwinSeatID;
										robotoTextView1.setText(seatItem.getSD());
										final boolean isTwinSeat = seatItem.isTwinSeating;

										// This plain tag is the seat ID, which lets
										// findViewWithTag locate a twin partner in
										// onSeatClickListener.
										robotoTextView1.setTag(tmpSeatID);

										// The keyed tags hold the ID/twin/flag triple (btn_tag_1),
										// the SN value (btn_tag_2) and the seat name (btn_tag_3),
										// which is the value kept in arrSelectedSeatName.
										robotoTextView1.setTag(R.string.btn_tag_1, tmpSeatID + "," + tmpTwinSeatId + "," + isTwinSeat);
										robotoTextView1.setTag(R.string.btn_tag_2, seatItem.getSN());
										robotoTextView1.setTag(R.string.btn_tag_3, seatItem.SeatName);
										robotoTextView1.setOnClickListener(onSeatClickListener);
									}

									tr.addView(robotoTextView1);
								}
								tl.addView(tr, new TableLayout.LayoutParams(
										TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
							}
						}

						// The progress view is hidden on each path through this try: success, null
						// content and the catch.
						hideProgressView();
					} else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						hideProgressView();
					}
				} catch (Exception e) {
					LogUtils.LOGD(TAG, "", e);
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					hideProgressView();
				}
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A body of "STO" selects the timeout message. Any other body, or none, shows the
				// default error.
				if (content != null) {
					if (content.trim().equals("STO")) {
						cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
					} else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
				} else {
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				}
				hideProgressView();
				super.onFailure(error, content);
			}
		});
	}

	private void loadDATA3() {
		try {
			// Both strings are reset because the fields keep their values from an earlier attempt
			// on this screen.
			strSeatIDs = "";
			strSeatName = "";
			for (int i = 0; i < arrSelectedSeatIDs.size(); i++) {
				// Only the part of each ID before "&-" is sent; for example "101&-7" becomes
				// "101". Each value is followed by a comma, and the last comma is cut off below.
				// onClickProceed calls this only when at least one seat is selected, so there is
				// always a trailing comma to cut.
				String[] seatIdParts = arrSelectedSeatIDs.get(i).split("&-");
				strSeatIDs = strSeatIDs + seatIdParts[0] + ",";
				strSeatName = strSeatName + arrSelectedSeatName.get(i) + ",";
			}
			strSeatIDs = strSeatIDs.substring(0, strSeatIDs.length() - 1);
			strSeatName = strSeatName.substring(0, strSeatName.length() - 1);

			// The payload is version, transaction ID, logged-in ID, logged-in email, auth code,
			// seat IDs and seat names joined by "|", and it is posted as the single parameter "d".
			String[] arr = { Urls.strVersion, String.valueOf(transid), pref.getPref("LOGGEDINID"), pref.getPref("LOGGEDINEMAIL"), authcode, strSeatIDs, strSeatName };
			String strFormatString = (TextUtils.join("|", arr));

			LogUtils.LOGD(TAG, Urls.getBSURL(getApplicationContext()));

			RequestParams requestParams = new RequestParams();
			requestParams.put("d", strFormatString);

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(Urls.confirmPendingN(getApplicationContext()), requestParams, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					showProgressView();
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();

				}

				@Override
				public void onSuccess(String content) {
					try {
						if (content != null) {
							LogUtils.LOGD(TAG, content);
							super.onSuccess(content);
							// The reply is "status^message". Status 1 opens a dialog with tag 1,
							// and statuses 2, 3 and 4 use tag 2. If the message part is missing,
							// strData[1] throws, and the catch shows the default error.
							String[] strData = content.split("\\^");
							if (strData.length != 0) {
								if (strData[0].equals("1")) {
									cdf.setContent(R.string.dialog_title_alert, strData[1], false, false, 1);// Success dialog.
								} else if (strData[0].equals("2")) {
									cdf.setContent(R.string.dialog_title_alert, strData[1], false, false, 2);
								} else if (strData[0].equals("3")) {
									cdf.setContent(R.string.dialog_title_alert, strData[1], false, false, 2);
								} else if (strData[0].equals("4")) {
									cdf.setContent(R.string.dialog_title_alert, strData[1], false, false, 2);
								} else {
									cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
								}
							} else {
								cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
							}

						} else {
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						}

					} catch (IndexOutOfBoundsException ioobe) {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}

					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// Same mapping as in loadDATA1: "STO" selects the timeout message, and
					// anything else selects the default error.
					if (content != null) {
						if (content.trim().equals("STO")) {
							cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
						} else {
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						}
					} else {
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					}
					super.onFailure(error, content);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		// Tag 1 comes only from a status-1 confirmation and opens order status with u. Every other
		// tag, including the error dialogs, closes this screen.
		if (tagid == 1) {
			Intent intent = new Intent(this, OrderStatusViewActivity.class);
			intent.putExtra("u", u);
			startActivity(intent);
			finish();
		} else
			finish();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		// A negative click only hides the progress view, and the screen stays open.
		hideProgressView();
	}

}
