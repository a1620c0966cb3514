/*
 * Wraps the private "FCMSharedPref" preferences file in a process-wide singleton that saves and
 * reads string values: the messaging device token, a unique id, a register token and a value under
 * "PCF". Each getter returns null while its key has never been saved. The context passed to the
 * first getInstance call is kept in a static field and used by every later read and write.
 */
package fr.brisario.app.winclient.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {


    //the constants
    private static final String SHARED_PREF_NAME = "FCMSharedPref";
    /**
     * Key of the device token; the other keys are written inline in their methods.
     */
    private static final String TAG_TOKEN = "tagtoken";


    /**
     * Static, so it is shared by all instances, and each run of the constructor overwrites it.
     */
    private static Context mCtx;


    private  static SharedPrefManager mInstance;

    public SharedPrefManager(Context context) {
        mCtx = context;
    }



    /**
     * Synchronized, so concurrent first calls create only one shared instance. The context
     * argument is used only on that first call and ignored afterwards.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    //this method will save the device token to shared preferences
    public boolean saveDeviceToken(String token){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

         SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        // apply updates memory at once and writes to disk in the background, so no storage failure
        // can be reported and the method returns true.
        editor.apply();
        return  true;
    }

    //this method will fetch the device token from shared preferences
    public String getDeviceToken(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TOKEN, null);
    }

    public String getUNIQUEID(){
         SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString("PREF_UNIQUE_ID", null);
    }

    public   void saveUNIQUEID(String uniqueid){
         SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

              SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PREF_UNIQUE_ID", uniqueid);
        editor.apply();
    }

    public   void saveRegister(String register){
         SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

             SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("register_token", register);
        editor.apply();
    }

    public String getRegister(){
         SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return  sharedPreferences.getString("register_token", null);
    }

    public   void savePolitik(String politik){
         SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

               SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PCF", politik);
        editor.apply();
    }

    public String getPolitik(){
         SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return  sharedPreferences.getString("PCF", null);
    }




}
