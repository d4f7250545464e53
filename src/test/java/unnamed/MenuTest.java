/*
 * Drives the game from its start through the main menu items, in name order, since each test
 * starts where the previous one left the menu. It checks states, menu labels, the music player's
 * state and drawn pixels after simulated keys, and the GameImages fields that
 * MainEngine.setScreenText and setImagePosition write. The last test restores the main menu texts,
 * chooses EXIT and checks that the MIDlet is no longer current.
 */
package unnamed;

import static org.junit.Assert.*;

import engine.Engine;

import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, music, the main menu and its screens, the stored wins, the customisation and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Game.start();
	}

	@Test
	public void a_startsWithMusicAndReachesTheMainMenu() {
		// State 0 before any frame and 3 after 25 frames; LEFT_SOFT answers the sound question
		// with YES, giving state 1 and started music, and 5 then reaches the main menu, state 2.
		assertEquals(0, Engine.model.state);
		Game.frames(25);
		assertEquals(3, Engine.model.state);
		Game.key(Game.LEFT_SOFT);
		assertEquals(1, Engine.model.state);
		assertEquals(Player.STARTED, BaseCanvas.introPlayer.getState());
		Game.key('5');
		assertEquals(2, Engine.model.state);
		// The SOUND label names the action it offers, so with music on it reads SOUND OFF.
		assertEquals("SOUND OFF", Engine.model.labels[2]);
	}

	@Test
	public void b_soundItemStopsAndStartsTheMusic() {
		// Choosing SOUND stops the music, and 5 on the same item starts it again.
		Game.menuItem(2);
		assertNotEquals(Player.STARTED, BaseCanvas.introPlayer.getState());
		assertEquals("SOUND ON", Engine.model.labels[2]);
		Game.key('5');
		assertEquals(Player.STARTED, BaseCanvas.introPlayer.getState());
		assertEquals("SOUND OFF", Engine.model.labels[2]);
	}

	@Test
	public void c_qualityItemToggles() {
		Game.menuItem(3);
		// QUALITY flips qualityToggle on Engine.soundManager; item 3 reads LOW QUALITY while it is
		// true and HIGH QUALITY while it is false.
		assertTrue(Engine.soundManager.qualityToggle);
		assertEquals("LOW QUALITY", ((String[]) Game.get(Engine.model, "menuItems"))[3]);
		Game.key('5');
		assertFalse(Engine.soundManager.qualityToggle);
		assertEquals("HIGH QUALITY", ((String[]) Game.get(Engine.model, "menuItems"))[3]);
	}

	@Test
	public void d_helpAndAboutScrollAndGoBack() {
		Game.menuItem(1);
		assertEquals(22, Engine.model.state);
		// Down, down, up leaves keyRepeat at 1, the first line that BaseCanvas.drawText draws.
		Game.key(Game.DOWN);
		Game.key(Game.DOWN);
		Game.key(Game.UP);
		assertEquals(1, Engine.model.keyRepeat);
		Game.key('#');
		assertEquals(2, Engine.model.state);

		Game.menuItem(6);
		assertEquals(26, Engine.model.state);
		// ABOUT starts again from the top, and one DOWN must change the drawn frame.
		assertEquals(0, Engine.model.keyRepeat);
		int[] first = Game.pixels();
		Game.key(Game.DOWN);
		assertFalse(Arrays.equals(first, Game.pixels()));
		Game.key('#');
		assertEquals(2, Engine.model.state);
	}

	@Test
	public void e_totalWinsShowsTheWinsStoredOnThePhone() {
		// saveGame stores 4 on the phone; totalWins is zeroed so a 4 after opening TOTAL WINS can
		// only come from the stored record.
		ScoreSubmitForm.score = 4;
		Engine.instance.canvas.saveGame();
		BattleScreen.totalWins = 0;
		Game.menuItem(4);
		assertEquals(24, Engine.model.state);
		assertEquals(4, BattleScreen.totalWins);
		Game.key('#');
		assertEquals(2, Engine.model.state);
	}

	@Test
	public void f_screenTextsAndPositionsReachTheScreens() {
		Engine.instance.setScreenText("mainmenu", "A,B,C,D,E,F,G,H", "225", "150");
		assertEquals("A,B,C,D,E,F,G,H", GameImages.itemsMain);
		// The index is y * 240 + x with y = 150 - 50 + 2 = 102 and x = 225 - 15 + 5 = 215, a pixel
		// of the menu drawn at 225, 150; the mask drops the alpha byte.
		assertEquals(0x3C5A78, Game.pixels()[(150 - 50 + 2) * 240 + 225 - 15 + 5] & 0xFFFFFF);
		// An empty text left menuX at 225 though x 1 was given.
		Engine.instance.setScreenText("mainmenu", "", "1", "1");
		assertEquals(225, GameImages.menuX);

		Engine.instance.setScreenText("pausemenu", "P,Q", "3", "4");
		Engine.instance.setScreenText("beforegame", "before", "0", "0");
		Engine.instance.setScreenText("globalwarning", "online", "0", "5");
		Engine.instance.setScreenText("submitwarning", "submit", "0", "13");
		Engine.instance.setScreenText("aboutfugu", "about", "0", "26");
		Engine.instance.setScreenText("leftSoftKeyStr", "L", "7", "8");
		Engine.instance.setScreenText("rightSoftKeyStr", "R", "9", "10");
		Engine.instance.setScreenText("other3", "title", "11", "12");
		Engine.instance.setScreenText("other4", "two", "13", "14");
		Engine.instance.setScreenText("other5", "three", "15", "16");
		// Each screen key sets its text and the listed positions: beforegame sets only the help
		// text, and globalwarning, submitwarning and aboutfugu set only a y.
		assertArrayEquals(new Object[] { "P,Q", 3, 4, "before", "online", 5, "submit", 13, "about", 26, "L", 7, 8, "R", 9, 10,
				"title", 11, 12, "two", 13, 14, "three", 15, 16 },
				new Object[] { GameImages.itemsOptions, GameImages.menuItemX, GameImages.menuItemY, GameImages.helpTextMain,
						GameImages.creditsText, GameImages.textY5, GameImages.creditsTextAlt, GameImages.textY13,
						GameImages.infoText, GameImages.textY26, GameImages.leftSoftKey, GameImages.leftSoftKeyX,
						GameImages.leftSoftKeyY, GameImages.rightSoftKey, GameImages.rightSoftKeyX, GameImages.rightSoftKeyY,
						GameImages.menuTitle, GameImages.titleX, GameImages.titleY, GameImages.button1Label,
						GameImages.button1X, GameImages.button1Y, GameImages.button2Label, GameImages.button2X,
						GameImages.button2Y });

		// The keys set, in this order, the five map positions, the tile position and the red,
		// green and blue upper positions.
		String[] keys = { "_1_IMG_X", "_1_IMG_Y", "_2_IMG_X", "_2_IMG_Y", "_3_IMG_X", "_3_IMG_Y", "_4_IMG_X", "_4_IMG_Y",
				"_5_IMG_X", "_5_IMG_Y", "_BG_IMG_X", "_BG_IMG_Y", "_RED_IMG_X", "_RED_IMG_Y", "_GREEN_IMG_X",
				"_GREEN_IMG_Y", "_BLUE_IMG_X", "_BLUE_IMG_Y" };
		for (int i = 0; i < keys.length; i++) {
			Engine.instance.setImagePosition(keys[i], String.valueOf(i + 1));
		}
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 },
				new int[] { GameImages.mapX1, GameImages.mapY1, GameImages.mapX2, GameImages.mapY2, GameImages.mapX3,
						GameImages.mapY3, GameImages.mapX4, GameImages.mapY4, GameImages.mapX5, GameImages.mapY5,
						GameImages.tileX, GameImages.tileY, GameImages.redUpperX, GameImages.redUpperY,
						GameImages.greenUpperX, GameImages.greenUpperY, GameImages.blueUpperX, GameImages.blueUpperY });
	}

	@Test
	public void g_exitEndsTheMidlet() {
		// Restores the default menu so EXIT is item 7 again and the menu sits at 60, 120.
		Engine.instance.setScreenText("mainmenu", "PLAY,HELP,SOUND,QUALITY,TOTAL WINS,GLOBAL SCORES,ABOUT,EXIT", "60", "120");
		Game.menuItem(7);
		assertNotSame(Engine.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
