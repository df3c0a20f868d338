/*
 * Bridges the game's code to the platform's store, ad, game-services and reminder features.
 * onCreate stores the running instance in a static field, sets up sounds and ads, and passes any
 * saved game bytes to JavaUtil.UpdateConfig. The static methods reach the store, ad and
 * game-services objects through that field, so onCreate must run before any of them is called.
 * Purchases rebuild an Inventory that JavaUtil reads. Game-services calls are skipped unless
 * signed in. A one-day alarm fires ReminderReceiver, which posts a notification that reopens this
 * activity.
 */
package com.telronex.hoppycross;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.telronex.hoppycross.util.Inventory;
import com.telronex.hoppycross.util.SkuDetails;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import stub.Ads;
import stub.PlayGames;
import stub.Store;

public class MainActivity extends Activity {

	static final String AD_ID = "hoppycross-ads";
	static final String LEADERBOARD_ID = "hoppycross-leaderboard";
	static final String SAVE_FILE = "savegame.dat";
	static final String CHANNEL_ID = "reminders";
	static final int NOTIFICATION_ID = 1;

	/**
	 * Set again on each onCreate, so the static methods always act on the newest instance.
	 */
	static MainActivity activity_;
	/**
	 * Static, so it outlives the instance whose ads_ loaded the video.
	 */
	static boolean videoAvailable_;

	final Store store_ = new Store();
	final Ads ads_ = new Ads();
	final PlayGames games_ = new PlayGames();
	/**
	 * Set by dontShowInterstitial and never cleared here. It belongs to the instance, so a new
	 * activity starts with it false.
	 */
	boolean dontShowInterstitial_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity_ = this;
		// A new activity has a fresh Ads object with no video loaded, so a flag left true by an
		// old instance must be reset.
		videoAvailable_ = false;
		Sfx.InitSounds(this);
		JavaUtil.InitializeAds(this, AD_ID);

		File save = new File(getFilesDir(), SAVE_FILE);
		if (save.exists()) {
			// readFully either fills this whole buffer or throws, so a file that shrinks during
			// the read is logged and never reaches UpdateConfig.
			byte[] data = new byte[(int) save.length()];
			try (DataInputStream in = new DataInputStream(new FileInputStream(save))) {
				in.readFully(data);
				JavaUtil.UpdateConfig(data);
			} catch (IOException e) {
				Log.e("HOPPY CROSS", "Could not read the saved game", e);
			}
		}
	}

	static void saveGame(byte[] data) {
		// This replaces the whole file that onCreate reads back at the next start.
		try (FileOutputStream out = activity_.openFileOutput(SAVE_FILE, MODE_PRIVATE)) {
			out.write(data);
		} catch (IOException e) {
			Log.e("HOPPY CROSS", "Could not save the game", e);
		}
	}

	static void UpdateInventory() {
		// Built from scratch each time, so a consumed product drops out. shopUpdated runs only
		// after the new inventory has been assigned.
		Inventory inventory = new Inventory();
		for (Store.Product product : activity_.store_.getCatalog())
			inventory.addSkuDetails(product.sku, new SkuDetails(product.priceMicros, product.currencyCode));
		for (String sku : activity_.store_.getPurchases())
			inventory.addPurchase(sku);
		JavaUtil.mInventory = inventory;
		JavaUtil.shopUpdated();
	}

	static void Buy(String sku) {
		// The inventory is refreshed and the game told only when purchase reports success.
		if (activity_.store_.purchase(sku)) {
			UpdateInventory();
			JavaUtil.OnPurchaseDone();
		}
	}

	static void ClearPurchases() {
		for (String sku : activity_.store_.getPurchases())
			activity_.store_.consume(sku);
		UpdateInventory();
	}

	static void loadInterstitial() {
		activity_.ads_.loadInterstitial();
	}

	static void displayInterstitial() {
		// Short-circuit: if the ad is blocked, or showInterstitial returns false because nothing
		// was loaded, no reload is requested. After a shown ad, the next one loads right away.
		if (!activity_.dontShowInterstitial_ && activity_.ads_.showInterstitial())
			activity_.ads_.loadInterstitial();
	}

	static void dontShowInterstitial() {
		activity_.dontShowInterstitial_ = true;
	}

	static void loadRewardedVideoAd() {
		// The flag is set only when the load callback runs.
		activity_.ads_.loadVideo(() -> videoAvailable_ = true);
	}

	static void PlayVideo() {
		if (videoAvailable_) {
			// Cleared before showing, so one load grants at most one GiveReward.
			videoAvailable_ = false;
			activity_.ads_.showVideo(JavaUtil::GiveReward);
		}
	}

	static void signInClicked() {
		activity_.games_.signIn(JavaUtil::OnSignedIn);
	}

	static void signOutClicked() {
		activity_.games_.signOut();
	}

	static boolean IsSignedIn() {
		return activity_.games_.isSignedIn();
	}

	static void SubmitScore(int score) {
		// Scores are dropped, not queued, while signed out. The calls below behave the same way.
		if (IsSignedIn())
			activity_.games_.submitScore(LEADERBOARD_ID, score);
	}

	static void DisplayLeaderboard() {
		if (IsSignedIn())
			activity_.startActivity(activity_.games_.getLeaderboardIntent(LEADERBOARD_ID));
	}

	static void UnlockAchievement(String achievementID) {
		if (IsSignedIn())
			activity_.games_.unlockAchievement(achievementID);
	}

	static void SubmitEvent(String eventID, int number) {
		if (IsSignedIn())
			activity_.games_.incrementEvent(eventID, number);
	}

	static void DisplayAchievements() {
		if (IsSignedIn())
			activity_.startActivity(activity_.games_.getAchievementsIntent());
	}

	static PendingIntent reminder() {
		// The same request code and target give a matching PendingIntent on every call, so cancel
		// finds the alarm that UpdateNotifications set.
		return PendingIntent.getBroadcast(activity_, 0, new Intent(activity_, ReminderReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	static void UpdateNotifications() {
		AlarmManager alarms = (AlarmManager) activity_.getSystemService(ALARM_SERVICE);
		// One-shot alarm, replaced on each call. A call at noon moves the reminder to noon the
		// next day.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, reminder());
	}

	/**
	 * Removes both the pending alarm and any reminder already posted under NOTIFICATION_ID.
	 */
	static void CancelNotifications() {
		((AlarmManager) activity_.getSystemService(ALARM_SERVICE)).cancel(reminder());
		((NotificationManager) activity_.getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	static void Rate() {
		activity_.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity_.getPackageName())));
	}

	public static class ReminderReceiver extends BroadcastReceiver {
		@Override
		@SuppressWarnings("deprecation")
		public void onReceive(Context context, Intent intent) {
			NotificationManager notifications = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
			Notification.Builder builder;
			// Android O and later require a channel before posting. Older versions use the builder
			// without a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			// Tapping opens MainActivity, and setAutoCancel dismisses the notification.
			PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
			notifications.notify(NOTIFICATION_ID, builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(label)
					.setContentText("Your frog is waiting by the road. Come back and hop!").setContentIntent(open).setAutoCancel(true).build());
		}
	}
}
