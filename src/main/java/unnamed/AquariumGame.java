package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

	// the tank: its fish, food, dirt, plants, decorations and lifeforms, living in real time.
	// Values in FULL (524288) are "full" (100 %); positions of fish and particles are in 1/1000 px.
public final class AquariumGame {
	/**
	 * FULL is 2^19. The per-second rates below round down: hungerRise is 6, lifeLoss 12, lifeGain
	 * 6, fishOxygen 3, plantOxygen 6 and pumpOxygen 36. So hunger fills in about 87,381 s.
	 */
	public static final int FULL = 524288;
	private static final int
			// per second, in FULL units: a fish's hunger fills in a day
		hungerRise = FULL / 86400,
			// each starving, breathless or poisoned condition empties a full life in 12 hours
		lifeLoss = FULL / 43200,
		lifeGain = FULL / 86400,
			// oxygen: used by a fish and a speck of dirt, made by a plant (twice with the light) and the pump
		fishOxygen = FULL / 172800,
		dirtOxygen = 1,
		plantOxygen = 2 * fishOxygen,
		pumpOxygen = 12 * fishOxygen,
			// water: spoiled by dirt and by each fish beyond the tank's own capacity, cleaned by plants
		dirtWaste = 1,
		crowdWaste = 20,
		plantCleaning = 2,
		waterRecovery = 10,
			// a fish leaves a speck of dirt an hour; food left over two minutes rots, five particles a speck
		dirtSeconds = 3600,
		rotSeconds = 120,
		rotParticles = 5,
			// a fry grows up in a day; a grown, well pair breeds once in six hours on average
		growSeconds = 86400,
		breedSeconds = 21600,
			// the water a fish needs, in square pixels of the tank's side
		fishSpace = 5800,
		maxDirt = 100,
		maxParticles = 840,
		dropSize = 5;

	public static final class Fish {
		public byte species;
		/**
		 * A new fish starts with full life and no hunger.
		 */
		public int life = FULL, hunger = 0, ageSeconds = 0;
		public boolean isFry;
		public MessageText name;
		AnimatedSprite body;
		/**
		 * x and y are in 1/1000 px, and speed is in 1/1000 px per ms, so a speed of 10 to 29 moves
		 * the fish 10 to 29 px a second.
		 */
		int x, y, speed, targetY;
	}

		// the tank's background, wider than the screen; the view's left edge scrolls over it
	public static final class Background {
		public boolean dirty = true;
		private final Image tiles, view;
		private final int width;
		private int left = 0;

		Background( Image tiles, int width )
		{
			this.tiles = tiles;
			this.width = width;
			view = Image.createImage( Config.screenWidth, Config.screenHeight );
		}

			// the tank is as tall as the screen: only x moves the view
		public final void setBounds( int x, int y )
		{
			// Keeps the view inside the background: left stays between 0 and width minus the
			// screen's width.
			left = Math.max( 0, Math.min( x, width - Config.screenWidth ) );
			dirty = true;
		}

			// how far the view is scrolled to the right
		public final int getLeft()
		{
			return left;
		}

		public final void update()
		{
			Graphics g = view.getGraphics();
			// The bands are maxY / 8 + 1 high, so 8 of them reach the floor; each band is a shade
			// darker.
			int bands = 8, bandHeight = maxY / bands + 1;
			for( int i = 0; i < bands; i++ )
			{
				g.setColor( 0x3090D0 - i * 0x000406 - i * 0x040000 );
				g.fillRect( 0, i * bandHeight, Config.screenWidth, bandHeight );
			}
			g.setColor( 0xA0D8F8 );
			g.drawLine( 0, minY, Config.screenWidth, minY );
			// Starting at -(left % tileSize) lines the floor tiles up with the scroll. The source
			// column repeats across the tiles image's width.
			for( int x = -(left % tileSize); x < Config.screenWidth; x += tileSize )
				for( int y = maxY; y < fieldHeight; y += tileSize )
					g.drawRegion( tiles, (left + x) / tileSize % (tiles.getWidth() / tileSize) * tileSize, 0,
						tileSize, tileSize, 0, x, y, Graphics.TOP | Graphics.LEFT );
			dirty = false;
		}

		public final void render( Graphics g )
		{
			g.drawImage( view, 0, 0, Graphics.TOP | Graphics.LEFT );
		}
	}

	public static Random random = new Random();
	public static Background map = null;
	public static int minY, maxY, fieldHeight, tileSize, mapWidth;
		// the place-mode cursor's x on the screen
	public static int placeX = 0;

	public static final Fish fishes[] = new Fish[40];
	public static int fishCount = 0, maxFish = 0, firstFishIndex = 0, lastFishIndex = -1;
		// the species of a fry waiting for its name, -1 = none
	public static int frySpecies = -1;
	public static byte fishSwimFrames[] = { 0, 1, 2, 1 };
	public static int maxSpeciesSize = 0;
	private static Image fishImages[] = null, fryImage = null;

	public static boolean
		inFeedingMode = false,
		inNetMode = false,
		placingInventory = false,
		placingPlant = false,
		fishSelected = false,
		inventorySelected = false,
		hasPump = false,
		hasLight = false,
		isSecondTank = false;
	private static byte feedType = 0;
	private static int cursorX, cursorY;

	public static int
		foodDropBudget = 350,
		pelletDropBudget = 350,
		foodParticleCount = 0,
		pelletParticleCount = 0,
		dirtCount = 0,
		oxygen = FULL,
		oxygenRate = 0,
		waterQuality = FULL,
		waterRate = 0,
		tankCapacity = 0;
	private static final int particleX[] = new int[maxParticles], particleY[] = new int[maxParticles];
	private static final short particleAge[] = new short[maxParticles];
	private static final byte particleType[] = new byte[maxParticles];
	static final short dirtX[] = new short[maxDirt];
	private static int dirtTime = 0, rotted = 0, pendingMillis = 0;

	public static final ImageStrip algaePlants[] = new ImageStrip[10];
	public static Image algaeImages[] = null;
	public static MessageText algaeNames[] = null;
	public static int swayPhases = 0;
	public static final short inventoryX[] = new short[Config.slotCount];
	public static Image inventoryImages[] = null;
	public static int slotImageHeight = 0;
	public static final boolean lifePresent[] = new boolean[Config.itemCount];
	public static AnimatedSprite lifeSprites[] = null;
	private static final int lifeX[] = new int[Config.itemCount];
	private static long lastAnimTime = 0;

	static {
		// -1 marks a decoration slot with nothing placed; render and resetTank rely on it.
		for( int i = inventoryX.length; --i >= 0; )
			inventoryX[i] = -1;
	}

		// tank 1 or 2: the map, the water's bounds and the pictures
	public static void loadLevel()
	{
		// Flag 3 chooses the tank, so it must be set before this runs.
		isSecondTank = Achievements.isSet( 3 );
		int tank = isSecondTank ? 1 : 0;
		tileSize = FrameTables.tankTileSizes[tank];
		minY = FrameTables.tankWaterTops[tank];
		fieldHeight = Config.screenHeight;
		// The floor is the bottom row of tiles; maxY is its top edge.
		maxY = fieldHeight - tileSize;
		// Tank 1 is two screens wide and tank 2 is three.
		mapWidth = (tank + 2) * Config.screenWidth;
		map = new Background( ResourceLoader.loadImage( "tiles" + (tank + 1) ), mapWidth );
		// For example, a 240 px screen in tank 1 with 250 px of water gives 480 * 250 / 5800 = 20
		// fish.
		tankCapacity = mapWidth * (maxY - minY) / fishSpace;
		updateCapacity();
		fishImages = new Image[Config.speciesCount];
		for( int i = 0; i < Config.speciesCount; i++ )
		{
			fishImages[i] = ResourceLoader.loadImage( "fish" + (i < 9 ? "0" : "") + (i + 1) );
			short rect[] = FrameTables.fishRects[i][0];
			maxSpeciesSize = Math.max( maxSpeciesSize, Math.max( rect[2], rect[3] ) );
		}
		fryImage = ResourceLoader.loadImage( "fry" );
		algaeImages = new Image[5];
		algaeNames = new MessageText[algaeImages.length];
		int lowest = Config.screenHeight;
		for( int i = 0; i < algaeImages.length; i++ )
		{
			algaeImages[i] = ResourceLoader.loadImage( "plant" + i );
			algaeNames[i] = GameEngine.engineItems[225 + i];
			lowest = Math.min( lowest, algaeImages[i].getHeight() );
		}
			// enough sway phases for the tallest strip of the lowest picture
		swayPhases = Config.screenHeight / lowest + 1;
		inventoryImages = new Image[Config.slotCount];
		for( int i = 0; i < Config.slotCount; i++ )
		{
			inventoryImages[i] = ResourceLoader.loadImage( "deco" + i );
			slotImageHeight = Math.max( slotImageHeight, inventoryImages[i].getHeight() );
		}
		lifeSprites = new AnimatedSprite[Config.itemCount];
		for( int i = 0; i < Config.itemCount; i++ )
			lifeSprites[i] = new AnimatedSprite( ResourceLoader.loadImage( "life" + i ),
				FrameTables.lifeRects[i], FrameTables.lifeFrames[i] );
	}

	private static void updateCapacity()
	{
		// The pump allows 10 more fish and the light 15, but never more than the 40 slots of
		// fishes.
		maxFish = Math.min( fishes.length, tankCapacity + (hasPump ? 10 : 0) + (hasLight ? 15 : 0) );
	}

		// species -1: the fry
	public static AnimatedSprite createFishSprite( int species )
	{
		if( species < 0 )
			return new AnimatedSprite( fryImage, (short) (fryImage.getWidth() / 6), (short) fryImage.getHeight() );
		return new AnimatedSprite( fishImages[species],
			FrameTables.fishRects[species], FrameTables.fishFrames[species] );
	}

	public static Fish spawnFish( int species, String name, boolean asFry )
	{
		Fish f = new Fish();
		f.species = (byte) species;
		f.name = new MessageText( name );
		f.isFry = asFry;
		f.body = createFishSprite( asFry ? -1 : species );
		// The fish keeps one body width from each end. This needs mapWidth > 2 * width, or nextInt
		// throws.
		f.x = (f.body.width + random.nextInt( mapWidth - 2 * f.body.width )) * 1000;
		f.y = f.targetY = randomDepth( f );
		f.speed = 10 + random.nextInt( 20 );
		if( random.nextInt( 2 ) == 0 ) f.speed = -f.speed;
		// Callers must keep fishCount below fishes.length; nothing here checks it.
		fishes[fishCount++] = f;
		lastFishIndex = fishCount - 1;
		// Spawning a fry clears the pending birth, so breed may pick a new one.
		if( asFry ) frySpecies = -1;
		return f;
	}

		// a depth in the water where the whole fish fits
	private static int randomDepth( Fish f )
	{
		// Needs maxY - minY > 2 * height, or nextInt throws.
		return (minY + f.body.height + random.nextInt( maxY - minY - 2 * f.body.height )) * 1000;
	}

	public final void addFish( byte species, String name )
	{
		spawnFish( species, name, false );
	}

	public static void removeFish( int i )
	{
		// Keeps the order of the fish. The selected index is clamped and becomes -1 when the tank
		// is empty.
		System.arraycopy( fishes, i + 1, fishes, i, fishCount - i - 1 );
		fishes[--fishCount] = null;
		lastFishIndex = fishCount - 1;
		if( FishGame.fishIndex > lastFishIndex ) FishGame.fishIndex = lastFishIndex;
	}

		// feeding: 0 food, 1 pellets
	public static void enterFeedingMode( byte type )
	{
		inFeedingMode = true;
		feedType = type;
		cursorX = Config.screenWidth >> 1;
		cursorY = minY + tileSize;
	}

		// the net, which lifts the dirt
	public static void enterNetMode()
	{
		inNetMode = true;
		cursorX = Config.screenWidth >> 1;
		cursorY = maxY - (FishGame.netImage.getHeight() >> 1);
	}

		// sells the plants and the decorations
	public static void resetTank()
	{
		for( int i = algaePlants.length; --i >= 0; )
			algaePlants[i] = null;
		for( int i = inventoryX.length; --i >= 0; )
			inventoryX[i] = -1;
	}

		// a plant of the type standing on the tank's floor at x
	public static void plant( int type, int x, int bottom )
	{
		int slot = 0;
		while( algaePlants[slot] != null ) slot++;
		Image img = algaeImages[type];
		// Enough picture pieces to stand half the water's height.
		algaePlants[slot] = new ImageStrip( img, (byte) type, ((maxY - minY) >> 1) / img.getHeight(), swayPhases, x, bottom );
	}

		// spreads the lifeforms present evenly along the tank's floor
	public static void placeLifeforms()
	{
		int present = 0;
		for( int i = 0; i < Config.itemCount; i++ )
			if( lifePresent[i] ) present++;
		for( int i = 0, k = 0; i < Config.itemCount; i++ )
			if( lifePresent[i] ) lifeX[i] = ++k * mapWidth / (present + 1);
	}

	private static void addDirt( int x )
	{
		// Dirt beyond 100 specks is dropped.
		if( dirtCount < maxDirt ) dirtX[dirtCount++] = (short) x;
	}

	private static void removeParticle( int i )
	{
		if( particleType[i] == 0 ) foodParticleCount--;
		else pelletParticleCount--;
		// The count is already lowered, so last is the former last particle. It moves into slot i,
		// so the order is not kept.
		int last = foodParticleCount + pelletParticleCount;
		particleX[i] = particleX[last];
		particleY[i] = particleY[last];
		particleAge[i] = particleAge[last];
		particleType[i] = particleType[last];
	}

		// real time passed: the fish swim and the food sinks; each whole second runs the tank's rules
	public static void advance( int millis )
	{
		// Swimming is capped at 100 ms so a long gap does not teleport the fish. The tank's rules
		// still run for every whole second, and the leftover ms carry over.
		move( Math.min( millis, 100 ) );
		pendingMillis += millis;
		int seconds = pendingMillis / 1000;
		pendingMillis %= 1000;
		while( seconds > 0 )
		{
			// Chunks of at most 60 s: three days away is 4,320 calls of live().
			int dt = Math.min( seconds, 60 );
			live( dt );
			seconds -= dt;
		}
	}

	private static void live( int dt )
	{
		updateCapacity();
		int plants = 0;
		for( int i = algaePlants.length; --i >= 0; )
			if( algaePlants[i] != null ) plants++;
		int made = (hasPump ? pumpOxygen : 0) + plants * plantOxygen * (hasLight ? 2 : 1);
		int used = fishCount * fishOxygen + dirtCount * dirtOxygen;
			// each speck of dirt lowers how full the oxygen can be, all the dirt there may be to none
		oxygen = Math.max( 0, Math.min( FULL - dirtCount * (FULL / maxDirt), oxygen + (made - used) * dt ) );
		// The hours left until oxygen runs out; the +1 keeps a falling rate from showing 0.
		oxygenRate = used > made ? oxygen / ((used - made) * 3600) + 1 : 0;
		int spoiled = dirtCount * dirtWaste + Math.max( 0, fishCount - tankCapacity ) * crowdWaste;
		int cleaned = waterRecovery + plants * plantCleaning;
		waterQuality = Math.max( 0, Math.min( FULL, waterQuality + (cleaned - spoiled) * dt ) );
		// The hours left until the water is spoiled, with the same +1.
		waterRate = spoiled > cleaned ? waterQuality / ((spoiled - cleaned) * 3600) + 1 : 0;

		// Counting down matters because removeParticle moves the last particle into slot i, and
		// that particle was already aged.
		for( int i = foodParticleCount + pelletParticleCount; --i >= 0; )
		{
			particleAge[i] += dt;
			if( particleAge[i] > rotSeconds )
			{
				addDirtIfRotted( particleX[i] / 1000 );
				removeParticle( i );
			}
		}
		// Counts fish-seconds: for example, 3 fish for 1,200 s make one speck.
		dirtTime += fishCount * dt;
		for( ; dirtTime >= dirtSeconds; dirtTime -= dirtSeconds )
			addDirt( random.nextInt( mapWidth ) );

		for( int i = fishCount; --i >= 0; )
		{
			Fish f = fishes[i];
			f.ageSeconds += dt;
			if( f.isFry && f.ageSeconds >= growSeconds )
			{
				f.isFry = false;
				f.body = createFishSprite( f.species );
			}
			f.hunger = Math.min( FULL, f.hunger + hungerRise * dt );
			// Each harm counts once: hunger at 3/4 or more, oxygen below 1/8, water below 1/4.
			// With all three, life falls 36 a second and a full life lasts about 4 hours.
			int harm = (f.hunger >= FULL * 3 / 4 ? 1 : 0) + (oxygen < FULL / 8 ? 1 : 0) + (waterQuality < FULL / 4 ? 1 : 0);
			f.life = Math.min( FULL, f.life + (harm > 0 ? -harm * lifeLoss : lifeGain) * dt );
			if( f.life <= 0 )
			{
				// Removal shifts down only the fish at higher indices, which are already done. f
				// still holds the name for the news.
				removeFish( i );
				MessageText news = new MessageText( f.name.text );
				news.addPart( GameEngine.engineItems[15] );
				FishGame.enqueueAction( (byte) 3, news );
			}
		}
		breed( dt );
	}

	private static void addDirtIfRotted( int x )
	{
		// Every fifth rotted particle, across calls, becomes one speck at the latest one's x.
		if( ++rotted >= rotParticles )
		{
			rotted = 0;
			addDirt( x );
		}
	}

		// two grown, well fish of one species may have a fry while there is room
	private static void breed( int dt )
	{
		// Only one birth waits at a time, and only while maxFish allows another fish.
		if( frySpecies >= 0 || fishCount >= maxFish ) return;
		for( int s = 0; s < Config.speciesCount; s++ )
		{
			int well = 0;
			for( int i = fishCount; --i >= 0; )
				if( fishes[i].species == s && !fishes[i].isFry
					&& fishes[i].life >= FULL * 3 / 4 && fishes[i].hunger < FULL / 2 )
					well++;
			// The chance per chunk is dt * pairs / 21600. For example, 4 well fish in 60 s give
			// 120 / 21600.
			if( well >= 2 && random.nextInt( breedSeconds ) < dt * (well >> 1) )
			{
				frySpecies = s;
				return;
			}
		}
	}

		// the fish swim, hungry ones after the food; food sinks to the floor
	private static void move( int ms )
	{
		for( int i = foodParticleCount + pelletParticleCount; --i >= 0; )
			particleY[i] = Math.min( (maxY - 2) * 1000, particleY[i] + (particleType[i] == 0 ? 10 : 20) * ms );
		for( int i = fishCount; --i >= 0; )
		{
			Fish f = fishes[i];
			int target = -1, best = Integer.MAX_VALUE;
			// Only a fish more than a quarter hungry looks for food.
			if( f.hunger > FULL / 4 )
				for( int p = foodParticleCount + pelletParticleCount; --p >= 0; )
				{
					int d = Math.abs( particleX[p] - f.x ) + Math.abs( particleY[p] - f.y );
					// The distance is Manhattan distance in 1/1000 px; 6000 is 6 px, which counts
					// as eaten.
					if( d < best ) { best = d; target = p; }
				}
			if( target >= 0 )
			{
				if( best < 6000 )
				{
					// Food takes 1/20 of the hunger away and a pellet 1/10.
					f.hunger = Math.max( 0, f.hunger - (particleType[target] == 0 ? FULL / 20 : FULL / 10) );
					removeParticle( target );
					// A fish that eats does not move this frame.
					continue;
				}
				// Turns the fish toward the food.
				if( (particleX[target] < f.x) != (f.speed < 0) ) f.speed = -f.speed;
				f.targetY = particleY[target];
			}
			else if( random.nextInt( 200 ) == 0 )
				f.targetY = randomDepth( f );
				// a fish after food swims twice as fast
			int pace = target >= 0 ? 2 * ms : ms;
			f.x += f.speed * pace;
			// A half body width of margin at each end (width * 500 in 1/1000 px).
			if( f.x < f.body.width * 500 || f.x > (mapWidth - f.body.width / 2) * 1000 )
			{
				f.speed = -f.speed;
				f.x = Math.max( f.body.width * 500, Math.min( f.x, (mapWidth - f.body.width / 2) * 1000 ) );
			}
			// A fish climbs or dives at half its horizontal pace.
			int dy = f.targetY - f.y, step = Math.abs( f.speed ) * pace / 2;
			f.y += Math.max( -step, Math.min( step, dy ) );
		}
	}

		// plain view: scroll; in a mode: move the cursor, select acts
	public final void handleInput()
	{
		int dx = (PointerInput.rightPressed ? 1 : 0) - (PointerInput.leftPressed ? 1 : 0);
		int dy = (PointerInput.nextPressed ? 1 : 0) - (PointerInput.prevPressed ? 1 : 0);
		boolean select = PointerInput.selectPressed;
		// Each press is consumed so that it acts only once.
		PointerInput.leftPressed = PointerInput.rightPressed = false;
		PointerInput.prevPressed = PointerInput.nextPressed = false;
		PointerInput.selectPressed = PointerInput.extraPressed = false;
		if( inFeedingMode || inNetMode )
		{
			cursorX = scrollAt( cursorX + dx * 4 );
			// The cursor stays in the water, from minY to maxY - 1.
			cursorY = Math.max( minY, Math.min( maxY - 1, cursorY + dy * 4 ) );
			if( select && inFeedingMode ) drop( map.getLeft() + cursorX, cursorY );
			if( select && inNetMode ) lift( map.getLeft() + cursorX );
		}
		else if( placingInventory || placingPlant )
		{
			placeX = scrollAt( placeX + dx * 4 );
			int half = (placingPlant ? algaeImages[FishGame.selectedPlant] : inventoryImages[FishGame.selectedSlot]).getWidth() >> 1;
			// Clamped so the whole item stays inside the tank.
			int x = Math.max( half, Math.min( mapWidth - half, map.getLeft() + placeX ) );
			if( select )
			{
				if( placingPlant )
				{
					FishGame.coins -= GameBalance.plantCosts[FishGame.selectedPlant];
					// Plants and decorations share a base half a tile below the floor's top.
					plant( FishGame.selectedPlant, x - half, maxY + (tileSize >> 1) );
					placingPlant = false;
				}
				else
				{
					// A decoration moved from the inventory is not charged again.
					if( !inventorySelected )
						FishGame.coins -= GameBalance.slotCosts[FishGame.selectedSlot];
					inventoryX[FishGame.selectedSlot] = (short) x;
					placingInventory = false;
					if( inventorySelected ) FishGame.changeState( (byte) 38 );
				}
				// A purchase or placement is saved at once.
				Achievements.flush( false );
			}
		}
		else if( dx != 0 )
			map.setBounds( map.getLeft() + dx * tileSize, 0 );
	}

		// keeps a cursor on the screen and in the tank, scrolling the view at the edges
	private static int scrollAt( int x )
	{
		// Scrolls 4 px when the cursor is within a tile of an edge and the view can still move.
		// The cursor shifts back by the actual scroll, so it stays over the same spot in the tank.
		if( x < tileSize && map.getLeft() > 0 || x > Config.screenWidth - tileSize && map.getLeft() < mapWidth - Config.screenWidth )
		{
			int before = map.getLeft();
			map.setBounds( before + (x < tileSize ? -4 : 4), 0 );
			x -= map.getLeft() - before;
		}
		return Math.max( 0, Math.min( Config.screenWidth, x ) );
	}

		// food from the budget, at the cursor
	private static void drop( int x, int y )
	{
		int budget = feedType == 0 ? foodDropBudget : pelletDropBudget;
		// At most 5 particles per press, limited by the budget and the 840 particle slots.
		for( int i = 0; i < dropSize && budget > 0 && foodParticleCount + pelletParticleCount < maxParticles; i++, budget-- )
		{
			int p = foodParticleCount + pelletParticleCount;
			// For example, at x = 100 the particles land at 95, 97, 99, 101 and 103.
			particleX[p] = (x - dropSize + 2 * i) * 1000;
			particleY[p] = y * 1000;
			particleAge[p] = 0;
			particleType[p] = feedType;
			if( feedType == 0 ) foodParticleCount++;
			else pelletParticleCount++;
		}
		if( feedType == 0 ) foodDropBudget = budget;
		else pelletDropBudget = budget;
	}

		// the net lifts the dirt under it
	private static void lift( int x )
	{
		// Counting down matters because the last speck moves into slot i and was already checked.
		for( int i = dirtCount; --i >= 0; )
			if( Math.abs( dirtX[i] - x ) <= FishGame.netWidth >> 1 )
				dirtX[i] = dirtX[--dirtCount];
	}

	public final void render( Graphics g )
	{
		int left = map.getLeft();
		// Following a selected fish or decoration moves the view itself.
		if( fishSelected && FishGame.fishIndex >= 0 )
			left = follow( fishes[FishGame.fishIndex].x / 1000 );
		if( inventorySelected && !placingInventory && FishGame.inventoryCursor >= 0 )
			left = follow( inventoryX[FishGame.inventoryCursor] );
		if( map.dirty ) map.update();
		map.render( g );
		for( int i = algaePlants.length; --i >= 0; )
			if( algaePlants[i] != null ) algaePlants[i].draw( g, left, 0 );
		for( int i = 0; i < Config.slotCount; i++ )
			if( inventoryX[i] != -1 && !(placingInventory && i == FishGame.selectedSlot) )
			{
				drawDecoration( g, i, inventoryX[i] - left );
				if( inventorySelected && i == FishGame.inventoryCursor )
					mark( g, inventoryX[i] - left, maxY - inventoryImages[i].getHeight() );
			}
		// Lifeforms step at most 5 frames a second.
		boolean animate = Midlet.frameTime - lastAnimTime > 200L;
		if( animate ) lastAnimTime = Midlet.frameTime;
		for( int i = 0; i < Config.itemCount; i++ )
			if( lifePresent[i] )
			{
				lifeSprites[i].setPosition( (short) (lifeX[i] - left), (short) maxY );
				lifeSprites[i].draw( g );
				if( animate ) lifeSprites[i].nextFrame();
			}
		g.setColor( 0x604020 );
		for( int i = dirtCount; --i >= 0; )
			g.fillRect( dirtX[i] - left, maxY + (i % 7), 3, 2 );
		for( int i = foodParticleCount + pelletParticleCount; --i >= 0; )
		{
			g.setColor( particleType[i] == 0 ? 0xF0C040 : 0xC05020 );
			g.fillRect( particleX[i] / 1000 - left, particleY[i] / 1000, 2, 2 );
		}
		for( int i = 0; i < fishCount; i++ )
		{
			Fish f = fishes[i];
			// Offsetting the phase by index keeps the fish from swimming in step. Frames 3 to 5
			// are for a fish moving left.
			int phase = fishSwimFrames[(int) ((Midlet.frameTime / 150L + i) % fishSwimFrames.length)];
			f.body.setFrame( phase + (f.speed < 0 ? 3 : 0) );
			int x = f.x / 1000 - left, y = f.y / 1000;
			if( f.isFry )
				f.body.setPosition( (short) (x - (f.body.width >> 1)), (short) (y - (f.body.height >> 1)) );
			else
				f.body.setPosition( (short) x, (short) y );
			f.body.draw( g );
			if( fishSelected && i == FishGame.fishIndex )
				mark( g, x, y - (f.body.height >> 1) );
		}
		if( inFeedingMode )
		{
			g.setColor( 0xFFFFFF );
			g.drawLine( cursorX - 5, cursorY, cursorX + 5, cursorY );
			g.drawLine( cursorX, cursorY - 5, cursorX, cursorY + 5 );
		}
		if( inNetMode )
			g.drawImage( FishGame.netImage, cursorX - (FishGame.netWidth >> 1),
				cursorY - (FishGame.netImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT );
		if( placingInventory )
			drawDecoration( g, FishGame.selectedSlot, placeX );
		if( placingPlant )
		{
			FishGame.scroller.x = (short) (left + placeX - (FishGame.scroller.image.getWidth() >> 1));
			FishGame.scroller.draw( g, left, 0 );
		}
	}

		// the view follows a thing at x of the tank
	private static int follow( int x )
	{
		map.setBounds( x - (Config.screenWidth >> 1), 0 );
		return map.getLeft();
	}

	private static void drawDecoration( Graphics g, int slot, int x )
	{
		Image img = inventoryImages[slot];
		g.drawImage( img, x - (img.getWidth() >> 1), maxY + (tileSize >> 1) - img.getHeight(), Graphics.TOP | Graphics.LEFT );
	}

	private static void mark( Graphics g, int x, int y )
	{
		FishGame.guiSprite.setFrame( 17 );
		FishGame.guiSprite.setPosition( (short) x, (short) (y - 2) );
		FishGame.guiSprite.draw( g );
	}
}
