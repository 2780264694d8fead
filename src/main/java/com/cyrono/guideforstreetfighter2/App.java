/*
 * Holds process-wide data for the app. On startup it lists the entries under the app_data asset
 * folder into mList and restores the saved favourites from shared preferences into listFavorite.
 * Screens reach it by casting getApplication(), as GuideDetailActivity does to call
 * listAssetFiles.
 */
package com.cyrono.guideforstreetfighter2;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class App extends Application {
    public static String ROMSLocation = "/ROMs/qqstreetfighter2/";
    public static int showAt = 3;
    public static int buttonCount = 6;
    public static String romName = "sf2";
    public String ADMOB_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public String ADMOB_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    public List<String> listFavorite = new ArrayList<>();
    public List<String> mList = new ArrayList<>();
    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before any activity is created, so mList holds the names of the entries directly
        // under app_data (one level, not recursive) by the time any screen reads it.
        mList = listAssetFiles("app_data");

        listFavorite = loadFavorite();
    }

    /**
     * Returns true only when an active network exists and reports connected or connecting; with no
     * active network netInfo is null, which gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        return false;
    }

    /**
     * Stores the whole favourites set as one string under key "map" in the private "MyVariables"
     * preferences, replacing any earlier value; loadFavorite splits it on commas, so an entry
     * containing a comma would come back as two entries.
     */
    public void saveFavorite(String favString){
        Log.e("save", favString);
        SharedPreferences pSharedPref = getApplicationContext().getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pSharedPref.edit();
        // The removal is committed on its own before the new value is put and committed, so each
        // save makes two synchronous writes.
        editor.remove("map").commit();
        editor.putString("map", favString);
        editor.commit();

    }

    /**
     * Rebuilds the list that saveFavorite stored, for example "a,b,c" gives [a, b, c]; with
     * nothing saved it returns an empty list, and in both cases a new ArrayList the caller may
     * change.
     */
    public List<String> loadFavorite(){
        List<String> myList = new ArrayList<String>();
        SharedPreferences pSharedPref = getApplicationContext().getSharedPreferences("MyVariables", Context.MODE_PRIVATE);
        String favString = pSharedPref.getString("map", null);
        if(favString!=null){
            myList = new ArrayList<String>(Arrays.asList(favString.split(",")));
        }
        return myList;
    }


    /**
     * Paths are relative to the assets root, for example "app_data/text", and names come back in
     * the order AssetManager gives them; an IOException is swallowed, so a failed listing returns
     * an empty list instead of throwing.
     */
    public List<String> listAssetFiles(String path) {

        List<String> array_list = new ArrayList<String>();

        try {
            String [] list = getAssets().list(path);
            if (list.length > 0) {
                Log.e("batas", "-------------------------------------");
                for (String file : list) {
                        Log.e("File", file);
                        array_list.add(file);
                }
            }
        } catch (IOException e) {
        }

        return array_list;
    }

}
