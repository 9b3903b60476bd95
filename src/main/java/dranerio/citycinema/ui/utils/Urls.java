/*
 * Builds the request URLs for a remote web service. Every method first replaces the shared static
 * pref with a new Preferences for the given Context. Every method except getAppUrl then starts
 * from the base address stored under "LOCALURL", appends a fixed path segment, usually strVersion,
 * and then any caller values in the order given, and returns the built string. getAppUrl starts
 * instead from one of the two hard-coded service addresses.
 */
package dranerio.citycinema.ui.utils;

import android.content.Context;
import android.net.Uri;

public class Urls {

    /**
     * Shared by all methods and overwritten on every call, so it always holds the Preferences of
     * the Context passed most recently.
     */
    static Preferences pref;
    /**
     * getAppUrl appends this and app as the last two path segments.
     */
    static String vc = "22";
    static String app = "Android";
    static String surl = "";
    /**
     * Appended as a path segment by most LOCALURL-based methods. Uri.Builder.appendPath
     * percent-encodes it, so the space shows up as "%20" in the resulting URL, for example
     * ".../v/Android%20v3.0".
     */
    public static String strVersion = "Android v3.0";
    /**
     * getAppUrl picks between this address and AWSURL below, which differ only by the trailing
     * slash.
     */
    public static String WSURL = "https://admin.ticketing.example/ExternalServices/v13/ExternalService.svc";
    public static String AWSURL = "https://admin.ticketing.example/ExternalServices/v13/ExternalService.svc/";


    /**
     * The result depends only on type and the static fields. With type 0 it is WSURL followed by
     * "/gWS/Android/22". Any other value starts from AWSURL instead.
     */
    public static String getAppUrl(Context c,int type) {
        pref = new Preferences(c);
        String LOGGEDINID = "";
        Uri.Builder b = null;
        if (pref.getPref("LOGGEDINID") != null) {
            LOGGEDINID = pref.getPref("LOGGEDINID");
        }

        // the first attempt uses WSURL, any later one the variant with a trailing slash
        if (type==0) {
            b = Uri.parse(WSURL).buildUpon();
        } else {
            b = Uri.parse(AWSURL).buildUpon();
        }

        b.appendPath("gWS");
        b.appendPath(app);
        b.appendPath(vc);
        return b.build().toString();
    }

    /**
     * Reads only vals[1], so the caller must pass at least two values. The result is
     * LOCALURL/getAdvertPageURL?mt=1&id=<vals[1]>, and appendQueryParameter encodes the id value.
     */
    public static String getAdvertPageURL(Context c, String... vals) {
        pref = new Preferences(c);
        // Each LOCALURL-based method parses the stored base address again on every call, so a
        // changed preference takes effect on the next URL built.
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("getAdvertPageURL");
        b.appendQueryParameter("mt", "1");
        b.appendQueryParameter("id", vals[1].toString());
        return b.build().toString();
    }

    /**
     * Produces LOCALURL/v/Android%20v3.0, with no caller values.
     */
    public static String getTheatreURL(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("v");
        b.appendPath(strVersion);
        return b.build().toString();
    }
    /**
     * Same shape as getTheatreURL but with "loyven" as the first segment.
     */
    public static String getLoyTheatreURL(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("loyven");
        b.appendPath(strVersion);
        return b.build().toString();
    }

    /**
     * Needs at least one value. vals[0] becomes the segment after the version, and a null element
     * throws NullPointerException at toString().
     */
    public static String getDateURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("d");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        return b.build().toString();
    }

    /**
     * Needs at least two values, appended as LOCALURL/m/<version>/<vals[0]>/<vals[1]>.
     */
    public static String getMovieURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("m");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        b.appendPath(vals[1].toString());
        return b.build().toString();
    }

    /**
     * Takes no caller values and returns LOCALURL/nm/<version>.
     */
    public static String getMovie1URL(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("nm");
        b.appendPath(strVersion);
        return b.build().toString();
    }

    /**
     * Needs one value: LOCALURL/cm/<version>/<vals[0]>.
     */
    public static String getMovie2URL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("cm");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        return b.build().toString();
    }

    /**
     * Accepts vals but appends none of them, so the result is always LOCALURL/allcm/<version>.
     */
    public static String getMovie3URL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("allcm");
        b.appendPath(strVersion);
        return b.build().toString();
    }

    /**
     * Needs one value: LOCALURL/sd/<version>/<vals[0]>.
     */
    public static String getDate1URL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("sd");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        return b.build().toString();
    }

    /**
     * Needs three values, appended in order after "vt" and the version.
     */
    public static String getTimeURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("vt");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        b.appendPath(vals[1].toString());
        b.appendPath(vals[2].toString());
        return b.build().toString();
    }

    /**
     * Needs two values, appended after "r" and the version.
     */
    public static String getClassURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("r");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        b.appendPath(vals[1].toString());
        return b.build().toString();
    }

    /**
     * Needs three values, appended in order after "s" and the version.
     */
    public static String getSeatURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("s");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        b.appendPath(vals[1].toString());
        b.appendPath(vals[2].toString());
        return b.build().toString();
    }

    /**
     * Needs two values, appended after "offer" and the version.
     */
    public static String getOfferAvailabilityURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("offer");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        b.appendPath(vals[1].toString());
        return b.build().toString();
    }

    /**
     * Needs two values, appended after "sv" and the version.
     */
    public static String getSchedule1URL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("sv");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        b.appendPath(vals[1].toString());
        return b.build().toString();
    }

    /**
     * Unlike most builders here, it appends no version segment: the result is just LOCALURL/bn.
     */
    public static String getBSURL(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("bn");
        return b.build().toString();
    }

    /**
     * Needs three values: LOCALURL/at/<version>/<vals[0]>/<vals[1]>/<vals[2]>.
     */
    public static String getAbtTransURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("at");

        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        b.appendPath(vals[1].toString());
        b.appendPath(vals[2].toString());
        return b.build().toString();
    }

    /**
     * Needs one value: LOCALURL/os/<version>/<vals[0]>.
     */
    public static String getTransURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("os");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        return b.build().toString();
    }

    /**
     * No version segment: LOCALURL/ba.
     */
    public static String getABSURL(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("ba");
        return b.build().toString();
    }

    /**
     * No version segment and no caller values: LOCALURL/applyoffer.
     */
    public static String getApplyOfferURL(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("applyoffer");
        return b.build().toString();
    }

    /**
     * No version segment: LOCALURL/rollback.
     */
    public static String getRollbackURL(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("rollback");
        return b.build().toString();
    }

    /**
     * Needs two values, appended after "gpt" and the version.
     */
    public static String getPendings(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("gpt");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        b.appendPath(vals[1].toString());
        return b.build().toString();
    }

    /**
     * Returns LOCALURL/login.
     */
    public static String loginUser(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("login");
        return b.build().toString();
    }

    /**
     * Returns LOCALURL/uv with no version segment.
     */
    public static String getCheckURL(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("uv");
        return b.build().toString();
    }

    /**
     * Includes the version but no caller values: LOCALURL/nat/<version>.
     */
    public static String getNationality(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("nat");
        b.appendPath(strVersion);
        return b.build().toString();
    }

    /**
     * Returns LOCALURL/c.
     */
    public static String createUser(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("c");
        return b.build().toString();
    }

    /**
     * Returns LOCALURL/f.
     */
    public static String resetUser(Context c) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("f");
        return b.build().toString();
    }

    /**
     * Needs one value: LOCALURL/p/<version>/<vals[0]>.
     */
    public static String getUser(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("p");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        return b.build().toString();
    }

    /**
     * Accepts vals but ignores them, so the result is always LOCALURL/u.
     */
    public static String updateUser(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("u");
        return b.build().toString();
    }

    /**
     * Needs one value: LOCALURL/od/<version>/<vals[0]>.
     */
    public static String getOSURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("od");
        b.appendPath(strVersion);
        b.appendPath(vals[0].toString());
        return b.build().toString();
    }

    /**
     * Ignores vals and returns LOCALURL/cp.
     */
    public static String confirmPending(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("cp");
        return b.build().toString();
    }

    /**
     * Ignores vals and returns LOCALURL/cpn.
     */
    public static String confirmPendingN(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("cpn");
        return b.build().toString();
    }

    /**
     * Passes vals[0] as the encoded "id" query parameter rather than as a path segment.
     */
    public static String getFBURL(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("getFB");
        b.appendQueryParameter("id", vals[0].toString());
        return b.build().toString();
    }

    /**
     * Needs two values, sent as the query parameters vid=<vals[0]> and otid=<vals[1]>.
     */
    public static String getConfirmDetails(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("GetConfirmationDetails");
        b.appendQueryParameter("vid", vals[0].toString());
        b.appendQueryParameter("otid", vals[1].toString());
        return b.build().toString();
    }

    /**
     * Needs one value, sent as id=<vals[0]> on the GetConfirmationDetailByID path.
     */
    public static String getConfirmDetailID(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("GetConfirmationDetailByID");
        b.appendQueryParameter("id", vals[0].toString());
        return b.build().toString();
    }

    /**
     * Ignores vals and returns LOCALURL/rpn.
     */
    public static String registerDevice(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("rpn");
        return b.build().toString();
    }

    /**
     * Needs four values, mapped in this order to the query parameters type, value, id and status.
     * For example, ("a","b","c","d") gives updateFavoritesGET?type=a&value=b&id=c&status=d.
     */
    public static String updateFavorite(Context c, String... vals) {
        pref = new Preferences(c);
        Uri.Builder b = Uri.parse(pref.getPref("LOCALURL")).buildUpon();
        b.appendPath("updateFavoritesGET");
        b.appendQueryParameter("type", vals[0].toString());
        b.appendQueryParameter("value", vals[1].toString());
        b.appendQueryParameter("id", vals[2].toString());
        b.appendQueryParameter("status", vals[3].toString());
        return b.build().toString();
    }
}
