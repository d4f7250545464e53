/*
 * Animates a switch to a new scene by drawing that scene's snapshot image through clip rectangles
 * that change each frame. begin stores the scene, picks one of 15 effects at random and sets step
 * to 16. Each render draws the chosen effect and then calls advance, so most effects reveal an
 * area that grows from nothing at step 16 to the whole 240 by 320 screen at step 0. The advance
 * after the step 0 frame clears the scene, which hasScene reports.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenTransition
{
	public final boolean hasScene()
	{
		if ( scene == null )
			return false;
		return true;
	}

	/**
	 * Call only while hasScene is true, because each effect calls scene.snapshot(); each of the 15
	 * effects ends with exactly one advance.
	 */
	public final void render( Graphics g ) {
		switch ( effect )
		{
		case 0:
			renderProjector(g);
			return;
		case 1:
			renderZoom(g);
			return;
		case 2:
			renderSplitV(g);
			return;
		case 3:
			renderSplitH(g);
			return;
		case 4:
			renderStripsV(g);
			return;
		case 5:
			renderWindowV(g);
			return;
		case 6:
			renderInOut(g);
			return;
		case 7:
			renderWindowsRandom(g);
			return;
		case 8:
			renderDiagonal(g);
			return;
		case 9:
			renderFrame(g);
			return;
		case 10:
			renderWipeH(g);
			return;
		case 11:
			renderWipeV(g);
			return;
		case 12:
			renderTilesRandom(g);
			return;
		case 13:
			renderStripsH(g);
			return;
		case 14:
			renderTilesH(g);
			return;
		default:
			return;
		}
	}

	public final void begin( BaseCanvas scene)
	{
		this.scene = scene;
		// The mask clears the sign bit so the remainder stays in 0..14 even for negative random
		// values.
		this.effect = ( random.nextInt() & 2147483647 ) % 15;
		step = TRANSITION_STEPS;
	}

	// Eight vertical strips that narrow towards their right edge
	private void renderTilesH( Graphics g )
	{
		// Width grows to 30 at step 0, one eighth of 240; each clip ends at x*30, so the eight
		// strips then tile the full width.
		final int width = 240 * ( TRANSITION_STEPS - step ) >> 7;
		final int nextX = offsetX( 240, 20 );
		final int nextY = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		for ( int x = 1; x < 9; ++x )
		{
			g.setClip( nextX + ( x * 240 >> 3 ) - width, nextY, width, 320 );
			g.drawImage( imgScene, 0, 0, 20 );
		}
		advance();
	}

	// Draws 16 of 256 cells picked at random
	private void renderTilesRandom( Graphics g )
	{
		// Cells are 15 by 20, so a 16 by 16 grid covers the screen; the high four bits of an index
		// give the column and the low four bits the row.
		final int tileWidth = shrink( 240, 4 );
		final int tileHeight = shrink( 320, 4 );
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		final Image image = scene.snapshot();
		final int [] tileOrder = new int[ 16 ];
		// The list is rebuilt each frame, so the 16 cells of one frame are distinct, but cells can
		// repeat across frames.
		final Vector tempTiles = new Vector();
		for ( int i = 0; i < 256 ; ++i )
			tempTiles.addElement( new Integer( i ) );
		shuffle( tileOrder, tempTiles );
		for ( int i = 0; i < tileOrder.length; ++i )
		{
			g.setClip( positionX + ( tileOrder[ i ] >> 4 ) * tileWidth, positionY + ( tileOrder[ i ] & 15 ) * tileHeight, tileWidth, tileHeight);
			g.drawImage( image, 0, 0, 20 );
		}
		advance();
	}

	private void renderWipeV( Graphics g )
	{
		final Image imgScene = scene.snapshot();
		final int x = offsetX( 240, 20 );
		final int y = offsetY( 320, 20 );
		// shift runs from 0 to 240; the top and bottom thirds (106 pixels) slide in from the right
		// and the middle band (108 pixels) from the left.
		final int shift = ( TRANSITION_STEPS - step ) * 240 >> 4;
		g.setClip( x, y, 240, 320 / 3 );
		g.drawImage( imgScene, 240 - shift, 0, 20 );
		g.setClip( x, y + 320 / 3, 240, 320 - ( 320 / 3 << 1 ) );
		g.drawImage( imgScene, shift - 240, 0, 20 );
		g.setClip( x, y + 320 - 320 / 3, 240, 320 / 3 );
		g.drawImage( imgScene, 240 - shift, 0, 20 );
		advance();
	}

	private void renderWipeH( Graphics g ) {
		final Image imgScene = scene.snapshot();
		final int x = offsetX( 240, 20 );
		int y = offsetY( 320, 20 );
		g.setClip( x, y, 240, 320 >> 1 );
		// At step 8, dx is 240 - 120 = 120 for the top half and -120 for the bottom half.
		int dx = 240 - ( ( TRANSITION_STEPS - step ) * 240 >> 4 );
		g.drawImage( imgScene, dx, 0, 20 );
		y += 320 >> 1;
		g.setClip( x, y, 240, 320 >> 1 );
		dx = ( ( TRANSITION_STEPS - step ) * 240 >> 4 ) - 240;
		g.drawImage( imgScene, dx, 0, 20 );
		advance();
	}

	private void renderStripsV( Graphics g ) {
		// shrink by 4 divides by 16, so size reaches 240 at step 0 and the centred vertical strip
		// alone then covers the screen.
		final int size = shrink( 240 * ( TRANSITION_STEPS - step ), 4 );
		final int x = offsetX( 240, 20 );
		final int y = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		g.setClip( x + ( 240 >> 1 ) - ( size >> 1 ), y, size, 320 );
		g.drawImage( imgScene, 0, 0, 20 );
		g.setClip( x, y + ( 320 >> 1 ) - ( size >> 1 ), 240, size );
		g.drawImage( imgScene, 0, 0, 20 );
		advance();
	}

	// Eight horizontal strips that shorten towards their bottom edge
	private void renderStripsH( Graphics g ) {
		final Image imgScene = scene.snapshot();
		final int y = offsetY( 320, 20 );
		final int x = offsetX( 240, 20 );
		final int dy = 320 * ( TRANSITION_STEPS - step ) >> 7;
		int k = 1;
		while ( k < 9) {
			g.setClip(x, y + ( k * 320 >> 3 ) - dy, 240, dy );
			g.drawImage( imgScene, 0, 0, 20 );
			++k;
		}
		advance();
	}

	private void renderZoom( Graphics g ) {
		// At step 8 the strip is 120 wide and starts at x 60.
		final int width = 240 * ( TRANSITION_STEPS - step ) >> 4;
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		g.setClip( positionX + ( 240 >> 1 ) - ( width >> 1 ), positionY, width, 320 );
		final Image imgScene = scene.snapshot();
		g.drawImage( imgScene, 0, 0, 20 );
		advance();
	}

	private void renderSplitH( Graphics g ) {
		final int height = 320 * ( TRANSITION_STEPS - step ) >> 4;
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		g.setClip( positionX, positionY + ( 320 >> 1 ) - ( height >> 1 ), 240, height );
		g.drawImage( imgScene, 0, 0, 20 );
		advance();
	}

	private void renderSplitV( Graphics g ) {
		// Each band reaches 160 at step 0, so the top and bottom bands meet in the middle.
		final int height = 320 * ( TRANSITION_STEPS - step ) >> 5;
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		g.setClip( positionX, positionY, 240, height );
		g.drawImage( imgScene, 0, 0, 20 );
		g.setClip( positionX, positionY + 320 - height, 240, height );
		g.drawImage( imgScene, 0, 0, 20 );
		advance();
	}

	// One window in each corner of the screen
	private void renderWindowV( Graphics g ) {
		// Each window reaches 120 by 160 at step 0, a quarter of the screen.
		final int width = 240 * ( TRANSITION_STEPS - step ) >> 5;
		final int height = 320 * ( TRANSITION_STEPS - step ) >> 5;
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		g.setClip( positionX, positionY, width, height );
		g.drawImage( imgScene, 0, 0, 20 );
		g.setClip( positionX, positionY + 320 - height, width, height );
		g.drawImage( imgScene, 0, 0, 20 );
		g.setClip( positionX + 240 - width, positionY, width, height );
		g.drawImage( imgScene, 0, 0, 20 );
		g.setClip( positionX + 240 - width, positionY + 320 - height, width, height );
		g.drawImage( imgScene, 0, 0, 20 );
		advance();
	}

	private void renderInOut( Graphics g ) {
		// Width and height grow to 120 and 160 while vHeight falls from 160 to 0; bands grow
		// upward from y 80, 160, 240 and 320, and 16 cells grow leftward from each quarter
		// column's right edge.
		final int width = shrink( 240 * ( TRANSITION_STEPS - step ), 5 );
		final int height = shrink( 320 * ( TRANSITION_STEPS - step ), 5 );
		final int vHeight = shrink( 320 * step, 5 );
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		int k = 1;
		while (k < 5) {
			g.setClip( positionX, positionY + ( k * 320 >> 2 ) - height, 240, height );
			g.drawImage( imgScene, 0, 0, 20 );
			++k;
		}
		k = 0;
		while (k < 16) {
			g.setClip( positionX + ( 240 * ( ( k >> 2 ) + 1 ) >> 2 ) - width, positionY + ( k & 3 ) * ( 320 >> 2 ), width, vHeight );
			g.drawImage( imgScene, 0, 0, 20 );
			++k;
		}
		advance();
	}

	private void renderWindowsRandom( Graphics g ) {
		// shrink by 6 divides by 64, so each window of the 4 by 4 grid grows from its cell's
		// top-left corner to 60 by 80 at step 0.
		final int width = shrink( 240 * ( TRANSITION_STEPS - step ), 6 );
		final int height = shrink( 320 * ( TRANSITION_STEPS - step ), 6 );
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		int k = 0;
		while (k < 16) {
			g.setClip( positionX + ( 240 * ( k >> 2 ) >> 2 ), positionY + ( 320 * ( k & 3 ) >> 2 ), width, height );
			g.drawImage( imgScene, 0, 0, 20 );
			++k;
		}
		advance();
	}

	private void renderProjector( Graphics g ) {
		final int width = 240 * ( TRANSITION_STEPS - step ) >> 5;
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		g.setClip( positionX, positionY, width, 320 );	
		g.drawImage( imgScene, 0, 0, 20 );
		g.setClip( positionX + 240 - width, positionY, width, 320 );
		g.drawImage( imgScene, 0, 0, 20 );
		advance();
	}

	// Borders closing in from all four edges
	private void renderFrame( Graphics g ) {
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		// At step 0 the top and bottom bands are 160 high each and cover the screen, though the
		// side bands stop at 112 wide.
		final int height = ( 320 >> 5 ) * ( TRANSITION_STEPS - step );
		final int width = ( 240 >> 5 ) * ( TRANSITION_STEPS - step );
		g.setClip( positionX, positionY, 240, height );
		g.drawImage( imgScene, 0, 0, 20 );
		g.setClip( positionX, positionY + 320 - height, 240, height );
		g.drawImage( imgScene, 0, 0, 20 );
		g.setClip( positionX, positionY, width, 320 );
		g.drawImage( imgScene, 0, 0, 20 );
		g.setClip( positionX + 240 - width, positionY, width, 320 );
		g.drawImage( imgScene, 0, 0, 20 );
		advance();
	}

	private void renderDiagonal( Graphics g ) {
		final int dx = 240 >> 3;
		final int dy = 320 >> 3;
		final int positionX = offsetX( 240, 20 );
		final int positionY = offsetY( 320, 20 );
		final Image imgScene = scene.snapshot();
		int xx = 0;
		int yy = 0;
		// This branch runs for a 240 by 320 screen; yy, the band's top at the left edge, moves up
		// 40 pixels per step, from 320 at step 16 to -320 at step 0.
		if ( 320 >= 240 )
		{
			yy = positionY + ( step - ( TRANSITION_STEPS >> 1 ) ) * dy;
			if ( step >= TRANSITION_STEPS >> 1 )
			{
				// Each 1-pixel column draws a 40-pixel segment starting yy plus its distance from
				// the left edge; at step 12, yy is 160, columns 0 to 159 are drawn and column 160
				// reaches 320 and ends the frame.
				int x = positionX;
				while ( x <= positionX + 240 )
				{
					if ( yy + x - positionX >= positionY + 320 )
					{
						advance();
						return;
					}
					g.setClip( x, yy + x - positionX, 1, dy );
					g.drawImage( imgScene, 0, 0, 20 );
					++x;
				}
			}
			else
			{
				// With yy negative, columns are walked leftward from the right edge until a
				// segment lies wholly above the top.
				for ( int x = positionX + 240; x >= positionX && yy + x - positionX > -positionY - dy; --x )
				{
					g.setClip( x, yy + x - positionX, 1, dy );
					g.drawImage( imgScene, 0, 0, 20 );
				}
			}
		}
		else
		{
			xx = positionX + ( step - ( TRANSITION_STEPS >> 1 ) ) * dx;
			if ( step >= TRANSITION_STEPS >> 1 )
			{
				int y = positionY;
				while ( y <= positionY + 320 )
				{
					if ( xx + y - positionY >= positionX + 240 )
					{
						advance();
						return;
					}
					g.setClip( xx + y - positionY, y, dx, 1 );
					g.drawImage( imgScene, 0, 0, 20 );
					++y;
				}
			}
			else
			{
				for ( int y = positionY + 320; y >= positionY && xx + y - positionY > -positionX - dx; --y )
				{
					g.setClip( xx + y - positionY, y, dx, 1 );
					g.drawImage( imgScene, 0, 0, 20 );
				}
			}
		}
		advance();
	}

	// Halves the value count times, rounding odd values up
	private static int shrink( int val, int count )
	{
		int val2 = val;
		for ( int i = 0; i < count; ++i )
			if ( ( val2 & 1 ) != 0 )
				val2 = ( val2 >> 1 ) + 1;
			else
				val2 >>= 1;
		return val2;
	}

	private void advance()
	{
		// Counting down from 16 gives 17 frames; only the advance after the step 0 frame clears
		// scene.
		if ( step > 0 )
			--step;
		else
		{
			tiles = null;
			scene = null;
		}
	}

	// Fills the array with elements removed at random from the list
	private Vector shuffle( int [] array, Vector list )
	{
		// list must hold at least array.length elements, or the modulo by a zero size throws;
		// removal keeps picked values from repeating.
		for ( int i = 0; i < array.length; ++i )
		{
			final int index = ( random.nextInt() & 2147483647 ) % list.size();
			array[ i ] = ( ( Integer ) list.elementAt( index ) ).intValue();
			list.removeElementAt( index );
		}
		return list;
	}

	// Horizontal offset of the left edge for the given anchor
	private static int offsetX( int width, int anchor )
	{
		int offset = 0;
		// Bits 8 and 1 are the MIDP Graphics RIGHT and HCENTER anchors; anchor 20, TOP|LEFT,
		// yields 0.
		if ( ( anchor & 8 ) != 0 )
			offset = -width;
		else if ( ( anchor & 1 ) != 0 )
			offset = -( width >> 1 );
		return offset;
	}

	// Vertical offset of the top edge for the given anchor
	private static int offsetY( int height, int anchor )
	{
		int offset = 0;
		// Bits 0x20 and 2 are BOTTOM and VCENTER; anchor 20 yields 0.
		if ( ( anchor & 0x20 ) != 0 )
			offset = -height;
		else if ( ( anchor & 2 ) != 0 )
			offset = -( height >> 1 );
		return offset;
	}

	private static final int TRANSITION_STEPS = 16;

	private Random random = new Random();
	private BaseCanvas scene;
	private int step;
	private int effect;
	private Vector tiles;

}
