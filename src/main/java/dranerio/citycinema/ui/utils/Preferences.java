/*
 * Wraps one private SharedPreferences file. Reads go straight to the delegate. Writes are staged
 * on a single editor made in the constructor, and they reach the file only through commit(),
 * deleteString, removePref or removePref1, each of which commits everything staged on this
 * instance. The numbered "1" methods map case numbers 1 to 15 onto the first fifteen entries of
 * KEYs, so they share values with the string-keyed methods that use the same key text.
 */
package dranerio.citycinema.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class Preferences {

    /**
     * This file name differs from Config.PREFERENCES, so values stored here are separate from
     * anything saved under that name.
     */
    private static final String PREFERENCES = "ticketnew.android.ui.utils";
    /**
     * Default encoding.
     */
    protected static final String UTF8 = "utf-8";

    /**
     * Order matters: case n of the numbered methods uses KEYs[n-1], so reordering this array
     * changes which stored value each case reads or writes. There are sixteen entries, and the
     * last one, at index 15, has no case number.
     */
    protected static final String[] KEYs = new String[]{"tktlocalreg", "tktlocalregn", "tktlocalui", "tktlocalue", "tktlocalnam",
            "tktlocalurl", "tktlocalcur", "tktprevTransID", "pushNotify", "temp", "imgURL", "cv", "fls", "fvs", "tktupas","isloyaltyprg"};

    protected Context _context;
    protected SharedPreferences delegate;
    /**
     * Each instance has its own editor, so changes staged on one instance are committed by that
     * instance, whatever other instances are made meanwhile.
     */
    SharedPreferences.Editor editor;

    public Preferences(Context context) {
        _context = context;
        // MODE_PRIVATE limits the file to this app.
        delegate = _context.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        editor = delegate.edit();

    }

    public String getString(String key) {
        // Returns null when the key has never been stored or has been removed.
        String v = delegate.getString(key, null);
        return v;
    }

    public Integer getInt(String key) {
        // Integer.MIN_VALUE signals a missing key, so a stored value of Integer.MIN_VALUE cannot
        // be told apart from an absent one.
        Integer v = delegate.getInt(key, Integer.MIN_VALUE);
        return v;
    }

    public Long getLong(String key) {
        // The missing-key value is Integer.MIN_VALUE widened to long, -2147483648, not
        // Long.MIN_VALUE.
        Long v = delegate.getLong(key, (long) Integer.MIN_VALUE);
        return v;
    }

    public void putString(String key, String value) {
        // This only stages the change. getString on the delegate keeps returning the old value
        // until a commit.
        editor.putString(key, value);
    }

    public void putInt(String key, Integer value) {
        // value is unboxed here, so passing null throws a NullPointerException.
        editor.putInt(key, value);
    }

    public void putLong(String key, Long value) {
        editor.putLong(key, value);
    }

    public void deleteString(String key) {
        // Commits at once, so it also writes any puts staged on this instance.
        editor.remove(key).commit();
    }

    //for general use
    public void setPref(String strPrefKey, String str) {
        // Like putString, this needs a later commit() before the value is saved.
        putString(strPrefKey, str);
    }

    public String getPref(String strPrefKey) {
        return getString(strPrefKey);
    }

    public void removePref(String strPrefKey) {
        // Unlike setPref, this writes to the file at once, along with any puts already staged.
        deleteString(strPrefKey);
    }

    // case numbers are one more than the index into KEYs
    public void setPref1(int nCaseNum, String str) {
        // For example, case 9 writes KEYs[8], "pushNotify". Numbers outside 1 to 15 match no case
        // and change nothing.
        switch (nCaseNum) {
            case 1:
                putString(KEYs[0], str);
                break;

            case 2:
                putString(KEYs[1], str);
                break;

            case 3:
                putString(KEYs[2], str);
                break;

            case 4:
                putString(KEYs[3], str);
                break;

            case 5:
                putString(KEYs[4], str);
                break;
            case 6:
                putString(KEYs[5], str);
                break;

            case 7:
                putString(KEYs[6], str);
                break;

            case 8:
                putString(KEYs[7], str);
                break;
            case 9:
                putString(KEYs[8], str);
                break;
            case 10:
                putString(KEYs[9], str);
                break;
            case 11:
                putString(KEYs[10], str);
                break;
            case 12:
                putString(KEYs[11], str);
                break;
            case 13:
                putString(KEYs[12], str);
                break;
            case 14:
                putString(KEYs[13], str);
                break;
            case 15:
                putString(KEYs[14], str);
                break;
        }
    }

    // case numbers are one more than the index into KEYs
    public String getPref1(int nCaseNum) {
        // Starts as "", so a case number outside 1 to 15 returns "", while a valid case whose key
        // is absent returns null.
        String getStr = "";
        switch (nCaseNum) {
            case 1:
                getStr = getString(KEYs[0]);
                break;

            case 2:
                getStr = getString(KEYs[1]);
                break;

            case 3:
                getStr = getString(KEYs[2]);
                break;

            case 4:
                getStr = getString(KEYs[3]);
                break;

            case 5:
                getStr = getString(KEYs[4]);
                break;
            case 6:
                getStr = getString(KEYs[5]);
                break;

            case 7:
                getStr = getString(KEYs[6]);
                break;

            case 8:
                getStr = getString(KEYs[7]);
                break;
            case 9:
                getStr = getString(KEYs[8]);
                break;
            case 10:
                getStr = getString(KEYs[9]);
                break;
            case 11:
                getStr = getString(KEYs[10]);
                break;
            case 12:
                getStr = getString(KEYs[11]);
                break;
            case 13:
                getStr = getString(KEYs[12]);
                break;
            case 14:
                getStr = getString(KEYs[13]);
                break;
            case 15:
                getStr = getString(KEYs[14]);
                break;
        }
        return getStr;
    }

    public void removePref1(int nCaseNum) {
        // Each removal commits immediately through deleteString. A number outside 1 to 15 does
        // nothing and commits nothing.
        switch (nCaseNum) {
            case 1:
                deleteString(KEYs[0]);
                break;

            case 2:
                deleteString(KEYs[1]);
                break;

            case 3:
                deleteString(KEYs[2]);
                break;

            case 4:
                deleteString(KEYs[3]);
                break;

            case 5:
                deleteString(KEYs[4]);
                break;
            case 6:
                deleteString(KEYs[5]);
                break;

            case 7:
                deleteString(KEYs[6]);
                break;

            case 8:
                deleteString(KEYs[7]);
                break;
            case 9:
                deleteString(KEYs[8]);
                break;
            case 10:
                deleteString(KEYs[9]);
                break;
            case 11:
                deleteString(KEYs[10]);
                break;
            case 12:
                deleteString(KEYs[11]);
                break;
            case 13:
                deleteString(KEYs[12]);
                break;
            case 14:
                deleteString(KEYs[13]);
                break;
            case 15:
                deleteString(KEYs[14]);
                break;
        }
    }

    // commit() to save data immediately
    public void commit() {
        // Saves synchronously and ignores the boolean result. The same editor stays in use for
        // later puts.
        editor.commit();
    }

    public Set<String> getStringSet(String arg0, Set<String> arg1) {
        return null;
    }

}
