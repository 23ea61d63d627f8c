/*
 * Runs the screens of an aquarium game as a state machine held in the static byte `state`.
 * startGame sets up sprites, menus, fish frame data and screen-size spacing once, and the
 * constructor builds the AquariumGame and a ten-slot message queue. Each tick handleInput reads
 * the press flags in PointerInput, acts on them for the current state and moves between screens
 * through changeState. render draws the screen for that state, and several of its touch checks set
 * the same press flags, which handleInput then reads on its next call. Coins are spent and
 * refunded here, and each purchase or sale calls Achievements.flush(false).
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import phone.Midlet;

/**
 * Every field is static, so all instances share one set of game state; constructing a second
 * instance replaces the aquarium and the message queue.
 */
public final class FishGame {

    // Gameplay counters, modes and resources.
    public static int idleTicks = 0;
    /**
     * Cleared together with idleTicks by resetCounters.
     */
    public static int idleSeconds = 0;
    /**
     * Set the first time state 1 is entered with no fish, so the welcome message is queued at most
     * once.
     */
    public static boolean shownWelcome = false;
    public static boolean shownIntro = false;
    /**
     * Guards the message queued when dirtCount first reaches 50 on entering state 1, so it appears
     * only once.
     */
    public static boolean shownBonus = false;
    /**
     * Nothing in this class sets it to false. When it is false on entering state 1, that entry
     * sets it back to true and queues either the first-time achievement message or a return
     * message.
     */
    public static boolean resumeReady = true;
    /**
     * Built by the constructor; states 1, 25 and 38 forward input or drawing to it.
     */
    public static AquariumGame aquarium = null;
    /**
     * Current screen id. It starts at 1, the aquarium view, and is normally changed through
     * changeState so that previousState, the saved grid cursors and the redraw flag stay
     * consistent.
     */
    public static byte state = 1;
    /**
     * The state that was active when changeState last ran. Confirmation and message screens read
     * it to choose where to return.
     */
    public static byte previousState;
    /**
     * Takes the value of queuedMenu at every changeState; closing a dialog in state 24 hands it
     * back with changeStateWithMenu.
     */
    public static Menu previousMenu = null;
    /**
     * Set when the inventory picker is opened from the equipment grid. True means no slot has a
     * placed item, and state 38 then leaves at once with a message.
     */
    private static boolean allSlotsEmpty = true;

    // UI widgets and display state.
    public static MessageText statusPanel = null;
    /**
     * Frames are square, with a side equal to the image height. It becomes MessageText.icon
     * whenever a dialog opens.
     */
    public static AnimatedSprite medalSprite = null;
    public static AnimatedSprite eventSprite = null;
    /**
     * The 75 by 50 defaults are replaced in startGame by the largest species frame size plus one
     * margin.
     */
    public static short fishBoxWidth = 75;
    public static short fishBoxHeight = 50;
    /**
     * The fish sprite drawn on the fish screens; render reassigns it every frame for states 19,
     * 26, 40, 41 and 42.
     */
    public static AnimatedSprite currentFish = null;
    /**
     * Slot index in the inventory picker, state 38. A value of -1 means none is chosen yet, and
     * the picker then scans forward to the first filled slot.
     */
    public static int inventoryCursor = -1;
    /**
     * Index into AquariumGame.fishes for the picker and detail screens. A value of -1 means none,
     * and the next step scans forward from index 0.
     */
    public static int fishIndex = -1;
    /**
     * Half the screen width. Price text starts 3 pixels right of it, and iconX sits 19 pixels left
     * of it.
     */
    public static int gutterX;
    public static int centerY;
    /**
     * Description text of the species shown in state 26; prev and next scroll it.
     */
    public static MessageText selectedRow = null;
    /**
     * Built by showShortage to report how many coins are missing.
     */
    public static MessageText pricePanel = null;
    public static AnimatedSprite boxSprite = null;
    private static Menu shopMenu = null;
    /**
     * Menu that gets prev, next and confirm keys before any state handler runs. changeState moves
     * it into previousMenu and clears it, so changeStateWithMenu has to set it after the switch.
     */
    private static Menu queuedMenu = null;
    public static Image netImage = null;
    /**
     * Stored as a byte, so it holds the image width only while that width is at most 127.
     */
    public static byte netWidth;
    public static AnimatedSprite actionSprite = null;
    public static AnimatedSprite guiSprite = null;

    // Menu cell ID tables.
    public static final byte[] rowIds = new byte[]{0, 1, 2, 3, 4, 5};
    /**
     * Frame ids for the four cells of the shop grid, state 14: species, items, slots and plants.
     */
    public static final byte[] groupIds = new byte[]{6, 7, 8, 9};
    /**
     * Not final because startGame keeps only entries 0, 1 and 3 for variant 1, turning {10, 11,
     * 12, 13} into {10, 11, 13} and giving the equipment grid three cells.
     */
    public static byte[] equipmentIds = new byte[]{10, 11, 12, 13};
    /**
     * Two cells for the feeding grid, state 15. The length also sizes checkedItems there.
     */
    public static final byte[] menuIds = new byte[]{0, 1};

    // Cart and shopping state.
    public static boolean[] checkedItems = null;
    /**
     * Menu for state 13. It holds a fourth entry only while GameEngine.linksVisited is below the
     * number of web links.
     */
    public static Menu cartMenu = null;
    /**
     * Cursor position of the fourth cart entry. Confirming it visits the next link instead of
     * sending a request, and its displayed bonus is 10.
     */
    public static short noneIndex = -1;
    /**
     * Starting balance. It is a short, so the sums in this class stay within the short range.
     */
    public static short coins = 100;
    /**
     * Credit for placed plants and decorations, computed by sumSelectedCost before the tank switch
     * screens 36 and 35.
     */
    public static short pendingCost = 0;
    /**
     * Cart cursor copied at confirm time; it indexes StringTable.requestCodes.
     */
    public static byte selectedBait = 0;
    /**
     * Running total of coins paid for fish bought in state 40.
     */
    public static short totalSpent = 0;

    // Rendering and selection cursor state.
    public static boolean needsRedraw = true;
    /**
     * Reused by showShortage as the top y of the price panel drawn in state 18.
     */
    public static int scrollOffset = 0;
    /**
     * Height of one cart row, used when centring cartMenu vertically.
     */
    public static byte rowHeight = 39;
    /**
     * gutterX minus 19. A 39-pixel icon drawn at iconX - 19 ends just left of gutterX + 3, where
     * the price text begins.
     */
    public static short iconX;
    /**
     * State to come back to after the shortage panel or the cart; -1 means none. flushPendingState
     * replays a select on it.
     */
    public static byte savedState = -1;
    /**
     * Cursors for the slot, item and plant screens (28, 29, 27). Left and right keep each one
     * between 0 and its count minus 1.
     */
    public static int selectedSlot = 0;
    public static int selectedItem = 0;
    public static int selectedPlant = 0;
    /**
     * Plant preview for state 27. render builds it when null, so setting it to null forces a
     * rebuild for the newly chosen plant.
     */
    public static ImageStrip scroller = null;
    public static int selectedSpecies = 0;
    /**
     * True when the shown species needs the second tank, the player is not in it and the variant
     * is 2. Select then opens a message instead of the naming screen.
     */
    private static boolean swapPending = false;
    /**
     * Species shown before the last switch; render slides it out for 250 ms.
     */
    private static int previousSpecies = 0;
    /**
     * One sprite per species, built in startGame and reused by every fish screen.
     */
    private static AnimatedSprite[] fishSprites = null;
    /**
     * Built with species -1; drawn for fry and on the fry naming screen.
     */
    private static AnimatedSprite emptySprite = null;
    /**
     * Frame time of the last species switch. It drives the 250 ms key lockout and the slide
     * animation in state 26.
     */
    private static long lastSwitchTime = -1L;
    /**
     * Frame time of the last fish animation step; frames advance at most once per 70 ms.
     */
    private static long lastAnimTime = -1L;

    // Message queue and notification layout.
    public static MessageText dialog = null;
    /**
     * eventSprite frame drawn above the dialog.
     */
    public static byte queuedEvent = 0;
    /**
     * Ten message slots filled from the front; action -1 marks an empty slot. dequeueAction shifts
     * the rest down, so the filled slots always form a prefix.
     */
    public static GClosure[] actionQueue = null;
    /**
     * Frame time of the last enqueue while its icon is still dropping into place; -1 when no drop
     * is running.
     */
    public static long queueTime = -1L;

    // Free-form text entry and screen metrics.
    public static TapArea tapPanel = null;
    /**
     * Vertical step between the bars on the status and fish detail screens. startGame picks it
     * from the screen height.
     */
    public static int rowSpacing = 39;
    /**
     * Set for screen heights 116 and 360; the status screen then uses a single spacing under its
     * title.
     */
    public static boolean compactLayout = false;
    /**
     * Set for screen heights 360 and 260; the status and fish detail screens then drop their top
     * padding.
     */
    public static boolean wideLayout = false;

    // Selection grid cursor state.
    public static int cellIndex = 0;
    /**
     * Cursor remembered for the main grid (A, state 22) and the shop grid (B, state 14) across
     * visits. setGridSprite resets the live cursor to 0.
     */
    public static int savedCellA = 0;
    public static int savedCellB = 0;
    public static int cellRow = 0;
    public static int savedRowA = 0;
    public static int savedRowB = 0;
    public static int cellCol = 0;
    public static int savedColA = 0;
    public static int savedColB = 0;
    /**
     * Index of the top grid row on screen; drawGrid moves it to keep cellRow visible.
     */
    public static int firstRow = 0;
    /**
     * Grid geometry, filled by setGridSprite from the sprite size and the screen size.
     */
    public static int rowCount = 1;
    public static int colCount = 1;
    public static int visibleRows = 1;
    public static int gridLeft = 0;
    public static int gridTop = 0;
    public static int gridRight = 0;
    public static int cellWidth = 0;
    public static int cellHeight = 0;
    public static int cellTotal = 0;
    /**
     * Cells in the last row, cellTotal % colCount; 0 means the last row is full.
     */
    public static int lastRowCols = 0;
    public static int gridHeight = 0;
    public static int gridWidth = 0;
    /**
     * A quarter of the cell width, but at least 6 pixels.
     */
    public static byte scrollBarWidth = 0;
    /**
     * Sprite whose frame list defines the current grid's cells.
     */
    public static AnimatedSprite gridSprite = null;

    /**
     * Fills every queue slot with an empty closure (action -1), so later code can read slot fields
     * without null checks.
     */
    public FishGame() {
        aquarium = new AquariumGame();
        actionQueue = new GClosure[10];
        for (int i = 0; i < 10; i++) {
            actionQueue[i] = new GClosure(this, (byte) -1, null);
        }
    }

    /**
     * One-time setup. It runs in order: property bonuses, layout spacing by screen height,
     * equipment cells, the fish bounding box, menus, sprites, fish frame data, the level,
     * per-species sprites and text layouts, then the text entry panel.
     */
    public static void startGame() {
        String providerRaw;
        // Up to three optional application properties can each override one slot bonus. The value
        // is parsed as a decimal short and XORed with 23199. Only results below 1000 are stored,
        // and that includes negative results. A missing property leaves the existing bonus
        // unchanged.
        if ((providerRaw = ((MIDlet) Midlet.instance).getAppProperty("Provider-Class")) != null) {
            short providerBonus;
            if (((providerBonus = (short) (Short.parseShort(providerRaw) ^ 23199)) < 1000)) {
                GameBalance.slotBonus[0] = providerBonus;
            }
        }
        // Same rule as above, for the second slot bonus.
        if ((providerRaw = ((MIDlet) Midlet.instance).getAppProperty("Provider-Class2")) != null) {
            short providerBonus;
            if (((providerBonus = (short) (Short.parseShort(providerRaw) ^ 23199)) < 1000)) {
                GameBalance.slotBonus[1] = providerBonus;
            }
        }
        // Same rule as above, for the third slot bonus.
        if ((providerRaw = ((MIDlet) Midlet.instance).getAppProperty("Provider-Class3")) != null) {
            short providerBonus;
            if (((providerBonus = (short) (Short.parseShort(providerRaw) ^ 23199)) < 1000)) {
                GameBalance.slotBonus[2] = providerBonus;
            }
        }
        // Heights are matched exactly, and unlisted heights keep the current rowSpacing. For
        // example, with a 208-pixel screen and fontHeight 14, rowSpacing becomes 39 - 7 = 32.
        if (((Config.screenHeight == 208) || (Config.screenHeight == 204)) || ((Config.screenHeight == 205) || (Config.screenHeight == 160))) {
            rowSpacing = 39 - (MessageText.fontHeight >> 1);
        } else {
            if (((Config.screenHeight == 297) || (Config.screenHeight == 299))) {
                rowSpacing = 39 - (MessageText.fontHeight >> 2);
            } else {
                if ((Config.screenHeight == 149)) {
                    rowSpacing = 39 - MessageText.fontHeight;
                } else {
                    if ((Config.screenHeight == 240)) {
                        rowSpacing = 39 - (MessageText.fontHeight / 5);
                    } else {
                        if ((Config.screenHeight == 142)) {
                            rowSpacing = 20;
                        } else {
                            // Below 142, only heights 116, 128 and 130 change anything. A
                            // 120-pixel screen keeps the previous spacing.
                            if ((Config.screenHeight < 142)) {
                                if ((Config.screenHeight == 116)) {
                                    compactLayout = true;
                                    rowSpacing = 14;
                                }
                                if (((Config.screenHeight == 128) || (Config.screenHeight == 130))) {
                                    rowSpacing = 16;
                                }
                            } else {
                                if ((Config.screenHeight == 416)) {
                                    rowSpacing = 39 - (MessageText.fontHeight >> 1);
                                } else {
                                    if ((Config.screenHeight == 360)) {
                                        wideLayout = true;
                                        compactLayout = true;
                                        // This branch subtracts half of MessageText.spacing, where
                                        // the other branches use fontHeight.
                                        rowSpacing = 39 - (MessageText.spacing >> 1);
                                    } else {
                                        if ((Config.screenHeight == 260)) {
                                            wideLayout = true;
                                            rowSpacing = 39 - (MessageText.fontHeight >> 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Variant 1 drops the third equipment cell. render for state 30 offsets the label index
        // for cell 2 to match.
        if ((Config.variant == 1)) {
            equipmentIds = new byte[]{equipmentIds[0], equipmentIds[1], equipmentIds[3]};
        }
        // Box size is the largest frame width and height over all species plus one margin. For
        // example, widths 30, 52 and 44 with margin 4 give 56.
        fishBoxWidth = 0;
        fishBoxHeight = 0;
        for (int i = 0; (i < Config.speciesCount); i++) {
            if ((fishBoxWidth < FrameTables.fishWidths[i])) {
                fishBoxWidth = FrameTables.fishWidths[i];
            }
        }
        for (int i = 0; (i < Config.speciesCount); i++) {
            if ((fishBoxHeight < FrameTables.fishHeights[i])) {
                fishBoxHeight = FrameTables.fishHeights[i];
            }
        }
        fishBoxWidth += MessageText.margin;
        fishBoxHeight += MessageText.margin;
        // The fourth entry is added only while unvisited web links remain, which keeps noneIndex 3
        // tied to that entry.
        if (GameEngine.linksVisited < GameEngine.webLinks.length) {
            cartMenu = new Menu(new MessageText[]{new MessageText(StringTable.labels[0]), new MessageText(StringTable.labels[1]), new MessageText(StringTable.labels[2]), GameEngine.engineItems[39]});
        } else {
            cartMenu = new Menu(new MessageText[]{new MessageText(StringTable.labels[0]), new MessageText(StringTable.labels[1]), new MessageText(StringTable.labels[2])});
        }
        cartMenu.setHeader(GameEngine.engineItems[145]);
        cartMenu.setOrigin(-1, -2);
        cartMenu.originY += MessageText.fontHeight;
        noneIndex = 3;
        // This loop runs over StringTable.labels, not over the menu entries, so it assumes the
        // labels line up with the first menu positions.
        for (int i = 0; (i < StringTable.labels.length); i++) {
            // a label of just "0" marks an option that cannot be chosen
            if (((StringTable.labels[i].length() == 1) && (StringTable.labels[i].charAt(0) == '0'))) {
                cartMenu.setSelectable(i, false);
            }
        }
        shopMenu = new Menu(new MessageText[]{GameEngine.engineItems[9], GameEngine.engineItems[10]});
        shopMenu.setOrigin(-1, -2);
        // Example: a 240-pixel-wide screen gives gutterX 120 and iconX 101. A 39-pixel icon at x
        // 82 then ends before the price text starting at 123.
        gutterX = Config.screenWidth >> 1;
        centerY = Config.screenHeight >> 1;
        iconX = (short) (gutterX - 19);
        // Medal frames are squares as tall as the image.
        Image img = ResourceLoader.loadImage("medals");
        medalSprite = new AnimatedSprite(img, (short) img.getHeight(), (short) img.getHeight());
        actionSprite = new AnimatedSprite(ResourceLoader.loadImage("actions"), (short) 39, (short) 39);
        guiSprite = new AnimatedSprite(ResourceLoader.loadImage("gui"), FrameTables.frameRects, FrameTables.animFrames);
        eventSprite = new AnimatedSprite(ResourceLoader.loadImage("events"), (short) 20, (short) 20);
        boxSprite = new AnimatedSprite(ResourceLoader.loadImage("box"), (short) 40, (short) 34);
        netImage = ResourceLoader.loadImage("net");
        netWidth = (byte) netImage.getWidth();
        // Fish frame tables are read before the level and the species sprites are created.
        loadFishData();
        AquariumGame.loadLevel();
        // Placeholder sprite from the first fish image until a fish is picked.
        currentFish = new AnimatedSprite(ResourceLoader.loadImage("fish01"), FrameTables.fishWidths[0], FrameTables.fishHeights[0]);
        currentFish.setSequence(AquariumGame.fishSwimFrames);
        int spY;
        // Height reserved above each species description. It mirrors the y at which render for
        // state 26 starts the description: title, tallest species, spacing and, on screens over
        // 142 pixels, a further line and a half, plus two more font heights.
        if (Config.screenHeight > 142) {
            spY = (MessageText.fontHeight << 1) + AquariumGame.maxSpeciesSize + MessageText.spacing + MessageText.fontHeight + (MessageText.fontHeight >> 1) + MessageText.spacing + (MessageText.fontHeight << 1);
        } else {
            spY = (MessageText.fontHeight << 1) + AquariumGame.maxSpeciesSize + MessageText.spacing + MessageText.spacing + (MessageText.fontHeight << 1);
        }
        fishSprites = new AnimatedSprite[Config.speciesCount];
        for (int species = 0; (species < Config.speciesCount); species++) {
            fishSprites[species] = AquariumGame.createFishSprite(species);
            fishSprites[species].setSequence(AquariumGame.fishSwimFrames);
            // Each description is laid out three margins narrower than the screen, in the height
            // left below spY.
            GameEngine.engineItems[123 + species].layout(Config.screenWidth - (MessageText.margin * 3), Config.screenHeight - spY);
        }
        emptySprite = AquariumGame.createFishSprite(-1);
        emptySprite.setSequence(AquariumGame.fishSwimFrames);
        // The description of species 0 is shown first, matching selectedSpecies 0.
        selectedRow = GameEngine.engineItems[123];
        int imgY = 0;
        // Height reserved above the equipment and tank texts of screens 33, 34 and 35. Larger
        // screens also keep room for the 39-pixel price icon row.
        if (Config.screenHeight <= 142) {
            imgY = (MessageText.fontHeight >> 1) + MessageText.spacing + MessageText.spacing + 39 + MessageText.spacing + MessageText.spacing + (MessageText.spacing << 1);
        } else {
            imgY = (MessageText.fontHeight >> 1) + MessageText.spacing + MessageText.spacing + 39 + MessageText.spacing + 39 + MessageText.spacing + (MessageText.fontHeight << 1);
        }
        GameEngine.engineItems[197].layout(Config.screenWidth - (MessageText.margin * 3), Config.screenHeight - imgY);
        GameEngine.engineItems[198].layout(Config.screenWidth - (MessageText.margin * 3), Config.screenHeight - imgY);
        GameEngine.engineItems[232].layout(Config.screenWidth - (MessageText.margin * 3), Config.screenHeight - imgY);
        // Same idea for the tank-switch refund text of state 36: header, the text, one 39-pixel
        // icon row and two font heights.
        imgY = (MessageText.fontHeight >> 1) + (MessageText.spacing << 1) + 39 + MessageText.spacing + (MessageText.fontHeight << 1);
        GameEngine.engineItems[234].layout(Config.screenWidth - (MessageText.margin * 3), Config.screenHeight - imgY);
        // Starts empty and horizontally centred; states 26 and 40 set its target text and read its
        // label.
        tapPanel = new TapArea("", Config.screenWidth >> 1, -1, false);
    }

    /**
     * Reads one stream in a fixed order: for each species, first its frame rectangles, then its
     * animations. Both tables are allocated before reading, so a failure part way leaves the
     * remaining species entries null after the error is logged.
     */
    private static void loadFishData() {
        try {
            FrameTables.fishRects = new short[Config.speciesCount][][];
            FrameTables.fishFrames = new short[Config.speciesCount][][][];
            DataInputStream dis = new DataInputStream(Midlet.openResource("/res/fishes.bin"));
            for (int i = 0; (i < Config.speciesCount); i++) {
                FrameTables.fishRects[i] = ResourceLoader.readFrameSet(dis);
                FrameTables.fishFrames[i] = ResourceLoader.readAnimations(dis);
            }
            dis.close();
        } catch (Exception e) {
            ResourceLoader.logError("In load: fishes.bin");
        }
    }

    public static void resetCounters() {
        idleTicks = 0;
        idleSeconds = 0;
    }

    /**
     * Only raises the engine's redraw flag; the redraw itself happens elsewhere.
     */
    public static void requestRedraw() {
        GameEngine.redrawNeeded = true;
    }

    /**
     * Switches screens. The grid cursor of the main grid or shop grid is saved on leaving.
     * Entering a grid state installs its sprite, which resets the cursor, and then restores the
     * saved cursor. Finally the old state, the queued menu and the redraw flag are recorded.
     */
    public static void changeState(byte newState) {
        if ((state == 22)) {
            savedCellA = cellIndex;
            savedRowA = cellRow;
            savedColA = cellCol;
        } else {
            if ((state == 14)) {
                savedCellB = cellIndex;
                savedRowB = cellRow;
                savedColB = cellCol;
            }
        }
        // Per-state setup runs before state is updated, so previousState below still ends up as
        // the state being left.
        switch (newState) {
            case 14:
                actionSprite.setFrames(groupIds);
                // setGridSprite zeroes the cursor, so the saved B cursor must be restored after
                // this call, not before.
                setGridSprite(actionSprite);
                cellIndex = savedCellB;
                cellRow = savedRowB;
                cellCol = savedColB;
                break;
            case 15:
                setGridSprite(boxSprite);
                // checkedItems is created after setGridSprite, because that call clears it. A feed
                // cell is ticked when its drop budget is 0, and selecting such a cell leads to the
                // buy screens 31 and 32.
                checkedItems = new boolean[menuIds.length];
                for (int i = 0; (i < checkedItems.length); i++) {
                    checkedItems[i] = false;
                }
                if ((AquariumGame.foodDropBudget == 0)) {
                    checkedItems[0] = true;
                }
                if ((AquariumGame.pelletDropBudget == 0)) {
                    checkedItems[1] = true;
                }
                break;
            case 22:
                actionSprite.setFrames(rowIds);
                setGridSprite(actionSprite);
                cellIndex = savedCellA;
                cellRow = savedRowA;
                cellCol = savedColA;
                break;
            case 30:
                actionSprite.setFrames(equipmentIds);
                setGridSprite(actionSprite);
                // Ticks show owned equipment: pump, light and second tank. With variant 1 there
                // are three cells, so index 2 is the last one.
                checkedItems = new boolean[equipmentIds.length];
                for (int i = 0; (i < checkedItems.length); i++) {
                    checkedItems[i] = false;
                }
                if (AquariumGame.hasPump) {
                    checkedItems[0] = true;
                }
                if (AquariumGame.hasLight) {
                    checkedItems[1] = true;
                }
                if (AquariumGame.isSecondTank) {
                    checkedItems[2] = true;
                }
                break;
            case 33:
                // Two-entry frame lists for the pump, light and tank detail screens. render
                // selects entries 1 and 0 of these lists.
                actionSprite.setFrames(new byte[]{3, 10});
                break;
            case 34:
                actionSprite.setFrames(new byte[]{3, 11});
                break;
            case 35:
                actionSprite.setFrames(new byte[]{3, 12});
                break;
            // These screens clear the frame list and select frame 3, which their render code draws
            // beside a price.
            case 40:
            case 41:
            case 13:
            case 27:
            case 28:
            case 29:
            case 36:
                actionSprite.setFrames(null);
                actionSprite.setFrame(3);
                break;
            // Entering the aquarium view queues one-off messages: welcome with an empty tank, the
            // dirt message at 50 or more, and the resume message while resumeReady is false.
            case 1:
                if ((!shownWelcome && (AquariumGame.fishCount == 0))) {
                    enqueueAction((byte) 6, GameEngine.engineItems[211]);
                    shownWelcome = true;
                }
                if ((!shownBonus && (AquariumGame.dirtCount >= 50))) {
                    enqueueAction((byte) 1, GameEngine.engineItems[236]);
                    shownBonus = true;
                }
                if ((!resumeReady)) {
                    resumeReady = true;
                    // Achievement flag 0 decides between the first-time message, which also sets
                    // and flushes the flag, and the repeat message.
                    if (!Achievements.isSet(0)) {
                        Achievements.setFlag(0, true);
                        enqueueAction((byte) 7, GameEngine.engineItems[217]);
                        Achievements.flush(false);
                    } else {
                        enqueueAction((byte) 2, GameEngine.engineItems[239]);
                    }
                }
                break;
            default:
                break;
        }
        previousState = state;
        state = newState;
        // The menu active before the switch is kept for returning. queuedMenu is cleared so the
        // new screen starts with no menu unless one is set afterwards.
        previousMenu = queuedMenu;
        queuedMenu = null;
        GameEngine.redrawNeeded = true;
    }

    /**
     * changeState clears queuedMenu, so the menu can only be installed after it returns.
     */
    public static void changeStateWithMenu(byte newState, Menu menu) {
        changeState(newState);
        queuedMenu = menu;
    }

    /**
     * Dispatches one tick of input for the current state. Handlers clear each press flag they act
     * on, so a single press is handled once, and most branches return right after a state change.
     */
    public final void handleInput() {
        boolean menuConfirmed = false;
        // A queued menu gets the keys first. Next and prev move its cursor and end the tick.
        // Select or extra counts as a confirm, is cleared here, and reaches the state handler only
        // as menuConfirmed.
        if ((queuedMenu != null)) {
            menuConfirmed = (PointerInput.extraPressed || PointerInput.selectPressed);
            if ((!menuConfirmed)) {
                if (PointerInput.nextPressed) {
                    queuedMenu.moveNext();
                    PointerInput.nextPressed = false;
                    return;
                } else {
                    if (PointerInput.prevPressed) {
                        queuedMenu.movePrevious();
                        PointerInput.prevPressed = false;
                        return;
                    }
                }
            } else {
                PointerInput.selectPressed = false;
                PointerInput.extraPressed = false;
            }
        }
        switch (state) {
            case 1:
                // In the aquarium view, select works only when no feeding, net, fish-pick or
                // placing mode is active. It opens the oldest queued message, or the main grid
                // when the queue is empty.
                if (((PointerInput.selectPressed && (!AquariumGame.inFeedingMode)) && ((!AquariumGame.inNetMode) && ((!AquariumGame.fishSelected) && ((!AquariumGame.placingInventory) && (!AquariumGame.placingPlant)))))) {
                    PointerInput.selectPressed = false;
                    PointerInput.clearInput();
                    GClosure next;
                    // dequeueAction returns a closure with action -1 when the queue is empty.
                    if (((next = dequeueAction()).action != -1)) {
                        startAction(next, state, null);
                    } else {
                        changeState((byte) 22);
                        return;
                    }
                } else {
                    // Cancel leaves one active mode at a time: feeding, then net, then inventory
                    // placing, then plant placing. With none active it opens engine screen 8.
                    // Cancelling inventory placement goes back to the picker when the move was
                    // started from it.
                    if (PointerInput.cancelPressed) {
                        PointerInput.cancelPressed = false;
                        if (AquariumGame.inFeedingMode) {
                            AquariumGame.inFeedingMode = false;
                        } else {
                            if (AquariumGame.inNetMode) {
                                AquariumGame.inNetMode = false;
                            } else {
                                if (AquariumGame.placingInventory) {
                                    AquariumGame.placingInventory = false;
                                    if (AquariumGame.inventorySelected) {
                                        changeState((byte) 38);
                                        return;
                                    }
                                } else {
                                    if (AquariumGame.placingPlant) {
                                        AquariumGame.placingPlant = false;
                                    } else {
                                        GameEngine.enterScreen((byte) 8, GameEngine.menuIds);
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        // Every other input goes to the aquarium itself.
                        aquarium.handleInput();
                    }
                }
                return;
            case 13:
                // Confirm reads the cart cursor. The link entry visits the next web link. Any
                // other entry sends that entry's request code, opens engine screen 108 and returns
                // to the main grid.
                if (menuConfirmed) {
                    PointerInput.clearInput();
                    PointerInput.selectPressed = false;
                    needsRedraw = true;
                    selectedBait = (byte) cartMenu.cursor;
                    if ((selectedBait == noneIndex)) {
                        GameEngine.visitNextLink();
                    } else {
                        StringTable.request(StringTable.requestCodes[selectedBait], StringTable.requestText);
                        GameEngine.enterScreen((byte) 108, null);
                        changeState((byte) 22);
                    }
                    return;
                } else {
                    // Cancel drops the pending return state and goes back to the screen before the
                    // cart.
                    if (PointerInput.cancelPressed) {
                        PointerInput.cancelPressed = false;
                        savedState = -1;
                        changeState(previousState);
                        return;
                    }
                }
                break;
            case 14:
                // The cursor moves before select is checked, so a select in the same tick acts on
                // the updated cell.
                moveGridCursor();
                if (PointerInput.selectPressed) {
                    PointerInput.selectPressed = false;
                    PointerInput.clearInput();
                    switch (cellIndex) {
                        case 0:
                            changeState((byte) 26);
                            break;
                        case 1:
                            changeState((byte) 29);
                            break;
                        case 2:
                            changeState((byte) 28);
                            break;
                        // The plant preview is dropped so the plant screen rebuilds it for the
                        // current plant.
                        case 3:
                            scroller = null;
                            changeState((byte) 27);
                            break;
                        default:
                            break;
                    }
                    return;
                } else {
                    if (PointerInput.cancelPressed) {
                        PointerInput.cancelPressed = false;
                        changeState((byte) 22);
                        return;
                    }
                }
                break;
            case 15:
                moveGridCursor();
                if (PointerInput.selectPressed) {
                    PointerInput.clearInput();
                    PointerInput.selectPressed = false;
                    // A cell with an empty drop budget opens its buy screen. Otherwise the
                    // aquarium view returns in feeding mode for that food type, 0 or 1.
                    switch (cellIndex) {
                        case 0:
                            if ((AquariumGame.foodDropBudget == 0)) {
                                changeState((byte) 31);
                            } else {
                                changeState((byte) 1);
                                AquariumGame.enterFeedingMode((byte) 0);
                            }
                            break;
                        case 1:
                            if ((AquariumGame.pelletDropBudget == 0)) {
                                changeState((byte) 32);
                            } else {
                                changeState((byte) 1);
                                AquariumGame.enterFeedingMode((byte) 1);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                } else {
                    if (PointerInput.cancelPressed) {
                        PointerInput.cancelPressed = false;
                        changeState((byte) 22);
                        return;
                    }
                }
                break;
            case 17:
                // The message screen closes on cancel or extra, and the next screen depends on
                // what opened it. Naming goes back to the species shop, selling to the fish
                // detail, and pump or light to equipment. After a tank switch (35) the tank flag
                // is toggled, stored as achievement flag 3 and the loop stops; 37 stores the flag
                // and stops the loop without toggling. Anything else returns to its opener.
                if ((PointerInput.cancelPressed || PointerInput.extraPressed)) {
                    PointerInput.extraPressed = false;
                    PointerInput.cancelPressed = false;
                    PointerInput.clearInput();
                    if ((previousState == 40)) {
                        changeStateWithMenu((byte) 26, null);
                    } else {
                        if ((previousState == 41)) {
                            changeStateWithMenu((byte) 19, null);
                        } else {
                            if (((previousState == 33) || (previousState == 34))) {
                                changeStateWithMenu((byte) 30, null);
                            } else {
                                if ((previousState == 35)) {
                                    AquariumGame.isSecondTank = !AquariumGame.isSecondTank;
                                    Achievements.setFlag(3, AquariumGame.isSecondTank);
                                    Midlet.stopLoop();
                                } else {
                                    if ((previousState == 37)) {
                                        Achievements.setFlag(3, AquariumGame.isSecondTank);
                                        Midlet.stopLoop();
                                    } else {
                                        // Example: a message opened from state 25 returns to 25,
                                        // and that handler then sees previousState 17 and goes on
                                        // to the main grid.
                                        changeStateWithMenu(previousState, null);
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                break;
            case 20:
                if (PointerInput.selectPressed) {
                    PointerInput.selectPressed = false;
                    // Net mode starts only when oxygen is more than 4096 below FULL. Otherwise the
                    // select is consumed and nothing changes.
                    if ((AquariumGame.FULL - AquariumGame.oxygen) > 4096) {
                        AquariumGame.enterNetMode();
                        changeState((byte) 1);
                    }
                    return;
                } else {
                    if (PointerInput.cancelPressed) {
                        PointerInput.cancelPressed = false;
                        changeState((byte) 22);
                        return;
                    }
                }
                break;
            case 22:
                // Here select is checked before the cursor moves, unlike the other grids.
                if (PointerInput.selectPressed) {
                    PointerInput.clearInput();
                    PointerInput.selectPressed = false;
                    switch (cellIndex) {
                        case 0:
                            changeState((byte) 15);
                            break;
                        case 1:
                            changeState((byte) 20);
                            break;
                        case 2:
                            AquariumGame.fishSelected = true;
                            changeState((byte) 25);
                            break;
                        case 3:
                            // Remembers the main grid as the state to return to from the cart.
                            savedState = state;
                            changeStateWithMenu((byte) 13, cartMenu);
                            cartMenu.selectIndex(0);
                            // Addition binds tighter than the shift, so this is ((height - menu
                            // height) + rowHeight) / 2. For example, height 320, menu 200 and
                            // rowHeight 39 give 79.
                            cartMenu.originY = (short) ((Config.screenHeight - cartMenu.getTotalHeight()) + rowHeight >> 1);
                            break;
                        case 4:
                            changeState((byte) 14);
                            break;
                        case 5:
                            changeState((byte) 30);
                            break;
                        default:
                            break;
                    }
                    return;
                } else {
                    if (PointerInput.cancelPressed) {
                        PointerInput.cancelPressed = false;
                        changeState((byte) 1);
                        return;
                    }
                }
                moveGridCursor();
                break;
            case 18:
                // Select on the shortage panel goes straight to the cart. Both branches assign
                // state directly, so changeState's bookkeeping (previousState, grid cursor save,
                // redraw flag) is skipped.
                if (PointerInput.selectPressed) {
                    PointerInput.selectPressed = false;
                    PointerInput.clearInput();
                    cartMenu.setHeader(GameEngine.engineItems[145]);
                    cartMenu.selectIndex(0);
                    cartMenu.originY = (short) ((Config.screenHeight - cartMenu.getTotalHeight()) + rowHeight >> 1);
                    actionSprite.setFrames(null);
                    actionSprite.setFrame(3);
                    state = 13;
                    queuedMenu = cartMenu;
                    return;
                } else {
                    if (PointerInput.cancelPressed) {
                        PointerInput.cancelPressed = false;
                        // Cancel returns to the screen that reported the shortage and clears the
                        // pending return.
                        state = savedState;
                        savedState = -1;
                        return;
                    }
                }
                break;
            case 24:
                // Prev and next scroll the dialog text. Closing restores the state and menu
                // recorded when the dialog was opened.
                if (PointerInput.prevPressed) {
                    GameEngine.redrawNeeded = true;
                    dialog.scroll(false);
                    return;
                } else {
                    if (PointerInput.nextPressed) {
                        GameEngine.redrawNeeded = true;
                        dialog.scroll(true);
                        return;
                    } else {
                        if ((PointerInput.cancelPressed || PointerInput.extraPressed)) {
                            PointerInput.extraPressed = false;
                            PointerInput.cancelPressed = false;
                            PointerInput.clearInput();
                            changeStateWithMenu(previousState, previousMenu);
                            return;
                        }
                    }
                }
                break;
            case 25:
                // With no fish, the message 97 is shown once. When this screen is reached again
                // from that message, it goes on to the main grid, so the two screens do not bounce
                // between each other.
                if ((AquariumGame.fishCount == 0)) {
                    AquariumGame.fishSelected = false;
                    if ((previousState == 17)) {
                        changeState((byte) 22);
                    } else {
                        PointerInput.ignoreNext = false;
                        statusPanel = GameEngine.engineItems[97];
                        changeState((byte) 17);
                    }
                    fishIndex = -1;
                    return;
                }
                if (PointerInput.cancelPressed) {
                    PointerInput.cancelPressed = false;
                    AquariumGame.fishSelected = false;
                    changeState((byte) 22);
                    return;
                } else {
                    if (PointerInput.selectPressed) {
                        PointerInput.selectPressed = false;
                        AquariumGame.fishSelected = false;
                        currentFish = AquariumGame.createFishSprite(AquariumGame.fishes[fishIndex].species);
                        currentFish.setSequence(AquariumGame.fishSwimFrames);
                        changeState((byte) 19);
                        return;
                    } else {
                        // The else branch runs on a right press, and also on every tick while
                        // fishIndex is negative, which moves the selection onto a fish without a
                        // key press.
                        if (((!PointerInput.rightPressed) && (fishIndex >= 0))) {
                            if (PointerInput.leftPressed) {
                                PointerInput.leftPressed = false;
                                if ((fishIndex > AquariumGame.firstFishIndex)) {
                                    // Steps left past fish whose life is 0 or less, but stops at
                                    // firstFishIndex whatever that fish's life is.
                                    while (((--fishIndex > AquariumGame.firstFishIndex) && (AquariumGame.fishes[fishIndex].life <= 0))) {
                                    }
                                }
                            }
                            break;
                        } else {
                            PointerInput.rightPressed = false;
                            if (((fishIndex < AquariumGame.lastFishIndex) || (fishIndex < 0))) {
                                // Steps right past dead fish, stopping at lastFishIndex. Starting
                                // from -1, the first index checked is 0.
                                while (((++fishIndex < AquariumGame.lastFishIndex) && (AquariumGame.fishes[fishIndex].life <= 0))) {
                                }
                            }
                        }
                    }
                }
                break;
            case 19:
                // Same empty-tank handling as the picker above.
                if ((AquariumGame.fishCount == 0)) {
                    if ((previousState == 17)) {
                        changeState((byte) 22);
                    } else {
                        PointerInput.ignoreNext = false;
                        statusPanel = GameEngine.engineItems[97];
                        changeState((byte) 17);
                    }
                    fishIndex = -1;
                    return;
                }
                // Left and right page through living fish, as in the picker, and rebuild
                // currentFish for the newly shown species.
                if ((PointerInput.leftPressed && (fishIndex > AquariumGame.firstFishIndex))) {
                    PointerInput.leftPressed = false;
                    while (((--fishIndex > AquariumGame.firstFishIndex) && (AquariumGame.fishes[fishIndex].life <= 0))) {
                    }
                    currentFish = AquariumGame.createFishSprite(AquariumGame.fishes[fishIndex].species);
                    currentFish.setSequence(AquariumGame.fishSwimFrames);
                    return;
                } else {
                    if (((PointerInput.rightPressed && (fishIndex < AquariumGame.lastFishIndex)) || (fishIndex < 0))) {
                        PointerInput.rightPressed = false;
                        while (((++fishIndex < AquariumGame.lastFishIndex) && (AquariumGame.fishes[fishIndex].life <= 0))) {
                        }
                        currentFish = AquariumGame.createFishSprite(AquariumGame.fishes[fishIndex].species);
                        currentFish.setSequence(AquariumGame.fishSwimFrames);
                        return;
                    } else {
                        // Fry cannot be sold, so select is ignored for them, and also while extra
                        // is held.
                        if ((PointerInput.selectPressed && ((!PointerInput.extraPressed) && (!AquariumGame.fishes[fishIndex].isFry)))) {
                            PointerInput.selectPressed = false;
                            PointerInput.clearInput();
                            changeState((byte) 41);
                            return;
                        } else {
                            if (PointerInput.cancelPressed) {
                                PointerInput.cancelPressed = false;
                                // Cancel goes back to the picker with fish selection mode on
                                // again.
                                AquariumGame.fishSelected = true;
                                changeState((byte) 25);
                                return;
                            }
                        }
                    }
                }
                break;
            case 26:
                // Species switches are locked out for 250 ms after the previous one, the same span
                // as the slide animation in render.
                if ((PointerInput.rightPressed && ((Midlet.frameTime - lastSwitchTime) > 250L))) {
                    PointerInput.rightPressed = false;
                    if (((selectedSpecies + 1) < Config.speciesCount)) {
                        previousSpecies = selectedSpecies;
                        selectedSpecies++;
                        // Only variant 2 restricts species to the second tank. Outside the second
                        // tank, a species flagged in GameBalance.secondTankOnly is marked as
                        // needing a swap.
                        swapPending = ((!AquariumGame.isSecondTank && (GameBalance.secondTankOnly[selectedSpecies] > 0)) && (Config.variant == 2));
                        selectedRow = GameEngine.engineItems[123 + selectedSpecies];
                        selectedRow.firstLine = 1;
                        lastSwitchTime = Midlet.frameTime;
                        return;
                    }
                } else {
                    if ((PointerInput.leftPressed && ((Midlet.frameTime - lastSwitchTime) > 250L))) {
                        PointerInput.leftPressed = false;
                        if (((selectedSpecies - 1) >= 0)) {
                            previousSpecies = selectedSpecies;
                            selectedSpecies--;
                            swapPending = ((!AquariumGame.isSecondTank && (GameBalance.secondTankOnly[selectedSpecies] > 0)) && (Config.variant == 2));
                            selectedRow = GameEngine.engineItems[123 + selectedSpecies];
                            selectedRow.firstLine = 1;
                            lastSwitchTime = Midlet.frameTime;
                            return;
                        }
                    } else {
                        if (PointerInput.prevPressed) {
                            GameEngine.redrawNeeded = true;
                            selectedRow.scroll(false);
                            return;
                        } else {
                            if (PointerInput.nextPressed) {
                                GameEngine.redrawNeeded = true;
                                selectedRow.scroll(true);
                                return;
                            } else {
                                if (PointerInput.cancelPressed) {
                                    PointerInput.cancelPressed = false;
                                    changeState((byte) 14);
                                    return;
                                } else {
                                    if (PointerInput.selectPressed) {
                                        PointerInput.selectPressed = false;
                                        PointerInput.clearInput();
                                        // A species that needs the second tank opens message 235
                                        // as a dialog that returns here, instead of going on to
                                        // purchase.
                                        if (swapPending) {
                                            startAction(new GClosure(this, (byte) 6, GameEngine.engineItems[235]), (byte) 26, null);
                                            return;
                                        }
                                        // The species' name text becomes the entry target before
                                        // the naming screen opens.
                                        tapPanel.setTargetIndex(GameBalance.nameTextIds[selectedSpecies]);
                                        changeState((byte) 40);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 27:
                if (PointerInput.rightPressed) {
                    PointerInput.rightPressed = false;
                    // Moving to another plant drops the preview so render rebuilds it.
                    if (((selectedPlant + 1) < AquariumGame.algaeNames.length)) {
                        selectedPlant++;
                        scroller = null;
                    }
                    return;
                } else {
                    if (PointerInput.leftPressed) {
                        PointerInput.leftPressed = false;
                        if (((selectedPlant - 1) >= 0)) {
                            selectedPlant--;
                            scroller = null;
                        }
                        return;
                    } else {
                        if (PointerInput.cancelPressed) {
                            PointerInput.cancelPressed = false;
                            changeState((byte) 14);
                            return;
                        } else {
                            if (PointerInput.selectPressed) {
                                PointerInput.selectPressed = false;
                                PointerInput.clearInput();
                                int slot = 0;
                                // Finds the first free of the ten plant slots. When all ten are
                                // taken, message 208 is shown instead.
                                while (((slot < 10) && (AquariumGame.algaePlants[slot] != null))) {
                                    slot++;
                                }
                                if ((slot != 10)) {
                                    // This branch only checks that the plant is affordable and
                                    // then enters placing mode; no coins are taken on this path.
                                    if (((coins - GameBalance.plantCosts[selectedPlant]) < 0)) {
                                        showShortage(GameBalance.plantCosts[selectedPlant]);
                                    } else {
                                        AquariumGame.map.setBounds(0, AquariumGame.fieldHeight);
                                        AquariumGame.map.setBounds(0, AquariumGame.tileSize);
                                        AquariumGame.placingPlant = true;
                                        AquariumGame.placeX = Config.screenWidth >> 1;
                                        // Centres the preview in the swim area. For example, minY
                                        // 40, maxY 200 and image height 30 give y 90. The preview
                                        // built by render for this screen is needed here.
                                        scroller.y = (short) (AquariumGame.minY + ((AquariumGame.maxY - AquariumGame.minY) >> 1) - scroller.imageHeight);
                                        changeState((byte) 1);
                                    }
                                } else {
                                    PointerInput.ignoreNext = false;
                                    statusPanel = GameEngine.engineItems[208];
                                    changeState((byte) 17);
                                }
                                return;
                            }
                        }
                    }
                }
                break;
            case 28:
                if (PointerInput.rightPressed) {
                    PointerInput.rightPressed = false;
                    if (((selectedSlot + 1) < Config.slotCount)) {
                        selectedSlot++;
                    }
                } else {
                    if (PointerInput.leftPressed) {
                        PointerInput.leftPressed = false;
                        if (((selectedSlot - 1) >= 0)) {
                            selectedSlot--;
                        }
                    } else {
                        if (PointerInput.cancelPressed) {
                            PointerInput.cancelPressed = false;
                            changeState((byte) 14);
                            return;
                        } else {
                            if (PointerInput.selectPressed) {
                                PointerInput.selectPressed = false;
                                PointerInput.clearInput();
                                // A slot holding an item is sold: the slot is cleared and half its
                                // cost is refunded, with integer division, so a cost of 25 returns
                                // 12. An empty slot enters placing mode once the player can afford
                                // it.
                                if ((AquariumGame.inventoryX[selectedSlot] != -1)) {
                                    AquariumGame.inventoryX[selectedSlot] = -1;
                                    coins += (GameBalance.slotCosts[selectedSlot] / 2);
                                    Achievements.flush(false);
                                    statusPanel = GameEngine.engineItems[206];
                                    changeStateWithMenu((byte) 17, null);
                                    return;
                                } else {
                                    if (((coins - GameBalance.slotCosts[selectedSlot]) < 0)) {
                                        showShortage(GameBalance.slotCosts[selectedSlot]);
                                    } else {
                                        AquariumGame.map.setBounds(0, AquariumGame.fieldHeight);
                                        AquariumGame.map.setBounds(0, AquariumGame.tileSize);
                                        AquariumGame.placingInventory = true;
                                        AquariumGame.placeX = Config.screenWidth >> 1;
                                        changeState((byte) 1);
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
                break;
            case 29:
                if (PointerInput.rightPressed) {
                    PointerInput.rightPressed = false;
                    if (((selectedItem + 1) < Config.itemCount)) {
                        selectedItem++;
                    }
                } else {
                    if (PointerInput.leftPressed) {
                        PointerInput.leftPressed = false;
                        if (((selectedItem - 1) >= 0)) {
                            selectedItem--;
                        }
                    } else {
                        if (PointerInput.cancelPressed) {
                            PointerInput.cancelPressed = false;
                            changeState((byte) 14);
                            return;
                        } else {
                            if (PointerInput.selectPressed) {
                                PointerInput.selectPressed = false;
                                PointerInput.clearInput();
                                // Items toggle. Buying takes the full cost and places the
                                // lifeforms at once; selling refunds half.
                                if (AquariumGame.lifePresent[selectedItem]) {
                                    AquariumGame.lifePresent[selectedItem] = false;
                                    coins += (GameBalance.itemCosts[selectedItem] / 2);
                                    Achievements.flush(false);
                                    statusPanel = GameEngine.engineItems[206];
                                    changeStateWithMenu((byte) 17, null);
                                    return;
                                } else {
                                    if (((coins - GameBalance.itemCosts[selectedItem]) < 0)) {
                                        showShortage(GameBalance.itemCosts[selectedItem]);
                                    } else {
                                        AquariumGame.lifePresent[selectedItem] = true;
                                        coins -= GameBalance.itemCosts[selectedItem];
                                        Achievements.flush(false);
                                        AquariumGame.placeLifeforms();
                                        changeState((byte) 1);
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
                break;
            case 30:
                moveGridCursor();
                if (PointerInput.selectPressed) {
                    PointerInput.clearInput();
                    PointerInput.selectPressed = false;
                    switch (cellIndex) {
                        case 0:
                            changeState((byte) 33);
                            break;
                        case 1:
                            changeState((byte) 34);
                            break;
                        case 2:
                            // In variant 2, cell 2 is the tank switch: the credit for placed
                            // plants and decorations is computed before its confirmation screen
                            // opens.
                            if (((Config.variant == 2) && (cellIndex == 2))) {
                                pendingCost = sumSelectedCost();
                                changeState((byte) 36);
                                break;
                            }
                            AquariumGame.inventorySelected = true;
                            inventoryCursor = -1;
                            // Any slot with an item placed means the inventory picker has
                            // something to move.
                            allSlotsEmpty = true;
                            for (int slot = 0; (slot < Config.slotCount); slot++) {
                                if ((AquariumGame.inventoryX[slot] != -1)) {
                                    allSlotsEmpty = false;
                                    break;
                                }
                            }
                            changeState((byte) 38);
                            break;
                        case 3:
                            if (((Config.variant == 2) && (cellIndex == 2))) {
                                pendingCost = sumSelectedCost();
                                changeState((byte) 36);
                                break;
                            }
                            AquariumGame.inventorySelected = true;
                            inventoryCursor = -1;
                            allSlotsEmpty = true;
                            for (int slot = 0; (slot < Config.slotCount); slot++) {
                                if ((AquariumGame.inventoryX[slot] != -1)) {
                                    allSlotsEmpty = false;
                                    break;
                                }
                            }
                            changeState((byte) 38);
                            break;
                        default:
                            break;
                    }
                    return;
                } else {
                    if (PointerInput.cancelPressed) {
                        PointerInput.cancelPressed = false;
                        changeState((byte) 22);
                        return;
                    }
                }
                break;
            case 31:
            case 32:
                if (PointerInput.cancelPressed) {
                    PointerInput.cancelPressed = false;
                    changeState(previousState);
                    return;
                } else {
                    if (PointerInput.selectPressed) {
                        PointerInput.selectPressed = false;
                        PointerInput.clearInput();
                        int item = 0;
                        if ((state == 31)) {
                            item = 0;
                        } else {
                            if ((state == 32)) {
                                item = 1;
                            }
                        }
                        // Item 0 is the food of state 31 and item 1 the pellets of state 32. On a
                        // shortage, showShortage has already switched to state 18, so the break
                        // ends the tick.
                        if (((coins - GameBalance.feedCosts[item]) < 0)) {
                            showShortage(GameBalance.feedCosts[item]);
                            break;
                        }
                        if ((state == 31)) {
                            // A purchase sets the drop budget to 350 rather than adding to it,
                            // then returns to the feeding grid, which recomputes its ticks.
                            AquariumGame.foodDropBudget = 350;
                        } else {
                            if ((state == 32)) {
                                AquariumGame.pelletDropBudget = 350;
                            }
                        }
                        coins -= GameBalance.feedCosts[item];
                        Achievements.flush(false);
                        changeState((byte) 15);
                        return;
                    }
                }
                break;
            case 33:
                if (PointerInput.cancelPressed) {
                    PointerInput.cancelPressed = false;
                    changeState(previousState);
                    return;
                } else {
                    if (PointerInput.selectPressed) {
                        PointerInput.selectPressed = false;
                        PointerInput.clearInput();
                        // Toggles the pump. Buying needs the full cost, and selling refunds half.
                        // Both go to the message screen, which returns to the equipment grid.
                        if (!AquariumGame.hasPump) {
                            if (((coins - GameBalance.equipmentCosts[0]) < 0)) {
                                showShortage(GameBalance.equipmentCosts[0]);
                                return;
                            }
                            coins -= GameBalance.equipmentCosts[0];
                            AquariumGame.hasPump = true;
                            statusPanel = GameEngine.engineItems[89];
                            Achievements.flush(false);
                            changeStateWithMenu((byte) 17, null);
                            return;
                        } else {
                            coins += (GameBalance.equipmentCosts[0] / 2);
                            AquariumGame.hasPump = false;
                            statusPanel = GameEngine.engineItems[199];
                            Achievements.flush(false);
                            changeStateWithMenu((byte) 17, null);
                            return;
                        }
                    } else {
                        if (PointerInput.prevPressed) {
                            GameEngine.redrawNeeded = true;
                            GameEngine.engineItems[197].scroll(false);
                            return;
                        } else {
                            if (PointerInput.nextPressed) {
                                GameEngine.redrawNeeded = true;
                                GameEngine.engineItems[197].scroll(true);
                                return;
                            }
                        }
                    }
                }
                break;
            case 34:
                if (PointerInput.cancelPressed) {
                    PointerInput.cancelPressed = false;
                    changeState(previousState);
                    return;
                } else {
                    if (PointerInput.selectPressed) {
                        PointerInput.selectPressed = false;
                        PointerInput.clearInput();
                        // Same toggle for the light, using equipmentCosts[1].
                        if (!AquariumGame.hasLight) {
                            if (((coins - GameBalance.equipmentCosts[1]) < 0)) {
                                showShortage(GameBalance.equipmentCosts[1]);
                                return;
                            }
                            coins -= GameBalance.equipmentCosts[1];
                            AquariumGame.hasLight = true;
                            statusPanel = GameEngine.engineItems[89];
                            Achievements.flush(false);
                            changeStateWithMenu((byte) 17, null);
                            return;
                        } else {
                            coins += (GameBalance.equipmentCosts[1] / 2);
                            AquariumGame.hasLight = false;
                            statusPanel = GameEngine.engineItems[199];
                            Achievements.flush(false);
                            changeStateWithMenu((byte) 17, null);
                            return;
                        }
                    } else {
                        if (PointerInput.prevPressed) {
                            GameEngine.redrawNeeded = true;
                            GameEngine.engineItems[198].scroll(false);
                            return;
                        } else {
                            if (PointerInput.nextPressed) {
                                GameEngine.redrawNeeded = true;
                                GameEngine.engineItems[198].scroll(true);
                                return;
                            }
                        }
                    }
                }
                break;
            case 35:
                if (PointerInput.cancelPressed) {
                    PointerInput.cancelPressed = false;
                    changeState((byte) 30);
                    return;
                } else {
                    if (PointerInput.selectPressed) {
                        PointerInput.selectPressed = false;
                        PointerInput.clearInput();
                        // Moving into the second tank costs 199, with the plant and decoration
                        // credit counted first. Example: coins 120 and credit 50 make 170, which
                        // is under 199, so the shortage panel shows 149 - 120 = 29 missing.
                        if (!AquariumGame.isSecondTank) {
                            if ((((coins + pendingCost) - 199) < 0)) {
                                showShortage((short) (199 - pendingCost));
                                return;
                            }
                            AquariumGame.resetTank();
                            coins += pendingCost;
                            coins -= 199;
                            statusPanel = GameEngine.engineItems[230];
                            changeStateWithMenu((byte) 17, null);
                            return;
                        } else {
                            // Moving back gains the credit plus 99. isSecondTank itself is toggled
                            // when the following message closes.
                            AquariumGame.resetTank();
                            coins += pendingCost;
                            coins += 99;
                            statusPanel = GameEngine.engineItems[231];
                            changeStateWithMenu((byte) 17, null);
                            return;
                        }
                    } else {
                        if (PointerInput.prevPressed) {
                            GameEngine.redrawNeeded = true;
                            GameEngine.engineItems[232].scroll(false);
                            return;
                        } else {
                            if (PointerInput.nextPressed) {
                                GameEngine.redrawNeeded = true;
                                GameEngine.engineItems[232].scroll(true);
                                return;
                            }
                        }
                    }
                }
                break;
            case 36:
                if (PointerInput.cancelPressed) {
                    PointerInput.cancelPressed = false;
                    changeState((byte) 30);
                    return;
                } else {
                    if (PointerInput.selectPressed) {
                        // Confirming the refund summary leads to the tank switch screen.
                        PointerInput.selectPressed = false;
                        PointerInput.clearInput();
                        changeState((byte) 35);
                        return;
                    } else {
                        if (PointerInput.prevPressed) {
                            GameEngine.redrawNeeded = true;
                            GameEngine.engineItems[234].scroll(false);
                            return;
                        } else {
                            if (PointerInput.nextPressed) {
                                GameEngine.redrawNeeded = true;
                                GameEngine.engineItems[234].scroll(true);
                                return;
                            }
                        }
                    }
                }
                break;
            case 38:
                // With nothing placed, the picker backs out. The message is shown only when the
                // picker was not reached from that same message.
                if (allSlotsEmpty) {
                    AquariumGame.inventorySelected = false;
                    if ((previousState == 17)) {
                        changeState((byte) 30);
                    } else {
                        PointerInput.ignoreNext = false;
                        statusPanel = GameEngine.engineItems[244];
                        changeState((byte) 17);
                    }
                    inventoryCursor = -1;
                }
                if (PointerInput.cancelPressed) {
                    PointerInput.cancelPressed = false;
                    AquariumGame.inventorySelected = false;
                    changeState((byte) 22);
                    return;
                } else {
                    if (PointerInput.selectPressed) {
                        PointerInput.selectPressed = false;
                        AquariumGame.placingInventory = true;
                        // The chosen slot becomes the one being placed. The start x is converted
                        // from map coordinates to screen coordinates by subtracting the map's left
                        // edge.
                        selectedSlot = inventoryCursor;
                        AquariumGame.placeX = AquariumGame.inventoryX[inventoryCursor] - AquariumGame.map.getLeft();
                        changeState((byte) 1);
                        return;
                    } else {
                        // As with fish, the forward scan also runs on every tick while
                        // inventoryCursor is negative.
                        if (((!PointerInput.rightPressed) && (inventoryCursor >= 0))) {
                            if (PointerInput.leftPressed) {
                                PointerInput.leftPressed = false;
                                int slot = inventoryCursor;
                                // Searches backward for the nearest filled slot and leaves the
                                // cursor unchanged when there is none.
                                while (((--slot >= 0) && (AquariumGame.inventoryX[slot] == -1))) {
                                }
                                if ((slot >= 0)) {
                                    inventoryCursor = slot;
                                }
                                return;
                            }
                            break;
                        } else {
                            PointerInput.rightPressed = false;
                            int slot = inventoryCursor;
                            // Searches forward for the nearest filled slot, staying put when none
                            // is left.
                            while (((++slot < Config.slotCount) && (AquariumGame.inventoryX[slot] == -1))) {
                            }
                            if ((slot < Config.slotCount)) {
                                inventoryCursor = slot;
                            }
                            return;
                        }
                    }
                }
            case 40:
                // Cancel is ignored while the key is Config.backKey, and select is ignored for key
                // code 53 (Canvas.KEY_NUM5). Those presses fall through to tapPanel.update.
                if ((PointerInput.cancelPressed && (PointerInput.keyCode != Config.backKey))) {
                    PointerInput.cancelPressed = false;
                    changeState((byte) 26);
                    return;
                } else {
                    if ((PointerInput.selectPressed && (PointerInput.keyCode != 53))) {
                        PointerInput.selectPressed = false;
                        PointerInput.clearInput();
                        if (((coins - GameBalance.fishCosts[selectedSpecies]) < 0)) {
                            showShortage(GameBalance.fishCosts[selectedSpecies]);
                            return;
                        }
                        // The purchase needs enough coins and room in the tank. With the tank
                        // full, message 208 is shown and message 210 is queued, and previousState
                        // is forced to 1 so the message closes into the aquarium.
                        if ((AquariumGame.fishCount < AquariumGame.maxFish)) {
                            coins -= GameBalance.fishCosts[selectedSpecies];
                            totalSpent += GameBalance.fishCosts[selectedSpecies];
                            aquarium.addFish((byte) selectedSpecies, tapPanel.label);
                            Achievements.flush(false);
                            statusPanel = GameEngine.engineItems[89];
                            changeStateWithMenu((byte) 17, null);
                        } else {
                            PointerInput.ignoreNext = false;
                            statusPanel = GameEngine.engineItems[208];
                            changeState((byte) 17);
                            previousState = 1;
                            enqueueAction((byte) 6, GameEngine.engineItems[210]);
                        }
                        return;
                    } else {
                        tapPanel.update();
                    }
                }
                return;
            case 41:
                if (PointerInput.cancelPressed) {
                    PointerInput.cancelPressed = false;
                    changeState((byte) 19);
                    return;
                } else {
                    if (PointerInput.selectPressed) {
                        PointerInput.selectPressed = false;
                        PointerInput.clearInput();
                        // The refund is half the species cost scaled by remaining life. For
                        // example, cost 40 at half of FULL life gives 20 * life / FULL = 10.
                        int refund = ((GameBalance.fishCosts[AquariumGame.fishes[fishIndex].species] / 2) * AquariumGame.fishes[fishIndex].life) / AquariumGame.FULL;
                        coins += refund;
                        AquariumGame.removeFish(fishIndex);
                        fishIndex = -1;
                        Achievements.flush(false);
                        statusPanel = GameEngine.engineItems[99];
                        changeStateWithMenu((byte) 17, null);
                    }
                }
                break;
            case 42:
                // Naming a fry is confirmed with the cancel key, unless that key is 5 or a long
                // press. previousState is set after the switch so closing the message returns to
                // the aquarium.
                if (((PointerInput.cancelPressed && (PointerInput.keyCode != 53)) && (!PointerInput.longPressed))) {
                    PointerInput.cancelPressed = false;
                    PointerInput.clearInput();
                    AquariumGame.spawnFish(AquariumGame.frySpecies, tapPanel.label, true);
                    Achievements.flush(false);
                    statusPanel = GameEngine.engineItems[237];
                    changeStateWithMenu((byte) 17, null);
                    previousState = 1;
                    return;
                } else {
                    tapPanel.update();
                }
                return;
            default:
                break;
        }
    }

    /**
     * Draws the screen for the current state. States other than 1 and 25 first draw the engine's
     * frame. Several cases also turn touches into press flags for handleInput.
     */
    public final void render(Graphics graphics) {
        if (((state != 1) && (state != 25))) {
            GameEngine.render(graphics);
        }
        int top = 0;
        switch (state) {
            case 18:
                pricePanel.draw(graphics, Config.screenWidth - selectedRow.width >> 1, scrollOffset, selectedRow.width);
                GameEngine.drawHints(graphics, 9, 10);
                break;
            case 13: {
                GameEngine.engineItems[85].draw(graphics, -199, MessageText.fontHeight >> 1);
                int itmt = cartMenu.originY - rowHeight;
                actionSprite.setFrame(3);
                actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                actionSprite.draw(graphics);
                // The link entry shows a fixed bonus of 10; other entries show their slot bonus.
                // The text is centred vertically on the 39-pixel icon.
                short itemBonus = (cartMenu.cursor == noneIndex) ? (short) 10 : GameBalance.slotBonus[cartMenu.cursor];
                MessageText.drawString(graphics, "+ " + formatCoins(itemBonus), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                cartMenu.paint(graphics);
                GameEngine.drawHints(graphics, 7, 12);
                break;
            }
            case 25:
            case 38:
                // The map is rebuilt only when marked dirty, before anything is drawn on it.
                if (AquariumGame.map.dirty) {
                    AquariumGame.map.update();
                }
                aquarium.render(graphics);
                drawHud(graphics);
                GameEngine.drawHints(graphics, 7, 12);
                break;
            case 1:
                if (AquariumGame.map.dirty) {
                    AquariumGame.map.update();
                }
                // While Achievements is active or StringTable is quiet, only the map layer is
                // drawn instead of the full aquarium.
                if ((!Achievements.active) && (!StringTable.quiet)) {
                    aquarium.render(graphics);
                } else {
                    AquariumGame.map.render(graphics);
                }
                drawHud(graphics);
                break;
            case 14:
                GameEngine.engineItems[86].draw(graphics, -199, gridTop - MessageText.spacing - (MessageText.fontHeight >> 1));
                drawGrid(graphics, GameEngine.engineItems[168 + cellIndex]);
                GameEngine.drawHints(graphics, 7, 8);
                break;
            case 15:
                GameEngine.engineItems[82].draw(graphics, -199, gridTop - MessageText.spacing - (MessageText.fontHeight >> 1));
                drawGrid(graphics, GameEngine.engineItems[180 + cellIndex]);
                GameEngine.drawHints(graphics, 7, 8);
                break;
            case 19:
                // Draws only when fishIndex is between 0 and 39.
                if (((fishIndex >= 0) && (fishIndex < 40))) {
                    if (!wideLayout) {
                        top = MessageText.fontHeight >> 1;
                    }
                    GameEngine.engineItems[191].draw(graphics, -199, top);
                    int nameY = top + MessageText.spacing;
                    AquariumGame.fishes[fishIndex].name.draw(graphics, -199, nameY);
                    // Fry use the shared empty-species sprite; other fish use their species
                    // sprite.
                    currentFish = (AquariumGame.fishes[fishIndex].isFry) ? emptySprite : fishSprites[AquariumGame.fishes[fishIndex].species];
                    int fishY = nameY + ((AquariumGame.maxSpeciesSize >> 1) + MessageText.spacing);
                    currentFish.setPosition((short) (Config.screenWidth >> 1), (short) fishY);
                    currentFish.draw(graphics);
                    // Frames advance at most once per 70 ms, whatever the repaint rate.
                    if (((Midlet.frameTime - lastAnimTime) > 70L)) {
                        currentFish.nextFrame();
                        lastAnimTime = Midlet.frameTime;
                    }
                    short y = (short) ((MessageText.fontHeight << 1) + (AquariumGame.maxSpeciesSize >> 1) + (MessageText.spacing >> 1));
                    // Each arrow's frame depends on whether more fish lie on that side of
                    // fishIndex.
                    guiSprite.setFrame(fishIndex > AquariumGame.firstFishIndex ? 3 : 5);
                    guiSprite.setPosition((short) 0, y);
                    guiSprite.draw(graphics);
                    guiSprite.setFrame(fishIndex < AquariumGame.lastFishIndex ? 4 : 6);
                    guiSprite.setPosition(Config.screenWidth, y);
                    guiSprite.draw(graphics);
                    int selectRegionLimit = ((MessageText.fontHeight << 1) + AquariumGame.maxSpeciesSize + MessageText.spacing);
                    // Only touches above the stats area are checked here. A release on an arrow
                    // sets the left or right flag, which handleInput reads next tick.
                    if ((Config.touchEnabled && (PointerInput.pointerY < selectRegionLimit))) {
                        switch (PointerInput.touchState) {
                            case 2:
                                // taps on the side arrows page through the fish
                                if (((PointerInput.pointerY > (y - MessageText.fontHeight)) && (PointerInput.pointerY < (y + MessageText.fontHeight)))) {
                                    if ((PointerInput.pointerX < MessageText.fontHeight)) {
                                        PointerInput.touchState = 0;
                                        PointerInput.leftPressed = true;
                                    } else {
                                        if ((PointerInput.pointerX > (Config.screenWidth - MessageText.fontHeight))) {
                                            PointerInput.touchState = 0;
                                            PointerInput.rightPressed = true;
                                        }
                                    }
                                }
                                GameEngine.lastPointerX = PointerInput.pointerX;
                                GameEngine.lastPointerY = PointerInput.pointerY;
                                break;
                            default:
                                break;
                        }
                    }
                    int lifeY;
                    // Small or wide screens put the life bar closer to the fish.
                    if (((Config.screenHeight != 116) && !wideLayout)) {
                        lifeY = fishY + (MessageText.spacing << 1);
                    } else {
                        lifeY = fishY + MessageText.spacing;
                    }
                    guiSprite.setFrame(21);
                    guiSprite.setPosition(MessageText.margin, (short) lifeY);
                    guiSprite.draw(graphics);
                    // Bars start 12 pixels below their icon; each label sits one spacing above its
                    // bar.
                    lifeY += 12;
                    int lifeX = (MessageText.margin << 1) + 39;
                    // Bars take a percentage, here life * 100 / FULL.
                    drawBar(graphics, lifeX, lifeY, Config.screenWidth - lifeX - MessageText.margin, ((AquariumGame.fishes[fishIndex].life * 100) / AquariumGame.FULL));
                    GameEngine.engineItems[192].draw(graphics, lifeX, lifeY - MessageText.spacing);
                    int hungerY;
                    if ((Config.screenHeight <= 130)) {
                        hungerY = lifeY + (rowSpacing >> 1);
                    } else {
                        hungerY = lifeY + rowSpacing;
                    }
                    guiSprite.setFrame(15);
                    guiSprite.setPosition(MessageText.margin, (short) hungerY);
                    guiSprite.draw(graphics);
                    hungerY += 12;
                    int hungerX = (MessageText.margin << 1) + 39;
                    drawBar(graphics, hungerX, hungerY, Config.screenWidth - hungerX - MessageText.margin, ((AquariumGame.fishes[fishIndex].hunger * 100) / AquariumGame.FULL));
                    GameEngine.engineItems[193].draw(graphics, hungerX, hungerY - MessageText.spacing);
                    int ageY;
                    if (((Config.screenHeight != 142) && (Config.screenHeight != 149))) {
                        if ((Config.screenHeight <= 130)) {
                            ageY = hungerY + (rowSpacing >> 1);
                        } else {
                            ageY = hungerY + rowSpacing;
                        }
                    } else {
                        ageY = hungerY + (rowSpacing >> 1);
                    }
                    int ageX = GameEngine.engineItems[101].draw(graphics, MessageText.margin, ageY);
                    // Age is shown in whole days: ageSeconds / 86400, so 200000 seconds shows 2.
                    int daysX = MessageText.drawString(graphics, ": " + (AquariumGame.fishes[fishIndex].ageSeconds / 86400), ageX, ageY) + MessageText.margin;
                    GameEngine.engineItems[143].draw(graphics, daysX, ageY);
                    GameEngine.drawHints(graphics, (AquariumGame.fishes[fishIndex].isFry ? -1 : 102), 8);
                }
                break;
            case 17:
                // Laid out once, four margins narrower than the screen, then centred vertically by
                // its line count times the line spacing.
                if ((statusPanel.width == 0)) {
                    statusPanel.layout(Config.screenWidth - (MessageText.margin << 2), 0);
                }
                statusPanel.draw(graphics, (Config.screenWidth - statusPanel.width) >> 1, centerY - ((statusPanel.lineCount * MessageText.spacing) >> 1), statusPanel.width);
                GameEngine.drawHints(graphics, -1, 13);
                break;
            case 26: {
                GameEngine.engineItems[168].draw(graphics, -199, MessageText.fontHeight >> 1);
                short x = (short) ((MessageText.fontHeight << 1) + (AquariumGame.maxSpeciesSize >> 1) + (MessageText.spacing >> 1));
                drawFrame(graphics, (MessageText.margin << 2), x - (AquariumGame.maxSpeciesSize >> 1), Config.screenWidth - (MessageText.margin << 3), AquariumGame.maxSpeciesSize);
                currentFish = fishSprites[selectedSpecies];
                long elapsed;
                // slide the previous and the new fish across while switching
                if (((elapsed = Midlet.frameTime - lastSwitchTime) < 250L)) {
                    if ((previousSpecies < selectedSpecies)) {
                        fishSprites[previousSpecies].setPosition((short) ((Config.screenWidth >> 1) - ((Config.screenWidth >> 1) * elapsed) / 250L), x);
                        fishSprites[previousSpecies].draw(graphics);
                        currentFish.setPosition((short) (Config.screenWidth - ((Config.screenWidth >> 1) * elapsed) / 250L), x);
                    } else {
                        if ((previousSpecies > selectedSpecies)) {
                            fishSprites[previousSpecies].setPosition((short) ((Config.screenWidth >> 1) + ((Config.screenWidth >> 1) * elapsed) / 250L), x);
                            fishSprites[previousSpecies].draw(graphics);
                            currentFish.setPosition((short) (((Config.screenWidth >> 1) * elapsed) / 250L), x);
                        }
                    }
                } else {
                    currentFish.setPosition((short) (Config.screenWidth >> 1), x);
                }
                currentFish.draw(graphics);
                // The tick over the fish marks a species that needs the second tank, and appears
                // once the slide is over.
                if ((swapPending && (elapsed > 250L))) {
                    guiSprite.setFrame(8);
                    guiSprite.setPosition((short) (Config.screenWidth >> 1), x);
                    guiSprite.draw(graphics);
                }
                if (((Midlet.frameTime - lastAnimTime) > 70L)) {
                    currentFish.nextFrame();
                    lastAnimTime = Midlet.frameTime;
                }
                short y = (short) ((MessageText.fontHeight << 1) + (AquariumGame.maxSpeciesSize >> 1) + (MessageText.spacing >> 1));
                guiSprite.setFrame((selectedSpecies > 0) ? 3 : 5);
                guiSprite.setPosition((short) 0, y);
                guiSprite.draw(graphics);
                guiSprite.setFrame(((selectedSpecies + 1) < Config.speciesCount) ? 4 : 6);
                guiSprite.setPosition(Config.screenWidth, y);
                guiSprite.draw(graphics);
                int selectRegionLimit = ((MessageText.fontHeight << 1) + AquariumGame.maxSpeciesSize + MessageText.spacing);
                if ((Config.touchEnabled && (PointerInput.pointerY < selectRegionLimit))) {
                    switch (PointerInput.touchState) {
                        // Touch state 1 records where a touch began. State 2 handles taps on the
                        // side arrows. State 3 compares the pointer with that position to detect a
                        // swipe.
                        case 1:
                            PointerInput.touchState = 0;
                            GameEngine.lastPointerX = PointerInput.pointerX;
                            GameEngine.lastPointerY = PointerInput.pointerY;
                            break;
                        case 2:
                            if (((PointerInput.pointerY > (y - MessageText.fontHeight)) && (PointerInput.pointerY < (y + MessageText.fontHeight)))) {
                                if ((PointerInput.pointerX < MessageText.fontHeight)) {
                                    PointerInput.touchState = 0;
                                    PointerInput.leftPressed = true;
                                    GameEngine.lastPointerX = PointerInput.pointerX;
                                    GameEngine.lastPointerY = PointerInput.pointerY;
                                    break;
                                }
                                if ((PointerInput.pointerX > (Config.screenWidth - MessageText.fontHeight))) {
                                    PointerInput.touchState = 0;
                                    PointerInput.rightPressed = true;
                                }
                            }
                            GameEngine.lastPointerX = PointerInput.pointerX;
                            GameEngine.lastPointerY = PointerInput.pointerY;
                            break;
                        case 3:
                            // a horizontal swipe across the fish switches it
                            PointerInput.touchState = 0;
                            // Swipes count only after the slide is done and only over the fish
                            // strip. Dragging right by more than one font height shows the
                            // previous species, and dragging left shows the next.
                            if ((elapsed > 250L)) {
                                if (((PointerInput.pointerY > (x - (AquariumGame.maxSpeciesSize >> 1))) && (PointerInput.pointerY < ((x - (AquariumGame.maxSpeciesSize >> 1)) + AquariumGame.maxSpeciesSize)))) {
                                    if (((PointerInput.pointerX - GameEngine.lastPointerX) > MessageText.fontHeight)) {
                                        PointerInput.leftPressed = true;
                                    } else {
                                        if (((GameEngine.lastPointerX - PointerInput.pointerX) > MessageText.fontHeight)) {
                                            PointerInput.rightPressed = true;
                                        }
                                    }
                                    GameEngine.lastPointerX = PointerInput.pointerX;
                                    GameEngine.lastPointerY = PointerInput.pointerY;
                                }
                            } else {
                                GameEngine.lastPointerX = PointerInput.pointerX;
                            }
                            GameEngine.lastPointerY = PointerInput.pointerY;
                            break;
                        default:
                            break;
                    }
                }
                int textY = selectRegionLimit;
                GameEngine.engineItems[103 + selectedSpecies].draw(graphics, -199, textY);
                // Taller screens add a line for label 148 between the name and the description.
                if ((Config.screenHeight > 142)) {
                    textY += (MessageText.fontHeight + (MessageText.fontHeight >> 1));
                    GameEngine.engineItems[148].draw(graphics, MessageText.margin, textY);
                }
                textY += MessageText.spacing;
                selectedRow.drawAt(graphics, MessageText.margin, textY);
                GameEngine.drawHints(graphics, (swapPending ? 4 : 7), 8);
                break;
            }
            case 30: {
                GameEngine.engineItems[87].draw(graphics, -199, gridTop - MessageText.spacing - (MessageText.fontHeight >> 1));
                int itmt = 174;
                // Variant 1 has no third equipment cell, so its cell 2 shows the label of the
                // fourth, index 177.
                if (((Config.variant == 1) && (cellIndex == 2))) {
                    itmt++;
                }
                drawGrid(graphics, GameEngine.engineItems[itmt + cellIndex]);
                GameEngine.drawHints(graphics, 7, 8);
                break;
            }
            case 35: {
                int itmt = MessageText.fontHeight >> 1;
                // The header and hint depend on isSecondTank. The price shows +99 for moving back,
                // or -199 for moving in.
                GameEngine.engineItems[(AquariumGame.isSecondTank ? 196 : 195)].draw(graphics, -199, itmt);
                GameEngine.engineItems[176].draw(graphics, -199, itmt += MessageText.spacing);
                itmt += MessageText.spacing;
                actionSprite.setFrame(1);
                actionSprite.setPosition((short) ((Config.screenWidth - 39) >> 1), (short) itmt);
                actionSprite.draw(graphics);
                if (AquariumGame.isSecondTank) {
                    guiSprite.setFrame(8);
                    guiSprite.setPosition((short) (Config.screenWidth >> 1), (short) (itmt + 19));
                    guiSprite.draw(graphics);
                }
                GameEngine.engineItems[148].draw(graphics, MessageText.margin, (itmt += 39 + MessageText.spacing));
                GameEngine.engineItems[232].drawAt(graphics, MessageText.margin, itmt += MessageText.spacing);
                // Screens up to 142 pixels tall put the price at the bottom without an icon.
                if ((Config.screenHeight <= 142)) {
                    MessageText.drawString(graphics, (((AquariumGame.isSecondTank) ? "+ " : "- ") + formatCoins((AquariumGame.isSecondTank) ? 99 : 199)), gutterX - (MessageText.margin << 2), Config.screenHeight - (MessageText.spacing << 1));
                } else {
                    itmt += GameEngine.engineItems[232].boxHeight;
                    actionSprite.setFrame(0);
                    actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                    actionSprite.draw(graphics);
                    MessageText.drawString(graphics, (((AquariumGame.isSecondTank) ? "+ " : "- ") + formatCoins((AquariumGame.isSecondTank) ? 99 : 199)), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                }
                GameEngine.drawHints(graphics, ((AquariumGame.isSecondTank) ? 102 : 31), 12);
                break;
            }
            case 33: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[(AquariumGame.hasPump ? 196 : 195)].draw(graphics, -199, itmt);
                GameEngine.engineItems[174].draw(graphics, -199, itmt += MessageText.spacing);
                itmt += MessageText.spacing;
                actionSprite.setFrame(1);
                actionSprite.setPosition((short) ((Config.screenWidth - 39) >> 1), (short) itmt);
                actionSprite.draw(graphics);
                if (AquariumGame.hasPump) {
                    guiSprite.setFrame(8);
                    guiSprite.setPosition((short) (Config.screenWidth >> 1), (short) (itmt + 19));
                    guiSprite.draw(graphics);
                }
                GameEngine.engineItems[148].draw(graphics, MessageText.margin, (itmt += 39 + MessageText.spacing));
                GameEngine.engineItems[197].drawAt(graphics, MessageText.margin, itmt += MessageText.spacing);
                if ((Config.screenHeight <= 142)) {
                    MessageText.drawString(graphics, (((AquariumGame.hasPump) ? "+ " : "- ") + formatCoins((AquariumGame.hasPump) ? (GameBalance.equipmentCosts[0] / 2) : GameBalance.equipmentCosts[0])), gutterX - (MessageText.margin << 2), Config.screenHeight - (MessageText.spacing << 1));
                } else {
                    itmt += GameEngine.engineItems[197].boxHeight;
                    actionSprite.setFrame(0);
                    actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                    actionSprite.draw(graphics);
                    MessageText.drawString(graphics, (((AquariumGame.hasPump) ? "+ " : "- ") + formatCoins((AquariumGame.hasPump) ? (GameBalance.equipmentCosts[0] / 2) : GameBalance.equipmentCosts[0])), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                }
                GameEngine.drawHints(graphics, ((AquariumGame.hasPump) ? 102 : 31), 12);
                break;
            }
            case 34: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[(AquariumGame.hasLight ? 196 : 195)].draw(graphics, -199, itmt);
                GameEngine.engineItems[175].draw(graphics, -199, itmt += MessageText.spacing);
                itmt += MessageText.spacing;
                actionSprite.setFrame(1);
                actionSprite.setPosition((short) ((Config.screenWidth - 39) >> 1), (short) itmt);
                actionSprite.draw(graphics);
                if (AquariumGame.hasLight) {
                    guiSprite.setFrame(8);
                    guiSprite.setPosition((short) (Config.screenWidth >> 1), (short) (itmt + 19));
                    guiSprite.draw(graphics);
                }
                GameEngine.engineItems[148].draw(graphics, MessageText.margin, (itmt += 39 + MessageText.spacing));
                GameEngine.engineItems[198].drawAt(graphics, MessageText.margin, itmt += MessageText.spacing);
                if ((Config.screenHeight <= 142)) {
                    MessageText.drawString(graphics, (((AquariumGame.hasLight) ? "+ " : "- ") + formatCoins((AquariumGame.hasLight) ? (GameBalance.equipmentCosts[1] / 2) : GameBalance.equipmentCosts[1])), gutterX - (MessageText.margin << 2), Config.screenHeight - (MessageText.spacing << 1));
                } else {
                    itmt += GameEngine.engineItems[198].boxHeight;
                    actionSprite.setFrame(0);
                    actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                    actionSprite.draw(graphics);
                    MessageText.drawString(graphics, (((AquariumGame.hasLight) ? "+ " : "- ") + formatCoins((AquariumGame.hasLight) ? (GameBalance.equipmentCosts[1] / 2) : GameBalance.equipmentCosts[1])), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                }
                GameEngine.drawHints(graphics, ((AquariumGame.hasLight) ? 102 : 31), 12);
                break;
            }
            case 36: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[233].draw(graphics, -199, itmt);
                itmt += (MessageText.spacing << 1);
                GameEngine.engineItems[234].drawAt(graphics, MessageText.margin, itmt);
                itmt += GameEngine.engineItems[234].boxHeight;
                actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                actionSprite.draw(graphics);
                MessageText.drawString(graphics, "+ " + formatCoins(pendingCost), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                GameEngine.drawHints(graphics, 0, 12);
                break;
            }
            case 31:
            case 32: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[207].draw(graphics, -199, itmt);
                itmt += (MessageText.spacing << 1);
                int item = 0;
                if ((state == 31)) {
                    item = 0;
                } else {
                    if ((state == 32)) {
                        item = 1;
                    }
                }
                boxSprite.setFrame(item);
                boxSprite.setPosition((short) (iconX - (boxSprite.width >> 1)), (short) itmt);
                boxSprite.draw(graphics);
                // Shows the 350 drop budget a purchase gives, beside the food box picture.
                MessageText.drawString(graphics, "+ 350", gutterX + 3, itmt + ((boxSprite.height - MessageText.fontHeight) >> 1));
                itmt += (MessageText.spacing + boxSprite.height);
                actionSprite.setFrame(3);
                actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                actionSprite.draw(graphics);
                MessageText.drawString(graphics, "- " + formatCoins(GameBalance.feedCosts[item]), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                GameEngine.drawHints(graphics, 31, 12);
                break;
            }
            case 40: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[183].draw(graphics, -199, itmt);
                GameEngine.engineItems[103 + selectedSpecies].draw(graphics, -199, itmt += MessageText.spacing);
                currentFish = fishSprites[selectedSpecies];
                itmt += (MessageText.spacing + (AquariumGame.maxSpeciesSize >> 1));
                currentFish.setPosition((short) (Config.screenWidth >> 1), (short) itmt);
                currentFish.draw(graphics);
                if (((Midlet.frameTime - lastAnimTime) > 70L)) {
                    currentFish.nextFrame();
                    lastAnimTime = Midlet.frameTime;
                }
                itmt += ((AquariumGame.maxSpeciesSize >> 1) + (MessageText.fontHeight >> 1));
                GameEngine.engineItems[184].draw(graphics, -199, itmt);
                itmt += MessageText.fontHeight * 3 / 2;
                int inputY = itmt;
                tapPanel.draw(graphics, Config.screenWidth >> 2, itmt, true);
                short cost = GameBalance.fishCosts[selectedSpecies];
                if ((Config.screenHeight < 142)) {
                    MessageText.drawString(graphics, "- " + formatCoins(cost), gutterX - (MessageText.margin << 2), Config.screenHeight - (MessageText.spacing << 1));
                } else {
                    itmt += (MessageText.spacing << 1);
                    actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                    actionSprite.draw(graphics);
                    MessageText.drawString(graphics, "- " + formatCoins(cost), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                }
                GameEngine.drawHints(graphics, 31, 12);
                // While text entry is active, the panel is drawn again on top of the price and
                // hints.
                if (TapArea.isActive()) {
                    tapPanel.draw(graphics, (short) inputY);
                }
                break;
            }
            case 41: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[194].draw(graphics, -199, itmt);
                AquariumGame.fishes[fishIndex].name.draw(graphics, -199, itmt += MessageText.spacing);
                currentFish = fishSprites[AquariumGame.fishes[fishIndex].species];
                itmt += (MessageText.spacing + (AquariumGame.maxSpeciesSize >> 1));
                currentFish.setPosition((short) (Config.screenWidth >> 1), (short) itmt);
                currentFish.draw(graphics);
                if (((Midlet.frameTime - lastAnimTime) > 70L)) {
                    currentFish.nextFrame();
                    lastAnimTime = Midlet.frameTime;
                }
                itmt += (MessageText.spacing << 1);
                int halfCost = (GameBalance.fishCosts[AquariumGame.fishes[fishIndex].species] / 2);
                // Same refund formula as in the sale handler, so the shown amount matches what is
                // paid.
                int refund = (halfCost * AquariumGame.fishes[fishIndex].life) / AquariumGame.FULL;
                actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                actionSprite.draw(graphics);
                MessageText.drawString(graphics, "+ " + formatCoins(refund), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                GameEngine.drawHints(graphics, 102, 12);
                break;
            }
            case 42: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[238].draw(graphics, -199, itmt);
                GameEngine.engineItems[103 + AquariumGame.frySpecies].draw(graphics, -199, itmt += MessageText.spacing);
                currentFish = emptySprite;
                currentFish.setPosition((short) (Config.screenWidth >> 1), (short) (itmt += (4 + MessageText.spacing)));
                currentFish.draw(graphics);
                if (((Midlet.frameTime - lastAnimTime) > 70L)) {
                    currentFish.nextFrame();
                    lastAnimTime = Midlet.frameTime;
                }
                itmt += (4 + (MessageText.fontHeight >> 1));
                GameEngine.engineItems[184].draw(graphics, -199, itmt);
                itmt += MessageText.fontHeight * 3 / 2;
                tapPanel.draw(graphics, Config.screenWidth >> 2, itmt, true);
                GameEngine.drawHints(graphics, -1, 13);
                break;
            }
            case 20: {
                if (!wideLayout) {
                    top = MessageText.fontHeight >> 1;
                }
                GameEngine.engineItems[91].draw(graphics, -199, top);
                int itmt = top + (compactLayout ? MessageText.spacing : (MessageText.spacing << 1));
                guiSprite.setFrame(13);
                guiSprite.setPosition(MessageText.margin, (short) itmt);
                guiSprite.draw(graphics);
                int x = (MessageText.margin << 1) + 39;
                itmt += 12;
                drawBar(graphics, x, itmt, Config.screenWidth - x - MessageText.margin, ((AquariumGame.oxygen * 100) / AquariumGame.FULL));
                GameEngine.engineItems[185].draw(graphics, x, itmt - MessageText.spacing);
                // Rates under 24 are shown as hours; longer ones as whole days, so 50 shows 2
                // days.
                if ((AquariumGame.oxygenRate > 0)) {
                    int rateX = GameEngine.engineItems[209].draw(graphics, x, itmt + 15) + MessageText.margin;
                    // rates under a day are shown in hours, otherwise in days
                    if ((AquariumGame.oxygenRate < 24)) {
                        int textEnd = MessageText.drawString(graphics, "" + AquariumGame.oxygenRate, rateX, itmt + 15);
                        GameEngine.engineItems[147].draw(graphics, textEnd + MessageText.margin, itmt + 15);
                    } else {
                        int textEnd = MessageText.drawString(graphics, "" + (AquariumGame.oxygenRate / 24), rateX, itmt + 15);
                        GameEngine.engineItems[143].draw(graphics, textEnd + MessageText.margin, itmt + 15);
                    }
                }
                itmt += rowSpacing;
                guiSprite.setFrame(14);
                guiSprite.setPosition(MessageText.margin, (short) itmt);
                guiSprite.draw(graphics);
                x = (MessageText.margin << 1) + 39;
                itmt += 12;
                drawBar(graphics, x, itmt, Config.screenWidth - x - MessageText.margin, ((AquariumGame.waterQuality * 100) / AquariumGame.FULL));
                int labelEnd = GameEngine.engineItems[186].draw(graphics, x, itmt - MessageText.spacing);
                if ((AquariumGame.waterRate > 0)) {
                    int rateEnd = MessageText.drawString(graphics, "(" + AquariumGame.waterRate, labelEnd + MessageText.margin, itmt - MessageText.spacing);
                    MessageText.drawString(graphics, ")", GameEngine.engineItems[147].draw(graphics, rateEnd + MessageText.margin, itmt - MessageText.spacing), itmt - MessageText.spacing);
                }
                x = (MessageText.margin << 1) + 39;
                x = GameEngine.engineItems[190].draw(graphics, x, itmt + 15) + MessageText.margin;
                // With the pump or light, the capacity is shown as the base value followed by +10
                // or +15.
                x = MessageText.drawString(graphics, ("" + AquariumGame.tankCapacity + (AquariumGame.hasPump ? "+10" : "") + (AquariumGame.hasLight ? "+15" : "")), x, itmt + 15) + MessageText.margin;
                GameEngine.engineItems[189].draw(graphics, x, itmt + 15);
                itmt += rowSpacing;
                guiSprite.setFrame(15);
                guiSprite.setPosition(MessageText.margin, (short) itmt);
                guiSprite.draw(graphics);
                x = (MessageText.margin << 1) + 39;
                itmt += 12;
                // Food fill is the total particle count over 840: 420 particles show 50 percent.
                drawBar(graphics, x, itmt, Config.screenWidth - x - MessageText.margin, (((AquariumGame.foodParticleCount + AquariumGame.pelletParticleCount) * 100) / 840));
                GameEngine.engineItems[187].draw(graphics, x, itmt - MessageText.spacing);
                itmt += rowSpacing;
                x = GameEngine.engineItems[188].draw(graphics, MessageText.margin, itmt);
                x = MessageText.drawString(graphics, (": " + AquariumGame.fishCount + "/" + AquariumGame.maxFish), x, itmt) + MessageText.margin;
                GameEngine.engineItems[189].draw(graphics, x, itmt);
                if ((AquariumGame.dirtCount > 0)) {
                    GameEngine.drawHints(graphics, 96, 8);
                } else {
                    GameEngine.drawHints(graphics, -1, 8);
                }
                break;
            }
            case 22:
                GameEngine.engineItems[80].draw(graphics, -199, gridTop - MessageText.spacing - (MessageText.fontHeight >> 1));
                drawGrid(graphics, GameEngine.engineItems[82 + cellIndex]);
                GameEngine.drawHints(graphics, 7, 78);
                break;
            case 24:
                drawFrame(graphics, MessageText.margin, (Config.screenHeight >> 2) - (MessageText.margin << 1), Config.screenWidth - (MessageText.margin << 1), Config.screenHeight >> 1);
                eventSprite.setFrame(queuedEvent);
                // The shift applies to width - 20, which centres the 20-pixel event icon just
                // above the frame.
                eventSprite.setPosition((short) (Config.screenWidth - 20 >> 1), (short) ((Config.screenHeight >> 2) - (MessageText.margin << 1) - 20));
                eventSprite.draw(graphics);
                dialog.drawAt(graphics, (MessageText.margin << 1), Config.screenHeight >> 2);
                GameEngine.drawHints(graphics, -1, 13);
                break;
            case 27: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[171].draw(graphics, -199, itmt);
                itmt += MessageText.spacing;
                GameEngine.engineItems[225 + selectedPlant].draw(graphics, -199, itmt);
                // Built only when missing. The count argument is half the screen height divided by
                // the plant image height; for example 160 / 40 gives 4. The strip is centred
                // horizontally.
                if ((scroller == null)) {
                    scroller = new ImageStrip(AquariumGame.algaeImages[selectedPlant], (byte) selectedPlant, (Config.screenHeight >> 1) / AquariumGame.algaeImages[selectedPlant].getHeight(), AquariumGame.swayPhases, (Config.screenWidth - AquariumGame.algaeImages[selectedPlant].getWidth()) >> 1, Config.screenHeight - (MessageText.spacing << 1) - 39);
                }
                scroller.draw(graphics, 0, 0);
                short x = (short) (Config.screenHeight >> 1);
                guiSprite.setFrame((selectedPlant > 0) ? 3 : 5);
                guiSprite.setPosition((short) 0, x);
                guiSprite.draw(graphics);
                guiSprite.setFrame(((selectedPlant + 1) < AquariumGame.algaeNames.length) ? 4 : 6);
                guiSprite.setPosition(Config.screenWidth, x);
                guiSprite.draw(graphics);
                if ((Config.touchEnabled && (PointerInput.touchState == 2))) {
                    if (((PointerInput.pointerY > (x - MessageText.fontHeight)) && (PointerInput.pointerY < (x + MessageText.fontHeight)))) {
                        if ((PointerInput.pointerX < MessageText.fontHeight)) {
                            PointerInput.touchState = 0;
                            PointerInput.leftPressed = true;
                        } else {
                            if ((PointerInput.pointerX > (Config.screenWidth - MessageText.fontHeight))) {
                                PointerInput.touchState = 0;
                                PointerInput.rightPressed = true;
                            }
                        }
                    }
                }
                short cost = GameBalance.plantCosts[selectedPlant];
                if ((Config.screenHeight < 142)) {
                    MessageText.drawString(graphics, "- " + formatCoins(cost), gutterX - (MessageText.margin << 2), Config.screenHeight - (MessageText.spacing << 1));
                } else {
                    itmt += ((Config.screenHeight >> 1) + (MessageText.spacing << 1));
                    actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                    actionSprite.draw(graphics);
                    MessageText.drawString(graphics, "- " + formatCoins(cost), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                }
                GameEngine.drawHints(graphics, 31, 12);
                break;
            }
            case 28: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[170].draw(graphics, -199, itmt);
                itmt += MessageText.spacing;
                GameEngine.engineItems[200 + selectedSlot].draw(graphics, -199, itmt);
                Image img = AquariumGame.inventoryImages[selectedSlot];
                // The slot picture is centred within the slot image height below the title.
                graphics.drawImage(img, (Config.screenWidth - img.getWidth()) >> 1, (itmt + MessageText.spacing) + ((AquariumGame.slotImageHeight - img.getHeight()) >> 1), 0);
                // An occupied slot gets a tick, and its price shows the half-cost refund with a
                // plus sign.
                boolean full = (AquariumGame.inventoryX[selectedSlot] != -1);
                if (full) {
                    guiSprite.setFrame(8);
                    guiSprite.setPosition((short) (Config.screenWidth >> 1), (short) ((itmt + MessageText.spacing) + (AquariumGame.slotImageHeight >> 1)));
                    guiSprite.draw(graphics);
                }
                short x = (short) (itmt + (AquariumGame.slotImageHeight >> 1));
                guiSprite.setFrame((selectedSlot > 0) ? 3 : 5);
                guiSprite.setPosition((short) 0, x);
                guiSprite.draw(graphics);
                guiSprite.setFrame(((selectedSlot + 1) < Config.slotCount) ? 4 : 6);
                guiSprite.setPosition(Config.screenWidth, x);
                guiSprite.draw(graphics);
                if ((Config.touchEnabled && (PointerInput.touchState == 2))) {
                    if (((PointerInput.pointerY > (x - MessageText.fontHeight)) && (PointerInput.pointerY < (x + MessageText.fontHeight)))) {
                        if ((PointerInput.pointerX < MessageText.fontHeight)) {
                            PointerInput.touchState = 0;
                            PointerInput.leftPressed = true;
                        } else {
                            if ((PointerInput.pointerX > (Config.screenWidth - MessageText.fontHeight))) {
                                PointerInput.touchState = 0;
                                PointerInput.rightPressed = true;
                            }
                        }
                    }
                }
                short cost = GameBalance.slotCosts[selectedSlot];
                if ((Config.screenHeight <= 142)) {
                    MessageText.drawString(graphics, ((full ? "+" : "-") + formatCoins((full ? (cost / 2) : cost))), gutterX - (MessageText.margin << 1), Config.screenHeight - (MessageText.spacing << 1));
                } else {
                    itmt += (AquariumGame.slotImageHeight + MessageText.spacing);
                    actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                    actionSprite.draw(graphics);
                    MessageText.drawString(graphics, ((full ? "+ " : "- ") + formatCoins((full ? (cost / 2) : cost))), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                }
                GameEngine.drawHints(graphics, (full ? 102 : 31), 12);
                break;
            }
            case 29: {
                int itmt = MessageText.fontHeight >> 1;
                GameEngine.engineItems[169].draw(graphics, -199, itmt);
                itmt += MessageText.spacing;
                GameEngine.engineItems[220 + selectedItem].draw(graphics, -199, itmt);
                itmt += (40 + MessageText.spacing);
                AquariumGame.lifeSprites[selectedItem].setPosition((short) (Config.screenWidth >> 1), (short) itmt);
                AquariumGame.lifeSprites[selectedItem].draw(graphics);
                // Items already present show a tick and the half-cost refund.
                boolean full = (AquariumGame.lifePresent[selectedItem]);
                if (full) {
                    guiSprite.setFrame(8);
                    guiSprite.setPosition((short) (Config.screenWidth >> 1), (short) itmt);
                    guiSprite.draw(graphics);
                }
                guiSprite.setFrame((selectedItem > 0) ? 3 : 5);
                guiSprite.setPosition((short) 0, (short) itmt);
                guiSprite.draw(graphics);
                guiSprite.setFrame(((selectedItem + 1) < Config.itemCount) ? 4 : 6);
                guiSprite.setPosition(Config.screenWidth, (short) itmt);
                guiSprite.draw(graphics);
                if ((Config.touchEnabled && (PointerInput.touchState == 2))) {
                    if (((PointerInput.pointerY > (itmt - MessageText.fontHeight)) && (PointerInput.pointerY < (itmt + MessageText.fontHeight)))) {
                        if ((PointerInput.pointerX < MessageText.fontHeight)) {
                            PointerInput.touchState = 0;
                            PointerInput.leftPressed = true;
                        } else {
                            if ((PointerInput.pointerX > (Config.screenWidth - MessageText.fontHeight))) {
                                PointerInput.touchState = 0;
                                PointerInput.rightPressed = true;
                            }
                        }
                    }
                }
                short cost = GameBalance.itemCosts[selectedItem];
                if ((Config.screenHeight < 142)) {
                    MessageText.drawString(graphics, ((full ? "+ " : "- ") + formatCoins((full ? (cost / 2) : cost))), gutterX - (MessageText.margin << 2), Config.screenHeight - (MessageText.spacing << 1));
                } else {
                    itmt += (20 + MessageText.spacing);
                    actionSprite.setPosition((short) (iconX - 19), (short) itmt);
                    actionSprite.draw(graphics);
                    MessageText.drawString(graphics, ((full ? "+ " : "- ") + formatCoins((full ? (cost / 2) : cost))), gutterX + 3, itmt + ((39 - MessageText.fontHeight) >> 1));
                }
                GameEngine.drawHints(graphics, (full ? 102 : 31), 12);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Grows the rectangle by 2 on every side. It then draws a one-pixel outline with single inner
     * corner pixels in one colour, and a second outline one pixel further out, with its own corner
     * pixels, in another colour.
     */
    private static void drawFrame(Graphics graphics, int x, int y, int w, int h) {
        x -= 2;
        y -= 2;
        w += 4;
        h += 4;
        graphics.setColor(3421236);
        graphics.drawLine(x, y - 1, x + w - 1, y - 1);
        graphics.drawLine(x, y + h, x + w - 1, y + h);
        graphics.drawLine(x - 1, y, x - 1, y + h - 1);
        graphics.drawLine(x + w, y, x + w, y + h - 1);
        graphics.drawLine(x, y, x, y);
        graphics.drawLine(x, y + h - 1, x, y + h - 1);
        graphics.drawLine(x + w - 1, y, x + w - 1, y);
        graphics.drawLine(x + w - 1, y + h - 1, x + w - 1, y + h - 1);
        graphics.setColor(16776975);
        graphics.drawLine(x - 1, y - 2, x + w, y - 2);
        graphics.drawLine(x - 1, y + h + 1, x + w, y + h + 1);
        graphics.drawLine(x - 2, y - 1, x - 2, y + h);
        graphics.drawLine(x + w + 1, y - 1, x + w + 1, y + h);
        graphics.drawLine(x - 1, y - 1, x - 1, y - 1);
        graphics.drawLine(x - 1, y + h, x - 1, y + h);
        graphics.drawLine(x + w, y - 1, x + w, y - 1);
        graphics.drawLine(x + w, y + h, x + w, y + h);
    }

    /**
     * Draws the aquarium overlay: queued message icons, corner hints for the current mode and side
     * arrows. It also maps taps on those areas to key flags.
     */
    private static void drawHud(Graphics graphics) {
        int w = 0;
        if ((!AquariumGame.inNetMode) && ((!AquariumGame.inFeedingMode) && ((!AquariumGame.fishSelected) && ((!AquariumGame.placingInventory) && (!AquariumGame.placingPlant))))) {
            int j;
            // queued event icons stack up from the bottom left corner
            for (j = 0; (j < 10 && ((actionQueue[j].action != -1) && ((queueTime == -1L) || (((j + 1) < 10) && (actionQueue[j + 1].action != -1))))); j++) {
                eventSprite.setFrame(actionQueue[j].action);
                eventSprite.setPosition((short) 2, (short) ((Config.screenHeight - 2) - (20 * (j + 1))));
                eventSprite.draw(graphics);
            }
            // When any icon is stacked, the bottom-left corner hint is not drawn.
            if (j != 0) {
                w = 1;
            }
            if (queueTime != -1L) {
                // the newest icon drops into place
                long elapsed = Midlet.frameTime - queueTime;
                // The drop takes longer the fewer icons are stacked below: 100 ms per free slot,
                // so j 2 gives 800 ms. The icon's y is its target scaled by elapsed / dropTime,
                // and the drop ends by clearing queueTime.
                long dropTime = 100L * (10 - j);
                if ((elapsed > dropTime)) {
                    queueTime = -1L;
                    elapsed = dropTime;
                }
                eventSprite.setFrame(actionQueue[j].action);
                eventSprite.setPosition((short) 2, (short) ((((Config.screenHeight - 2) - (20 * (j + 1))) * elapsed) / dropTime));
                eventSprite.draw(graphics);
            }
        }
        // While feeding, netting or placing, a different bottom-right hint is drawn, and placing
        // adds a bottom-left hint too.
        if ((AquariumGame.inFeedingMode || AquariumGame.inNetMode || AquariumGame.placingInventory || AquariumGame.placingPlant)) {
            guiSprite.setFrame(18);
            guiSprite.setPosition(Config.screenWidth, Config.screenHeight);
            guiSprite.draw(graphics);
            if ((AquariumGame.placingInventory || AquariumGame.placingPlant)) {
                guiSprite.setFrame(20);
                guiSprite.setPosition((short) 0, Config.screenHeight);
                guiSprite.draw(graphics);
            }
        } else {
            if (!AquariumGame.fishSelected) {
                if ((w == 0)) {
                    guiSprite.setFrame(19);
                    guiSprite.setPosition((short) 0, Config.screenHeight);
                    guiSprite.draw(graphics);
                }
                guiSprite.setFrame(7);
                guiSprite.setPosition(Config.screenWidth, Config.screenHeight);
                guiSprite.draw(graphics);
            }
        }
        // Side arrows at mid-height appear in every selection or placing mode. Taps within one
        // font height of either edge become left or right presses.
        if ((AquariumGame.inFeedingMode || AquariumGame.inNetMode || AquariumGame.placingInventory || AquariumGame.placingPlant || AquariumGame.fishSelected || AquariumGame.inventorySelected)) {
            guiSprite.setFrame(3);
            guiSprite.setPosition((short) 0, (short) (Config.screenHeight >> 1));
            guiSprite.draw(graphics);
            guiSprite.setFrame(4);
            guiSprite.setPosition(Config.screenWidth, (short) (Config.screenHeight >> 1));
            guiSprite.draw(graphics);
            if ((Config.touchEnabled && (PointerInput.touchState == 2))) {
                if (((PointerInput.pointerY > ((Config.screenHeight >> 1) - MessageText.fontHeight)) && (PointerInput.pointerY < ((Config.screenHeight >> 1) + MessageText.fontHeight)))) {
                    if ((PointerInput.pointerX < MessageText.fontHeight)) {
                        PointerInput.touchState = 0;
                        PointerInput.leftPressed = true;
                    } else {
                        if ((PointerInput.pointerX > (Config.screenWidth - MessageText.fontHeight))) {
                            PointerInput.touchState = 0;
                            PointerInput.rightPressed = true;
                        }
                    }
                }
            }
        }
        // taps on the bottom corners act as the soft keys
        if ((Config.touchEnabled && (PointerInput.touchState == 2))) {
            if ((PointerInput.pointerY > ((Config.screenHeight - 2) - 20))) {
                if ((PointerInput.pointerX < 20)) {
                    PointerInput.touchState = 0;
                    PointerInput.keyEvent(Config.leftSoftKey, true);
                } else {
                    if ((PointerInput.pointerX > (Config.screenWidth - 20))) {
                        PointerInput.touchState = 0;
                        PointerInput.keyEvent(Config.rightSoftKey, true);
                    }
                }
            }
        }
    }

    /**
     * Opens a queued message as the dialog, state 24. It stops any icon drop, lays the text out
     * inside the dialog frame and makes the medal sprite the text icon.
     */
    private static void startAction(GClosure slot, byte returnState, Menu returnMenu) {
        queueTime = -1L;
        previousState = returnState;
        previousMenu = returnMenu;
        dialog = slot.message;
        queuedEvent = slot.action;
        dialog.layout(Config.screenWidth - (MessageText.margin << 2) - MessageText.margin, (Config.screenHeight >> 1) - (MessageText.margin << 2));
        MessageText.icon = medalSprite;
        changeStateWithMenu((byte) 24, null);
        GameEngine.redrawNeeded = true;
    }

    /**
     * Fills the first empty slot and starts its drop animation. A full queue keeps the existing
     * ten messages and drops the new one.
     */
    public static void enqueueAction(byte id, MessageText message) {
        int slot = 0;
        while ((slot < 10 && (actionQueue[slot].action != -1))) {
            slot++;
        }
        if ((slot < 10)) {
            queueTime = Midlet.frameTime;
            actionQueue[slot].action = id;
            actionQueue[slot].message = message;
        }
    }

    /**
     * The head is copied into a new closure before shifting, because copyFrom overwrites slot 0.
     * Example: queue A, B, C returns A and leaves B, C with slot 2 empty.
     */
    private GClosure dequeueAction() {
        GClosure next = new GClosure(this, actionQueue[0].action, actionQueue[0].message);
        if ((next.action != -1)) {
            int i = 1;
            while ((i < 10 && (actionQueue[i].action != -1))) {
                actionQueue[i - 1].copyFrom(actionQueue[i]);
                i++;
            }
            actionQueue[i - 1].action = -1;
        }
        return next;
    }

    /**
     * Lays out a grid for the sprite's frame list. The cell pitch is the cell size plus a quarter
     * gap; the column count is the width after a half-cell border divided by the pitch. Example:
     * width 240 and cell 39 give (221 + 9) / 48 = 4 columns. The cursor and scroll position are
     * reset to the first cell.
     */
    private static void setGridSprite(AnimatedSprite sprite) {
        gridSprite = sprite;
        cellTotal = gridSprite.frames.length;
        cellWidth = gridSprite.width;
        cellHeight = gridSprite.height;
        firstRow = 0;
        cellCol = 0;
        cellRow = 0;
        cellIndex = 0;
        scrollBarWidth = (byte) (cellWidth >> 2);
        if (scrollBarWidth < 6) {
            scrollBarWidth = 6;
        }
        int w = Config.screenWidth - (cellWidth >> 1);
        int h = Config.screenHeight - (MessageText.spacing << 1) - MessageText.spacing;
        colCount = (w + (cellWidth >> 2)) / (cellWidth + (cellWidth >> 2));
        visibleRows = (h + (cellHeight >> 2)) / (cellHeight + (cellHeight >> 2));
        // Rows are rounded up: 6 cells over 4 columns give 2 rows with 2 cells in the last one.
        rowCount = (cellTotal / colCount) + ((cellTotal % colCount > 0) ? 1 : 0);
        if (visibleRows > rowCount) {
            visibleRows = rowCount;
        }
        // A single short row shrinks to its cell count so it centres correctly.
        if (rowCount == 1 && colCount > cellTotal) {
            colCount = cellTotal;
        }
        gridWidth = (colCount * (cellWidth + (cellWidth >> 2))) - (cellWidth >> 2) + scrollBarWidth;
        gridHeight = (visibleRows * (cellHeight + (cellHeight >> 2))) - (cellHeight >> 2);
        // not every row fits: lay out again leaving room for the scroll bar
        if (visibleRows < rowCount) {
            w = (Config.screenWidth - (cellWidth >> 1)) - scrollBarWidth;
            h = Config.screenHeight - (MessageText.spacing << 1) - MessageText.spacing;
            colCount = (w + (cellWidth >> 2)) / (cellWidth + (cellWidth >> 2));
            visibleRows = (h + (cellHeight >> 2)) / (cellHeight + (cellHeight >> 2));
            rowCount = (cellTotal / colCount) + ((cellTotal % colCount > 0) ? 1 : 0);
            if (visibleRows > rowCount) {
                visibleRows = rowCount;
            }
            if (rowCount == 1 && colCount > cellTotal) {
                colCount = cellTotal;
            }
            gridWidth = (colCount * (cellWidth + (cellWidth >> 2))) - (cellWidth >> 2);
            gridHeight = (visibleRows * (cellHeight + (cellHeight >> 2))) - (cellHeight >> 2);
        }
        lastRowCols = cellTotal % colCount;
        gridLeft = (Config.screenWidth - gridWidth) >> 1;
        // The grid is centred vertically in the height left after one spacing for the label;
        // gridRight marks where the scroll bar is drawn.
        gridTop = (Config.screenHeight - MessageText.spacing - gridHeight) >> 1;
        gridRight = gridLeft + gridWidth - 4;
        // Clears the ticks, so callers that need them must create checkedItems after this call.
        checkedItems = null;
    }

    private static void drawGrid(Graphics graphics, MessageText label) {
        // Scrolls the visible window just far enough to keep the cursor row on screen.
        if ((cellRow < firstRow)) {
            firstRow = cellRow;
        }
        if ((cellRow > (firstRow + visibleRows - 1))) {
            firstRow = (cellRow - visibleRows + 1);
        }
        for (int visibleRow = 0; (visibleRow < visibleRows); visibleRow++) {
            int y = firstRow + visibleRow;
            int cell;
            for (int k = 0; (k < colCount) && ((cell = (y * colCount) + k) < cellTotal); k++) {
                short x = (short) (gridLeft + (k * (cellWidth + (cellWidth >> 2))));
                short ly = (short) (gridTop + (visibleRow * (cellHeight + (cellHeight >> 2))));
                // center an incomplete last row
                if (((y == rowCount - 1) && (lastRowCols != 0))) {
                    // A short last row is shifted right by half the width of its missing cells.
                    // With 4 columns, 2 cells and a pitch of 48, the shift is 48.
                    x += ((colCount - lastRowCols) * (cellWidth + (cellWidth >> 2))) >> 1;
                }
                gridSprite.setFrame(cell);
                gridSprite.setPosition(x, ly);
                gridSprite.draw(graphics);
                if (((checkedItems != null) && checkedItems[cell])) {
                    guiSprite.setFrame(8);
                    guiSprite.setPosition((short) (x + 19), (short) (ly + 19));
                    guiSprite.draw(graphics);
                }
                // The cursor cell is outlined twice, 2 and 1 pixels outside the cell.
                if ((y == cellRow && k == cellCol)) {
                    graphics.setColor(11197951);
                    graphics.drawRect(x - 2, ly - 2, cellWidth + 4, cellHeight + 4);
                    graphics.setColor(52428);
                    graphics.drawRect(x - 1, ly - 1, cellWidth + 2, cellHeight + 2);
                }
                // The thumb's length is the visible share of the rows, and its offset is the first
                // row's share. Example: h 135 with 3 of 6 rows visible gives a thumb of 67 at
                // offset 45 when firstRow is 2.
                if ((visibleRows < rowCount)) {
                    int h = cellHeight * visibleRows + ((cellHeight >> 2) * (visibleRows - 1));
                    int thumb = (h * visibleRows) / rowCount;
                    graphics.setColor(13421580);
                    graphics.drawLine(gridRight + 1, gridTop, gridRight + 1, gridTop + h);
                    graphics.setColor(16776975);
                    graphics.drawLine(gridRight + 2, gridTop, gridRight + 2, gridTop + h);
                    graphics.fillRect(gridRight, gridTop + 1 + ((h * firstRow) / rowCount), 2, thumb);
                    graphics.setColor(13421580);
                    graphics.fillRect(gridRight + 2, gridTop + 1 + ((h * firstRow) / rowCount), 2, thumb);
                }
                if (Config.touchEnabled) {
                    switch (PointerInput.touchState) {
                        case 1:
                        case 3:
                            // A press or drag moves the cursor onto the touched cell and clears
                            // the touch state, so later cells in the loop skip it.
                            if ((((PointerInput.pointerX > x) && (PointerInput.pointerX < (x + cellWidth))) && (((PointerInput.pointerY > ly) && (PointerInput.pointerY < (ly + cellHeight)))))) {
                                PointerInput.touchState = 0;
                                cellRow = y;
                                cellCol = k;
                                cellIndex = ((cellRow * colCount) + cellCol);
                                if ((cellIndex < 0)) {
                                    cellIndex = 0;
                                    cellCol = 0;
                                }
                                if ((cellIndex >= cellTotal)) {
                                    cellIndex = cellTotal;
                                    cellCol = (cellTotal % colCount) - 1;
                                }
                                break;
                            }
                            if ((((visibleRows < rowCount) && (PointerInput.pointerX > gridRight)) && (((PointerInput.pointerX < (gridRight + MessageText.fontHeight)) && (((PointerInput.pointerY > gridTop) && (PointerInput.pointerY < (gridTop + gridHeight)))))))) {
                                // jump to the row under a tap on the scroll bar
                                cellRow = (((PointerInput.pointerY - gridTop) * rowCount) / gridHeight);
                                if ((cellRow >= rowCount)) {
                                    cellRow = rowCount - 1;
                                } else if ((cellRow < 0)) {
                                    cellRow = 0;
                                }
                                if ((cellRow < firstRow)) {
                                    firstRow = cellRow;
                                }
                                if ((cellRow > (firstRow + visibleRows - 1))) {
                                    firstRow = cellRow - visibleRows + 1;
                                }
                            }
                            break;
                        case 2:
                            // A release on a cell both moves the cursor and sets selectPressed, so
                            // handleInput selects it on its next call.
                            if ((((PointerInput.pointerX > x) && (PointerInput.pointerX < (x + cellWidth))) && (((PointerInput.pointerY > ly) && (PointerInput.pointerY < (ly + cellHeight)))))) {
                                PointerInput.touchState = 0;
                                cellRow = y;
                                cellCol = k;
                                cellIndex = ((cellRow * colCount) + cellCol);
                                if ((cellIndex < 0)) {
                                    cellIndex = 0;
                                    cellCol = 0;
                                }
                                if ((cellIndex >= cellTotal)) {
                                    cellIndex = cellTotal;
                                    cellCol = (cellTotal % colCount) - 1;
                                }
                                PointerInput.selectPressed = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        graphics.setColor(11197951);
        graphics.drawLine(gridLeft, gridTop + gridHeight + (MessageText.fontHeight >> 1), gridLeft + gridWidth, gridTop + gridHeight + (MessageText.fontHeight >> 1));
        graphics.drawLine(gridLeft, gridTop + gridHeight + MessageText.spacing + (MessageText.fontHeight >> 1), gridLeft + gridWidth, gridTop + gridHeight + MessageText.spacing + (MessageText.fontHeight >> 1));
        int y = gridTop + gridHeight + (MessageText.spacing >> 1);
        // In the main grid on the cart cell, the label moves left by eight margins to make room
        // for the coin balance after it.
        int coinsWidth = (((state == 22) && (cellIndex == 3)) ? (MessageText.margin << 3) : 0);
        int x = label.draw(graphics, (Config.screenWidth - label.minWidth - coinsWidth) >> 1, y);
        if (((state == 22) && (cellIndex == 3))) {
            MessageText.drawString(graphics, ": " + formatCoins(coins), x, y);
        }
    }

    /**
     * Moves the grid cursor by one key. Left and right wrap to the neighbouring row, and the last
     * row is limited to lastRowCols. The linear cellIndex is recomputed only after a move.
     */
    private static void moveGridCursor() {
        boolean moved = false;
        if (PointerInput.prevPressed) {
            PointerInput.prevPressed = false;
            if ((cellRow > 0)) {
                cellRow--;
                moved = true;
            }
        } else {
            if (PointerInput.nextPressed) {
                PointerInput.nextPressed = false;
                if (((cellRow + 1) < rowCount)) {
                    cellRow++;
                    moved = true;
                }
                // Stepping down into a shorter last row pulls the column back. With 4 columns and
                // 6 cells, moving down from column 3 lands on column 1, which is cell 5.
                if (((cellRow == rowCount - 1) && (lastRowCols > 0) && (cellCol >= lastRowCols))) {
                    cellCol = lastRowCols - 1;
                    moved = true;
                }
            } else {
                if (PointerInput.leftPressed) {
                    PointerInput.leftPressed = false;
                    if ((cellCol > 0)) {
                        cellCol--;
                        moved = true;
                    } else {
                        // Left from column 0 goes to the last column of the row above. Right past
                        // the end goes to column 0 of the next row.
                        if (((cellRow - 1) >= 0)) {
                            cellRow--;
                            cellCol = colCount - 1;
                            moved = true;
                        }
                    }
                } else {
                    if (PointerInput.rightPressed) {
                        PointerInput.rightPressed = false;
                        if (((cellRow == rowCount - 1) && (lastRowCols > 0))) {
                            if (((cellCol + 1) < lastRowCols)) {
                                cellCol++;
                                moved = true;
                            }
                        } else {
                            if (((cellCol + 1) < colCount)) {
                                cellCol++;
                                moved = true;
                            } else {
                                if (((cellRow + 1) < rowCount)) {
                                    cellRow++;
                                    cellCol = 0;
                                    moved = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (moved) {
            cellIndex = ((cellRow * colCount) + cellCol);
            if ((cellIndex < 0)) {
                cellIndex = 0;
                cellCol = 0;
            }
            if ((cellIndex >= cellTotal)) {
                cellIndex = cellTotal;
                cellCol = (cellTotal % colCount) - 1;
            }
        }
    }

    /**
     * Treats the scaled value as hundredths and always prints two decimals, so 105 shows as 1.05.
     * The currency goes after the number when currencyPrefix is true and before it when false.
     */
    private static String formatCoins(int cents) {
        int val = cents * GameEngine.priceScale;
        return "" + (GameEngine.currencyPrefix ? "" : GameEngine.currency) + (val / 100) + "." + (val % 100 < 10 ? "0" : "") + (val % 100) + (GameEngine.currencyPrefix ? GameEngine.currency : "");
    }

    /**
     * Draws a bar in 8-pixel pieces: a left cap, width / 8 - 2 body cells and a right cap. A body
     * cell is filled when its upper bound, (cell + 1) * 100 / cellCount, is at most the
     * percentage. Example: width 160 gives 18 cells, and 50 percent fills 9 of them.
     */
    private static void drawBar(Graphics graphics, int x, int y, int width, int percentage) {
        int cellCount = (width / 8) - 2;
        x += 8;
        guiSprite.setFrame(9);
        guiSprite.setPosition((short) x, (short) y);
        guiSprite.draw(graphics);
        guiSprite.setFrame(10);
        for (int cell = 0; (cell < cellCount); cell++) {
            guiSprite.setPosition((short) x, (short) y);
            guiSprite.draw(graphics);
            if (((((cell + 1) * 100) / cellCount) <= percentage)) {
                guiSprite.setFrame(12);
                guiSprite.draw(graphics);
                guiSprite.setFrame(10);
            }
            x += 8;
        }
        guiSprite.setFrame(11);
        guiSprite.setPosition((short) x, (short) y);
        guiSprite.draw(graphics);
    }

    /**
     * Draws a label on a strip made of a left piece, minWidth / 7 + 1 middle pieces of 7 pixels
     * and a right piece. The strip is raised to centre its 15-pixel height on the text: a minWidth
     * of 50 gives 8 pieces, 56 pixels.
     */
    public static void drawTitledBox(Graphics graphics, MessageText label, int x, int y) {
        int frameX = x;
        int frameY = y - ((15 - MessageText.fontHeight) >> 1);
        guiSprite.setFrame(0);
        guiSprite.setPosition((short) frameX, (short) frameY);
        guiSprite.draw(graphics);
        guiSprite.setFrame(1);
        int pieces = (label.minWidth / 7) + 1;
        for (int i = 0; (i < pieces); i++) {
            guiSprite.setPosition((short) frameX, (short) frameY);
            guiSprite.draw(graphics);
            frameX += 7;
        }
        guiSprite.setFrame(2);
        guiSprite.setPosition((short) frameX, (short) frameY);
        guiSprite.draw(graphics);
        label.draw(graphics, x, y);
    }

    /**
     * Shows the coins still missing, amount - coins; 150 against 120 shows 30. It remembers the
     * current state for the return, centres the panel by its laid-out line count times the
     * spacing, and switches to state 18 directly.
     */
    private static void showShortage(short amount) {
        savedState = state;
        pricePanel = new MessageText("");
        pricePanel.addPart(GameEngine.engineItems[90]);
        pricePanel.addPart(new MessageText(" " + formatCoins(amount - coins)));
        scrollOffset = pricePanel.layout(Config.screenWidth - (MessageText.margin << 2), 0);
        scrollOffset *= MessageText.spacing;
        scrollOffset = (Config.screenHeight - scrollOffset) >> 1;
        state = 18;
    }

    /**
     * Returns to the saved screen with select already pressed and runs one input tick, so the
     * choice that was pending there is acted on again. savedState is cleared before that tick.
     */
    public final void flushPendingState() {
        if ((savedState != -1)) {
            PointerInput.selectPressed = true;
            changeState(savedState);
            savedState = -1;
            handleInput();
        }
    }

    /**
     * Adds up the full price of every placed plant across the ten plant slots and of every
     * occupied decoration slot; the total is credited on a tank switch.
     */
    private static short sumSelectedCost() {
        short plants = 0;
        int i = 10;
        while (--i >= 0) {
            if ((AquariumGame.algaePlants[i] != null)) {
                plants += GameBalance.plantCosts[AquariumGame.algaePlants[i].type];
            }
        }
        short decorations = 0;
        int slot = Config.slotCount;
        while (--slot >= 0) {
            if ((AquariumGame.inventoryX[slot] != -1)) {
                decorations += GameBalance.slotCosts[slot];
            }
        }
        return (short) (plants + decorations);
    }
}
