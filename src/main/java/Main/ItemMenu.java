/*
 * Runs a station menu built from the current store's spawn entries. It shows a 3D carousel whose
 * camera eases toward the selected entry's actor, and it walks the player from the entry list
 * through its text, an options menu and a yes/no purchase. handleKey changes the state and paint
 * draws it, so both must see the same mode, lines, scrollOffset and selectedIndex. Modes are 0 for
 * the list, 1 for text that leads to the options, 2 for the options, and 3 for text that leads
 * back to the list. The item panel, the shared dialog screen and the message box sit on top of
 * these modes and take input first. Purchases change global game state through Codec.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.ItemData;
import unnamed.ResourceTable;
import unnamed.Model;
import unnamed.ImageLoader;
import unnamed.Scene3D;
import unnamed.ErrorText;
import unnamed.Game;
import unnamed.RecipeTable;
import unnamed.MessageDialog;
import unnamed.Difficulty;
import unnamed.Loot;
import unnamed.Codec;
import unnamed.SpawnInfo;
import unnamed.Vector3;
import unnamed.ItemSlot;
import unnamed.Mission;
import unnamed.Tween;
import unnamed.TextRenderer;

public final class ItemMenu {

    /**
     * Scene the renderer showed when reload last ran; the back key in list mode restores it.
     */
    private Scene3D previousScene;
    /**
     * 0 is the entry list, 1 is text followed by the options menu, 2 is the options menu, and 3 is
     * text followed by a return to the list.
     */
    private int mode;
    /**
     * Wrapped text for modes 1, 2 and 3, drawn four lines at a time starting at scrollOffset.
     */
    private String[] lines;
    private ItemPanel itemPanel;
    private Image itemsImage;
    private Image itemTypesImage;
    /**
     * Index of the first visible line in lines; handleKey moves it in steps of four.
     */
    private int scrollOffset;
    /**
     * Highlighted row of the options menu, kept between 0 and maxOption - 1 by wrap-around.
     */
    private int optionIndex;
    private int menuX;
    private int menuY;
    /**
     * True while the yes/no box for the accept option is showing; in mode 2 it takes every key.
     */
    private boolean awaitingConfirm;
    /**
     * True while an info box or a trial warning is showing; it takes every key before the mode
     * switch runs.
     */
    private boolean messageOpen;
    private MessageDialog messageBox;
    /**
     * Spawn entries of the current store, indexed in step with entryIcons and with the carousel's
     * actors.
     */
    private SpawnInfo[] entries;
    private int selectedIndex;
    private boolean itemPanelOpen;
    /**
     * Portrait frames decoded per entry, same order and length as entries.
     */
    private Image[][] entryIcons;
    /**
     * Carousel scene whose actor i is treated as the model for entries[i].
     */
    private GameScene carousel;
    private int textX;
    private int textY;
    /**
     * Set when a purchase or action goes through; reload clears it, and callers read it through
     * isItemUsed.
     */
    private boolean itemUsed;
    /**
     * The two tweens ease the camera's x and z toward the selected actor, and paint advances them
     * each frame.
     */
    private Tween cameraXTween;
    private Tween cameraZTween;
    /**
     * Reused buffer for the projected label position, so paint does not allocate a vector every
     * frame.
     */
    private Vector3 labelPos = new Vector3();
    /**
     * Dialog screen shared with StationScreen through Game.screens[1]; it is created the first
     * time it is needed and reset after that.
     */
    private DialogScreen popup;
    private boolean popupOpen;
    /**
     * Set after a blueprint purchase (type 4) so that the dialog opens once the result text has
     * been read and the menu returns to the list.
     */
    private boolean awaitingPopup;
    /**
     * Marks an open trial warning whose yes answer must be recorded in
     * StationScreen.pendingTipOne.
     */
    private boolean confirmPending = false;
    /**
     * One flag per type 1 phrase (20 in all), so a phrase is not picked twice between reloads.
     */
    private boolean[] usedPhrases;

    public ItemMenu() {
        // The first reload fills entries; carousel is still null here, so its setupScene step is
        // skipped.
        reload();
        // Drop the first special entry that has already been marked
        int index = -1;
        // Finds the first entry that is special (a type 6 entry, or a type 0 entry whose job has
        // kind 12) and is already marked, and removes only that one.
        for (int i = 0; i < entries.length; i++) {
            SpawnInfo entry = entries[i];
            if (entry.getType() == 6 || (entry.getType() == 0 && entry.getJob() != null && entry.getJob().getKind() == 12)) {
                if (entry.isMarked()) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            // Builds a copy one shorter that leaves out index. For 5 entries and index 2, slots 0
            // and 1 are copied, then source 3..4 go to 2..3.
            SpawnInfo[] list = new SpawnInfo[entries.length - 1];
            if (index == 0) {
                System.arraycopy(entries, 1, list, 0, list.length);
            } else {
                System.arraycopy(entries, 0, list, 0, index);
                System.arraycopy(entries, index + 1, list, index, list.length - index);
            }
            // The shortened list is written back to the store, and reload is called again so
            // entries and entryIcons match it.
            Codec.getCurrentStore().setSpawns(list);
            reload();
        }
        if (carousel == null) {
            carousel = new GameScene(4);
        }
        // load is called again and again until the carousel reports it is running, so it is fully
        // built before the tweens read its actors.
        while (!carousel.isRunning()) {
            carousel.load();
        }
        // The camera starts where the renderer's scene is and eases to actor 0; z is aimed 1000
        // units in front of the model so the camera sits facing it.
        cameraXTween = new Tween(Game.renderer.getScene().getCameraX(), carousel.stage.getActors()[0].model.getX());
        cameraZTween = new Tween(Game.renderer.getScene().getCameraZ(), carousel.stage.getActors()[0].model.getZ() - 1000);
    }

    /**
     * Reads the store's spawns again and resets all per-visit state: icons, layout, the message
     * box, flags and the phrase history.
     */
    public final void reload() {
        entries = Codec.getCurrentStore().getSpawns();
        if (entries != null) {
            entryIcons = new Image[entries.length][];
        }
        for (int i = 0; i < entries.length; i++) {
            // Each entry's portrait is decoded into frames that paint draws in the header panel.
            entryIcons[i] = unnamed.Draw.decodeFrames(entries[i].getPortrait());
        }
        menuX = 9;
        textY = 21;
        // Text starts 10 pixels to the right of the portrait icon, so wrapped text and the
        // portrait do not overlap.
        textX = unnamed.Draw.iconWidth + 10;
        messageBox = new MessageDialog();
        itemUsed = false;
        if (carousel != null) {
            // After the entry list changes, the carousel rebuilds its scene so its actors line up
            // with the new entries.
            carousel.setupScene();
        }
        awaitingPopup = false;
        // A fresh array of 20 flags lets every type 1 phrase be picked again.
        usedPhrases = new boolean[20];
        for (int i = 0; i < usedPhrases.length; i++) {
            usedPhrases[i] = false;
        }
        // Captured here, so the back key returns to whatever the renderer showed at the latest
        // reload.
        previousScene = Game.renderer.getScene();
    }

    /**
     * Drops the icons and the carousel; a new ItemMenu is needed to show the menu again after
     * this.
     */
    public final void release() {
        entryIcons = null;
        if (carousel != null) {
            carousel.release();
        }
        carousel = null;
    }

    /**
     * Returns false only when the back key leaves list mode; every other path returns true,
     * meaning the menu stays open.
     */
    public final boolean handleKey(int key) {
        if (popupOpen) {
            // The popup keeps the keys while it returns true; once it returns false it closes, and
            // the carousel scene is set up again because the popup had taken over the display.
            if (!popup.handleKey(key)) {
                popupOpen = false;
                carousel.setupScene();
            }
            return true;
        }
        // Message dialogs take all keys. Key 256 closes the dialog. A pending trial warning first
        // records a yes answer in StationScreen.pendingTipOne.
        if (messageOpen) {
            if (key == 256) {
                // For a trial warning, key 256 records pendingTipOne only when yes is selected;
                // confirmPending is cleared only in that case, and the box closes either way.
                if (confirmPending) {
                    if (messageBox.isYesSelected()) {
                        StationScreen.pendingTipOne = true;
                        confirmPending = false;
                    }
                    messageOpen = false;
                    return true;
                }
                messageOpen = false;
            }
            // Keys 4 and 32 move the yes/no highlight; every other key is swallowed while the box
            // is open.
            if (key == 4) {
                messageBox.selectYes();
            } else if (key == 32) {
                messageBox.selectNo();
            }
            return true;
        }
        switch (mode) {
            case 0: {
                boolean updateCamera = false;
                // Keys 2 and 32 step backward and keys 64 and 4 step forward, wrapping at both
                // ends. With 3 entries, key 2 at index 0 selects index 2.
                if (key == 2 || key == 32) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = entries.length - 1;
                    }
                    updateCamera = true;
                }
                if (key == 64 || key == 4) {
                    selectedIndex++;
                    if (selectedIndex >= entries.length) {
                        selectedIndex = 0;
                    }
                    updateCamera = true;
                }
                if (updateCamera) {
                    // The tweens restart from the camera's current position, so a new selection
                    // during an ease does not make the camera jump.
                    Model model = carousel.stage.getActors()[selectedIndex].model;
                    cameraXTween.setTarget(Game.renderer.getScene().getCameraX(), model.getX());
                    cameraZTween.setTarget(Game.renderer.getScene().getCameraZ(), model.getZ() - 1000);
                }
                // Key 8192 gives the renderer back its earlier scene and tells the caller to close
                // the menu.
                if (key == 8192) {
                    Game.renderer.setScene(previousScene);
                    return false;
                }
                // Key 16384 or 256 builds or shows the text for the selected entry and switches to
                // mode 1 or 3.
                if (key == 16384 || key == 256) {
                    describeEntry();
                }
                break;
            }
            case 1:
            case 3: {
                if (key == 8192) {
                    // Key 8192 goes back one page of four lines; in mode 1 on the first page it
                    // returns to the list. In mode 3 on the first page it does nothing.
                    if (scrollOffset >= 3) {
                        scrollOffset -= 4;
                    } else if (mode == 1) {
                        mode = 0;
                        scrollOffset = 0;
                    }
                }
                if (key == 16384 || key == 256) {
                    boolean textDone = false;
                    // A page is advanced only while lines remain past the current page. In mode 1
                    // (except for type 1 entries), reaching the last page ends the text at once,
                    // so the options show up under that page. Example: with 10 lines, 0 goes to 4,
                    // then 8 is at least 6, so mode 2 starts.
                    if (scrollOffset < lines.length - 4) {
                        scrollOffset += 4;
                        if (entries[selectedIndex].getType() != 1 && mode == 1 && scrollOffset >= lines.length - 4
                                || mode == 3 && scrollOffset >= lines.length) {
                            textDone = true;
                        }
                    } else {
                        // Already on the last page, so this press ends the text. In mode 3 with 10
                        // lines, offsets go 0, 4, 8, and the next press returns to the list.
                        textDone = true;
                    }
                    if (textDone) {
                        optionIndex = 0;
                        SpawnInfo currentEntry = entries[selectedIndex];
                        // Type 1 entries have no options menu, so finishing their text always
                        // returns to the list.
                        if (currentEntry.getType() == 1) {
                            mode = 0;
                            break;
                        }
                        mode = (mode == 1 ? 2 : 0);
                        // A blueprint bought earlier opens the shared dialog for the bought slot
                        // only after the result text has been read.
                        if (mode == 0 && awaitingPopup) {
                            popup = ((StationScreen) Game.screens[1]).dialogScreen;
                            if (popup == null) {
                                ((StationScreen) Game.screens[1]).dialogScreen = new DialogScreen(false, null, true, currentEntry.getSlotIndex());
                                popup = ((StationScreen) Game.screens[1]).dialogScreen;
                            } else {
                                popup.reset(false, null, true, currentEntry.getSlotIndex());
                            }
                            popupOpen = true;
                            awaitingPopup = false;
                        }
                    }
                }
                break;
            }
            case 2: {
                SpawnInfo selectedEntry = entries[selectedIndex];
                // Options 0 to 2 are always there. Weapon jobs add options 3 and 4, and types 2
                // and 3 add only option 3.
                int maxOption = 3;
                if (selectedEntry.getJob() != null && selectedEntry.getJob().isWeapon()) {
                    maxOption = 5;
                } else if (selectedEntry.getType() == 2 || selectedEntry.getType() == 3) {
                    maxOption = 4;
                }
                // While the item panel is open, only key 8192 closes it; every key is consumed.
                if (itemPanelOpen) {
                    if (key == 8192) {
                        itemPanelOpen = false;
                    }
                    return true;
                }
                if (awaitingConfirm) {
                    if (key == 4) {
                        messageBox.selectYes();
                    }
                    if (key == 32) {
                        messageBox.selectNo();
                    }
                    // Key 256 confirms. Choosing no only closes the box, while choosing yes
                    // carries out the entry's action and shows a result text in mode 3.
                    if (key == 256) {
                        if (messageBox.isYesSelected()) {
                            // The default result text is one of three random strings starting at
                            // 484; some branches below append to it or replace it.
                            String resultText = Game.texts.getString(484 + Game.random.nextInt(3));
                            SpawnInfo currentEntry = entries[selectedIndex];
                            switch (currentEntry.getType()) {
                                case 2: {
                                    Codec.adjustFunds(-currentEntry.getCost());
                                    // Type 2 pays its cost and adds a new item of the entry's unit
                                    // type, with the entry's quantity, to the ship.
                                    Codec.getShip().addItem(ResourceTable.getItemTypes()[currentEntry.getUnitId()].createItem(currentEntry.getQuantity()));
                                    // Unit ids 132 to 153 also set a flag in unlockedUnits at
                                    // unitId - 132; for example, unit 140 sets index 8.
                                    if (currentEntry.getUnitId() >= 132 && currentEntry.getUnitId() < 154) {
                                        Codec.unlockedUnits[currentEntry.getUnitId() - 132] = true;
                                    }
                                    itemUsed = true;
                                    break;
                                }
                                case 3: {
                                    Codec.adjustFunds(-currentEntry.getCost());
                                    // Type 3 pays and then recovers only the first crew member
                                    // whose type id matches the entry's hero id.
                                    for (int i = 0; i < Codec.getCrew().length; i++) {
                                        if (Codec.getCrew()[i].getTypeId() == currentEntry.getHeroId()) {
                                            Codec.getCrew()[i].recover();
                                            break;
                                        }
                                    }
                                    itemUsed = true;
                                    break;
                                }
                                case 4: {
                                    Codec.adjustFunds(-currentEntry.getCost());
                                    Codec.setBlueprintLearned(currentEntry.getSlotIndex(), true);
                                    itemUsed = true;
                                    // Makes sure the dialog for the learned slot opens when the
                                    // result text is finished.
                                    awaitingPopup = true;
                                    break;
                                }
                                case 0:
                                case 5: {
                                    // Any job still active is ended first. For kinds 0, 3 and 5
                                    // the first active item of type 116 is removed from the ship,
                                    // and for kind 11 the stockpile is reset to 0.
                                    if (Codec.getJob() != null && !Codec.getJob().isEmpty()) {
                                        if (Codec.getJob().getKind() == 0 || Codec.getJob().getKind() == 3 || Codec.getJob().getKind() == 5) {
                                            ItemData[] inventoryItems = Codec.getShip().getItemArray();
                                            if (inventoryItems != null) {
                                                for (int i = 0; i < inventoryItems.length; i++) {
                                                    if (inventoryItems[i].isActive() && inventoryItems[i].getTypeId() == 116) {
                                                        Codec.getShip().removeItem(inventoryItems[i]);
                                                        itemUsed = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        } else if (Codec.getJob().getKind() == 11) {
                                            Codec.setStockpile(0);
                                        }
                                        if (!Codec.getJob().getLeader().isRevealed()) {
                                            Codec.getJob().getLeader().setRevealed(false);
                                        }
                                        Codec.setJob(Mission.NONE);
                                    }
                                    // The new job sets up its own cargo: kind 0 adds an active
                                    // type 116 item holding the job's amount, and kind 11 sets the
                                    // stockpile to that amount.
                                    if (currentEntry.getJob().getKind() == 0) {
                                        ItemData potionItem = ResourceTable.getItemTypes()[116].createItem(currentEntry.getJob().getAmount());
                                        potionItem.setActive(true);
                                        Codec.getShip().addItem(potionItem);
                                    } else if (currentEntry.getJob().getKind() == 11) {
                                        Codec.setStockpile(currentEntry.getJob().getAmount());
                                    }
                                    // Kind 12 jobs replace the result text with string 490; the
                                    // other kinds get one of three random follow-up strings added
                                    // to it.
                                    if (currentEntry.getJob().getKind() == 12) {
                                        resultText = Game.texts.getString(490);
                                    } else {
                                        resultText += (" " + Game.texts.getString(487 + Game.random.nextInt(3)));
                                    }
                                    // A weapon job adds to the global counters only for entries
                                    // that were not already seen (option 4) or inspected (option
                                    // 3).
                                    if (currentEntry.getJob().isWeapon()) {
                                        if (!currentEntry.seenBefore) {
                                            Codec.weaponsFound++;
                                        }
                                        if (!currentEntry.inspected) {
                                            Codec.inspectedCount++;
                                        }
                                    }
                                    // The entry's item becomes active before apply runs, so
                                    // getJob() refers to the new item. reload then rebuilds
                                    // the list.
                                    Codec.setJob(currentEntry.getJob());
                                    Codec.getJob().apply(currentEntry);
                                    reload();
                                    // Set after reload, because reload resets itemUsed to false.
                                    itemUsed = true;
                                    break;
                                }
                                case 6: {
                                    // Type 6 moves the player to the entry's location and starts a
                                    // passage with a 600000 time budget; purchaseCount grows by
                                    // the entry's count plus one.
                                    Codec.purchaseCount += 1 + currentEntry.getCount();
                                    Codec.setCurrentStore(currentEntry.getLocation());
                                    Codec.passageKind = currentEntry.getParam();
                                    Codec.passageTimeLeft = 600000;
                                    Codec.passagePortrait = currentEntry.getPortrait();
                                    // On hard difficulty the gold cost is added to funds instead
                                    // of taken from them.
                                    if (Difficulty.isHard()) {
                                        Codec.adjustFunds(currentEntry.getGoldCost());
                                    } else {
                                        Codec.adjustFunds(-currentEntry.getGoldCost());
                                    }
                                    break;
                                }
                                case 7: {
                                    // Type 7 takes stock of the entry's category from the market
                                    // and pays the gold cost that describeEntry set earlier.
                                    Codec.getMarket().take(currentEntry.getParam());
                                    Codec.adjustFunds(-currentEntry.getGoldCost());
                                    break;
                                }
                            }
                            // Every type that is confirmed marks the entry used and shows the
                            // result text, which leads back to the list.
                            currentEntry.setUsed(true);
                            lines = TextRenderer.wrap(resultText, Game.screenWidth - textX - menuX);
                            mode = 3;
                            scrollOffset = 0;
                        }
                        awaitingConfirm = false;
                        return true;
                    }
                    return true;
                }
                // Keys 2 and 64 move through the options with wrap-around; with maxOption 4, key 2
                // at row 0 goes to row 3.
                if (key == 2) {
                    optionIndex--;
                    if (optionIndex < 0) {
                        optionIndex = maxOption - 1;
                    }
                }
                if (key == 64) {
                    optionIndex++;
                    if (optionIndex >= maxOption) {
                        optionIndex = 0;
                    }
                }
                if (key == 16384 || key == 256) {
                    boolean stopExecution = false;
                    switch (optionIndex) {
                        // Option 0 is the accept action. It either shows a blocking info message
                        // or opens the yes/no box that the confirm branch above handles.
                        case 0: {
                            SpawnInfo currentEntry = entries[selectedIndex];
                            int type = currentEntry.getType();
                            String messageText = "";
                            switch (type) {
                                case 2:
                                case 3:
                                case 4: {
                                    // In the trial version, type 2 items of tier 4 or higher show
                                    // a yes/no warning instead of the purchase.
                                    if (!Game.fullVersion && currentEntry.getType() == 2 && ResourceTable.getItemTypes()[currentEntry.getUnitId()].getTier() >= 4) {
                                        String warning = ErrorText.get(35) + "\n\n" + ErrorText.get(38);
                                        messageBox.showWith(warning, true);
                                        messageOpen = true;
                                        confirmPending = true;
                                        return true;
                                    }
                                    // When funds are short, string 83 shows the shortfall; funds
                                    // of 300 against a cost of 500 display 200.
                                    if (Codec.getFunds() < currentEntry.getCost()) {
                                        messageBox.showWith(Codec.fillTemplate(Game.texts.getString(83), unnamed.Hud.formatNumber(currentEntry.getCost() - Codec.getFunds()), "#C"), false);
                                        messageOpen = true;
                                        return true;
                                    } else {
                                        if (type == 3) {
                                            String template = Game.texts.getString(503);
                                            String heroName = Game.texts.getString(569 + ResourceTable.getItemTypes()[currentEntry.getHeroId()].getTypeId());
                                            messageText = Codec.fillTemplate(template, heroName, "#P");
                                            messageText = Codec.fillTemplate(messageText, unnamed.Hud.formatNumber(currentEntry.getCost()), "#C");
                                        } else if (type == 4) {
                                            String template = Game.texts.getString(504);
                                            // A RecipeTable is constructed before its static
                                            // recipes are read.
                                            new RecipeTable();
                                            messageText = Codec.fillTemplate(template, RecipeTable.getRecipes()[currentEntry.getSlotIndex()].getTitle(), "#S");
                                            messageText = Codec.fillTemplate(messageText, unnamed.Hud.formatNumber(currentEntry.getCost()), "#C");
                                        } else if (type == 2) {
                                            String template = Game.texts.getString(502);
                                            messageText = Codec.fillTemplate(template, "" + currentEntry.getQuantity(), "#Q");
                                            messageText = Codec.fillTemplate(messageText, Game.texts.getString(569 + currentEntry.getUnitId()), "#P");
                                            messageText = Codec.fillTemplate(messageText, unnamed.Hud.formatNumber(currentEntry.getCost()), "#C");
                                        }
                                    }
                                    break;
                                }
                                case 6: {
                                    if (!Game.fullVersion && currentEntry.getType() == 6) {
                                        String warning = ErrorText.get(37) + "\n\n" + ErrorText.get(38);
                                        messageBox.showWith(warning, true);
                                        messageOpen = true;
                                        confirmPending = true;
                                        return true;
                                    }
                                    if (Codec.getFunds() < currentEntry.getGoldCost()) {
                                        messageBox.showWith(Codec.fillTemplate(Game.texts.getString(83), unnamed.Hud.formatNumber(currentEntry.getGoldCost() - Codec.getFunds()), "#C"), false);
                                        messageOpen = true;
                                        return true;
                                    } else if (Codec.getPassage() != null) {
                                        messageBox.showWith(Game.texts.getString(424), false);
                                        messageOpen = true;
                                        return true;
                                    } else {
                                        // Hard difficulty uses string 501 instead of 500, matching
                                        // the gain-instead-of-cost rule applied when the purchase
                                        // is confirmed. The count shown is getCount() + 1.
                                        String template = Game.texts.getString(Difficulty.isHard() ? 501 : 500);
                                        messageText = Codec.fillTemplate(template, "" + (1 + currentEntry.getCount()), "#Q");
                                        messageText = Codec.fillTemplate(messageText, unnamed.Hud.formatNumber(currentEntry.getGoldCost()), "#C");
                                    }
                                    break;
                                }
                                case 7: {
                                    if (Codec.getFunds() < currentEntry.getGoldCost()) {
                                        messageBox.showWith(Codec.fillTemplate(Game.texts.getString(83), unnamed.Hud.formatNumber(currentEntry.getGoldCost() - Codec.getFunds()), "#C"), false);
                                        messageOpen = true;
                                        return true;
                                    } else {
                                        String template = Game.texts.getString(515);
                                        messageText = Codec.fillTemplate(template, unnamed.Hud.formatNumber(currentEntry.getGoldCost()), "#C");
                                    }
                                    break;
                                }
                                case 0:
                                case 5: {
                                    int itemKind = currentEntry.getJob().getKind();
                                    // In the trial version, job kinds outside 0, 4, 7, 8, 11 and
                                    // 12 show the trial warning.
                                    if (!Game.fullVersion && (currentEntry.getType() == 6 || itemKind != 0 && itemKind != 11 && itemKind != 4 && itemKind != 7 && itemKind != 8 && itemKind != 12)) {
                                        String warning = ErrorText.get(37) + "\n\n" + ErrorText.get(38);
                                        messageBox.showWith(warning, true);
                                        messageOpen = true;
                                        confirmPending = true;
                                        return true;
                                    }
                                    if (currentEntry.getJob().getKind() == 0) {
                                        int amount = currentEntry.getJob().getAmount();
                                        // Kind 0 is blocked when the new amount would not fit: 8
                                        // carried plus 5 is 13, which is more than a capacity of
                                        // 10.
                                        if (Codec.getShip().getCount() + amount > Codec.getShip().getCapacity()) {
                                            String template = Game.texts.getString(162);
                                            messageText = Codec.fillTemplate(template, "" + amount, "#Q");
                                            stopExecution = true;
                                        }
                                    } else if (currentEntry.getJob().getKind() == 11) {
                                        int amount = currentEntry.getJob().getAmount();
                                        int capacity = Codec.getShip().getCapacity();
                                        // Kind 11 compares only the amount with capacity and
                                        // ignores what is already carried.
                                        if (amount > capacity) {
                                            String template = Game.texts.getString(163);
                                            messageText = Codec.fillTemplate(template, "" + amount, "#Q");
                                            stopExecution = true;
                                        }
                                    }
                                    if (!stopExecution) {
                                        if (currentEntry.isRepeatable()) {
                                            String template = Game.texts.getString(499);
                                            messageText = Codec.fillTemplate(template, unnamed.Hud.formatNumber(currentEntry.getJob().getPrice()), "#C");
                                            messageText = Codec.fillTemplate(messageText, Game.texts.getString(179 + currentEntry.getJob().getKind()), "#M");
                                        } else {
                                            messageText = Game.texts.getString(498);
                                        }
                                    }
                                    break;
                                }
                            }
                            // A capacity refusal shows a plain message; otherwise the text becomes
                            // a yes/no question and awaitingConfirm hands the next keys to the
                            // confirm branch.
                            if (stopExecution) {
                                messageBox.showWith(messageText, false);
                                messageOpen = true;
                            } else {
                                messageBox.showWith(messageText, true);
                                awaitingConfirm = true;
                            }
                            break;
                        }
                        case 1: {
                            // Option 1 shows one of four random texts starting at 479 in mode 3
                            // and adds one to workActions.
                            String description = Game.texts.getString(479 + Game.random.nextInt(4));
                            lines = TextRenderer.wrap(description, Game.screenWidth - textX - menuX);
                            mode = 3;
                            scrollOffset = 0;
                            Codec.workActions++;
                            break;
                        }
                        case 2: {
                            // Option 2 shows the entry's description again in mode 1, so the
                            // options come back afterward, and adds one to restActions.
                            mode = 1;
                            String description = entries[selectedIndex].getDescription();
                            lines = TextRenderer.wrap(description, Game.screenWidth - textX - menuX);
                            scrollOffset = 0;
                            Codec.restActions++;
                            break;
                        }
                        case 3: {
                            // Option 3 shows the item panel for types 2 and 3; the panel and its
                            // two images are loaded once and kept for later uses.
                            if (entries[selectedIndex].getType() == 2 || entries[selectedIndex].getType() == 3) {
                                SpawnInfo currentEntry = entries[selectedIndex];
                                if (itemPanel == null) {
                                    itemPanel = new ItemPanel();
                                    itemsImage = ImageLoader.load("/data/interface/items.png", true);
                                    itemTypesImage = ImageLoader.load("/data/interface/item_types.png", true);
                                }
                                if (currentEntry.getType() != 2) {
                                    // For hero entries, the panel shows the item type of the first
                                    // crew member whose type id matches the hero id; if none
                                    // matches, no panel content is opened, but the panel flag is
                                    // still set.
                                    for (int i = 0; i < Codec.getCrew().length; i++) {
                                        if (Codec.getCrew()[i].getTypeId() == currentEntry.getHeroId()) {
                                            itemPanel.open(new ItemSlot(ResourceTable.getItemTypes()[Codec.getCrew()[i].getTypeId()]), itemsImage, itemTypesImage, null, null, false);
                                            break;
                                        }
                                    }
                                } else {
                                    itemPanel.open(new ItemSlot(ResourceTable.getItemTypes()[currentEntry.getUnitId()]), itemsImage, itemTypesImage, null, null, false);
                                }
                                itemPanelOpen = true;
                            } else {
                                // For other entries, option 3 marks the entry inspected. A job
                                // whose unit class matches the store's owner gets text 441 instead
                                // of the dialog.
                                entries[selectedIndex].inspected = true;
                                if (entries[selectedIndex].getJob().getUnitClass() == Codec.getCurrentStore().getOwner()) {
                                    lines = TextRenderer.wrap(Game.texts.getString(441), Game.screenWidth - textX - menuX);
                                    mode = 1;
                                    scrollOffset = 0;
                                } else {
                                    popup = ((StationScreen) Game.screens[1]).dialogScreen;
                                    if (popup == null) {
                                        ((StationScreen) Game.screens[1]).dialogScreen = new DialogScreen(true, entries[selectedIndex].getJob(), false, -1);
                                        popup = ((StationScreen) Game.screens[1]).dialogScreen;
                                    } else {
                                        popup.reset(true, entries[selectedIndex].getJob(), false, -1);
                                    }
                                    popupOpen = true;
                                }
                            }
                            break;
                        }
                        case 4: {
                            entries[selectedIndex].seenBefore = true;
                            // The quality text index is intensity / 10 * 5, truncated; an
                            // intensity of 7 gives 3.5, so 3, which selects string 446.
                            int qualityLevel = (int) (entries[selectedIndex].getJob().getIntensity() / 10.0f * 5.0f);
                            String formatted = Game.texts.getString(443 + qualityLevel);
                            lines = TextRenderer.wrap(formatted, Game.screenWidth - textX - menuX);
                            mode = 1;
                            scrollOffset = 0;
                            break;
                        }
                    }
                    // Any option chosen on a repeatable entry sets its state to 1.
                    if (entries[selectedIndex].isRepeatable()) {
                        entries[selectedIndex].setState(1);
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Draws one frame. An open item panel or popup is drawn alone and the menu is skipped;
     * otherwise the order is background, 3D carousel, title, panels, text and the message box
     * last.
     */
    public final void paint(int keys, int delta) {
        if (itemPanelOpen) {
            itemPanel.update();
            unnamed.Hud.drawSoftkeys("", Game.texts.getString(65));
            return;
        }
        if (popupOpen) {
            popup.update(keys, delta);
            return;
        }
        unnamed.Hud.drawBackground();
        // The 3D view is clipped below the 15-pixel title bar while the tweened camera is placed
        // at height 500 and the carousel is updated; the clip is reset to the full screen
        // afterward.
        Game.graphics.setClip(1, 15, Game.screenWidth - 1, Game.screenHeight - 16);
        cameraXTween.advance(delta);
        cameraZTween.advance(delta);
        int cameraX = cameraXTween.value();
        int cameraZ = cameraZTween.value();
        Game.renderer.getScene().setPosition(cameraX, 500, cameraZ);
        if (carousel != null) {
            carousel.update(keys);
        }
        Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        unnamed.Hud.drawTitle(Game.texts.getString(218), false);
        if (mode == 0) {
            // The menu block is placed above the 16-pixel softkey bar, with one line per entry
            // plus one. For a screen height of 320, a line height of 14 and 5 entries, menuY is
            // 320 - 16 - 84 + 2 = 222.
            menuY = Game.screenHeight - 16 - (entries.length + 1) * TextRenderer.lineHeight() + 2;
        } else if (mode == 2) {
            // In mode 2 the height covers the number of options plus one line: 5 for types 2 and
            // 3, 4 for jobs that are not weapons, and 6 for weapon jobs.
            if (entries[selectedIndex].getType() == 2 || entries[selectedIndex].getType() == 3) {
                menuY = Game.screenHeight - 16 - 5 * TextRenderer.lineHeight() + 2;
            } else if (entries[selectedIndex].getJob() == null || !entries[selectedIndex].getJob().isWeapon()) {
                menuY = Game.screenHeight - 16 - 4 * TextRenderer.lineHeight() + 2;
            } else {
                menuY = Game.screenHeight - 16 - 6 * TextRenderer.lineHeight() + 2;
            }
        } else {
            // Reading modes draw no menu, so menuY is pushed to the bottom edge.
            menuY = Game.screenHeight;
        }
        if (mode == 2) {
            unnamed.Hud.drawPanel(null, 3, menuY, Game.screenWidth - 7, (Game.screenHeight - menuY - 16 - 3));
        }
        if (mode != 0) {
            unnamed.Hud.drawPanel(null, 3, 15, Game.screenWidth - 7, unnamed.Draw.iconHeight + 7);
            unnamed.Draw.drawImages(entryIcons[selectedIndex], 7, 19, 0);
            // Types 0 and 6, and type 2 items of tier 4 or higher, are checked against the same
            // trial limits that the accept option enforces.
            if (entries[selectedIndex].getType() == 0 || entries[selectedIndex].getType() == 6 || (entries[selectedIndex].getType() == 2 && ResourceTable.getItemTypes()[entries[selectedIndex].getUnitId()].getTier() >= 4)) {
                int itemKind = -1;
                if (entries[selectedIndex].getJob() != null) {
                    itemKind = entries[selectedIndex].getJob().getKind();
                }
                boolean isLimited = false;
                if (!Game.fullVersion) {
                    if (entries[selectedIndex].getType() == 2 && ResourceTable.getItemTypes()[entries[selectedIndex].getUnitId()].getTier() >= 4) {
                        isLimited = true;
                    } else if (entries[selectedIndex].getType() == 6) {
                        isLimited = true;
                    } else if (itemKind != 0 && itemKind != 11 && itemKind != 4 && itemKind != 7 && itemKind != 8 && itemKind != 12) {
                        isLimited = true;
                    }
                }
                if (isLimited) {
                    // The cursor image marks a limited entry. Anchor 40 is BOTTOM|RIGHT on the
                    // portrait's corner; in mode 2 the mark is also drawn after the accept label
                    // with anchor 20, which is TOP|LEFT.
                    Game.graphics.drawImage(unnamed.Hud.getCursorImage(), 7 + unnamed.Draw.iconWidth - 3, 19 + unnamed.Draw.iconHeight - 3, 40);
                    if (mode != 1 && mode != 3) {
                        String text = Game.texts.getString(495);
                        Game.graphics.drawImage(unnamed.Hud.getCursorImage(), menuX + TextRenderer.width(text, 0) + 1, menuY + 4 + 0 * TextRenderer.lineHeight(), 20);
                    }
                }
            }
        }
        if (mode == 0) {
            unnamed.Hud.drawSoftkeys(Game.texts.getString(494), Game.texts.getString(65));
            // The label is pinned to the selected actor: its position is shifted 100 left and 500
            // up in world space and then projected to screen coordinates.
            labelPos = carousel.stage.getActors()[selectedIndex].model.getPosition(labelPos);
            labelPos.x -= 100;
            labelPos.y += 500;
            Game.renderer.getScene().toScreen(labelPos);
            String text = "";
            // Entries already read or finished show their stored text; the others show a generic
            // label chosen by getParam.
            if (entries[selectedIndex].isPending() || entries[selectedIndex].isCompleted()) {
                text = entries[selectedIndex].text;
            } else {
                text = Game.texts.getString(229 + entries[selectedIndex].getParam());
            }
            TextRenderer.drawString(text, labelPos.x, labelPos.y, 2);
            // Pending entries get a second line naming their kind: the job kind, passage, item or
            // market. Any other type leaves that line empty.
            if (entries[selectedIndex].isPending()) {
                if (entries[selectedIndex].getJob() != null) {
                    text = Game.texts.getString(179 + entries[selectedIndex].getJob().getKind());
                } else if (entries[selectedIndex].getType() == 6) {
                    text = Game.texts.getString(146);
                } else if (entries[selectedIndex].getType() == 2) {
                    text = Game.texts.getString(145);
                } else if (entries[selectedIndex].getType() == 7) {
                    text = Game.texts.getString(514);
                } else {
                    text = "";
                }
                TextRenderer.drawString(text, labelPos.x, labelPos.y + TextRenderer.lineHeight(), 1);
            }
        } else {
            int index = 0;
            for (int i = scrollOffset; i < scrollOffset + 4 && i < lines.length; i++) {
                String suffix = "";
                if (i != lines.length - 1 && i == (scrollOffset + 4 - 1)) {
                    suffix = "..";
                }
                TextRenderer.drawString(lines[i] + (unnamed.Hud.isBlinkOn() ? suffix : ""), textX, textY + TextRenderer.lineHeight() * index++, 1);
            }
            // The options list is drawn only in mode 2. Rows 0 to 2 always appear, and rows 3 and
            // 4 follow the entry's type or weapon status, with the highlighted row drawn in style
            // 2.
            if (mode != 1 && mode != 3) {
                String text = Game.texts.getString(495);
                TextRenderer.drawString(text, menuX, menuY + 3 + 0 * TextRenderer.lineHeight(), optionIndex == 0 ? 2 : 1);
                text = Game.texts.getString(496);
                TextRenderer.drawString(text, menuX, menuY + 3 + 1 * TextRenderer.lineHeight(), optionIndex == 1 ? 2 : 1);
                text = Game.texts.getString(497);
                TextRenderer.drawString(text, menuX, menuY + 3 + 2 * TextRenderer.lineHeight(), optionIndex == 2 ? 2 : 1);
                int type = entries[selectedIndex].getType();
                if (type == 2 || type == 3) {
                    text = Game.texts.getString(415);
                    TextRenderer.drawString(text, menuX, menuY + 3 + 3 * TextRenderer.lineHeight(), optionIndex == 3 ? 2 : 1);
                } else if (type == 0) {
                    if (entries[selectedIndex].getJob().isWeapon()) {
                        text = Game.texts.getString(440);
                        TextRenderer.drawString(text, menuX, menuY + 3 + 3 * TextRenderer.lineHeight(), optionIndex == 3 ? 2 : 1);
                        text = Game.texts.getString(442);
                        TextRenderer.drawString(text, menuX, menuY + 3 + 4 * TextRenderer.lineHeight(), optionIndex == 4 ? 2 : 1);
                    }
                }
                unnamed.Hud.drawSoftkeys(Game.texts.getString(253), "");
            } else {
                // In reading modes the right softkey is string 74 when text can scroll back, 246
                // on the first page of mode 1 where back returns to the list, and empty otherwise.
                unnamed.Hud.drawSoftkeys(Game.texts.getString(73), scrollOffset > 0 ? Game.texts.getString(74) : (mode == 1 ? Game.texts.getString(246) : ""));
            }
        }
        // The message box is drawn last so it covers everything else, and it is drawn only while a
        // yes/no box or an info box is open.
        if (awaitingConfirm || messageOpen) {
            messageBox.draw();
        }
    }

    /**
     * Builds and shows the text for the selected entry and sets the mode. Repeatable entries are
     * either shown again or generated fresh; other entries show an offer or a status message.
     */
    private void describeEntry() {
        SpawnInfo entry = entries[selectedIndex];
        if (entry.isRepeatable()) {
            // A repeatable entry that has already been read (except type 7) is not generated
            // again. A marked one shows a status string in mode 3, and an unmarked one shows its
            // description again in mode 1.
            if (entry.isPending() && entry.getType() != 7) {
                if (entry.isMarked()) {
                    int marker;
                    // The status string depends on the entry: 491 for type 5, 493 for special
                    // entries (type 6 or a kind 12 job), and 492 for the rest.
                    if (entry.getType() == 5) {
                        marker = 491;
                    } else if (entry.getType() == 6 || (entry.getJob() != null && entry.getJob().getKind() == 12)) {
                        marker = 493;
                    } else {
                        marker = 492;
                    }
                    String description = Game.texts.getString(marker);
                    lines = TextRenderer.wrap(description, Game.screenWidth - textX - menuX);
                    scrollOffset = 0;
                    mode = 3;
                    return;
                }
                lines = TextRenderer.wrap(entry.getDescription(), Game.screenWidth - textX - menuX);
                // Stamps the entry with the store's current step and day each time it is read.
                entry.setTurn(Codec.getCurrentStore().getStep());
                entry.setDay(Codec.getCalendar().getDay());
                mode = 1;
                scrollOffset = 0;
            } else {
                Codec.turnCounter++;
                int type = entry.getType();
                // Every type except 1 and 7 gets a random opening and verb, and types 0 and 5 also
                // get a random closing.
                boolean showPrefix = (type != 1 && type != 7);
                boolean showSuffix = (type == 0 || type == 5);
                String prefix = "";
                String verb = "";
                String suffix = "";
                String text = "";
                if (showPrefix) {
                    prefix = Game.texts.getString(390 + Game.random.nextInt(6));
                    verb = Game.texts.getString(396 + Game.random.nextInt(2));
                }
                if (showSuffix) {
                    suffix = Game.texts.getString(398 + Game.random.nextInt(6));
                }
                verb = Codec.fillTemplate(verb, entry.getName(), "#N");
                Loot loot = new Loot();
                // Job entries use a template chosen by job kind. Kinds 3 and 5 add string 438, and
                // then the placeholders #P, #Q, #S, #N and #C are filled in that order.
                if (entry.getType() == 0) {
                    text = text + Game.texts.getString(425 + entry.getJob().getKind());
                    if (entry.getJob().getKind() == 5 || entry.getJob().getKind() == 3) {
                        text = text + " " + Game.texts.getString(438);
                    }
                    text = Codec.fillTemplate(text, Game.texts.getString(448 + entry.getJob().getId()), "#P");
                    text = Codec.fillTemplate(text, "" + entry.getJob().getAmount(), "#Q");
                    text = Codec.fillTemplate(text, entry.getJob().getTitle(), "#S");
                    text = Codec.fillTemplate(text, entry.getJob().getName(), "#N");
                    text += ("\n" + Game.texts.getString(404 + Game.random.nextInt(3)));
                    text = Codec.fillTemplate(text, unnamed.Hud.formatNumber(entry.getJob().getPrice()), "#C");
                } else if (entry.getType() == 5) {
                    // Type 5 takes its state from a new Loot's stateOf before the text is built.
                    entry.setState(loot.stateOf(entry));
                    text = text + Game.texts.getString(416 + Game.random.nextInt(2));
                    text = Codec.fillTemplate(text, "" + entry.getJob().getAmount(), "#Q");
                    text = Codec.fillTemplate(text, Game.texts.getString(569 + entry.getJob().getId()), "#P");
                    text = Codec.fillTemplate(text, unnamed.Hud.formatNumber(entry.getJob().getPrice()), "#C");
                } else if (entry.getType() == 2) {
                    text = text + Game.texts.getString(407 + Game.random.nextInt(4));
                    text += ("\n" + Game.texts.getString(412 + Game.random.nextInt(2)));
                    text = Codec.fillTemplate(text, "" + entry.getQuantity(), "#Q");
                    text = Codec.fillTemplate(text, Game.texts.getString(569 + entry.getUnitId()), "#P");
                    text = Codec.fillTemplate(text, unnamed.Hud.formatNumber(entry.getCost()), "#C");
                    // When more than one unit is sold, a per-unit price is added; a cost of 900
                    // for 3 units shows 300.
                    if (entry.getQuantity() > 1) {
                        text += (" " + Game.texts.getString(414));
                        text = Codec.fillTemplate(text, unnamed.Hud.formatNumber(entry.getCost() / entry.getQuantity()), "#C");
                    }
                } else if (entry.getType() == 6) {
                    // Passage text is indexed by count from 418, or from 421 on hard; the #W value
                    // is filled in only when count is greater than 0.
                    text = text + Game.texts.getString((Difficulty.isHard() ? 421 : 418) + entry.getCount());
                    text = Codec.fillTemplate(text, unnamed.Hud.formatNumber(entry.getGoldCost()), "#C");
                    if (entry.getCount() > 0) {
                        text = Codec.fillTemplate(text, "" + entry.getScaledValue(1), "#W");
                    }
                } else if (entry.getType() == 1) {
                    // Pick a phrase that has not been used since the last reload
                    int randomIndex = 0;
                    boolean valid = false;
                    // Random picks are tried until an unused phrase turns up; each pick marks its
                    // slot, so a phrase is not repeated before reload clears the flags.
                    while (!valid) {
                        randomIndex = Game.random.nextInt(20);
                        if (!usedPhrases[randomIndex]) {
                            usedPhrases[randomIndex] = true;
                            valid = true;
                        }
                    }
                    // Entries whose param is not 0 never use phrase 16; that pick is moved to
                    // phrase 4.
                    if (entry.getParam() != 0 && randomIndex == 16) {
                        randomIndex = 4;
                    }
                    text = Game.texts.getString(455 + randomIndex);
                    text = Codec.fillTemplate(text, ResourceTable.randomStationName(), "#S");
                    text = Codec.fillTemplate(text, entry.getName(), "#N");
                    text = Codec.fillTemplate(text, Game.texts.getString(723 + Game.random.nextInt(10)), "#ORE");
                } else if (entry.getType() == 7) {
                    int category = entry.getParam();
                    // Categories 2 and 3 read price level 1, and the others read level 0.
                    int priceLevel = Codec.getMarket().getPriceLevel((category == 2 || category == 3) ? 1 : 0);
                    if (Codec.getMarket().hasStock(category)) {
                        int basePrice = 16000;
                        // The price scales the base of 16000 by the level as a percentage; if
                        // asFloat gives 125, the price is 20000. The price is stored as the
                        // entry's gold cost, which the purchase then charges.
                        int price = (int) ((unnamed.MathUtil.asFloat(priceLevel) / 100.0f) * basePrice);
                        int stringId = 512;
                        if (category == 2) {
                            stringId = 509;
                        } else if (category == 3) {
                            stringId = 510;
                        } else if (category == 0) {
                            stringId = 511;
                        }
                        text = Game.texts.getString(stringId);
                        text = Codec.fillTemplate(text, unnamed.Hud.formatNumber(price), "#C");
                        entry.setGoldCost(price);
                    } else {
                        String outOfStock = Game.texts.getString(513);
                        lines = TextRenderer.wrap(outOfStock, Game.screenWidth - textX - menuX);
                        scrollOffset = 0;
                        mode = 3;
                        return;
                    }
                }
                // The generated text is stored on the entry, so the list label in paint shows it
                // once the entry is pending.
                entry.setText(text);
                if (entry.getType() == 1) {
                    lines = TextRenderer.wrap(text, Game.screenWidth - textX - menuX);
                    entry.setState(1);
                } else if (entry.getType() == 7) {
                    lines = TextRenderer.wrap(text, Game.screenWidth - textX - menuX);
                } else if (entry.getJob() != null && entry.getJob().getKind() == 12) {
                    String priceText = Game.texts.getString(437);
                    priceText = Codec.fillTemplate(priceText, unnamed.Hud.formatNumber(entry.getJob().getPrice()), "#C");
                    entry.setText(priceText);
                    String ctaText = "\n" + Game.texts.getString(475 + Game.random.nextInt(3));
                    lines = TextRenderer.wrap(priceText + ctaText, Game.screenWidth - textX - menuX);
                } else {
                    String detailText = "\n" + text;
                    String ctaText = "\n" + Game.texts.getString(475 + Game.random.nextInt(3));
                    // All other types join the opening, verb and closing, then the details and a
                    // call to action, each on its own line.
                    String fullText = prefix + " " + verb + " " + suffix + detailText + ctaText;
                    lines = TextRenderer.wrap(fullText, Game.screenWidth - textX - menuX);
                }
                entry.setTurn(Codec.getCurrentStore().getStep());
                entry.setDay(Codec.getCalendar().getDay());
                mode = 1;
                scrollOffset = 0;
            }
        } else {
            String statusText = "";
            // Non-repeatable entries that are cooling down or already marked only show status
            // string 492 in mode 3.
            if (entry.getCooldown() > 0) {
                statusText = Game.texts.getString(492);
            } else if (!entry.isMarked()) {
                String text = "";
                Codec.turnCounter++;
                // A blueprint offer (type 4) names its recipe with #S; other offers name the
                // hero's item type with #N. Both use a variant line and the cost.
                if (entry.getType() == 4) {
                    text = Game.texts.getString(505 + Game.random.nextInt(2));
                    text += " " + Game.texts.getString(516 + entry.getVariant());
                    text += " " + Game.texts.getString(508);
                    new RecipeTable();
                    text = Codec.fillTemplate(text, RecipeTable.getRecipes()[entry.getSlotIndex()].getTitle(), "#S");
                    text = Codec.fillTemplate(text, unnamed.Hud.formatNumber(entry.getCost()), "#C");
                } else {
                    text = Game.texts.getString(505 + Game.random.nextInt(2));
                    text += " " + Game.texts.getString(516 + entry.getVariant());
                    text += " " + Game.texts.getString(507);
                    text = Codec.fillTemplate(text, Game.texts.getString(569 + ResourceTable.getItemTypes()[entry.getHeroId()].getTypeId()), "#N");
                    text = Codec.fillTemplate(text, unnamed.Hud.formatNumber(entry.getCost()), "#C");
                }
                text += ("\n" + Game.texts.getString(475 + Game.random.nextInt(3)));
                lines = TextRenderer.wrap(text, Game.screenWidth - textX - menuX);
                // The offer is saved on the entry and opens in mode 1, so the options menu
                // follows.
                entries[selectedIndex].setText(text);
                scrollOffset = 0;
                mode = 1;
                return;
            } else {
                statusText = Game.texts.getString(492);
            }
            lines = TextRenderer.wrap(statusText, Game.screenWidth - textX - menuX);
            scrollOffset = 0;
            mode = 3;
        }
    }

    /**
     * Tells the caller whether any purchase or action went through since the last reload or clear.
     */
    public final boolean isItemUsed() {
        return itemUsed;
    }

    /**
     * Resets the flag to false whatever value is passed in.
     */
    public final void clearItemUsed(boolean usedFlag) {
        itemUsed = false;
    }
}
