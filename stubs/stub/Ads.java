// Stand-in for the ad network's SDK, which no registry here serves. Once initialised it loads at
// once, shows what was loaded, rewards a shown video, and counts the interstitials it showed.
package stub;

import android.content.Context;

public class Ads {
    private static String adId;
    private boolean interstitialLoaded, videoLoaded;
    public int interstitialsShown;

    public static void initialize(Context context, String id) { adId = id; }

    public void loadInterstitial() { interstitialLoaded |= adId != null; }

    public boolean showInterstitial() {
        if (!interstitialLoaded) return false;
        interstitialLoaded = false;
        interstitialsShown++;
        return true;
    }

    public void loadVideo(Runnable onLoaded) {
        if (adId == null) return;
        videoLoaded = true;
        onLoaded.run();
    }

    public void showVideo(Runnable onReward) {
        if (!videoLoaded) return;
        videoLoaded = false;
        onReward.run();
    }
}
