/*
 * Wraps SharedPreferences with typed getters and setters that take either a key string or a string
 * resource id, which is turned into a key through the stored Context. initialize builds the shared
 * instance over the default preferences file, and getUnicaInstancia stays null until it runs; with
 * builds a separate instance over a named file and does not touch the shared one. Each setter
 * commits synchronously. getWorkMode reads the auto-find flag from the shared instance and maps it
 * to a Constants.WorkMode value.
 */
package com.ixtator.connectvty.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixtator.connectvty.R;

import java.util.Map;

public class PreferencesManager {
    /**
     * Set only by initialize; calling it again replaces the instance.
     */
    private static PreferencesManager unicaInstancia;
    private SharedPreferences mSharedPreferences;
    /**
     * Used only to turn resource ids into keys.
     */
    private Context context;
    public static PreferencesManager getUnicaInstancia() {
        return unicaInstancia;
    }

    private PreferencesManager(Context context){
        mSharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        this.context=context;
    }

    private PreferencesManager(Context context, String prefName, int mode){
        mSharedPreferences=context.getSharedPreferences(prefName,mode);
        this.context=context;
    }

    public static void initialize(Context context){
        unicaInstancia =new PreferencesManager(context);
    }

    /**
     * Returns a new instance on every call.
     */
    public static PreferencesManager with(Context context, String prefName, int mode){
        return new PreferencesManager(context,prefName,mode);
    }

    public boolean isDefined(String key){
        return mSharedPreferences.contains(key);
    }

    /**
     * Each resId overload looks up the string resource and hands over to the key-based version, so
     * an unknown id throws from Context.getString.
     */
    public boolean isDefined(int resId){
        return isDefined(context.getString(resId));
    }

    public int getInteger(String key, int defValue){
        return mSharedPreferences.getInt(key,defValue);
    }

    public int getInteger(int resId, int defValue){

        return getInteger(context.getString(resId),defValue);
    }

    public void setInteger(String key, int value){
        SharedPreferences.Editor editor=mSharedPreferences.edit();
        editor.putInt(key,value);
        // commit writes to storage before it returns, unlike apply.
        editor.commit();
    }

    public void setInteger(int resId, int value){
        setInteger(context.getString(resId),value);
    }

    public String getString(String key, String defValue){
        return mSharedPreferences.getString(key,defValue);
    }

    public String getString(int resId, String defValue){
        return getString(context.getString(resId),defValue);
    }

    public void setString(String key, String value){
        SharedPreferences.Editor editor=mSharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    public void clearPreferences(){
        // Removes every key in this instance's file only.
        mSharedPreferences.edit().clear().commit();
    }

    public void setString(int resId, String value){
        setString(context.getString(resId),value);
    }

    public boolean getBoolean(String key, boolean defValue){
        return mSharedPreferences.getBoolean(key,defValue);
    }

    public boolean getBoolean(int resId, boolean defValue){
        return getBoolean(context.getString(resId),defValue);
    }

    public void setBoolean(String key, boolean value){
        SharedPreferences.Editor editor=mSharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    public void setBoolean(int resId, boolean value){
        setBoolean(context.getString(resId),value);
    }

    public float getFloat(String key, float defValue){
        return mSharedPreferences.getFloat(key,defValue);
    }

    public float getFloat(int resId, float defValue){
        return getFloat(context.getString(resId),defValue);
    }

    public void setFloat(String key, float value){
        SharedPreferences.Editor editor=mSharedPreferences.edit();
        editor.putFloat(key,value);
        editor.commit();
    }

    public void setFloat(int resId, float value){
        setFloat(context.getString(resId),value);
    }

    public long getLong(String key, long defValue){
        return mSharedPreferences.getLong(key,defValue);
    }

    public long getLong(int resId, long defValue){
        return getLong(context.getString(resId),defValue);
    }

    public void setLong(String key, long value){
        SharedPreferences.Editor editor=mSharedPreferences.edit();
        editor.putLong(key,value);
        editor.commit();
    }

    public void setLong(int resId, long value){
        setLong(context.getString(resId),value);
    }

    public int getWorkMode(){
        // Reads through the singleton, not this instance, so an instance made by with still checks
        // the default file. A missing flag counts as true and is then saved, so after the first
        // call the key is defined.
        if (getUnicaInstancia().getBoolean(R.string.pref_key_auto_find_tv,true)){
            getUnicaInstancia().setBoolean(R.string.pref_key_auto_find_tv,true);
            return Constants.WorkMode.FIND_TV_LOCAL_MODE;
        } else{
            // Only an explicit false picks manual crop; this method never returns
            // FIND_TV_REMOTE_MODE.
            return Constants.WorkMode.MANUAL_CROP_MODE;
        }
    }

    /**
     * Returns every stored entry, with each value boxed as the type it was saved with.
     */
    public Map<String, ?> getAllPreferences(){
        return mSharedPreferences.getAll();
    }

}
