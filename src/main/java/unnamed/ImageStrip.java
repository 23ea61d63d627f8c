/*
 * Draws one image several times in a vertical stack, each copy nudged one pixel left or right by a
 * per-copy flag; the flags are reshuffled at random at most once every 200 ms of frame time, so
 * the stack wobbles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class ImageStrip {
	public Image image = null;
	public byte type = -1;
	public short imageHeight = 0;
	public short repeatCount = 1;
	public short x = 0;
	public short y = 0;
	private boolean phase[] = null;
	public long timestamp = 0;
	private long lastUpdate = 0;

	public ImageStrip( Image image, byte type, int repeatCount, int frameCount, int posX, int posY )
	{
		this.image = image;
		this.type = type;
		if( image != null )
			this.imageHeight = (short) image.getHeight();
		this.x = (short) posX;
		// Stores the top edge: the caller's posY is the bottom, and the first copy sits directly
		// above it.
		this.y = (short) ( posY - imageHeight );
		this.repeatCount = (short) repeatCount;
		
		// Each draw reads a flag for every copy, so frameCount must be at least repeatCount.
		phase = new boolean[frameCount];
		for( int i = phase.length; --i >= 0; )
			phase[i] = (i % 2 == 0);
	}
	
	public final void draw( Graphics g, int offsetX, int offsetY )
	{
		int drawX = x - offsetX;
		int drawY = y - offsetY;
		
		if( drawX + imageHeight > 0 &&
			drawY + imageHeight > 0 &&
			drawX < Config.screenWidth )
		{
			// Copy i is drawn i image heights above the first, and each copy shifts the next one
			// horizontally by one pixel.
			for( int i = 0; i < repeatCount; i++ ) {
				g.drawImage( image,
					drawX,
					drawY - imageHeight * i, 0 );
				drawX += (phase[i] ? 1 : -1);
			}
			
			if( Midlet.frameTime - lastUpdate > 200L )
			{
				lastUpdate = Midlet.frameTime;
				for( int i = repeatCount; --i >= 0; )
					phase[i] = (AquariumGame.random.nextInt() & 1) == 0;
			}
		}
	}
}
