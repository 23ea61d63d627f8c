package unnamed;

import javax.microedition.lcdui.Canvas;

	// input flags: set by the canvas's key and pointer events, read and cleared by the screens
public final class PointerInput {
	public static boolean
		selectPressed = false,
		extraPressed = false,
		cancelPressed = false,
		prevPressed = false,
		nextPressed = false,
		leftPressed = false,
		rightPressed = false,
		longPressed = false,
			// the held key's repeats are not taken again
		ignoreNext = false;
	public static int keyCode = 0;
		// touchState: 0 none, 1 pressed, 2 released (a tap), 3 dragged
	public static int pointerX = 0, pointerY = 0, touchState = 0;
	private static GameCanvas canvas = null;

	public static void setCanvas( GameCanvas c )
	{
		canvas = c;
	}

	/**
	 * ignoreNext stays set until keyEvent sees a key released
	 */
	public static void clearInput()
	{
		selectPressed = extraPressed = cancelPressed = false;
		prevPressed = nextPressed = leftPressed = rightPressed = false;
		touchState = 0;
		ignoreNext = true;
	}

	/**
	 * also forgets the held key and its code
	 */
	public static void reset()
	{
		clearInput();
		longPressed = false;
		keyCode = 0;
	}

		// acts as the key: pressed, or released (the soft keys of the HUD's corners come here too)
	public static void keyEvent( int code, boolean pressed )
	{
		// true while a key is held, false from its release
		longPressed = pressed;
		if( !pressed )
		{
			ignoreNext = false;
			return;
		}
		// keyCode changes only on a press
		keyCode = code;
			// a new key takes the place of what the last one left untaken
		selectPressed = extraPressed = cancelPressed = false;
		prevPressed = nextPressed = leftPressed = rightPressed = false;
		// soft keys and back are matched by code first, so no game action mapped to them is taken
		if( code == Config.leftSoftKey )
			selectPressed = true;
		else if( code == Config.rightSoftKey || code == Config.backKey )
			cancelPressed = true;
		else
		{
			int action = 0;
			// an invalid code, or no canvas set yet, throws; action stays 0, which sets no flag
			try {
				action = canvas.getGameAction( code );
			} catch( Exception e ) {}
			switch( action ) {
			// fire sets select and extra too; the left soft key sets only select
			case Canvas.FIRE:
				selectPressed = true;
				extraPressed = true;
				break;
			case Canvas.UP: prevPressed = true; break;
			case Canvas.DOWN: nextPressed = true; break;
			case Canvas.LEFT: leftPressed = true; break;
			case Canvas.RIGHT: rightPressed = true; break;
			}
		}
	}
}
