package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import phone.Midlet;

	// runs the MIDlet in MicroEmulator's headless phone, in this JVM, and drives its canvas
public abstract class Phone {
	/**
	 * negative codes are the phone's non-character keys; digits are sent as their characters, e.g.
	 * '2'
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

	interface Condition {
		boolean holds();
	}

	@BeforeClass
	public static void startPhone() {
		// the MIDlet runs on the system class loader, so the tests read and set the same static
		// fields; saves are kept in memory, so a run starts with none
		Thread phone = new Thread(() -> Headless.main(new String[] {
			"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "aquarium.jad", "phone.Midlet" }));
		// a daemon thread lets the JVM end when the tests do
		phone.setDaemon(true);
		phone.start();
		waitFor(() -> GameEngine.screen == 8);
	}

	static void waitFor(Condition c) {
		// polls every 20 ms and fails after 5 seconds
		long end = System.currentTimeMillis() + 5000;
		while (!c.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

		// a key pressed, held for two frames and released
	static void press(int code) {
		Midlet.canvas.keyPressed(code);
		sleep(80);
		Midlet.canvas.keyReleased(code);
		sleep(80);
	}

	static void tap(int x, int y) {
		Midlet.canvas.pointerPressed(x, y);
		// pressed and released at once; the sleep gives the loop time to take the tap
		Midlet.canvas.pointerReleased(x, y);
		sleep(150);
	}

		// from the main menu or the game's screens to the plain aquarium view
	static void toAquarium() {
		// FIRE on the main menu picks its first item, Play
		if (GameEngine.screen == 8) {
			press(FIRE);
		}
		waitFor(() -> GameEngine.screen == 0);
		FishGame.changeState((byte) 1);
		waitFor(() -> FishGame.state == 1);
	}

		// the game loop stops, so that a test runs the tank's rules itself; a new, empty tank
	static void freeze() {
		Midlet.pauseGame();
		// time for the frame that was running to end
		sleep(600);
		emptyTank();
	}

	static void emptyTank() {
		while (AquariumGame.fishCount > 0) {
			AquariumGame.removeFish(0);
		}
		AquariumGame.frySpecies = -1;
		AquariumGame.dirtCount = 0;
		AquariumGame.hasPump = AquariumGame.hasLight = false;
		AquariumGame.oxygen = AquariumGame.waterQuality = AquariumGame.FULL;
		// called last, after the fish, dirt and equipment are cleared
		AquariumGame.resetTank();
	}

		// the game loop runs again, at the main menu
	static void thaw() {
		Midlet.resumeGame();
		waitFor(() -> GameEngine.screen == 8);
	}

		// from the plain aquarium view, the action grid's cell n is opened
	static void openCell(int n) {
		clearEvents();
		// the grid's saved cursor is reset, so the arrows count from cell 0
		FishGame.savedCellA = FishGame.savedRowA = FishGame.savedColA = 0;
		press(FIRE);
		waitFor(() -> FishGame.state == 22);
		pickCell(n);
	}

		// in the grid shown, cell n is picked with the arrows and selected
	static void pickCell(int n) {
		for (int i = 0; i < n; i++) {
			press(RIGHT);
		}
		// fails if the cursor wrapped or stopped short
		assertEquals(n, FishGame.cellIndex);
		press(FIRE);
	}

		// the next queued events are dropped, so that select opens the action grid
	static void clearEvents() {
		for (int i = 0; i < FishGame.actionQueue.length; i++) {
			FishGame.actionQueue[i].action = -1;
		}
		FishGame.queueTime = -1;
	}
}
