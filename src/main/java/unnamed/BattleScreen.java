/*
 * Runs a turn-based territory war game on a 240x320 MIDP canvas: the player picks one of five
 * maps, rerolls a random layout, then attacks neighbouring regions with dice while opponents are
 * stepped through AttackPlanner. onKeyPressed only sets flags and fields; render consumes them
 * each frame, reloading map bytes and calling initLayout on request, then drawing and advancing
 * turns, reinforcements and battles. Ownership is kept in regions, colors and the static
 * regionValues group labels, which assignValues, replaceValues and maxConnected keep in step. Map
 * images are recoloured by patching PNG palette bytes and recreating the Image. init must run
 * first.
 */
package unnamed;

import engine.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The unqualified constants used throughout (PLAYER_COLORS, NEIGHBORS, the MAPn_POSITIONS and
 * MAPn_COLORS tables) come from BaseCanvas or GameConfig and give each map's adjacency, region
 * positions and palette colours, always indexed by mapId - 1 or by region index.
 */
public final class BattleScreen extends BaseCanvas implements GameConfig {

	/**
	 * Three animation frames per owner colour, cycled by drawRegionPair as (animFrame + i) % 3, so
	 * neighbouring units in one battle row show different frames.
	 */
	private Image[] fightRegionImages = new Image[3];
	private Image[] fightGreenRegion = new Image[3];
	private Image[] fightBlueRegion = new Image[3];
	/**
	 * While true, onKeyPressed ignores every key and render shows the not-valid image; render
	 * clears it after 20 frames counted in invalidTimer.
	 */
	private boolean invalidFlash;
	private int invalidTimer;
	/**
	 * Set by drawResult after the 60-frame win or lose screen; render then shows only the result
	 * text and soft-key labels, and '#' or '*' leaves that screen.
	 */
	private boolean showResult;
	/**
	 * Large selection markers indexed by currentTurn, drawn on the zoomed map; selectSmallImages
	 * holds the quarter-scale markers for the whole-map view.
	 */
	private Image[] selectImagges = new Image[3];
	Image[] selectSmallImages = new Image[3];
	/**
	 * Read but not changed in this class: the win screen shows totalWins + 1 and hands that value
	 * to ScoreSubmitForm.score.
	 */
	public static int totalWins;
	/**
	 * Set by the select key while the pause menu is open; drawMenu carries out menuSelection on
	 * the next frame and then clears it.
	 */
	private boolean actionPending;
	/**
	 * Shows the your-turn or opponent-turn banner after each turn change; input, reinforcement and
	 * planner steps all wait until render clears it.
	 */
	private boolean turnBannerActive = false;
	private int bannerFrames;
	private int resultFrames;
	/**
	 * Row of the five-entry pause menu, wrapping within 0..4 on the up and down keys.
	 */
	private int menuSelection;
	/**
	 * Asks render to reload map data and rebuild the layout on its next frame, drawing "please
	 * wait..." during that frame.
	 */
	private boolean needsReload;
	/**
	 * When true, selection markers are not drawn, drawMoveHighlight rebuilds the map images on
	 * every move and blanks the selected region in colorBuffer on the user's turn.
	 */
	public boolean autoPlay = false;
	/**
	 * True only during a frame that loaded map data: loadSmallMap and the reload step in render
	 * set it, render clears it at the end of each frame, so onImageData reloads overlays and
	 * resets knownColors entries only on that frame.
	 */
	private static boolean assetsLoaded;
	/**
	 * Palette colours that onImageData overwrites with three 0xFF bytes while assetsLoaded is set.
	 */
	private static int[] knownColors = { 39372, 16672358, 39422, 16756136, 39320, 16768178, 16706383 };
	int pendingMove = 0; // 1 up,2 down,3 left,4 right
	/**
	 * Opponent driver for the current AI turn; created on each turn change to a non-zero player
	 * and dropped once its regionIndex reaches the region count.
	 */
	private AttackPlanner moveAnimator;
	/**
	 * Frames the select key has been held; when it passes 10, render toggles highlightOn once.
	 * Static, so the count is shared by all instances.
	 */
	private static int flashCounter;
	private boolean flashPending;
	/**
	 * Connected-group label per region, static and reachable from other classes: player 0 uses
	 * labels 1..30, player 1 31..60, player 2 61..90, and regions of one owner that touch through
	 * NEIGHBORS carry the same label.
	 */
	public static int[] regionValues = null;
	/**
	 * Reinforcement budget per turn, equal to that player's largest connected group as counted by
	 * maxConnected over regionValues.
	 */
	private static int userMaxCount;
	private static int opp1MaxCount;
	private static int opp2MaxCount;
	/**
	 * Units added so far in the current reinforcement phase; all three counters return to 0 when
	 * the turn passes.
	 */
	private static int userConnected;
	private static int opp1Connected;
	private static int opp2Connected;
	/**
	 * Last fresh label handed out per player range; assignValues pre-increments, so the first
	 * fresh labels are 1, 31 and 61.
	 */
	private static int nextValueA = 0;
	private static int nextValueB = 30;
	private static int nextValueC = 60;
	private int recursiveCount = 0;
	boolean turnEnded;
	private Random random = new Random();
	/**
	 * Dice sums of the last rollDice call, shown as digit images by drawRegionPair once animFrame
	 * passes 20.
	 */
	private int userRoll = 0;
	private int opponentRoll = 0;
	/**
	 * Battle clock advanced by drawRegionPair: frames 0..20 animate the fighters and dice, 21..39
	 * show the sums, and at 40 the result is applied and the clock returns to 0.
	 */
	private int animFrame;
	/**
	 * True from a valid user attack choice until drawRegionPair resolves it; render calls
	 * drawRegionPair every frame while it is set.
	 */
	private boolean canAttack;
	/**
	 * RGB palette of the small map PNG, parsed in loadSmallMap; its entry index j is used as the
	 * palette position when patching either the small or the full-size image.
	 */
	private static int[] mapValues;
	/**
	 * Outcome of rollDice: 1 when the attacker wins, 2 when the defender holds.
	 */
	int attackResult = 0;
	private int spareA;
	private int spareB;
	/**
	 * Selected map, 1..5; used as mapId - 1 to index the path arrays and NEIGHBORS.
	 */
	int mapId = 1;
	/**
	 * Asks initLayout to regenerate or redraw the layout; initLayout clears it on every call.
	 */
	private boolean needsLayout;
	/**
	 * Point in full-scale MAPn_POSITIONS coordinates that the zoomed view centres on through
	 * setOffset, moved to the cursor region after moves and battles.
	 */
	int targetX;
	int targetY;
	/**
	 * False on the map and layout screens; true once play starts, when the full-size map is loaded
	 * and the game keys apply.
	 */
	private boolean placementPhase;
	/**
	 * Set when the player leaves the map choice screen with '*'.
	 */
	private boolean mapStarted;
	/**
	 * RGB colour of each region, one of PLAYER_COLORS, parallel to regions and passed to
	 * onImageData as the target palette colours.
	 */
	int[] colors;
	/**
	 * During play, false shows the zoomed full-size map centred on targetX/targetY; true shows the
	 * whole small map, where battles, planner steps and reinforcement counts are drawn.
	 */
	private boolean highlightOn;
	/**
	 * Index of the user's chosen attacking region, or -1 when none; attackRegion is the defender
	 * of the current battle.
	 */
	private int currentRegion = -1;
	private int attackRegion = -1;
	/**
	 * Cursor region moved by drawMoveHighlight; the select key tests it as attacker or as target.
	 */
	int selectedRegion;
	/**
	 * True once an own region has been picked as attacker, so the next select press is read as a
	 * target choice.
	 */
	private boolean pendingAttack;
	/**
	 * Set once drawMoveHighlight has handled the latest direction key; the direction keys clear
	 * it, so the move and image rebuild run once per press.
	 */
	private boolean moveDone = false;
	private int frameCounter;
	/**
	 * Pause menu drawn by drawMenu; '*' toggles it during play.
	 */
	private boolean soundMenuOpen;
	private boolean reserveFlag;
	private int offsetX;
	private int offsetY;
	/**
	 * generateMap and the score panel act only for 2 or 3 players; any other value rotates turns
	 * as for two.
	 */
	int playerCount;
	/**
	 * Player whose turn it is: 0 is the user, 1 and 2 opponents; also the index into PLAYER_COLORS
	 * and the selection image arrays.
	 */
	int currentTurn;
	/**
	 * Raw PNG bytes of the full-size and the small map; onImageData patches their palettes in
	 * place and recreates the Images from them.
	 */
	static byte[] mapData;
	static byte[] smallMapData;
	/**
	 * Indexed by mapId - 1; loadSmallMap prefixes these paths with "/smallmap" to read the small
	 * map, and render reads them unchanged for the full-size map.
	 */
	private String[] mapImagePaths = { "/1.png", "/2.png", "/3.png", "/4.png", "/5.png" };
	/**
	 * Overlay paths for the small map, reloaded by onImageData on a loading frame;
	 * regionImagePaths are the full-size overlays.
	 */
	private String[] smallMapImagePaths = { "/smallmap/1a.png", "/smallmap/2a.png",
			"/smallmap/3a.png", "/smallmap/4a.png", "/smallmap/5a.png" };
	private String[] regionImagePaths = { "/1a.png", "/2a.png", "/3a.png",
			"/4a.png", "/5a.png" };
	/**
	 * Working target colours for onImageData: a copy of colors in which single regions can be set
	 * to 0 for the current move or battle.
	 */
	int[] colorBuffer;
	/**
	 * One row per region: [0] is the unit count, kept within 1..8, and [1] the owner index 0..2.
	 */
	int[][] regions;

	public BattleScreen() {
		new Bootstrap();
	}

	/** Loads the images and starts a new game. */
	public final void init() {
		super.init();
		reset();
	}

	/**
	 * Returns the game fields to their starting values, then reads the selected small map and
	 * builds its image. mapStarted is false here, so loadSmallMap stops after reading bytes and
	 * onImageData, called from initLayout, skips the palette rewrite; colors may therefore still
	 * be null. mapId, playerCount, autoPlay and invalidFlash keep their values.
	 */
	public final void reset() {
		System.out.println("introSound1=" + introSound);

		actionPending = false;
		showResult = false;
		bannerFrames = 0;
		resultFrames = 0;
		menuSelection = 0;
		turnBannerActive = false;
		placementPhase = false;
		mapStarted = false;
		highlightOn = false;
		pendingMove = 0;
		moveAnimator = null;
		flashCounter = 0;
		flashPending = false;
		regionValues = null;
		userMaxCount = 0;
		opp1MaxCount = 0;
		opp2MaxCount = 0;
		userConnected = 0;
		opp1Connected = 0;
		opp2Connected = 0;
		System.out.println("introSound2=" + introSound);

		nextValueA = 0;
		nextValueB = 30;
		nextValueC = 60;
		recursiveCount = 0;
		turnEnded = false;
		userRoll = 0;
		opponentRoll = 0;
		animFrame = 0;
		canAttack = false;
		mapValues = null;
		attackResult = 0;
		spareA = 0;
		spareB = 0;
		System.out.println("introSound3=" + introSound);

		needsLayout = true;
		placementPhase = false;
		mapStarted = false;
		colors = null;
		highlightOn = false;
		currentRegion = -1;
		attackRegion = -1;
		selectedRegion = 0;
		pendingAttack = false;
		System.out.println("introSound4=" + introSound);

		moveDone = false;
		soundMenuOpen = false;
		reserveFlag = false;
		currentTurn = 0;
		colorBuffer = null;
		regions = null;

		// 调用加载方法重新初始化资源
		loadSmallMap();
		initLayout();
		System.out.println("introSound5=" + introSound);
	}

	/**
	 * Loads the shared sprites into GameImages statics; onHide releases most of them again. Map
	 * images are not loaded here but built from raw bytes by onImageData.
	 */
	public final void onShow() {
		GameImages.loseImage = ImageLoader.load("/go_lose.png");
		GameImages.winImage = ImageLoader.load("/go_win.png");
		GameImages.invalidImage = ImageLoader.load("/not-valid.png");
		GameImages.oppTurnImage = ImageLoader.load("/opp_turn.png");
		GameImages.yourTurnImage = ImageLoader.load("/your_turn.png");
		selectImagges[0] = ImageLoader.load("/sel-r.png");
		selectImagges[1] = ImageLoader.load("/sel-g.png");
		selectImagges[2] = ImageLoader.load("/sel-b.png");
		selectSmallImages[0] = ImageLoader.load("/sel-r_small.png");
		selectSmallImages[1] = ImageLoader.load("/sel-g_small.png");
		selectSmallImages[2] = ImageLoader.load("/sel-b_small.png");
		fightRegionImages[0] = ImageLoader.load("/r4.png");
		fightRegionImages[1] = ImageLoader.load("/r4a.png");
		fightRegionImages[2] = ImageLoader.load("/r4b.png");
		fightGreenRegion[0] = ImageLoader.load("/g4.png");
		fightGreenRegion[1] = ImageLoader.load("/g4a.png");
		fightGreenRegion[2] = ImageLoader.load("/g4a.png");
		fightBlueRegion[0] = ImageLoader.load("/b4.png");
		fightBlueRegion[1] = ImageLoader.load("/b4a.png");
		fightBlueRegion[2] = ImageLoader.load("/b4b.png");
		GameImages.diceFrame0 = ImageLoader.load("/cp0.png");
		GameImages.diceFrame1 = ImageLoader.load("/cp1a.png");
		GameImages.diceFrame2 = ImageLoader.load("/cp1b.png");
		GameImages.diceFrame3 = ImageLoader.load("/cp2a.png");
		GameImages.diceFrame4 = ImageLoader.load("/cp2b.png");
		GameImages.backgroundTile = ImageLoader.load("/bg.png");
		GameImages.blueUnit = ImageLoader.load("/blue.png");
		GameImages.greenUnit = ImageLoader.load("/green.png");
		GameImages.redUnit = ImageLoader.load("/red.png");
		GameImages.smallBlueUnit = ImageLoader.load("/smallmap/blue.png");
		GameImages.smallGreenUnit = ImageLoader.load("/smallmap/green.png");
		GameImages.smallRedUnit = ImageLoader.load("/smallmap/red.png");
		GameImages.endImage = ImageLoader.load("/end.png");
		GameImages.shadowImage = ImageLoader.load("/shadow.png");
		GameImages.panel2Image = ImageLoader.load("/panel2.png");
		GameImages.panel3Image = ImageLoader.load("/panel3.png");
		GameImages.digitImages = new Image[10];
		GameImages.digitImages[0] = ImageLoader.load("/nos/0.png");
		GameImages.digitImages[1] = ImageLoader.load("/nos/1.png");
		GameImages.digitImages[2] = ImageLoader.load("/nos/2.png");
		GameImages.digitImages[3] = ImageLoader.load("/nos/3.png");
		GameImages.digitImages[4] = ImageLoader.load("/nos/4.png");
		GameImages.digitImages[5] = ImageLoader.load("/nos/5.png");
		GameImages.digitImages[6] = ImageLoader.load("/nos/6.png");
		GameImages.digitImages[7] = ImageLoader.load("/nos/7.png");
		GameImages.digitImages[8] = ImageLoader.load("/nos/8.png");
		GameImages.digitImages[9] = ImageLoader.load("/nos/9.png");
	}

	/**
	 * Drops references to the large images so System.gc can reclaim them; small-map images,
	 * overlays and the selection and fight arrays stay, and onShow must run again before the
	 * screen draws.
	 */
	public final void onHide() {
		GameImages.mapImage1 = null;
		GameImages.mapImage2 = null;
		GameImages.mapImage3 = null;
		GameImages.mapImage4 = null;
		GameImages.mapImage5 = null;
		GameImages.diceFrame0 = null;
		GameImages.diceFrame1 = null;
		GameImages.diceFrame2 = null;
		GameImages.diceFrame3 = null;
		GameImages.diceFrame4 = null;
		GameImages.backgroundTile = null;
		GameImages.blueUnit = null;
		GameImages.greenUnit = null;
		GameImages.redUnit = null;
		GameImages.endImage = null;
		GameImages.shadowImage = null;
		GameImages.panel2Image = null;
		GameImages.panel3Image = null;
		GameImages.digitImages = null;
		GameImages.loseImage = null;
		GameImages.winImage = null;
		GameImages.invalidImage = null;
		GameImages.oppTurnImage = null;
		GameImages.yourTurnImage = null;
		System.gc();
	}

	/**
	 * Turns key codes into flag and field changes only; drawing, map loading and battle resolution
	 * happen later in render. Digit keys arrive as their character codes (48 '0' to 57 '9', 35
	 * '#', 42 '*'), most paired with a negative code handled the same way. Every key is dropped
	 * while a turn banner or the not-valid image is shown.
	 */
	public final void onKeyPressed(int key) {
		if (turnBannerActive || invalidFlash) {
			return;
		}

		switch (key) {
		case -7:
		case 35: // # key
			if (!mapStarted) {
				needsLayout = true;
				// '#' steps through maps 1..5, wrapping 5 to 1, on the map screen; on the layout
				// screen it asks for a fresh random layout; on the result screen it returns to the
				// game model.
				mapId = mapId < 5 ? mapId + 1 : 1;
				needsReload = true;
			} else if (!placementPhase) {
				placementPhase = false;
				needsReload = true;
				needsLayout = true;
			}
			if (showResult) {
				Engine.model.showState(2);
				GameCanvas.enterGame(Engine.model, false, false, true);
				return;
			}
			break;
		case -6:
		// '*' toggles the pause menu during play, advances map screen to layout screen to play,
		// and on the result screen shows Engine.instance.canvas.
		case 42:
			if (placementPhase) {
				soundMenuOpen = !soundMenuOpen;
			}
			if (!mapStarted) {
				mapStarted = true;
				needsReload = true;
				needsLayout = true;
			} else if (!placementPhase) {
				placementPhase = true;
				needsReload = true;
				needsLayout = true;
			}
			if (showResult) {
				Engine.display.setCurrent(Engine.instance.canvas);
				return;
			}
			break;
		case -5:
		case 53:
			// '5' selects. On the user's turn in play, with an attacker chosen, it looks for
			// selectedRegion among the attacker's neighbours; a target whose colour differs from
			// the user's, with more than one attacking unit, rolls the dice at once and sets
			// canAttack so render animates the battle, and anything else raises invalidFlash. A
			// press on an own region when no battle started makes it the attacker instead.
			if (currentTurn == 0) {
				// Starts the hold timer; releasing '5' clears flashPending, so only a hold longer
				// than 10 frames toggles the view.
				flashPending = true;
				flashCounter = 0;
				if (mapStarted && placementPhase) {
					if (pendingAttack) {
						boolean hasAttack = false;
						for (int i = 0; i < NEIGHBORS[mapId - 1][currentRegion].length; i++) {
							canAttack = false;
							// Example: an attacker with 3 units next to an opponent region with 2
							// rolls 3 dice against 2; an attacker with 1 unit never qualifies.
							if (NEIGHBORS[mapId - 1][currentRegion][i] == selectedRegion
									&& PLAYER_COLORS[regions[selectedRegion][1]] != PLAYER_COLORS[0]
									&& regions[currentRegion][0] > 1) {
								attackRegion = selectedRegion;
								attackResult = rollDice(regions[currentRegion][0],
										regions[attackRegion][0]);
								canAttack = true;
								hasAttack = true;
								new StringBuffer("can attack,currentRegion=").append(currentRegion)
										.append("attackRegion=").append(attackRegion).toString();
								break;
							}
						}
						invalidFlash = !hasAttack;
					}
					// a region of the player's own color becomes the attacker
					if (!canAttack && PLAYER_COLORS[regions[selectedRegion][1]] == PLAYER_COLORS[0]) {
						pendingAttack = true;
						currentRegion = selectedRegion;
						invalidFlash = false;
					}
				}
			}

			// With the pause menu open, '5' confirms menuSelection; row 2 toggles sound here by
			// comparing the label text, and actionPending stays set so drawMenu's default branch
			// clears it.
			if (soundMenuOpen) {
				System.out.println("introSound=" + introSound);
				actionPending = true;
				if (menuSelection == 2) {
					if (Engine.model.labels[2].equals("SOUND ON")) {
						stopSound();
						muted = true;
						Engine.model.labels[2] = "SOUND OFF";
						return;
					}
					if (Engine.model.labels[2].equals("SOUND OFF")) {
						playSound();
						muted = false;
						Engine.model.labels[2] = "SOUND ON";
						return;
					}
				}
			}
			break;
		case -4:
		// '6', '4', '8' and '2' queue a move right, left, down or up for drawMoveHighlight during
		// the user's play turn; '8' and '2' also move the menu row whether or not the menu is
		// open.
		case 54:
			if (currentTurn == 0 && placementPhase) {
				pendingMove = 4;
				moveDone = false;
				return;
			}
			break;
		case -3:
		case 52:
			if (currentTurn == 0 && placementPhase) {
				pendingMove = 3;
				moveDone = false;
				return;
			}
			break;
		case -2:
		case 56:
			if (currentTurn == 0 && placementPhase) {
				pendingMove = 2;
				moveDone = false;
			}
			// Down wraps 4 to 0; up, below, wraps 0 to 4.
			menuSelection = menuSelection < 4 ? menuSelection + 1 : 0;
			return;
		case -1:
		case 50:
			if (currentTurn == 0 && placementPhase) {
				pendingMove = 1;
				moveDone = false;
			}
			menuSelection = menuSelection > 0 ? menuSelection - 1 : 4;
			return;
		case 48:
			// '0' ends the user's attacks: colorBuffer is refreshed from colors, turnEnded starts
			// the reinforcement step in render and the whole-map view is shown. An empty colors
			// array sets neither flag.
			if (currentTurn == 0) {
				for (int i = 0; i < colors.length; i++) {
					colorBuffer[i] = colors[i];
					if (i == colors.length - 1) {
						turnEnded = true;
						highlightOn = true;
					}
				}
				return;
			}
			break;
		case 49: // key 1
			// Toggles between the zoomed and whole-map views, only before the user has ended the
			// turn.
			if (currentTurn == 0 && !turnBannerActive && !turnEnded) {
				highlightOn = !highlightOn;
			}
			break;
		// '9' is consumed without effect.
		case 57:
			return;
		default:
			break;
		}
	}

	/**
	 * Called once per frame; besides drawing it advances every timed state (banners, invalid
	 * flash, battle animation, reinforcements, planner steps), so game time is counted in frames.
	 * The reload runs before anything reads regions or images, and assetsLoaded is cleared only at
	 * the very end so the reload frame's onImageData calls still see it.
	 */
	public final void render(Graphics gfx) {
		frameCounter = frameCounter > 2000 ? 0 : frameCounter + 1;
		if (needsReload) {
			Engine.font.setStyle(2);
			Engine.font.drawString(gfx, "please wait...", 120, 300, 33);

			// Entering play needs the full-size map bytes and a colorBuffer sized to the regions,
			// both read later by onImageData and drawMoveHighlight.
			if (mapStarted && placementPhase) {
				try {
					int midx = this.mapId;
					InputStream is = this.getClass().getResourceAsStream(this.mapImagePaths[midx - 1]);
					mapData = new byte[is.available()];
					is.read(mapData);
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				colorBuffer = new int[colors.length];
			}

			if (mapStarted) {
				assetsLoaded = true;
			}

			// On the map and layout screens the small map is reread, and on the layout screen a
			// new ownership is dealt before initLayout places units.
			if (!placementPhase) {
				loadSmallMap();
			}

			initLayout();
			needsReload = false;
		}

		// Result screen: black fill, the wrapped result message and the two soft-key labels,
		// anchored bottom-left and bottom-right on the last row.
		if (showResult) {
			gfx.setColor(0);
			gfx.fillRect(0, 0, 240, 320);
			drawText(gfx, wrapText(GameImages.resultMessage, 200), 120, GameImages.resultTextY, 7, 18);
			String leftLabel = GameImages.leftSoftLabel;
			String rightLabel = GameImages.rightSoftLabel;

			gfx.setColor(0);
			gfx.fillRect(0, 300, 240, 20);
			Engine.font.setStyle(2);
			if (leftLabel != null) {
				Engine.font.drawString(gfx, leftLabel, GameImages.leftSoftX, 320, 36);
			}
			if (rightLabel != null) {
				Engine.font.drawString(gfx, rightLabel, GameImages.rightSoftX, 320, 40);
			}
		} else {
			// Holding '5' for 11 frames toggles the view once; flashPending is then cleared, so
			// further held frames do nothing.
			if (flashPending && ++flashCounter > 10) {
				highlightOn = !highlightOn;
				flashCounter = 0;
				flashPending = false;
			}

			if (mapStarted) {
				// Layout screen: the small map drawn 78 pixels down with its unit stacks, with the
				// colour legend added further below.
				if (!placementPhase) {
					drawBoard(gfx);
					drawRegions(gfx);
				} else {
					// Zoomed view: 4x4 background tiles, the coloured map and its overlay shifted
					// by offsetX/offsetY, then the selection markers and the unit stacks on top.
					if (!highlightOn) {
						for (int col = 0; col < 4; col++) {
							for (int row = 0; row < 4; row++) {
								gfx.drawImage(GameImages.backgroundTile, GameImages.tileX + col * 87,
										GameImages.tileY + row * 86, 20);
							}
						}

						switch (this.mapId) {
						case 1:
							gfx.drawImage(GameImages.mapImage1, GameImages.mapX1 + offsetX, GameImages.mapY1 + offsetY, 20);
							gfx.drawImage(GameImages.mapOverlay1, GameImages.mapX1 + offsetX, GameImages.mapY1 + offsetY, 20);
							break;
						case 2:
							gfx.drawImage(GameImages.mapImage2, GameImages.mapX2 + offsetX, GameImages.mapY2 + offsetY, 20);
							gfx.drawImage(GameImages.mapOverlay2, GameImages.mapX1 + offsetX, GameImages.mapY1 + offsetY, 20);
							break;
						case 3:
							gfx.drawImage(GameImages.mapImage3, GameImages.mapX3 + offsetX, GameImages.mapY3 + offsetY, 20);
							gfx.drawImage(GameImages.mapOverlay3, GameImages.mapX1 + offsetX, GameImages.mapY1 + offsetY, 20);
							break;
						case 4:
							gfx.drawImage(GameImages.mapImage4, GameImages.mapX4 + offsetX, GameImages.mapY4 + offsetY, 20);
							gfx.drawImage(GameImages.mapOverlay4, GameImages.mapX1 + offsetX, GameImages.mapY1 + offsetY, 20);
							break;
						case 5:
							gfx.drawImage(GameImages.mapImage5, GameImages.mapX5 + offsetX, GameImages.mapY5 + offsetY, 20);
							gfx.drawImage(GameImages.mapOverlay5, GameImages.mapX1 + offsetX, GameImages.mapY1 + offsetY, 20);
							break;
						default:
							break;
						}

						if (!autoPlay) {
							gfx.setColor(0);
							int currentDx = 0;
							int selectedDx = 0;
							int currentDy = 0;
							int selectedDy = 0;
							// Markers over stacks of 4 or fewer units, which drawStack draws as a
							// single column, are shifted 10 right and 5 down.
							if (currentRegion >= 0 && regions[currentRegion][0] <= 4) {
								currentDx = 10;
								currentDy = 5;
							}
							if (selectedRegion >= 0 && regions[selectedRegion][0] <= 4) {
								selectedDx = 10;
								selectedDy = 5;
							}

							switch (this.mapId) {
							case 1:
								if (currentRegion >= 0) {
									// Anchor 40 puts the marker's bottom-right corner at the
									// region position plus 20 right and 25 down (−5 then +30), the
									// camera offset and the short-stack shift.
									gfx.drawImage(selectImagges[currentTurn],
											MAP1_POSITIONS[currentRegion][0] + 20 + offsetX + currentDx,
											MAP1_POSITIONS[currentRegion][1] - 5 + offsetY + 30 + currentDy, 40);
								}
								if (selectedRegion >= 0) {
									gfx.drawImage(selectImagges[currentTurn],
											MAP1_POSITIONS[selectedRegion][0] + 20 + offsetX + selectedDx,
											MAP1_POSITIONS[selectedRegion][1] - 5 + offsetY + 30 + selectedDy, 40);
								}
								break;
							case 2:
								if (currentRegion >= 0) {
									gfx.drawImage(selectImagges[currentTurn],
											MAP2_POSITIONS[currentRegion][0] + 20 + offsetX + currentDx,
											MAP2_POSITIONS[currentRegion][1] - 8 + offsetY + 30 + currentDy, 40);
								}
								if (selectedRegion >= 0) {
									gfx.drawImage(selectImagges[currentTurn],
											MAP2_POSITIONS[selectedRegion][0] + 20 + offsetX + selectedDx,
											MAP2_POSITIONS[selectedRegion][1] - 5 + offsetY + 30 + selectedDy, 40);
								}
								break;
							case 3:
								if (currentRegion >= 0) {
									gfx.drawImage(selectImagges[currentTurn],
											MAP3_POSITIONS[currentRegion][0] + 20 + offsetX + currentDx,
											MAP3_POSITIONS[currentRegion][1] - 5 + offsetY + 30 + currentDy, 40);
								}
								if (selectedRegion >= 0) {
									gfx.drawImage(selectImagges[currentTurn],
											MAP3_POSITIONS[selectedRegion][0] + 20 + offsetX + selectedDx,
											MAP3_POSITIONS[selectedRegion][1] - 5 + offsetY + 30 + selectedDy, 40);
								}
								break;
							case 4:
								if (currentRegion >= 0) {
									gfx.drawImage(selectImagges[currentTurn],
											MAP4_POSITIONS[currentRegion][0] + 20 + offsetX + currentDx,
											MAP4_POSITIONS[currentRegion][1] - 5 + offsetY + 30 + currentDy, 40);
								}
								if (selectedRegion >= 0) {
									gfx.drawImage(selectImagges[currentTurn],
											MAP4_POSITIONS[selectedRegion][0] + 20 + offsetX + selectedDx,
											MAP4_POSITIONS[selectedRegion][1] - 5 + offsetY + 30 + selectedDy, 40);
								}
								break;
							case 5:
								if (currentRegion >= 0) {
									gfx.drawImage(selectImagges[currentTurn],
											MAP5_POSITIONS[currentRegion][0] + 20 + offsetX + currentDx,
											MAP5_POSITIONS[currentRegion][1] - 5 + offsetY + 30 + currentDy, 40);
								}
								if (selectedRegion >= 0) {
									gfx.drawImage(selectImagges[currentTurn],
											MAP5_POSITIONS[selectedRegion][0] + 20 + offsetX + selectedDx,
											MAP5_POSITIONS[selectedRegion][1] - 5 + offsetY + 30 + selectedDy, 40);
								}
								break;
							default:
								break;
							}
						}

						// Each stack is drawn at its full-scale region position shifted by the
						// camera offset, using the owner index for its colour.
						for (int i = 0; i < regions.length; i++) {
							switch (this.mapId) {
							case 1:
								drawStack(gfx, regions[i][0], MAP1_POSITIONS[i][0] + offsetX,
										MAP1_POSITIONS[i][1] + offsetY, regions[i][1]);
								break;
							case 2:
								drawStack(gfx, regions[i][0], MAP2_POSITIONS[i][0] + offsetX,
										MAP2_POSITIONS[i][1] + offsetY, regions[i][1]);
								break;
							case 3:
								drawStack(gfx, regions[i][0], MAP3_POSITIONS[i][0] + offsetX,
										MAP3_POSITIONS[i][1] + offsetY, regions[i][1]);
								break;
							case 4:
								drawStack(gfx, regions[i][0], MAP4_POSITIONS[i][0] + offsetX,
										MAP4_POSITIONS[i][1] + offsetY, regions[i][1]);
								break;
							case 5:
								drawStack(gfx, regions[i][0], MAP5_POSITIONS[i][0] + offsetX,
										MAP5_POSITIONS[i][1] + offsetY, regions[i][1]);
								break;
							default:
								break;
							}
						}

						// The offset is recomputed after drawing, so a target change made this
						// frame shows on the next one. Example: target (300, 200) gives offset
						// (−180, −40), placing that point at the screen centre (120, 160).
						setOffset(this.targetX, this.targetY);
					} else {
						// Whole-map view: the opponent's AttackPlanner advances by one step per
						// frame here, while no banner, menu or invalid flash is showing.
						drawBoard(gfx);
						drawRegions(gfx);
						if (this.moveAnimator != null && !turnBannerActive && !soundMenuOpen && !invalidFlash) {
							AttackPlanner planner = this.moveAnimator;
							boolean finished = false;
							// regionIndex equal to the region count means the planner has gone
							// through every region; its turn then ends through turnEnded and the
							// planner is dropped in the same frame.
							if (planner.regionIndex == planner.map.colors.length) {
								planner.map.turnEnded = true;
								finished = true;
							}

							if (!finished) {
								// With a target chosen, the first frame (attackPending) blanks
								// both regions in colorBuffer and rolls the dice; later frames
								// only draw the battle, and drawRegionPair clears hasTarget when
								// it resolves at animFrame 40.
								if (this.moveAnimator.hasTarget) {
									planner = this.moveAnimator;
									if (planner.attackPending) {
										planner.map.colorBuffer[planner.currentRegion] = 0;
										planner.map.colorBuffer[planner.attackRegion] = 0;
										planner.map.attackResult = planner.map.rollDice(
												planner.map.regions[planner.currentRegion][0],
												planner.map.regions[planner.attackRegion][0]);
									}

									// side is player + 1, so the capture code in drawRegionPair
									// relabels the region in the attacking opponent's label range.
									planner.map.drawRegionPair(gfx, planner.currentRegion,
											planner.attackRegion, planner.player + 1);

									if (!planner.map.autoPlay) {
										gfx.setColor(0);
										Image marker = planner.map.selectSmallImages[planner.map.currentTurn];
										// Small-map markers use quarter-scale positions (>> 2)
										// plus a per-map x shift; for example a map 1 region at x
										// 200 is marked at 50 + 50 = 100.
										switch (planner.map.mapId) {
										case 1:
											if (planner.currentRegion >= 0) {
												gfx.drawImage(marker, (MAP1_POSITIONS[planner.currentRegion][0] >> 2) + 50,
														MAP1_POSITIONS[planner.currentRegion][1] >> 2, 17);
											}
											if (planner.attackRegion >= 0) {
												gfx.drawImage(marker, (MAP1_POSITIONS[planner.attackRegion][0] >> 2) + 50,
														MAP1_POSITIONS[planner.attackRegion][1] >> 2, 17);
											}
											break;
										case 2:
											if (planner.currentRegion >= 0) {
												gfx.drawImage(marker, (MAP2_POSITIONS[planner.currentRegion][0] >> 2) + 44,
														(MAP2_POSITIONS[planner.currentRegion][1] >> 2) - 2, 17);
											}
											if (planner.attackRegion >= 0) {
												gfx.drawImage(marker, (MAP2_POSITIONS[planner.attackRegion][0] >> 2) + 44,
														(MAP2_POSITIONS[planner.attackRegion][1] >> 2) - 2, 17);
											}
											break;
										case 3:
											if (planner.currentRegion >= 0) {
												gfx.drawImage(marker, (MAP3_POSITIONS[planner.currentRegion][0] >> 2) + 34,
														(MAP3_POSITIONS[planner.currentRegion][1] >> 2) - 2, 17);
											}
											if (planner.attackRegion >= 0) {
												gfx.drawImage(marker, (MAP3_POSITIONS[planner.attackRegion][0] >> 2) + 34,
														(MAP3_POSITIONS[planner.attackRegion][1] >> 2) - 2, 17);
											}
											break;
										case 4:
											if (planner.currentRegion >= 0) {
												gfx.drawImage(marker, (MAP4_POSITIONS[planner.currentRegion][0] >> 2) + 47,
														MAP4_POSITIONS[planner.currentRegion][1] >> 2, 17);
											}
											if (planner.attackRegion >= 0) {
												gfx.drawImage(marker, (MAP4_POSITIONS[planner.attackRegion][0] >> 2) + 47,
														MAP4_POSITIONS[planner.attackRegion][1] >> 2, 17);
											}
											break;
										case 5:
											if (planner.currentRegion >= 0) {
												gfx.drawImage(marker, (MAP5_POSITIONS[planner.currentRegion][0] >> 2) + 21,
														MAP5_POSITIONS[planner.currentRegion][1] >> 2, 17);
											}
											if (planner.attackRegion >= 0) {
												gfx.drawImage(marker, (MAP5_POSITIONS[planner.attackRegion][0] >> 2) + 21,
														MAP5_POSITIONS[planner.attackRegion][1] >> 2, 17);
											}
											break;
										default:
											break;
										}
									}

									// Clearing attackPending limits the dice roll and camera
									// retarget to once per planner attack; with autoPlay both
									// images are also rebuilt from colorBuffer.
									if (planner.attackPending) {
										switch (planner.map.mapId) {
										case 1:
											if (planner.hasTarget && planner.map.autoPlay) {
												planner.map.onImageData(mapData, MAP1_COLORS, planner.map.colorBuffer, 0);
												planner.map.onImageData(smallMapData, MAP1_COLORS, planner.map.colorBuffer, 1);
											}
											planner.map.targetX = MAP1_POSITIONS[planner.map.selectedRegion][0];
											planner.map.targetY = MAP1_POSITIONS[planner.map.selectedRegion][1];
											planner.map.pendingMove = 0;
											planner.attackPending = false;
											break;
										case 2:
											if (planner.hasTarget && planner.map.autoPlay) {
												planner.map.onImageData(mapData, MAP2_COLORS, planner.map.colorBuffer, 0);
												planner.map.onImageData(smallMapData, MAP2_COLORS, planner.map.colorBuffer, 1);
											}
											planner.map.targetX = MAP2_POSITIONS[planner.map.selectedRegion][0];
											planner.map.targetY = MAP2_POSITIONS[planner.map.selectedRegion][1];
											planner.map.pendingMove = 0;
											planner.attackPending = false;
											break;
										case 3:
											if (planner.hasTarget && planner.map.autoPlay) {
												planner.map.onImageData(mapData, MAP3_COLORS, planner.map.colorBuffer, 0);
												planner.map.onImageData(smallMapData, MAP3_COLORS, planner.map.colorBuffer, 1);
											}
											planner.map.targetX = MAP3_POSITIONS[planner.map.selectedRegion][0];
											planner.map.targetY = MAP3_POSITIONS[planner.map.selectedRegion][1];
											planner.map.pendingMove = 0;
											planner.attackPending = false;
											break;
										case 4:
											if (planner.hasTarget && planner.map.autoPlay) {
												planner.map.onImageData(mapData, MAP4_COLORS, planner.map.colorBuffer, 0);
												planner.map.onImageData(smallMapData, MAP4_COLORS, planner.map.colorBuffer, 1);
											}
											planner.map.targetX = MAP4_POSITIONS[planner.map.selectedRegion][0];
											planner.map.targetY = MAP4_POSITIONS[planner.map.selectedRegion][1];
											planner.map.pendingMove = 0;
											planner.attackPending = false;
											break;
										case 5:
											if (planner.hasTarget && planner.map.autoPlay) {
												planner.map.onImageData(mapData, MAP5_COLORS, planner.map.colorBuffer, 0);
												planner.map.onImageData(smallMapData, MAP5_COLORS, planner.map.colorBuffer, 1);
											}
											planner.map.targetX = MAP5_POSITIONS[planner.map.selectedRegion][0];
											planner.map.targetY = MAP5_POSITIONS[planner.map.selectedRegion][1];
											planner.map.pendingMove = 0;
											planner.attackPending = false;
											break;
										default:
											break;
										}
									}
								} else {
									// Without a target, scanRegion is called to take the planner's
									// next step.
									this.moveAnimator.scanRegion();
								}
							} else {
								this.moveAnimator = null;
							}
						}
					}

					// Reinforcement step, at most one unit per frame: a random region gains a unit
					// if it has fewer than 8, belongs to the player whose turn it is and that
					// player's budget is not used up; any other pick wastes the frame. Example:
					// userMaxCount 4 adds four units over four or more frames.
					if (!turnBannerActive && !soundMenuOpen && !invalidFlash) {
						if (turnEnded) {
							// add one unit to a random region of the current player
							int idx = Math.abs(random.nextInt()) % regions.length;
							if (regions[idx][0] < 8) {
								// The user's ownership is compared on full colour values, the
								// opponents' on the low 24 bits only.
								if (currentTurn == 0 && PLAYER_COLORS[regions[idx][1]] == PLAYER_COLORS[0]) {
									if (userConnected + 1 <= userMaxCount) {
										regions[idx][0]++;
										userConnected++;
										new StringBuffer("maxConnected_user_count=").append(userConnected).toString();
									}
								} else if (currentTurn == 1
										&& (PLAYER_COLORS[regions[idx][1]] & 0xffffff) == (PLAYER_COLORS[1] & 0xffffff)) {
									if (opp1Connected + 1 <= opp1MaxCount) {
										regions[idx][0]++;
										opp1Connected++;
										new StringBuffer("maxConnected_opp1_count=").append(opp1Connected).toString();
									}
								} else if (currentTurn == 2
										&& (PLAYER_COLORS[regions[idx][1]] & 0xffffff) == (PLAYER_COLORS[2] & 0xffffff)
										&& opp2Connected + 1 <= opp2MaxCount) {
									regions[idx][0]++;
									opp2Connected++;
									new StringBuffer("maxConnected_opp2_count=").append(opp2Connected).toString();
								}
							}

							// canGrow is false when every region of the current player holds
							// exactly 8 units, which ends the phase even with budget left.
							boolean canGrow = false;
							for (int i = 0; i < regions.length; i++) {
								if (regions[i][1] == currentTurn && regions[i][0] != 8) {
									canGrow = true;
									break;
								}
							}

							// When the budget is met or nothing can grow, the counters reset and
							// the turn passes 0→1→2→0 with three players, 0→1→0 otherwise. An
							// opponent turn gets a new AttackPlanner; the user's turn returns to
							// the zoomed view. The banner then blocks input until it expires.
							if (currentTurn == 2 && opp2Connected == opp2MaxCount
									|| currentTurn == 1 && opp1Connected == opp1MaxCount
									|| currentTurn == 0 && userConnected == userMaxCount
									|| !canGrow) {
								userConnected = 0;
								opp1Connected = 0;
								opp2Connected = 0;
								if (playerCount == 3) {
									currentTurn = currentTurn < 2 ? currentTurn + 1 : 0;
								} else {
									currentTurn = currentTurn < 1 ? currentTurn + 1 : 0;
								}

								if (currentTurn != 0) {
									moveAnimator = new AttackPlanner(this, currentTurn);
									new StringBuffer("turn=").append(currentTurn).toString();
								} else {
									highlightOn = false;
								}

								turnEnded = false;
								turnBannerActive = true;
							}
						}
					}

					// Score panel: each player's current budget as one or two digit images; for
					// example 12 draws '1' at x 115 and '2' at x 125 in the two-player panel.
					switch (playerCount) {
					case 2:
						gfx.drawImage(GameImages.panel2Image, GameImages.panel2X, GameImages.panel2Y, 36);
						if (userMaxCount / 10 > 0) {
							gfx.drawImage(GameImages.digitImages[userMaxCount / 10], 115, 300, 20);
							gfx.drawImage(GameImages.digitImages[userMaxCount - userMaxCount / 10 * 10], 125, 300, 20);
						} else {
							gfx.drawImage(GameImages.digitImages[userMaxCount], 115, 300, 20);
						}
						if (opp1MaxCount / 10 > 0) {
							gfx.drawImage(GameImages.digitImages[opp1MaxCount / 10], 187, 300, 20);
							gfx.drawImage(GameImages.digitImages[opp1MaxCount - opp1MaxCount / 10 * 10], 197, 300, 20);
						} else {
							gfx.drawImage(GameImages.digitImages[opp1MaxCount], 187, 300, 20);
						}
						break;
					case 3:
						gfx.drawImage(GameImages.panel3Image, GameImages.panel3X, GameImages.panel3Y, 36);
						if (userMaxCount / 10 > 0) {
							gfx.drawImage(GameImages.digitImages[userMaxCount / 10], 110, 300, 20);
							gfx.drawImage(GameImages.digitImages[userMaxCount - userMaxCount / 10 * 10], 120, 300, 20);
						} else {
							gfx.drawImage(GameImages.digitImages[userMaxCount], 110, 300, 20);
						}
						if (opp1MaxCount / 10 > 0) {
							gfx.drawImage(GameImages.digitImages[opp1MaxCount / 10], 162, 300, 20);
							gfx.drawImage(GameImages.digitImages[opp1MaxCount - opp1MaxCount / 10 * 10], 172, 300, 20);
						} else {
							gfx.drawImage(GameImages.digitImages[opp1MaxCount], 162, 300, 20);
						}
						if (opp2MaxCount / 10 > 0) {
							gfx.drawImage(GameImages.digitImages[opp2MaxCount / 10], 211, 300, 20);
							gfx.drawImage(GameImages.digitImages[opp2MaxCount - opp2MaxCount / 10 * 10], 221, 300, 20);
						} else {
							gfx.drawImage(GameImages.digitImages[opp2MaxCount], 211, 300, 20);
						}
						break;
					default:
						break;
					}

					if (this.currentTurn == 0) {
						gfx.drawImage(GameImages.endImage, 170, 295, 33);
					}
					drawUnitCounts(gfx);
					if (!turnBannerActive && !soundMenuOpen && !invalidFlash) {
						drawMoveHighlight(gfx);
					}
					// User battles are drawn and advanced here each frame until drawRegionPair
					// resolves them and clears canAttack.
					if (canAttack) {
						drawRegionPair(gfx, currentRegion, attackRegion, 1);
					}
					drawResult(gfx);
				}

				// The not-valid image stays for 20 frames, then input is accepted again.
				if (invalidFlash) {
					if (invalidTimer < 20) {
						invalidTimer++;
						gfx.drawImage(GameImages.invalidImage, 120, 160, 17);
					} else {
						invalidFlash = false;
						invalidTimer = 0;
					}
				}

				// The banner is drawn while bannerFrames runs 0..50, 51 frames in all, before
				// turnBannerActive clears.
				if (turnBannerActive) {
					if (currentTurn == 0) {
						gfx.drawImage(GameImages.yourTurnImage, 120, 160, 17);
					} else {
						gfx.drawImage(GameImages.oppTurnImage, 120, 160, 17);
					}
					if (bannerFrames < 50) {
						bannerFrames++;
					} else {
						bannerFrames = 0;
						turnBannerActive = false;
					}
				}
			} else {
				// Map choice screen: the small map of mapId centred at x 120 on black, with its
				// overlay.
				gfx.setColor(0);
				gfx.fillRect(0, 0, 240, 320);
				switch (this.mapId) {
				case 1:
					gfx.drawImage(GameImages.smallMapImage1, 120, 80, 17);
					if (!assetsLoaded && mapStarted) {
						break;
					}
					gfx.drawImage(GameImages.smallMapOverlay1, 120, 80, 17);
					break;
				case 2:
					gfx.drawImage(GameImages.smallMapImage2, 120, 80, 17);
					if (!assetsLoaded && mapStarted) {
						break;
					}
					gfx.drawImage(GameImages.smallMapOverlay2, 120, 80, 17);
					break;
				case 3:
					gfx.drawImage(GameImages.smallMapImage3, 120, 80, 17);
					if (!assetsLoaded && mapStarted) {
						break;
					}
					gfx.drawImage(GameImages.smallMapOverlay3, 120, 80, 17);
					break;
				case 4:
					gfx.drawImage(GameImages.smallMapImage4, 120, 80, 17);
					if (!assetsLoaded && mapStarted) {
						break;
					}
					gfx.drawImage(GameImages.smallMapOverlay4, 120, 80, 17);
					break;
				case 5:
					gfx.drawImage(GameImages.smallMapImage5, 120, 80, 17);
					if (!assetsLoaded && mapStarted) {
						break;
					}
					gfx.drawImage(GameImages.smallMapOverlay5, 120, 80, 17);
					break;
				default:
					break;
				}
			}

			// Layout-screen legend: owner colours as small squares with labels, the third only
			// with three players.
			if (mapStarted) {
				if (!this.placementPhase) {
					Engine.font.setStyle(2);
					gfx.setColor(210, 3, 3);
					gfx.fillRect(120, 280, 4, 4);
					Engine.font.drawString(gfx, "Your Territory", 130, 280, 20);
					gfx.setColor(0, 75, 9);
					gfx.fillRect(120, 290, 4, 4);
					Engine.font.drawString(gfx, "Enemy Territory 1", 130, 290, 20);
					if (this.playerCount == 3) {
						gfx.setColor(16, 42, 91);
						gfx.fillRect(120, 300, 4, 4);
						Engine.font.drawString(gfx, "Enemy Territory 2", 130, 300, 20);
					}
					Engine.font.setStyle(2);
					Engine.font.drawString(gfx, "SELECT BATTLEFIELD LAYOUT", 120, 20, 3);
					Engine.font.drawString(gfx, "Select", 2, 318, 36);
					Engine.font.drawString(gfx, "Next", 238, 318, 40);
				}
			} else {
				Engine.font.setStyle(2);
				Engine.font.drawString(gfx, "SELECT WAR ZONE", 120, 20, 3);
				Engine.font.drawString(gfx, "Select", 2, 318, 36);
				Engine.font.drawString(gfx, "Next", 238, 318, 40);
			}
			// drawMenu runs on every non-result frame, so a pending menu action is handled even
			// after the menu closes.
			drawMenu(gfx);
		}
		if (assetsLoaded) {
			assetsLoaded = false;
		}
	}

	/**
	 * Only the release of '5' matters: it stops the hold timer that toggles the view; every other
	 * case does nothing.
	 */
	public final void onKeyReleased(int key) {
		switch (key) {
		case -7:
		case 35: // # key
			break;
		case -6:
		case 42:
			break;
		case -5:
		case 53:
			flashPending = false;
			break;
		case -4:
		case 54:
			break;
		case -3:
		case 52:
			break;
		case -2:
		case 56:
			break;
		case -1:
		case 50:
			break;
		case 48:
			break;
		default:
			break;
		}
	}

	/**
	 * Checks each frame for a finished game. ownersDiffer stays false only when every region has
	 * the same owner; userOwnsRegion becomes true when any region has owner 0. A single owner 0
	 * shows the win screen with totalWins + 1 and stores that as the score; a single other owner,
	 * or no user region, shows the lose screen. Each screen lasts 60 frames, then showResult
	 * switches render to the result screen.
	 */
	private void drawResult(Graphics gfx) {
		boolean ownersDiffer = false;
		boolean userOwnsRegion = false;

		for (int i = 0; i < regions.length; ++i) {
			for (int j = 1; j < regions.length; ++j) {
				if (regions[i][1] != regions[j][1]) {
					ownersDiffer = true;
					break;
				}
			}
		}

		for (int i = 0; i < regions.length; ++i) {
			for (int j = 1; j < regions.length; ++j) {
				if (regions[i][1] == 0) {
					userOwnsRegion = true;
					break;
				}
			}
		}

		if (!ownersDiffer) {
			if (regions[0][1] == 0) {
				if (resultFrames < 60) {
					++resultFrames;
					gfx.setColor(0);
					gfx.fillRect(0, 0, 240, 320);
					gfx.drawImage(GameImages.winImage, 120, 160, 3);
					Engine.font.drawString(gfx, "TOTAL WINS", 120, 0, 17);
					Engine.font.drawString(gfx, new StringBuffer().append(totalWins + 1).toString(), 120, 20, 17);
				} else {
					ScoreSubmitForm.score = totalWins + 1;
					showResult = true;
					resultFrames = 0;
				}
			} else {
				if (resultFrames < 60) {
					++resultFrames;
					gfx.setColor(0);
					gfx.fillRect(0, 0, 240, 320);
					gfx.drawImage(GameImages.loseImage, 120, 160, 3);
					Engine.font.drawString(gfx, "TOTAL WINS", 120, 0, 17);
					Engine.font.drawString(gfx, new StringBuffer().append(totalWins).toString(), 120, 20, 17);
				} else {
					showResult = true;
					resultFrames = 0;
				}
			}
		}

		// When an opponent owns everything, both blocks run in one frame, so resultFrames advances
		// by two per frame and that lose screen lasts about 30 frames.
		if (!userOwnsRegion) {
			if (resultFrames < 60) {
				++resultFrames;
				gfx.setColor(0);
				gfx.fillRect(0, 0, 240, 320);
				gfx.drawImage(GameImages.loseImage, 120, 160, 3);
				Engine.font.drawString(gfx, "TOTAL WINS", 120, 0, 17);
				Engine.font.drawString(gfx, new StringBuffer().append(totalWins).toString(), 120, 20, 17);
				return;
			}
			showResult = true;
			resultFrames = 0;
		}
	}

	/**
	 * During the reinforcement phase, shows the current player's remaining budget as digits at the
	 * left and one unit icon per remaining unit, 14 per row with each row 20 pixels higher.
	 * Example: 17 remaining draws '1' and '7', 14 icons at y 240 and 3 at y 220. Nothing is drawn
	 * once the budget is used up.
	 */
	private void drawUnitCounts(Graphics gfx) {
		if (this.turnEnded) {
			int userRemaining = userMaxCount - userConnected;
			int opp1Remaining = opp1MaxCount - opp1Connected;
			int opp2Remaining = opp2MaxCount - opp2Connected;

			if (this.playerCount == 3 && this.currentTurn == 2) {
				for (int i = 0; i < opp2Remaining; ++i) {
					Engine.font.setStyle(2);
					if (opp2Remaining / 10 == 0) {
						gfx.drawImage(GameImages.digitImages[opp2Remaining], 10, 240, 36);
					} else {
						gfx.drawImage(GameImages.digitImages[opp2Remaining / 10], 0, 240, 36);
						gfx.drawImage(GameImages.digitImages[opp2Remaining - opp2Remaining / 10 * 10], 10, 240, 36);
					}
					gfx.drawImage(GameImages.blueUnit, 20 + i % 14 * 15, 240 - i / 14 * 20, 36);
				}
			}

			if (this.currentTurn == 1) {
				for (int i = 0; i < opp1Remaining; ++i) {
					Engine.font.setStyle(2);
					if (opp1Remaining / 10 == 0) {
						gfx.drawImage(GameImages.digitImages[opp1Remaining], 10, 240, 36);
					} else {
						gfx.drawImage(GameImages.digitImages[opp1Remaining / 10], 0, 240, 36);
						gfx.drawImage(GameImages.digitImages[opp1Remaining - opp1Remaining / 10 * 10], 10, 240, 36);
					}
					gfx.drawImage(GameImages.greenUnit, 20 + i % 14 * 15, 240 - i / 14 * 20, 36);
				}
			}

			if (this.currentTurn == 0) {
				for (int i = 0; i < userRemaining; ++i) {
					if (userRemaining / 10 == 0) {
						gfx.drawImage(GameImages.digitImages[userRemaining], 10, 240, 36);
					} else {
						gfx.drawImage(GameImages.digitImages[userRemaining / 10], 0, 240, 36);
						gfx.drawImage(GameImages.digitImages[userRemaining - userRemaining / 10 * 10], 10, 240, 36);
					}
					gfx.drawImage(GameImages.redUnit, 20 + i % 14 * 15, 240 - i / 14 * 20, 36);
				}
			}
		}
	}

	/**
	 * Draws the small whole map centred at x 120: over the tile background during play, or over
	 * black 80 pixels down on the layout screen, matching the top offset drawStackSmall adds.
	 */
	private void drawBoard(Graphics gfx) {
		int top = 0;

		if (this.placementPhase) {
			for (int col = 0; col < 4; ++col) {
				for (int row = 0; row < 4; ++row) {
					gfx.drawImage(GameImages.backgroundTile, GameImages.tileX + col * 87,
							GameImages.tileY + row * 86, 20);
				}
			}
		} else {
			top = 78;
			gfx.setColor(0);
			gfx.fillRect(0, 0, 240, 320);
		}

		switch (this.mapId) {
		case 1:
			gfx.drawImage(GameImages.smallMapImage1, 120, top + 2, 17);
			gfx.drawImage(GameImages.smallMapOverlay1, 120, top + 2, 17);
			break;
		case 2:
			gfx.drawImage(GameImages.smallMapImage2, 120, top + 2, 17);
			gfx.drawImage(GameImages.smallMapOverlay2, 120, top + 2, 17);
			break;
		case 3:
			gfx.drawImage(GameImages.smallMapImage3, 120, top + 2, 17);
			gfx.drawImage(GameImages.smallMapOverlay3, 120, top + 2, 17);
			break;
		case 4:
			gfx.drawImage(GameImages.smallMapImage4, 120, top + 2, 17);
			gfx.drawImage(GameImages.smallMapOverlay4, 120, top + 2, 17);
			break;
		case 5:
			gfx.drawImage(GameImages.smallMapImage5, 120, top + 2, 17);
			gfx.drawImage(GameImages.smallMapOverlay5, 120, top + 2, 17);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the five menu rows bottom-up from y 300 in alternating colours, label 4 at the bottom
	 * and label 0 at the top, the selected row in font style 1. A pending action then runs: 0
	 * closes the menu, 1 and 3 set Engine.model.state to 97 or 2 and call GameCanvas.enterGame,
	 * and 4 calls showAtEnd on a new VSERV_BCI_CLASS_000 and returns with actionPending still set.
	 * Row 2 has no action here.
	 */
	private void drawMenu(Graphics gfx) {
		if (this.soundMenuOpen) {
			for (int i = 0; i < 5; ++i) {
				if (i % 2 == 0) {
					gfx.setColor(5731701);
				} else {
					gfx.setColor(9019566);
				}

				gfx.fillRect(1, 300 - i * 15, 80, 15);

				if (4 - i == this.menuSelection) {
					Engine.font.setStyle(1);
				} else {
					Engine.font.setStyle(2);
				}
				Engine.font.drawString(gfx, Engine.model.labels[4 - i], 40, 300 - i * 15 + 2, 17);
			}
		}
		if (actionPending) {
			switch (this.menuSelection) {
			case 0:
				this.soundMenuOpen = false;
				this.menuSelection = 0;
				break;
			case 1:
				Engine.model.state = 97;
				GameCanvas.enterGame(Engine.model, false, false, true);
				this.soundMenuOpen = false;
				this.menuSelection = 0;
				break;
			case 3:
				Engine.model.state = 2;
				GameCanvas.enterGame(Engine.model, false, false, true);
				this.soundMenuOpen = false;
				this.menuSelection = 0;
				break;
			case 4:
				new VSERV_BCI_CLASS_000(Engine.instance).showAtEnd();
				return;
			default:
				break;
			}

			this.actionPending = false;
		}
	}

	/** Rolls six-sided dice for both sides; returns 1 if the attacker wins, else 2. */
	private int rollDice(int attackerDice, int defenderDice) {
		this.userRoll = 0;
		this.opponentRoll = 0;

		for (int i = 0; i < attackerDice; ++i) {
			this.userRoll += Math.abs(this.random.nextInt()) % 6 + 1;
		}

		for (int i = 0; i < defenderDice; ++i) {
			this.opponentRoll += Math.abs(this.random.nextInt() % 6) + 1;
		}

		int result;
		// Ties go to the defender: 3 attacking dice summing 11 against 2 defending dice summing 11
		// return 2. The sums stay in userRoll and opponentRoll for display; 8 units give at most
		// 48, so two digit images suffice.
		if (this.userRoll > this.opponentRoll) {
			result = 1;
		} else {
			result = 2;
		}
		return result;
	}

	/** Returns the size of the largest connected group among the values of the given player's range. */
	private int maxConnected(int[] values, int group) {
		for (int i = 0; i < values.length; ++i) {
			new StringBuffer("[").append(i).append("]=").append(values[i]).append(",").toString();
		}

		int max = 0;
		int start;
		// Groups 1, 2 and 3 scan labels 1..29, 31..59 and 61..89 (29 values from start), and the
		// count of the most frequent label is the largest group. Example: player 0 labels 3, 3, 5,
		// 3 across the array give 3.
		switch (group) {
		case 1:
			start = 1;
			break;
		case 2:
			start = 31;
			break;
		case 3:
			start = 61;
			break;
		default:
			start = 1;
			break;
		}

		for (int value = start; value < start + 29; ++value) {
			int count = 0;
			for (int i = 0; i < values.length; ++i) {
				if (value == values[i]) {
					++count;
				}
			}
			if (count > max) {
				max = count;
			}
		}

		return max;
	}

	/**
	 * Draws one battle and advances it by a frame: the attacker's units run left from x 110 and
	 * the defender's right from x 130 in their owners' colours, animated with the dice frames up
	 * to animFrame 20, then static with the two sums. At animFrame 40 the battle is resolved and
	 * reset; before that animFrame only increments, so the caller must keep calling it every
	 * frame.
	 */
	private void drawRegionPair(Graphics gfx, int from, int to, int side) {
		gfx.setColor(987152);
		gfx.fillRect(0, 200, 240, 40);
		switch (this.regions[from][1]) {
		case 0:
			for (int i = 0; i < this.regions[from][0]; ++i) {
				if (this.animFrame > 20) {
					gfx.drawImage(GameImages.redUnit, 110 - i * 15, 235, 33);
				} else {
					gfx.drawImage(this.fightRegionImages[(this.animFrame + i) % 3], 110 - i * 15, 235, 33);
				}
			}
			break;
		case 1:
			for (int i = 0; i < this.regions[from][0]; ++i) {
				if (this.animFrame > 20) {
					gfx.drawImage(GameImages.greenUnit, 110 - i * 15, 235, 33);
				} else {
					gfx.drawImage(this.fightGreenRegion[(this.animFrame + i) % 3], 110 - i * 15, 235, 33);
				}
			}
			break;
		case 2:
			for (int i = 0; i < this.regions[from][0]; ++i) {
				if (this.animFrame > 20) {
					gfx.drawImage(GameImages.blueUnit, 110 - i * 15, 235, 33);
				} else {
					gfx.drawImage(this.fightBlueRegion[(this.animFrame + i) % 3], 110 - i * 15, 235, 33);
				}
			}
			break;
		default:
			break;
		}

		switch (this.regions[to][1]) {
		case 0:
			for (int i = 0; i < this.regions[to][0]; ++i) {
				if (this.animFrame > 20) {
					gfx.drawImage(GameImages.redUnit, 130 + i * 15, 235, 33);
				} else {
					gfx.drawImage(this.fightRegionImages[(this.animFrame + i) % 3], 130 + i * 15, 235, 33);
				}
			}
			break;
		case 1:
			for (int i = 0; i < this.regions[to][0]; ++i) {
				if (this.animFrame > 20) {
					gfx.drawImage(GameImages.greenUnit, 130 + i * 15, 235, 33);
				} else {
					gfx.drawImage(this.fightGreenRegion[(this.animFrame + i) % 3], 130 + i * 15, 235, 33);
				}
			}
			break;
		case 2:
			for (int i = 0; i < this.regions[to][0]; ++i) {
				if (this.animFrame > 20) {
					gfx.drawImage(GameImages.blueUnit, 130 + i * 15, 235, 33);
				} else {
					gfx.drawImage(this.fightBlueRegion[(this.animFrame + i) % 3], 130 + i * 15, 235, 33);
				}
			}
			break;
		default:
			break;
		}

		// A sum of 27 draws '2' at x 95 and '7' at x 105; a one-digit sum is drawn at x 105 alone.
		if (this.animFrame > 20) {
			if (this.userRoll / 10 > 0) {
				gfx.drawImage(GameImages.digitImages[this.userRoll / 10], 95, 218, 33);
				gfx.drawImage(GameImages.digitImages[this.userRoll - this.userRoll / 10 * 10], 105, 218, 33);
			} else {
				gfx.drawImage(GameImages.digitImages[this.userRoll], 105, 218, 33);
			}

			if (this.opponentRoll / 10 > 0) {
				gfx.drawImage(GameImages.digitImages[this.opponentRoll / 10], 135, 218, 33);
				gfx.drawImage(GameImages.digitImages[this.opponentRoll - this.opponentRoll / 10 * 10], 145, 218, 33);
			} else {
				gfx.drawImage(GameImages.digitImages[this.opponentRoll], 135, 218, 33);
			}
		} else {
			switch (this.animFrame % 5) {
			case 0:
				gfx.drawImage(GameImages.diceFrame0, 34, 270, 17);
				break;
			case 1:
				gfx.drawImage(GameImages.diceFrame1, 34, 270, 17);
				break;
			case 2:
				gfx.drawImage(GameImages.diceFrame2, 34, 270, 17);
				break;
			case 3:
				gfx.drawImage(GameImages.diceFrame3, 34, 270, 17);
				break;
			case 4:
				gfx.drawImage(GameImages.diceFrame4, 34, 270, 17);
				break;
			default:
				break;
			}
		}

		// Win: the defender region takes the attacker's owner and colour, receives all but one
		// attacking unit, and the attacker keeps 1; for example 5 against 3 leaves 1 and 4. Loss:
		// the attacker drops to 1 unit and the defender is unchanged.
		if (this.animFrame >= 40) {
			if (this.attackResult == 1) {
				this.colors[to] = PLAYER_COLORS[this.regions[from][1]];
				// Without autoPlay both images are rebuilt from colorBuffer with the captured
				// region in the current player's colour, and the camera target moves to the
				// cursor.
				if (!this.autoPlay) {
					this.colorBuffer[to] = PLAYER_COLORS[this.currentTurn];
					switch (this.mapId) {
					case 1:
						this.onImageData(mapData, MAP1_COLORS, this.colorBuffer, 0);
						this.onImageData(smallMapData, MAP1_COLORS, this.colorBuffer, 1);
						this.targetX = MAP1_POSITIONS[this.selectedRegion][0];
						this.targetY = MAP1_POSITIONS[this.selectedRegion][1];
						this.pendingMove = 0;
						this.moveDone = true;
						break;
					case 2:
						this.onImageData(mapData, MAP2_COLORS, this.colorBuffer, 0);
						this.onImageData(smallMapData, MAP2_COLORS, this.colorBuffer, 1);
						this.targetX = MAP2_POSITIONS[this.selectedRegion][0];
						this.targetY = MAP2_POSITIONS[this.selectedRegion][1];
						this.pendingMove = 0;
						this.moveDone = true;
						break;
					case 3:
						this.onImageData(mapData, MAP3_COLORS, this.colorBuffer, 0);
						this.onImageData(smallMapData, MAP3_COLORS, this.colorBuffer, 1);
						this.targetX = MAP3_POSITIONS[this.selectedRegion][0];
						this.targetY = MAP3_POSITIONS[this.selectedRegion][1];
						this.pendingMove = 0;
						this.moveDone = true;
						break;
					case 4:
						this.onImageData(mapData, MAP4_COLORS, this.colorBuffer, 0);
						this.onImageData(smallMapData, MAP4_COLORS, this.colorBuffer, 1);
						this.targetX = MAP4_POSITIONS[this.selectedRegion][0];
						this.targetY = MAP4_POSITIONS[this.selectedRegion][1];
						this.pendingMove = 0;
						this.moveDone = true;
						break;
					case 5:
						this.onImageData(mapData, MAP5_COLORS, this.colorBuffer, 0);
						this.onImageData(smallMapData, MAP5_COLORS, this.colorBuffer, 1);
						this.targetX = MAP5_POSITIONS[this.selectedRegion][0];
						this.targetY = MAP5_POSITIONS[this.selectedRegion][1];
						this.pendingMove = 0;
						this.moveDone = true;
						break;
					default:
						break;
					}
				}

				this.regions[to][1] = this.regions[from][1];
				this.regions[to][0] = this.regions[from][0] - 1;
				this.regions[from][0] = 1;
				// neighbors and rootValue are read before relabelling, so rootValue is the
				// defender's old group label.
				int[] neighbors = NEIGHBORS[this.mapId - 1][to];
				int rootValue = regionValues[to];
				new StringBuffer("conn_value[").append(to).append("]").append(regionValues[to]).toString();
				// The captured region joins the attacker's label range through assignValues,
				// merging with any adjacent groups of that side.
				switch (side) {
				case 1:
					this.assignValues(1, 30, to);
					break;
				case 2:
					this.assignValues(31, 60, to);
					break;
				case 3:
					this.assignValues(61, 90, to);
					break;
				default:
					break;
				}

				// The defender's old group may now be split. Each neighbour still holding
				// rootValue is given the lowest unused label of the defender's range, and
				// replaceValues floods that label through the neighbour's connected part; a
				// neighbour already reached by an earlier flood no longer matches rootValue and is
				// skipped.
				if (rootValue > 60) {
					for (int i = 0; i < neighbors.length; ++i) {
						if (regionValues[neighbors[i]] == rootValue) {
							int insteadValue = findFreeValue(61, 90);
							new StringBuffer("insteadValue:>").append(insteadValue).toString();
							this.replaceValues(neighbors[i], rootValue, insteadValue);
						}
					}
				} else if (rootValue > 30) {
					for (int i = 0; i < neighbors.length; ++i) {
						if (regionValues[neighbors[i]] == rootValue) {
							int insteadValue = findFreeValue(31, 60);
							System.out.println(new StringBuffer("insteadValue::>").append(insteadValue).toString());
							this.replaceValues(neighbors[i], rootValue, insteadValue);
						}
					}
				} else if (rootValue >= 1) {
					new StringBuffer("conn_value[").append(to).append("]=").append(regionValues[to]).toString();
					for (int i = 0; i < neighbors.length; ++i) {
						if (regionValues[neighbors[i]] == rootValue) {
							int insteadValue = findFreeValue(1, 30);
							new StringBuffer("insteadValue:::>").append(insteadValue).toString();
							this.replaceValues(neighbors[i], rootValue, insteadValue);
						}
					}
				}

				// Budgets are recomputed after every capture, so one capture can change the
				// reinforcements of both sides; the third budget only with three players.
				userMaxCount = this.maxConnected(regionValues, 1);
				new StringBuffer("userMax=").append(userMaxCount).toString();
				opp1MaxCount = this.maxConnected(regionValues, 2);
				new StringBuffer("opp1Max=").append(opp1MaxCount).toString();
				if (this.playerCount == 3) {
					opp2MaxCount = this.maxConnected(regionValues, 3);
				}
			} else if (this.attackResult == 2) {
				this.regions[from][0] = 1;
			}

			// Resets the battle so the next select press starts over and render stops calling
			// this; the planner's hasTarget is cleared so it looks for a new target.
			this.pendingAttack = false;
			this.currentRegion = -1;
			this.animFrame = 0;
			this.canAttack = false;
			if (this.moveAnimator != null) {
				this.moveAnimator.hasTarget = false;
			}
		} else {
			++this.animFrame;
		}
	}

	/**
	 * Returns the lowest label in [lower, upper) that no region currently holds, or -1 when all
	 * are taken. Example: with labels 31, 32 and 34 in use, (31, 60) gives 33.
	 */
	private static int findFreeValue(int lower, int upper) {
		int free = -1;

		for (int i = lower; i < upper; ++i) {
			boolean used = false;

			for (int j = 0; j < regionValues.length; ++j) {
				if (regionValues[j] == i) {
					used = true;
				}
			}

			if (!used) {
				free = i;
				break;
			}
		}

		return free;
	}

	/** Replaces oldVal by newVal across the connected regions reachable from root. */
	private void replaceValues(int root, int oldVal, int newVal) {
		++this.recursiveCount;
		new StringBuffer("recursiveCount=").append(this.recursiveCount).append(",rootValue=")
				.append(oldVal).append(",insteadValue=").append(newVal).toString();

		int i = 0;
		// The index advances only when the neighbour does not match; after a replacement the same
		// slot is tested again, now holding newVal, and moves on. root itself changes only if a
		// recursive call reaches it back through a neighbour, and recursion depth grows with the
		// size of the group.
		while (i < NEIGHBORS[this.mapId - 1][root].length) {
			int neighbor = NEIGHBORS[this.mapId - 1][root][i];
			if (regionValues[neighbor] == oldVal) {
				regionValues[neighbor] = newVal;
				this.replaceValues(neighbor, oldVal, newVal);
				continue;
			}
			i++;
		}
	}

	/**
	 * Draws every region's stack on the small map at quarter-scale positions (>> 2); for example x
	 * 200 becomes 50 before drawStackSmall adds the map's left edge.
	 */
	private void drawRegions(Graphics gfx) {
		for (int i = 0; i < this.regions.length; ++i) {
			switch (this.mapId) {
			case 1:
				this.drawStackSmall(gfx, this.regions[i][0], MAP1_POSITIONS[i][0] >> 2,
						MAP1_POSITIONS[i][1] >> 2, this.regions[i][1]);
				break;
			case 2:
				this.drawStackSmall(gfx, this.regions[i][0], MAP2_POSITIONS[i][0] >> 2,
						MAP2_POSITIONS[i][1] >> 2, this.regions[i][1]);
				break;
			case 3:
				this.drawStackSmall(gfx, this.regions[i][0], MAP3_POSITIONS[i][0] >> 2,
						MAP3_POSITIONS[i][1] >> 2, this.regions[i][1]);
				break;
			case 4:
				this.drawStackSmall(gfx, this.regions[i][0], MAP4_POSITIONS[i][0] >> 2,
						MAP4_POSITIONS[i][1] >> 2, this.regions[i][1]);
				break;
			case 5:
				this.drawStackSmall(gfx, this.regions[i][0], MAP5_POSITIONS[i][0] >> 2,
						MAP5_POSITIONS[i][1] >> 2, this.regions[i][1]);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws a region's units on the zoomed map over a shadow: up to 4 in a column rising by the
	 * colour's step, and any units above 4 in a second column placed by the colour's Upper
	 * offsets. Example: 6 units draw 2 in the second column and 4 in the first. An owner outside
	 * 0..2 draws only the shadow.
	 */
	private static void drawStack(Graphics gfx, int count, int x, int y, int owner) {
		gfx.drawImage(GameImages.shadowImage, x + GameImages.redUpperX + 20, y + 15, 36);
		if (count > 4) {
			switch (owner) {
			case 0:
				for (int i = 0; i < count - 4; ++i) {
					gfx.drawImage(GameImages.redUnit, x + GameImages.redUpperX,
							y - GameImages.redUpperStep * i + GameImages.redUpperY, 20);
				}
				break;
			case 1:
				for (int i = 0; i < count - 4; ++i) {
					gfx.drawImage(GameImages.greenUnit, x + GameImages.greenUpperX,
							y - GameImages.greenUpperStep * i + GameImages.greenUpperY, 20);
				}
				break;
			case 2:
				for (int i = 0; i < count - 4; ++i) {
					gfx.drawImage(GameImages.blueUnit, x + GameImages.blueUpperX,
							y - GameImages.blueUpperStep * i + GameImages.blueUpperY, 20);
				}
				break;
			default:
				break;
			}

			count = 4;
		}

		switch (owner) {
		case 0:
			for (int j = 0; j < count; ++j) {
				gfx.drawImage(GameImages.redUnit, x, y - GameImages.redStep * j, 20);
			}
			break;
		case 1:
			for (int j = 0; j < count; ++j) {
				gfx.drawImage(GameImages.greenUnit, x, y - GameImages.greenStep * j, 20);
			}
			break;
		case 2:
			for (int j = 0; j < count; ++j) {
				gfx.drawImage(GameImages.blueUnit, x, y - GameImages.blueStep * j, 20);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same layout at small scale: columns rise 4 pixels per unit and units above 4 sit 4 left and
	 * 2 up. left makes positions relative to the map image centred at x 120 (120 minus half its
	 * width), and top is 78 outside play to match drawBoard.
	 */
	private void drawStackSmall(Graphics gfx, int count, int x, int y, int owner) {
		int left = 0;
		int top = 0;
		switch (this.mapId) {
		case 1:
			left = 120 - GameImages.smallMapImage1.getWidth() / 2;
			if (!this.placementPhase) {
				top = 78;
			}
			break;
		case 2:
			left = 120 - GameImages.smallMapImage2.getWidth() / 2;
			if (!this.placementPhase) {
				top = 78;
			}
			break;
		case 3:
			left = 120 - GameImages.smallMapImage3.getWidth() / 2;
			if (!this.placementPhase) {
				top = 78;
			}
			break;
		case 4:
			left = 120 - GameImages.smallMapImage4.getWidth() / 2;
			if (!this.placementPhase) {
				top = 78;
			}
			break;
		case 5:
			left = 120 - GameImages.smallMapImage5.getWidth() / 2;
			if (!this.placementPhase) {
				top = 78;
			}
			break;
		default:
			break;
		}
		if (count > 4) {
			switch (owner) {
			case 0:
				for (int i = 0; i < count - 4; ++i) {
					gfx.drawImage(GameImages.smallRedUnit, x + left - 4, top + y - i * 4 - 2, 20);
				}
				break;
			case 1:
				for (int i = 0; i < count - 4; ++i) {
					gfx.drawImage(GameImages.smallGreenUnit, x + left - 4, top + y - i * 4 - 2, 20);
				}
				break;
			case 2:
				for (int i = 0; i < count - 4; ++i) {
					gfx.drawImage(GameImages.smallBlueUnit, x + left - 4, top + y - i * 4 - 2, 20);
				}
				break;
			default:
				break;
			}

			count = 4;
		}

		switch (owner) {
		case 0:
			for (int j = 0; j < count; ++j) {
				gfx.drawImage(GameImages.smallRedUnit, x + left, top + y - j * 4, 20);
			}
			break;
		case 1:
			for (int j = 0; j < count; ++j) {
				gfx.drawImage(GameImages.smallGreenUnit, x + left, top + y - j * 4, 20);
			}
			break;
		case 2:
			for (int j = 0; j < count; ++j) {
				gfx.drawImage(GameImages.smallBlueUnit, x + left, top + y - j * 4, 20);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rewrites the PNG palette so that each color of fromColors becomes the matching color of
	 * toColors, then rebuilds the big (target 0) or small (otherwise) map image.
	 */
	public final void onImageData(byte[] data, int[] fromColors, int[] toColors, int target) {
		// The palette is rewritten only after leaving the map screen; on the map screen toColors
		// may be null and the data is used as read.
		if (this.mapStarted) {
			int paletteStart = findPaletteStart(data);

			// fromColors and toColors are paired by index, so a length mismatch throws
			// IllegalArgumentException before any byte changes.
			if (fromColors.length != toColors.length) {
				throw new IllegalArgumentException();
			}

			for (int i = 0; i < fromColors.length; ++i) {
				for (int j = 0; j < mapValues.length; ++j) {
					// Pairs whose colours already match are skipped. For every other pair, palette
					// entry j equal to fromColors[i] gets the three bytes of toColors[i], split by
					// shifts; on a loading frame entries equal to a knownColors value are first
					// set to 0xFF bytes. Example: a target 0x123456 writes 0x12, 0x34 and 0x56.
					if (fromColors[i] != toColors[i]) {
						if (assetsLoaded) {
							for (int k = 0; k < knownColors.length; ++k) {
								if (mapValues[j] == knownColors[k]) {
									data[paletteStart + j * 3] = -1;
									data[paletteStart + j * 3 + 1] = -1;
									data[paletteStart + j * 3 + 2] = -1;
								}
							}
						}

						if (mapValues[j] == fromColors[i]) {
							data[paletteStart + j * 3] = (byte) (toColors[i] >> 16);
							data[paletteStart + j * 3 + 1] = (byte) (toColors[i] >> 8);
							data[paletteStart + j * 3 + 2] = (byte) toColors[i];
						}
					}
				}
			}
		}

		// The Image is recreated from the patched bytes for the current mapId: target 0 replaces
		// the full-size image, any other target the small one, and overlays are reloaded only on a
		// loading frame.
		switch (this.mapId) {
		case 1:
			if (target == 0) {
				GameImages.mapImage1 = null;
				GameImages.mapImage1 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.mapOverlay1 = ImageLoader.load(this.regionImagePaths[this.mapId - 1]);
				}
			} else {
				GameImages.smallMapImage1 = null;
				GameImages.smallMapImage1 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.smallMapOverlay1 = ImageLoader.load(this.smallMapImagePaths[this.mapId - 1]);
				}
			}
			break;
		case 2:
			if (target == 0) {
				GameImages.mapImage2 = null;
				GameImages.mapImage2 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.mapOverlay2 = ImageLoader.load(this.regionImagePaths[this.mapId - 1]);
				}
			} else {
				GameImages.smallMapImage2 = null;
				GameImages.smallMapImage2 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.smallMapOverlay2 = ImageLoader.load(this.smallMapImagePaths[this.mapId - 1]);
				}
			}
			break;
		case 3:
			if (target == 0) {
				GameImages.mapImage3 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.mapOverlay3 = ImageLoader.load(this.regionImagePaths[this.mapId - 1]);
				}
			} else {
				GameImages.smallMapImage3 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.smallMapOverlay3 = ImageLoader.load(this.smallMapImagePaths[this.mapId - 1]);
				}
			}
			break;
		case 4:
			if (target == 0) {
				GameImages.mapImage4 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.mapOverlay4 = ImageLoader.load(this.regionImagePaths[this.mapId - 1]);
				}
			} else {
				GameImages.smallMapImage4 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.smallMapOverlay4 = ImageLoader.load(this.smallMapImagePaths[this.mapId - 1]);
				}
			}
			break;
		case 5:
			if (target == 0) {
				GameImages.mapImage5 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.mapOverlay5 = ImageLoader.load(this.regionImagePaths[this.mapId - 1]);
				}
			} else {
				GameImages.smallMapImage5 = Image.createImage(data, 0, data.length);
				if (assetsLoaded) {
					GameImages.smallMapOverlay5 = ImageLoader.load(this.smallMapImagePaths[this.mapId - 1]);
				}
			}
			break;
		default:
			break;
		}
	}

	/** Returns the offset just after the "PLTE" chunk tag, or 0 if none is found. */
	private static int findPaletteStart(byte[] data) {
		int start = 0;

		for (int i = 0; i < data.length; ++i) {
			if (data[i] == 80 && data[i + 1] == 76 && data[i + 2] == 84 && data[i + 3] == 69) {
				start = i + 4;
				break;
			}
		}

		return start;
	}

	/** Reads the RGB palette entries of a PNG image. */
	private static int[] parseColors(byte[] data) {
		int start = findPaletteStart(data);
		int length = 0;

		// the chunk length precedes the chunk tag
		for (int i = 3; i >= 0; --i) {
			// start points past the 4-byte tag, so the length occupies start-8..start-5 and is
			// read big-endian: i = 3 shifts data[start-8] left by 24, i = 0 takes data[start-5]
			// unshifted.
			length |= (data[start - 5 - i] & 0xff) << (i << 3);
		}

		// Each palette entry is 3 bytes, so a length of 21 gives 7 colours; any other remainder
		// throws.
		if (length % 3 != 0) {
			throw new IndexOutOfBoundsException();
		}
		int[] palette = new int[length / 3];

		for (int i = 0; i < palette.length; ++i) {
			// Entries are packed as 0xRRGGBB, the form onImageData compares against MAPn_COLORS
			// and knownColors.
			palette[i] = (data[start + i * 3] & 0xff) << 16 | (data[start + i * 3 + 1] & 0xff) << 8
					| data[start + i * 3 + 2] & 0xff;
		}

		return palette;
	}

	/** Gives a region the group value of a neighbor in [low, high], or a new one, and merges touching groups. */
	private void assignValues(int low, int high, int region) {
		int matchCount = 0;
		boolean found = false;
		int[] matched = new int[NEIGHBORS[this.mapId - 1][region].length];

		// Every neighbour whose label lies in [low, high] is recorded in matched and copied to
		// region, so region ends with the last such label. If none matched by the last neighbour,
		// region gets the next fresh label of the range (1, 31 or 61 first). A region with no
		// neighbours keeps its current value. Label 0 marks regions not yet dealt and never
		// matches.
		for (int i = 0; i < NEIGHBORS[this.mapId - 1][region].length; ++i) {
			if (regionValues[NEIGHBORS[this.mapId - 1][region][i]] >= low
					&& regionValues[NEIGHBORS[this.mapId - 1][region][i]] <= high) {
				new StringBuffer("conn_value[").append(region).append("]==").append(regionValues[region]).toString();
				regionValues[region] = regionValues[NEIGHBORS[this.mapId - 1][region][i]];
				new StringBuffer("conn_value[").append(region).append("]==").append(regionValues[region]).toString();
				matched[i] = regionValues[NEIGHBORS[this.mapId - 1][region][i]];
				++matchCount;
				found = true;
			} else if (!found && i == NEIGHBORS[this.mapId - 1][region].length - 1) {
				if (low == 1) {
					++nextValueA;
					regionValues[region] = nextValueA;
				} else if (low == 31) {
					++nextValueB;
					regionValues[region] = nextValueB;
				} else if (low == 61) {
					++nextValueC;
					regionValues[region] = nextValueC;
				}
			}
		}

		// Touching two or more groups merges them: every region holding any matched label takes
		// targetValue, the matched label met first when scanning regions by index. Example: region
		// 7 touches groups 3 and 5, and a region labelled 5 has the lowest index, so all 3s and 5s
		// become 5.
		if (matchCount > 1) {
			new StringBuffer("位置").append(region).append("符合条件的属性长度为:").append(matchCount).toString();
			boolean replaced = false;
			int targetValue = 0;

			for (int i = 0; i < regionValues.length; ++i) {
				for (int j = 0; j < matched.length; ++j) {
					if (matched[j] != 0 && regionValues[i] == matched[j]) {
						if (!replaced) {
							targetValue = matched[j];
						}

						new StringBuffer("将位置").append(i).append("上的值").append(regionValues[i])
								.append("修改为").append(targetValue).toString();
						regionValues[i] = targetValue;
						replaced = true;
					}
				}
			}
		}
	}

	/** Randomly hands out the regions of the current map to the players in turn. */
	private int[] generateMap() {
		// Fresh label counters restart for each new layout, and regionValues is reallocated to the
		// region count.
		nextValueA = 0;
		nextValueB = 30;
		nextValueC = 60;
		switch (this.mapId) {
		case 1: {
			int[] regionColors = new int[MAP1_COLORS.length];
			regionValues = new int[MAP1_COLORS.length];
			// Regions are dealt round robin: pass i gives one region to player i % playerCount,
			// retrying random indexes until one holds no player colour, then labels it in that
			// player's range. Every region is dealt, so 7 regions with two players give the user 4
			// and the opponent 3. Other player counts return an all-zero array.
			if (this.playerCount == 2) {
				for (int i = 0; i < MAP1_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP1_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP1_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP1_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					}
				}
				return regionColors;
			}
			if (this.playerCount == 3) {
				for (int i = 0; i < MAP1_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP1_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP1_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else if (i % this.playerCount == 1) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP1_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					} else if (i % this.playerCount == 2) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP1_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[2];
						this.assignValues(61, 90, idx);
					}
				}
				return regionColors;
			}
			return regionColors;
		}
		case 2: {
			int[] regionColors = new int[MAP2_COLORS.length];
			regionValues = new int[MAP2_COLORS.length];
			if (this.playerCount == 2) {
				for (int i = 0; i < MAP2_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP2_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP2_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP2_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					}
				}
				return regionColors;
			}
			if (this.playerCount == 3) {
				for (int i = 0; i < MAP2_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP2_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP2_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else if (i % this.playerCount == 1) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP2_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					} else if (i % this.playerCount == 2) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP2_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[2];
						this.assignValues(61, 90, idx);
					}
				}
				return regionColors;
			}
			return regionColors;
		}
		case 3: {
			int[] regionColors = new int[MAP3_COLORS.length];
			regionValues = new int[MAP3_COLORS.length];
			if (this.playerCount == 2) {
				for (int i = 0; i < MAP3_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP3_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP3_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP3_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					}
				}
				return regionColors;
			}
			if (this.playerCount == 3) {
				for (int i = 0; i < MAP3_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP3_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP3_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else if (i % this.playerCount == 1) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP3_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					} else if (i % this.playerCount == 2) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP3_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[2];
						this.assignValues(61, 90, idx);
					}
				}
				return regionColors;
			}
			return regionColors;
		}
		case 4: {
			int[] regionColors = new int[MAP4_COLORS.length];
			regionValues = new int[MAP4_COLORS.length];
			if (this.playerCount == 2) {
				for (int i = 0; i < MAP4_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP4_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP4_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP4_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					}
				}
				return regionColors;
			}
			if (this.playerCount == 3) {
				for (int i = 0; i < MAP4_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP4_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP4_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else if (i % this.playerCount == 1) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP4_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					} else if (i % this.playerCount == 2) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP4_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[2];
						this.assignValues(61, 90, idx);
					}
				}
				return regionColors;
			}
			return regionColors;
		}
		case 5: {
			int[] regionColors = new int[MAP5_COLORS.length];
			regionValues = new int[MAP5_COLORS.length];
			if (this.playerCount == 2) {
				for (int i = 0; i < MAP5_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP5_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP5_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]) {
							idx = Math.abs(this.random.nextInt()) % MAP5_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					}
				}
				return regionColors;
			}
			if (this.playerCount == 3) {
				for (int i = 0; i < MAP5_COLORS.length; ++i) {
					int idx = Math.abs(this.random.nextInt()) % MAP5_COLORS.length;
					if (i % this.playerCount == 0) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP5_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[0];
						this.assignValues(1, 30, idx);
					} else if (i % this.playerCount == 1) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP5_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[1];
						this.assignValues(31, 60, idx);
					} else if (i % this.playerCount == 2) {
						while (regionColors[idx] == PLAYER_COLORS[0] || regionColors[idx] == PLAYER_COLORS[1]
								|| regionColors[idx] == PLAYER_COLORS[2]) {
							idx = Math.abs(this.random.nextInt()) % MAP5_COLORS.length;
						}
						regionColors[idx] = PLAYER_COLORS[2];
						this.assignValues(61, 90, idx);
					}
				}
				return regionColors;
			}
			return regionColors;
		}
		// Only map ids 1..5 are handled; any other returns null.
		default:
			return null;
		}
	}

	/**
	 * Makes (x, y) land on the screen centre (120, 160); every map id 1..5 uses the same formula,
	 * and other ids leave the offset unchanged.
	 */
	private void setOffset(int x, int y) {
		switch (this.mapId) {
		case 1:
			this.offsetX = 120 - x;
			this.offsetY = 160 - y;
			break;
		case 2:
			this.offsetX = 120 - x;
			this.offsetY = 160 - y;
			break;
		case 3:
			this.offsetX = 120 - x;
			this.offsetY = 160 - y;
			break;
		case 4:
			this.offsetX = 120 - x;
			this.offsetY = 160 - y;
			break;
		case 5:
			this.offsetX = 120 - x;
			this.offsetY = 160 - y;
			break;
		default:
			break;
		}
	}

	/**
	 * Runs each frame during play: applies a queued direction, refreshes colorBuffer, rebuilds the
	 * images once per key press and draws the small markers. Among the neighbours of
	 * selectedRegion lying in the pressed direction it picks the one with the least offset on the
	 * other axis; the strict comparison keeps the earlier neighbour on ties, and with no candidate
	 * the cursor stays.
	 */
	private void drawMoveHighlight(Graphics gfx) {
		int bestDistance = 1000;
		int nearest = -1;
		switch (this.pendingMove) {
		// Up
		case 1: {
			int length = NEIGHBORS[this.mapId - 1][this.selectedRegion].length;
			// Example, up: from a region at (120, 90), neighbours at (100, 40) and (130, 60) are
			// both higher; x offsets 20 and 10 pick the second.
			for (int i = 0; i < length; ++i) {
				int neighbor = NEIGHBORS[this.mapId - 1][this.selectedRegion][i];
				switch (this.mapId) {
				case 1:
					if (MAP1_POSITIONS[neighbor][1] < MAP1_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP1_POSITIONS[this.selectedRegion][0] - MAP1_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP1_POSITIONS[this.selectedRegion][0] - MAP1_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				case 2:
					if (MAP2_POSITIONS[neighbor][1] < MAP2_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP2_POSITIONS[this.selectedRegion][0] - MAP2_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP2_POSITIONS[this.selectedRegion][0] - MAP2_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				case 3:
					if (MAP3_POSITIONS[neighbor][1] < MAP3_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP3_POSITIONS[this.selectedRegion][0] - MAP3_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP3_POSITIONS[this.selectedRegion][0] - MAP3_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				case 4:
					if (MAP4_POSITIONS[neighbor][1] < MAP4_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP4_POSITIONS[this.selectedRegion][0] - MAP4_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP4_POSITIONS[this.selectedRegion][0] - MAP4_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				case 5:
					if (MAP5_POSITIONS[neighbor][1] < MAP5_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP5_POSITIONS[this.selectedRegion][0] - MAP5_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP5_POSITIONS[this.selectedRegion][0] - MAP5_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				default:
					break;
				}
			}
			break;
		}
		// Down
		case 2: {
			int length = NEIGHBORS[this.mapId - 1][this.selectedRegion].length;
			for (int i = 0; i < length; ++i) {
				int neighbor = NEIGHBORS[this.mapId - 1][this.selectedRegion][i];
				switch (this.mapId) {
				case 1:
					if (MAP1_POSITIONS[neighbor][1] > MAP1_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP1_POSITIONS[this.selectedRegion][0] - MAP1_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP1_POSITIONS[this.selectedRegion][0] - MAP1_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				case 2:
					if (MAP2_POSITIONS[neighbor][1] > MAP2_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP2_POSITIONS[this.selectedRegion][0] - MAP2_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP2_POSITIONS[this.selectedRegion][0] - MAP2_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				case 3:
					if (MAP3_POSITIONS[neighbor][1] > MAP3_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP3_POSITIONS[this.selectedRegion][0] - MAP3_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP3_POSITIONS[this.selectedRegion][0] - MAP3_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				case 4:
					if (MAP4_POSITIONS[neighbor][1] > MAP4_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP4_POSITIONS[this.selectedRegion][0] - MAP4_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP4_POSITIONS[this.selectedRegion][0] - MAP4_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				case 5:
					if (MAP5_POSITIONS[neighbor][1] > MAP5_POSITIONS[this.selectedRegion][1]
							&& Math.abs(MAP5_POSITIONS[this.selectedRegion][0] - MAP5_POSITIONS[neighbor][0]) < bestDistance) {
						bestDistance = Math.abs(MAP5_POSITIONS[this.selectedRegion][0] - MAP5_POSITIONS[neighbor][0]);
						nearest = neighbor;
					}
					break;
				default:
					break;
				}
			}
			break;
		}
		// To left
		case 3: {
			int length = NEIGHBORS[this.mapId - 1][this.selectedRegion].length;
			for (int i = 0; i < length; ++i) {
				int neighbor = NEIGHBORS[this.mapId - 1][this.selectedRegion][i];
				switch (this.mapId) {
				case 1:
					if (MAP1_POSITIONS[neighbor][0] < MAP1_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP1_POSITIONS[this.selectedRegion][1] - MAP1_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP1_POSITIONS[this.selectedRegion][1] - MAP1_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				case 2:
					if (MAP2_POSITIONS[neighbor][0] < MAP2_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP2_POSITIONS[this.selectedRegion][1] - MAP2_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP2_POSITIONS[this.selectedRegion][1] - MAP2_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				case 3:
					if (MAP3_POSITIONS[neighbor][0] < MAP3_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP3_POSITIONS[this.selectedRegion][1] - MAP3_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP3_POSITIONS[this.selectedRegion][1] - MAP3_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				case 4:
					if (MAP4_POSITIONS[neighbor][0] < MAP4_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP4_POSITIONS[this.selectedRegion][1] - MAP4_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP4_POSITIONS[this.selectedRegion][1] - MAP4_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				case 5:
					if (MAP5_POSITIONS[neighbor][0] < MAP5_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP5_POSITIONS[this.selectedRegion][1] - MAP5_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP5_POSITIONS[this.selectedRegion][1] - MAP5_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				default:
					break;
				}
			}
			break;
		}
		// To right
		case 4: {
			int length = NEIGHBORS[this.mapId - 1][this.selectedRegion].length;
			for (int i = 0; i < length; ++i) {
				int neighbor = NEIGHBORS[this.mapId - 1][this.selectedRegion][i];
				switch (this.mapId) {
				case 1:
					if (MAP1_POSITIONS[neighbor][0] > MAP1_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP1_POSITIONS[this.selectedRegion][1] - MAP1_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP1_POSITIONS[this.selectedRegion][1] - MAP1_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				case 2:
					if (MAP2_POSITIONS[neighbor][0] > MAP2_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP2_POSITIONS[this.selectedRegion][1] - MAP2_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP2_POSITIONS[this.selectedRegion][1] - MAP2_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				case 3:
					if (MAP3_POSITIONS[neighbor][0] > MAP3_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP3_POSITIONS[this.selectedRegion][1] - MAP3_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP3_POSITIONS[this.selectedRegion][1] - MAP3_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				case 4:
					if (MAP4_POSITIONS[neighbor][0] > MAP4_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP4_POSITIONS[this.selectedRegion][1] - MAP4_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP4_POSITIONS[this.selectedRegion][1] - MAP4_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				case 5:
					if (MAP5_POSITIONS[neighbor][0] > MAP5_POSITIONS[this.selectedRegion][0]
							&& Math.abs(MAP5_POSITIONS[this.selectedRegion][1] - MAP5_POSITIONS[neighbor][1]) < bestDistance) {
						bestDistance = Math.abs(MAP5_POSITIONS[this.selectedRegion][1] - MAP5_POSITIONS[neighbor][1]);
						nearest = neighbor;
					}
					break;
				default:
					break;
				}
			}
			break;
		}
		default:
			break;
		}

		if (nearest >= 0) {
			this.selectedRegion = nearest;
		}

		// Every entry except currentRegion's is refreshed from colors each frame; currentRegion's
		// keeps whatever value it last had.
		for (int i = 0; i < this.colors.length; ++i) {
			if (i != this.currentRegion) {
				this.colorBuffer[i] = this.colors[i];
			}
		}

		if (this.autoPlay && this.currentTurn == 0) {
			this.colorBuffer[this.selectedRegion] = 0;
		}

		// moveDone limits the rebuild and camera retarget to once per direction press; the images
		// are rebuilt only while a battle is pending or in autoPlay.
		if (!this.moveDone) {
			new StringBuffer("canAttack=").append(this.canAttack).toString();
			switch (this.mapId) {
			case 1:
				if (this.canAttack || this.autoPlay) {
					this.onImageData(mapData, MAP1_COLORS, this.colorBuffer, 0);
					this.onImageData(smallMapData, MAP1_COLORS, this.colorBuffer, 1);
				}
				this.targetX = MAP1_POSITIONS[this.selectedRegion][0];
				this.targetY = MAP1_POSITIONS[this.selectedRegion][1];
				this.pendingMove = 0;
				this.moveDone = true;
				break;
			case 2:
				if (this.canAttack || this.autoPlay) {
					this.onImageData(mapData, MAP2_COLORS, this.colorBuffer, 0);
					this.onImageData(smallMapData, MAP2_COLORS, this.colorBuffer, 1);
				}
				this.targetX = MAP2_POSITIONS[this.selectedRegion][0];
				this.targetY = MAP2_POSITIONS[this.selectedRegion][1];
				this.pendingMove = 0;
				this.moveDone = true;
				break;
			case 3:
				if (this.canAttack || this.autoPlay) {
					this.onImageData(mapData, MAP3_COLORS, this.colorBuffer, 0);
					this.onImageData(smallMapData, MAP3_COLORS, this.colorBuffer, 1);
				}
				this.targetX = MAP3_POSITIONS[this.selectedRegion][0];
				this.targetY = MAP3_POSITIONS[this.selectedRegion][1];
				this.pendingMove = 0;
				this.moveDone = true;
				break;
			case 4:
				if (this.canAttack || this.autoPlay) {
					this.onImageData(mapData, MAP4_COLORS, this.colorBuffer, 0);
					this.onImageData(smallMapData, MAP4_COLORS, this.colorBuffer, 1);
				}
				this.targetX = MAP4_POSITIONS[this.selectedRegion][0];
				this.targetY = MAP4_POSITIONS[this.selectedRegion][1];
				this.pendingMove = 0;
				this.moveDone = true;
				break;
			case 5:
				if (this.canAttack || this.autoPlay) {
					this.onImageData(mapData, MAP5_COLORS, this.colorBuffer, 0);
					this.onImageData(smallMapData, MAP5_COLORS, this.colorBuffer, 1);
				}
				this.targetX = MAP5_POSITIONS[this.selectedRegion][0];
				this.targetY = MAP5_POSITIONS[this.selectedRegion][1];
				this.pendingMove = 0;
				this.moveDone = true;
				break;
			default:
				break;
			}
		}

		// Small markers are drawn only on the user's turn in the whole-map view, at quarter-scale
		// positions plus a per-map shift.
		if (this.currentTurn == 0 && this.highlightOn) {
			Image marker = this.selectSmallImages[this.currentTurn];
			switch (this.mapId) {
			case 1:
				if (this.currentRegion >= 0) {
					gfx.drawImage(marker, (MAP1_POSITIONS[this.currentRegion][0] >> 2) + 50,
							MAP1_POSITIONS[this.currentRegion][1] >> 2, 17);
				}
				if (this.selectedRegion >= 0) {
					gfx.drawImage(marker, (MAP1_POSITIONS[this.selectedRegion][0] >> 2) + 50,
							MAP1_POSITIONS[this.selectedRegion][1] >> 2, 17);
				}
				break;
			case 2:
				if (this.currentRegion >= 0) {
					gfx.drawImage(marker, (MAP2_POSITIONS[this.currentRegion][0] >> 2) + 44,
							(MAP2_POSITIONS[this.currentRegion][1] >> 2) - 2, 17);
				}
				if (this.selectedRegion >= 0) {
					gfx.drawImage(marker, (MAP2_POSITIONS[this.selectedRegion][0] >> 2) + 44,
							(MAP2_POSITIONS[this.selectedRegion][1] >> 2) - 2, 17);
				}
				break;
			case 3:
				if (this.currentRegion >= 0) {
					gfx.drawImage(marker, (MAP3_POSITIONS[this.currentRegion][0] >> 2) + 34,
							(MAP3_POSITIONS[this.currentRegion][1] >> 2) - 2, 17);
				}
				if (this.selectedRegion >= 0) {
					gfx.drawImage(marker, (MAP3_POSITIONS[this.selectedRegion][0] >> 2) + 34,
							(MAP3_POSITIONS[this.selectedRegion][1] >> 2) - 2, 17);
				}
				break;
			case 4:
				if (this.currentRegion >= 0) {
					gfx.drawImage(marker, (MAP4_POSITIONS[this.currentRegion][0] >> 2) + 47,
							MAP4_POSITIONS[this.currentRegion][1] >> 2, 17);
				}
				if (this.selectedRegion >= 0) {
					gfx.drawImage(marker, (MAP4_POSITIONS[this.selectedRegion][0] >> 2) + 47,
							MAP4_POSITIONS[this.selectedRegion][1] >> 2, 17);
				}
				break;
			case 5:
				if (this.currentRegion >= 0) {
					gfx.drawImage(marker, (MAP5_POSITIONS[this.currentRegion][0] >> 2) + 23,
							MAP5_POSITIONS[this.currentRegion][1] >> 2, 17);
				}
				if (this.selectedRegion >= 0) {
					gfx.drawImage(marker, (MAP5_POSITIONS[this.selectedRegion][0] >> 2) + 23,
							MAP5_POSITIONS[this.selectedRegion][1] >> 2, 17);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Works only while needsLayout is set and always clears it. On the layout screen it deals a
	 * new ownership, computes each player's budget, sets every region to 1 unit and the owner
	 * index of its colour, then scatters extra units. Finally it rebuilds the map image: the
	 * full-size one centred on region 0 during play, otherwise the small one, and sets
	 * targetX/targetY.
	 */
	private void initLayout() {
		if (this.needsLayout) {
			if (!this.placementPhase && this.mapStarted) {
				this.colors = this.generateMap();

				userMaxCount = this.maxConnected(regionValues, 1);
				opp1MaxCount = this.maxConnected(regionValues, 2);
				if (this.playerCount == 3) {
					opp2MaxCount = this.maxConnected(regionValues, 3);
				}

				// The owner index is the PLAYER_COLORS slot equal to the region colour; a colour
				// matching none leaves the owner value as it was.
				for (int i = 0; i < this.colors.length; ++i) {
					this.regions[i][0] = 1;
					for (int j = 0; j < PLAYER_COLORS.length; ++j) {
						if (this.colors[i] == PLAYER_COLORS[j]) {
							this.regions[i][1] = j;
						}
					}
				}

				// spread random starting units over the regions
				for (int i = 0; i < this.colors.length << 1; ++i) {
					int region = Math.abs(this.random.nextInt()) % this.colors.length;
					int extra = Math.abs(this.random.nextInt()) % 8;
					// The loop bound is twice the region count, and a success also skips extra
					// passes. A pick sets the region to extra + 1 units when its count plus extra
					// is at most 8; for example a region holding 3 with extra 5 passes (8) and
					// becomes 6, and i jumps by 5 plus the normal step.
					if (this.regions[region][0] + extra <= 8) {
						this.regions[region][0] = extra + 1;
						i += extra;
					}
				}
			}

			// The zoom target per map is region mapId - 1: region 0 for map 1, region 1 for map 2,
			// up to region 4 for map 5.
			switch (this.mapId) {
			case 1:
				if (this.mapStarted && this.placementPhase) {
					this.setOffset(MAP1_POSITIONS[0][0], MAP1_POSITIONS[0][1]);
					this.onImageData(mapData, MAP1_COLORS, this.colors, 0);
				} else {
					this.setOffset(MAP1_POSITIONS[0][0] >> 2, MAP1_POSITIONS[0][1] >> 2);
					this.onImageData(smallMapData, MAP1_COLORS, this.colors, 1);
				}
				this.targetX = MAP1_POSITIONS[0][0];
				this.targetY = MAP1_POSITIONS[0][1];
				break;
			case 2:
				if (this.mapStarted && this.placementPhase) {
					this.setOffset(MAP2_POSITIONS[0][0], MAP2_POSITIONS[0][1]);
					this.onImageData(mapData, MAP2_COLORS, this.colors, 0);
				} else {
					this.setOffset(MAP2_POSITIONS[0][0] >> 2, MAP2_POSITIONS[0][1] >> 2);
					this.onImageData(smallMapData, MAP2_COLORS, this.colors, 1);
				}
				this.targetX = MAP2_POSITIONS[1][0];
				this.targetY = MAP2_POSITIONS[1][1];
				break;
			case 3:
				if (this.mapStarted && this.placementPhase) {
					this.setOffset(MAP3_POSITIONS[0][0], MAP3_POSITIONS[0][1]);
					this.onImageData(mapData, MAP3_COLORS, this.colors, 0);
				} else {
					this.setOffset(MAP3_POSITIONS[0][0] >> 2, MAP3_POSITIONS[0][1] >> 2);
					this.onImageData(smallMapData, MAP3_COLORS, this.colors, 1);
				}
				this.targetX = MAP3_POSITIONS[2][0];
				this.targetY = MAP3_POSITIONS[2][1];
				break;
			case 4:
				if (this.mapStarted && this.placementPhase) {
					this.setOffset(MAP4_POSITIONS[0][0], MAP4_POSITIONS[0][1]);
					this.onImageData(mapData, MAP4_COLORS, this.colors, 0);
				} else {
					this.setOffset(MAP4_POSITIONS[0][0] >> 2, MAP4_POSITIONS[0][1] >> 2);
					this.onImageData(smallMapData, MAP4_COLORS, this.colors, 1);
				}
				this.targetX = MAP4_POSITIONS[3][0];
				this.targetY = MAP4_POSITIONS[3][1];
				break;
			case 5:
				if (this.mapStarted && this.placementPhase) {
					this.setOffset(MAP5_POSITIONS[0][0], MAP5_POSITIONS[0][1]);
					this.onImageData(mapData, MAP5_COLORS, this.colors, 0);
				} else {
					this.setOffset(MAP5_POSITIONS[0][0] >> 2, MAP5_POSITIONS[0][1] >> 2);
					this.onImageData(smallMapData, MAP5_COLORS, this.colors, 1);
				}
				this.targetX = MAP5_POSITIONS[4][0];
				this.targetY = MAP5_POSITIONS[4][1];
				break;
			default:
				break;
			}
		}
		this.needsLayout = false;
	}

	/**
	 * Reads the small map PNG for mapId into smallMapData and marks the frame as loading so
	 * onImageData reloads overlays. Before the map is chosen it stops there; afterwards it parses
	 * the small map palette into mapValues, deals a new ownership and allocates regions with one
	 * [count, owner] row per region for initLayout to fill. The cursor returns to region 0.
	 */
	private void loadSmallMap() {
		try {
			assetsLoaded = true;
			this.selectedRegion = 0;
			int idx = this.mapId;
			InputStream is = this.getClass()
					.getResourceAsStream(new StringBuffer("/smallmap").append(this.mapImagePaths[idx - 1]).toString());

			smallMapData = new byte[is.available()];
			is.read(smallMapData);
			if (is != null) {
				is.close();
			}

			if (!this.mapStarted) {
				return;
			}
			mapValues = parseColors(smallMapData);
			this.colors = this.generateMap();
			this.regions = new int[this.colors.length][2];
			new StringBuffer("conn_value=").append(regionValues).toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
