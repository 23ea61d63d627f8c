/*
 * keeps screen size, input flags, key codes and counts as statics; init replaces the 176x220
 * default and touch flag from the canvas, so it needs Midlet.canvas set.
 */
package unnamed;

import phone.Midlet;

public final class Config {
	public static short screenWidth = 176, screenHeight = 220;
	public static boolean
		touchEnabled = false,
		animateCursor = true,
		waitForRepaint = false,
		pauseOnLag = true;
	public static final int
		leftSoftKey = -6,
		rightSoftKey = -7,
		backKey = -8;
		// 2: the build with the second tank
	public static final byte variant = 2;
	public static final byte
		speciesCount = 20,
		slotCount = 6,
		itemCount = 5;

	public static void init()
	{
		screenWidth = (short) Midlet.canvas.getWidth();
		screenHeight = (short) Midlet.canvas.getHeight();
		touchEnabled = Midlet.canvas.hasPointerEvents();
	}
}
