/*
 * Runs the game's front-end menu canvas as a state machine over the inherited state field, which
 * picks both the per-frame update and the drawing in render and the reaction in onKeyPressed. The
 * constructor loads records and prepares a looping MIDI player in the shared
 * BaseCanvas.introPlayer. Key presses mostly set flags (refreshPending, selectPending) or call
 * showState, and render acts on those flags in the next frame, so leaving the info screens and
 * choosing options menu entries happen during drawing. onShow and onHide load and drop the menu
 * images kept in GameImages static fields.
 */
package unnamed;

import engine.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class MenuScreen extends BaseCanvas implements GameConfig 
		{
		
		/**
		 * Created when the left key is pressed on screen 5 and handed to GameCanvas.enterGame with
		 * fetchState 1.
		 */
		private GlobalScoreScreen helpScreen;
		/**
		 * List currently on screen. It is rebuilt every frame in states 2, 4 and 97 and stays null
		 * until one of those states has rendered.
		 */
		private String[] menuItems = null;
		/**
		 * Entry 2 is rewritten in state 2 so it stays in step with the sound label in menuItems.
		 */
		String[] labels = { "CONTINUE", "NEW GAME", "SOUND OFF", "MAIN MENU","EXIT"};
		/**
		 * Both arrays test scoreValues for "---", so a slot with a zero score shows "---" in both
		 * columns.
		 */
		private String[] counts = new String[5];
		private String[] scores = new String[5];
		/**
		 * Scratch storage reused by splitItems and cleared at the start of each call.
		 */
		private Vector parsedItems = new Vector();
		/**
		 * How-to-play lines drawn as they stand in state 22. They are already broken into short
		 * lines, so no wrapping is applied.
		 */
		private String[] helpText = {
				"* Your aim is to win all enemy ",
				"territory across the map. Your", " territory is displayed in red and",
				" enemy territory is displayed in", "green and blue. ", "* All territories are split into",
				" various small states whose ", "military strength is displayed ",
				"with the number of dices shown ", "on them.",
				"* Press Joystick/5 to select a ", "state in your territory from which",
				" to attack another enemy state.  ",
				"* Press joystick/5 again to select", " an enemy state on which you want",
				" to attack. Note that you can only ", "attack adjacent states sharing ",
				"border with your state. ",
				"* At this stage the dices contained", " in your state and the enemy state ",
				"will start to roll.",
				"* If you score more, you take ", "over the enemy state and dices",
				" move over to the new acquired ",
				"state.",
				"* If you lose, all your dices except", " one are lost in your state.",
				"* You can end your turn by", " pressing 0.",
				"* At the end of turns, your", " score(maximum number of",
				" adjacent states in your", " territory) are converted into",
				" bonus dices and distributed",
				" across your territory.",
				"* TIP: Try and acquire large", " number of adjacent states",
				" sharing borders rather than", " large number of states which",
				" are distributed far and scattered",
				" in the map. This will keep your ", "score increasing and you get",
				" more more bonus dices at the", " end of each turn. "
		};
		
		/**
		 * Records load first, and sound stays off until the player answers the sound prompt. Media
		 * errors are only printed, so the menu still opens without music. A loop count of -1 makes
		 * the MMAPI player repeat without end.
		 */
		public MenuScreen() {
			loadRecords();
			this.soundOn = false;
			String instrument = "audio/midi";
			 String resourceName = "/intro.mid"; // MIDI file path
		     
		     InputStream is = this.getClass().getResourceAsStream(resourceName);
		        try {
		            BaseCanvas.introPlayer = Manager.createPlayer(is, instrument);
		            BaseCanvas.introPlayer.prefetch();
		            BaseCanvas.introPlayer.realize();
		            BaseCanvas.introPlayer.setLoopCount(-1);
		        } catch (IOException e) {
		            e.printStackTrace();
		        } catch (MediaException e) {
		            e.printStackTrace();
		        }
		}
		
		public static void loadImages() {
			GameImages.menuBackground = ImageLoader.load("/menu.png");
			GameImages.buttonImage = ImageLoader.load("/btn.png");
			GameImages.soundIcon = ImageLoader.load("/sound.png");
		}
		
		/**
		 * Clearing the shared references lets the images be collected; System.gc is only a hint to
		 * the VM.
		 */
		public static void unloadImages() {
			GameImages.menuBackground = null;
			GameImages.buttonImage = null;
			GameImages.soundIcon = null;
			System.gc();
		}
		
		/**
		 * onShow and onHide pair up so the menu images are held only while this canvas is shown.
		 */
		public final void onShow() {
			loadImages();
		}
		
		public final void onHide() {
			unloadImages();
			System.gc();
		}
		
		/**
		 * Each case pairs a device key code with a character code: 35 '#', 42 '*', 53 '5', 54 '6',
		 * 52 '4', 56 '8', 50 '2', 48 '0'. The state checks inside a case are separate ifs run in
		 * order, so where they sit decides what one press can do.
		 */
		public final void onKeyPressed(int keyCode) {
			switch (keyCode) {
				case -7:
				case 35:
					// State 3 is the sound prompt, and '#' is its NO choice: sound stays off and
					// the intro screen (state 1) follows.
					if (this.state == 3) {
						this.soundOn = false;
						BaseCanvas.stopSound();
						this.state = 1;
					}
					if (this.state == 5) {
						this.showState(2);
					}
					// The info screens do not switch here. They set refreshPending, and render
					// returns to the main menu (state 2) on the next frame and clears the flag.
					if (this.state == 26 || this.state == 22 || this.state == 24) {
						refreshPending = true;
					}
					// State 13 ends the running game through the engine's canvas, then goes back
					// to the main menu.
					if (this.state == 13) {
						Engine.instance.canvas.endGame();
						showState(2);
						return;
					}
					break;
					
				case -6:
				case 42:
					// '*' is the YES choice on the sound prompt. It starts playback before the
					// intro is shown.
					if (this.state == 3) {
						BaseCanvas.playSound();
						this.soundOn = true;
						this.state = 1;
					}
					if (this.state == 5) {
						helpScreen = new GlobalScoreScreen(this);
						helpScreen.fetchState = 1;
						GameCanvas.enterGame(helpScreen, false, false, true);
					}
					// Returns to the game canvas without ending the game.
					if (this.state == 13) {
						Engine.display.setCurrent(Engine.instance.canvas);
						return;
					}
					break;
					
				case -5:
				case 53:
					if (this.state == 4) {
						this.selectPending = true;
					}
					if (this.state == 26 || this.state == 22 || this.state == 24) {
						refreshPending = true;
					}
					// Starting a game runs 97 to 99 to 98. In state 99 the two buttons give
					// playerCount = selectedIndex + 2, for example index 1 gives 3 players.
					if (this.state == 97) {
						this.showState(99);
					}
					else if (this.state == 99) {
						showState(98);
						Engine.soundManager.playerCount = this.selectedIndex + 2;
						 new StringBuffer("playerNum=").append(Engine.soundManager.playerCount).toString();
					}
					
					// Main-menu indices 0 to 7 each map to one action. This check comes before the
					// state-1 check below, so the press that leaves the intro only opens the menu
					// and does not pick an item.
					if (this.state == 2) {
						switch (this.selectedIndex) {
							case 0:
								this.selectedIndex = 0;
								this.showState(97);
								break;
							case 1:
								keyRepeat = 0;
								this.showState(22);
								break;
							case 2:
								// Flips soundToggle between 0 and 1. Because render resets the
								// toggle from soundOn each frame, a press with sound on (toggle 0)
								// gives 1 and stops the sound.
								this.soundToggle = this.soundToggle == 0 ? this.soundToggle + 1 : this.soundToggle - 1;
								switch (this.soundToggle) {
									default:
										break;
									case 0: {
										BaseCanvas.playSound();
										this.soundOn = true;
										break;
									}
									case 1: {
										this.soundOn = false;
										BaseCanvas.stopSound();
										break;
									}
								}
								break;
							case 3:
								// Only flips the flag; render relabels item 3 on the next frame.
								if (!(Engine.soundManager.qualityToggle)) {
									Engine.soundManager.qualityToggle = true;
								} else {
									Engine.soundManager.qualityToggle = false;
								}
								break;
							case 4:
								// Scores are reloaded so state 24 shows current values.
								loadRecords();
								this.showState(24);
								break;
							case 5:
								this.showState(5);
								break;
							case 6:
								showState(26);
								keyRepeat = 0;
								break;
							case 7:
								// Returns straight away, so nothing else in this press runs.
								new VSERV_BCI_CLASS_000(Engine.instance).showAtEnd();
								return;
						}
					}
					if (this.state == 1) {
						this.showState(2);
					}
					break;
					
				case -4:
				case 54:
					return;
					
				case -3:
				case 52:
					return;
					
				// Down wraps from 7 to 0 on the main menu, stops at the last item in state 4, and
				// alternates 0 and 1 in state 99. keyRepeat counts presses.
				case -2:
				case 56:
					if (this.state == 2) {
						this.selectedIndex = this.selectedIndex < 7 ? this.selectedIndex + 1 : 0;
					}
					if (this.state == 4) {
						this.selectedIndex = this.selectedIndex < this.menuItems.length - 1 ? this.selectedIndex + 1
								: this.menuItems.length - 1;
					}
					if (this.state == 99) {
						this.selectedIndex = this.selectedIndex < 1 ? this.selectedIndex + 1 : 0;
					}
					this.keyRepeat++;
					return;
					
				// Up stops at 0 and never wraps.
				case -1:
				case 50:
					if (this.state == 2 || this.state == 4 || this.state == 99) {
						this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1 : 0;
					}
					--this.keyRepeat;
					return;
					
				case 48:
					return;
			}
		}
		
		/**
		 * Works in two passes: first the state's update, then drawing for whatever state the
		 * update left. frameCounter runs 0..2001 and then back to 0.
		 */
		public final void render(Graphics g) {
			this.frameCounter = frameCounter > 2000 ? 0 : frameCounter + 1;
			// update state
			switch (this.state) {
				// Splash: stateTimer counts up each frame while it is 20 or less. Once it reaches
				// 21 the next frame switches to the sound prompt.
				case 0:
					if (this.soundOn)
						BaseCanvas.playSound();
				
					if (this.stateTimer <= 20) {
						this.stateTimer++;
					} else {
						this.state = 3;
						this.stateTimer = 0;
					}
					break;
				case 1:
					if (GameImages.splashImage != null) {
						GameImages.splashImage = null;
						System.gc();
					}
					break;
				// Items are rebuilt from itemsMain each frame, then entries 2 and 3 are
				// overwritten to match soundOn and qualityToggle. splitItems returns null when
				// there is no comma, so itemsMain needs at least four comma-separated entries.
				case 2:
					if (GameImages.introImage != null) {
						GameImages.introImage = null;
						System.gc();
					}
					this.menuItems = this.splitItems(GameImages.itemsMain);
					if (this.soundOn) {
						this.menuItems[2] = "SOUND OFF";
						this.labels[2] = "SOUND OFF";
						this.soundToggle = 0;
					} else {
						this.menuItems[2] = "SOUND ON";
						this.labels[2] = "SOUND ON";
						this.soundToggle = 1;
					}
					if (Engine.soundManager.qualityToggle) {
						this.menuItems[3] = "LOW QUALITY";
					} else {
						this.menuItems[3] = "HIGH QUALITY";
					}
					break;
				case 4:
					this.menuItems = this.splitItems(GameImages.itemsOptions);
					break;
				case 22:
					if (this.refreshPending) {
						this.showState(2);
						this.refreshPending = false;
					}
					break;
				case 24:
					// Fills all 5 score slots before drawing. Slots whose score is zero show
					// "---".
					for (int i2 = 0; i2 < 5; i2++) {
						if (this.scoreValues[i2] == 0) {
							this.scores[i2] = "---";
						} else {
							this.scores[i2] = String.valueOf(this.scoreValues[i2]);
						}
						if (this.scoreValues[i2] == 0) {
							this.counts[i2] = "---";
						} else {
							this.counts[i2] = String.valueOf(this.countValues[i2]);
						}
					}
					if (this.refreshPending) {
						this.showState(2);
						this.refreshPending = false;
					}
					break;
				case 26:
					if (this.refreshPending) {
						this.showState(2);
						this.refreshPending = false;
					}
					break;
				case 97:
					this.menuItems = wrapText(GameImages.helpTextMain, 200);
					break;
				// The sound manager is given state 5 and initialised here. The draw pass then
				// shows "loading..." and enters the game in the same frame.
				case 98:
					System.out.println(new StringBuffer("introSound=").append(introPlayer).toString());
					Engine.soundManager.state = 5;
					Engine.soundManager.init();
					break;
			}
			// draw
			final Graphics g2 = g;
			switch (this.state) {
				case 0:
					// Each device id has its own progress-bar position. The bar is a 106x8 black
					// outline filled in red (0xFF0000) stateTimer*5 pixels wide, reaching 105 at
					// stateTimer 21. Anchor 3 centres the splash image.
					if (GameImages.deviceId.equals("n240_320") || GameImages.deviceId.equals("m3") || GameImages.deviceId.equals("s3")) {
						g2.setColor(0);
						g2.drawRect(68, 234, 106, 8);
						g2.setColor(16711680);
						g2.fillRect(69, 235, this.stateTimer * 5, 7);
						g2.drawImage(GameImages.splashImage, 120, 160, 3);
					}
					if (GameImages.deviceId.equals("n60") || GameImages.deviceId.equals("m2") || GameImages.deviceId.equals("s4")) {
						g2.setColor(0);
						g2.drawRect(34, 190, 106, 8);
						g2.setColor(16711680);
						g2.fillRect(35, 191, this.stateTimer * 5, 7);
						g2.drawImage(GameImages.splashImage, 120, 160, 3);
					}
					if (GameImages.deviceId.equals("n128_160") || GameImages.deviceId.equals("s2")) {
						g2.setColor(0);
						g2.drawRect(12, 142, 106, 8);
						g2.setColor(16711680);
						g2.fillRect(13, 143, this.stateTimer * 5, 7);
						g2.drawImage(GameImages.splashImage, 120, 160, 3);
					}
					if (GameImages.deviceId.equals("n40") || GameImages.deviceId.equals("s1") || GameImages.deviceId.equals("se1")) {
						g2.setColor(0);
						g2.drawRect(12, 118, 106, 8);
						g2.setColor(16711680);
						g2.fillRect(13, 119, this.stateTimer * 5, 7);
						g2.drawImage(GameImages.splashImage, 120, 150, 3);
					}
					if (GameImages.deviceId.equals("bb320_240") || GameImages.deviceId.equals("s1") || GameImages.deviceId.equals("se1")) {
						g2.setColor(0);
						g2.drawRect(108, 214, 106, 8);
						g2.setColor(16711680);
						g2.fillRect(109, 215, this.stateTimer * 5, 7);
						g2.drawImage(GameImages.splashImage, 120, 160, 3);
					}
					if (GameImages.deviceId.equals("bb240_260") || GameImages.deviceId.equals("s1") || GameImages.deviceId.equals("se1")) {
						g2.setColor(0);
						g2.drawRect(68, 234, 106, 8);
						g2.setColor(16711680);
						g2.fillRect(69, 235, this.stateTimer * 5, 7);
						g2.drawImage(GameImages.splashImage, 120, 160, 3);
					}
					return;
				case 1:
					g2.drawImage(GameImages.introImage, 120, 160, 3);
					return;
				case 2:
					drawMenuItems(g2);
					return;
				case 3:
					// White screen with YES at the bottom left (anchor 36) and NO at the bottom
					// right (anchor 40), matching the '*' and '#' handlers.
					g2.setColor(16777215);
					g2.fillRect(0, 0, 240, 320);
					g2.drawImage(GameImages.soundIcon, 120, 160, 3);
					Engine.font.setStyle(1);
					Engine.font.drawString(g2, "YES", 2, 318, 36);
					Engine.font.drawString(g2, "NO", 238, 318, 40);
					return;
				case 4:
					drawSelectableMenu(g2);
					return;
				case 5:
					g2.drawImage(GameImages.menuBackground, 120, 160, 3);
					drawText(
							g2, wrapText(GameImages.creditsText, 200), 120, GameImages.textY5, 7, 18);
					drawSoftKeys(g2, GameImages.leftSoftKey, GameImages.rightSoftKey);
					return;
				case 13:
					g2.drawImage(GameImages.menuBackground, 120, 160, 3);
					drawText(
							g2, wrapText(GameImages.creditsTextAlt, 200), 120,
							GameImages.textY13, 7, 18);
					drawSoftKeys(g2, GameImages.leftSoftKey, GameImages.rightSoftKey);
					return;
				case 22:
					g2.drawImage(GameImages.menuBackground, 120, 160, 3);
					drawText( g2,  helpText, 120, GameImages.textY22, 7, 18);
					drawSoftKeys( g2, null, "BACK(#)");
					return;
				case 24:
					g2.drawImage(GameImages.menuBackground, 120, 160, 3);
					Engine.font.drawString(g2, "TOTAL WINS", 120, 70, 17);
					Engine.font.drawString(g2, String.valueOf(BattleScreen.totalWins), 120, 160, 17);
					drawSoftKeys(g2, null, "BACK(#)");
					return;
				case 26:
					g2.drawImage(GameImages.menuBackground, 120, 160, 3);
					drawText(
							g2, wrapText(GameImages.infoText, 200), 120,
							GameImages.textY26, 7, 18);
					drawSoftKeys(g2, null, "BACK(#)");
					return;
				case 97:
					drawCredits(g2);
					return;
				case 98:
					g2.setColor(0);
					g2.fillRect(0, 0, 240, 320);
					Engine.font.setStyle(2);
					Engine.font.drawString(g2, "loading...", 120, 160, 3);
					GameCanvas.enterGame(Engine.soundManager, false, false, true);
					return;
				case 99:
					// Two-button player-count choice. The selected label uses font style 1 and the
					// other style 2.
					g2.setClip(0, 0, 240, 320);
					g2.drawImage(GameImages.menuBackground, 0, 0, 20);
					Engine.font.setStyle(2);
					Engine.font.drawString(g2, GameImages.menuTitle, GameImages.titleX,
							GameImages.titleY, 17);
					g2.drawImage(GameImages.buttonImage, GameImages.button1X - 20,
							GameImages.button1Y - 6, 20);
					g2.drawImage(GameImages.buttonImage, GameImages.button2X - 20,
							GameImages.button2Y - 6, 20);
					if (this.selectedIndex == 0) {
						Engine.font.setStyle(1);
						Engine.font.drawString(g2, GameImages.button1Label, GameImages.button1X,
								GameImages.button1Y, 20);
						Engine.font.setStyle(2);
						Engine.font.drawString(g2, GameImages.button2Label, GameImages.button2X,
								GameImages.button2Y, 20);
						return;
					}
					Engine.font.setStyle(2);
					Engine.font.drawString(g2, GameImages.button1Label, GameImages.button1X,
							GameImages.button1Y, 20);
					Engine.font.setStyle(1);
					Engine.font.drawString(g2, GameImages.button2Label, GameImages.button2X,
							GameImages.button2Y, 20);
					break;
				case 100:
					return;
			}
		}
		
		/**
		 * Rows are 22 px apart. Each button sits at menuY-50+i*22 with its text 4 px lower, for
		 * example i=2 puts the button at menuY-6. Unselected text is shifted 2 px right.
		 */
		private void drawMenuItems( Graphics g2) {
			MenuScreen menu = this;
			int i = 0;
			g2.drawImage(GameImages.menuBackground, 120, 160, 3);
			if (this.menuItems != null) {
				for (i = 0; i < this.menuItems.length; i++) {
					g2.drawImage(GameImages.buttonImage,
							GameImages.menuX - 15, GameImages.menuY - 20 - 30
									+ i * 22, 20);
					if (menu.selectedIndex == i) {
						Engine.font.setStyle(1);
						Engine.font.drawString(g2, this.menuItems[i],
								GameImages.menuX - 13, GameImages.menuY - 16
										- 30 + i * 22, 20);
					} else {
						Engine.font.setStyle(2);
						Engine.font.drawString(g2, this.menuItems[i], GameImages.menuX
								- 13 + 2, GameImages.menuY - 16 - 30 + i * 22,
								20);
					}
				}
			}
		}
		
		/**
		 * Also carries out a choice flagged by '5' in state 4. The choice is handled while
		 * drawing, so it takes effect one frame after the key press.
		 */
		private void drawSelectableMenu( Graphics g2) {
			
			int i;
			g2.drawImage(GameImages.menuBackground, 120, 160, 3);
			if (menuItems != null) {
				for (i = 0; i < menuItems.length; i++) {
					if (selectedIndex == i) {
						Engine.font.setStyle(0);
						Engine.font.drawString(g2, this.menuItems[i],
								GameImages.menuItemX, GameImages.menuItemY
										+ i * 18, 20);
					} else {
						Engine.font.setStyle(2);
						Engine.font.drawString(g2, this.menuItems[i],
								GameImages.menuItemX + 2, GameImages.menuItemY
										+ i * 18, 20);
					}
				}
			}
			if (this.selectPending) {
				switch (this.selectedIndex) {
					case 0:
						GameCanvas.enterGame(Engine.soundManager, false, false, true);
						break;
					case 1:
						showState(97);
						break;
					// Hands the move back to the main menu to the base class through nextState,
					// transitionPending and a delay of 999.
					case 2:
						nextState = 2;
						this.transitionPending = true;
						this.transitionDelay = 999;
						break;
					case 3:
						new VSERV_BCI_CLASS_000(Engine.instance).showAtEnd();
						return;
				}
				this.selectPending = false;
			}
		}
		
		/**
		 * Line i is drawn at y = 70+i*20+scrollOffset only while 50+i*20+scrollOffset is between
		 * 40 and 200. The offset drops by 1 each frame until it equals -20*length, then jumps to
		 * 130. For 10 lines it runs from 130 down to -200.
		 */
		private void drawCredits(final Graphics g) {
					// scrolls the lines upward, restarting from below once all have passed
					g.setClip(0, 0, 240, 320);
					g.drawImage(GameImages.menuBackground, 0, 0, 20);
					Engine.font.setStyle(2);
					for (int i = 0; i < this.menuItems.length; ++i) {
						if (50 + i * 20 + this.scrollOffset >= 40 && 50 + i * 20 + this.scrollOffset <= 200) {
							Engine.font.drawString(g, this.menuItems[i], 120, 70 + i * 20 + this.scrollOffset, 17);
						}
					}
					this.scrollOffset = this.scrollOffset > -20 * this.menuItems.length ? this.scrollOffset - 1 : 130;
		}
		
		/**
		 * Draws a black 20-px bar over the bottom of a 320-px-high screen. A null label is
		 * skipped, so that side stays blank.
		 */
		private static void drawSoftKeys(final Graphics g, final String left, final String right) {
			g.setColor(0);
			g.fillRect(0, 300, 240, 20);
			Engine.font.setStyle(2);
			if (left != null) {
				Engine.font.drawString(g, left, GameImages.leftSoftKeyX, GameImages.leftSoftKeyY, 36);
			}
			if (right != null) {
				Engine.font.drawString(g, right, GameImages.rightSoftKeyX, GameImages.rightSoftKeyY, 40);
			}
		}
		
		/**
		 * Splits items at every comma. When no comma is left, indexOf returns -1 and
		 * substring(0,-1) throws, and the catch then adds the remainder. For example "A,B,C" gives
		 * A, B, then C through the catch; "A," gives A and an empty string. Input without any
		 * comma returns null.
		 */
		private String[] splitItems(final String items) {
			
			String[] temp = null;
			this.parsedItems.removeAllElements();
			if (items.indexOf(",") != -1) {
				String tempItems = items;
				try {
					while (true) {
						this.parsedItems.addElement(tempItems.substring(0, tempItems.indexOf(",")));
						tempItems = tempItems.substring(tempItems.indexOf(",") + 1);

					}
				}

				catch (Exception e) {
					this.parsedItems.addElement(tempItems);
					temp = new String[this.parsedItems.size()];
					for (int i = 0; i < this.parsedItems.size(); i++) {
						String x = (String) this.parsedItems.elementAt(i);
						temp[i] = x;
					}
				}
			}
			return temp;
		}
		
		/**
		 * Held keys do nothing on this screen.
		 */
		public final void onKeyRepeat(final int n) {
		}
		
		 /**
		  * Draws the soft-key bar with only the right label, leaving the left side blank.
		  */
		 static void drawSoftKeysForScreen(MenuScreen menu, Graphics g, String left, String right) {
		      drawSoftKeys(g, null, right);
		   }
		}
