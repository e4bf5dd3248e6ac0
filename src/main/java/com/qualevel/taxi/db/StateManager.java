/*
 * Keeps the client's screen and order state in the private TAKSISIAPCSTATE preferences file. This
 * covers flags for which screen or wait is active, the wait timers, the phone number and SMS code,
 * the current order id, the reorder location, and the assigned driver as JSON. One Editor, created
 * in the constructor, serves every setter, and each setter commits synchronously before returning.
 * Preferences outlive the process, so state set before a restart is still read back, for example
 * by GcmIntentService when it checks isHomeActive and isRideActive.
 */
package com.qualevel.taxi.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualevel.taxi.obj.DriverData;
import com.google.gson.Gson;

public class StateManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "TAKSISIAPCSTATE";
    private static final String KEY_HOME = "HOME";
    private static final String KEY_RIDE = "RIDE";
    private static final String KEY_ONTHEWAY = "ONTHEWAY";
    private static final String KEY_WAITDRIVER = "WAITDRIVER";
    private static final String KEY_WAITSMS = "WAITSMS";
    private static final String KEY_PHONE = "NOHP";
    private static final String KEY_WAITDRIVERTIME = "WAITDRIVERTIME";
    private static final String KEY_WAITSMSTIME = "WAITDSMSTIME";
    private static final String KEY_SMSCODE = "SMSCODE";
    private static final String KEY_IDORDER = "IDORDER";
    private static final String KEY_RELAT = "LAT";
    private static final String KEY_RELNG = "LNG";
    private static final String KEY_REDETAIL = "DETAIL";
    private static final String KEY_DRIVERDATA = "DRIVERDATA";

    public StateManager(Context activity){
        this._context = activity;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setHomeActive(boolean active){
        editor.putBoolean(KEY_HOME, active);
        editor.commit();
    }

    /**
     * The boolean getters all default to false, so a fresh install reads every screen and wait as
     * inactive.
     */
    public boolean isHomeActive(){
        return pref.getBoolean(KEY_HOME, false);
    }

    public void setRideActive(boolean active){
        editor.putBoolean(KEY_RIDE, active);
        editor.commit();
    }

    public boolean isRideActive(){
        return pref.getBoolean(KEY_RIDE, false);
    }

    public void setOtwActive(boolean active){
        editor.putBoolean(KEY_ONTHEWAY, active);
        editor.commit();
    }

    public boolean isOtwActive(){
        return pref.getBoolean(KEY_ONTHEWAY, false);
    }

    public void setWaitDriver(boolean waiting){
        editor.putBoolean(KEY_WAITDRIVER, waiting);
        editor.commit();
    }

    public boolean isWaitDriver(){
        return pref.getBoolean(KEY_WAITDRIVER, false);
    }

    public void setWaitSms(boolean waiting){
        editor.putBoolean(KEY_WAITSMS, waiting);
        editor.commit();
    }

    public boolean isWaitSms(){
        return pref.getBoolean(KEY_WAITSMS, false);
    }

    public void setWaitDriverTime(long time){
        editor.putLong(KEY_WAITDRIVERTIME, time);
        editor.commit();
    }

    /**
     * Returns 0 when no remaining wait time has been stored.
     */
    public long getWaitDriverTime(){
        return pref.getLong(KEY_WAITDRIVERTIME, 0);
    }

    public void setWaitSmsTime(long time){
        editor.putLong(KEY_WAITSMSTIME, time);
        editor.commit();
    }

    /**
     * As with the driver wait time, 0 means no SMS wait time has been stored.
     */
    public long getWaitSmsTime(){
        return pref.getLong(KEY_WAITSMSTIME, 0);
    }

    public void setPhone(String phone){
        editor.putString(KEY_PHONE, phone);
        editor.commit();
    }

    public String getPhone(){
        // The string getters return the literal "invalid" when nothing is stored, so an unset
        // value shows up as that marker, not as null.
        return pref.getString(KEY_PHONE, "invalid");
    }

    public void setSmsCode(String code){
        editor.putString(KEY_SMSCODE, code);
        editor.commit();
    }

    public String getSmsCode(){
        return pref.getString(KEY_SMSCODE, "invalid");
    }

    public void setIdOrder(String id){
        editor.putString(KEY_IDORDER, id);
        editor.commit();
    }

    public String getIdOrder(){
        return pref.getString(KEY_IDORDER, "invalid");
    }

    /**
     * Latitude, longitude and detail are written in one commit, so the three values are stored
     * together.
     */
    public void setReData(String lat,String lng,String detail){
        editor.putString(KEY_RELAT, lat);
        editor.putString(KEY_RELNG, lng);
        editor.putString(KEY_REDETAIL, detail);
        editor.commit();
    }

    public String getReLat(){
        return pref.getString(KEY_RELAT, "invalid");
    }

    public String getReLng(){
        return pref.getString(KEY_RELNG, "invalid");
    }

    public String getReDetail(){
        return pref.getString(KEY_REDETAIL, "invalid");
    }

    /**
     * Serialises any object with Gson. getDataDriver reads it back as DriverData, so only fields
     * whose names match DriverData's are filled on the way back.
     */
    public void setDataDriver(Object o){
        Gson gson = new Gson();
        editor.putString(KEY_DRIVERDATA, gson.toJson(o));
        editor.commit();
    }

    public DriverData getDataDriver(){
        DriverData driverData;
        String s = pref.getString(KEY_DRIVERDATA, "invalid");
        Gson gson = new Gson();
        // When nothing has been stored, Gson is handed the "invalid" marker instead of JSON.
        driverData = gson.fromJson(s, DriverData.class);
        // A null result from Gson is turned into a NullPointerException, so callers get an
        // exception rather than a null DriverData.
        if(driverData == null)
            throw new NullPointerException();
        return driverData;
    }

}
