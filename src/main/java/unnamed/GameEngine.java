package unnamed;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

	// the frame around the game: texts, the main menu, the purchase screen and FishGame's screens
public final class GameEngine {
	public static MessageText engineItems[] = null;
		// the main menu's items: play, exit
	public static final byte menuIds[] = { 1, 2 };
	public static boolean redrawNeeded = true;
	public static int lastPointerX = 0, lastPointerY = 0;
	public static String currency = "$";
	public static boolean currencyPrefix = false;
	public static int priceScale = 1;
		// the web links listed in the JAD, and how many were visited
	public static String webLinks[] = null;
	public static int linksVisited = 0;
	private static FishGame game = null;
		// -1: loading, 0: FishGame's screens, 8: the main menu, 108: the purchase
	public static byte screen = -1;
	static Menu menu = null;
	private static long lastTime = 0;

	public static void start()
	{
		// One text per line of the file, so a text's index is its line number from 0.
		engineItems = loadTexts( "/res/texts.txt" );
		Vector links = new Vector();
		String link;
		// Reads Link-1, Link-2 and so on; the first missing number ends the list.
		while( (link = Midlet.instance.getAppProperty( "Link-" + (links.size() + 1) )) != null )
			links.addElement( link );
		webLinks = new String[links.size()];
		links.copyInto( webLinks );
		game = new FishGame();
		// startGame runs before load so that the save overwrites its defaults. hideUsedLinks needs
		// the loaded linksVisited.
		FishGame.startGame();
		Achievements.load();
		hideUsedLinks();
		// Starts after load, which already applied the time away, so that time is not counted
		// twice.
		lastTime = System.currentTimeMillis();
		enterScreen( (byte) 8, menuIds );
	}

	private static MessageText[] loadTexts( String name )
	{
		Vector v = new Vector();
		try {
			InputStreamReader r = new InputStreamReader( Midlet.openResource( name ), "UTF-8" );
			StringBuffer line = new StringBuffer();
			int c;
			while( (c = r.read()) != -1 )
			{
				if( c != '\n' ) line.append( (char) c );
				else {
					v.addElement( new MessageText( line.toString() ) );
					line.setLength( 0 );
				}
			}
			// A last line with no newline is still kept. Empty lines are kept too, so the indexes
			// stay aligned.
			if( line.length() > 0 ) v.addElement( new MessageText( line.toString() ) );
			r.close();
		} catch( Exception e ) {
			// On a failure, the lines read so far are still returned.
			ResourceLoader.logError( "In load: " + name );
		}
		MessageText items[] = new MessageText[v.size()];
		v.copyInto( items );
		return items;
	}

	public static void tick()
	{
		long now = System.currentTimeMillis();
		// The tank lives in real time on every screen, the menu included.
		AquariumGame.advance( (int) (now - lastTime) );
		lastTime = now;
		switch( screen ) {
		case 8:
			if( PointerInput.nextPressed ) menu.moveNext();
			else if( PointerInput.prevPressed ) menu.movePrevious();
			else if( PointerInput.selectPressed ) {
				if( menu.cursor == 0 ) {
					screen = 0;
						// a pause in the fish list or the inventory leaves neither marked
					if( FishGame.state == 25 || FishGame.state == 38 )
						AquariumGame.fishSelected = AquariumGame.inventorySelected = false;
					FishGame.changeState( (byte) 1 );
				} else {
					// Exiting saves first.
					Achievements.flush( false );
					Midlet.stopLoop();
				}
			}
			// Consumed so that one press acts once.
			PointerInput.nextPressed = PointerInput.prevPressed = PointerInput.selectPressed = false;
			break;
		case 108:
			// While the purchase is pending, its screen takes no input.
			if( StringTable.quiet ) break;
			if( StringTable.answered ) {
				StringTable.answered = false;
				if( StringTable.paid ) {
					// The bonus is indexed by the chosen option (0 to 2).
					FishGame.coins += GameBalance.slotBonus[FishGame.selectedBait];
					Achievements.flush( false );
				}
				else	// the purchase that was short is dropped
					FishGame.savedState = -1;
			}
			if( PointerInput.selectPressed || PointerInput.cancelPressed ) {
				PointerInput.clearInput();
				screen = 0;
				// Only a paid purchase lets the state that was waiting on it continue.
				if( StringTable.paid ) game.flushPendingState();
			}
			break;
		default:
			game.handleInput();
				// a fry is born: name it at the plain aquarium view
			if( FishGame.state == 1 && AquariumGame.frySpecies >= 0 && !AquariumGame.inFeedingMode
				&& !AquariumGame.inNetMode && !AquariumGame.fishSelected
				&& !AquariumGame.placingInventory && !AquariumGame.placingPlant )
			{
				FishGame.tapPanel.setTargetIndex( GameBalance.nameTextIds[AquariumGame.frySpecies] );
				FishGame.changeState( (byte) 42 );
			}
		}
	}

	public final void paint( Graphics g )
	{
		switch( screen ) {
		case 8:
			render( g );
			menu.paint( g );
			drawHints( g, 7, -1 );
			break;
		case 108:
			render( g );
			MessageText m = engineItems[StringTable.quiet ? 5 : StringTable.paid ? 11 : 6];
			m.draw( g, MessageText.margin, FishGame.centerY - MessageText.spacing,
				Config.screenWidth - (MessageText.margin << 1) );
			if( !StringTable.quiet ) drawHints( g, -1, 13 );
			break;
		case 0:
			game.render( g );
			break;
		default:
			render( g );
		}
	}

		// the background of the screens that are not the aquarium
	public static void render( Graphics g )
	{
		g.setColor( 0xDDEEFF );
		g.fillRect( 0, 0, Config.screenWidth, Config.screenHeight );
	}

		// soft-key labels: texts left and right, -1 = none
	public static void drawHints( Graphics g, int left, int right )
	{
		int y = Config.screenHeight - MessageText.fontHeight - 2;
		if( left >= 0 )
			engineItems[left].draw( g, 2, y );
		if( right >= 0 )
			engineItems[right].draw( g, Config.screenWidth - 2 - engineItems[right].minWidth, y );
	}

	public static void enterScreen( byte id, byte items[] )
	{
		PointerInput.clearInput();
		screen = id;
		if( id == 8 )
		{
			MessageText texts[] = new MessageText[items.length];
			for( int i = items.length; --i >= 0; )
				texts[i] = engineItems[items[i]];
			menu = new Menu( texts );
			menu.setHeader( engineItems[3] );
			menu.setOrigin( -1, -2 );
		}
	}

	public static void resume()
	{
		enterScreen( (byte) 8, menuIds );
	}

	public static void destroy()
	{
		Achievements.flush( false );
	}

		// the cart's link item: opens the next link, and it is worth 10 coins
	public static void visitNextLink()
	{
		// Needs linksVisited below webLinks.length; hideUsedLinks disables the item once every
		// link is used.
		Midlet.openLink( webLinks[linksVisited] );
		linksVisited++;
		FishGame.coins += 10;
		// Saved at once, so the same link's coins cannot be earned again after a restart.
		Achievements.flush( false );
		hideUsedLinks();
		FishGame.statusPanel = engineItems[14];
		FishGame.changeStateWithMenu( (byte) 17, null );
		FishGame.previousState = 22;
	}

		// the cart's link item goes once every link was visited
	private static void hideUsedLinks()
	{
		// With no links at all, the item is left as it is.
		if( webLinks.length > 0 && linksVisited >= webLinks.length )
			FishGame.cartMenu.setSelectable( FishGame.noneIndex, false );
	}
}
