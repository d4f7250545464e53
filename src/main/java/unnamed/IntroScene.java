/*
 * Paints a black 240 by 320 screen after asking ImageLoader for the intro image, and once input is
 * enabled hands control to the scene given to setNext, adjusting model state or sound first
 * depending on that scene's type.
 */
package unnamed;

import engine.Engine;

import javax.microedition.lcdui.Graphics;

public final class IntroScene extends BaseCanvas implements GameConfig {

	public final void onShow() {
		ImageLoader.load( "/intro.png" );
	}

	public final void setNext( BaseCanvas scene ) {
		next = scene;
	}

	public final void render( Graphics g ) {
		g.setColor( 0 );
		g.fillRect( 0, 0, 240, 320 );
		if ( GameCanvas.isInputEnabled() )
		{
			// Only the menu and global score screens restore the saved mode and leave the game; a
			// nextLevel of 999 also resets the level counters.
			if ( ( next instanceof MenuScreen ) || ( next instanceof GlobalScoreScreen ) )
			{
				Engine.model.inGame = false;
				Engine.model.state = Engine.model.savedMode;
				if ( Engine.model.nextLevel == 999 )
				{
					Engine.model.levelCount = 0;
					Engine.model.nextLevel = 0;
				}
			}
			if ( next instanceof BattleScreen )
				Engine.soundManager.enabled = false;
			GameCanvas.enterGame( next, false, false, true );
		}
	}

	public final void onKeyPressed( int keyCode ) {}
	public final void onPointer( int event ) {}
	public final void onHide() {}

	private BaseCanvas next;

}
