/*
 * Robolectric tests that drive MainActivity and its helpers through JavaUtil's static entry
 * points. ShadowJavaUtil replaces the native callbacks by recording their names or data in
 * reached, and ShadowDecodingSoundPool files every asset load under the path "asset". Before each
 * test the static state is cleared and a fresh activity is built and resumed; its Store, Ads and
 * PlayGames fields are then read. The HTTP test talks to a local GameServer on a port chosen once,
 * before any test.
 */
package com.telronex.hoppycross;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import stub.GameServer;
import stub.PlayGames;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameTest.ShadowJavaUtil.class, GameTest.ShadowDecodingSoundPool.class})
public class GameTest {

    /** The native game: records what reaches it. */
    @Implements(JavaUtil.class)
    public static class ShadowJavaUtil {
        /**
         * Static because the shadowed methods are static; kept in call order and cleared before
         * each test.
         */
        static final List<String> reached = new ArrayList<>();

        /**
         * Stored as text so a test can compare it with the string that was saved.
         */
        @Implementation protected static void UpdateConfig(byte[] config) { reached.add(new String(config)); }
        @Implementation protected static void shopUpdated() { reached.add("shopUpdated"); }
        @Implementation protected static void GPGSignedIn() { reached.add("GPGSignedIn"); }
        @Implementation protected static void OnPurchaseDone() { reached.add("OnPurchaseDone"); }
        @Implementation protected static void giveReward() { reached.add("giveReward"); }
    }

    /** The device's decoder: a sound loaded from an asset gets an id under the path "asset". */
    @Implements(SoundPool.class)
    public static class ShadowDecodingSoundPool extends ShadowSoundPool {
        /**
         * The pool that last loaded an asset; it stays null when no load reached it, which shows
         * that a missing file was skipped.
         */
        static ShadowDecodingSoundPool loaded;

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            loaded = this;
            // One path for every asset, so a test can mark it loaded and read its playbacks by
            // that name.
            return load("asset", priority);
        }
    }

    static int serverPort;
    MainActivity activity;

    @BeforeClass
    public static void pointServerAtThisMachine() throws IOException {
        // Port 0 lets the system choose a free port; the socket is closed so GameServer can bind
        // it later.
        try (ServerSocket socket = new ServerSocket(0)) {
            serverPort = socket.getLocalPort();
        }
        System.setProperty("hoppycross.server", "http://127.0.0.1:" + serverPort + "/submit.php");
    }

    @Before
    public void start() {
        // Each test is a fresh start of the game's process.
        ShadowJavaUtil.reached.clear();
        ShadowDecodingSoundPool.loaded = null;
        JavaUtil.mInventory = null;
        // Gives every media source a 1000 ms duration and no preparation delay, so MediaPlayer can
        // be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startResumesAndHandsOnNoSaveBeforeOneIsMade() {
        assertTrue(activity.isResumed());
        // No save exists yet, so UpdateConfig is not reached.
        assertTrue(ShadowJavaUtil.reached.isEmpty());
    }

    @Test
    public void savedGameIsHandedToTheGameAtTheNextStart() {
        JavaUtil.SaveGame("level=3".getBytes());
        // A second start runs onCreate again, which reads the file SaveGame wrote.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("level=3"), ShadowJavaUtil.reached);
    }

    @Test
    public void playSoundLoadsThenPlaysAndSkipsMissingFiles() {
        Sfx.PlaySound("missing.ogg", 0.5f, 1.5f, true);
        // A file that is not there returns 0 on every try and never reaches load.
        assertEquals(0, Sfx.PlaySound("missing.ogg", 0.5f, 1.5f, true));
        assertNull(ShadowDecodingSoundPool.loaded);

        // The first play of an existing file returns 0 while it is still loading; once the path is
        // loaded, the next call returns 1.
        assertEquals(0, Sfx.PlaySound("hop.ogg", 0.5f, 1.5f, true));
        ShadowSoundPool pool = ShadowDecodingSoundPool.loaded;
        pool.notifyPathLoaded("asset", true);
        assertEquals(1, Sfx.PlaySound("hop.ogg", 0.5f, 1.5f, true));
        List<ShadowSoundPool.Playback> played = pool.getPathPlaybacks("asset");
        // Both playbacks match: volume 0.5 left and right, priority 1, loop -1 from the true flag,
        // rate 1.5, so the first request also plays once loading ends.
        ShadowSoundPool.Playback expected = new ShadowSoundPool.Playback(played.get(0).soundId, 0.5f, 0.5f, 1, -1, 1.5f);
        assertEquals(List.of(expected, expected), played);
    }

    @Test
    public void musicPlaysWhenOnAndPausesAndResumes() {
        Sfx.MusicOn = false;
        Sfx.PlayMusic("res/Ogg/music.ogg");
        MediaPlayer music = ReflectionHelpers.getStaticField(Sfx.class, "music");
        assertFalse(music.isPlaying());
        Sfx.MusicOn = true;
        Sfx.PlayMusic("res/Ogg/music.ogg");
        assertTrue(music.isPlaying());
        // true pauses and false resumes; an empty path then stops the music.
        Sfx.stopMusic(true);
        assertFalse(music.isPlaying());
        Sfx.stopMusic(false);
        assertTrue(music.isPlaying());
        Sfx.PlayMusic("");
        assertFalse(music.isPlaying());
    }

    @Test
    public void postSendsTheParamsToTheServerAndReportsErrors() throws IOException {
        HttpServer server = GameServer.start(serverPort);
        JavaUtil.SetParam("score", "42");
        JavaUtil.SetParam("name", "frog");
        // GameServer answers with the body it received, so the response is the form fields; they
        // are compared as a set since their order isn't fixed.
        assertTrue(JavaUtil.HTTPSyncPost());
        assertEquals(Set.of("score=42", "name=frog"), Set.of(JavaUtil.GetResponse().split("&")));
        JavaUtil.ClearParams();
        assertTrue(JavaUtil.HTTPSyncPost());
        assertEquals("", JavaUtil.GetResponse());
        server.stop(0);
        // With the server stopped, the post fails and the response holds the error text, which
        // mentions the refused connection.
        assertFalse(JavaUtil.HTTPSyncPost());
        assertTrue(JavaUtil.GetResponse(), JavaUtil.GetResponse().contains("refused"));
    }

    @Test
    public void timeAndLanguage() {
        // Only the shape is checked: four-digit year, two-digit month and day, then hours, minutes
        // and seconds.
        assertTrue(JavaUtil.GetTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Locale.getDefault().getLanguage(), JavaUtil.GetLanguage());
    }

    @Test
    public void shopGivesTheStoresPrices() {
        // Before any shop update, an unknown sku gives -1 and ERR.
        assertEquals(-1, JavaUtil.GetPrice("coins"), 0);
        assertEquals("ERR", JavaUtil.GetCurrency("coins"));
        activity.store_.addProduct("coins", 990000, "EUR");
        activity.store_.addProduct("noads", 1990000, "USD");
        JavaUtil.StartShopUpdate();
        assertEquals(List.of("shopUpdated"), ShadowJavaUtil.reached);
        // 990000 micros gives 0.99 and 1990000 gives 1.99; gems is not in the catalog, so it still
        // gives -1.0 and ERR.
        assertEquals("0.99 EUR 1.99 USD -1.0 ERR", JavaUtil.GetPrice("coins") + " " + JavaUtil.GetCurrency("coins") + " "
                + JavaUtil.GetPrice("noads") + " " + JavaUtil.GetCurrency("noads") + " "
                + JavaUtil.GetPrice("gems") + " " + JavaUtil.GetCurrency("gems"));
    }

    @Test
    public void purchaseCountsOnlyWhenPaidAndClears() {
        activity.store_.addProduct("noads", 1990000, "USD");
        JavaUtil.StartShopUpdate();
        // The store does not pay yet, so the purchase neither counts nor reaches OnPurchaseDone.
        JavaUtil.InitiatePurchase("noads");
        assertFalse(JavaUtil.IsPurchased("noads"));
        assertFalse(ShadowJavaUtil.reached.contains("OnPurchaseDone"));
        activity.store_.setPays(true);
        JavaUtil.InitiatePurchase("noads");
        assertTrue(JavaUtil.IsPurchased("noads"));
        assertTrue(ShadowJavaUtil.reached.contains("OnPurchaseDone"));
        JavaUtil.ClearPurchases();
        assertFalse(JavaUtil.IsPurchased("noads"));
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedAndWanted() {
        // Nothing is loaded yet, so nothing shows.
        JavaUtil.ShowAd();
        assertEquals(0, activity.ads_.interstitialsShown);
        JavaUtil.LoadAd();
        JavaUtil.ShowAd();
        assertEquals(1, activity.ads_.interstitialsShown);
        // The first show loaded a new ad, so only this flag keeps it from showing.
        JavaUtil.DontShowAd();
        JavaUtil.ShowAd();
        assertEquals(1, activity.ads_.interstitialsShown);
    }

    @Test
    public void rewardedVideoRewardsOnlyALoadedVideo() {
        // No video is loaded, so no reward reaches the game.
        JavaUtil.ShowVideo();
        assertTrue(ShadowJavaUtil.reached.isEmpty());
        JavaUtil.LoadVideo();
        assertTrue(JavaUtil.IsVideoReady());
        JavaUtil.ShowVideo();
        assertEquals(List.of("giveReward"), ShadowJavaUtil.reached);
        assertFalse(JavaUtil.IsVideoReady());
    }

    /** Calls each Play Games job once; gives what reached the stand-in and the screens opened. */
    private String callPlayGames() {
        JavaUtil.SubmitScore(120);
        JavaUtil.UnlockAchievement("first_hop");
        JavaUtil.SubmitEvent("hops", 3);
        JavaUtil.DisplayLeaderboard();
        JavaUtil.DisplayAchievements();
        PlayGames games = activity.games_;
        // getNextStartedActivity gives the achievements screen first; the leaderboard screen is
        // checked by a later call.
        return games.scores + " " + games.achievements + " " + games.events + " " + shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void playGamesNeedsSignIn() {
        // Signed out: nothing is recorded and no screen opens.
        assertEquals("{} [] {} null", callPlayGames());
        JavaUtil.GPGSignIn();
        assertTrue(JavaUtil.IsLoggedIn());
        assertEquals(List.of("GPGSignedIn"), ShadowJavaUtil.reached);
        // Scores are kept as a list per leaderboard; the event count is 3 after one submit.
        assertEquals("{hoppycross-leaderboard=[120]} [first_hop] {hops=3} Intent { act=stub.games.SHOW_ACHIEVEMENTS }",
                callPlayGames());
        assertEquals("stub.games.SHOW_LEADERBOARD", shadowOf(activity).getNextStartedActivity().getAction());
        JavaUtil.GPGSignOut();
        assertFalse(JavaUtil.IsLoggedIn());
    }

    @Test
    public void reminderIsScheduledOncePostedAndCancelled() {
        JavaUtil.UpdateNotifications();
        // The second call replaces the first alarm, as both use the same PendingIntent.
        JavaUtil.UpdateNotifications();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Runs the broadcast so ReminderReceiver posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        Intent opens = shadowOf(notifications.getNotification(MainActivity.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        JavaUtil.UpdateNotifications();
        JavaUtil.CancelNotifications();
        // Cancelling clears both the new alarm and the posted notification.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, notifications.size());
    }

    @Test
    public void rateOpensTheStorePage() {
        // filterEquals compares action and data among other fields, not extras; here the data is
        // the store URI built from the package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.telronex.hoppycross"));
        JavaUtil.Rate();
        assertTrue(intent.filterEquals(shadowOf(activity).getNextStartedActivity()));
    }
}
