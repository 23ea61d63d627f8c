/*
 * Tests the engine by pressing and tapping the emulated canvas. It checks the start menu and a new
 * tank, fish movement and facing, queued events and the action grid, scrolling the tank, that
 * every game state paints without throwing, and taps on cells, rows and soft keys. Private fields
 * and methods are reached through reflection. Tests share one running MIDlet and run in name
 * order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Midlet;

/**
 * "aStart" sorts before "anAdded" because 'S' comes before 'n'; the "z" test ends the MIDlet, so
 * it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EngineTest extends Phone {

	@Test
	public void aStartShowsTheMenuThenPlayOpensANewTank() throws Exception {
		assertEquals(8, GameEngine.screen);
		assertEquals("Play", GameEngine.engineItems[GameEngine.menuIds[0]].text);
		press(FIRE);
		waitFor(() -> GameEngine.screen == 0 && FishGame.state == 1);
		assertEquals(0, AquariumGame.fishCount);
		// A new tank starts with no fish and 100 coins, and its first queued event shows text 211.
		assertEquals(100, FishGame.coins);
		assertEquals(6, FishGame.actionQueue[0].action);
		assertTrue(FishGame.actionQueue[0].message == GameEngine.engineItems[211]);
			// a texts file whose last line has no newline keeps that line
		Method loadTexts = GameEngine.class.getDeclaredMethod("loadTexts", String.class);
		loadTexts.setAccessible(true);
		MessageText texts[] = (MessageText[]) loadTexts.invoke(null, "/res/two-lines.txt");
		assertEquals(2, texts.length);
		assertEquals("last", texts[1].text);
	}

	@Test
	public void anAddedFishSwimsAndFacesItsWay() throws Exception {
		toAquarium();
		FishGame.aquarium.addFish((byte) 0, "Nemo");
		AquariumGame.Fish fish = AquariumGame.fishes[AquariumGame.fishCount - 1];
		assertEquals("Nemo", fish.name.text);
		// Puts the fish at half the map width, scaled by 1000, so it has room to swim either way
		// for 300 ms.
		fish.x = AquariumGame.mapWidth / 2 * 1000;
		for (int way = -1; way <= 1; way += 2) {
			// The sign of the speed sets the direction: -1 first, then +1.
			fish.speed = way * Math.abs(fish.speed);
			int x = fish.x;
			sleep(300);
			assertEquals(way > 0, fish.x > x);
			assertEquals(way < 0, frameOf(fish.body) >= 3);
		}
	}

		// the frame an AnimatedSprite draws: 0-2 face right, 3-5 left
	private static int frameOf(AnimatedSprite sprite) throws Exception {
		// The private field current is read through reflection.
		Field current = AnimatedSprite.class.getDeclaredField("current");
		current.setAccessible(true);
		return current.getInt(sprite);
	}

	@Test
	public void selectShowsTheQueuedEventThenTheGrid() {
		toAquarium();
		clearEvents();
		// A queued event is shown before the grid: select opens its dialog, and only the next
		// select opens the grid.
		FishGame.enqueueAction((byte) 2, GameEngine.engineItems[239]);
		press(FIRE);
		waitFor(() -> FishGame.state == 24);
		assertTrue(FishGame.dialog == GameEngine.engineItems[239]);
		press(RIGHT_SOFT);
		waitFor(() -> FishGame.state == 1);
		press(FIRE);
		waitFor(() -> FishGame.state == 22);
		assertEquals(6, FishGame.cellTotal);
		press(RIGHT);
		press(DOWN);
		// From cell 0, RIGHT moves one column and DOWN one row, so the cell is colCount + 1.
		assertEquals(FishGame.colCount + 1, FishGame.cellIndex);
		press(RIGHT_SOFT);
		waitFor(() -> FishGame.state == 1);
	}

	@Test
	public void leftAndRightScrollTheTank() {
		toAquarium();
		// At the left edge, RIGHT scrolls by one tile, and LEFT at 0 stays at 0.
		AquariumGame.map.setBounds(0, 0);
		press(RIGHT);
		waitFor(() -> AquariumGame.map.getLeft() == AquariumGame.tileSize);
		press(LEFT);
		waitFor(() -> AquariumGame.map.getLeft() == 0);
		press(LEFT);
		assertEquals(0, AquariumGame.map.getLeft());
	}

	@Test
	public void everyScreenDraws() {
		toAquarium();
		// Stops the game loop so that the test paints each state itself; the 600 ms sleep lets the
		// loop stop.
		Midlet.pauseGame();
		sleep(600);
		AquariumGame.spawnFish(3, "Dot", false);
		byte[] states = { 1, 13, 14, 15, 17, 18, 19, 20, 22, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 38, 40, 41, 42 };
		FishGame.statusPanel = GameEngine.engineItems[89];
		FishGame.dialog = GameEngine.engineItems[211];
		FishGame.pricePanel = GameEngine.engineItems[90];
		for (byte s : states) {
			FishGame.changeState(s);
			// Points at the fish just spawned and drops any scroller, so the screens that need
			// them can draw.
			FishGame.fishIndex = 0;
			FishGame.scroller = null;
				// the phone paints the canvas; a paint that throws leaves the repaint pending
			Midlet.repaintCanvas();
			assertFalse("state " + s, GameCanvas.repaintPending);
		}
		Midlet.resumeGame();
		waitFor(() -> GameEngine.screen == 8);
	}

	@Test
	public void zTapsSelectCellsConfirmRowsAndActAsSoftKeys() {
		toAquarium();
		clearEvents();
		// A tap in the bottom-left corner acts as the left soft key, which opens the grid.
		tap(5, Config.screenHeight - 5);
		waitFor(() -> FishGame.state == 22);
		// This point is a quarter of the way into the second column of the top row, so the tap
		// picks cell 1 and confirms it.
		int x = FishGame.gridLeft + FishGame.cellWidth + (FishGame.cellWidth >> 2) + 5, y = FishGame.gridTop + 5;
		tap(x, y);
		waitFor(() -> FishGame.state == 20);
		FishGame.changeState((byte) 1);
		tap(Config.screenWidth - 5, Config.screenHeight - 5);
		waitFor(() -> GameEngine.screen == 8);
		Menu menu = GameEngine.menu;
		// The middle of the third row under the menu header; with rowHeight 18 that is 45 below
		// the header, and this row ends the MIDlet.
		tap(Config.screenWidth / 2, menu.originY + menu.headerHeight + 2 * MessageText.rowHeight + MessageText.rowHeight / 2);
		waitFor(() -> !Midlet.running);
		assertFalse(Midlet.running);
	}
}
