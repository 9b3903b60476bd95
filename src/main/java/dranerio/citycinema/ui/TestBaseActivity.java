/*
 * Base screen that gives subclasses a custom action bar, a right-hand navigation drawer and a
 * blocking progress dialog; subclasses add their own content to the base layer through
 * setLayoutView. The drawer's entries are rebuilt from the stored login keys in Preferences on
 * every resume and after sign-out. A tap only records the chosen label and closes the drawer, and
 * the drawer-closed callback then acts on it. Choosing Update Profile asks for the password, posts
 * it with the stored email to the login URL, saves the returned account fields and opens
 * ProfileUpdateActivity. Each request shows the progress dialog at start and hides it on finish,
 * on error and on pause.
 */
package dranerio.citycinema.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

public class TestBaseActivity extends AppCompatActivity implements CustomInputDialogFragment.CustomInputDialogListener, CustomDialogFragment.CustomDialogListener {
	private static final String TAG = LogUtils.makeLogTag(TestBaseActivity.class);
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private RelativeLayout mDrawerView;
	private View mProgressView;
	private RelativeLayout baselayer;
	private Preferences sharpref;
	private TextView tvLoggedUser;
	private RelativeLayout rlLoggedUser;
	/**
	 * Label of the last tapped drawer entry, kept until the drawer finishes closing and then
	 * cleared.
	 */
	private String cSelectList;
	/**
	 * Parallel to menu_icon: the entry at index i uses the icon at the same index, so both arrays
	 * must stay the same length and order.
	 */
	String[] menus = {"Update Profile", "Sign Out", "Sign In", "Create Account", "Forgot Password", "Help", "Contact Us", "About Us"};
	int[] menu_icon = {R.drawable.update_profile, R.drawable.signout_pressed, R.drawable.update_profile, R.drawable.create_account, R.drawable.signout_pressed, R.drawable.help_pressed, R.drawable.contact_us, R.drawable.aboutus_pressed};
	private Menu actionbarMainMenu;
	private LayoutInflater inflaterContent;
	private RelativeLayout llMenu;
	private RelativeLayout llBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity);
		sharpref = new Preferences(this);
		// Created before any request can start, so showProgressView and hideProgressView find a
		// dialog once onCreate has run.
		prgDlg = new ProgressDialog(this);
		baselayer = (RelativeLayout) findViewById(R.id.base_layer);
		inflaterContent = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setupActionBar();
		setupNavigationDrawer();
	}
	public void setLayoutView(int layout){
		// Passing baselayer as the root attaches the inflated layout to it, so a subclass's views
		// sit inside the base layout under the action bar.
		inflaterContent.inflate(layout, baselayer);
	}

	private void setupActionBar(){
	    // Disable the Default ActionBar Title
	    getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM );
	    ActionBar.LayoutParams  layoutParams  = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER );

	    // Inflate the custom view
	    LayoutInflater i = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    View actionbarView = i.inflate( R.layout.custom_action_view, null );

	    // Set custom view onto actionbar
	    getSupportActionBar().setCustomView(actionbarView, layoutParams);
		titleTV = (TextView) actionbarView.findViewById(R.id.title);
		llMenu = (RelativeLayout) actionbarView.findViewById(R.id.llMenu);
		llBack = (RelativeLayout) actionbarView.findViewById(R.id.llBack);
		imgLogo = (ImageView) actionbarView.findViewById(R.id.imgLogo);
		llBack.setOnClickListener(OnActionBarBackClickListener);
		llMenu.setOnClickListener(OnActionBarMenuClickListener);
		// The check uses the runtime subclass name, so only a subclass named exactly
		// TicketNewActivity gets the menu button and logo; every other screen gets the back button
		// and its own title.
		if(getClass().getSimpleName().equals("TicketNewActivity")){
			llBack.setVisibility(View.INVISIBLE);
			llMenu.setVisibility(View.VISIBLE);
			imgLogo.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.INVISIBLE);
		}else{
			llBack.setVisibility(View.VISIBLE);
			llMenu.setVisibility(View.INVISIBLE);
			titleTV.setVisibility(View.VISIBLE);
			imgLogo.setVisibility(View.INVISIBLE);
			titleTV.setText(this.getTitle());
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}
	private void setupNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerView = (RelativeLayout) findViewById(R.id.right_drawer);
        tvLoggedUser = (TextView)findViewById(R.id.tvLoggedUser);
        rlLoggedUser = (RelativeLayout)findViewById(R.id.rlLoggedUser);
        // The toggle also serves as the drawer listener, which is how onDrawerClosed receives the
        // close that DrawerItemClickListener triggers.
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_app_menu, /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description */
                R.string.drawer_close /* "close drawer" description */
        ) {
            // The selected menu entry is acted on once the drawer has closed
            public void onDrawerClosed(View view) {
				// A "Home" label is matched below but is not in menus, so a tap on the list never
				// reaches that branch.
				if(cSelectList != null){
					if(cSelectList.equals("Sign In")){
						Intent intent = new Intent(TestBaseActivity.this, LoginActivity.class);
						intent.putExtra("fromScreen", 3);
						startActivity(intent);
					}else if(cSelectList.equals("Update Profile")){
						// The password typed here comes back through onInputDialogPositiveClick,
						// which acts only on tag id 1.
						new CustomInputDialogFragment(getSupportFragmentManager()).setContent("alert",true,false,1);
					}else if(cSelectList.equals("Sign Out")){

						// Removing both keys makes setupDrawerList treat the user as logged out,
						// so the next line hides the header and swaps in the sign-in entries.
						sharpref.removePref("LOGGEDINID");
						sharpref.removePref("LOGGEDINEMAIL");

						setupDrawerList();
					}else if(cSelectList.equals("Create Account")){
						Intent intent = new Intent(TestBaseActivity.this, RegistrationActivity.class);
						startActivity(intent);
					}else if(cSelectList.equals("Forgot Password")){
						Intent intent = new Intent(TestBaseActivity.this, ForgotPassword.class);
						startActivity(intent);
					}else if(cSelectList.equals("Home")){
						TicketNewActivity tna = new TicketNewActivity();
						Intent intent = new Intent(TestBaseActivity.this, TicketNewActivity.class);
						intent.putExtra("data", tna._gItem);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				// The string "null" matches none of the labels above, so a later close with no new
				// tap does nothing.
				cSelectList="null";
            }

            public void onDrawerOpened(View drawerView) {
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerShadow(R.drawable.shadow, Gravity.START);
        // Locked closed, the drawer cannot be opened by a swipe; it opens only through openDrawer
        // in the action bar menu button's listener.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Runs on every resume and after sign-out, each time building fresh lists and a new adapter
	 * from the current login keys.
	 */
	private void setupDrawerList() {
        mDrawerList = (ListView) findViewById(R.id.lvdrawer);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// The header needs both the ID and email keys, while the entry filter below tests only
		// LOGGEDINID.
		if(sharpref.getPref("LOGGEDINID") != null && sharpref.getPref("LOGGEDINEMAIL") != null){
			tvLoggedUser.setText(sharpref.getPref("LOGGEDINEMAIL"));
			tvLoggedUser.setVisibility(View.VISIBLE);
			rlLoggedUser.setVisibility(View.VISIBLE);
		}else{
			tvLoggedUser.setVisibility(View.GONE);
			rlLoggedUser.setVisibility(View.GONE);
		}
		final ArrayList<String> aList = new ArrayList<String>();
		final ArrayList<Integer> aImgList = new ArrayList<Integer>();
		// Account entries are shown or hidden depending on whether a user is logged in
		for(int i=0; i<menus.length; i++){
			// With LOGGEDINID set, Sign Out and Update Profile are kept and Sign In, Create
			// Account and Forgot Password are dropped; without it, the reverse. Help, Contact Us
			// and About Us always pass. For example, when logged out the list is Sign In, Create
			// Account, Forgot Password, Help, Contact Us, About Us, and each keeps its original
			// icon index.
			if((!menus[i].equals("Sign Out") || sharpref.getPref("LOGGEDINID") != null) && (!menus[i].equals("Update Profile") || sharpref.getPref("LOGGEDINID") != null) && ((!menus[i].equals("Forgot Password") && !menus[i].equals("Create Account") && !menus[i].equals("Sign In")) || sharpref.getPref("LOGGEDINID") == null)){
				aList.add(menus[i]);
				aImgList.add(menu_icon[i]);
			}
		}
		mDrawerList.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one and inflates the row layout only
				// when none is given.
				if (convertView == null) {
					convertView = View.inflate(TestBaseActivity.this, R.layout.slide_m_layout, null);
				}
				TextView text = (TextView) convertView.findViewById(R.id.menu);
				ImageView icons = (ImageView) convertView.findViewById(R.id.icons);
				text.setText(aList.get(position));
				icons.setImageResource(aImgList.get(position));
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return aList.get(position);
			}

			// Get the number of menu entries
			@Override
			public int getCount() {
				return aList.size();
			}
		});
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// getItem returns the label string, so this reads the filtered entry's text, not its
			// index in menus.
			cSelectList = (String) mDrawerList.getItemAtPosition(position);
			// The selection is acted on in onDrawerClosed, not here, so nothing happens until the
			// drawer has fully closed.
			if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
				mDrawerLayout.closeDrawer(mDrawerView);
			}
		}
	}
	/**
	 * The custom layout is set after show, and cancel is turned off so the user cannot dismiss the
	 * dialog while a request runs.
	 */
	public void showProgressView() {
		if (prgDlg != null){
			prgDlg.show();
			prgDlg.setCancelable(false);
			prgDlg.setContentView(R.layout.progress_dialog);
		}
	}

	public void hideProgressView() {
		if (prgDlg != null)
			prgDlg.dismiss();
	}

	@Override
	protected void onPause() {
		// Hidden before pausing so that a dialog left open by a pending request does not stay over
		// the screen being left.
		hideProgressView();
		super.onPause();
	}


	@Override
	protected void onResume() {
		// Rebuilding here picks up a login or logout made on another screen before this one is
		// shown again.
		setupDrawerList();
		super.onResume();
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {

	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {

	}
	private TextView titleTV;
	private ImageView imgLogo;
	private ProgressDialog prgDlg;
	private View.OnClickListener OnActionBarBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onActionBarBackButtonPress();
		}
	};

	private View.OnClickListener OnActionBarMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
				mDrawerLayout.closeDrawer(mDrawerView);
			} else {
				mDrawerLayout.openDrawer(mDrawerView);
			}
		}
	};

	public void onActionBarBackButtonPress(){
		finish();
	}
	@Override
	public void onInputDialogPositiveClick(DialogFragment dialog, int tagid,
			Object output) {
		if(tagid == 1){
			// An empty password keeps the dialog open with a toast; a non-empty one closes it and
			// starts the request.
			if(TextUtils.isEmpty(output.toString())){
				Toast.makeText(TestBaseActivity.this, "Please, supply a password", Toast.LENGTH_SHORT).show();
			}else{
				dialog.dismiss();
				loadDATA(output.toString());
			}

		}
	}

	@Override
	public void onInputDialogNegativeClick(DialogFragment dialog, int tagid,
			Object output) {


	}


	private void loadDATA(String password) {

		// Created first so that every failure branch below, including the outer catch, can show an
		// alert through the same fragment.
		final CustomDialogFragment cdf = new CustomDialogFragment(getSupportFragmentManager());
		try{
			if(TextUtils.isEmpty(password)){
			Toast.makeText(TestBaseActivity.this, "Please, supply a password", Toast.LENGTH_SHORT).show();
		}else{
			if(!Utils.isOnline(TestBaseActivity.this)){
				cdf.setContent(R.string.dialog_title_alert,R.string.connection_error,false,true);
			}else{
				String[] arr = new String[]{ Urls.strVersion , sharpref.getPref("LOGGEDINEMAIL") , password , "true"};
				String strFormatString = TextUtils.join("|", arr);
				LogUtils.LOGD(TAG,Urls.loginUser(getApplicationContext()));
				RequestParams	requestParams = new RequestParams();
				requestParams.put("d", strFormatString);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(Urls.loginUser(getApplicationContext()), requestParams , new AsyncHttpResponseHandler() {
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
												super.onSuccess(content);
												LogUtils.LOGD(TAG,content);
												if(!content.trim().equals("0")){
													String[] strSplit = content.split(":");
													sharpref.setPref("LOGGEDINID",strSplit[0]);
													sharpref.setPref("LOGGEDINEMAIL",strSplit[2]);
													sharpref.setPref("LOGGEDINNAME",strSplit[1]);
													sharpref.setPref("USERDETAILS",strSplit[3]);
													sharpref.commit();
													Intent intent = new Intent(TestBaseActivity.this, ProfileUpdateActivity.class);
													startActivity(intent);
								                }
												else{
													hideProgressView();
													cdf.setContent(R.string.dialog_title_alert,R.string.error_incorrect_email,false,false);
								                }
				            		}else{
										hideProgressView();
										cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,false);
				            		}
								} catch (IndexOutOfBoundsException e) {
									hideProgressView();
									cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,false);
				            	}
				                super.onSuccess(content);
				            }

				            @Override
				            public void onFailure(Throwable error, String content) {
				               if(content != null){
				                // A content of "STO" selects the timeout message; any other
				                // content, or none, gets the general error.
				                if(content.trim().equals("STO"))
										cdf.setContent(R.string.dialog_title_alert,R.string.timeout_error,false,false);
								    else
										cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,false);
				               }else{
									cdf.setContent(R.string.dialog_title_alert,R.string.default_error,false,false);
								}
								hideProgressView();
				                super.onFailure(error, content);
				            }
				        });
			}
		}
	}catch (Exception e) {
		cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false, false);
	}

}

}
