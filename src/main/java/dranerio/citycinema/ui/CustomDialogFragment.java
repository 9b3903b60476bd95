/*
 * Builds and shows modal confirmation or message dialogs whose title and message come from plain
 * strings or string resource ids, and reports which button was pressed to the host activity. A
 * newInstance overload writes the settings into the shared static fields and returns a new dialog
 * that cannot be cancelled. A setContent overload, called on an instance made with a
 * FragmentManager, calls newInstance and adds that new dialog in a transaction tagged with the
 * current time. Later, onAttach binds the host as the listener and onCreateView reads the static
 * fields into the layout.
 */
package dranerio.citycinema.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Hosts a yes/no message dialog. Everything it shows lives in static fields, so all instances
 * share one state: whatever the most recent newInstance call stored is what any dialog of this
 * class displays when its view is built. Its buttons keep the tag id and status it was built with.
 */
@SuppressLint("ValidFragment")
public class CustomDialogFragment extends DialogFragment {
    /**
     * The manager every setContent overload adds its new dialog through; it stays null for
     * instances made with the empty constructor, so setContent must not be called on those.
     */
    private FragmentManager _fm;
    
    /**
     * Shown as the title only while _ititle is 0.
     */
    private static String _title = "";
    private static String _message = "";
    /**
     * String resource id for the title; 0 means "use _title instead".
     */
    private static int _ititle = 0;
    private static int _imessage = 0;
    /**
     * When false, onCreateView hides the cancel button and forces the positive label to "OK".
     */
    private static boolean _isnegativebutton;
    /**
     * Passed back unchanged to both listener callbacks so one host can tell its dialogs apart.
     */
    private static int _tagid = 0;
    private static boolean _islargetext = false;
    private static Bundle mArgs;
    private Object _tag;
    /**
     * When true, OK finishes the host activity instead of calling the listener.
     */
    private static boolean _status = false;
    /**
     * Null means the default label; only the eight-argument overloads and the button-text
     * setContent overloads assign these.
     */
    private static String _positiveButtonText = null;
    private static String _negativeButtonText = null;
    private View v;

    /**
     * Needed by the framework to re-create the fragment; a re-created dialog shows whatever the
     * static fields hold at that moment.
     */
    public CustomDialogFragment(){
        
    }
    
    /**
     * Use this constructor only as a launcher for setContent; the instance itself is never shown.
     */
    public CustomDialogFragment(FragmentManager fm){
        this._fm = fm;
        mArgs = getArguments();
    }

    /**
     * The int passed to both callbacks is the tagid given when the dialog was built.
     */
    public static interface CustomDialogListener {
        void onDialogPositiveClick(DialogFragment dialog, int tag);

        void onDialogNegativeClick(DialogFragment dialog, int tag);
    }

    // Return current date and time as text
    public String currentTime() {
        // Formatted with the default locale's date-time style and used as the fragment tag, so two
        // dialogs added within the same formatted time get the same tag.
        return DateFormat.getDateTimeInstance().format(new Date());
    }

    /**
     * Both resource ids are cleared first so that a string argument is never hidden by an id left
     * over from an earlier call; for example, after a call with title id 5, a call with title "Hi"
     * resets _ititle to 0 and "Hi" is shown. The returned dialog is not yet shown; the caller must
     * add or show it.
     */
    public static DialogFragment newInstance(String title, String message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid) {
        _ititle = 0;
        _imessage = 0;
        _title = title;
        _message = message;
        _isnegativebutton = isnegativebutton;
        _tagid = tagid;
        _islargetext = islargetext;
        _status = status;

        CustomDialogFragment dialog = new CustomDialogFragment();
        // Back and outside taps do nothing, so only the two buttons can close the dialog.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Both ids win over the strings in onCreateView; passing 0 for either falls back to whatever
     * string an earlier call stored.
     */
    public static DialogFragment newInstance(int title, int message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid) {
        _ititle = 0;
        _imessage = 0;
        _ititle = title;
        _imessage = message;
        _isnegativebutton = isnegativebutton;
        _tagid = tagid;
        _islargetext = islargetext;
        _status = status;

        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Title comes from a resource and message from a string; the string title field keeps its
     * previous value but is ignored while the id is nonzero.
     */
    public static DialogFragment newInstance(int title, String message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid) {
        _ititle = 0;
        _imessage = 0;
        _ititle = title;
        _message = message;
        _isnegativebutton = isnegativebutton;
        _tagid = tagid;
        _islargetext = islargetext;
        _status = status;

        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Title from a string and message from a resource; the stored message string is left as it was
     * and ignored unless the id is 0.
     */
    public static DialogFragment newInstance(String title, int message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid) {
        _ititle = 0;
        _imessage = 0;
        _title = title;
        _imessage = message;
        _isnegativebutton = isnegativebutton;
        _tagid = tagid;
        _islargetext = islargetext;
        _status = status;

        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The labels are written before the rest, and null falls back to "OK" or "CANCEL" when the
     * view is built.
     */
    public static DialogFragment newInstance(String title, String message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid, String positiveButtonText, String negativeButtonText) {
        _ititle = 0;
        _imessage = 0;
        _positiveButtonText = positiveButtonText;
        _negativeButtonText = negativeButtonText;
        _title = title;
        _message = message;
        _isnegativebutton = isnegativebutton;
        _tagid = tagid;
        _islargetext = islargetext;
        _status = status;

        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Same as the four-argument-type int/int form, plus custom button labels.
     */
    public static DialogFragment newInstance(int title, int message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid, String positiveButtonText, String negativeButtonText) {
        _ititle = 0;
        _imessage = 0;
        _positiveButtonText = positiveButtonText;
        _negativeButtonText = negativeButtonText;
        _ititle = title;
        _imessage = message;
        _isnegativebutton = isnegativebutton;
        _tagid = tagid;
        _islargetext = islargetext;
        _status = status;

        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Resource title, string message and custom labels.
     */
    public static DialogFragment newInstance(int title, String message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid, String positiveButtonText, String negativeButtonText) {
        _ititle = 0;
        _imessage = 0;
        _positiveButtonText = positiveButtonText;
        _negativeButtonText = negativeButtonText;
        _ititle = title;
        _message = message;
        _isnegativebutton = isnegativebutton;
        _tagid = tagid;
        _islargetext = islargetext;
        _status = status;

        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * String title, resource message and custom labels.
     */
    public static DialogFragment newInstance(String title, int message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid, String positiveButtonText, String negativeButtonText) {
        _ititle = 0;
        _imessage = 0;
        _positiveButtonText = positiveButtonText;
        _negativeButtonText = negativeButtonText;
        _title = title;
        _imessage = message;
        _isnegativebutton = isnegativebutton;
        _tagid = tagid;
        _islargetext = islargetext;
        _status = status;

        CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        return dialog;
    }

    // Use this instance of the interface to deliver action events
    CustomDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the CustomDialogListener
    @Override
    public void onAttach(Activity activity) {
        // The cast below makes attaching fail at once with a ClassCastException if the host does
        // not implement CustomDialogListener, so the click handlers can call mListener without a
        // check.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CustomDialogListener so we can send events to the
            // host
            mListener = (CustomDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement CustomDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title is drawn, so the layout's own title TextView is the only title shown.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullHeightDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain tvdialogtitle, tvdialogmsg, bmessageDialogYes and
        // bmessageDialogNo, or the lookups below return null.
        v = inflater.inflate(R.layout.custom_dialog_layout, container, false);

        TextView tvDialogTitle = (TextView) v.findViewById(R.id.tvdialogtitle);
        TextView tvDialogMsg = (TextView) v.findViewById(R.id.tvdialogmsg);

        // A nonzero resource id takes precedence; with _ititle 0 the stored string is shown as is.
        tvDialogTitle.setText(_ititle == 0 ? _title : getResources().getString(_ititle));
        // The message is parsed as HTML, so markup such as bold tags is rendered and plain line
        // breaks need a br tag to show.
        tvDialogMsg.setText(Html.fromHtml(_imessage == 0 ? _message : getResources().getString(_imessage)));

        Button yes = (Button) v.findViewById(R.id.bmessageDialogYes);
        Button no = (Button) v.findViewById(R.id.bmessageDialogNo);

        // These are the shared static labels, reached through this, so the last stored values
        // apply to any dialog built now.
        if (this._positiveButtonText != null) {
            yes.setText(this._positiveButtonText);
        } else {
            yes.setText("OK");
        }
        if (this._negativeButtonText != null) {
            no.setText(this._negativeButtonText);
        } else {
            no.setText("CANCEL");
        }

        // Both buttons carry the same tag id as a view tag, in addition to the value sent to the
        // listener.
        yes.setTag(_tagid);
        no.setTag(_tagid);
        // Kept per dialog, so a later dialog's values cannot answer for this one's buttons.
        final int tagid = _tagid;
        final boolean status = _status;

        // Add action buttons
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When status is true, OK closes the dialog and finishes the host activity, and
                // the listener is not called. Cancel always calls the listener.
                if (status) {
                    // The activity is looked up after dismissing, and the null check avoids a
                    // NullPointerException when the fragment is no longer attached.
                    CustomDialogFragment.this.dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Dismissal comes before the callback, so the host receives a dialog that is
                    // already being removed.
                    CustomDialogFragment.this.dismiss();
                    // Send the positive button event back to the host activity
                    mListener.onDialogPositiveClick(CustomDialogFragment.this, tagid);
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses first and then reports, whatever status was set.
                CustomDialogFragment.this.dismiss();
                // Send the negative button event back to the host activity
                mListener.onDialogNegativeClick(CustomDialogFragment.this, tagid);
            }
        });

        // Runs after the labels are set, so a custom positive label is replaced by "OK" whenever
        // there is no negative button; GONE also removes the hidden button's space from the
        // layout.
        if (!_isnegativebutton) {
            yes.setText("OK");
            no.setVisibility(View.GONE);
        }

        return v;
    }

    // Allow dynamic values
    public void setContent(String title, String message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid) {
        // Shows a new dialog rather than this instance. commitAllowingStateLoss does not throw if
        // the host has already saved its state, but the add can then be lost when the state is
        // restored.
        DialogFragment citycinemaDialog = newInstance(title, message, isnegativebutton, status, islargetext, tagid);
        FragmentTransaction transaction = _fm.beginTransaction();
        transaction.add(citycinemaDialog, currentTime());
        transaction.commitAllowingStateLoss();
    }

    // Allow dynamic values
    public void setContent(int title, int message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid) {
        // Resource-id form of the same launch sequence.
        DialogFragment citycinemaDialog = newInstance(title, message, isnegativebutton, status, islargetext, tagid);
        FragmentTransaction transaction = _fm.beginTransaction();
        transaction.add(citycinemaDialog, currentTime());
        transaction.commitAllowingStateLoss();
    }
    
    /**
     * Besides launching, it fills a bundle with the settings, keeps it in the shared mArgs field
     * and attaches it to the new dialog as its arguments.
     */
    public void setContent(int title, String message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid) {
        Bundle args = new Bundle();
        args.putInt("ititle", title);
        args.putString("imessage", message);
        args.putBoolean("isnegativebutton", isnegativebutton);
        args.putBoolean("status", status);
        args.putBoolean("islargetext", islargetext);
        args.putInt("tagid", tagid);
        
        mArgs = args;
        
        // The static fields are written here, after the bundle, and they are what onCreateView
        // displays.
        DialogFragment citycinemaDialog = newInstance(title, message, isnegativebutton, status, islargetext, tagid);
        citycinemaDialog.setArguments(args);
        FragmentTransaction transaction = _fm.beginTransaction();
        transaction.add(citycinemaDialog, currentTime());
        transaction.commitAllowingStateLoss();
    }

    // Allow dynamic values
    public void setContent(String title, int message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid) {
        // String title with a resource message, launched the same way.
        DialogFragment citycinemaDialog = newInstance(title, message, isnegativebutton, status, islargetext, tagid);
        FragmentTransaction transaction = _fm.beginTransaction();
        transaction.add(citycinemaDialog, currentTime());
        transaction.commitAllowingStateLoss();
    }

    // Allow dynamic values
    public void setContent(String title, int message, boolean isnegativebutton, boolean status) {
        // The short forms default islargetext to false and tagid to 0, so the listener receives
        // tag 0.
        setContent(title, message, isnegativebutton, status, false, 0);
    }

    public void setContent(int title, String message, boolean isnegativebutton, boolean status) {
        setContent(title, message, isnegativebutton, status, false, 0);
    }

    // Allow dynamic values
    public void setContent(String title, String message, boolean isnegativebutton, boolean status) {
        setContent(title, message, isnegativebutton, status, false, 0);
    }

    // Allow dynamic values
    public void setContent(int title, int message, boolean isnegativebutton, boolean status) {
        setContent(title, message, isnegativebutton, status, false, 0);
    }

    // Allow dynamic values
    public void setContent(int title, String message, boolean isnegativebutton, boolean status, final int tagid) {
        // Like the four-argument form but keeps the caller's tagid.
        setContent(title, message, isnegativebutton, status, false, tagid);
    }

    // Allow dynamic values
    public void setContent(int title, int message, boolean isnegativebutton, boolean status, final int tagid) {
        setContent(title, message, isnegativebutton, status, false, tagid);
    }

    // Allow dynamic values
    public void setContent(String title, String message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid, String positiveButtonText, String negativeButtonText) {
        // Carries the labels through the eight-argument newInstance, so null labels fall back to
        // the defaults.
        DialogFragment citycinemaDialog = newInstance(title, message, isnegativebutton, status, islargetext, tagid, positiveButtonText, negativeButtonText);
        FragmentTransaction transaction = _fm.beginTransaction();
        transaction.add(citycinemaDialog, currentTime());
        transaction.commitAllowingStateLoss();
    }

    // Allow dynamic values
    public void setContent(int title, int message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid, String positiveButtonText, String negativeButtonText) {
        DialogFragment citycinemaDialog = newInstance(title, message, isnegativebutton, status, islargetext, tagid, positiveButtonText, negativeButtonText);
        FragmentTransaction transaction = _fm.beginTransaction();
        transaction.add(citycinemaDialog, currentTime());
        transaction.commitAllowingStateLoss();
    }

    // Allow dynamic values
    public void setContent(int title, String message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid, String positiveButtonText, String negativeButtonText) {
        DialogFragment citycinemaDialog = newInstance(title, message, isnegativebutton, status, islargetext, tagid, positiveButtonText, negativeButtonText);
        FragmentTransaction transaction = _fm.beginTransaction();
        transaction.add(citycinemaDialog, currentTime());
        transaction.commitAllowingStateLoss();
    }

    // Allow dynamic values
    public void setContent(String title, int message, boolean isnegativebutton, boolean status, boolean islargetext, final int tagid, String positiveButtonText, String negativeButtonText) {
        DialogFragment citycinemaDialog = newInstance(title, message, isnegativebutton, status, islargetext, tagid, positiveButtonText, negativeButtonText);
        FragmentTransaction transaction = _fm.beginTransaction();
        transaction.add(citycinemaDialog, currentTime());
        transaction.commitAllowingStateLoss();
    }

    // Allow dynamic values
    public void setContent(String title, int message, boolean isnegativebutton, boolean status, String positiveButtonText, String negativeButtonText) {
        // The labels are stored before delegating because the six-argument path never writes them,
        // so they carry into the new dialog's view.
        this._positiveButtonText = positiveButtonText;
        this._negativeButtonText = negativeButtonText;
        setContent(title, message, isnegativebutton, status, false, 0);
    }

    // Allow dynamic values
    public void setContent(String title, String message, boolean isnegativebutton, boolean status, String positiveButtonText, String negativeButtonText) {
        // Same label handling for a string title and message.
        this._positiveButtonText = positiveButtonText;
        this._negativeButtonText = negativeButtonText;
        setContent(title, message, isnegativebutton, status, false, 0);
    }

    // Allow dynamic values
    public void setContent(int title, int message, boolean isnegativebutton, boolean status, String positiveButtonText, String negativeButtonText) {
        // Same label handling for resource title and message.
        this._positiveButtonText = positiveButtonText;
        this._negativeButtonText = negativeButtonText;
        setContent(title, message, isnegativebutton, status, false, 0);
    }
}
