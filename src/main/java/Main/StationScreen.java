/*
 * Runs the station screen: it builds the station state on load, then draws and updates it one
 * frame at a time and routes each key to whichever layer owns input. load must be called until the
 * GameScene reports running; only then is the station set up and running set, and until that point
 * update and handleKey return at once. A set of boolean flags marks the open layer: event, pause
 * menu, missions, offers, market, dialog, record, medal view, message or popup. update and
 * handleKey check these flags in a fixed order, so one layer draws and takes keys at a time. Most
 * game state lives in the static Codec, Game and Progress classes, which this screen reads and
 * changes. release drops the sub-screens and clears running, so load must run again before the
 * screen is used.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.Codec;
import unnamed.Game;
import unnamed.Hud;
import unnamed.ImageLoader;
import unnamed.ItemData;
import unnamed.ItemStore;
import unnamed.MathUtil;
import unnamed.MessageDialog;
import unnamed.Popup;
import unnamed.Ping;
import unnamed.Progress;
import unnamed.Mission;
import unnamed.ResourceTable;
import unnamed.RewardEntry;
import unnamed.TextRenderer;
import unnamed.Transfer;
import unnamed.Controller;
import unnamed.GameLevel;
import unnamed.Screen;
import unnamed.Uptime;

/**
 * Holds one station visit: its sub-screens are created lazily on first use and then reused by
 * later visits until release.
 */
public final class StationScreen
        extends Screen {

    /**
     * While this is non-null it gets every frame's update and every key, and the rest of the
     * station does nothing; handleKey drops it once its handleKey returns false.
     */
    private Controller helpPanel;
    
    /**
     * Request set from outside; the next frame with no help panel turns it into help state 19, and
     * load clears it.
     */
    public static boolean pendingTipOne;
    
    /**
     * Checked before pendingTipOne, so when both are set, help state 9 opens first and the other
     * request waits for a later frame.
     */
    public static boolean pendingTipTwo;

    private long currentTime;

    private long lastFrameTime;

    /**
     * Milliseconds between the last two update calls, also passed on to every layer as its frame
     * time.
     */
    private long frameDelta;

    private long elapsedTotal;

    /**
     * Counts from load; for the first 6000 ms the hint text is shown and update returns before any
     * later step.
     */
    private long elapsedSinceHint;

    /**
     * Not reset by load, so the highlighted menu row stays the same across visits.
     */
    private int selectedIndex;

    /**
     * Six flags, one per menu row, with exactly one set to 1 at selectedIndex; the key handlers
     * clear the old row before setting the new one.
     */
    private int[] menuSelection;

    private Image logoImage;

    /**
     * Created with 23 on first load and kept; release clears it, so the next load builds it again.
     */
    private GameScene menuScreen;

    private PuzzleScreen pauseMenu;

    /**
     * Flipped by key 16384; when false the activity menu panel is not drawn.
     */
    private boolean hudVisible;

    /**
     * True while the pause menu is open; it blocks the base menu keys and, with a running pause
     * menu, freezes game time.
     */
    private boolean pauseActive;

    private boolean messageActive;

    private boolean missionsActive;

    private boolean offersActive;

    private boolean marketActive;

    private boolean dialogActive;

    private boolean recordActive;

    /**
     * True while eventView shows a timed mission; pendingAction holds that mission.
     */
    private boolean eventActive;

    private boolean medalActive;

    /**
     * True while popup is drawn on top; the layers below get zero input until fire closes it.
     */
    private boolean popupPending;
    
    /**
     * Marks the open message as a leave question, so confirming it leaves the store instead of
     * just closing the message.
     */
    private boolean leaveAsked;
    
    private MessageDialog messageBox;
    
    private ItemMenu offersScreen;
    
    private MenuScreen marketScreen;
    
    private FishingScreen recordScreen;
    
    private MissionMenu missionMenu;
    
    private Popup eventView;
    
    private Popup popup;
    
    private MedalDialog medalDialog;
    
    public DialogScreen dialogScreen;

    /**
     * Mission read when the event view closes, to apply its effects, price and outcome.
     */
    private Mission pendingAction;

    private int menuX;
    private int menuY;
    private int menuWidth;

    /**
     * Chooses hint text 32 instead of 28, and makes load skip the fee question, stage setup and
     * autosave.
     */
    private boolean hintPending = false;
    private boolean autosaved = false;
    /**
     * Marks the open message as the entry-fee question or its follow-up when funds are short.
     */
    private boolean feeAsked;

    // each row holds {progress index, count}
    private int[][] newMedals;
    /**
     * Position in newMedals of the medal shown now.
     */
    private int medalIndex;

    private int loadProgress;
    /**
     * Quantity of carried item types 132 to 153 when the market opened.
     */
    private int carriedAtOpen;
    /**
     * Randomised fee for this visit, set in load and charged when the fee question is confirmed.
     */
    private int entryFee;
    private boolean entryPaid;
    /**
     * Makes the medal list be built once per load, on the first frame after the hint time.
     */
    private boolean medalsBuilt;
    /**
     * Makes the reward check run once per load.
     */
    private boolean itemsReported;

    /**
     * Gate for update and handleKey; set as the last step of load and cleared by release.
     */
    private boolean running;

    public final GameScene getMenuScreen() {
        return this.menuScreen;
    }

    /**
     * Releases each sub-screen that exists and nulls it, then clears running so no frame runs on
     * the freed objects.
     */
    public final void release() {
        if (this.marketScreen != null) {
            this.marketScreen.release();
        }
        this.marketScreen = null;
        this.menuSelection = null;
        if (pauseMenu != null) {
            this.pauseMenu.release();
        }
        this.pauseMenu = null;
        if (offersScreen != null) {
            this.offersScreen.release();
        }
        this.offersScreen = null;
        this.messageBox = null;
        if (this.menuScreen != null) {
            this.menuScreen.release();
        }
        this.menuScreen = null;
        if (dialogScreen != null) {
            this.dialogScreen.dispose();
        }
        dialogScreen = null;
        if (recordScreen != null) {
            this.recordScreen.release();
        }
        this.recordScreen = null;
        this.running = false;
        this.logoImage = null;
        System.gc();
    }

    /**
     * Takes effect on the next load and the hint text that follows it.
     */
    public final void showHint() {
        this.hintPending = true;
    }

    /**
     * Two-phase: while the GameScene is not running, each call only advances its loading; the
     * first call made after it runs builds the station state.
     */
    public final void load() {
        if (menuScreen == null) {
            menuScreen = new GameScene(23);
        }
        if (!menuScreen.isRunning()) {
            this.menuScreen.load();
        } else {
            this.loadProgress = 50;

            long lastActiveTime = Codec.sessionStart;
            Codec.setCurrentStore(Codec.getCurrentStore());
            // after a long absence some of the stock is lost
            if (Codec.getTime() - lastActiveTime > 30000L) {
                Ping p = new Ping();
                p = null;
                ItemStore itemStore = Codec.getCurrentStore();
                ItemData[] allItems = itemStore.getAllItems();
                if (allItems != null) {
                    // Each stack loses a random 0, 1 or 2, but only when that is below its
                    // quantity, so a stack never reaches zero: a stack of 1 only loses when the
                    // draw is 0, and a stack of 2 drawing 2 keeps both.
                    for (int index = 0;
                            index < allItems.length; index++) {
                        int quantity = allItems[index].getQuantity();
                        int randomQty = Game.random.nextInt(3);
                        if (randomQty < quantity) {
                            allItems[index].addQuantity(-randomQty);
                        }
                    }
                }
            }

            // Sorting runs after the random losses, so the order reflects the stock as it now
            // stands.
            Codec.getCurrentStore().sortItems();

            Progress.reset();
            this.messageActive = false;
            this.pauseActive = false;
            this.missionsActive = false;
            this.offersActive = false;
            this.marketActive = false;
            this.dialogActive = false;
            this.hudVisible = true;
            this.recordActive = false;
            this.feeAsked = false;
            this.popupPending = false;

            // Rebuilt from selectedIndex, so the highlight from the last visit comes back.
            this.menuSelection = new int[6];
            for (int index = 0; index < this.menuSelection.length; index++) {
                this.menuSelection[index] = 0;
                if (index == this.selectedIndex) {
                    this.menuSelection[index] = 1;
                }
            }

            this.menuX = 1;
            // The panel sits above the bottom softkey area: a 320-pixel-high screen gives 320 - 37
            // - 60 = 223.
            this.menuY = Game.screenHeight - 37 - this.menuSelection.length * 10;
            String[] menuLabels = new String[6];
            menuLabels[0] = Game.texts.getString(62);
            menuLabels[1] = Game.texts.getString(218);
            menuLabels[2] = Game.texts.getString(72);
            menuLabels[3] = Game.texts.getString(33);
            menuLabels[4] = Game.texts.getString(64);
            menuLabels[5] = Game.texts.getString(66);
            // The menu is as wide as its widest label plus 20; menuWidth is not reset here, so it
            // only ever grows.
            for (int index = 0; index < menuLabels.length; index++) {
                int labelWidth = TextRenderer.width(menuLabels[index], 1);
                if (labelWidth + 20 > this.menuWidth) {
                    this.menuWidth = labelWidth + 20;
                }
            }
            this.carriedAtOpen = 0;
            this.entryFee = 0;
            this.entryPaid = false;
            this.medalsBuilt = false;
            this.itemsReported = false;
            this.autosaved = false;
            this.leaveAsked = false;
            this.elapsedSinceHint = 0L;

            this.messageBox = new MessageDialog();
            // The logo file is chosen by the owner record's id.
            this.logoImage = ImageLoader.load("/data/interface/logo_" + Codec.getOwnerRecord().getId() + ".png", true);

            if (!this.hintPending) {
                // The entry-fee question is only asked when no medal view or popup is showing and
                // the fee is not yet paid. feeAsked marks that the open message is this fee
                // question.
                if (!this.medalActive && this.popup == null && !this.entryPaid && Codec.getDockingFees().hasPrice(Codec.getOwnerRecord().getId())) {
                    int playerId = Codec.getOwnerRecord().getId();
                    // The price is read as a percentage of 2800; owner ids 0 and 1 use price entry
                    // 0 and any other id uses entry 1. A price of 50 gives 1400.
                    this.entryFee = (int) (MathUtil.asFloat(Codec.getDockingFees().getPrice(playerId != 1 && playerId != 0 ? 1 : 0)) / 100.0F * 2800.0F);
                    // Adds a random offset from -100 to 99, so a base of 1400 becomes a fee
                    // between 1300 and 1499.
                    this.entryFee += -100 + Game.random.nextInt(200);
                    String priceText = Game.texts.getString(85);
                    priceText = Codec.fillTemplate(priceText, this.entryFee + "", "#C");
                    this.messageBox.showWith(priceText, true);
                    this.feeAsked = true;
                    this.messageActive = true;
                }

                // On stage 20 at the player's own store, any type-41 stock is emptied and one new
                // type-41 item from createItem(10, 0) is added.
                if (Codec.getStageNumber() == 20 && Codec.getPlayer().getId() == Codec.getCurrentStore().getStoreId()) {
                    ItemData[] storeItems = Codec.getCurrentStore().getAllItems();
                    for (int index = 0;
                            index < storeItems.length; index++) {
                        if (storeItems[index].getTypeId() == 41) {
                            storeItems[index].setQuantity(0);
                        }
                    }
                    Codec.getCurrentStore().add(ResourceTable.getItemTypes()[41].createItem(10, 0));
                }

                // On stage 27 at the player's own store, bound 131 is added to the ship.
                if (Codec.getStageNumber() == 27 && Codec.getPlayer().getId() == Codec.getCurrentStore().getStoreId()) {
                    Codec.getShip().addBound(131);
                }
            }

            // autosaved is cleared a few lines above, so this runs on every start without a
            // pending hint.
            if (!this.autosaved && !this.hintPending) {
                // The station state is saved to slot 3 on each load that has no pending hint.
                Transfer transfer = new Transfer();
                transfer.saveSlot(3);
                this.autosaved = true;
            }

            GameLevel.course = null;
            // Stage 1 gives the player a fresh ship from hull 0 with 8 slots, active items of
            // types 90 and 81 in slots 0 and 1, and then rebuilds the scene.
            if (Codec.getStageNumber() == 1) {
                Codec.newShip(ResourceTable.getHulls()[0]);
                Codec.getShip().initSlots(8);
                ItemData clothingItem = ResourceTable.getItemTypes()[90].copy();
                clothingItem.setActive(true);
                Codec.getShip().add(clothingItem, 0);
                ItemData shoeItem = ResourceTable.getItemTypes()[81].copy();
                Codec.getShip().add(shoeItem, 1);
                shoeItem.setActive(true);
                this.menuScreen.setupScene();
            }

            Game.screenManager.setMode(1);
            this.elapsedTotal = 0L;
            // The help panel opens only before the intro is done and after at least 15 s of
            // uptime. Saved flags 1 and 0 choose state 7; flags 2 and 6 choose state 6, played
            // automatically; flag 2 alone chooses state 3; anything else chooses state 0.
            if (!Game.introDone && Uptime.elapsedSeconds() >= 15) {
                Transfer transfer = new Transfer();
                this.helpPanel = new Controller();
                if (transfer.hasFlag(1) && transfer.hasFlag(0)) {
                    this.helpPanel.setState(7);
                } else if (transfer.hasFlag(2)) {
                    if (transfer.hasFlag(6)) {
                        this.helpPanel.setState(6);
                        this.helpPanel.setAutoPlay(true);
                        this.helpPanel.start();
                    } else {
                        this.helpPanel.setState(3);
                    }
                } else {
                    this.helpPanel.setState(0);
                }
            }

            StationScreen.pendingTipTwo = false;
            StationScreen.pendingTipOne = false;

            Transfer transfer = new Transfer();
            // Music follows saved setting 5, where 1 means on; a missing or empty setting turns it
            // off.
            int[] musicPref = transfer.loadIntSettings(5);
            if (musicPref != null && musicPref.length > 0) {
                Game.musicOn = musicPref[0] == 1;
            } else {
                Game.musicOn = false;
            }

            System.gc();

            // Both clocks start now, so the first frameDelta counts only the time since load.
            this.currentTime = System.currentTimeMillis();
            this.lastFrameTime = System.currentTimeMillis();
            this.running = true;
        }
    }
    /**
     * Shows a medal dialog for each progress index whose count is above zero, one after another.
     * The first call builds the list. Each later call (medalActive or popupPending set) moves to the
     * next entry and closes the view after the last one. When every count is zero, nothing opens.
     */
    private void showNextMedal() {
        if (!this.medalActive && !this.popupPending) {
            this.newMedals = null;
            int[] progressCounts = Progress.getCounts();
            // The first pass counts the non-zero entries so the list can be given its exact size.
            int nonEmpty = 0;
            for (int index = 0; index < progressCounts.length; index++) {
                if (progressCounts[index] > 0) {
                    nonEmpty++;
                }
            }
            if (nonEmpty > 0) {
                this.newMedals = new int[nonEmpty][2];
                int medalIndex = 0;
                for (int i = 0; i < progressCounts.length; i++) {
                    if (progressCounts[i] > 0) {
                        // Counts {0, 3, 0, 1} give the list {{1, 3}, {3, 1}}, and the first dialog
                        // loads index 1 with count 3.
                        this.newMedals[medalIndex++] = new int[]{i, progressCounts[i]};
                    }
                }
                this.medalActive = true;
                this.medalIndex = 0;
                this.medalDialog = new MedalDialog();
                this.medalDialog.load(this.newMedals[0][0], this.newMedals[0][1]);
            }
        } else {
            // newMedals is null when this branch is entered through popupPending alone, without a
            // built list.
            this.medalIndex++;
            // Moving past the last entry only clears medalActive; the dialog object stays until
            // the next build replaces it.
            if (this.medalIndex >= this.newMedals.length) {
                this.medalActive = false;
            } else {
                this.medalDialog.load(this.newMedals[this.medalIndex][0], this.newMedals[this.medalIndex][1]);
            }
        }
    }

    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Restarting the clock keeps the time spent away from this screen from arriving as one large
     * frameDelta in the next update.
     */
    public final void restartClock() {
        this.lastFrameTime = System.currentTimeMillis();
        if (this.menuScreen != null) {
            this.menuScreen.restartClock();
        }
    }

    /**
     * One frame of logic and drawing. It does nothing until load has finished. The order of
     * checks sets which layer is drawn and which one gets the input.
     */
    public final void update(int inputBits) {
        if (!this.running) {
            return;
        }
        // Blinking is turned off at the start of each frame and comes back only through the
        // tickBlink calls of the layer drawn this frame.
        Hud.setBlink(false);
        this.currentTime = System.currentTimeMillis();
        this.frameDelta = this.currentTime - this.lastFrameTime;
        this.lastFrameTime = this.currentTime;
        this.elapsedTotal += this.frameDelta;
        this.elapsedSinceHint += this.frameDelta;
        // A help panel takes the whole frame: game time does not advance and nothing else updates
        // or draws.
        if (this.helpPanel != null) {
            this.helpPanel.update(inputBits, (int) this.frameDelta);
        } else {
            // A tip request only creates the panel; the rest of this frame still runs, and the
            // panel starts updating from the next frame.
            if (StationScreen.pendingTipTwo) {
                this.helpPanel = new Controller();
                this.helpPanel.setState(9);
                StationScreen.pendingTipTwo = false;
            } else if (StationScreen.pendingTipOne) {
                this.helpPanel = new Controller();
                this.helpPanel.setState(19);
                StationScreen.pendingTipOne = false;
            }
            boolean pauseBlocked = false;
            if (pauseMenu != null && pauseMenu.isRunning()
                    && this.pauseActive) {
                pauseBlocked = true;
            }
            // A running pause menu takes the frame before game time advances, so the clock is
            // frozen while it runs.
            if (pauseBlocked) {
                this.pauseMenu.update(inputBits, (int) this.frameDelta);
                this.pauseMenu.draw();
                return;
            }
            // Game time and progress move only on frames that reach this point, so the help panel
            // and a running pause menu hold them.
            Codec.advanceTime(this.frameDelta);
            Progress.update(Codec.getFunds());

            // The scene is not updated while missions, offers, market, dialog or record covers the
            // screen.
            if (!this.missionsActive && !this.offersActive && !this.marketActive
                    && !this.dialogActive && !this.recordActive
                    && this.menuScreen != null) {
                int menuInput = inputBits;
                // The menu scene still updates under overlays, but it gets no keys while a pause
                // menu, fee question, popup or message is showing.
                if (this.pauseActive || this.feeAsked || this.popupPending
                        || this.messageActive) {
                    menuInput = 0;
                }
                this.menuScreen.update(menuInput);
            }

            // For the first 6000 ms after load the hint line is drawn at the bottom left of the
            // screen.
            if (this.elapsedSinceHint < 6000L) {
                TextRenderer.drawString(Game.texts.getString(
                        this.hintPending ? 32 : 28), 5,
                        Game.screenHeight - 16 - TextRenderer.lineHeight(), 1);
            } else {
                this.hintPending = false;
            }

            // Ends the frame during hint time, so rewards, medals, events and menus all wait; a
            // fire key in handleKey ends this early by setting the counter to 6001.
            if (this.elapsedSinceHint < 6000L) {
                return;
            }

            if (!this.messageActive && !this.eventActive) {
                // Rewards for this store are merged into the ship and nulled in the shared list,
                // so each pays out once. An entry of 3 items of type 7 adds the line "3x "
                // followed by text 576.
                if (!this.itemsReported) {
                    String rewardText = Game.texts.getString(92) + "\n";
                    RewardEntry[] rewardList = Codec.getRewards();
                    if (rewardList != null) {
                        for (int index = 0; index < rewardList.length; index++) {
                            RewardEntry entry = rewardList[index];
                            if (entry != null && entry.stationId == Codec.getCurrentStore().getStoreId()) {
                                ItemData rewardItem = ResourceTable.getItemTypes()[entry.itemType].createItem(entry.amount);
                                Codec.getShip().mergeItem(rewardItem);
                                rewardText = rewardText + "\n" + rewardItem.getQuantity()
                                        + "x " + Game.texts.getString(569 + rewardItem.getTypeId());
                                rewardList[index] = null;
                                this.messageActive = true;
                            }
                        }
                    }
                    // The message opens only if at least one reward matched; itemsReported is set
                    // either way.
                    if (this.messageActive) {
                        this.messageBox.showWith(rewardText, false);
                    }
                    this.itemsReported = true;
                }
                if (!this.medalsBuilt) {
                    this.showNextMedal();
                    this.medalsBuilt = true;
                }
                // Each of the full and empty tips shows once per game, and only when no medal view
                // or popup already shows.
                if (!this.medalActive && this.popup == null && !Game.progressFullTipShown && Progress.isFull()) {
                    this.popup = new Popup(Game.texts.getString(325));
                    Game.progressFullTipShown = true;
                    this.popupPending = true;
                }
                if (!this.medalActive && this.popup == null && !Game.progressEmptyTipShown && Progress.isEmpty()) {
                    this.popup = new Popup(Game.texts.getString(326));
                    Game.progressEmptyTipShown = true;
                    this.popupPending = true;
                }
            }

            if (!this.messageActive && !this.eventActive) {
                // Any mission returned here becomes an event view, which then takes input before
                // every other layer in this frame.
                Mission request = Codec.findTimedMission(true, 0L);
                if (request != null) {
                    this.pendingAction = request;
                }
                if (request != null) {
                    this.eventView = new Popup(request, null, 1);
                    this.eventActive = true;
                }
            }

            // With a popup open the layer below gets no keys, while the popup itself still gets
            // the real inputBits further down.
            int activeInput = inputBits;
            if (this.popupPending) {
                activeInput = 0;
            }

            // Only one layer updates per frame, in this order: event, pause menu, missions, offers,
            // market, dialog, record, and then the base screen.
            if (this.eventActive) {
                // When the event opens over the market or offers, the HUD colour is reset before
                // the event draws.
                if (this.marketActive || this.offersActive) {
                    Hud.resetHudColor();
                }
                this.eventView.update(activeInput, (int) this.frameDelta);
                this.eventView.drawMission();
            } else if (this.pauseActive) {
                this.pauseMenu.update(activeInput, (int) this.frameDelta);
                this.pauseMenu.draw();
            } else if (this.missionsActive) {
                Hud.tickBlink((int) this.frameDelta);
                this.missionMenu.paint(activeInput, (int) this.frameDelta);
            } else if (this.offersActive) {
                Hud.tickBlink((int) this.frameDelta);
                this.offersScreen.paint(activeInput, (int) this.frameDelta);
            } else if (this.marketActive) {
                Hud.tickBlink((int) this.frameDelta);
                this.marketScreen.update(activeInput, (int) this.frameDelta);
            } else if (this.dialogActive) {
                this.dialogScreen.update(activeInput, (int) this.frameDelta);
                // The dialog tip can also appear when a dialog finishes, if it has not been shown
                // yet.
                if (this.dialogScreen != null && this.dialogScreen.isFinished()
                        && this.popup == null && !Game.dialogTipShown) {
                    this.popup = new Popup(Game.texts.getString(316));
                    Game.dialogTipShown = true;
                    this.popupPending = true;
                }
            } else if (this.recordActive) {
                Hud.tickBlink((int) this.frameDelta);
                this.recordScreen.update(activeInput, (int) this.frameDelta);
            } else {
                Hud.tickBlink((int) this.frameDelta);
                Game.graphics.drawImage(this.logoImage, 3, 3, 0);
                TextRenderer.drawString(Codec.getCurrentStore().getName(),
                        this.logoImage.getWidth() + 6, 3, 0, 17);
                TextRenderer.drawString(Game.texts.getString(37) + ": "
                        + Codec.getCurrentStore().getTechLevel(),
                        this.logoImage.getWidth() + 6, 13, 1, 17);
                TextRenderer.drawString(Hud.formatNumber(Codec.getFunds()),
                        Game.screenWidth - 3,
                        Game.screenHeight - 16 - 2, 1, 34);

                if (this.hudVisible) {
                    // The panel height is 15 + 7 * 10 - 5 = 80, and option i is drawn at menuY +
                    // 14 + i * 10.
                    Hud.drawPanel("", this.menuX, this.menuY, this.menuWidth,
                            15 + (this.menuSelection.length + 1) * 10 - 5);
                    Hud.drawOption(Game.texts.getString(62), this.menuX,
                            this.menuY + 14, this.menuWidth,
                            this.menuSelection[0] == 1, false, true);
                    Hud.drawOption(Game.texts.getString(218), this.menuX,
                            this.menuY + 14 + 10, this.menuWidth,
                            this.menuSelection[1] == 1, false, true);
                    Hud.drawOption(Game.texts.getString(72), this.menuX,
                            this.menuY + 14 + 20, this.menuWidth,
                            this.menuSelection[2] == 1, false, true);
                    Hud.drawOption(Game.texts.getString(33), this.menuX,
                            this.menuY + 14 + 30, this.menuWidth,
                            this.menuSelection[3] == 1, false, true);
                    Hud.drawOption(Game.texts.getString(64), this.menuX,
                            this.menuY + 14 + 40, this.menuWidth,
                            this.menuSelection[4] == 1, false, true);
                    Hud.drawOption(Game.texts.getString(66), this.menuX,
                            this.menuY + 14 + 50, this.menuWidth,
                            this.menuSelection[5] == 1, false, true);
                } else if (!this.eventActive && !this.marketActive
                        && !this.dialogActive && !this.pauseActive
                        && !this.missionsActive && !this.messageActive
                        && !this.medalActive && !this.recordActive) {
                    Hud.tickBlink((int) this.frameDelta);
                    Hud.setHudColor(Hud.getHudColor());
                }

                // A medal view is drawn before a message and hides it; in both cases the softkey
                // labels are blanked.
                if (this.medalActive) {
                    Hud.drawSoftkeys("", "");
                    this.medalDialog.paint();
                } else if (this.messageActive) {
                    Hud.drawSoftkeys("", "");
                    this.messageBox.draw();
                } else {
                    // On stage 2 with a touch screen the right softkey label is left empty.
                    Hud.drawSoftkeys(Game.texts.getString(67),
                            Codec.getStageNumber() == 2 && Hud.isTouch()
                            ? "" : Game.texts.getString(239));
                }
            }

            // The popup is drawn last so it sits on top; a flag left set with no popup is cleared
            // here.
            if (this.popupPending) {
                if (this.popup == null) {
                    this.popupPending = false;
                } else {
                    this.popup.update(inputBits, (int) this.frameDelta);
                    this.popup.draw();
                }
            }
        }
    }

    /**
     * Sends a key to the layer that owns input, in priority order: help panel, hint timer, popup,
     * event, offers, market, dialog, missions, record, medal view, message, and then the base menu.
     */
    public final void handleKey(int key) {
        if (!this.running) {
            return;
        }

        // Every key goes to the help panel while it exists. When it closes, the intro is marked
        // done and the music setting is read again; unlike load, a missing setting leaves the
        // music as it was.
        if (this.helpPanel != null) {
            if (!this.helpPanel.handleKey(key)) {
                this.helpPanel = null;
                Game.introDone = true;
                Transfer transfer = new Transfer();
                int[] musicPref = transfer.loadIntSettings(5);
                if (musicPref != null && musicPref.length > 0) {
                    Game.musicOn = musicPref[0] == 1;
                }
            }
        } else {
            // Every key outside the help panel is reported to Codec, whichever layer then takes
            // it.
            Codec.registerInput();
            if (this.elapsedSinceHint < 6000L) {
                if (key == 256) {
                    this.elapsedSinceHint = 6001L;
                }
            } else if (this.popupPending) {
                if (key == 256) {
                    this.popupPending = false;
                    this.popup = null;
                }
            } else if (this.eventActive) {
                // The event view closes when its handleKey returns false, and the mission's
                // effects depend on its kind.
                if (!this.eventView.handleKey(key)) {
                    // Kind 8 adds the mission's item and amount to the ship when the mission is
                    // not done, and reloads the market so it shows the new stock.
                    if (this.pendingAction.getKind() == 8) {
                        if (!this.pendingAction.isDone()) {
                            Codec.getShip().addItem(this.pendingAction.getItemId(),
                                    this.pendingAction.getAmount());
                            if (this.marketScreen != null) {
                                this.marketScreen.load();
                            }
                        }
                    } else if (!this.pendingAction.isDone() && this.pendingAction.getKind() == 11) {
                        // Kind 11 that is not done resets the stockpile, adds the amount to
                        // purchaseCount and removes the first item matching the test below.
                        Codec.setStockpile(0);
                        int amount = this.pendingAction.getAmount();
                        Codec.purchaseCount += amount;
                        ItemData[] items = Codec.getShip().getItemArray();
                        if (items != null) {
                            for (int index = 0;
                                    index < items.length; index++) {
                                if (items[index].isActive() && items[index].getTypeId() == 116 || items[index].getTypeId() == 117) {
                                    Codec.getShip().removeItem(items[index]);
                                    if (this.marketScreen != null) {
                                        this.marketScreen.load();
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (this.pendingAction.getKind() == 3 || this.pendingAction.getKind() == 5 || this.pendingAction.getKind() == 11) {
                        ;
                    } else if (this.pendingAction.getKind() == 0) {
                        ItemData[] items = Codec.getShip().getItemArray();
                        if (items != null) {
                            for (int index = 0;
                                    index < items.length; index++) {
                                if (items[index].isActive() && items[index].getTypeId() == 116) {
                                    Codec.getShip().removeItem(items[index]);
                                    if (this.marketScreen != null) {
                                        this.marketScreen.load();
                                    }
                                    break;
                                }
                            }
                        }
                        Codec.bonusScore += this.pendingAction.getAmount();
                    }

                    // A done mission is counted; on stages 9 and 44 it is closed with the
                    // stockpile set to STATE_DONE and the screen shown again, and on stage 18 the
                    // scene is rebuilt. Both paths return before the price is applied.
                    if (this.pendingAction.isDone()) {
                        Codec.missionAccomplished();
                        if (Codec.getStageNumber() == 9 || Codec.getStageNumber() == 44) {
                            Codec.closeMission(this.pendingAction);
                            Codec.setStockpile(Mission.STATE_DONE);
                            this.eventActive = false;
                            Game.screenManager.show(this);
                            return;
                        } else if (Codec.getStageNumber() == 18) {
                            this.menuScreen.setupScene();
                            Codec.closeMission(this.pendingAction);
                            this.eventActive = false;
                            return;
                        }
                    } else {
                        Codec.missionFailed();
                    }

                    // Every other closed mission, done or failed, applies its price to the funds
                    // and is closed.
                    Codec.adjustFunds(this.pendingAction.getPrice());
                    Codec.closeMission(this.pendingAction);
                    this.eventActive = false;
                }
            } else if (this.offersActive) {
                // Closing offers rebuilds the scene and returns the screen manager to mode 1,
                // which opening offers changed to 2.
                if (!this.offersScreen.handleKey(key)) {
                    this.menuScreen.setupScene();
                    this.offersActive = false;
                    Game.screenManager.setMode(1);
                }
            } else if (this.marketActive) {
                // Each market tip fires once per game. It shows when the matching key is pressed
                // on the given market page, and the key still goes on to the market screen.
                if (!Game.battleLeftTipShown && key == 4 && this.marketScreen.isReady() && this.marketScreen.getMenuIndex() == 1) {
                    this.popup = new Popup(Game.texts.getString(310));
                    Game.battleLeftTipShown = true;
                    this.popupPending = true;
                } else if (!Game.battleRightTipShown && key == 32 && this.marketScreen.isReady() && this.marketScreen.getMenuIndex() == 1) {
                    this.popup = new Popup(Game.texts.getString(312));
                    Game.battleRightTipShown = true;
                    this.popupPending = true;
                } else if (!Game.battleConfirmTipShown && key == 256 && this.marketScreen.isReady() && this.marketScreen.getMenuIndex() == 2) {
                    this.popup = new Popup(Game.texts.getString(313));
                    Game.battleConfirmTipShown = true;
                    this.popupPending = true;
                } else if (!Game.battleItemTipShown && key == 256 && this.marketScreen.getCurrentItem() != null
                        && this.marketScreen.getCurrentItem().isValid() && this.marketScreen.isReady()
                        && this.marketScreen.getMenuIndex() == 0) {
                    this.popup = new Popup(Game.texts.getString(311));
                    Game.battleItemTipShown = true;
                    this.popupPending = true;
                }
                // When the market closes, the type 132 to 153 count is taken again and only a gain
                // is added. With 5 at open and 9 now, harvestTotal grows by 4; with 3 now it is
                // unchanged.
                if (!this.marketScreen.onKeyPressed(key)) {
                    // count carried items of types 132..153 and record the gain
                    int carriedNow = 0;
                    ItemData[] carriedItems = Codec.getShip().getItemArray();
                    if (carriedItems != null) {
                        for (int index = 0;
                                index < carriedItems.length; index++) {
                            if (carriedItems[index].getTypeId() >= 132 && carriedItems[index].getTypeId() < 154) {
                                carriedNow += carriedItems[index].getQuantity();
                            }
                        }
                    }
                    if (carriedNow > this.carriedAtOpen) {
                        Codec.harvestTotal += carriedNow - this.carriedAtOpen;
                    }
                    this.menuScreen.setupScene();
                    this.marketActive = false;
                }
            } else if (this.dialogActive) {
                if (!this.dialogScreen.handleKey(key)) {
                    this.dialogActive = false;
                }
            } else if (this.missionsActive) {
                if (!this.missionMenu.handleKey(key)) {
                    this.missionsActive = false;
                }
            } else if (this.recordActive) {
                // The record tip shows on the first key 32, and that key still reaches the record
                // screen.
                if (!Game.fishingRightTipShown && key == 32) {
                    this.popup = new Popup(Game.texts.getString(323));
                    Game.fishingRightTipShown = true;
                    this.popupPending = true;
                }
                if (!this.recordScreen.onKey(key)) {
                    this.recordActive = false;
                }
            } else if (this.medalActive) {
                // Only key 256 moves to the next medal; other keys are ignored while it shows.
                if (key == 256) {
                    this.showNextMedal();
                }
            } else if (this.messageActive) {
                // Key 4 selects Yes and key 32 selects No; only key 256 acts on the choice.
                if (key == 4) {
                    this.messageBox.selectYes();
                }
                if (key == 32) {
                    this.messageBox.selectNo();
                }
                if (key == 256) {
                    // Leaving happens on Yes to a leave question, or on No when the short-funds
                    // notice is showing. It clears the selected position, marks progress as shown
                    // and switches to screen 2.
                    if (this.messageBox.isYesSelected() && this.leaveAsked
                            || !this.messageBox.isYesSelected() && this.leaveAsked && this.feeAsked) {
                        this.leaveAsked = false;
                        Codec.setCurrentStore(Codec.getCurrentStore());
                        Codec.selectedX = -1;
                        Codec.selectedY = -1;
                        Codec.selectedZ = -1;
                        Progress.markShown();
                        Game.screenManager.show(Game.screens[2]);
                        return;
                    }

                    if (this.feeAsked) {
                        // With funds of 1000 and a fee of 1350, the message is replaced with a
                        // notice that 350 is missing.
                        if (this.messageBox.isYesSelected()) {
                            // When money is short, the message is replaced with the missing amount
                            // and leaveAsked is set, so the next confirm leaves the store.
                            if (Codec.getFunds() < this.entryFee) {
                                String insufficientText = Game.texts.getString(83);
                                insufficientText = Codec.fillTemplate(insufficientText,
                                        Hud.formatNumber(this.entryFee - Codec.getFunds()), "#C");
                                this.messageBox.showWith(insufficientText, false);
                                this.leaveAsked = true;
                                this.feeAsked = true;
                                this.messageActive = true;
                                return;
                            }
                            // Paying takes the fee from the funds and closes the question, so it
                            // is not asked again this visit.
                            Codec.adjustFunds(-this.entryFee);
                            this.entryPaid = true;
                            this.feeAsked = false;
                            this.messageActive = false;
                        } else {
                            // Refusing the fee leaves the station the same way a confirmed leave
                            // question does.
                            this.leaveAsked = false;
                            Codec.setCurrentStore(Codec.getCurrentStore());
                            Codec.selectedX = -1;
                            Codec.selectedY = -1;
                            Codec.selectedZ = -1;
                            Progress.markShown();
                            Game.screenManager.show(Game.screens[2]);
                        }
                    }
                    // Any other message closes on key 256 without further effect.
                    this.messageActive = false;
                }
            } else {
                // Menu keys act only while the panel is visible and the pause menu is closed.
                if (this.hudVisible && !this.pauseActive) {
                    if (key == 256 && !this.eventActive && !this.medalActive) {
                        // Fire opens the highlighted activity. Most activities are locked below a
                        // stage: market below 5, offers and missions below 13, dialog below 9. A
                        // locked one shows text 257 instead.
                        switch (this.selectedIndex) {
                            case 0:
                                if (Codec.getStageNumber() < 5) {
                                    this.popup = new Popup(Game.texts.getString(257));
                                    this.popupPending = true;
                                    return;
                                }
                                // The market screen is built and loaded once, then kept for later
                                // visits.
                                if (this.marketScreen == null) {
                                    this.marketScreen = new MenuScreen();
                                    this.marketScreen.load();
                                }
                                // The market screen is reloaded when offers or missions have
                                // changed the inventory since the market screen was last loaded.
                                if (this.offersScreen != null && this.offersScreen.isItemUsed()) {
                                    this.marketScreen.load();
                                    this.offersScreen.clearItemUsed(false);
                                } else if (this.missionMenu != null && this.missionMenu.isDone()) {
                                    this.marketScreen.load();
                                    this.missionMenu.clearDone(false);
                                }
                                // This is the starting count that the market exit compares against
                                // to find the harvest gain.
                                this.carriedAtOpen = 0;
                                ItemData[] carriedItems = Codec.getShip().getItemArray();
                                if (carriedItems != null) {
                                    for (int index = 0;
                                            index < carriedItems.length; index++) {
                                        if (carriedItems[index].getTypeId() >= 132 && carriedItems[index].getTypeId() < 154) {
                                            this.carriedAtOpen += carriedItems[index].getQuantity();
                                        }
                                    }
                                }
                                this.marketActive = true;
                                if (this.popup == null && !Game.battleTipShown) {
                                    this.popup = new Popup(Game.texts.getString(309));
                                    Game.battleTipShown = true;
                                    this.popupPending = true;
                                }
                                return;
                            case 1:
                                if (Codec.getStageNumber() < 13) {
                                    this.popup = new Popup(Game.texts.getString(257));
                                    this.popupPending = true;
                                    return;
                                }
                                // A new offers screen is built the first time; later openings
                                // reload the existing one.
                                if (this.offersScreen == null) {
                                    this.offersScreen = new ItemMenu();
                                } else {
                                    this.offersScreen.reload();
                                }
                                Game.screenManager.setMode(2);
                                this.offersActive = true;
                                // The negative start gives offers about 150 ms before the elapsed
                                // time counts up from zero.
                                this.elapsedTotal = -150L;

                                if (this.popup == null && !Game.tradeTipShown) {
                                    this.popup = new Popup(Game.texts.getString(314));
                                    Game.tradeTipShown = true;
                                    this.popupPending = true;
                                }
                                return;
                            case 2:
                                if (Codec.getStageNumber() < 9) {
                                    this.popup = new Popup(Game.texts.getString(257));
                                    this.popupPending = true;
                                    return;
                                }
                                // The dialog does not open while the ship holds more than its
                                // capacity; text 84 shows instead.
                                if (Codec.getShip().getCount() > Codec.getShip().getCapacity()) {
                                    this.messageBox.show(Game.texts.getString(84));
                                    this.messageActive = true;
                                    return;
                                }
                                if (this.dialogScreen == null) {
                                    this.dialogScreen = new DialogScreen(false, null, false, -1);
                                } else {
                                    this.dialogScreen.reset(false, null, false, -1);
                                }
                                // With item 85 on board, the dialog opens through open(false,
                                // true).
                                if (Codec.getShip().hasItem(85)) {
                                    this.dialogScreen.open(false, true);
                                }

                                this.dialogActive = true;

                                // From stage 16 the advanced dialog tip shows; below 16 the basic
                                // tip shows, each once per game.
                                if (this.popup == null && !Game.dialogAdvancedTipShown && Codec.getStageNumber() >= 16) {
                                    this.popup = new Popup(Game.texts.getString(315));
                                    Game.dialogAdvancedTipShown = true;
                                    this.popupPending = true;
                                } else if (this.popup == null && !Game.dialogTipShown && Codec.getStageNumber() < 16) {
                                    this.popup = new Popup(Game.texts.getString(316));
                                    Game.dialogTipShown = true;
                                    this.popupPending = true;
                                }
                                return;
                            case 3:
                                if (Codec.getStageNumber() < 13) {
                                    this.popup = new Popup(Game.texts.getString(257));
                                    this.popupPending = true;
                                    return;
                                }
                                if (this.missionMenu == null) {
                                    this.missionMenu = new MissionMenu();
                                } else {
                                    this.missionMenu.init();
                                }
                                this.missionsActive = true;

                                if (this.popup == null && !Game.craftTipShown) {
                                    this.popup = new Popup(Game.texts.getString(318));
                                    Game.craftTipShown = true;
                                    this.popupPending = true;
                                }
                                return;
                            case 4:
                                // The record screen is kept between visits and restarted each time
                                // it opens.
                                if (this.recordScreen == null) {
                                    this.recordScreen = new FishingScreen();
                                }
                                this.recordActive = true;
                                this.recordScreen.start();

                                if (this.popup == null && !Game.fishingTipShown) {
                                    this.popup = new Popup(Game.texts.getString(322));
                                    Game.fishingTipShown = true;
                                    this.popupPending = true;
                                }
                                return;
                            case 5:
                                // The pause menu is built once and reopened on each selection.
                                if (this.pauseMenu == null) {
                                    this.pauseMenu = new PuzzleScreen();
                                }
                                this.pauseActive = true;
                                this.pauseMenu.open();
                                return;
                        }
                    }
                    // Key 64 moves the highlight one row down and wraps from the last row to row
                    // 0.
                    if (key == 64) {
                        this.menuSelection[this.selectedIndex] = 0;
                        if (this.selectedIndex < this.menuSelection.length - 1) {
                            this.selectedIndex++;
                        } else {
                            this.selectedIndex = 0;
                        }
                        this.menuSelection[this.selectedIndex] = 1;
                    }
                    // Key 2 moves the highlight one row up and wraps from row 0 to the last row.
                    if (key == 2) {
                        this.menuSelection[this.selectedIndex] = 0;
                        if (this.selectedIndex > 0) {
                            this.selectedIndex--;
                        } else {
                            this.selectedIndex = this.menuSelection.length - 1;
                        }
                        this.menuSelection[this.selectedIndex] = 1;
                    }
                    // Returns here so the same key is not handled again by the toggle below.
                    if (key == 16384) {
                        this.hudVisible = !this.hudVisible;
                        return;
                    }
                }

                // Key 8192 outside the pause menu asks to leave. Every other key, and every key in
                // the pause menu, goes to the branch below.
                if (this.pauseActive || key != 8192) {
                    if (this.pauseActive) {
                        this.pauseMenu.handleKey(key);
                        // onKey may close the pause menu through other code, so the field is
                        // checked again before it is used.
                        if (this.pauseMenu == null) {
                            return;
                        }
                        if (key == 4) {
                            this.pauseMenu.pressLeft();
                        }
                        if (key == 32) {
                            this.pauseMenu.pressRight();
                        }
                        if (key == 2) {
                            this.pauseMenu.scrollUp((int) this.frameDelta);
                        }
                        if (key == 64) {
                            this.pauseMenu.scrollDown((int) this.frameDelta);
                        }
                        if (key == 16384) {
                            this.pauseMenu.toggle();
                        }
                        // When cancel returns true, pauseActive, which is true here, is flipped to
                        // false, and then open is called on the menu.
                        if (key == 8192 && this.pauseMenu.cancel()) {
                            this.pauseActive = !this.pauseActive;
                            this.pauseMenu.open();
                        }
                        // A confirm closes the pause menu only when no event or medal view is
                        // showing.
                        if (key == 256 && !this.eventActive && !this.medalActive && this.pauseMenu.confirm()) {
                            this.pauseActive = false;
                        }
                    } else if (key == 16384) {
                        this.hudVisible = !this.hudVisible;
                    }
                } else {
                    this.askToLeave();
                }
            }
        }
    }

    /**
     * Asks to leave. It is blocked while over capacity. Tutorial stages 6, 7, 20 and 21 show their
     * own popups. Otherwise it asks a confirm question with Yes preselected, and leaveAsked
     * makes that answer leave the store.
     */
    private void askToLeave() {
        // Leaving is blocked while the ship holds more than its capacity; the message shows text
        // 84 without a choice.
        if (Codec.getShip().getCount() > Codec.getShip().getCapacity()) {
            MessageDialog dialog = this.messageBox;
            String tooHeavy = Game.texts.getString(84);
            dialog.showWith(tooHeavy, false);
            this.messageActive = true;
            return;
        }
        // The && binds tighter than ||, so stage 6 always enters this branch, while stage 7 enters
        // only with nothing uninstalled and every slot filled.
        if (Codec.getStageNumber() == 6 || Codec.getStageNumber() == 7
                && Codec.getShip().countUninstalled() == 0
                && Codec.getShip().getFilled() == Codec.getShip().getSlotCount()) {
            // Text 258 shows when the cargo is not empty, and text 259 shows otherwise.
            if (!Codec.getShip().isCargoEmpty()
                    && !Codec.getShip().isCargoEmpty()) {
                this.popup = new Popup(Game.texts.getString(258));
            } else {
                this.popup = new Popup(Game.texts.getString(259));
            }
            this.popupPending = true;
        } else if (Codec.getStageNumber() == 20 && Codec.getCurrentStore().getStoreId() == Codec.getPlayer().getId()) {
            this.popup = new Popup(Game.texts.getString(260));
            this.popupPending = true;
        } else if (Codec.getStageNumber() == 21 && Codec.getCurrentStore().getStoreId() == Codec.getPlayer().getId()) {
            // On stage 21 at the player's own store, the ship level is set to 1, and leaving is
            // offered only with item 41 on board.
            Codec.getShip().setLevel(1);
            if (Codec.getShip().hasItem(41)) {
                if (!this.messageActive && !this.eventActive && !this.medalActive) {
                    this.messageBox.showWith(Game.texts.getString(217), true);
                    this.messageBox.selectYes();
                    this.messageActive = true;
                    this.leaveAsked = true;
                }
            } else {
                this.popup = new Popup(Game.texts.getString(260));
                this.popupPending = true;
            }
        } else if (!this.messageActive && !this.eventActive && !this.medalActive) {
            this.messageBox.showWith(Game.texts.getString(217), true);
            this.messageBox.selectYes();
            this.messageActive = true;
            this.leaveAsked = true;
        }
    }
}
