package unnamed;

/**
 * The tables that AttackPlanner reads, under its own names: the same arrays as GameConfig's.
 */
public interface GameData {
	int[] playerColors = GameConfig.PLAYER_COLORS;
	int[][][] neighbourRegions = GameConfig.NEIGHBORS;
}
