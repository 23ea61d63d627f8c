/*
 * draws one frame of an image at a stored position, either as a cell of a grid of equal cells or
 * as an atlas frame assembled from several rectangles placed around an anchor. setFrames fixes the
 * list of frame numbers; setFrame, setSequence and nextFrame choose the current frame through that
 * list, and draw paints it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite {
	private Image image = null;
		// an atlas: rects {x, y, w, h} and frames of parts {rect, dx, dy}, then the anchor {x, y}
	private short rects[][] = null, atlas[][][] = null;
	private int columns = 1, frameTotal = 0, current = 0, sequenceIndex = 0;
	private byte sequence[] = null;
	private short x = 0, y = 0;
	public short width = 0, height = 0;
		// the frame list that setFrame indexes
	public byte frames[] = null;

		// equal frames in a strip or grid, drawn from their top-left
	public AnimatedSprite( Image image, short w, short h )
	{
		this.image = image;
		width = w;
		height = h;
		// cells are counted row by row: a 64x32 image with 16x16 cells gives 4 columns and 8
		// frames.
		columns = image.getWidth() / w;
		frameTotal = columns * (image.getHeight() / h);
		setFrames( null );
	}

	public AnimatedSprite( Image image, short rects[][], short frames[][][] )
	{
		this.image = image;
		this.rects = rects;
		atlas = frames;
		frameTotal = frames.length;
		// the size is that of the first part's rect in frame 0.
		width = rects[frames[0][0][0]][2];
		height = rects[frames[0][0][0]][3];
		setFrames( null );
	}

	public final void setFrames( byte list[] )
	{
		if( list == null )
		{
			// a null list becomes 0, 1, ..., frameTotal-1.
			list = new byte[frameTotal];
			for( int i = frameTotal; --i >= 0; )
				list[i] = (byte) i;
		}
		frames = list;
		current = frames[0];
	}

	public final void setFrame( int index )
	{
		// index is a position in frames, not a frame number.
		current = frames[index];
	}

	public final void setPosition( short px, short py )
	{
		x = px;
		y = py;
	}

	public final void setSequence( byte seq[] )
	{
		sequence = seq;
		sequenceIndex = 0;
		// the sequence holds positions in frames; the first is shown at once.
		current = frames[sequence[0]];
	}

	public final void nextFrame()
	{
		if( sequence != null )
		{
			sequenceIndex = (sequenceIndex + 1) % sequence.length;
			current = frames[sequence[sequenceIndex]];
		}
		else
			current = frames[(indexOf( current ) + 1) % frames.length];
	}

	private int indexOf( int frame )
	{
		// the loop stops before 0, so position 0 and a number not in the list both give 0; a
		// duplicated number gives its last position.
		for( int i = frames.length; --i > 0; )
			if( frames[i] == frame ) return i;
		return 0;
	}

	public final void draw( Graphics g )
	{
		if( atlas == null )
		{
			// frame 5 with 4 columns is column 1, row 1, at (width, height) in the image.
			g.drawRegion( image, current % columns * width, current / columns * height,
				width, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT );
			return;
		}
		short frame[][] = atlas[current], anchor[] = frame[frame.length - 1];
		for( int i = 0; i < frame.length - 1; i++ )
		{
			short r[] = rects[frame[i][0]];
			// each part lands at its offset minus the anchor, so the anchor point sits on (x, y).
			g.drawRegion( image, r[0], r[1], r[2], r[3], Sprite.TRANS_NONE,
				x - anchor[0] + frame[i][1], y - anchor[1] + frame[i][2], Graphics.TOP | Graphics.LEFT );
		}
	}
}
