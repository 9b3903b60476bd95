/*
 * A base screen for the app's activities: it hosts a custom action bar and a right-side navigation
 * drawer, and places each subclass's content inside a shared container. On every resume,
 * loadListView rebuilds the drawer menu from the running subclass's simple class name and the
 * login values in Preferences. A drawer item click only records its label in cSelectList and
 * closes the drawer; the drawer-closed callback then starts the matching screen or dialog. Profile
 * and loyalty requests ask for a password in an input dialog, which hands it to loadDATA; loadDATA
 * posts a pipe-joined request and stores the caret-separated reply in Preferences. The class also
 * provides analytics hits, a shared progress dialog, and conversions between Intent and
 * fragment-argument Bundles.
 */
package dranerio.citycinema.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.AsyncHttpResponseHandler;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

/**
 * 
 * @name Base Activity  This is implemetation of base Activity with Navigation Drawer
 *
 */
public class BaseActivity extends  AppCompatActivity implements CustomInputDialogFragment.CustomInputDialogListener,CustomDialogFragment.CustomDialogListener {
	private static final String TAG = LogUtils.makeLogTag(BaseActivity.class);
	/**
	 * {@link DrawerLayout} - hold the view of the Navigation Drawer
	 */
	private DrawerLayout mDrawerLayout;
	/**
	 * baselayer is the container that setLayoutView inflates subclass layouts into; rlLoggedUser
	 * is the drawer header that shows the signed-in email.
	 */
	private RelativeLayout baselayer,rlLoggedUser;
	/**
	 * mDrawerView is the drawer panel itself; it is passed to every open, close and isDrawerOpen
	 * call.
	 */
	private RelativeLayout llBack,llMenu,mDrawerView;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ImageView imgLogo ;
	private Tracker mTracker;
	/**
	 * Label of the drawer item last tapped; it is set on click and consumed when the drawer
	 * finishes closing.
	 */
	private String cSelectList;
	private LayoutInflater inflater;
	/**
	 * Holds the login values LOGGEDINID, LOGGEDINEMAIL, LOGGEDINNAME, USERDETAILS and the
	 * ISLOYALTYPROGRAM flag that drive the menu and requests.
	 */
	private Preferences sharpref;
	private TextView titleTV,tvLoggedUser;
	/**
	 * One progress dialog, created in onCreate and shared by every request this activity starts.
	 */
	private ProgressDialog prgDlg;
	/**
	 * Fill the List item 
	 */
	 String[] menus = { "Update Profile", "Sign Out", "Sign In", "New Registration", "Forgot Password", "Home", "Contact Us", "About Us" };
	 /**
	  * Parallel to menus: the icon at index i goes with the label at index i, and loadListView
	  * reads both arrays by the same index.
	  */
	 int[] menu_icon= {R.drawable.update_profile, R.drawable.signout_pressed, R.drawable.update_profile, R.drawable.create_account, R.drawable.signout_pressed, R.drawable.ic_home, R.drawable.contact_us, R.drawable.aboutus_pressed};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity);
	    // The tracker must be set here, before any screenTracker or eventTracker call, or those
	    // calls fail on a null field.
	    mTracker = TicketnewApplication.getDefaultTracker();
	    sharpref = new Preferences(this);
		baselayer = (RelativeLayout) findViewById(R.id.base_layer);
		this.inflater = (LayoutInflater) getBaseContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// create progress dialog
		prgDlg = new ProgressDialog(this, R.style.customDialogStyle);
		/**
		 * setup just the drawer for the entry level activities
		 */
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerView = (RelativeLayout) findViewById(R.id.right_drawer);
		rlLoggedUser = (RelativeLayout)findViewById(R.id.rlLoggedUser);
		tvLoggedUser = (TextView)findViewById(R.id.tvLoggedUser);
		// Set up the custom action bar.
		setupActionBar();
		// The toggle's drawer-closed callback is where menu choices take effect, using the label
		// left in cSelectList by DrawerItemClickListener.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_app_menu,
				R.string.drawer_open, R.string.drawer_close) {

				public void onDrawerClosed(View view) {
					if ( cSelectList != null) {
					// String comparisons against the labels set in loadListView, so a renamed
					// label must change in both places.
					if ( cSelectList.equals("Sign In")) {
						Intent intent = new Intent(BaseActivity.this,LoginActivity.class);
					    // fromScreen value 3 tells LoginActivity it was opened from the drawer.
					    intent.putExtra("fromScreen",3);
						startActivity(intent);
					}else if ( cSelectList.equals("Update Profile")) {
						// The last argument is the tag that comes back to
						// onInputDialogPositiveClick: 1 leads to profile update, 2 to the loyalty
						// card.
						new  CustomInputDialogFragment(getSupportFragmentManager()).setContent("alert", true, false, 1);			
					}else if ( cSelectList.equals("Loyalty Card")) {
						new CustomInputDialogFragment(getSupportFragmentManager()).setContent("alert", true, false, 2);
			    	    
    				}else if ( cSelectList.equals("Sign Out")) {
						// Sign-out clears only the id and email, then rebuilds the list so the
						// drawer at once shows the signed-out items and hides the email header.
						sharpref.removePref("LOGGEDINID");
						sharpref.removePref("LOGGEDINEMAIL");
						loadListView();
					}else if ( cSelectList.equals("New Registration")) {
						Intent intent = new Intent(BaseActivity.this,RegistrationActivity.class); 
						startActivity(intent);
					}else if ( cSelectList.equals("Forgot Password")) {
						Intent intent = new Intent(BaseActivity.this,ForgotPassword.class);
						startActivity(intent);
					}else if ( cSelectList.equals("Home")) {
						TicketNewActivity tna = new TicketNewActivity();
						Intent intent = new Intent(BaseActivity.this,TicketNewActivity.class);
						intent.putExtra("data", tna._gItem);
						// CLEAR_TOP brings back an existing TicketNewActivity and finishes the
						// screens above it, rather than stacking a new home.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else if ( cSelectList.equals("Help")) {
						
					}else if ( cSelectList.equals("Contact Us")) {
						Intent intent = new Intent(BaseActivity.this,ContactActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					    startActivity(intent);	
					}else if ( cSelectList.equals("About Us")) {
						Intent intent = new Intent(BaseActivity.this,AboutActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(intent);
					}
					
					}
					// Resetting the label means a later close, such as one from the menu button,
					// does not repeat the action.
					cSelectList = "null";	

				}


				public void onDrawerOpened(View drawerView) {
				}
			};
			mDrawerLayout.setDrawerShadow(R.drawable.shadow, GravityCompat.START);
			// Locked closed stops swipe gestures from opening the drawer; the menu button still
			// opens it with openDrawer.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mDrawerLayout.setDrawerListener(mDrawerToggle);
		}

		/**
		 * Screen name Tracker Analytics 
		 * 
		 * @param name
		 */
	    public void screenTracker(String name) {
	        // Sets the screen name on the tracker, then sends a screen-view hit that carries that
	        // name.
	        Log.e(TAG, "Setting screen name: " + name);
	        mTracker.enableExceptionReporting(true);
	        mTracker.setScreenName(name);
	        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	    }
		/**
		 * Sends an event hit with only a category and an action; no label or value is set.
		 */
		public void eventTracker(String category,String action){
			mTracker.send(new HitBuilders.EventBuilder()
	        .setCategory(category)
	        .setAction(action)
	        .build());
		}
	
		/**
		 * Sets Custom Action Bar
		 */
		private void setupActionBar() {
		// DISPLAY_SHOW_CUSTOM replaces the standard title and home areas with the inflated
		// custom_action_view.
		getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		final android.support.v7.app.ActionBar.LayoutParams params = new android.support.v7.app.ActionBar.LayoutParams(
				android.support.v7.app.ActionBar.LayoutParams.FILL_PARENT,
				android.support.v7.app.ActionBar.LayoutParams.FILL_PARENT,
				Gravity.CENTER);

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionbarView = inflater.inflate(R.layout.custom_action_view,null);
        titleTV=(TextView)actionbarView.findViewById(R.id.title);
        imgLogo=(ImageView)actionbarView.findViewById(R.id.imgLogo);
        llMenu=(RelativeLayout)actionbarView.findViewById(R.id.llMenu);
        llBack=(RelativeLayout)actionbarView.findViewById(R.id.llBack);
        // The activity title as it stands at onCreate; later titles arrive through the setTitle
        // override.
        titleTV.setText(getTitle());
        llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			     // The menu button toggles the drawer, which works even though swiping is locked.
			     if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
			    	mDrawerLayout.closeDrawer(mDrawerView);
			      } else {
			    	mDrawerLayout.openDrawer(mDrawerView);
			      }
			}
		});
        
        llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onActionBarBackButtonPress();
				
			}
		});
        
        getSupportActionBar().setCustomView(actionbarView, params);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

	}
	
	 /**
     * Hide the Navigation Drawer contacts object on Home Page no Need a other way Navigation 
     */
 
	public void hideNavDrawer() {
		// INVISIBLE rather than GONE keeps the button's space in the action bar, so the layout
		// does not shift.
		llMenu.setVisibility(View.INVISIBLE);
	}
	  /**
     * load Drawer List based on activity
     */
	private void loadListView() {
		// The menu is chosen from the runtime subclass name, so renaming a subclass silently moves
		// it into the default branch.
		final String currentActivityName = this.getClass().getSimpleName();
		if ( currentActivityName.equals("TicketNewActivity")) {
			titleTV.setVisibility(View.INVISIBLE);
			imgLogo.setVisibility(View.VISIBLE);
			llBack.setVisibility(View.INVISIBLE);
			llMenu.setVisibility(View.VISIBLE);
			// Home screen: signed-out users get account actions; signed-in users get profile
			// items, plus Loyalty Card when ISLOYALTYPROGRAM is not "0".
			if (sharpref.getPref("LOGGEDINID")==null) {
			menus = new String[]{ "Sign In", "New Registration", "Forgot Password", "Contact Us", "About Us" };
			menu_icon = new  int[]{ R.drawable.update_profile, R.drawable.create_account, R.drawable.signout_pressed, R.drawable.contact_us, R.drawable.aboutus_pressed};
			}else{
			if (sharpref.getPref("ISLOYALTYPROGRAM").equals("0")) {	
				menus = new String[]{ "Update Profile",  "Sign Out", "Contact Us", "About Us" };
				menu_icon = new  int[]{ R.drawable.update_profile, R.drawable.signout_pressed, R.drawable.contact_us, R.drawable.aboutus_pressed};
		    }else {
				menus = new String[]{ "Update Profile", "Loyalty Card", "Sign Out", "Contact Us", "About Us" };
				menu_icon = new  int[]{ R.drawable.update_profile, R.drawable.loyalty_pressed, R.drawable.signout_pressed, R.drawable.contact_us, R.drawable.aboutus_pressed};
			
			 }
			} 


		} else if ( currentActivityName.equals("BookingInfoActivity") || currentActivityName.equals("WebViewActivity") ) {
			// These screens show only a back button; the menu arrays keep their earlier values,
			// but the menu button is hidden.
			llBack.setVisibility(View.VISIBLE);
			llMenu.setVisibility(View.INVISIBLE);
		}else {
			llBack.setVisibility(View.VISIBLE);
			llMenu.setVisibility(View.VISIBLE);
			// Every other screen gets Home, Contact Us and About Us, with a back button.
			menus = new String[]{ "Home", "Contact Us", "About Us" };
			menu_icon = new  int[]{ R.drawable.ic_home, R.drawable.contact_us, R.drawable.aboutus_pressed};
		}
	
		mDrawerList = (ListView) findViewById(R.id.lvdrawer);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// The email header appears only when both id and email are stored; after sign-out neither
		// exists, so it is hidden.
		if (sharpref.getPref("LOGGEDINID")!=null && sharpref.getPref("LOGGEDINEMAIL") != null) {
			tvLoggedUser.setText(sharpref.getPref("LOGGEDINEMAIL"));
			rlLoggedUser.setVisibility(View.VISIBLE);
			tvLoggedUser.setVisibility(View.VISIBLE);
		} else  {
			rlLoggedUser.setVisibility(View.GONE);
			tvLoggedUser.setVisibility(View.GONE);
		}

		// The labels and icons are copied into lists, so the adapter below reflects the menu as it
		// was when built; a menu change needs another loadListView call.
		final ArrayList<String> aList = new ArrayList<String>();
		final ArrayList<Integer> aImgList =new ArrayList<Integer>(); 

		// Loops over menus.length and indexes menu_icon with the same i, so every branch above
		// must set both arrays with equal lengths.
		for (int i = 0; i < menus.length; i++) {
			aList.add(menus[i]);
			aImgList.add(menu_icon[i]);
		}

		final BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return aList.size();
			}

			@Override
			public Object getItem(int i) {
				return aList.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				// Reuses the recycled row view when one is given and inflates slide_m_layout only
				// for a new row.
				if (view == null) {
					view = View.inflate(BaseActivity.this, R.layout.slide_m_layout,
							null);
				}
				TextView text = (TextView) view.findViewById(R.id.menu);
				ImageView icons = (ImageView) view.findViewById(R.id.icons);

				text.setText(aList.get(i));
				icons.setImageResource(aImgList.get(i));
				return view;
			}

			
		};

		mDrawerList.setAdapter(adapter);
			
	}

	/**
	 * List item click listener 
	 */

	private class DrawerItemClickListener implements
	ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			
			// getItemAtPosition returns the adapter's label string for that row.
			cSelectList = (String) mDrawerList.getItemAtPosition(position);
			// Only records the choice and closes the drawer; the action itself runs in
			// onDrawerClosed once the close completes.
			if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
				mDrawerLayout.closeDrawer(mDrawerView);
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Subclasses call this after onCreate to add their own layout into base_layer under the shared
	 * action bar and drawer.
	 */
	public void setLayoutView(int id){
		inflater.inflate(id, baselayer);
	}
	@Override
	public void setTitle(CharSequence title) {
		// Keeps the custom title view in step with the activity title; titleTV exists only after
		// setupActionBar has run in onCreate.
		titleTV.setText(title);
		super.setTitle(title);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Matches the toggle's indicator to the drawer's state once the activity, and any restored
		// state, is set up.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mDrawerToggle.onConfigurationChanged(newConfig);
	}



	@Override
	protected void onResume() {
		// The drawer is rebuilt on every resume, so a sign-in or sign-out done on another screen
		// is shown on return.
		loadListView();
		super. onResume();
	}
	public void sendView(String screenName) {
		
	}

	public void sendEvent(String category, String action, String label,
			Long value) {
		
	}

	public void sendTiming(String category, long intervalInMilliseconds,
			String name, String label) {
		
	}
	@Override
	public void onStart() {
	    super.onStart();
	}

	@Override
	public void onStop() {
	    super.onStop();
	}

	  /** Converts the data and extras of an {@link Intent} into arguments for a
	   * {@link android.support.v4.app.Fragment}.
	   *
	   * @return a new {@link Bundle}, never null.
	   *
	   * @see #fragmentArgumentsToIntent(android.os.Bundle)
	   */
	  protected static Bundle intentToFragmentArguments(Intent intent) {

	    // Always returns a new Bundle; with a null intent it stays empty.
	    Bundle arguments = new Bundle();
	    if (intent == null) {
	      return arguments;
	    }

	    final Uri data = intent.getData();
	    if (data != null) {
	      // The intent's data Uri is kept under the key "_uri" so fragmentArgumentsToIntent can
	      // restore it as data.
	      arguments.putParcelable("_uri", data);
	    }

	    final Bundle extras = intent.getExtras();
	    if (extras != null) {
	      arguments.putAll(intent.getExtras());
	    }

	    return arguments;
	  }

	  /** Converts any arguments supplied to this {@link android.support.v4.app.Fragment} into an
	   * {@link Intent} that can be used to start a new {@link android.app.Activity}.
	   *
	   * @return a new {@link Intent}, never null.
	   */
	  public static Intent fragmentArgumentsToIntent(Bundle arguments) {
	    Intent intent = new Intent();
	    if (arguments == null) {
	      return intent;
	    }

	    final Uri data = arguments.getParcelable("_uri");
	    if (data != null) {
	      intent.setData(data);
	    }

	    // All arguments become extras, and "_uri" is then removed so the Uri appears only as the
	    // intent's data; a Bundle from intentToFragmentArguments thus converts back to the same
	    // data and extras.
	    intent.putExtras(arguments);
	    intent.removeExtra("_uri");
	    return intent;
	  }

	/**
	 * Customalert dialog for buttons
	 * 
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog, int tagid) {					
	}

	/**
	 * Customalert dialog for buttons
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog, int tagid) {
		
	}

	/**
	 * Obtains the specified attributes from the current theme.
	 *
	 * @param themeAttr the theme attribute resource.
	 * @param attrs the specific attributes desired.
	 * @return the typed array holding the attribute values.
	 */
	protected TypedArray obtainStyledAttrsFromThemeAttr(Context context, int themeAttr, int[] attrs) {
	  TypedValue outValue = new TypedValue();
	  context.getTheme().resolveAttribute(themeAttr, outValue, true);
	  // The theme attribute resolves to a style resource id, and the requested attributes are then
	  // read from that style; the caller should recycle the returned TypedArray.
	  int styleResId = outValue.resourceId;
	  return context.obtainStyledAttributes(styleResId, attrs);
	}

	public void showProgressView() {
		try {
			if (prgDlg != null) {
				// show() comes first so that the custom progress_dialog layout set afterwards
				// replaces the content the dialog installs when first shown.
				prgDlg.show();
				prgDlg.setCancelable(false);
				prgDlg.setContentView(R.layout.progress_dialog);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void hideProgressView() {
		try {
			// Any exception on dismiss is swallowed, so calling this when nothing is showing, or
			// more than once, has no effect.
			if (prgDlg != null && prgDlg.isShowing()) {
				prgDlg.dismiss();
			}
		} catch (Exception e) {

		}
	}
	public void onActionBarBackButtonPress() {
		finish();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onPause() {
		// Dismissing here keeps the dialog from staying on screen while the activity is paused.
		hideProgressView();
		
		super.onPause();
	}
	
	public String getResourceString(int id)
	{
		return getResources().getString(id);
	}

	@Override
	public void onInputDialogPositiveClick(DialogFragment dialog, int tagid,
			Object input) {
		// Tags 1 and 2 come from the input dialogs opened in onDrawerClosed; an empty password
		// leaves the dialog open with a toast, and other tags do nothing.
		if (tagid == 1) {
			if ( TextUtils.isEmpty(input.toString())) {
	        	Toast.makeText(BaseActivity.this, "Please, supply a password", Toast.LENGTH_SHORT).show();					
			}else {
				dialog.dismiss();
				loadDATA(input.toString(),tagid,this);

			}
		 }else if (tagid ==2) {
			if ( TextUtils.isEmpty(input.toString())) {
	        	Toast.makeText(BaseActivity.this, "Please, supply a password", Toast.LENGTH_SHORT).show();					
			}else {
				dialog.dismiss();
				loadDATA(input.toString(),tagid,this);
			}
			
		 }

		
	}

	
	@Override
	public void onInputDialogNegativeClick(DialogFragment dialog, int tagid,
			Object input) {
	}
	/**
	 * Checks the password and connectivity, then posts a login request; the tagid decides what
	 * happens with a good reply, 1 opening profile update and 2 the loyalty card.
	 */
	public void loadDATA(String password,final int tagid,final Context context) {
		final  CustomDialogFragment cdf = new CustomDialogFragment(getSupportFragmentManager());
		try {
			if (TextUtils.isEmpty(password)) {
	        	Toast.makeText(context, "Please, supply a password", Toast.LENGTH_SHORT).show();					
			}else {
				if (!Utils.isOnline(context)) {
					cdf.setContent(R.string.dialog_title_alert, R.string.connection_error, false, true);
				}else {
					// Request fields in order: app version, stored email, password, and the
					// literal "true".
					String arr [] = { Urls.strVersion, sharpref.getPref("LOGGEDINEMAIL"), password,"true"};
					//				Joined the Request String with delimiter pipe [| ]
					String strFormatString = TextUtils.join("|",arr);
					if (strFormatString.split("\\|", -1).length != arr.length) {
						Toast.makeText(context, "Please, do not use | in your details", Toast.LENGTH_SHORT).show();
						return;
					}
					LogUtils.LOGD(TAG, Urls.loginUser(getApplicationContext()));
					RequestParams requestParams = new RequestParams();
					// The whole pipe-joined string travels as the single form parameter "d".
					requestParams.put("d", strFormatString);
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(Urls.loginUser(getApplicationContext()), requestParams,
							new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							// The progress dialog spans the request; onFinish hides it again.
							showProgressView();
							super.onStart();
						}
						@Override
						public void onFinish() {
							super.onFinish();
							hideProgressView();
						}
						@SuppressWarnings("deprecation")
						@Override 
						public void onSuccess(String content) {
							try {
								if (content != null) {
									super.onSuccess(content);	
									LogUtils.LOGD(TAG, content);
									// A reply of "0" means the login was refused; any other reply
									// is read as caret-separated fields.
									if ( ! content.trim().equals("0")) {
										String strSplit [] = content.split("\\^");
										// Field order: 0 id, 1 name, 2 email, 3 user details; for
										// tagid 2 also 4 loyalty flag, 5 card number, 7 card URL,
										// 8 points and 9 a message.
										sharpref.setPref("LOGGEDINID", strSplit[0]);
										sharpref.setPref("LOGGEDINEMAIL", strSplit[2]);
										sharpref.setPref("LOGGEDINNAME",strSplit[1]);
										sharpref.setPref("USERDETAILS", strSplit[3]);
										sharpref.commit();
										if (tagid ==1) {
											Intent intent = new Intent(context,ProfileUpdateActivity.class);	
											startActivity(intent);	
										}else if (tagid == 2) {
											// Flag "0" shows the loyalty subscription notice; flag
											// "1" with a non-blank card number opens
											// LoyaltyCardActivity, and otherwise field 9 is shown
											// as the message.
											if (strSplit[4].equals("0")) {
												cdf.setContent(R.string.dialog_title_alert, R.string.loyalty_sub, false, false);
											}else if (strSplit[4].equals("1")){
												if (strSplit[5].trim().length() > 0) {
        											Intent intent = new Intent(context,LoyaltyCardActivity.class);
        											intent.putExtra("lcardno", strSplit[5].trim());
        											intent.putExtra("lcardurl", strSplit[7].trim());
        											intent.putExtra("lcardpts", strSplit[8].trim());
        											startActivity(intent);
        										}else {
        											cdf.setContent(R.string.dialog_title_alert, strSplit[9], false, false);
        										}
												
											}
											
											
										}
									}else{
										hideProgressView();
										cdf.setContent(R.string.dialog_title_alert, R.string.error_incorrect_email, false,false);
									}
								}else {
									hideProgressView();
									cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,false);
								}
							} catch (IndexOutOfBoundsException e) {
								hideProgressView();
								cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,false);
							}									

							super.onSuccess(content);
						}



						@Override 
						public void onFailure(Throwable error, String content) {
							if (content != null ) {

								// A failure body of "STO" shows the timeout message; any other
								// body, or none, shows the default error.
								if (content.trim().equals("STO") ) {
									cdf.setContent(R.string.dialog_title_alert, R.string.timeout_error, false,false);	
								}else {
									cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,false);
								}									
							}else { 
								cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,false);
							}
							hideProgressView();
							super.onFailure(error, content);
						}

					});		
				}
			}
			
		} catch (Exception e) {
			// Any exception while building or sending the request ends in the default error dialog
			// rather than a crash.
			cdf.setContent(R.string.dialog_title_alert, R.string.default_error, false,false);

		}
		
	}
	
}
