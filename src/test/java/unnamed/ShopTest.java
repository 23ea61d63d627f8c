/*
 * Tests the shop and equipment screens by pressing keys in the running game. It covers buying and
 * naming fish with the tank's limits, buying and selling lifeforms, decorations, plants, the pump
 * and the light, moving a placed decoration, keeping placement inside the tank, and moving to the
 * second tank. open resets the second grid's cursor and sets the coins before each purchase. Tests
 * run in name order over one MIDlet's shared state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import phone.Midlet;

/**
 * The "z" test ends the MIDlet, so it must sort last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends Phone {

		// with the coins given, the action grid's cell (the shop's or the equipment's) opens, then its cell n
	private static void open(int cell, int state, int n, int coins) {
		FishGame.coins = (short) coins;
		toAquarium();
		// Resets the second grid's saved cursor so that pickCell starts at cell 0, as its index
		// check requires.
		FishGame.savedCellB = FishGame.savedRowB = FishGame.savedColB = 0;
		openCell(cell);
		waitFor(() -> FishGame.state == state);
		pickCell(n);
	}

	private static void shop(int n, int coins) {
		// Shop is grid cell 4 and opens state 14; equipment is cell 5 and opens state 30.
		open(4, 14, n, coins);
	}

	private static void equipment(int n, int coins) {
		open(5, 30, n, coins);
	}

	@Test
	public void aFishIsBoughtAndNamedUnlessTheTankIsFullOrTooSmall() {
		shop(0, 500);
		waitFor(() -> FishGame.state == 26);
		FishGame.selectedSpecies = 0;
		press(RIGHT);
		waitFor(() -> FishGame.selectedSpecies == 1);
		press(FIRE);
		waitFor(() -> FishGame.state == 40);
		// Key 2 types its first letter, 'a', after the text 104 that the name field starts with.
		press('2');
		press(FIRE);
		waitFor(() -> FishGame.state == 17 && FishGame.statusPanel == GameEngine.engineItems[89]);
		assertEquals(500 - GameBalance.fishCosts[1], FishGame.coins);
		assertEquals(1, AquariumGame.fishCount);
		assertEquals(GameEngine.engineItems[104].text + "a", AquariumGame.fishes[0].name.text);
		// The tank is filled to maxFish, so the next purchase shows status 208 and queues text
		// 210.
		while (AquariumGame.fishCount < AquariumGame.maxFish) {
			AquariumGame.spawnFish(0, "X", false);
		}
		clearEvents();
		FishGame.changeState((byte) 26);
		press(FIRE);
		waitFor(() -> FishGame.state == 40);
		press(FIRE);
		waitFor(() -> FishGame.state == 17 && FishGame.statusPanel == GameEngine.engineItems[208]);
		assertTrue(FishGame.actionQueue[0].message == GameEngine.engineItems[210]);
		FishGame.changeState((byte) 26);
		// Moving to species 5 is refused with dialog 235 instead of opening the name field.
		FishGame.selectedSpecies = 4;
		press(RIGHT);
		waitFor(() -> FishGame.selectedSpecies == 5);
		press(FIRE);
		waitFor(() -> FishGame.state == 24 && FishGame.dialog == GameEngine.engineItems[235]);
	}

	@Test
	public void aLifeformIsBoughtIntoTheTankAndSoldForHalf() {
		shop(1, 500);
		waitFor(() -> FishGame.state == 29);
		press(FIRE);
		waitFor(() -> FishGame.state == 1 && AquariumGame.lifePresent[0]);
		assertEquals(500 - GameBalance.itemCosts[0], FishGame.coins);
		// With the lifeform already present and no coins, select sells it back for half its cost,
		// using integer division.
		shop(1, 0);
		waitFor(() -> FishGame.state == 29);
		press(FIRE);
		waitFor(() -> FishGame.state == 17 && !AquariumGame.lifePresent[0]);
		assertEquals(GameBalance.itemCosts[0] / 2, FishGame.coins);
	}

	@Test
	public void aDecorationIsPaidWhenPlacedAndNothingWhenCancelled() {
		shop(2, 500);
		waitFor(() -> FishGame.state == 28);
		press(FIRE);
		waitFor(() -> AquariumGame.placingInventory);
		// Cancelling a placement costs nothing and leaves the slot at -1, which means not placed.
		press(RIGHT_SOFT);
		waitFor(() -> !AquariumGame.placingInventory);
		assertEquals(500, FishGame.coins);
		assertEquals(-1, AquariumGame.inventoryX[0]);
		FishGame.changeState((byte) 28);
		press(FIRE);
		waitFor(() -> AquariumGame.placingInventory);
		press(RIGHT);
		press(FIRE);
		waitFor(() -> !AquariumGame.placingInventory);
		assertEquals(500 - GameBalance.slotCosts[0], FishGame.coins);
		// RIGHT moves the placement 4 pixels from the middle of the screen before it is confirmed.
		assertEquals(AquariumGame.map.getLeft() + Config.screenWidth / 2 + 4, AquariumGame.inventoryX[0]);
		FishGame.changeState((byte) 28);
		press(FIRE);
		// Selecting the decoration once it is placed sells it, and the status shows text 206.
		waitFor(() -> FishGame.state == 17 && FishGame.statusPanel == GameEngine.engineItems[206]);
		assertEquals(500 - GameBalance.slotCosts[0] / 2, FishGame.coins);
	}

	@Test
	public void aPlantIsPlacedAndPaidUpToTenThatMakeOxygen() {
		shop(3, 500);
		waitFor(() -> FishGame.state == 27);
		sleep(100);
		press(FIRE);
		waitFor(() -> AquariumGame.placingPlant);
		press(FIRE);
		waitFor(() -> !AquariumGame.placingPlant);
		assertEquals(500 - GameBalance.plantCosts[0], FishGame.coins);
		assertEquals(0, AquariumGame.algaePlants[0].type);
		// Fills the tank up to ten plants, so the next plant purchase is refused with status 208.
		for (int i = 1; i < 10; i++) {
			AquariumGame.plant(0, 0, AquariumGame.maxY);
		}
		FishGame.changeState((byte) 27);
		sleep(100);
		press(FIRE);
		waitFor(() -> FishGame.state == 17 && FishGame.statusPanel == GameEngine.engineItems[208]);
		Midlet.pauseGame();
		sleep(600);
		// With the loop paused, advance(1000) runs the tank's rules by hand; the plants raise
		// oxygen from half.
		AquariumGame.oxygen = AquariumGame.FULL / 2;
		AquariumGame.advance(1000);
		assertTrue(AquariumGame.oxygen > AquariumGame.FULL / 2);
		thaw();
	}

	@Test
	public void thePumpAndTheLightAreBoughtAndSoldAndAddCapacity() {
		equipment(0, 500);
		waitFor(() -> FishGame.state == 33);
		press(FIRE);
		waitFor(() -> FishGame.state == 17 && AquariumGame.hasPump);
		assertEquals(500 - GameBalance.equipmentCosts[0], FishGame.coins);
		equipment(1, 500);
		waitFor(() -> FishGame.state == 34);
		press(FIRE);
		waitFor(() -> FishGame.state == 17 && AquariumGame.hasLight);
		// The light adds 25 to maxFish over tankCapacity, and selling it takes the 25 away.
		waitFor(() -> AquariumGame.maxFish == AquariumGame.tankCapacity + 25);
		equipment(0, 0);
		waitFor(() -> FishGame.state == 33);
		press(FIRE);
		waitFor(() -> FishGame.state == 17 && !AquariumGame.hasPump);
		assertEquals(GameBalance.equipmentCosts[0] / 2, FishGame.coins);
		equipment(1, 0);
		waitFor(() -> FishGame.state == 34);
		press(FIRE);
		waitFor(() -> FishGame.state == 17 && !AquariumGame.hasLight);
		waitFor(() -> AquariumGame.maxFish == AquariumGame.tankCapacity);
	}

	@Test
	public void theInventoryMovesAPlacedDecorationForFree() {
		AquariumGame.resetTank();
		equipment(3, 100);
		// With nothing placed, the inventory shows status 244 instead of opening.
		waitFor(() -> FishGame.state == 17 && FishGame.statusPanel == GameEngine.engineItems[244]);
		AquariumGame.inventoryX[2] = 100;
		equipment(3, 100);
		waitFor(() -> FishGame.state == 38 && FishGame.inventoryCursor == 2);
		press(FIRE);
		waitFor(() -> AquariumGame.placingInventory);
		press(RIGHT);
		press(FIRE);
		waitFor(() -> FishGame.state == 38);
		// Moving a placed decoration with RIGHT shifts it 4 pixels, from 100 to 104, and leaves
		// the coins at 100.
		assertEquals(104, AquariumGame.inventoryX[2]);
		assertEquals(100, FishGame.coins);
		press(RIGHT_SOFT);
		waitFor(() -> FishGame.state == 22 && !AquariumGame.inventorySelected);
	}

	@Test
	public void placementStaysInTheTank() {
		freeze();
		FishGame.selectedSlot = 4;
		AquariumGame.placingInventory = true;
		AquariumGame.map.setBounds(0, 0);
		AquariumGame.placeX = 0;
		PointerInput.selectPressed = true;
		FishGame.aquarium.handleInput();
		// With the map at 0 and placeX 0, the decoration is placed at half its image width from
		// the left, so it stays inside the tank.
		assertEquals(AquariumGame.inventoryImages[4].getWidth() / 2, AquariumGame.inventoryX[4]);
		AquariumGame.map.setBounds(AquariumGame.mapWidth, 0);
		// setBounds clamps the map so its left edge is at most mapWidth - screenWidth.
		assertEquals(AquariumGame.mapWidth - Config.screenWidth, AquariumGame.map.getLeft());
		thaw();
	}

	@Test
	public void zTheSecondTankSellsPlantsAndDecorationsAndOpensAtTheNextStart() {
		freeze();
		AquariumGame.plant(2, 50, AquariumGame.maxY);
		AquariumGame.inventoryX[1] = 60;
		// The credit is what the plant and the decoration cost; moving to the second tank adds it
		// to the coins and takes away 199.
		int credit = GameBalance.plantCosts[2] + GameBalance.slotCosts[1];
		int gain = AquariumGame.tankCapacity;
		FishGame.coins = 300;
		thaw();
		toAquarium();
		openCell(5);
		waitFor(() -> FishGame.state == 30);
		pickCell(2);
		waitFor(() -> FishGame.state == 36);
		assertEquals(credit, FishGame.pendingCost);
		press(FIRE);
		waitFor(() -> FishGame.state == 35);
		press(FIRE);
		waitFor(() -> FishGame.state == 17 && FishGame.statusPanel == GameEngine.engineItems[230]);
		// For example, a credit of 60 leaves 300 + 60 - 199 = 161 coins.
		assertEquals(300 + credit - 199, FishGame.coins);
		assertEquals(null, AquariumGame.algaePlants[0]);
		assertEquals(-1, AquariumGame.inventoryX[1]);
		press(FIRE);
		waitFor(() -> !Midlet.running);
		assertTrue(Achievements.isSet(3));
		// loadLevel reads the save written on exit; the second tank is larger, and its capacity
		// plus the light's 25 is at most 40.
		AquariumGame.loadLevel();
		assertTrue(AquariumGame.isSecondTank);
		assertTrue(AquariumGame.tankCapacity > gain);
		assertFalse(AquariumGame.tankCapacity + 25 > 40);
	}
}
