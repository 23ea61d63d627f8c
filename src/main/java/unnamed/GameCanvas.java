/*
 * Full-screen canvas that hands painting to the engine and turns key and pointer events into
 * PointerInput state, which the game reads on its own. Pointer events share one touch state that
 * each paint resets.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	public static boolean repaintPending = false;
	private GameEngine engine = null;

	public GameCanvas( GameEngine engine )
	{
		this.engine = engine;
		setFullScreenMode( true );
	}

	protected void paint( Graphics g )
	{
		engine.paint( g );
			// a tap that no screen took is dropped
		PointerInput.touchState = 0;
		// Cleared once a frame has been drawn.
		repaintPending = false;
	}

	protected void keyPressed( int code )
	{
		PointerInput.keyEvent( code, true );
	}

		// the arrows (-1 to -4) repeat while held
	protected void keyRepeated( int code )
	{
		// Repeats are skipped while PointerInput.ignoreNext is set.
		if( !PointerInput.ignoreNext && code < 0 && code > -5 )
			PointerInput.keyEvent( code, true );
	}

	protected void keyReleased( int code )
	{
		PointerInput.keyEvent( code, false );
	}

	protected void pointerPressed( int x, int y )
	{
		setPointer( x, y, 1 );
	}

	protected void pointerDragged( int x, int y )
	{
		setPointer( x, y, 3 );
	}

	protected void pointerReleased( int x, int y )
	{
		setPointer( x, y, 2 );
	}

	/**
	 * Touch state: 1 pressed, 3 dragged, 2 released; paint sets it back to 0.
	 */
	private static void setPointer( int x, int y, int state )
	{
		PointerInput.pointerX = x;
		PointerInput.pointerY = y;
		PointerInput.touchState = state;
	}
}
