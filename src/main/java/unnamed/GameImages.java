/*
 * Static fields hold the images, texts and positions that the game's screens read when they draw,
 * so any screen or the engine can read or overwrite them without holding an object. Texts are
 * replaced together with their x and y by MainEngine.setScreenText under a screen key, and single
 * coordinates by MainEngine.setImagePosition under an image key; MenuTest checks which key reaches
 * which field. Menu texts are single strings with a comma between items.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds the images, texts and positions that the screens draw.
 * Images are null until a screen loads them; texts and positions are laid out for 240x320
 * and may be changed through MainEngine.setScreenText and setImagePosition.
 */
public final class GameImages {
	public static String deviceId = "n240_320";

	// images
	public static Image splashImage;
	public static Image loadingImage;
	public static Image introImage;
	public static Image menuBackground;
	public static Image buttonImage;
	public static Image soundIcon;
	public static Image winImage;
	public static Image loseImage;
	public static Image invalidImage;
	public static Image yourTurnImage;
	public static Image oppTurnImage;
	public static Image diceFrame0;
	public static Image diceFrame1;
	public static Image diceFrame2;
	public static Image diceFrame3;
	public static Image diceFrame4;
	public static Image backgroundTile;
	public static Image redUnit;
	public static Image greenUnit;
	public static Image blueUnit;
	public static Image smallRedUnit;
	public static Image smallGreenUnit;
	public static Image smallBlueUnit;
	public static Image endImage;
	public static Image shadowImage;
	public static Image panel2Image;
	public static Image panel3Image;
	public static Image[] digitImages;
	public static Image mapImage1;
	public static Image mapImage2;
	public static Image mapImage3;
	public static Image mapImage4;
	public static Image mapImage5;
	public static Image mapOverlay1;
	public static Image mapOverlay2;
	public static Image mapOverlay3;
	public static Image mapOverlay4;
	public static Image mapOverlay5;
	/**
	 * The five small war-zone maps; BattleTest reads them by reflection as "smallMapImage" plus
	 * the map number and expects widths 140, 152, 172, 146 and 198 in that order, so renaming them
	 * breaks the test.
	 */
	public static Image smallMapImage1;
	public static Image smallMapImage2;
	public static Image smallMapImage3;
	public static Image smallMapImage4;
	public static Image smallMapImage5;
	public static Image smallMapOverlay1;
	public static Image smallMapOverlay2;
	public static Image smallMapOverlay3;
	public static Image smallMapOverlay4;
	public static Image smallMapOverlay5;

	// texts
	public static String itemsMain = "PLAY,HELP,SOUND,QUALITY,TOTAL WINS,GLOBAL SCORES,ABOUT,EXIT";
	/**
	 * Replaced with menuItemX and menuItemY under the key pausemenu.
	 */
	public static String itemsOptions = "CONTINUE,NEW GAME,MAIN MENU,EXIT";
	/**
	 * Replaced under the key beforegame, which sets no position in MenuTest's check.
	 */
	public static String helpTextMain = "The world is split into states. Take them all from your enemies, "
			+ "state by state, with the dice of your armies. Press 5 to go on.";
	/**
	 * Replaced with textY5 under the key globalwarning.
	 */
	public static String creditsText = "The global scoreboard is read from the internet. "
			+ "Your operator may charge for the data. Press OK to go online.";
	/**
	 * Replaced with textY13 under the key submitwarning.
	 */
	public static String creditsTextAlt = "Your score is kept on this phone. "
			+ "Press OK to send it online, BACK to keep it here only.";
	/**
	 * Replaced with textY26 under the key aboutfugu.
	 */
	public static String infoText = "World Domination. Take every state of the map from one or two "
			+ "computer enemies. Choose a war zone and a battlefield layout, then attack from your states "
			+ "that hold more than one die. Your largest group of joined states gives you bonus dice at the "
			+ "end of each turn. Keys: 2 4 6 8 move, 5 selects, 0 ends your turn, 1 shows the whole map, "
			+ "* opens the menu.";
	public static String resultMessage = "The war is over. Submit your total wins to the global scoreboard?";
	/**
	 * The title and the two button labels are replaced, each with its own x and y, under the keys
	 * other3, other4 and other5.
	 */
	public static String menuTitle = "NUMBER OF PLAYERS";
	public static String button1Label = "2 PLAYERS";
	public static String button2Label = "3 PLAYERS";
	/**
	 * Replaced with leftSoftKeyX and leftSoftKeyY under leftSoftKeyStr, and the right one under
	 * rightSoftKeyStr; the defaults put them near the bottom corners of the 240x320 screen.
	 */
	public static String leftSoftKey = "OK";
	public static String rightSoftKey = "BACK";
	public static String leftSoftLabel = "SUBMIT";
	public static String rightSoftLabel = "MENU";

	// positions
	public static int menuX = 60;
	public static int menuY = 120;
	public static int menuItemX = 70;
	public static int menuItemY = 110;
	public static int titleX = 120;
	public static int titleY = 100;
	public static int button1X = 65;
	public static int button1Y = 150;
	public static int button2X = 65;
	public static int button2Y = 190;
	public static int leftSoftKeyX = 2;
	public static int leftSoftKeyY = 318;
	public static int rightSoftKeyX = 238;
	public static int rightSoftKeyY = 318;
	public static int leftSoftX = 2;
	public static int rightSoftX = 238;
	public static int textY5 = 60;
	public static int textY13 = 60;
	public static int textY22 = 60;
	public static int textY26 = 60;
	public static int resultTextY = 100;
	public static int introY;
	public static int offsetX = 32;
	public static int offsetY = 20;
	public static int bottomOffset;
	/**
	 * Set by the image keys _BG_IMG_X and _BG_IMG_Y.
	 */
	public static int tileX;
	public static int tileY;
	/**
	 * Set by the image keys _1_IMG_X to _5_IMG_Y, one coordinate a call.
	 */
	public static int mapX1;
	public static int mapY1;
	public static int mapX2;
	public static int mapY2;
	public static int mapX3;
	public static int mapY3;
	public static int mapX4;
	public static int mapY4;
	public static int mapX5;
	public static int mapY5;
	public static int redStep = 7;
	public static int greenStep = 7;
	public static int blueStep = 7;
	/**
	 * The upper x and y of each colour are set by the image keys _RED_IMG_X to _BLUE_IMG_Y.
	 */
	public static int redUpperX = 13;
	public static int redUpperY;
	public static int redUpperStep = 7;
	public static int greenUpperX = 13;
	public static int greenUpperY;
	public static int greenUpperStep = 7;
	public static int blueUpperX = 13;
	public static int blueUpperY;
	public static int blueUpperStep = 7;
	public static int panel2X;
	/**
	 * 320 is the screen height, so both panels start at the bottom edge.
	 */
	public static int panel2Y = 320;
	public static int panel3X;
	public static int panel3Y = 320;

	// positions that are set but not drawn
	public static int other1X;
	public static int other1Y;
	public static int other2Y;
	public static int otherImage1Y;
	public static int otherImage2Y;
	public static int otherImage3Y;
	public static int otherImage4Y;
	public static int otherImage5Y;
	public static int otherImage6Y;
}
