/*
 * Chooses an attack for one player, examining a single region per scanRegion call. A region in
 * that player's colour is matched against differently coloured neighbours, and the chosen pair is
 * left in currentRegion and attackRegion with hasTarget and attackPending raised. regionIndex only
 * advances inside scanRegion, so the caller walks the map by calling repeatedly.
 */
package unnamed;

final class AttackPlanner
{
	int player;
	int currentRegion;
	int attackRegion;
	int regionIndex;
	/**
	 * Candidate targets per region, 50 rows of 10 slots, where -1 marks an empty slot.
	 */
	private int[][] neighbourTable;
	boolean hasTarget;
	private int neighbourCount;
	boolean attackPending;
	final BattleScreen map;

	AttackPlanner(final BattleScreen bs,final int plr)
	{
		map = bs;
		neighbourTable = new int[50][10];
		hasTarget = false;
		player = plr;
	}
	public final void scanRegion()
	{
		// Refreshes colorBuffer from colors, skipping index i only when it equals both
		// currentRegion and attackRegion.
		for (int i = 0; i < map.colors.length; i++)
		{
			if (i == currentRegion && i == attackRegion)
				continue;
			map.colorBuffer[i] = map.colors[i];
		}
		for (int i = 0; i < neighbourTable.length; i++)
		{
			for (int j = 0; j < neighbourTable[0].length; j++)
				neighbourTable[i][j] = -1;
		}
		if (regionIndex < map.colors.length)
		{
			if ((map.colors[regionIndex] & 0xffffff) == 
				(GameData.playerColors[player] & 0xffffff))
			{
				neighbourCount = 0;
				int nbc = GameData.neighbourRegions[(map.mapId - 1)][regionIndex].length;
				for (int j = 0; j < nbc; j++)
				{
					int nbr = GameData.neighbourRegions[(map.mapId - 1)][regionIndex][j];
					if (map.colors[nbr] != map.colors[regionIndex])
					{
						int plnr = regionIndex;
						int rgnr = nbr;
						int i = plnr;
						AttackPlanner l = this;
						// A neighbour qualifies only if this region's map.regions value exceeds 1
						// and is not below the neighbour's; with 3 against neighbours holding 2
						// and 4, only the one holding 2 is recorded.
						if (map.regions[i][0] > 1 && 
							l.map.regions[i][0] >= l.map.regions[rgnr][0])
						{
							l.neighbourTable[i][l.neighbourCount] = rgnr;
							l.neighbourCount++;
						}
					}
				}
				// Prefers the second recorded candidate, falling back to the first.
				if (neighbourTable[regionIndex][1] >= 0)
				{
					currentRegion = regionIndex;
					attackRegion = neighbourTable[regionIndex][1];
					
					String dbg = new StringBuffer().
						append(" currentRegion=").
						append(currentRegion).
						append("&value=").
						append(BattleScreen.regionValues[currentRegion]).
						append(",attackRegion=").append(attackRegion).
						append("&value=").
						append(BattleScreen.regionValues[attackRegion]).
						toString();
					hasTarget = true;
					attackPending = true;
				}
				else if (neighbourTable[regionIndex][0] >= 0)
				{
					currentRegion = regionIndex;
					attackRegion = neighbourTable[regionIndex][0];
					String dbg= new StringBuffer().
						append(" currentRegion=").
						append(currentRegion).
						append("&value=").
						append(BattleScreen.regionValues[currentRegion]).
						append(",attackRegion=").
						append(attackRegion).
						append("&value=").
						append(BattleScreen.regionValues[attackRegion]).
						toString();
					hasTarget = true;
					attackPending = true;
				}
			}
			regionIndex++;
		}
	}
}
