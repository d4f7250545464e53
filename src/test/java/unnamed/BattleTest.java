/*
 * Plays one battle through the real key handling, from the main menu to the result screen, then
 * checks single battle rules on fresh battles set up by Game.battle. All tests share one emulator
 * started in startGame and run in name order, so a_ leaves the war zone at map 1, whose borders
 * NEIGHBORS holds. A region's entry in battle.regions has its dice at index 0 and its owner at
 * index 1, owner 0 being the player; tests change it only through Game.run, so each write lands
 * between frames on the event thread. Attack outcomes are forced through attackResult, 1 for a
 * capture and 2 for a loss, before the 41 frames after which the outcome is read.
 */
package unnamed;

import static org.junit.Assert.*;

import engine.Engine;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A battle from the main menu, then the rules it rests on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	/**
	 * NEIGHBORS[i] lists the regions that border region i on the first map.
	 */
	private static final int[][] NEIGHBORS = GameConfig.NEIGHBORS[0];

	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	@Test
	public void a_playsABattleFromTheMainMenu() {
		// Answering NO keeps the music stopped, which the next line checks.
		Game.toMainMenu(false);
		assertNotEquals(Player.STARTED, BaseCanvas.introPlayer.getState());
		Game.menuItem(0);
		assertEquals(97, Engine.model.state);
		Game.key('5');
		assertEquals(99, Engine.model.state);
		// After two DOWN presses selectedIndex is 0; one more DOWN and 5 then start a battle with
		// playerCount 3.
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		assertEquals(0, Engine.model.selectedIndex);
		Game.key(Game.DOWN);
		Game.key('5');
		assertEquals(98, Engine.model.state);
		Game.frames(1);
		// The same BattleScreen object is reused by Game.battle in every later test.
		final BattleScreen battle = Engine.soundManager;
		assertEquals(3, battle.playerCount);

		// war zones: # steps through the five maps, each drawn small
		int[] widths = { 140, 152, 172, 146, 198 };
		// Each # raises mapId by one and the fifth wraps it back to 1, so the battle below runs on
		// the map that NEIGHBORS describes.
		for (int map = 1; map <= 5; map++) {
			assertEquals(map, battle.mapId);
			assertEquals(widths[map - 1], ((javax.microedition.lcdui.Image) Game.get(GameImages.class, "smallMapImage" + map)).getWidth());
			Game.key('#');
		}
		assertEquals(1, battle.mapId);

		// layout: dealt to three owners, # deals again, * starts
		Game.key('*');
		assertTrue(Game.owned(battle, 0) > 0 && Game.owned(battle, 1) > 0 && Game.owned(battle, 2) > 0);
		for (int i = 0; i < battle.colors.length; i++) {
			assertEquals(GameConfig.PLAYER_COLORS[battle.regions[i][1]], battle.colors[i]);
		}
		int[] dealt = battle.colors;
		Game.key('#');
		// # deals again into a new colors array, so identity is compared rather than contents.
		assertNotSame(dealt, battle.colors);
		Game.key('*');
		assertTrue((Boolean) Game.get(battle, "placementPhase"));

		// the cursor moves to the neighbour on the right and the map scrolls to it
		assertEquals(0, battle.selectedRegion);
		Game.key('6');
		assertEquals(1, battle.selectedRegion);
		Game.frames(1);
		// The map scrolls so the selected region sits at x 120, the middle of the screen: a region
		// at x 150 gives offsetX -30.
		assertEquals(120 - GameConfig.MAP1_POSITIONS[1][0], Game.get(battle, "offsetX"));

		// 5 on an own region, then 5 on an adjacent enemy region rolls the dice
		int[] pair = attackPair(battle);
		// Six dice make the attack legal whatever was dealt.
		Game.run(() -> battle.regions[pair[0]][0] = 6);
		int defender = battle.regions[pair[1]][1];
		select(battle, pair[0]);
		select(battle, pair[1]);
		assertTrue((Boolean) Game.get(battle, "canAttack"));
		// After 41 frames the attacker keeps one die, and the target's owner is 0 on a capture and
		// unchanged on a loss.
		Game.frames(41);
		assertEquals(1, battle.regions[pair[0]][0]);
		assertEquals(battle.attackResult == 1 ? 0 : defender, battle.regions[pair[1]][1]);

		// 1 shows the overview; * opens the in-battle menu, CONTINUE closes it
		Game.key('1');
		assertTrue((Boolean) Game.get(battle, "highlightOn"));
		Game.key('1');
		Game.key('*');
		assertTrue((Boolean) Game.get(battle, "soundMenuOpen"));
		// Selection 0 is CONTINUE.
		Game.set(battle, "menuSelection", 0);
		Game.key('5');
		assertFalse((Boolean) Game.get(battle, "soundMenuOpen"));

		// 0 ends the turn; the opponents play and the turn comes back
		Game.key('0');
		// played marks every owner whose turn is seen; up to 20000 frames run inside one call on
		// the event thread, stopping once both opponents have moved and the turn is back at 0.
		boolean[] played = new boolean[3];
		Game.until(() -> {
			played[battle.currentTurn] = true;
			return played[1] && played[2] && battle.currentTurn == 0;
		}, 20000);
		assertTrue(played[1] && played[2]);
		assertEquals(0, battle.currentTurn);

		// all regions one's own: the win frames, then the result screen; # goes to the main menu
		Game.run(() -> {
			for (int i = 0; i < battle.regions.length; i++) {
				battle.regions[i][1] = 0;
			}
		});
		Game.frames(61);
		assertTrue((Boolean) Game.get(battle, "showResult"));
		assertEquals(BattleScreen.totalWins + 1, ScoreSubmitForm.score);
		Game.key('#');
		// State 2 is the main menu that MenuTest reaches after the start.
		assertEquals(2, Engine.model.state);
	}

	@Test
	public void b_attackNeedsAnAdjacentEnemyAndMoreThanOneDie() {
		final BattleScreen battle = Game.battle(2);
		int[] pair = attackPair(battle);
		// far is the first enemy region that does not border the attacker.
		int far = -1;
		for (int i = 0; i < battle.regions.length && far < 0; i++) {
			if (battle.regions[i][1] != 0 && !adjacent(pair[0], i)) {
				far = i;
			}
		}
		// Three dice are enough to attack, so the flash comes only from the missing border.
		Game.run(() -> battle.regions[pair[0]][0] = 3);
		select(battle, pair[0]);
		select(battle, far);
		assertTrue((Boolean) Game.get(battle, "invalidFlash"));
		assertFalse((Boolean) Game.get(battle, "canAttack"));
		Game.set(battle, "invalidFlash", false);

		// With one die the attack is refused and the die stays.
		Game.run(() -> battle.regions[pair[0]][0] = 1);
		select(battle, pair[0]);
		select(battle, pair[1]);
		assertTrue((Boolean) Game.get(battle, "invalidFlash"));
		assertEquals(1, battle.regions[pair[0]][0]);
		Game.set(battle, "invalidFlash", false);

		// another own region becomes the attacker instead
		int own = -1;
		for (int i = 0; i < battle.regions.length && own < 0; i++) {
			if (battle.regions[i][1] == 0 && i != pair[0]) {
				own = i;
			}
		}
		select(battle, own);
		assertEquals(own, Game.get(battle, "currentRegion"));
		assertFalse((Boolean) Game.get(battle, "invalidFlash"));
	}

	@Test
	public void c_captureMovesTheDiceAndALossKeepsOne() {
		final BattleScreen battle = Game.battle(2);
		int[] pair = attackPair(battle);
		Game.run(() -> battle.regions[pair[0]][0] = 5);
		select(battle, pair[0]);
		select(battle, pair[1]);
		// The result is forced after both selections and before the frames that finish the attack.
		Game.run(() -> battle.attackResult = 1);
		Game.frames(41);
		assertEquals(0, battle.regions[pair[1]][1]);
		// From five dice the attacker keeps one and moves four into the captured region, which
		// takes the player's colour.
		assertEquals(4, battle.regions[pair[1]][0]);
		assertEquals(1, battle.regions[pair[0]][0]);
		assertEquals(GameConfig.PLAYER_COLORS[0], battle.colors[pair[1]]);
		// userMaxCount is recounted after the capture and must match the largest joined group
		// computed here.
		assertEquals(largestGroup(battle, 0), Game.get(BattleScreen.class, "userMaxCount"));

		int[] lost = attackPair(battle);
		Game.run(() -> battle.regions[lost[0]][0] = 5);
		int defender = battle.regions[lost[1]][1];
		int defenderDice = battle.regions[lost[1]][0];
		select(battle, lost[0]);
		select(battle, lost[1]);
		// A forced loss: the attacker drops to one die and the defender keeps its owner and dice.
		Game.run(() -> battle.attackResult = 2);
		Game.frames(41);
		assertEquals(1, battle.regions[lost[0]][0]);
		assertEquals(defender, battle.regions[lost[1]][1]);
		assertEquals(defenderDice, battle.regions[lost[1]][0]);
	}

	@Test
	public void d_endOfTurnAddsBonusDiceOfTheLargestConnectedGroup() {
		final BattleScreen battle = Game.battle(2);
		int bonus = (Integer) Game.get(BattleScreen.class, "userMaxCount");
		assertEquals(largestGroup(battle, 0), bonus);
		// With one die everywhere the player's dice equal their region count, so after the turn
		// the sum is that count plus the bonus: 7 regions and a group of 4 give 11.
		Game.run(() -> {
			for (int i = 0; i < battle.regions.length; i++) {
				battle.regions[i][0] = 1;
			}
		});
		int before = Game.owned(battle, 0);
		Game.key('0');
		Game.until(() -> battle.currentTurn != 0, 5000);
		assertEquals(1, battle.currentTurn);
		assertEquals(before + bonus, dice(battle, 0));
	}

	@Test
	public void e_opponentAttacksFromItsStrongRegion() {
		final BattleScreen battle = Game.battle(2);
		Game.key('0');
		Game.until(() -> battle.currentTurn != 0, 5000);
		// a strong enemy region beside weak ones of the player; the enemy's other regions cannot attack
		int strong = attackPair(battle)[1];
		Game.run(() -> {
			for (int i = 0; i < battle.regions.length; i++) {
				battle.regions[i][0] = 1;
			}
			battle.regions[strong][0] = 8;
		});
		int owned = Game.owned(battle, 1);
		Game.until(() -> battle.currentTurn != 1, 5000);
		assertEquals(0, battle.currentTurn);
		assertTrue(Game.owned(battle, 1) > owned);
	}

	@Test
	public void f_losingEveryRegionEndsTheBattleWithoutAScore() {
		final BattleScreen battle = Game.battle(2);
		// -1 marks the score as unwritten, so the check proves a loss writes none.
		ScoreSubmitForm.score = -1;
		Game.run(() -> {
			for (int i = 0; i < battle.regions.length; i++) {
				battle.regions[i][1] = 1;
			}
		});
		Game.until(() -> (Boolean) Game.get(battle, "showResult"), 60);
		assertTrue((Boolean) Game.get(battle, "showResult"));
		assertEquals(-1, ScoreSubmitForm.score);
	}

	@Test
	public void g_inBattleMenuStartsANewGameOrGoesToTheMainMenu() {
		final BattleScreen battle = Game.battle(2);
		// labels[2] is the SOUND item, whose label flips when item 2 of the in-battle menu is
		// chosen.
		String sound = Engine.model.labels[2];
		chooseFromMenu(battle, 2);
		assertNotEquals(sound, Engine.model.labels[2]);
		// NEW GAME leads to state 97, the same as PLAY; the battle is then set up again so MAIN
		// MENU can be chosen, leading to state 2.
		chooseFromMenu(battle, 1);
		assertEquals(97, Engine.model.state);
		Game.battle(2);
		chooseFromMenu(battle, 3);
		assertEquals(2, Engine.model.state);
	}

	/**
	 * Puts the selection on item by reflection rather than keys, chooses it with 5, then clears
	 * soundMenuOpen whatever the item did.
	 */
	private static void chooseFromMenu(BattleScreen battle, int item) {
		Game.key('*');
		Game.set(battle, "menuSelection", item);
		Game.key('5');
		Game.set(battle, "soundMenuOpen", false);
	}

	/** Presses 5 with the cursor on a region. */
	private static void select(BattleScreen battle, int region) {
		battle.selectedRegion = region;
		Game.key('5');
	}

	/** An own region and an adjacent enemy region. */
	private static int[] attackPair(BattleScreen battle) {
		for (int i = 0; i < battle.regions.length; i++) {
			for (int j = 0; j < NEIGHBORS[i].length; j++) {
				if (battle.regions[i][1] == 0 && battle.regions[NEIGHBORS[i][j]][1] != 0) {
					return new int[] { i, NEIGHBORS[i][j] };
				}
			}
		}
		throw new AssertionError("no own region beside an enemy");
	}

	private static boolean adjacent(int a, int b) {
		for (int j = 0; j < NEIGHBORS[a].length; j++) {
			if (NEIGHBORS[a][j] == b) {
				return true;
			}
		}
		return false;
	}

	private static int dice(BattleScreen battle, int owner) {
		int sum = 0;
		for (int i = 0; i < battle.regions.length; i++) {
			if (battle.regions[i][1] == owner) {
				sum += battle.regions[i][0];
			}
		}
		return sum;
	}

	/** The most regions of one owner that are joined by borders. */
	private static int largestGroup(BattleScreen battle, int owner) {
		// Depth-first search with seen set when a region is pushed, so each region enters the
		// stack once and a stack the size of the region count cannot overflow.
		int best = 0;
		boolean[] seen = new boolean[battle.regions.length];
		for (int start = 0; start < seen.length; start++) {
			if (seen[start] || battle.regions[start][1] != owner) {
				continue;
			}
			int size = 0;
			int[] stack = new int[seen.length];
			int top = 0;
			stack[top++] = start;
			seen[start] = true;
			while (top > 0) {
				int region = stack[--top];
				size++;
				for (int j = 0; j < NEIGHBORS[region].length; j++) {
					int next = NEIGHBORS[region][j];
					if (!seen[next] && battle.regions[next][1] == owner) {
						seen[next] = true;
						stack[top++] = next;
					}
				}
			}
			// The largest group found; 0 when the owner holds no region.
			best = Math.max(best, size);
		}
		return best;
	}
}
