/*
 * Tests the aquarium simulation by calling AquariumGame.advance with millisecond steps and setting
 * its static fields directly. They also test the menus by pressing keys through the Phone base
 * class and polling with waitFor. Every test starts with freeze(). The simulation-only tests end
 * with thaw(), and the UI tests call thaw() before pressing keys. The tests share state through
 * static fields of AquariumGame and FishGame, so each test sets the fields it relies on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import phone.Midlet;

public class TankTest extends Phone {
	/**
	 * FULL is the top of the scale used for hunger, life, oxygen and water quality; HOUR is in
	 * milliseconds because advance takes milliseconds.
	 */
	static final int FULL = AquariumGame.FULL, HOUR = 3600 * 1000;

	@Test
	public void timeMakesFishHungryAndOldAndAFryGrowsUp() {
		freeze();
		AquariumGame.Fish fish = AquariumGame.spawnFish(2, "Fry", true);
		AquariumGame.hasPump = true;
		// Twelve hours gives ageSeconds 43200, and hunger is at least half of FULL less a
		// one-percent margin; the fry is still young here and grown after 24 hours.
		AquariumGame.advance(12 * HOUR);
		assertEquals(12 * 3600, fish.ageSeconds);
		assertTrue(fish.hunger >= FULL / 2 - FULL / 100);
		assertTrue(fish.isFry);
		AquariumGame.advance(12 * HOUR);
		assertFalse(fish.isFry);
		thaw();
	}

	@Test
	public void starvingBreathlessOrPoisonedFishLoseLifeAndDie() {
		freeze();
		AquariumGame.Fish fish = AquariumGame.spawnFish(0, "Bob", false);
		AquariumGame.hasPump = true;
		fish.hunger = FULL;
		AquariumGame.advance(HOUR);
		// Measures the life lost in one hour from hunger alone, with the pump on.
		int starving = FULL - fish.life;
		assertTrue(starving > 0);
		fish.life = FULL;
		fish.hunger = FULL;
		AquariumGame.hasPump = false;
		AquariumGame.oxygen = 0;
		AquariumGame.waterQuality = 0;
		AquariumGame.advance(HOUR);
		// Hunger, no oxygen and no water quality together must cost exactly three times the
		// hunger-only loss.
		assertEquals(3 * starving, FULL - fish.life);
		fish.hunger = 0;
		AquariumGame.hasPump = true;
		AquariumGame.oxygen = AquariumGame.waterQuality = FULL;
		int life = fish.life;
		AquariumGame.advance(HOUR);
		assertTrue(fish.life > life);
		// Events are cleared so that the death becomes actionQueue[0].
		clearEvents();
		fish.life = 1;
		fish.hunger = FULL;
		AquariumGame.advance(60 * 1000);
		assertEquals(0, AquariumGame.fishCount);
		assertEquals(3, FishGame.actionQueue[0].action);
		assertEquals("Bob has died.", FishGame.actionQueue[0].message.text);
		thaw();
	}

	@Test
	public void oxygenIsUsedByFishAndDirtAndMadeByThePumpAndPlants() {
		freeze();
		AquariumGame.spawnFish(0, "A", false);
		AquariumGame.advance(HOUR);
		int used = FULL - AquariumGame.oxygen;
		assertTrue(used > 0);
		// The expected oxygenRate is oxygen divided by the hourly use rounded down to a multiple
		// of 3600, plus one. For example, use 7300 gives a divisor of 7200, and oxygen 50000 gives
		// 6 + 1 = 7.
		assertEquals(AquariumGame.oxygen / (used / 3600 * 3600) + 1, AquariumGame.oxygenRate);
		AquariumGame.plant(0, 10, AquariumGame.maxY);
		AquariumGame.advance(HOUR);
		// After one plant is added, the tank is expected to show an oxygenRate of 0.
		assertEquals(0, AquariumGame.oxygenRate);
		AquariumGame.hasPump = true;
		AquariumGame.oxygen = FULL / 2;
		AquariumGame.advance(HOUR);
		assertTrue(AquariumGame.oxygen > FULL / 2);
		thaw();
	}

	@Test
	public void fishAndRottingFoodLeaveDirtThatSpoilsTheWaterAndTheNetLifts() {
		freeze();
		int dirt = AquariumGame.dirtCount;
		AquariumGame.spawnFish(0, "A", false).hunger = 0;
		AquariumGame.spawnFish(0, "B", false).hunger = 0;
		AquariumGame.hasPump = true;
		AquariumGame.advance(HOUR);
		// Two fed fish with the pump on leave one dirt each in an hour.
		assertEquals(dirt + 2, AquariumGame.dirtCount);
		AquariumGame.waterQuality = FULL / 2;
		AquariumGame.dirtCount = 100;
		AquariumGame.advance(1000);
		assertTrue(AquariumGame.waterQuality < FULL / 2);
		assertTrue(AquariumGame.waterRate > 0);
		AquariumGame.dirtCount = 0;
		AquariumGame.foodDropBudget = 350;
		// With a budget of 350, one select press in feeding mode drops 5 particles.
		AquariumGame.enterFeedingMode((byte) 0);
		PointerInput.selectPressed = true;
		FishGame.aquarium.handleInput();
		assertEquals(5, AquariumGame.foodParticleCount);
		AquariumGame.inFeedingMode = false;
		// The tank is emptied so that no fish eat the food; after 121 s the five particles are
		// gone and dirtCount is 1.
		emptyTank();
		AquariumGame.advance(121 * 1000);
		assertEquals(0, AquariumGame.foodParticleCount);
		assertEquals(1, AquariumGame.dirtCount);
		AquariumGame.enterNetMode();
		PointerInput.selectPressed = true;
		FishGame.aquarium.handleInput();
		AquariumGame.inNetMode = false;
		thaw();
	}

	@Test
	public void twoGrownWellFishOfOneSpeciesBreedWhileThereIsRoom() {
		freeze();
		// A fixed seed makes the breeding rolls repeat from run to run.
		AquariumGame.random = new Random(1);
		AquariumGame.hasPump = true;
		AquariumGame.spawnFish(4, "A", false);
		AquariumGame.spawnFish(5, "B", false);
		AquariumGame.spawnFish(4, "C", true);
		// Species 4 has one grown fish and one fry, and species 5 has one fish, so no fry may
		// appear; adding D gives species 4 two grown fish.
		assertEquals(-1, breedWithin(20 * 3600));
		AquariumGame.spawnFish(4, "D", false);
		assertEquals(4, breedWithin(3 * 86400));
		// frySpecies is reset to -1 so the next breedWithin can detect a new fry, while the tank
		// at maxFish must block breeding.
		AquariumGame.frySpecies = -1;
		while (AquariumGame.fishCount < AquariumGame.maxFish) {
			AquariumGame.spawnFish(4, "E", false);
		}
		assertEquals(-1, breedWithin(3 * 86400));
		thaw();
	}

	/**
	 * Steps one minute at a time, refilling every fish's food and life each step. It stops when
	 * frySpecies turns non-negative or when the given seconds have passed, and returns frySpecies,
	 * which is -1 if nothing bred.
	 */
	private static int breedWithin(int seconds) {
		for (int t = 0; t < seconds && AquariumGame.frySpecies < 0; t += 60) {
			for (int i = 0; i < AquariumGame.fishCount; i++) {
				AquariumGame.fishes[i].hunger = 0;
				AquariumGame.fishes[i].life = FULL;
			}
			AquariumGame.advance(60 * 1000);
		}
		return AquariumGame.frySpecies;
	}

	@Test
	public void feedingDropsFoodThatHungryFishEatAndAnEmptyBoxIsRefilled() {
		freeze();
		AquariumGame.Fish fish = AquariumGame.spawnFish(0, "Eater", false);
		fish.hunger = FULL / 2;
		AquariumGame.foodDropBudget = 350;
		FishGame.coins = 100;
		thaw();
		toAquarium();
		openCell(0);
		waitFor(() -> FishGame.state == 15);
		press(FIRE);
		waitFor(() -> AquariumGame.inFeedingMode);
		// Puts the fish at the horizontal centre of the visible map, 40 pixels below minY;
		// positions are stored in thousandths.
		fish.x = (AquariumGame.map.getLeft() + Config.screenWidth / 2) * 1000;
		fish.y = (AquariumGame.minY + 40) * 1000;
		press(FIRE);
		// One FIRE press uses 5 of the budget: 350 becomes 345.
		assertEquals(345, AquariumGame.foodDropBudget);
		waitFor(() -> fish.hunger < FULL / 2);
		press(RIGHT_SOFT);
		waitFor(() -> !AquariumGame.inFeedingMode);
		// With an empty box, opening cell 0 passes through state 31 to buy a refill, which costs
		// feedCosts[0] coins.
		AquariumGame.foodDropBudget = 0;
		openCell(0);
		waitFor(() -> FishGame.state == 15 && FishGame.checkedItems[0]);
		press(FIRE);
		waitFor(() -> FishGame.state == 31);
		press(FIRE);
		waitFor(() -> FishGame.state == 15);
		assertEquals(350, AquariumGame.foodDropBudget);
		assertEquals(100 - GameBalance.feedCosts[0], FishGame.coins);
		// With no coins, the same path ends in state 18 instead.
		AquariumGame.foodDropBudget = 0;
		FishGame.coins = 0;
		FishGame.changeState((byte) 15);
		press(FIRE);
		waitFor(() -> FishGame.state == 31);
		press(FIRE);
		waitFor(() -> FishGame.state == 18);
	}

	@Test
	public void theStatusScreenOpensTheNetThatLiftsTheDirtEvenWithAPump() {
		freeze();
		AquariumGame.hasPump = true;
		AquariumGame.enterFeedingMode((byte) 1);
		// Twenty drops of food type 1 rot after 121 s into 20 dirt, one per press.
		for (int i = 0; i < 20; i++) {
			PointerInput.selectPressed = true;
			FishGame.aquarium.handleInput();
		}
		AquariumGame.inFeedingMode = false;
		AquariumGame.advance(121 * 1000);
		assertEquals(20, AquariumGame.dirtCount);
		thaw();
		toAquarium();
		openCell(1);
		waitFor(() -> FishGame.state == 20);
		press(FIRE);
		waitFor(() -> AquariumGame.inNetMode);
		// The game is paused so that only the direct handleInput calls below move the net.
		Midlet.pauseGame();
		sleep(600);
		// Each pass moves the net left with select held; 2*mapWidth/4 passes are expected to clear
		// all 20 dirt.
		for (int i = 0; i < 2 * AquariumGame.mapWidth / 4; i++) {
			PointerInput.leftPressed = true;
			PointerInput.selectPressed = true;
			FishGame.aquarium.handleInput();
		}
		assertEquals(0, AquariumGame.dirtCount);
		AquariumGame.inNetMode = false;
		AquariumGame.dirtCount = 50;
		FishGame.changeState((byte) 1);
		// With 50 dirt, changeState(1) must queue the message stored at engineItems[236].
		assertEquals(236 , indexOf(FishGame.actionQueue[0].message));
		thaw();
	}

	/**
	 * Compares by identity and has no upper bound, so the text must be in engineItems.
	 */
	private static int indexOf(MessageText text) {
		for (int i = 0; ; i++) {
			if (GameEngine.engineItems[i] == text) {
				return i;
			}
		}
	}

	@Test
	public void theFishListShowsAFishAndSellsIt() {
		freeze();
		AquariumGame.spawnFish(1, "One", false);
		AquariumGame.Fish two = AquariumGame.spawnFish(2, "Two", false);
		AquariumGame.spawnFish(3, "Baby", true);
		two.life = FULL / 2;
		FishGame.coins = 100;
		thaw();
		toAquarium();
		openCell(2);
		waitFor(() -> FishGame.state == 25 && FishGame.fishIndex == 0);
		assertTrue(AquariumGame.fishSelected);
		press(RIGHT);
		waitFor(() -> FishGame.fishIndex == 1);
		press(FIRE);
		waitFor(() -> FishGame.state == 19);
		press(LEFT_SOFT);
		waitFor(() -> FishGame.state == 41);
		press(FIRE);
		waitFor(() -> FishGame.state == 17);
		// The expected payout for Two, at half life, is fishCosts[2]/2/2; for example, a cost of
		// 40 pays 10.
		assertEquals(100 + GameBalance.fishCosts[2] / 2 / 2, FishGame.coins);
		assertEquals(2, AquariumGame.fishCount);
		// After the sale the list closes up, so Baby moves to index 1.
		assertEquals("Baby", AquariumGame.fishes[1].name.text);
		FishGame.fishIndex = 1;
		FishGame.changeState((byte) 19);
		// LEFT_SOFT on the fry leaves the state at 19.
		press(LEFT_SOFT);
		sleep(100);
		assertEquals(19, FishGame.state);
		Midlet.pauseGame();
		sleep(600);
		emptyTank();
		thaw();
		toAquarium();
		openCell(2);
		// With an empty tank, cell 2 goes straight to state 17 with panel engineItems[97].
		waitFor(() -> FishGame.state == 17 && FishGame.statusPanel == GameEngine.engineItems[97]);
	}

	@Test
	public void playAfterAPauseInTheFishListShowsThePlainTank() throws Exception {
		freeze();
		AquariumGame.spawnFish(1, "One", false);
		thaw();
		toAquarium();
		openCell(2);
		waitFor(() -> FishGame.state == 25 && AquariumGame.fishSelected);
		// A pause and resume shows screen 8, and FIRE returns to the tank with no fish selected.
		Midlet.instance.pauseApp();
		Midlet.instance.startApp();
		waitFor(() -> GameEngine.screen == 8 && !Midlet.paused);
		press(FIRE);
		waitFor(() -> GameEngine.screen == 0 && FishGame.state == 1);
		assertFalse(AquariumGame.fishSelected);
		clearEvents();
		press(FIRE);
		waitFor(() -> FishGame.state == 22);
	}

	@Test
	public void aFryIsNamedAndJoinsTheTank() {
		freeze();
		AquariumGame.frySpecies = 4;
		thaw();
		toAquarium();
		waitFor(() -> FishGame.state == 42);
		String name = GameEngine.engineItems[GameBalance.nameTextIds[4]].text;
		assertEquals(name, FishGame.tapPanel.label);
		// CLEAR removes the last letter, '0' gives a space and two presses of '2' give 'b'.
		press(CLEAR);
		press('0');
		press('2');
		press('2');
		assertEquals(name.substring(0, name.length() - 1) + " b", FishGame.tapPanel.label);
		String full = null;
		// Alternates '3' and '7' until the label stops changing, which finds the length limit; the
		// '6' presses must then add nothing.
		for (int i = 0; !FishGame.tapPanel.label.equals(full); i++) {
			full = FishGame.tapPanel.label;
			press(i % 2 == 0 ? '3' : '7');
		}
		press('6');
		press('6');
		assertEquals(full, FishGame.tapPanel.label);
		press(RIGHT_SOFT);
		// Confirming adds the fry last, with the typed name, and resets frySpecies to -1.
		waitFor(() -> FishGame.state == 17 && FishGame.statusPanel == GameEngine.engineItems[237]);
		AquariumGame.Fish fry = AquariumGame.fishes[AquariumGame.fishCount - 1];
		assertTrue(fry.isFry);
		assertEquals(FishGame.tapPanel.label, fry.name.text);
		assertEquals(-1, AquariumGame.frySpecies);
	}
}
