/*
 * Tracks whether the device is on Wi-Fi or mobile data and checks that against a user preference
 * of Wi-Fi only or any network. Constructing an instance registers a connectivity broadcast
 * receiver on the given activity, and Destroy unregisters it. Start reads the preference and
 * samples the active network into static flags that all instances share, and HasConnectivity
 * combines the two. The receiver only shows toasts when connectivity changes and never touches the
 * flags.
 */
package com.raltebex.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class NetworkEnvironment 
{
    // Whether there's a Wi-Fi connection.
    private static boolean wifiConnected = false;
    
    // Whether there's a mobile connection.
    private static boolean mobileConnected = false;
 
    // These represent the user settings.
    public static final String WIFI = "Wi-Fi";
    public static final String ANY = "Any";
    // The user's network preference.
    public static String sPref = null;
    
    // Braodcast Receiver of Network
    private NetworkReceiver receiver = new NetworkReceiver();

    private Activity activity;
    
    public NetworkEnvironment(Activity activity)
    {
    	this.activity = activity;
    	
    	// Registers Braodcast Receiver
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        this.activity.registerReceiver(receiver, filter);
    }
    
    public boolean IsWiFiConnected()
    {
    	return wifiConnected;
    }
    
    public boolean IsMobileConnected()
    {
    	return mobileConnected;
    }
    
    public boolean HasConnectivity()
    {
        // Relies on sPref already being set, which Start does. Example: with "Any" and only mobile
        // data the result is true, and with "Wi-Fi" and only mobile data it is false.
        return (sPref.equals(ANY) && (wifiConnected || mobileConnected)) ||
        	   	(sPref.equals(WIFI) && wifiConnected);
    }
    
    public void Start()
    {
	   SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
	   // Falls back to "Wi-Fi" when the listPref key was never stored, so the stricter rule
	   // applies by default.
	   sPref = sharedPrefs.getString("listPref", "Wi-Fi");
	   updateConnectedFlags();
    }
    
    // Checks the network connection and sets the wifiConnected and mobileConnected
    // variables accordingly.
    private void updateConnectedFlags() 
    {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) 
        {
            // The active network has a single type, so at most one flag becomes true, and any
            // other type leaves both false.
            wifiConnected = (activeInfo.getType() == ConnectivityManager.TYPE_WIFI);
            mobileConnected = (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        } 
        else 
        {
            wifiConnected = false;
            mobileConnected = false;            
        }
    }

    public void Destroy()
    {
    	if (receiver != null)
    	{
    		activity.unregisterReceiver(receiver); // Detect Network
    	}
    }
    
    // Receiver that detects if the network is active or not
    public class NetworkReceiver extends BroadcastReceiver 
    {    
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // With preference "Wi-Fi" and an active Wi-Fi network, the connected toast shows.
            // Otherwise the lost-connection toast shows, unless the preference is "Any" and some
            // network is active. Example: "Wi-Fi" on mobile data shows lost connection.
            if (WIFI.equals(sPref) && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
            {
                Toast.makeText(context, R.string.wifi_connected, Toast.LENGTH_SHORT).show();
            } 
            else if (!ANY.equals(sPref) || networkInfo == null) 
            {
                Toast.makeText(context, R.string.lost_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }    
}
