/*
 * loads PNGs from /res and reads atlas data as big-endian shorts in the layouts AnimatedSprite's
 * atlas constructor takes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

	public static Image loadImage( String name )
	{
		try {
			return Image.createImage( "/res/" + name + ".png" );
		} catch( Exception e ) {
			// a failed load is only logged; the caller gets null.
			logError( "In load: " + name + ".png" );
		}
		return null;
	}

		// rects {x, y, w, h}
	public static short[][] readFrameSet( DataInputStream dis )
		throws IOException
	{
		// a count short, then four shorts per rect.
		short rects[][] = new short[dis.readShort()][4];
		for( int i = 0; i < rects.length; i++ )
			for( int j = 0; j < 4; j++ )
				rects[i][j] = dis.readShort();
		return rects;
	}

		// frames: parts {rect, dx, dy}..., then the anchor {x, y}
	public static short[][][] readAnimations( DataInputStream dis )
		throws IOException
	{
		short frames[][][] = new short[dis.readShort()][][];
		for( int i = 0; i < frames.length; i++ )
		{
			int parts = dis.readShort();
			frames[i] = new short[parts + 1][];
			for( int p = 0; p <= parts; p++ )
			{
				// each part takes three shorts and the closing anchor two, so a frame with 2 parts
				// reads 1 + 6 + 2 = 9 shorts.
				frames[i][p] = new short[p < parts ? 3 : 2];
				for( int j = 0; j < frames[i][p].length; j++ )
					frames[i][p][j] = dis.readShort();
			}
		}
		return frames;
	}

	public static void logError( String message )
	{
		System.out.println( "Error: " + message );
	}
}
