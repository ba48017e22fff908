/*
 * Wraps Android SharedPreferences with typed get and put helpers, plus read-only access to app
 * resources. The constructor picks the backing store once, from a resource flag. It is either an
 * EncryptedSharedPreferences instance with keys prefixed by the preferences name, or a private
 * file of that name with an empty prefix. Every String-key accessor builds the stored key as
 * keyPrefix + "_" + key. A value is found again only if it is read and written through these
 * helpers.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.storage.EncryptedSharedPreferences;

public class BasePreferences {

    private static final String TAG = BasePreferences.class.getSimpleName();

    /**
     * Package-visible, as are context and keyPrefix, so classes in this package can reach the
     * store directly.
     */
    SharedPreferences prefs;

    /**
     * Each write replaces this with a fresh prefs.edit(); the editor made in the constructor is
     * never committed.
     */
    private SharedPreferences.Editor editor;

    Context context;

    /**
     * With the encrypted store, the name "SocialPreferences" and the key "X" give
     * "SocialPreferences_X". With a plain file, the same key becomes "_X".
     */
    String keyPrefix;

    private String prefsName;

    protected BasePreferences(Context context, String preferencesName){
        // Holding the application context means a long-lived instance keeps no activity alive.
        this.context = context.getApplicationContext();

        prefsName = preferencesName;

        // The encrypted store is not given prefsName, so the prefix is what keeps the keys of
        // different preference sets apart.
        if(context.getResources().getBoolean(AppResources.Bool.GP_ENCRYPTED_SHARED_PREF)){
            keyPrefix = prefsName;
            prefs = new EncryptedSharedPreferences(context);
        }else{
            keyPrefix = "";
            prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        editor = prefs.edit();
    }

    protected int getInt(String key, int defVal){
        return prefs.getInt(keyPrefix + "_" + key, defVal);
    }

    protected boolean putInt(String key, int val){
        editor = prefs.edit();
        editor.putInt(keyPrefix + "_" + key, val);

        // commit() writes synchronously and reports success; a false result is logged and returned
        // to the caller.
        boolean success = editor.commit();
        if(!success){
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key +":" + val);
        }
        return success;
    }

    protected long getLong(String key, long defVal){
        return prefs.getLong(keyPrefix + "_" + key, defVal);
    }

    protected boolean putLong(String key, long val){

        editor = prefs.edit();
        editor.putLong(keyPrefix + "_" + key, val);

        boolean success = editor.commit();
        if(!success){
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key +":" + val);
        }
        return success;
    }

    // Doubles are stored as strings
    protected double getDouble(String key, double defVal){
        String val = prefs.getString(keyPrefix + "_" + key, null);
        // A stored string that is not a number makes Double.valueOf throw NumberFormatException
        // instead of returning defVal. putDouble writes String.valueOf, so 2.5 is stored as "2.5"
        // and reads back exactly.
        return val != null ? Double.valueOf(val) : defVal;
    }

    protected boolean putDouble(String key, double val){
        editor = prefs.edit();
        editor.putString(keyPrefix + "_" + key, String.valueOf(val));

        boolean success = editor.commit();
        if(!success){
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key +":" + val);
        }
        return success;
    }

    protected boolean getBoolean(String key, boolean defVal){
        return prefs.getBoolean(keyPrefix + "_" + key, defVal);
    }

    protected boolean putBoolean(String key, boolean val){
        editor = prefs.edit();
        editor.putBoolean(keyPrefix + "_" + key, val);

        boolean success = editor.commit();
        if(!success){
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key +":" + val);
        }
        return success;
    }

    protected String getString(String key, String defVal){
        return prefs.getString(keyPrefix + "_" + key, defVal);
    }

    protected boolean putString(String key, String val){
        editor = prefs.edit();
        editor.putString(keyPrefix + "_" + key, val);

        boolean success = editor.commit();
        if(!success){
            Log.e(TAG, "Failed to put " + keyPrefix + "_" + key +":" + val);
        }
        return success;
    }

    protected final void remove(String key){
        editor = prefs.edit();
        editor.remove(keyPrefix + "_" + key);
        boolean success = editor.commit();
        if(!success){
            Log.e(TAG, "Failed to remove " + keyPrefix + "_" + key);
        }
    }

    public final void clear(){
        editor = prefs.edit();
        // clear() ignores keyPrefix and empties the whole backing store. apply() is asynchronous,
        // so unlike the put helpers this reports no success or failure.
        editor.clear();
        editor.apply();
    }

    public final String getResString(int resId){
        return context.getResources().getString(resId);
    }

    public final int getResInt(int resId){
        return context.getResources().getInteger(resId);
    }

    public final boolean getResBoolean(int resId){
        return context.getResources().getBoolean(resId);
    }

    public final int getResColor(int resId){
        return context.getResources().getColor(resId);
    }

    // One-int forms read the config resource, like getResBoolean/getResString/getResInt.
    public final boolean getBoolean(int resId){
        return getResBoolean(resId);
    }

    public final String getString(int resId){
        return getResString(resId);
    }

    public final int getInt(int resId){
        return getResInt(resId);
    }
}
