/*
 * Holds a vertical list of text items with an optional header, a cursor that skips disabled
 * entries, optional per-item frame cycling, and tap selection. Moving the cursor records the time
 * of each one-step move, and paintAll uses that time to slide the highlight bar over 200 ms. The
 * header must be set before setOrigin centres the menu, because the centring uses getTotalHeight.
 * Disabled items are neither drawn nor tappable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public final class Menu {
	private MessageText items[] = null, itemFrames[][] = null;
	private boolean selectable[] = null, animating[] = null;
	private byte frameIndex[] = null;
	private short itemOffsets[] = null;
	public short cursor;
	private short lastCursor;
			//for animation
	public short
		originX = -1,
		originY = -2;
	private MessageText header = null;
	public int
		headerHeight = 0,
		itemWidth = 0;
	private int
		maxItemHeight = 0,
		totalHeight = 0,
		headerTopOffset = 0;
	private static AnimatedSprite cursorSprite = null;
	
	private long lastMoveTime;
	
	public Menu( MessageText _items[] )
	{
		items = _items;
		selectable = new boolean[ items.length ];
		animating = new boolean[ items.length ];
		itemFrames = new MessageText[ items.length ][];
		frameIndex = new byte[ items.length ];
		itemOffsets = new short[ items.length ];
		
		cursor = 0;
		totalHeight = items.length * MessageText.rowHeight;
		
		for( int i = items.length; --i >= 0; )
		{
			//calculate item boundaries
			short iw = items[i] == null ? 0 : items[i].minWidth;
			// Subtraction binds before the shift, so this centres the item: a 240 px screen and a
			// 100 px item give an offset of 70.
			itemOffsets[i] = (short) (Config.screenWidth - iw >> 1);
			
			selectable[i] = true;
			animating[i] = false;
			itemFrames[i] = null;
			frameIndex[i] = 0;
			
			if( maxItemHeight < iw ) maxItemHeight = iw;
		}
		
		lastMoveTime = 0;
	}
	
	public final void setHeader( MessageText h )
	{
		header = h;
		headerHeight = MessageText.rowHeight;
		
		itemWidth = Config.screenWidth - (MessageText.margin << 1);
		// Lays the header out at the full usable width, then again at the width that layout
		// produced.
		h.layout( itemWidth, 0 );
		h.layout( h.width, 0 );
	
		// Header text lines add height above the item rows, on top of headerHeight.
		headerTopOffset = h.lineCount * MessageText.rowHeight;
	}
	
	public final int getTotalHeight()
	{
		return totalHeight + headerTopOffset + (header == null ? 0 : headerHeight);
	}
	
	public final void setSelectable( int idx, boolean enable )
	{
		selectable[idx] = enable;
	}
	
	public final void setFrames( int idx, MessageText[] frames )
	{
		animating[idx] = true;
		itemFrames[idx] = frames;
		frameIndex[idx] = 0;
	}
	
	/**
	 * Steps the item's frame, wrapping past the last frame back to 0, and returns the new index;
	 * it returns -1 when the item has no frames.
	 */
	public final byte advanceFrame( int idx )
	{
		if( animating[idx] ) {
			if( frameIndex[idx] + 1 >= itemFrames[idx].length )
				frameIndex[idx] = 0;
			else
				frameIndex[idx]++;
			return frameIndex[idx];
		}
		return -1;
	}
	
	public final void setFrame( int idx, int frame )
	{
		// Out-of-range frames are ignored rather than clamped.
		if( animating[idx] && frame < itemFrames[idx].length )
			frameIndex[idx] = (byte) frame;
	}
	
	public final boolean selectIndex( int idx )
	{
		// An out-of-range index wraps to the other end, and the forward scan then wraps too. If no
		// item is selectable, this loops forever.
		if( idx < 0 )
			idx = items.length - 1;
		else if( idx >= items.length )
			idx = 0;
		while( !selectable[idx] )
		{
			idx++;
			if( idx >= items.length ) idx = 0;
		}
		cursor = (short) idx;
		return true;
	}
	
	// returns true when the cursor wrapped around or landed on a disabled item
	private boolean tryCursor( int idxTest )
	{
		cursor = (short) idxTest;
		if( cursor < 0 )
			cursor = (short) (items.length - 1);
		else if( cursor >= items.length )
			cursor = 0;
		else if( selectable[cursor] )
			return false;
		return true;
	}
	
	/**
	 * Steps forward with wrap until a selectable item is found, so at least one item must be
	 * selectable.
	 */
	public final void moveNext()
	{
		lastCursor = cursor;
		boolean result = false;
		while( true ) {
			result = tryCursor( cursor + 1 );
			if( selectable[cursor] ) break;
		}
		// The move time is recorded only for a one-row step without wrapping, so the highlight bar
		// never slides across the whole list.
		if( !result &&
			(cursor == lastCursor + 1 || cursor == lastCursor - 1) )
			lastMoveTime = Midlet.frameTime;
	}
	
	public final void movePrevious()
	{
		lastCursor = cursor;
		boolean result = false;
		while( true ) {
			result = tryCursor( cursor - 1 );
			if( selectable[cursor] ) break;
		}
		if( !result &&
			(cursor == lastCursor + 1 || cursor == lastCursor - 1) )
			lastMoveTime = Midlet.frameTime;
	}
	
	public final void setOrigin( int x, int y )
	{
		// The values -1 and -2 act as markers: -1 puts originX at 0, and -2 centres the menu
		// vertically. For example, a 320 px screen with a 200 px total height gives originY 60.
		if( x == -1 ) originX = 0;
		else originX = (short) x;
		if( y == -2 )
			originY = (short) (Config.screenHeight - getTotalHeight() >> 1);
		else originY = (short) y;
	}
	
	public final void paint( Graphics g )
	{
		paintAll( g, true, true );
	}
	
	public final void paintAll( Graphics g, boolean bItems, boolean bPointers )
	{
		int iw = 0,
			yOfs = 0,
			idx = 0,
			xCursor = 0;
		if( bItems )
		{
			if( header != null )
			{
				iw = (header.width);
				header.draw(
					g, Config.screenWidth - iw >> 1,
						originY, iw);
				yOfs = headerHeight + headerTopOffset;
			}
			// With a cursor sprite, the sprite also uses lastMoveTime as its 200 ms frame timer.
			if( cursorSprite != null )
			{
				int iy = originY + cursor * MessageText.rowHeight + yOfs;
				cursorSprite.setPosition( (short) -5,
						(short) (iy + (
							MessageText.panelWidth - cursorSprite.width >> 1))
						);
				cursorSprite.draw( g );
				if( Midlet.frameTime - lastMoveTime > 200L )
				{
					lastMoveTime = Midlet.frameTime;
					cursorSprite.nextFrame();
				}
			}
			else
			{
					//do cursor movement animation
				long elapsed = Midlet.frameTime - lastMoveTime;
				int dy = lastCursor < cursor ? 1 : -1;
				// While the bar is sliding, it starts at the old row and moves by elapsed/200 of a
				// row. For example, with rowHeight 20, lastCursor 2, cursor 3 and 100 ms elapsed,
				// the bar sits 50 px below originY plus yOfs.
				if( elapsed > 200L || !Config.animateCursor ) {
					idx = cursor;
					xCursor = originY + idx * MessageText.rowHeight + yOfs;
				} else {
					idx = lastCursor;
					xCursor = (int) (originY
						+ yOfs
						+ idx * MessageText.rowHeight
						+ dy * MessageText.rowHeight * elapsed / 200L);
				}
				
				g.setColor( 0xAADDFF );
				g.fillRect(
					MessageText.margin, xCursor,
					Config.screenWidth - (MessageText.margin << 1),
					MessageText.rowHeight );
				
				g.setColor( 0x00CCCC );
				
				g.fillRect(
					0, xCursor,
					MessageText.margin, MessageText.rowHeight );
				
				g.fillRect(
					Config.screenWidth - MessageText.margin, xCursor,
					MessageText.margin, MessageText.rowHeight );

			}
		}
		for( int i = items.length; --i >= 0; )
		{
			if( !selectable[i] ) continue;
			// Row top, reused below as the tap hit-test band.
			idx = originY
					+ i * MessageText.rowHeight
					+ yOfs;
			if( items[i] == null ) continue;
			if( bItems )
			{
				// An animated item is drawn just left of centre, and its current frame is drawn
				// after it, starting from the x that the item's draw returns plus the margin.
				if( animating[i] )
				{
					xCursor = (Config.screenWidth >> 1)
							- items[i].minWidth;
					iw = items[i].draw( g, xCursor, idx );
					itemFrames[i][frameIndex[i]].draw(
						g, iw + MessageText.margin, idx );
				}
				else
				{
					xCursor = originX + itemOffsets[i];
					items[i].draw( g, xCursor, idx );
				}
			}
			
			if( Config.touchEnabled
				&& bPointers )
			{
				// Touch states 1 and 3 only move the cursor to the tapped row, while state 2 also
				// raises the select flags. The state is reset to 0 so only one row consumes the
				// tap, and the hit test excludes both row edges.
				switch( PointerInput.touchState ) {
				case 3:
				case 1:
					if( PointerInput.pointerY > idx &&
						PointerInput.pointerY < idx + MessageText.rowHeight )
					{
						PointerInput.touchState = 0;
						selectIndex( i );
					}
					break;
				case 2:
					if( PointerInput.pointerY > idx &&
						PointerInput.pointerY < idx + MessageText.rowHeight )
					{
						PointerInput.touchState = 0;
						selectIndex( i );
						PointerInput.selectPressed = true;
						PointerInput.extraPressed = true;
					}
					break;
				}
			}
		}
	}
	
	public final boolean isRecentlyMoved()
	{
		// Reports whether the cursor moved or the sprite timer ticked within the last 400 ms.
		if( (Midlet.frameTime - lastMoveTime) < 400L )
			return true;
		return false;
	}
}
