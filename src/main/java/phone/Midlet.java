/*
 * Hosts a game as a MIDlet: the constructor builds the engine, canvas and pointer input, then
 * starts a worker thread running the frame loop in run. The lifecycle callbacks only toggle the
 * static paused flag that the loop polls, while clearing running ends the loop and destroys the
 * app. Static fields let other code reach the instance, display, canvas and frame start time.
 */
package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.GameEngine;
import unnamed.PointerInput;

public class Midlet extends MIDlet
	implements Runnable
{
	public static boolean running = true, paused = false;
	private static GameEngine engine = null;
	private static Thread thread = null;
	public static GameCanvas canvas = null;
	public static Display display = null;
	public static long frameTime;
	public static Midlet instance = null;

	public Midlet()
	{
		instance = this;
		engine = new GameEngine();
		canvas = new GameCanvas(engine);
		PointerInput.setCanvas( canvas );
		thread = new Thread(this);
		thread.start();
	}
	
	public void startApp()
		throws MIDletStateChangeException
	{
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
		display.numAlphaLevels();
		resumeGame();
	}

	public void pauseApp()
	{
		pauseGame();
		notifyPaused();
	}

	public static void resumeGame()
	{
		// Guarded so GameEngine.resume runs only on a real paused-to-running change, not on every
		// startApp.
		if( paused ) {
			PointerInput.reset();
			paused = false;
			GameEngine.resume();
		}
	}
	
	public static void pauseGame()
	{
		if( paused == false )
		{
			PointerInput.reset();
			paused = true;
		}
	}

	public void destroyApp(
		boolean unconditional)
	{
		display.setCurrent(null);
		GameEngine.destroy();
		notifyDestroyed();
	}
	
	public void run()
	{
		Config.init();
		GameEngine.start();
		do
		{
			if( !running ) break;
			if( paused )
			{
				try {
					Thread.sleep(500);
				} catch (Exception e) {}
			}
			else
			{
				frameTime = System.currentTimeMillis();
				GameEngine.tick();
				repaintCanvas();
				long frameEndTime = System.currentTimeMillis() - frameTime;
				
				if( Config.pauseOnLag )
				{
					// A frame slower than 3000 ms pauses and at once resumes, which resets pointer
					// input and calls GameEngine.resume.
					if( frameEndTime > 3000 )
					{
						pauseGame();
						resumeGame();
					}
				}
				
				// Pads each frame to about 30 ms, for example 12 ms of work sleeps 18 ms; slower
				// frames still sleep 10 ms and yield.
				if( frameEndTime < 30L )
				{
					try {
						Thread.sleep(30L - frameEndTime);
					} catch (Exception e) {}
				}
				else
				{
					try {
						Thread.sleep(10);
					} catch (Exception e) {}
					Thread.yield();
				}
			}
		} while( true );
		destroyApp(false);
	}

	public static void stopLoop()
	{
		running = false;
	}
	
	public static void repaintCanvas()
	{
		GameCanvas.repaintPending = true;
		
		canvas.repaint();

		// Spins until the flag set above is cleared, instead of forcing the repaint synchronously.
		if( Config.waitForRepaint )
			while (GameCanvas.repaintPending) Thread.yield();
		else
			canvas.serviceRepaints();
	}
	
	public static final InputStream openResource( String fileName )
	{
		return instance.getClass().getResourceAsStream(fileName);
	}
	
	public static boolean openLink( String url )
	{
		try {
			// Any exception from platformRequest yields false.
			return instance.platformRequest( url );
		} catch(Exception e) { }
		return false;
	}
}
