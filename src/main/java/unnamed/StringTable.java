package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import phone.Midlet;

	// the three SMS options of the JAD that buy coins, and the SMS that buys them
public final class StringTable implements Runnable {
		// "0": the option is off
	public static final String labels[] = new String[3], requestCodes[] = new String[3];
	public static final String requestText = Midlet.instance.getAppProperty( "SMS-Text" );
		// quiet while the SMS is sent; then answered, and paid when it went out
	public static boolean quiet = false, answered = false, paid = false;
	private final String number, text;

	static {
		for( int i = 0; i < 3; i++ )
		{
			labels[i] = Midlet.instance.getAppProperty( "SMS-Label-" + (i + 1) );
			requestCodes[i] = Midlet.instance.getAppProperty( "SMS-Number-" + (i + 1) );
			if( labels[i] == null ) labels[i] = "0";
		}
	}

	private StringTable( String number, String text )
	{
		this.number = number;
		this.text = text;
	}

	public static void request( String number, String text )
	{
		quiet = true;
		answered = false;
		paid = false;
		new Thread( new StringTable( number, text ) ).start();
	}

	public void run()
	{
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open( "sms://" + number );
			Message message = connection.newMessage( MessageConnection.TEXT_MESSAGE );
			((TextMessage) message).setPayloadText( text );
			connection.send( message );
			paid = true;
		} catch( Throwable e ) {
			ResourceLoader.logError( "SMS not sent: " + e );
		}
		try {
			if( connection != null ) connection.close();
		} catch( Exception e ) {}
		answered = true;
		quiet = false;
	}
}
