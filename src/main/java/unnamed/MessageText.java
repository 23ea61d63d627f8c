/*
 * Wraps a text into lines that fit a width, breaking only at spaces, and draws those lines with
 * one small proportional font. When an icon sprite is set, "#" followed by a character draws that
 * sprite frame inline, and stringWidth counts it as the icon's width. Both drawing methods that
 * use lines call layout themselves on first use. addPart clears the lines so that the next draw
 * lays the text out again. drawAt and scroll share firstLine and boxHeight to show a window of the
 * lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

	// a text that lays itself out in lines and draws itself with the phone font;
	// "#n" in a text shows frame n of the icon sprite inline
public final class MessageText {
	private static final Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	/**
	 * Each size comes from the font height; for example, a height of 12 gives spacing 14 and
	 * rowHeight 18, and panelWidth is also 18.
	 */
	public static final short
		fontHeight = (short) font.getHeight(),
		spacing = (short) (fontHeight + 2),
		margin = 4,
		rowHeight = (short) (fontHeight + 6),
		panelWidth = rowHeight;
	/**
	 * While this is null, a '#' is measured and drawn as a plain character.
	 */
	public static AnimatedSprite icon = null;
	private static final int color = 0x103050;

	public String text;
	private String lines[] = null;
	/**
	 * width is the widest laid-out line, and minWidth is the width of the whole text on one line.
	 */
	public short width = 0, minWidth = 0, lineCount = 0, boxHeight = 0;
		// the first line shown by drawAt, 1 = the top
	public short firstLine = 1;

	public MessageText( String text )
	{
		this.text = text;
		minWidth = (short) stringWidth( text );
	}

	private static int stringWidth( String s )
	{
		int w = 0;
		for( int i = 0; i < s.length(); i++ )
		{
			// A '#' that is the last character counts as an ordinary character; otherwise the
			// character after it is skipped whatever it is.
			if( s.charAt( i ) == '#' && i + 1 < s.length() && icon != null )
			{
				w += icon.width;
				i++;
			}
			else
				w += font.charWidth( s.charAt( i ) );
		}
		return w;
	}

	public static int drawString( Graphics g, String s, int x, int y )
	{
		g.setFont( font );
		g.setColor( color );
		int start = 0;
		// The loop stops at the first '#' that is the last character, or at once if there is no
		// icon, and the rest of the string is drawn as plain text.
		for( int i = s.indexOf( '#' ); i >= 0 && i + 1 < s.length() && icon != null; i = s.indexOf( '#', start ) )
		{
			g.drawSubstring( s, start, i - start, x, y, Graphics.TOP | Graphics.LEFT );
			x += font.substringWidth( s, start, i - start );
			icon.setFrame( s.charAt( i + 1 ) - '0' );
			// Centres the icon on the text row: with a font height of 12 and an icon height of 8,
			// it is drawn at y + 2.
			icon.setPosition( (short) x, (short) (y + (fontHeight - icon.height >> 1)) );
			icon.draw( g );
			x += icon.width;
			start = i + 2;
			// Sets the text colour again after the sprite has drawn.
			g.setColor( color );
		}
		g.drawSubstring( s, start, s.length() - start, x, y, Graphics.TOP | Graphics.LEFT );
		// Returns the x just past the last glyph, which is where TapArea puts its cursor.
		return x + font.substringWidth( s, start, s.length() - start );
	}

		// one line; x = -199 centres it
	public final int draw( Graphics g, int x, int y )
	{
		// (screenWidth - minWidth) / 2: a text 100 wide on a 240-wide screen starts at 70.
		if( x == -199 ) x = Config.screenWidth - minWidth >> 1;
		return drawString( g, text, x, y );
	}

		// every line, each centred in w
	public final void draw( Graphics g, int x, int y, int w )
	{
		if( lines == null ) layout( w, 0 );
		for( int i = 0; i < lineCount; i++, y += spacing )
			drawString( g, lines[i], x + (w - stringWidth( lines[i] ) >> 1), y );
	}

		// the lines that fit the box, from the first line shown
	public final void drawAt( Graphics g, int x, int y )
	{
		if( lines == null ) layout( Config.screenWidth - (margin << 1), 0 );
		// (i - firstLine + 2) is the number of lines drawn once this one is included; with
		// firstLine 2 and a box of 3 spacings, lines at index 1, 2 and 3 are drawn.
		for( int i = firstLine - 1; i < lineCount && (i - firstLine + 2) * spacing <= boxHeight; i++, y += spacing )
			drawString( g, lines[i], x, y );
	}

		// h: the box height (0: all lines); returns the line count
	public final int layout( int w, int h )
	{
		Vector v = new Vector();
		int start = 0, lastSpace = -1;
		width = 0;
		for( int i = 0; i <= text.length(); i++ )
		{
			// The end of the text is treated as one more space, so the last word is also checked.
			if( i < text.length() && text.charAt( i ) != ' ' ) continue;
			// If the text up to this space is too wide, the line breaks at the previous space; a
			// single word wider than w stays on its own line.
			if( stringWidth( text.substring( start, i ) ) > w && lastSpace > start )
			{
				addLine( v, text.substring( start, lastSpace ) );
				start = lastSpace + 1;
			}
			lastSpace = i;
		}
		// The remainder is always added, so an empty text gives one empty line.
		addLine( v, text.substring( start ) );
		lines = new String[v.size()];
		v.copyInto( lines );
		lineCount = (short) lines.length;
		boxHeight = (short) (h == 0 ? lineCount * spacing : h);
		firstLine = 1;
		return lineCount;
	}

	private void addLine( Vector v, String line )
	{
		v.addElement( line );
		if( width < stringWidth( line ) ) width = (short) stringWidth( line );
	}

		// scrolls a line down or up
	public final void scroll( boolean down )
	{
		// Clears the up and down flags so that one key press moves by one line.
		PointerInput.prevPressed = PointerInput.nextPressed = false;
		// Moves down only while the lines from firstLine to the end overflow the box: 5 lines,
		// firstLine 3 and a box of 2 spacings give 3 > 2, so it scrolls.
		if( down && (lineCount - firstLine + 1) * spacing > boxHeight )
			firstLine++;
		else if( !down && firstLine > 1 )
			firstLine--;
	}

	public final void addPart( MessageText part )
	{
		text += part.text;
		minWidth = (short) stringWidth( text );
		// Setting lines to null makes the next draw run layout again; a text laid out with an
		// explicit box height returns to the full height.
		lines = null;
	}
}
