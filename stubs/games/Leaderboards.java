package games;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the games service's leaderboards, a sign-in service that can't be had here. It
 * keeps each leaderboard's best score in memory.
 */
public final class Leaderboards
{
  private static final Map<String, Long> bestScores = new HashMap<>();

  public static synchronized void submitScore(String leaderboardId, long score)
  {
    Long best = bestScores.get(leaderboardId);

    if (best == null || score > best)
      bestScores.put(leaderboardId, score);
  }

  public static synchronized Long getBestScore(String leaderboardId)
  {
    return bestScores.get(leaderboardId);
  }
}
