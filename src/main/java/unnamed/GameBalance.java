package unnamed;

	// prices in cents, as FishGame.formatCoins shows them
public final class GameBalance {
	/**
	 * fishCosts, secondTankOnly and nameTextIds hold one entry per species, in the same order.
	 */
	public static final short
		fishCosts[] = { 20, 25, 25, 30, 30, 60, 35, 35, 90, 80, 40, 45, 70, 75, 85, 80, 90, 95, 100, 50 },
			// > 0: the species lives in the second tank only
		secondTankOnly[] = { 0, 0, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0 },
			// the text the name field starts with
		nameTextIds[] = { 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122 },
		itemCosts[] = { 30, 40, 50, 60, 80 },
		slotCosts[] = { 20, 30, 40, 50, 60, 80 },
		plantCosts[] = { 10, 15, 20, 25, 30 },
		feedCosts[] = { 10, 15 },
		equipmentCosts[] = { 60, 90 };
		// coins each SMS option gives; the JAD's Provider-Class attributes may set them
	public static short slotBonus[] = { 100, 300, 500 };
}
