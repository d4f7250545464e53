/*
 * Full-screen canvas that a timer repaints every 60 ms, routing drawing and keys between an intro
 * screen, a transition overlay and the active BaseCanvas controller, all held in static fields.
 * Keys reach the controller only while neither intro nor overlay is active, and enterGame swaps in
 * a new controller.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
	private static ScreenTransition gameState;
	private static Screen currentScreen;
	private static boolean introActive;
	private static boolean overlayActive;
	private static BaseCanvas controller;

	public GameCanvas(BaseCanvas state, Screen intro)
	{
		gameState = new ScreenTransition();
		currentScreen = null;
		setFullScreenMode(true);
		new Timer().schedule(new RepaintTask(this), 60L, 60L);
		controller = state;
	}

	public final void keyPressed(int key)
	{
		if (!isInputEnabled())
			return;
		int kp = key;
		// Both paths forward the key unchanged.
		if (key == 6 || kp == 1 || kp == 2 || kp == 5 || kp == 8)
		{
			controller.onKeyPressed(kp);
			return;
		}
		controller.onKeyPressed(key);
	}
	public final void keyReleased(int key)
	{
		if (!isInputEnabled())
			return;
		int kp = key;
		if (key == 6 || kp == 1 || kp == 2 || kp == 5 || kp == 8)
		{
			controller.onKeyReleased(kp);
			return;
		}
		controller.onKeyReleased(key);
	}
	public final void paint(Graphics g)
	{
		g.setClip(0, 0, 320, 320);
		g.setColor(0);
		g.fillRect(0, 320, 320, 0);
		// Blacks out the area right of the 240 pixel game view.
		g.fillRect(240, 0, 80, 320);
		// A controller that is not ready is initialised here, unless the intro flag is set, in
		// which case the intro screen is entered and started if its isFinished returns false.
		if (!controller.isReady())
		{
			if (introActive)
			{
				if (!currentScreen.isFinished())
				{
					currentScreen.enter(controller);
					currentScreen.start();
					updateOverlay(currentScreen);
				}
			}
			else
			{
				controller.init();
			}
		}
		if (overlayActive)
		{
			if (gameState.hasScene())
			{
				gameState.render(g);
			}
			else if (introActive)
			{
				drawScreen(g);
			}
			else
			{
				overlayActive = false;
			}
		}
		else if (introActive)
		{
			drawScreen(g);
		}
		else
		{
			g.drawImage(controller.getBuffer(), 0, 0, 20);
		}
		System.gc();
	}
	private void drawScreen(Graphics g)
	{
		// When isFinished returns false the intro is closed and the overlay handed to the
		// controller; otherwise the intro's buffer is drawn.
		if (!currentScreen.isFinished())
		{
			currentScreen.exit();
			introActive = false;
			updateOverlay(controller);
			return;
		}
		g.drawImage(currentScreen.getBuffer(), 0, 0, 20);
	}
	public static void enterGame(BaseCanvas state, boolean soundOn,boolean introSound,boolean oldSound)
	{
		System.out.println("introSound6=" + BaseCanvas.soundState);
		// oldSound decides whether the outgoing controller is released before being replaced.
		if (oldSound)
			controller.release();
		controller = state;
		introActive = false;
		overlayActive = false;
		if (introSound)
			updateOverlay(controller);
		System.out.println("introSound7=" + BaseCanvas.soundState);
		System.gc();
		System.out.println("introSound8=" + BaseCanvas.soundState);
	}
	private static void updateOverlay(BaseCanvas state)
	{
		if (!overlayActive)
			return;
		gameState.begin(state);
	}
	public static boolean isInputEnabled()
	{
		if (!(introActive | overlayActive))
			return true;
		return false;
	}
}
