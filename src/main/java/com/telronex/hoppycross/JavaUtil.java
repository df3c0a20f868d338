/*
 * Bridges the native game library "frogactivity" and the Android side: the native methods are
 * entry points Java calls into the library, while the plain static methods are called from the
 * library and mostly forward to static MainActivity methods for ads, saves, notifications,
 * purchases, rating and Google Play sign-in, leaderboards and achievements. Networking goes
 * through shared static state: callers fill postParams_ with SetParam, call HTTPSyncPost, then
 * read the body or error text with GetResponse, and ClearParams empties the map between requests.
 * Shop queries read mInventory, which stays null until assigned elsewhere, so each getter has a
 * fallback for that case.
 */
package com.telronex.hoppycross;

import android.content.Context;
import android.util.Log;

import com.telronex.hoppycross.util.Inventory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class JavaUtil {
	
	/**
	 * Shared by every request until ClearParams runs; putting an existing key replaces its value,
	 * and HashMap order means the form fields are sent in no fixed order.
	 */
	static Map <String, String> postParams_= new HashMap<String, String>();
	/**
	 * Holds the trimmed body of the last successful post or the exception message of the last
	 * failure; it is null before any post and can be null after a failure whose exception has no
	 * message.
	 */
	static String response_;
	static Inventory mInventory;
	
	/**
	 * The target can be replaced by setting the "hoppycross.server" system property before this
	 * class is initialised.
	 */
	static final String serverUrl_ = System.getProperty("hoppycross.server", "http://game-server.example/submit.php");
	
	static {
        // Runs once when the class is initialised, so the native methods below are bound before
        // any of them is called.
        System.loadLibrary("frogactivity");
    }

	//--------------------------------------------
	//Implemented in native code
	//--------------------------------------------
	
	static native void UpdateConfig(byte [] config);
	
	static native void shopUpdated();
	
	static native void GPGSignedIn();

    static native void OnPurchaseDone();

	static native void giveReward();
	
	//--------------------------------------------
	//Called from native code
	//--------------------------------------------
	
	static void SaveGame(byte [] data)
	{
		MainActivity.saveGame(data);
	}
	
	static void OnSignedIn()
	{
		GPGSignedIn();
	}

    static void ClearPurchases()
    {
        MainActivity.ClearPurchases();
    }
	
	static void ShowAd()
	{
		MainActivity.displayInterstitial();
	}
	
	static void LoadAd()
	{
		MainActivity.loadInterstitial();
	}
	
	static void LoadVideo()
	{
		MainActivity.loadRewardedVideoAd();
	}
	
	static void ShowVideo()
	{
		MainActivity.PlayVideo();
	}
	
	static boolean IsVideoReady()
	{
		return MainActivity.videoAvailable_;
	}

    static void GiveReward()
    {
        giveReward();
    }
	
	static void DontShowAd()
	{
		MainActivity.dontShowInterstitial();
	}
	
	static void InitializeAds(Context context, String Ad_ID)
	{
		stub.Ads.initialize(context, Ad_ID);
	}
	
	static void UpdateNotifications()
	{
		MainActivity.UpdateNotifications();
	}
	
	static void CancelNotifications()
	{
		MainActivity.CancelNotifications();
	}
	
	//-------------------------------------
	//Network stuff
	//-------------------------------------
	
	static String GetResponse()
	{
		return response_;
	}

	static void  SetParam(String key, String value)
	{
		postParams_.put(key, value);
	}
	
	static void  ClearParams()
	{
		postParams_.clear();
	}
	
	static void StartShopUpdate()
	{
		try {
			MainActivity.UpdateInventory();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 when there is no inventory or no details for the SKU; otherwise converts micros
	 * to units, e.g. 990000 micros becomes 0.99.
	 */
	static float GetPrice(String requestedSKU)
    {
        float price = -1;

        if (mInventory == null)
        {
            Log.e("HOPPY CROSS", "ERROR: Get price on null object: (SKU:" + requestedSKU + ")");
        }
        else if (mInventory.hasDetails(requestedSKU))
        {
            price = ((float)mInventory.getSkuDetails(requestedSKU).getPriceAmountMicros())/1000000;
        }

        return price;
    }

    static boolean IsPurchased(String requestedSKU)
    {
        return ((mInventory != null) && (mInventory.hasPurchase(requestedSKU)));
    }

	static String GetCurrency(String requestedSKU)
    {
        if ((mInventory!= null) && (mInventory.hasDetails(requestedSKU)))
        {
            return mInventory.getSkuDetails(requestedSKU).getPriceCurrencyCode();
        }
		// "ERR" is returned both when no inventory exists and when the SKU has no details.
		return "ERR";
	}

	static void InitiatePurchase(String sku)
    {
        MainActivity.Buy(sku);
    }

	/**
	 * Blocks the calling thread for the whole request and response; returns true only when a body
	 * was read, with every failure path storing the exception message in response_ and returning
	 * false.
	 */
	static boolean HTTPSyncPost()
	{		
		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(serverUrl_);
	    
	    // Five-second socket read timeout; no connect timeout is set here.
	    httppost.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
	    
	    // Add your data
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	    
	    Iterator<Entry<String, String>> it = postParams_.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<String, String> pairs = it.next();
	        nameValuePairs.add(new BasicNameValuePair(pairs.getKey(), pairs.getValue()));
	    }
	    
	    try {
			// If encoding fails, the exception is printed, no entity is set, and the request still
			// goes out with no form body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    
	    try {
	        // Execute HTTP Post Request
	        HttpResponse rsp = httpclient.execute(httppost);
	        
	        BufferedReader in = new BufferedReader(new InputStreamReader(rsp.getEntity().getContent()));
	        String inputLine;
	        StringBuffer tmpStr = new StringBuffer("");
	        String NL = System.getProperty("line.separator");
	        
	        // Lines are rejoined with the platform separator, and the trim below drops the
	        // trailing separator along with any leading or trailing whitespace in the body.
	        while ((inputLine = in.readLine()) != null) {
	            tmpStr.append(inputLine  + NL);
	        }
	        
	        in.close();
	        
	        response_ = tmpStr.toString().trim();
	        
	        return true;
	        
	    } catch (ClientProtocolException e) {
	    	response_ = e.getMessage();
	        e.printStackTrace();
	    } catch (IOException e) {
	    	// Unlike the other catches, this one keeps only the message and prints no stack trace.
	    	response_ = e.getMessage();	    	
	    } catch (Exception e) {
	    	response_ = e.getMessage();
	    	e.printStackTrace();
	    }
	    
	    return false;
	}
	
	//-------------------------------------
	//Get system info
	//-------------------------------------
	
	static String GetLanguage()
	{
		return java.util.Locale.getDefault().getLanguage();
	}
	
	static String GetTime()
	{
		// Formats the current time in the device's default time zone on a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date();
		return sdf.format(d);
	}

    //-------------------------------------
    //Rating
    //-------------------------------------

    static void Rate()
    {
        MainActivity.Rate();
    }

	// ---------------------------------------
	// Google Play calls
	// ---------------------------------------
	static void GPGSignIn()
	{
		MainActivity.signInClicked();
	}
	
	static void GPGSignOut()
	{
		MainActivity.signOutClicked();
	}
	
	static void DisplayLeaderboard()
	{
		MainActivity.DisplayLeaderboard();
	}
	
	static void DisplayAchievements()
	{
		MainActivity.DisplayAchievements();
	}
	
	static void UnlockAchievement(String achievementID)
	{
		MainActivity.UnlockAchievement(achievementID);
	}
	
	static void SubmitEvent(String achievementID, int number)
	{
		MainActivity.SubmitEvent(achievementID, number);
	}
	
	static void SubmitScore(int number)
	{
		MainActivity.SubmitScore(number);
	}
	
	static boolean IsLoggedIn()
	{
		return MainActivity.IsSignedIn();
	}
	
}
