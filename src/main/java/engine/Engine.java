package engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleScreen;
import unnamed.BitmapFont;
import unnamed.FontLoader;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.IntroScene;
import unnamed.MenuScreen;
import unnamed.ScoreSubmitForm;

/**
 * Generic game engine
 */
public abstract class Engine extends MIDlet implements GameConfig {
	public static FontLoader font;
	public static IntroScene saveStore;
	public static MenuScreen model;
	public static BattleScreen soundManager;
	public static GameCanvas introScreen;
	public static Display display;
	public static Engine instance;
	public ScoreSubmitForm canvas;

	public static String defaultText = "sdf";

	public static String pendingText = "";
	public static String pendingTitle = "";

	/**
	 * Abstract method to set some text on the screens
	 * @param screen to which screen(s) this text applies to.
	 */
	public abstract void setScreenText(String screen, String text, String x, String y);

	/**
	 * Defines a position of an image
	 */
	public abstract void setImagePosition(String image, String position);

	/**
	 * Shows the first screen of the game.
	 */
	public abstract void showStartScreen();
	
	/**
	 * Constructor. The name is not used.
	 */
	public Engine(String name) {
	}
	
	/**
	 * Initialization: loads the font and creates the screens,
	 * then shows the start screen.
	 */
	public void VSERV_BCI_orgApp_Start_000() {
		instance = this;
		display = Display.getDisplay(this);
		canvas = new ScoreSubmitForm();
		
		BitmapFont.loadImages();

		try{
			font = FontLoader.load("/text_N60.fnt", GameConfig.fontMode);
		} catch (Exception e) {
			System.out.println("Exception while loading font images...");
		}

		saveStore = new IntroScene();
        model = new MenuScreen();
        soundManager = new BattleScreen();
        showStartScreen();
	}

	protected void destroyApp(boolean arg) {
	}

    protected void pauseApp() {
    }

    protected void startApp() {
    }
}
