/*
 * Persists a single logged-in flag in the private TAKSISIAPC preferences file. Because commit
 * writes synchronously, isLoggedIn reflects setLogin at once. It returns false until the flag is
 * first set.
 */
package com.qualevel.taxi.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "TAKSISIAPC";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    public SessionManager(Context activity){
        this._context = activity;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn){
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.commit(); // commit changes
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

}
