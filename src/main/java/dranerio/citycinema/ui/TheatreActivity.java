/*
 * Shows the list of theatres downloaded from the theatre URL, with a search box that filters the
 * list as the user types. The GlobalItem passed in under "data" gets the tapped theatre's id and
 * name and is passed on to the next screen. The fromScreen extra chooses that screen: 1 opens
 * ScheduleDateActivity and 2 opens MovieCSActivity. Progress, layout and tracking come from the
 * BaseActivity helpers called here.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import dranerio.citycinema.ui.adapter.CommonAdapter;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

public class TheatreActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener{
	private static final String TAG = LogUtils.makeLogTag(TheatreActivity.class);
	private CustomDialogFragment cdf;
	private ArrayList<CommonItems> _list;
	private ListView listView;
	private CommonAdapter adapter = null;
	private GlobalItem _gItem;
	private Preferences pref ;
	private int fromScreen = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.common_list_layout);
		setTitle("Theatres");
		screenTracker(getResources().getString(R.string.theatre_list));
		cdf = new CustomDialogFragment(getSupportFragmentManager());
		_gItem = (GlobalItem)getIntent().getSerializableExtra("data");
		// A missing fromScreen key reads as 0, which matches neither branch of the click handler,
		// so tapping a theatre then opens nothing.
		fromScreen = getIntent().getExtras().getInt("fromScreen");
		pref = new Preferences(TheatreActivity.this);
		_list = new ArrayList<CommonItems>();
		listView = (ListView)findViewById(R.id.lvCommon);
		listView.setOnItemClickListener(onItemClickListener);
		EditText etSearch = (EditText)findViewById(R.id.etSearch);
		etSearch.setVisibility(View.VISIBLE);
		etSearch.addTextChangedListener(textWatcher);
		// Runs once per creation; onResume only re-sends the screen tracking, so the list is not
		// refetched when returning here.
		loadDATA();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		screenTracker(getResources().getString(R.string.theatre_list));
	}
	
	private void loadDATA() {
		try{
			// When offline no request is made and only the connection alert is shown.
			if(!Utils.isOnline(TheatreActivity.this)){
				cdf.setContent(R.string.dialog_title_alert,R.string.connection_error,false,true);
			}else{
				AsyncHttpClient client = new AsyncHttpClient();
				client.get(getApplicationContext(), Urls.getTheatreURL(getApplicationContext()), new AsyncHttpResponseHandler() {
		            @Override
		            public void onStart() {
		            	showProgressView();
		                super.onStart();
		            }

		            @Override
		            public void onFinish() {
		                super.onFinish();
						hideProgressView();
		            }

		            @Override
		            public void onSuccess(String content) {
		            	 try {
		            		 if(content != null){
		            			 	ArrayList<CommonItems> _list =  DataParser.venue(content);
		            			 	super.onSuccess(content);
									// An empty parse result is shown as the general error, and the
									// list keeps whatever adapter it had before.
									if(_list.size() != 0){
										adapter = new CommonAdapter(TheatreActivity.this, R.layout.common_list_item_layout, _list,1);
										listView.setAdapter(adapter);
										adapter.clearFilter();
				                    }else{
					            		 cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,true);
					            	 }
			            		}else {
			            		cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,true);
			            	}
						} catch (IndexOutOfBoundsException e) {
							cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,true);
		            	}
		                super.onSuccess(content);
		            }

		            @Override
		            public void onFailure(Throwable error, String content) {
		               if(content != null){
		                // The "STO" content gets the timeout message; any other content, or none,
		                // gets the general error.
		                if(content.trim().equals("STO"))
							cdf.setContent(R.string.dialog_title_alert,R.string.timeout_error,false,true);
				    	else
							cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,true);
		               }else{
		            	   cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,true);
		   			}
		                super.onFailure(error, content);
		            }
		        });
			}
		}catch(Exception e){
			cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,true);
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {
		
		
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		
		
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				// The item comes through the adapter, so when a search filter is active the
				// position refers to the filtered rows.
				CommonItems _item = (CommonItems)listView.getItemAtPosition(position);
				_gItem.venueid = _item.strfield1;
				_gItem.venuename = _item.strField2;
				// MaxTxts is reset to "0" on the shared GlobalItem before it is passed on.
				_gItem.MaxTxts = "0";
				// Tracked label, for example "Movie Name :X,Show Date & time :Y" for movie X and
				// show time Y.
				String action = "Movie Name :"+_gItem.moviename+",Show Date & time :"+_gItem.showdatetime;
				eventTracker(getResources().getString(R.string.theatre_list),action);
				// Only 1 and 2 lead anywhere; the first also marks the request with reqfrom 1.
				if(fromScreen == 1){
					Intent intent = new Intent(TheatreActivity.this, ScheduleDateActivity.class);
					intent.putExtra("data", _gItem);
					intent.putExtra("reqfrom", 1);
					startActivity(intent);
				}else if(fromScreen == 2){
					Intent intent = new Intent(TheatreActivity.this, MovieCSActivity.class);
					intent.putExtra("data", _gItem);
					startActivity(intent);
				}
			}catch (Exception e) {
				cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,false);
			}
	    }
	};
	private TextWatcher textWatcher = new TextWatcher() {
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override public void afterTextChanged(Editable s) {
			try{
				// adapter stays null until a load succeeds, so typing before then throws, and the
				// catch below prints the stack trace.
				adapter.getFilter().filter(s);
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}
