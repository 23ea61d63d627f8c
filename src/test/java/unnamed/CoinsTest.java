/*
 * Drives the running game through the emulated keys to test coins. It covers an SMS purchase that
 * is refused, the per-link coin bonus, restoring from the save record with the time spent away,
 * and the save written on exit from the main menu. All tests share the static state of one MIDlet,
 * so they run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Midlet;

/**
 * The a-to-d prefixes set the order; the last test ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoinsTest extends Phone {

	@Test
	public void anSmsPurchaseIsRefusedSoNoCoinsAreAddedAndTheShortPurchaseIsDropped() {
		assertEquals(150, GameBalance.slotBonus[0]);
		FishGame.coins = 5;
		toAquarium();
		openCell(3);
		// Opens grid cell 3 and waits for its menu, with the cursor on the first row.
		waitFor(() -> FishGame.state == 13 && FishGame.cartMenu.cursor == 0);
		press(DOWN);
		press(DOWN);
		waitFor(() -> FishGame.cartMenu.cursor == 3);
		FishGame.changeState((byte) 31);
		// Clears the food budget before selecting, so the purchase offer is reached in this state.
		AquariumGame.foodDropBudget = 0;
		press(FIRE);
		waitFor(() -> FishGame.state == 18);
		press(FIRE);
		waitFor(() -> FishGame.state == 13);
		press(FIRE);
		waitFor(() -> GameEngine.screen == 108);
		// Waits until both the quiet and answered flags are false again; no SMS was paid, so the
		// coins stay at 5 and no state is saved.
		waitFor(() -> !StringTable.quiet && !StringTable.answered);
		assertFalse(StringTable.paid);
		assertEquals(-1, FishGame.savedState);
		assertEquals(5, FishGame.coins);
		press(FIRE);
		waitFor(() -> GameEngine.screen == 0 && FishGame.state == 22);
	}

	@Test
	public void bTheLinkBonusAddsTenCoinsOncePerLink() {
		FishGame.coins = 100;
		toAquarium();
		// Each pass opens cell 3 and selects noneIndex, and each new link adds 10 coins: after the
		// third link, coins are 100 + 30 = 130.
		for (int link = 1; link <= GameEngine.webLinks.length; link++) {
			FishGame.changeState((byte) 1);
			openCell(3);
			waitFor(() -> FishGame.state == 13);
			FishGame.cartMenu.selectIndex(FishGame.noneIndex);
			press(FIRE);
			waitFor(() -> FishGame.state == 17 && FishGame.statusPanel == GameEngine.engineItems[14]);
			assertEquals(link, GameEngine.linksVisited);
			assertEquals(100 + 10 * link, FishGame.coins);
		}
		FishGame.cartMenu.selectIndex(FishGame.noneIndex);
		// Once every link has been visited, selecting noneIndex leaves the cursor on row 0.
		assertEquals(0, FishGame.cartMenu.cursor);
	}

	@Test
	public void cTheSaveRestoresTheGameAndTheTimeAway() throws Exception {
		freeze();
		FishGame.coins = 321;
		AquariumGame.hasLight = true;
		AquariumGame.pelletDropBudget = 123;
		AquariumGame.dirtCount = 3;
		short[] dirt = { 10, 200, 300 };
		System.arraycopy(dirt, 0, AquariumGame.dirtX, 0, 3);
		AquariumGame.Fish fish = AquariumGame.spawnFish(6, "Old", false);
		fish.ageSeconds = 1000;
		AquariumGame.spawnFish(7, "Young", true);
		AquariumGame.plant(1, 40, AquariumGame.maxY + 10);
		AquariumGame.inventoryX[3] = 77;
		AquariumGame.lifePresent[2] = true;
		// Writes the save, then empties the tank and zeroes the values, so that only load can
		// bring them back.
		Achievements.flush(false);
		emptyTank();
		AquariumGame.dirtX[0] = AquariumGame.dirtX[1] = AquariumGame.dirtX[2] = 0;
		AquariumGame.lifePresent[2] = false;
		FishGame.coins = 0;
		int links = GameEngine.linksVisited;
		GameEngine.linksVisited = 0;
		// Moves the saved time back two hours, so the old fish must be 1000 + 7200 = 8200 seconds
		// old after load.
		setSaveTime(System.currentTimeMillis() - 2L * 3600 * 1000);
		Achievements.load();
		assertEquals(321, FishGame.coins);
		assertEquals(links, GameEngine.linksVisited);
		assertTrue(AquariumGame.hasLight);
		assertEquals(123, AquariumGame.pelletDropBudget);
		assertEquals(2, AquariumGame.fishCount);
		assertEquals("Old", AquariumGame.fishes[0].name.text);
		assertEquals(1000 + 2 * 3600, AquariumGame.fishes[0].ageSeconds);
		assertTrue(AquariumGame.fishes[0].hunger > 0);
		assertFalse(AquariumGame.fishes[0].isFry);
		assertTrue(AquariumGame.fishes[1].isFry);
		assertEquals(40, AquariumGame.algaePlants[0].x);
		assertEquals(1, AquariumGame.algaePlants[0].type);
		assertEquals(77, AquariumGame.inventoryX[3]);
		assertTrue(AquariumGame.lifePresent[2]);
		// At least the three saved dirt spots come back, at their saved x values.
		assertTrue(AquariumGame.dirtCount >= 3);
		assertEquals(10, AquariumGame.dirtX[0]);
		assertEquals(200, AquariumGame.dirtX[1]);
		assertEquals(300, AquariumGame.dirtX[2]);
		assertFalse(FishGame.resumeReady);
		clearEvents();
		// The first change to state 1 after load queues action 7 and sets achievement 0; after a
		// second load, action 2 follows in the next slot.
		FishGame.changeState((byte) 1);
		assertEquals(7, FishGame.actionQueue[0].action);
		assertTrue(Achievements.isSet(0));
		Achievements.load();
		FishGame.changeState((byte) 1);
		assertEquals(2, FishGame.actionQueue[1].action);
		thaw();
	}

		// the save's time (after its 8 flags) is set back
	private static void setSaveTime(long time) throws Exception {
		RecordStore store = RecordStore.openRecordStore("aquarium", false);
		byte[] saved = store.getRecord(1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeLong(time);
		System.arraycopy(bytes.toByteArray(), 0, saved, 8, 8);
		store.setRecord(1, saved, 0, saved.length);
		store.closeRecordStore();
	}

	@Test
	public void dTheMainMenuPausesAndExitSaves() throws Exception {
		toAquarium();
		clearEvents();
		press(RIGHT_SOFT);
		waitFor(() -> GameEngine.screen == 8);
		press(FIRE);
		waitFor(() -> GameEngine.screen == 0 && FishGame.state == 1);
		// A pause followed by a start brings back the main menu and clears the paused flag.
		Midlet.instance.pauseApp();
		assertTrue(Midlet.paused);
		Midlet.instance.startApp();
		waitFor(() -> GameEngine.screen == 8 && !Midlet.paused);
		FishGame.coins = 654;
		// DOWN then FIRE picks the second menu row, which ends the MIDlet and writes the save.
		press(DOWN);
		press(FIRE);
		waitFor(() -> !Midlet.running);
		RecordStore store = RecordStore.openRecordStore("aquarium", false);
		byte[] saved = store.getRecord(1);
		// The coins are read as a big-endian short at bytes 16 and 17: 654 is 0x028E, so the bytes
		// are 2 and 142.
		assertEquals(654, ((saved[16] & 0xFF) << 8) | (saved[17] & 0xFF));
	}
}
