/*
 * Loads the seat map for one show, builds it as a table of tappable seat cells, and posts the
 * chosen seats to start a booking. onCreate reads the show data and mode flags from the intent and
 * calls loadSeatDetails, which fetches the rows and fills the table. Seat taps add to or remove
 * from two lists of selected seat ids and names. Proceed checks the count and may first show the
 * level message for acceptance; loadDATA1 then posts a pipe-joined booking string, and on success
 * opens BookingInfoActivity with the returned ids. In offer mode ("fromofferpage" is "1"), two
 * more intent values join the booking string, and leaving the screen first posts a rollback.
 */
package dranerio.citycinema.ui;

import static dranerio.citycinema.ui.utils.LogUtils.LOGD;
import static dranerio.citycinema.ui.utils.LogUtils.makeLogTag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.util.ArrayList;

import dranerio.citycinema.ui.adapter.ClassAdapter;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.dto.RowItem;
import dranerio.citycinema.ui.dto.ScheduleShowItem;
import dranerio.citycinema.ui.dto.SeatItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.parser.JSONParser;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;
import dranerio.citycinema.ui.widget.RobotoTextView;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Implements CustomDialogListener so button presses on cdf come back through onDialogPositiveClick
 * and onDialogNegativeClick with a tag id; tag 1 is the level-message acceptance.
 */
public class SeatLayoutActivity extends BaseActivity 
	implements CustomDialogFragment.CustomDialogListener
{
	private static final String TAG = makeLogTag(SeatLayoutActivity.class);
	/**
	 * Gets one TableRow per seat row, and is also searched with findViewWithTag to reach a twin
	 * seat's partner cell.
	 */
	private TableLayout tl;
	private ClassAdapter adapter = null;
	CustomDialogFragment cdf;	
	/**
	 * reqSeats 0 means no fixed count, in which case maxTkts caps the selection at 10; otherwise
	 * maxTkts equals reqSeats.
	 */
	int reqSeats = 0, maxTkts = 0;
	/**
	 * Comma-joined ids and names built in loadDATA1, and reset to empty on every proceed, cancel
	 * and post path.
	 */
	String strSeatIDs = "", strSeatName = "";
	private Preferences pref;
	/**
	 * Selected seat ids and names are added together; loadDATA1 pairs them by index when it joins
	 * them.
	 */
	ArrayList<String> arrSelectedSeatIDs, arrSelectedSeatName;
	/**
	 * Compared with "1" (offer mode, with extra intent data and a rollback on exit) and "0" (plain
	 * booking).
	 */
	String fromofferpage;
	String code,datatosend,status,status_msg;
	/**
	 * Holds the latest request client so onDestroy can cancel it; loadRollback uses its own local
	 * client instead.
	 */
	private AsyncHttpClient client;
	private ProgressDialog progressDialog;

	/**
	 * Taken from the first class's Charges3D once the layout loads, and sent as the tenth booking
	 * field.
	 */
	double Charges = 0.00;
	/**
	 * Stays "0" until the seat response supplies a tax id.
	 */
	String txID = "0";

	/**
	 * Both are reset to 0 before every booking post and sent as fields 13 and 14.
	 */
	int isMsg = 0, incMsg =0;
	private GlobalItem _gItem;
	private ScheduleShowItem _showItem;
	
	/**
	 * Stays "0" unless offer mode supplies it, so the minimum-count check in onClickProceed passes
	 * for any count by default.
	 */
	String MinTkt = "0";
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.common_view_seat_layout);				
		cdf = new CustomDialogFragment(getSupportFragmentManager());
		this.pref = new Preferences(this.getApplicationContext());		
		fromofferpage = getIntent().getExtras().getString("fromofferpage");	
		_gItem = (GlobalItem)getIntent().getSerializableExtra("data");
		reqSeats = Integer.parseInt(getIntent().getExtras().getString("reqSeats"));
		
		// The offer-only extras are read only here; in plain mode code and datatosend stay null
		// and are never sent.
		if(fromofferpage.equals("1"))
		{
			code = getIntent().getExtras().getString("code");
			datatosend = getIntent().getExtras().getString("datatosend");
			status = getIntent().getExtras().getString("status");
			status_msg = getIntent().getExtras().getString("status_message");
			MinTkt = getIntent().getExtras().getString("MinTkt");
		}
		
		// Example: reqSeats 4 gives maxTkts 4; reqSeats 0 gives maxTkts 10.
		if(reqSeats == 0)
			maxTkts = 10;
		else
			maxTkts = reqSeats;
		
		arrSelectedSeatIDs = new ArrayList<String>();
		arrSelectedSeatName = new ArrayList<String>();
		
		RobotoTextView tvlistMovieName = (RobotoTextView) findViewById(R.id.tvlistMovieName);
		RobotoTextView tvlistCinema = (RobotoTextView) findViewById(R.id.tvlistCinema);
		
		RobotoTextView tvlistShowTime = (RobotoTextView ) findViewById(R.id.tvlistShowTime);
		RobotoTextView tvlistDate = (RobotoTextView ) findViewById(R.id.tvlistDate);			
			
		RobotoTextView tvScreen = ( RobotoTextView ) findViewById ( R.id.tvScreen );
			
		RobotoTextView tvRating = (RobotoTextView ) findViewById(R.id.tvlistRating);

		tvScreen.setVisibility(View.GONE);
		
		Button btnProceed = (Button)findViewById(R.id.btnProceed);
		btnProceed.setOnClickListener(onClickProceed);
				
		tl = (TableLayout) findViewById(R.id.tlSeat);				
		
		ScrollView svSeat = (ScrollView)findViewById(R.id.svSeat);
		View horiScroll =  svSeat.getChildAt(0);
		horiScroll.setMinimumHeight(svSeat.getHeight() + 300);
		
		tvlistMovieName.setText(_gItem.moviename);
		tvlistCinema.setText(_gItem.venuename);			
	
		tvlistDate.setText("Show Date : " + _gItem.daydate);
		tvlistShowTime.setText("Show Time : " + _gItem.showtime);
		
		tvScreen.setText(_gItem.theatrename);
		tvRating.setText("Rating : " + _gItem.certificate);
					
		loadSeatDetails();		
	}	
			
	@Override
	protected void onResume ()
	{
		super.onResume();
	}
	
	private void loadSeatDetails()
	{
		// Venue, event, level and the seat cap are passed to Urls.getSeatURL, which turns them
		// into the request URL.
		String[] arr = { _gItem.venueid, _gItem.eventid , _gItem.lvlid, String.valueOf(maxTkts) };
		
		LOGD(TAG, Urls.getSeatURL(getApplicationContext(), arr));
		// Stored in the field rather than a local so onDestroy can cancel this request if the
		// screen closes first.
		client = new AsyncHttpClient();
		client.get(getApplicationContext(), Urls.getSeatURL(getApplicationContext(), arr), new AsyncHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				showProgressView();
				super.onStart();
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
			}

			@Override
			public void onSuccess(String content)
			{
				try
				{
					if (content != null)
					{
						// The pattern "\\\\" is a regex for one literal backslash, so every
						// backslash is removed before the text is parsed. Parsing runs before the
						// "0" check, and any exception it throws falls into the catch below.
						Object obj = Utils.parseJSONResponse(content.replaceAll("\\\\", ""));	
						
						if(content.equals("0"))
							cdf.setContent(R.string.dialog_title_alert, R.string.theatre_server_error, false, true);
						else
						{							
							// Only the first show item and its first class detail are used; empty
							// lists throw and end in the catch's default alert.
							ScheduleShowItem sci = JSONParser.seat(obj.toString()).get(0);
							
							double charges3d = sci.ScheduleShowClassDetails.get(0).Charges3D;
							
							String levelID = String.valueOf(sci.ScheduleShowClassDetails.get(0).LevelID);
							
							// The level message is overwritten only when the trimmed value is
							// non-empty, so a blank one keeps whatever the intent supplied.
							if(!TextUtils.isEmpty(sci.ScheduleShowClassDetails.get(0).getLM().trim()))
							_gItem.LevelMsg = sci.ScheduleShowClassDetails.get(0).getLM().trim();	
							
							txID = String.valueOf (sci.getTaxID ());
							
							Charges = charges3d;
							
							ArrayList<RowItem> rows = sci.ScheduleShowClassDetails.get(0).Rows;								
										
							TableRow.LayoutParams lprow = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							lprow.setMargins(5, 0, 5, 0);

							// Each row becomes a label cell with the row description, followed by
							// one cell per seat in server order.
							for (int i = 0; i < rows.size(); i++)
							{
								RowItem rowItem = rows.get(i);

								TableRow tr = new TableRow(SeatLayoutActivity.this);

								RobotoTextView robotoTextView = new RobotoTextView(SeatLayoutActivity.this);									
								robotoTextView.setText(rowItem.RowDescription);									
								robotoTextView.setLayoutParams(lprow);
								robotoTextView.setPadding(0, 0, 10, 0);
								robotoTextView.setGravity(Gravity.CENTER);
								
								robotoTextView.setTextAppearance(getApplicationContext(), R.style.TicketNew_RowText_Style);

								tr.addView(robotoTextView);
														
								final int size2 = rowItem.Seats.size();
								for (int k = 0; k < size2; k++)
								{
									SeatItem seatItem = rowItem.Seats.get(k);

									RobotoTextView robotoTextView1 = new RobotoTextView(SeatLayoutActivity.this);									
									robotoTextView1.setLayoutParams(lprow);
									robotoTextView1.setGravity(Gravity.CENTER);	
									robotoTextView1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
									
									robotoTextView1.setTextAppearance(getApplicationContext(), R.style.TicketNew_RowText_Style);
									
									// The first true flag wins, in the order passage, booked,
									// blocked, disabled, available. A seat with none of them set
									// becomes a blank transparent cell. Only available seats get
									// tags and the click listener.
									if (seatItem.isPassage)
									{
										robotoTextView1.setBackgroundResource(R.drawable.seat_empty_bg);
									} 
									else if (seatItem.isSeatBooked) 
									{
										robotoTextView1.setText(seatItem.getSD());
										robotoTextView1.setBackgroundResource(R.drawable.blocked_seats);
									} 
									else if (seatItem.isSeatBlocked) 
									{
										robotoTextView1.setText(seatItem.getSD());
										robotoTextView1.setBackgroundResource(R.drawable.blocked_seats);
									} 
									else if (seatItem.isDisabledSeat) 
									{
										robotoTextView1
												.setBackgroundResource(R.drawable.disabled_seats);
										robotoTextView1.setText(seatItem.getSD());
									} 
									else if (seatItem.isSeatAvailable) 
									{
										robotoTextView1.setBackgroundResource(R.drawable.available_seats);
										
										String tmpSeatID =seatItem.AbiSeatIds;
										String tmpTwinSeatId = seatItem.AbitwinSeatID;
										robotoTextView1.setText(seatItem.getSD());
										boolean isTwinSeat = seatItem.isTwinSeating;
										// The plain tag holds the seat id so a twin partner can be
										// found later with tl.findViewWithTag.
										robotoTextView1.setTag(tmpSeatID);
										// Packs "id,twinId,isTwin", e.g. "A1,A2,true", which
										// onSeatClickListener splits on commas; an id containing a
										// comma would shift the three fields.
										robotoTextView1.setTag(R.string.btn_tag_1, new StringBuilder()
												.append(tmpSeatID).append(",").append(tmpTwinSeatId)
												.append(",").append(isTwinSeat).toString());
										// btn_tag_2 gets getSN and btn_tag_3 gets SeatName; the
										// click handler reads these when it updates the name list.
										robotoTextView1.setTag(R.string.btn_tag_2, seatItem.getSN());
										robotoTextView1.setTag(R.string.btn_tag_3, seatItem.SeatName);
										robotoTextView1.setOnClickListener(onSeatClickListener);
									}

									tr.addView(robotoTextView1);
								}

								tl.addView(tr, new TableLayout.LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.MATCH_PARENT));
							}			
						}
						// Reached both after the table is built and when the reply is "0".
						hideProgressView();
					} 
					else
					{
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						hideProgressView();
					}
				} 
				catch (Exception e)
				{
					LOGD(TAG, "", e);
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
					hideProgressView();
				}
				super.onSuccess(content);
			}
			
			// A trimmed body of "STO" selects the timeout message; any other body, or none, gets
			// the default error.
			@Override
			public void onFailure(Throwable error, String content)
			{
				if(content != null)
				{
					if (content.trim().equals("STO"))
						cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
					else
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				}
				else
					cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
				
				hideProgressView();
				super.onFailure(error, content);
			}
		});
	}
		
	private OnClickListener onSeatClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			RobotoTextView tv = (RobotoTextView) v;

			// Read before any change, so the cap checks below see the count as it was before this
			// tap.
			int size = arrSelectedSeatIDs.size();
			
			String[] arrTags = String.valueOf(tv.getTag(R.string.btn_tag_1)).split(",");
						
			String tmpSeatID = arrTags[0];
			String tmpTwinSeatID = arrTags[1];
			boolean tmpisTwinSeat = Boolean.valueOf(arrTags[2]);
									
			// A twin seat toggles itself and its partner together, so the list always gains or
			// loses both ids in one tap.
			if (tmpisTwinSeat) 
			{
				if (arrSelectedSeatIDs.contains(tmpSeatID)) 
				{
					tv.setBackgroundResource(R.drawable.available_seats);					
					arrSelectedSeatIDs.remove(tmpSeatID);
					arrSelectedSeatName.remove(String.valueOf(tv.getTag(R.string.btn_tag_2)));
					
					// Searches the whole table, not just this row, for the cell whose plain tag
					// equals the twin id.
					RobotoTextView tvTw = (RobotoTextView) tl.findViewWithTag(tmpTwinSeatID);
					tvTw.setTextColor(Color.WHITE);
					tvTw.setBackgroundResource(R.drawable.available_seats);
					arrSelectedSeatIDs.remove(tmpTwinSeatID);
					arrSelectedSeatName.remove(String.valueOf(tvTw.getTag(R.string.btn_tag_3)));
				} 
				else 
				{						
					// a twin seat takes two slots, so the remaining count must be even
					if ( (size == maxTkts ) || ( ( maxTkts - size ) % 2 != 0 ) )						
						Toast.makeText(SeatLayoutActivity.this, "Cannot select more than " +maxTkts + " seats.", Toast.LENGTH_SHORT).show();							
					else 
					{	
						// Example: with maxTkts 4 and one seat held, 4 - 1 = 3 is odd, so the
						// toast is shown; with two held, 2 is even, and both seats are added,
						// reaching 4.
						tv.setBackgroundResource(R.drawable.selected_seats);
						tv.setTextColor(Color.WHITE);
						
						arrSelectedSeatIDs.add(tmpSeatID);	
						arrSelectedSeatName.add(String.valueOf(tv.getTag(R.string.btn_tag_3)));
						RobotoTextView tvTw = (RobotoTextView) tl.findViewWithTag(tmpTwinSeatID);
						tvTw.setTextColor(Color.WHITE);
						tvTw.setBackgroundResource(R.drawable.selected_seats);
						arrSelectedSeatIDs.add(tmpTwinSeatID);
						arrSelectedSeatName.add(String.valueOf(tvTw.getTag(R.string.btn_tag_3)));
					}
				}
			} 
			else 
			{
				if (arrSelectedSeatIDs.contains(tmpSeatID)) 
				{
					tv.setTextColor(Color.WHITE);
					tv.setBackgroundResource(R.drawable.available_seats);
					arrSelectedSeatIDs.remove(tmpSeatID);	
					arrSelectedSeatName.remove(String.valueOf(tv.getTag(R.string.btn_tag_3)));
				} 
				else 
				{						
					// A single seat is refused only when the list is already full.
					if (size == maxTkts)						
						Toast.makeText(SeatLayoutActivity.this, "Cannot select more than " +maxTkts + " seats.", Toast.LENGTH_SHORT).show();
					else 
					{
						tv.setTextColor(Color.WHITE);
						tv.setBackgroundResource(R.drawable.selected_seats);				
						arrSelectedSeatIDs.add(tmpSeatID);	
						arrSelectedSeatName.add(String.valueOf(tv.getTag(R.string.btn_tag_3)));
					}
				}
			}
			
			double tmpSeatCharge = Double.parseDouble(_gItem.tktrate) * arrSelectedSeatIDs.size();
		}
	};

	private OnClickListener onClickProceed = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{			
			// The checks run in order. Example: MinTkt "2" with one seat selected shows the
			// minimum message even if reqSeats is 1. With reqSeats 0, any count from MinTkt up and
			// above zero passes.
			if(arrSelectedSeatIDs.size() < Integer.parseInt(MinTkt))
			{
				cdf.setContent(R.string.dialog_title_alert, R.string.select_seat_minimum, false, false);
			}
			else if (arrSelectedSeatIDs.size() == 0) {
				strSeatIDs = "";
				strSeatName = "";
				cdf.setContent(R.string.dialog_title_alert, R.string.select_seat_empty, false, false);
			} else if (arrSelectedSeatIDs.size() != reqSeats && reqSeats != 0) {
				strSeatIDs = "";
				strSeatName = "";
				cdf.setContent(R.string.dialog_title_alert, R.string.select_seat_notmatch, false, false);
			} else if (arrSelectedSeatIDs.size() > 0) {	
				strSeatIDs = "";
				strSeatName = "";
				
				isMsg = 0;
				incMsg = 0;
				
				// The message counts as absent when it is null, blank or the literal text "null".
				// Otherwise cdf gets it with tag 1 and the accept and cancel labels, and
				// acceptance reaches loadDATA1 through onDialogPositiveClick.
				if(	null == _gItem.LevelMsg||			
					_gItem.LevelMsg.trim().equals("") ||
					_gItem.LevelMsg.trim().equals("null"))
				{				
					loadDATA1();					
				}
				else
				{
					cdf.setContent(R.string.dialog_title_alert, _gItem.LevelMsg.trim(), true, false, true, 1,"I ACCEPT","CANCEL");					
				}
			}
		}

	};

	private void loadDATA1()
	{
        try
        {
        	strSeatIDs = "";
			strSeatName = "";
			
        	// Builds "id1,id2," and "name1,name2," by index, then trims the trailing comma.
        	// Callers only get here with at least one seat; an empty list would make substring
        	// throw, ending in the catch.
        	for (int i = 0; i < arrSelectedSeatIDs.size(); i++)
    		{
        		// Only the text before the first "&-" is kept; an id without it is used whole.
        		String[] seatIdParts =  arrSelectedSeatIDs.get(i).split("&-");
        			    				
        		strSeatIDs += seatIdParts[0] + ",";
        		strSeatName += arrSelectedSeatName.get(i) + ",";
			}
    		
        	strSeatIDs = strSeatIDs.substring(0, strSeatIDs.length()-1);
    		strSeatName = strSeatName.substring(0, strSeatName.length()-1);

			// If fromofferpage is neither "0" nor "1", this stays empty and the joined string
			// posted is empty.
			String[] arr = {};
			
			LOGD(TAG, strSeatIDs);
			LOGD(TAG, strSeatName);
								
			if(fromofferpage.equals("0"))
			{
				// Plain mode sends 25 values. Because they are joined by position, inserting or
				// reordering one shifts every later field. Field 18 is the ticket rate only when
				// adv equals "1", otherwise "0".
				arr = new String[] 
								{ _gItem.showdatetime, 
								  _gItem.eventid,
								  Utils.getIPAddress(true), 
								  pref.getPref("LOGGEDINID"),
								  pref.getPref("LOGGEDINEMAIL"),
								  _gItem.lvlid, 								 
								  strSeatIDs, 
								  strSeatName, 
								  String.valueOf(arrSelectedSeatIDs.size()),
								  String.valueOf(Charges), 
								  Urls.strVersion,
								  _gItem.venueid, 
								  String.valueOf(isMsg), 
								  String.valueOf(incMsg),
								  "Android",
								  txID,
								  _gItem.lvldesc,
								  _gItem.adv.equals("1") ? _gItem.tktrate : "0",
								  _gItem.tktrate,
								  _gItem.theatreid, 
								  _gItem.theatrename, 
								  _gItem.movieid,
								  _gItem.moviename,
								  _gItem.showid,
								  _gItem.showdesc};
			}
			else if(fromofferpage.equals("1"))
			{
				// Offer mode sends the same 25 values followed by datatosend and code, for 27 in
				// all.
				arr = new String[] 
								{ _gItem.showdatetime, 
								  _gItem.eventid,
								  Utils.getIPAddress(true), 
								  pref.getPref("LOGGEDINID"),
								  pref.getPref("LOGGEDINEMAIL"),
								  _gItem.lvlid, 								 
								  strSeatIDs, 
								  strSeatName, 
								  String.valueOf(arrSelectedSeatIDs.size()),
								  String.valueOf(Charges), 
								  Urls.strVersion,
								  _gItem.venueid, 
								  String.valueOf(isMsg), 
								  String.valueOf(incMsg), 
								  "Android", 
								  txID,
								  _gItem.lvldesc,
								  _gItem.adv.equals("1") ? _gItem.tktrate : "0",
								  _gItem.tktrate,
								  _gItem.theatreid, 
								  _gItem.theatrename, 
								  _gItem.movieid,
								  _gItem.moviename,
								  _gItem.showid,
								  _gItem.showdesc,
								  datatosend,
								  code };
			}
			

			// A value that itself contains "|" would add a field to the joined string.
			String strFormatString = TextUtils.join("|", arr);
			LOGD(TAG, Urls.getBSURL(getApplicationContext()));
			LOGD(TAG, strFormatString);
			RequestParams requestParams = new RequestParams();
			// The whole booking is sent as the single form parameter "d".
			requestParams.put("d", strFormatString);
			client = new AsyncHttpClient();
			client.post(Urls.getBSURL(getApplicationContext()), requestParams, new AsyncHttpResponseHandler()
			{
				@Override
				public void onStart()
				{
					showProgressView();
					super.onStart();
				}

				@Override
				public void onFinish()
				{
					super.onFinish();
				}

				@Override
				public void onSuccess(String content)
				{
					try
					{
						LOGD(TAG, content);

						if (content != null)
						{							
							// Both "-2" and "-3" give the same theatre server error.
							if(content.equals("-2"))
							{
								cdf.setContent(R.string.dialog_title_alert, R.string.theatre_server_error, false, true);
								hideProgressView();
							}
							else if(content.equals("-3"))
							{
								cdf.setContent(R.string.dialog_title_alert, R.string.theatre_server_error, false, true);
								hideProgressView();
							}
							else
							{								
								ArrayList<CommonItems> list = DataParser.BS(content);

								super.onSuccess(content);							

								if (list.size() != 0)
								{
									// Only the first parsed item counts: "-1" in either field is a
									// data error, field1 "0" is a seat error, and anything else is
									// taken as success.
									if (list.get(0).getField2().equals("-1") ||  list.get(0).getField1().equals("-1"))
									{
										cdf.setContent(R.string.dialog_title_alert, R.string.data_error, false, true);
										hideProgressView();
									}
									else if (list.get(0).getField1().equals("0"))
									{
										cdf.setContent(R.string.dialog_title_alert, R.string.seat_error2, false, true);
										hideProgressView();
									}
									else
									{										
										// field2 becomes the theatre transaction id and field1 the
										// app transaction id; field1 is also saved as PREVIOUSTID
										// before moving on.
										_gItem.theatreTransId = list.get(0).getField2();
										_gItem.transId = list.get(0).getField1();

										pref.setPref("PREVIOUSTID", (list.get(0).getField1()));
										pref.commit();

										Intent intent = new Intent(SeatLayoutActivity.this, BookingInfoActivity.class);										
										// BookingInfoActivity gets zero charges, the updated show
										// data and from = 1, and this screen finishes so Back does
										// not return to it.
										intent.putExtra("Charges", 0.0);
										intent.putExtra("data", _gItem);
										intent.putExtra("from", 1);
										startActivity(intent);
										finish();
									}
								}
								else
								{
									cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
									hideProgressView();
								}
							}
						} 
						else
						{
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);									
							hideProgressView();
						}
					} 
					catch (IndexOutOfBoundsException e)
					{
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						hideProgressView();
					}

					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					if(content != null)
					{
						if (content.trim().equals("STO"))
							cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
						else
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						
						LOGD(TAG, content, error);
					}
					else
					{
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						LOGD(TAG, "null", error);
					}
					hideProgressView();
					super.onFailure(error, content);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        // Runs right after the post is queued, not when it answers; the request already holds the
        // joined string, so clearing these does not affect it.
        strSeatIDs = "";
		strSeatName = "";
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid)
	{
		// Only tag 1, the level-message acceptance, starts the booking; other tags are ignored.
		if(tagid == 1){
			loadDATA1();
		}
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid)
	{
		// Any cancel clears the joined strings and hides progress, whatever the tag.
		strSeatIDs = "";
		strSeatName = "";
		hideProgressView();
	}

	@Override
	protected void onDestroy()
	{
		// Cancels only requests made through the field client (seat load or booking), with
		// interruption allowed.
		client.cancelRequests(getApplicationContext(), true);
		super.onDestroy();
	}
	
	private void loadRollback()
	{
		try
		{
			AsyncHttpClient client = new AsyncHttpClient();
			
			// EventId and VenueId are sent as numbers; a non-numeric value makes Integer.valueOf
			// throw, landing in the catch's default alert.
			JSONObject jsonParams = new JSONObject();					
			jsonParams.put("Code", code);		
			jsonParams.put("DeviceType", Urls.strVersion);
			jsonParams.put("EventId", Integer.valueOf(_gItem.eventid));		
			jsonParams.put("TransId", datatosend);		
			jsonParams.put("VenueId", Integer.valueOf(_gItem.venueid));
			
			StringEntity entity = new StringEntity(jsonParams.toString());			
			client.post(getApplicationContext(), Urls.getRollbackURL(getApplicationContext()), entity, "application/json", new AsyncHttpResponseHandler()
			{
				@Override
				public void onStart()
				{
					showProgressView();
					super.onStart();
				}

				@Override
				public void onFinish()
				{										
					super.onFinish();
				}

				@Override
				public void onSuccess(String content)
				{											
					try
					{
						LOGD(TAG, content);
						
						if (content != null)
						{
							// Both "true" and "false" close the screen, so a refused rollback
							// still leaves it.
							if(content.equals("true"))
							{												
								finish();
								hideProgressView();
							}
							
							if (content.equals("false"))
							{							
								finish();
								hideProgressView();
							}
						} 
						else
						{
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);									
							hideProgressView();
						}
					} 
					catch (IndexOutOfBoundsException e)
					{
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						hideProgressView();
					}
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					if(content != null)
					{						
						if (content.trim().equals("STO"))
							cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
						else
							cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						
						LOGD(TAG, content, error);
					}
					else
					{
						cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
						LOGD(TAG, "null", error);
					}
					hideProgressView();
					super.onFailure(error, content);
				}
			});
		}
		catch (Exception e)
		{
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
			hideProgressView();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// In offer mode the screen closes only once the rollback has answered.
		if (!fromofferpage.equals("1"))
			super.onBackPressed();

		if (fromofferpage.equals("1"))
		{				
			// The rollback sends the code and datatosend values received from the intent in
			// onCreate.
			loadRollback();
		}
		else		
			this.finish();
	}
	
	@Override
	public void onActionBarBackButtonPress()
	{
		// Same choice as the back key: offer mode waits for the rollback, and plain mode finishes
		// at once.
		if (fromofferpage.equals("1"))
		{				
			loadRollback();
		}
		else		
			this.finish();
	}
}
