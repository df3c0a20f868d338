// Stand-in for Google Play Games services, which no registry here serves. It signs in and out at
// once, keeps the submitted scores per leaderboard, the unlocked achievements and the event counts,
// and gives the Intents for the leaderboard's and the achievements' screens.
package stub;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayGames {
    public final Map<String, List<Long>> scores = new HashMap<>();
    public final Set<String> achievements = new HashSet<>();
    public final Map<String, Integer> events = new HashMap<>();
    private boolean signedIn;

    public void signIn(Runnable onSignedIn) {
        signedIn = true;
        onSignedIn.run();
    }

    public void signOut() { signedIn = false; }

    public boolean isSignedIn() { return signedIn; }

    public void submitScore(String leaderboardId, long score) {
        scores.computeIfAbsent(leaderboardId, id -> new ArrayList<>()).add(score);
    }

    public void unlockAchievement(String achievementId) { achievements.add(achievementId); }

    public void incrementEvent(String eventId, int count) { events.merge(eventId, count, Integer::sum); }

    public Intent getLeaderboardIntent(String leaderboardId) {
        return new Intent("stub.games.SHOW_LEADERBOARD").putExtra("leaderboard", leaderboardId);
    }

    public Intent getAchievementsIntent() { return new Intent("stub.games.SHOW_ACHIEVEMENTS"); }
}
