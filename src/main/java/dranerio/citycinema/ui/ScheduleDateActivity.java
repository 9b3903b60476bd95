/*
 * Shows the show dates available for a booking and passes the chosen date on. onCreate reads the
 * shared GlobalItem from extra "data" and a "reqfrom" code, and loadDATA uses that code to choose
 * one of two date requests: code 1 queries by venue id and code 2 by external movie id. A response
 * is parsed into CommonItems and bound to a DateAdapter. Tapping a row writes the date fields into
 * the same GlobalItem and opens MovieActivity (code 1) or VenueShowTimeActivity (code 2). Offline,
 * empty, null or failed responses raise an alert through the CustomDialogFragment, and "isBack"
 * decides whether leaving reopens TicketNewActivity.
 */
package dranerio.citycinema.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import dranerio.citycinema.ui.adapter.DateAdapter;
import dranerio.citycinema.ui.dto.CommonItems;
import dranerio.citycinema.ui.dto.GlobalItem;
import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.parser.DataParser;
import dranerio.citycinema.ui.utils.ImageLoader;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

public class ScheduleDateActivity extends BaseActivity implements CustomDialogFragment.CustomDialogListener{

    private static final String TAG = LogUtils.makeLogTag(ScheduleDateActivity.class);
    /**
     * Booking state received as extra "data", updated by a row tap, and forwarded unchanged to
     * whichever activity comes next.
     */
    private GlobalItem _gItem;
    private ListView listView;
    /**
     * Stays null until a response parses to a non-empty list, and is replaced with a new adapter
     * on each such response.
     */
    private DateAdapter adapter=null;
    private ArrayList<CommonItems> _list;
    /**
     * Only 1 and 2 start a load or a navigation; any other value, including the default 0, loads
     * nothing.
     */
    int reqFrom=0;
    private EditText etSearch;
    private ImageLoader imageLoader;
    private boolean isBackOption;
    CustomDialogFragment cdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any load starts so that every error path in loadDATA and its callbacks
        // has a dialog to report through.
        cdf = new CustomDialogFragment(getSupportFragmentManager());
        _gItem=(GlobalItem)getIntent().getSerializableExtra("data");

        // Bundle.getInt yields 0 when "reqfrom" is absent, and that value loads nothing.
        reqFrom= getIntent().getExtras().getInt("reqfrom");
        isBackOption=getIntent().getExtras().getBoolean("isBack");

        setLayoutView(R.layout.common_list_layout);
        _list = new ArrayList<CommonItems>();
        listView = (ListView)findViewById(R.id.lvCommon);
        listView.setOnItemClickListener(onItemClickListener);
        screenTracker(getResources().getString(R.string.schedule_date));

        // Must come last, because both loaders read reqFrom and _gItem and fill listView, all of
        // which are set above.
        loadDATA();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the screen view each time the activity returns to the foreground.
        screenTracker(getResources().getString(R.string.schedule_date));
    }


    @Override
    public void onActionBarBackButtonPress(){

        // With the back option set, this screen is replaced by TicketNewActivity carrying the
        // current _gItem, including any date fields a row tap already wrote.
        if(isBackOption){

            Intent intent = new Intent(this, TicketNewActivity.class);
            intent.putExtra("data",_gItem);
            startActivity(intent);
            finish();

        }
        else {
            finish();
        }


    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Same routing as the action bar back button: with the option set, TicketNewActivity is
        // reopened with _gItem before this activity finishes.
        if(isBackOption){
            Intent intent = new Intent(this, TicketNewActivity.class);
            intent.putExtra("data",_gItem);
            startActivity(intent);
            finish();

        }else finish();
    }
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                // The row object comes from the adapter, so it reflects any active filter; field1
                // is stored untrimmed as showdate, while field2 and field4 are trimmed into day
                // and daydate.
                CommonItems _item = (CommonItems)listView.getItemAtPosition(position);
                _gItem.showdate=_item.getField1();
                _gItem.day=_item.getField2().trim();
                _gItem.daydate=_item.getField4().trim();

                // For example, movie "X" and date "Y" give the action "Movie Name :X,Show Date
                // :Y".
                String action="Movie Name :"+_gItem.moviename+",Show Date :"+_gItem.showdate;
                eventTracker(getResources().getString(R.string.schedule_date), action);
                // This activity is not finished here, so going back from the next screen returns
                // to the date list.
                if(reqFrom==1){

                    Intent intent = new Intent(ScheduleDateActivity.this, MovieActivity.class);
                    intent.putExtra("data",_gItem);
                    startActivity(intent);

                }else if(reqFrom==2){

                    Intent intent = new Intent(ScheduleDateActivity.this, VenueShowTimeActivity.class);
                    intent.putExtra("data",_gItem);
                    startActivity(intent);



                }

            } catch (Exception e) {
                // Any exception while reading the row or starting the next screen ends here and
                // shows the generic alert.
                cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);
            }
        }
    };

    /**
     * Dispatches on reqFrom; an exception while building or starting either request is reported as
     * the generic alert.
     */
    private void loadDATA(){
        try {
            if(reqFrom==1){
                loadDATA1();
            }else if(reqFrom==2){
                loadDATA2();
            }


        }catch (Exception e) {
            cdf.setContent( R.string.dialog_title_alert, R.string.default_error, false, true);
        }
    }
    private void loadDATA1(){
        // When offline, no request is sent and only the connection alert is shown.
        if(!Utils.isOnline(this)){
            cdf.setContent(R.string.dialog_title_alert, R.string.connection_error, false, true);
        }else {
            // The date URL for code 1 is built from a one-element array holding the venue id.
            String[] arr={_gItem.venueid};
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(getApplicationContext(), Urls.getDateURL(getApplicationContext(),arr), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // The progress view appears when the request starts and is hidden in onFinish
                    // whatever the outcome.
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
                        if(content!=null){

                            // A non-empty result binds a fresh adapter and clears its filter; an
                            // empty list shows date_error and a null body shows the generic alert.
                            ArrayList<CommonItems> list1 = DataParser.date(content);

                            super.onSuccess(content);

                            if (list1.size() != 0) {
                                adapter = new DateAdapter(ScheduleDateActivity.this, R.layout.common_list_item_layout, list1, reqFrom);
                                listView.setAdapter(adapter);
                                adapter.clearFilter();
                            }else {
                                cdf.setContent(R.string.dialog_title_alert, R.string.date_error, false, true);
                            }

                        }else {
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        }
                    } catch (IndexOutOfBoundsException  e) {
                        // An IndexOutOfBoundsException from parsing or binding is reported as the
                        // generic alert.
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                    }
                    super.onSuccess(content);
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    if(content!=null){
                        // A failure body of "STO" after trimming selects the timeout message; any
                        // other body, or none, gives the generic alert.
                        if(content.trim().equals("STO")){
                            cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
                        }else {
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        }
                    }else {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                    }
                    super.onFailure(error, content);
                }
            });
        }

    }

    private void loadDATA2(){
        if(!Utils.isOnline(this)){
            cdf.setContent(R.string.dialog_title_alert, R.string.connection_error, false, true);
        }else {
            // Two slots are allocated but only the first is filled with the external movie id, so
            // the second stays null when the URL is built.
            String[] arr=new String[2];
            arr[0]=_gItem.externalMid;
            LogUtils.LOGD(TAG,Urls.getDate1URL(getApplicationContext(),arr));
            AsyncHttpClient client = new AsyncHttpClient();
            client.get(getApplicationContext(), Urls.getDate1URL(getApplicationContext(),arr), new AsyncHttpResponseHandler() {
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
                        if(content!=null){

                            ArrayList<CommonItems> list1 = DataParser.date(content);

                            super.onSuccess(content);

                            // The same binding as loadDATA1, except that an empty list reports
                            // time_error1 instead of date_error.
                            if (list1.size() != 0) {
                                adapter = new DateAdapter(ScheduleDateActivity.this, R.layout.common_list_item_layout, list1, reqFrom);
                                listView.setAdapter(adapter);
                                adapter.clearFilter();
                            }else {
                                cdf.setContent(R.string.dialog_title_alert, R.string.time_error1, false, true);
                            }

                        }else {
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                    }
                    super.onSuccess(content);
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    if(content!=null){
                        // Failure handling matches loadDATA1: a trimmed "STO" selects the timeout
                        // alert and anything else gives the generic alert.
                        if(content.trim().equals("STO")){
                            cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false, true);
                        }else {
                            cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                        }
                    }else {
                        cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, true);
                    }
                    super.onFailure(error, content);
                }
            });
        }

    }
    // search list here

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Passes the typed text to the adapter's filter, which then narrows the rows that
            // listView shows.
            adapter.getFilter().filter(s);
        }
    };

    /**
     * Dialog button presses take no action on this screen.
     */
    @Override
    public void onDialogPositiveClick(android.support.v4.app.DialogFragment dialog, int tagid) {

    }

    @Override
    public void onDialogNegativeClick(android.support.v4.app.DialogFragment dialog, int tagid) {

    }
}
