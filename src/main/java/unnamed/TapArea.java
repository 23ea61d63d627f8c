package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

	// the multi-tap text field: keys 2-9 cycle their letters, 0 is a space, the clear key deletes
public final class TapArea {
	private static final String keyLetters[] = { " ", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };
	private static int cyclingKey = -1;
	private static long lastTapTime = 0;
	public String label;
	private int width, maxLength, letter = 0;

	public TapArea( String text, int width, int maxLength, boolean unused )
	{
		label = text;
		this.width = width;
		this.maxLength = maxLength > 0 ? maxLength : width / MessageText.fontHeight * 2;
	}

		// start again with the text engineItems[i]
	public final void setTargetIndex( int i )
	{
		label = GameEngine.engineItems[i].text;
		cyclingKey = -1;
	}

	public static boolean isActive()
	{
		return cyclingKey >= 0 && Midlet.frameTime - lastTapTime < 1000L;
	}

	public final void update()
	{
		int code = PointerInput.keyCode;
		PointerInput.keyCode = 0;
		if( code == Config.backKey )
		{
			if( label.length() > 0 ) label = label.substring( 0, label.length() - 1 );
			cyclingKey = -1;
		}
		else if( code >= '0' && code <= '9' && code != '1' )
		{
			String letters = keyLetters[code - '0'];
			if( code == cyclingKey && isActive() )
			{
				letter = (letter + 1) % letters.length();
				label = label.substring( 0, label.length() - 1 ) + letters.charAt( letter );
				lastTapTime = Midlet.frameTime;
			}
				// at full length a new key changes nothing
			else if( label.length() < maxLength )
			{
				letter = 0;
				label += letters.charAt( 0 );
				cyclingKey = code;
				lastTapTime = Midlet.frameTime;
			}
		}
		else
			return;
		PointerInput.clearInput();
	}

		// the field: a box with the text and the cursor
	public final void draw( Graphics g, int x, int y, boolean framed )
	{
		if( framed )
		{
			g.setColor( 0xFFFFFF );
			g.fillRect( x - 2, y - 2, width + 4, MessageText.fontHeight + 4 );
			g.setColor( 0x00CCCC );
			g.drawRect( x - 2, y - 2, width + 4, MessageText.fontHeight + 4 );
		}
		int end = MessageText.drawString( g, label, x, y );
		if( (Midlet.frameTime / 500L & 1) == 0 )
			g.drawLine( end + 1, y, end + 1, y + MessageText.fontHeight );
	}

		// the letters of the key still cycling, the current one marked, under the field
	public final void draw( Graphics g, short y )
	{
		String letters = keyLetters[cyclingKey - '0'];
		int x = Config.screenWidth - MessageText.fontHeight * letters.length() >> 1;
		y += MessageText.spacing + 2;
		for( int i = 0; i < letters.length(); i++, x += MessageText.fontHeight )
		{
			if( i == letter )
			{
				g.setColor( 0xAADDFF );
				g.fillRect( x - 2, y, MessageText.fontHeight, MessageText.fontHeight );
			}
			MessageText.drawString( g, letters.substring( i, i + 1 ), x, y );
		}
	}
}
