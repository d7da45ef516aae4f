/*
 * Runs one level of flight play. load() builds the GameLevel, the player, the 3D scene, the render
 * pipeline, the input handler, the camera, the target selector and the BattleController; update()
 * then drives them once per frame, and handleKey() takes single key events. Both entry points
 * branch on the same flags: inputLocked sends work to the modal layers (pause menu, tip dialogs,
 * mission prompt, info menu, jump confirmation box, action panel), and each layer's own flag picks
 * which one is live. Ship energy, shield and ammo reach the next level through Codec's saved
 * fields, which are written on the docking, level-end and jump paths that show screen 2 and read
 * back by the next load(). load() must succeed before update() or handleKey() do anything, and
 * release() stops both by clearing running.
 */
package Main;

import unnamed.Popup;
import unnamed.HudPanel;
import unnamed.InputHandler;
import unnamed.InfoMenu;
import unnamed.MessageDialog;
import unnamed.MessagePopup;
import unnamed.Model;
import unnamed.Ticker;
import unnamed.Transfer;
import unnamed.TextRenderer;
import unnamed.Escort;
import unnamed.Codec;
import unnamed.GameLevel;
import unnamed.Vector3;
import unnamed.Mission;
import unnamed.InputState;
import unnamed.RouteTable;
import unnamed.TargetSelector;
import unnamed.Level;
import unnamed.ModelLoader;
import unnamed.Game;
import unnamed.BattleController;
import unnamed.CameraRig;
import unnamed.RenderPipeline;
import unnamed.Scene3D;
import unnamed.Briefing;
import unnamed.ItemChooser;
import unnamed.TransferAction;
import unnamed.Screen;

/**
 * Screen that runs one level of flight play. load() builds the level, update() runs once per
 * frame with the held-key bitmask, handleKey() takes single key events, and release() tears
 * everything down. The inputLocked flag decides which of the two paths handles a frame or key: the
 * modal path (pause menu, dialogs, prompts, action panel) or normal flight.
 */
public final class GameScreen extends Screen {

    /**
     * Frees the level's objects and detaches both input listeners, so the handler no longer calls
     * into objects that are gone. hud and inputHandler are used without a null check, so
     * this assumes load() got far enough to create them. Setting running to false makes any
     * later update() or handleKey() return at once.
     */
    public final void release() {
        // The null checks let release() run on a screen whose load() returned early, before
        // player, overlay, prompt or selector were created.
        if (this.player != null) this.player.release();
        this.player = null;
        if (this.overlayScreen != null) this.overlayScreen.dispose();
        this.overlayScreen = null;
        if (this.actionPrompt != null) this.actionPrompt.dispose();
        this.actionPrompt = null;
        this.scene = null;
        // A non-null world is reused by load(), so it is disposed and nulled here to make the next
        // load() build a fresh GameLevel.
        if (this.world != null) this.world.dispose();
        this.world = null;
        if (this.selector != null) this.selector.dispose();
        this.selector = null;
        if (this.hints != null) this.hints.clear();
        this.hints = null;
        this.hud.clear();
        // The pause menu is released here but nulled only further down. Its reference stays valid
        // until then.
        if (this.pauseMenu != null) this.pauseMenu.release();
        if (this.bossVehicle != null) {
            this.bossVehicle.clear();
            this.bossVehicle = null;
        }
        this.inputHandler.setListener(null);
        this.inputHandler.setSecondaryListener(null);
        // Dropping the pipeline, scene, pause menu and BattleController references leaves the
        // level's objects reachable only through other holders. The gc request below then has the
        // most to reclaim.
        this.renderPipeline = null;
        this.scene = null;
        this.pauseMenu = null;
        this.levelTimer = null;
        this.running = false;
        this.selectionMenu = null;
        // This asks the VM to collect now that the level's objects are unreferenced.
        System.gc();
    }

    /**
     * Builds the level and resets all per-level flags. If world.loadLevel() fails, it returns early
     * with running still false, so update() and handleKey() do nothing.
     */
    public final void load() {
        // release() nulls world, so after a release this builds a new GameLevel. Without a release
        // in between, the existing level is loaded again.
        if (this.world == null) this.world = new GameLevel();
        if (!this.world.loadLevel()) return;
        this.player = this.world.getPlayer();
        this.hud = new HudPanel();
        this.hints = new MessagePopup();
        this.hints.setHints(this.world.getHints());
        // 750 is the base field of view that the boost code in update() widens from. The other
        // numbers are passed as they stand.
        this.scene = Scene3D.create(Game.screenWidth, Game.screenHeight, 750, 500, 32000);
        this.renderPipeline = new RenderPipeline();
        this.renderPipeline.setScene(this.scene);
        // The global renderer gets the same scene as the pipeline. renderFrame() and updateHud()
        // later read it back through Game.renderer.getScene().
        Game.renderer.setScene(this.scene);
        // The input handler and the camera are both bound to the player's transform, so steering
        // and view follow the same object.
        this.inputHandler = new InputHandler(this.player.transform, this.scene);
        this.camera = new CameraRig(this.player.transform, this.scene);
        this.camera.setFree(false);
        this.renderPipeline.setCamera(this.camera);
        this.renderPipeline.setInput(this.inputHandler);
        this.selector = new TargetSelector(this.world);
        // The BattleController is kept as levelTimer. Its elapsed and timeLimit fields feed the
        // tip delay, the time-limit check, the HUD countdown and the boss trigger.
        this.levelTimer = new BattleController(this.inputHandler, this.camera, this.world, this.hud, this.selector);
        // This starts in the level view, which matches viewMode 0 set below. The inspect key
        // toggles between this and the map view.
        BattleController.showLevel(this.inputHandler, this.world);
        this.player.attach(this.inputHandler, this.camera);
        // autoMove is on only on stage 0. On later stages the player toggles it with key 512.
        autoMove = Codec.getStageNumber() == 0;
        gameOver = false;
        this.viewMode = 0;
        inputLocked = false;
        controlWithheld = false;
        this.idleTime = 0L;
        menuOpen = false;
        this.messageActive = false;
        this.warningShown = false;
        // previousTime is set again at the end of the setup. The first frameDelta is measured from
        // that later point.
        this.currentTime = System.currentTimeMillis();
        this.previousTime = System.currentTimeMillis();
        // restore the ship values carried over from the previous level
        if (Codec.savedEnergy >= 0) this.player.stats.setEnergy(Codec.savedEnergy);
        if (Codec.savedShield >= 0) this.player.stats.setShield(Codec.savedShield);
        if (Codec.savedAmmo >= 0) this.player.stats.setAmmo(Codec.savedAmmo);
        // init() runs after the carried stats have been applied to the player.
        this.player.init();
        // Once restored, the carried values are reset to the profile defaults. A value carries
        // over only across one transition unless it is saved again.
        Codec.savedEnergy = Codec.getShip().getDefaultEnergy();
        Codec.savedShield = Codec.getShip().getDefaultShield();
        Codec.savedAmmo = Codec.getShip().getDefaultAmmo();
        // locationIndex is recorded only outside free flight. In free flight, the value kept is
        // the earlier one.
        if (!Codec.isFreeFlight()) Codec.locationIndex = Codec.getCurrentStore().getStoreId();
        this.dialogOpen = false;
        this.overlayOpen = false;
        this.nearExit = false;
        this.nearDock = false;
        // The Ticker starts disabled for each level.
        Ticker.setEnabled(false);
        System.gc();
        // The clock is reset after the slow steps above (level load, gc). This keeps the first
        // frameDelta from holding the load time, which would otherwise jump the level timer and
        // idle time forward at once.
        this.currentTime = System.currentTimeMillis();
        this.previousTime = System.currentTimeMillis();
        this.idleTime = 0L;
        this.running = true;
        this.inspectMode = false;
        this.actionActive = false;
        this.cinematic = false;
        this.finalStage = false;
        this.bossSpawned = false;
        this.debtWarned = false;
        this.alarmSounded = false;
        // The pending item is equipped only if the ship's profile actually holds it.
        if (Codec.getShip().hasItem(Game.pendingItem)) world.getPlayer().equip(Game.pendingItem);
        // Stages 0 and 1 always play track 4. Every other stage picks track 4 or track 0 with
        // equal odds from nextInt(2).
        if (Codec.getStageNumber() != 0 && Codec.getStageNumber() != 1) {
            if (Game.random.nextInt(2) == 0) {
                Game.audio.playTrack(4);
                return;
            }
            Game.audio.playTrack(0);
            return;
        }
        Game.audio.playTrack(4);
    }

    /**
     * True from a successful load() until release(). update() and handleKey() return at once while
     * it is false.
     */
    public final boolean isRunning() {
        return this.running;
    }

    /**
     * The next update() then measures frameDelta from this call instead of from the last frame.
     * Without it, all the time spent away from this screen would land in one frame's delta.
     */
    public final void restartClock() {
        this.previousTime = System.currentTimeMillis();
    }

    /**
     * Called once per frame. keys is the held-key bitmask, kept in inputMask and also passed directly
     * to the modal widgets. Any exception is printed and swallowed, so a failing frame skips the
     * rest of that frame only.
     */
    public final void update(int keys) {
        // The mask is stored even when the screen is not running, so renderFrame() and the
        // steering code always see the latest keys.
        this.inputMask = keys;
        try {
            if (!this.running) return;
            this.currentTime = System.currentTimeMillis();
            // frameDelta is wall-clock milliseconds since the previous update(). For example,
            // calls at 1000 and 1033 give a delta of 33.
            this.frameDelta = this.currentTime - this.previousTime;
            this.previousTime = this.currentTime;
            this.totalTime += this.frameDelta;
            // pulseTimer limits the pause menu's scroll repeat below to one step per 150 ms.
            this.pulseTimer += this.frameDelta;
            // While input is locked, the level clock, idle time, Codec time, Ticker and debt
            // deadline all stand still. A modal screen therefore pauses the level's timing.
            if (!inputLocked) {
                this.levelTimer.elapsed += this.frameDelta;
                // idleTime does not grow during an intro or cut-scene. The 5 s checks below wait
                // until the player has control.
                if (!controlWithheld) this.idleTime += this.frameDelta;
                Codec.advanceTime(this.frameDelta);
                Ticker.advance((int) this.frameDelta);
                // The deadline may go below zero. It is tested with <= 0 below.
                Codec.deadline -= (int) this.frameDelta;
            }
            if (!gameOver) {
                if (inputLocked) {
                    // The pause menu only animates when it is the top layer, that is when no other
                    // modal flag is set.
                    if (this.pauseMenu != null) if (!actionActive && !promptOpen && !menuOpen && !messageActive && !dialogOpen) {
                        this.pauseMenu.update(keys, (int) this.frameDelta);
                        if (this.pulseTimer > 150L) {
                            this.pulseTimer = 0L;
                            // Bit 2 is up and bit 0x40 is down, as in the steering code. Holding a
                            // key scrolls at most one step per 150 ms.
                            if ((keys & 2) != 0) this.pauseMenu.scrollUp((int) this.frameDelta);
                            if ((keys & 0x40) != 0) this.pauseMenu.scrollDown((int) this.frameDelta);
                        }
                    }
                    if (!this.running) return;
                    // While locked, the world is drawn with renderSimple(). The 3D pass goes only
                    // through Game.renderer, not through the render pipeline.
                    this.world.renderSimple(this.frameDelta);
                    // The player is active whenever control is not withheld.
                    this.player.setActive(controlWithheld ? false : true);
                    Game.graphics3d.bindTarget(Game.graphics);
                    Game.renderer.render();
                    Game.graphics3d.releaseTarget();
                    // The modal layers are drawn in a fixed order: info menu, message box, tip
                    // dialog, action panel, mission prompt, then pause menu. The first flag that
                    // is set wins and ends the frame.
                    if (menuOpen) {
                        this.selectionMenu.draw();
                        return;
                    }
                    if (messageActive) {
                        this.messageBox.draw();
                        return;
                    }
                    if (dialogOpen) {
                        // With a tip over an open overlay, the overlay is still animated but gets
                        // a key mask of 0, so only the dialog reacts to the held keys.
                        this.messageDialog.update(keys, (int) this.frameDelta);
                        if (this.overlayOpen) this.overlayScreen.update(0, (int) this.frameDelta);
                        this.messageDialog.draw();
                        return;
                    }
                    if (this.actionActive) {
                        // inputLocked is true on this path, so the HUD gets a delta of 0. Its
                        // countdown shows timeLimit minus elapsed.
                        this.hud.update(inputLocked ? 0L : this.frameDelta, levelTimer.timeLimit - levelTimer.elapsed, this.player, autoMove);
                        this.hud.render((int) this.frameDelta);
                        return;
                    }
                    if (this.promptOpen) {
                        // The Ticker is advanced here because the unlocked branch above skips it
                        // while locked, and the mission prompt needs it to keep moving.
                        Ticker.advance((int) this.frameDelta);
                        this.actionPrompt.update(keys, (int) this.frameDelta);
                        this.actionPrompt.drawMission();
                        return;
                    }
                    this.pauseMenu.draw();
                    return;
                }
                // Docking saves the ship values before switching screens so that the next
                // load() restores them.
                if (this.player.isDocked()) {
                    // The station chosen from the selector's location index becomes the current
                    // store, and the intro is enabled for the next level.
                    Codec.setCurrentStore(Codec.getStation(this.selector.getLocationIndex()));
                    GameLevel.enableIntro();
                    Codec.savedEnergy = this.player.stats.getEnergy();
                    Codec.savedShield = this.player.stats.getShield();
                    Codec.savedAmmo = this.player.stats.getAmmo();
                    // The saved values are written before the switch, because the next load()
                    // reads them.
                    Game.screenManager.show(Game.screens[2]);
                    return;
                }
                if (this.cinematic) {
                    // updateCinematic() returns true only after it has switched to screen 2. The
                    // rest of this frame must then not touch the level.
                    if (updateCinematic()) return;
                }
                // When the screen is unlocked, the overlay gets the real key mask.
                if (this.overlayOpen) this.overlayScreen.update(this.inputMask, (int) this.frameDelta);
                // Arrival is checked once the intro is done, or at once when the level has no
                // briefing.
                if (this.levelTimer.isIntroDone() || !this.levelTimer.isBriefing()) {
                    // While the jump confirmation box is up, arrival is not checked again, so the
                    // box is not rebuilt every frame. A true result means the frame was handed to
                    // the overlay or to another screen.
                    if (!messageActive) if (checkArrival() || this.overlayOpen) return;
                }
                // one-time tips, shown once the level has been running for a while
                if (this.messageDialog == null && this.levelTimer.elapsed > 5000L) {
                    if (!Game.tip306Shown && Codec.getShip().isTip306Due()) {
                        this.messageDialog = new Popup(Game.texts.getString(306));
                        this.dialogOpen = true;
                        inputLocked = true;
                        Game.tip306Shown = true;
                        return;
                    }
                    if (!Game.tip304Shown && Codec.getShip().isTip304Due()) {
                        this.messageDialog = new Popup(Game.texts.getString(304));
                        this.dialogOpen = true;
                        inputLocked = true;
                        Game.tip304Shown = true;
                        return;
                    }
                    if (!Game.tip305Shown && Codec.getShip().isTip305Due()) {
                        this.messageDialog = new Popup(Game.texts.getString(305));
                        this.dialogOpen = true;
                        inputLocked = true;
                        Game.tip305Shown = true;
                        return;
                    }
                    if (!Game.tip300Shown && !this.player.hasTarget() && Codec.getStageNumber() > 9) {
                        this.messageDialog = new Popup(Game.texts.getString(300));
                        this.dialogOpen = true;
                        inputLocked = true;
                        Game.tip300Shown = true;
                        return;
                    }
                    // A non-null creditors array means the player owes money. The first visit
                    // shows tip 320, and a later frame shows the debt warning.
                    if (Codec.creditors != null) {
                        if (!Game.tip320Shown) {
                            inputLocked = true;
                            this.messageDialog = new Popup(Game.texts.getString(320));
                            this.dialogOpen = true;
                            Game.tip320Shown = true;
                            return;
                        }
                        // debtWarned belongs to this screen, so the debt warning can come back on
                        // each new level once the deadline has passed.
                        if (!this.debtWarned && Codec.deadline <= 0) {
                            inputLocked = true;
                            // The debt warning text is filled with the first creditor and the
                            // amount owed.
                            this.messageDialog = new Popup(Game.texts.getString(153), Codec.creditors[0], Codec.debt);
                            this.dialogOpen = true;
                            this.debtWarned = true;
                            return;
                        }
                    }
                    if (!Game.tip324Shown && Codec.getPlayer().isTip324Due()) {
                        inputLocked = true;
                        this.messageDialog = new Popup(Game.texts.getString(324));
                        this.dialogOpen = true;
                        Game.tip324Shown = true;
                        return;
                    }
                    if (!Game.tip307Shown && this.player.isDocking() && !Game.tip307Shown) {
                        inputLocked = true;
                        this.messageDialog = new Popup(Game.texts.getString(307));
                        this.dialogOpen = true;
                        Game.tip307Shown = true;
                        return;
                    }
                    if (!Game.tip308Shown && this.player.isDocking() && Codec.getStageNumber() > 3) {
                        inputLocked = true;
                        this.messageDialog = new Popup(Game.texts.getString(308));
                        this.dialogOpen = true;
                        Game.tip308Shown = true;
                        return;
                    }
                    if (!Game.tip319Shown && this.hud.hasActions() && Codec.getStageNumber() > 6) {
                        inputLocked = true;
                        this.messageDialog = new Popup(Game.texts.getString(319));
                        this.dialogOpen = true;
                        Game.tip319Shown = true;
                        return;
                    }
                }
                // checkIdlePrompt(), checkMissionEvents() and checkEndConditions() all test
                // idleTime > 5000, and only checkEndConditions() sets it back to 0. The first two
                // therefore have to run before it in the same frame.
                if (this.idleTime > 5000L && !this.promptOpen) if (!Codec.getMission().isFailed()) if (!Codec.getMission().isDone()) checkIdlePrompt();
            }
            // widen the field of view with speed while boosting
            if (this.player.isBoosting() && !this.player.isStalled()) {
                // The field of view grows from the base value 750, the same one passed to
                // Scene3D.create in load(). For example, a speed factor of 1.0 gives 900 and 0.5
                // gives 825.
                this.fieldOfView = 750 + (int) (this.player.getSpeedFactor() * 150.0F);
                this.scene.setFov(this.fieldOfView);
            }
            // Must run before checkEndConditions() for the same idleTime reason as above.
            if (!Codec.getMission().isFailed() && !gameOver) if (checkMissionEvents()) return;
            if (!gameOver) checkEndConditions();
            // The BattleController reports whether control is withheld this frame, as during an
            // intro or cut-scene. The steering and HUD code below follow that result.
            this.controlWithheld = this.levelTimer.update((int) this.frameDelta, this.inputHandler);
            if (this.levelTimer == null) return;
            // The 3D pass (renderFrame) runs before the 2D layer (updateHud), so the HUD draws
            // over the scene.
            renderFrame();
            updateHud();
            if (!gameOver && !this.controlWithheld) {
                // A pending boss starts its cut-scene once the level has run for 7.5 s. Clearing
                // bossPending makes this happen only once.
                if (GameLevel.bossPending) if (this.levelTimer.elapsed > 7500L) {
                    GameLevel.bossPending = false;
                    this.finalStage = true;
                    startCinematic();
                }
                // With autoMove on, the ship thrusts forward every frame in mode 0.
                if (autoMove) this.player.thrust((int) this.frameDelta, 0);
                // The ship steers itself when it has an unlocked target, or when it is navigating
                // or following. In those cases the arrow keys only show message 7.
                boolean selfSteering = (this.player.hasTarget() && !this.player.isLocked()) || this.player.isNavigating() || this.player.isFollowing();
                // steering keys from the input bitmask
                if ((this.inputMask & 4) != 0) if (selfSteering) this.hud.showMessage(7, this.player);
                else this.player.turnLeft((int) this.frameDelta);
                if ((this.inputMask & 0x20) != 0) if (selfSteering) this.hud.showMessage(7, this.player);
                else this.player.turnRight((int) this.frameDelta);
                // By default, up pitches down and down pitches up. invertSteering swaps them.
                if ((this.inputMask & 2) != 0)
                    if (selfSteering) this.hud.showMessage(7, this.player); else if (Game.invertSteering) this.player.pitchUp((int) this.frameDelta);
                    else this.player.pitchDown((int) this.frameDelta);
                if ((this.inputMask & 0x40) != 0)
                    if (selfSteering) this.hud.showMessage(7, this.player); else if (Game.invertSteering) this.player.pitchDown((int) this.frameDelta);
                    else this.player.pitchUp((int) this.frameDelta);
                // Holding confirm (0x100) thrusts only outside a cut-scene, and only when the
                // target is locked or when there is neither a target nor a route.
                if ((this.inputMask & 0x100) != 0) {
                    if (!this.cinematic && (this.player.isLocked() || (!this.player.hasTarget() && !this.player.isNavigating()))) {
                        this.player.thrust((int) this.frameDelta, 0);
                    }
                }
            }
            if (this.player.isLevelFinished()) {
                if (Codec.getMission().isStory()) {
                    int level;
                    // && binds tighter than ||, so the convoy-death check applies only to stage
                    // 40. Stages 29 and 41 always take this branch. Energy is set to 0 and the
                    // level does not advance.
                    if ((level = Codec.getStageNumber()) == 29 || level == 41 || level == 40 && this.world.getActors()[0].body.isDead()) {
                        this.player.stats.setEnergy(0);
                        return;
                    }
                    // Stage 42 finishes without advancing the story.
                    if (level != 42) Codec.advanceStory();
                    // The convoy's health is read before clearObjectives() so that it can be kept for
                    // the next level.
                    if (level == 40) GameLevel.convoyHealth = this.world.getActors()[0].body.getHealth();
                    this.world.clearObjectives();
                    Codec.setMission(Mission.NONE);
                }
                // Every finish clears the mission, not only story missions.
                Codec.setMission(Mission.NONE);
                // In free flight the save point is the station at locationIndex. Otherwise it is
                // the start location.
                if (Codec.isFreeFlight()) Codec.setSavePoint(Codec.getStation(Codec.locationIndex));
                else Codec.setSavePoint(Codec.startLocation);
                // The ship values are saved for the next load() before screen 2 is shown.
                Codec.savedEnergy = this.player.stats.getEnergy();
                Codec.savedShield = this.player.stats.getShield();
                Codec.savedAmmo = this.player.stats.getAmmo();
                Codec.setCurrentStore(Codec.getCurrentStore());
                GameLevel.course = null;
                GameLevel.arrived = true;
                GameLevel.needsSave = true;
                Game.screenManager.show(Game.screens[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The world is updated, then rendered, and the player is updated with the current key mask.
     * After that, the boss model and the BattleController are drawn. The 3D target is bound only
     * around the pipeline and renderer draws.
     */
    private void renderFrame() {
        try {
            this.world.update(this.frameDelta);
            this.world.render(this.frameDelta);
            this.player.update((int) this.frameDelta, this.selector, this.hud, this.hints, this.inputMask);
            this.player.setActive(controlWithheld ? false : true);
            if (this.bossVehicle != null) Game.renderer.draw(this.bossVehicle);
            this.levelTimer.draw();
            Game.graphics3d.bindTarget(Game.graphics);
            this.renderPipeline.draw(true);
            Game.renderer.render(System.currentTimeMillis());
            Game.graphics3d.releaseTarget();
            return;
        } catch (Exception e) {
            // The target is released on failure too, so an exception between bind and release does
            // not leave Game.graphics bound for the next frame.
            Game.graphics3d.releaseTarget();
            e.printStackTrace();
            return;
        }
    }

    /**
     * Draws the 2D layer. While control is withheld, only the panels draw, on levels above 1,
     * together with the hints once the intro is done. After game over, the message box appears
     * after 3 s, which matches the handleKey branch.
     */
    private void updateHud() {
        // prepareRender() runs before any 2D drawing on every path of this method.
        this.world.prepareRender();
        if (this.controlWithheld) {
            if (Codec.getStageNumber() > 1) {
                Game.hud.paint();
                this.hud.paint();
            }
            if (this.levelTimer.isIntroDone()) this.hints.update(this.levelTimer.elapsed, this.frameDelta, this.player);
            return;
        }
        if (gameOver) {
            // The game-over text is centred at the top of the screen, 20 pixels down.
            TextRenderer.drawString(Game.texts.getString(156), Game.screenWidth / 2, 20, 0, 8);
            // idleTime is set to 0 when gameOver is set, so this counts from death. For example,
            // at about 33 ms per frame the box appears after roughly 91 frames.
            if (this.idleTime > 3000L) this.messageBox.draw(); else return;
            return;
        }
        this.player.render(!this.controlWithheld, Game.renderer.getScene());
        // Target selection is skipped while docking, so a dock in progress keeps its selection.
        if (!this.player.isDocking()) {
            this.selector.update(this.player.stats, Game.renderer.getScene(), this.inputHandler, this.hud, (int) this.frameDelta);
        }
        this.hud.update(inputLocked ? 0L : this.frameDelta, levelTimer.timeLimit - levelTimer.elapsed, this.player, autoMove);
        this.hints.update(this.levelTimer.elapsed, this.frameDelta, this.player);
        this.selector.draw(this.hud);
    }

    /**
     * Checks for death, the secondary objective and the level time limit, and sets up the
     * game-over box. update() skips this method once gameOver is set, so the game-over block at
     * the end runs only once.
     */
    private void checkEndConditions() {
        // A hull of 0 or less ends the level.
        if (this.player.getHull() <= 0) {
            gameOver = true;
            Game.texts.getString(156);
        }
        // Meeting the secondary objective opens the mission prompt in mode 2 and locks input.
        if (this.world.isSecondaryObjectiveMet((int) this.frameDelta)) {
            if (this.actionPrompt == null) this.actionPrompt = new Popup();
            this.actionPrompt.showMission(Codec.getMission(), 2);
            this.promptOpen = true;
            inputLocked = true;
        }
        // These checks run once per 5 s of idle time, after which idleTime starts again from 0.
        if (this.idleTime > 5000L) {
            this.idleTime = 0L;
            // time limit exceeded
            if (this.levelTimer.timeLimit > 0) {
                if (this.levelTimer.elapsed > this.levelTimer.timeLimit) {
                    // On stage 42 an exceeded limit always opens the prompt. On other stages it
                    // does so only while the main objective exists and is unfinished.
                    if (Codec.getStageNumber() == 42 || (this.world.objective != null && !this.world.objective.isFinished())) {
                        if (this.actionPrompt == null) this.actionPrompt = new Popup();
                        this.actionPrompt.showMission(Codec.getMission(), 2);
                        this.promptOpen = true;
                        inputLocked = true;
                    }
                }
            }
        }
        if (gameOver) {
            this.idleTime = 0L;
            // The input handler and the held keys are cleared, so no steering or thrust carries on
            // after death.
            this.inputHandler.clear();
            Game.setHeldKeys(0);
            if (this.messageBox == null) this.messageBox = new MessageDialog();
            this.messageBox.showWith(Game.texts.getString(255), true);
        }
    }

    /**
     * Every 5 s of idle time, checks whether the objective or a timed mission calls for the
     * mission prompt. It returns true when it changed the mission state, and update() then ends
     * the frame before rendering.
     */
    private boolean checkMissionEvents() {
        if (this.idleTime > 5000L) {
            // A timed mission found for the current elapsed time opens the prompt even if the
            // world's objective is not met.
            Mission timedMission = Codec.findTimedMission(false, this.levelTimer.elapsed);
            if (this.world.isObjectiveMet((int) this.levelTimer.elapsed) || timedMission != null) {
                // Missions of types 5 and 3 are not failed. They are changed to type 11 and their
                // contract text is rewritten below.
                if (Codec.getMission().getKind() != 5 && Codec.getMission().getKind() != 3) {
                    // A story mission on stage 127 advances straight away, without a prompt.
                    if (Codec.getMission().isStory() && Codec.getStageNumber() == 127) {
                        Codec.advanceStory();
                        this.world.clearObjectives();
                        Codec.setMission(Mission.NONE);
                    } else {
                        // A non-story mission is aborted before its prompt is shown.
                        if (!Codec.getMission().isStory()) Codec.abortMission();
                        // For a story mission this condition reduces to !allowsStoryPrompt(stage).
                        // In that case no prompt opens and false lets the frame go on.
                        if (Codec.getMission().isStory() && (!Codec.getMission().isStory() || !Popup.allowsStoryPrompt(Codec.getStageNumber()))) return false;
                        if (this.actionPrompt == null) this.actionPrompt = new Popup();
                        // The prompt shows the timed mission when there is one, otherwise the
                        // current mission, in mode 1.
                        this.actionPrompt.showMission(timedMission != null ? timedMission : Codec.getMission(), 1);
                        this.promptOpen = true;
                        inputLocked = true;
                    }
                    return true;
                }
                Codec.getMission().setKind(11);
                // accepted mirrors the contract's mark only while showMission() reads it, and is
                // cleared right after.
                Codec.getMission().setAccepted(Codec.getMission().getContract().isMarked());
                if (this.actionPrompt == null) this.actionPrompt = new Popup();
                this.actionPrompt.showMission(Codec.getMission(), 1);
                Codec.getMission().setAccepted(false);
                // The contract text is rebuilt from template 439 with the mission name and the
                // literal "#S".
                String text = Codec.fillTemplate(Game.texts.getString(439), Codec.getMission().getName(), "#S");
                Codec.getMission().getContract().setText(text);
                Codec.setMission(Mission.NONE);
                // Both level timers are dropped so that the time-limit check no longer
                // fires.
                this.world.objective = null;
                this.world.secondaryObjective = null;
                this.promptOpen = true;
                inputLocked = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the mission prompt after 5 s of idle, but only for a visible, unfinished mission that
     * is not of type 0 or 8. Non-story missions of type 11 are left out. An existing prompt is
     * reused and filled again.
     */
    private void checkIdlePrompt() {
        // The prompt is opened in mode 0, the mode used for an idle reminder. Modes 1 and 2 come
        // from the mission-event and end checks.
        if (this.levelTimer.isIntroDone()) if (Popup.allowsPrompt(Codec.getStageNumber()) || !Codec.getMission().isStory()) if (!Codec.getMission().isDone()) if (Codec.getMission().getKind() != 8) if (Codec.getMission().getKind() != 0) if (Codec.getMission().hasBriefing()) {
            if (!Codec.getMission().isStory() && Codec.getMission().getKind() == 11) return;
            if (this.actionPrompt == null) this.actionPrompt = new Popup();
            this.actionPrompt.showMission(Codec.getMission(), 0);
            inputLocked = true;
            this.promptOpen = true;
        }
    }

    /**
     * nearExit means the ship is near an exit and nearDock that it is near a dock. Returning true
     * tells update() to end the frame.
     */
    private boolean checkArrival() {
        // Both proximity flags are recomputed from the player position on every call. handleKey()
        // uses nearExit when the overlay closes.
        this.nearExit = this.world.isNearGate(this.player.getPosition());
        this.nearDock = this.world.isNearStation(this.player.getPosition());
        // While a mission is active and of a kind other than 11, 0 or 23, gates and stations do
        // nothing. A ship that is near one with a target only gets message 21.
        if (!Codec.getMission().isDone()) if (Codec.getMission().getKind() != 11) if (Codec.getMission().getKind() != 0) if (Codec.getMission().getKind() != 23) {
            if (this.nearDock || this.nearExit) if (this.player.hasTarget()) this.hud.showMessage(21, this.player);
            return false;
        }
        if (this.nearExit) {
            // The first frame near an exit starts the jump and returns. On later frames
            // isJumping() is true, so the code below handles the exit.
            if (this.player.canJump()) if (!this.player.isFollowing()) if (!this.player.isJumping()) {
                this.player.jump(this.inputHandler, true);
                return false;
            }
        }
        if (this.nearExit) {
            // The ship values are saved on every frame spent near an exit, so they are current
            // whichever path leaves the level.
            Codec.savedEnergy = this.player.stats.getEnergy();
            Codec.savedShield = this.player.stats.getShield();
            Codec.savedAmmo = this.player.stats.getAmmo();
            // With a jump target set, the player must confirm in the message box. The answer is
            // handled in handleKey.
            if (this.player.hasTarget() && GameLevel.course != null) {
                if (!messageActive) {
                    if (this.messageBox == null) this.messageBox = new MessageDialog();
                    this.messageBox.showWith(Game.texts.getString(295) + ": " + GameLevel.course.getName() + "\n" + Game.texts.getString(242), true);
                    this.messageBox.selectYes();
                    this.messageActive = true;
                    inputLocked = true;
                    // The target is cleared once the box is up, and messageActive keeps this box
                    // from being rebuilt.
                    this.player.setTarget(null);
                }
                return false;
            }
            // With the overlay already open, the frame is handed to it. pulseTimer restarts so any
            // repeat timing begins fresh.
            if (this.overlayOpen) {
                this.pulseTimer = 0L;
                return true;
            }
            if (this.player.canJump()) {
                // With a course set, the same confirmation box as above is shown. Without one, the
                // destination overlay opens instead.
                if (GameLevel.course != null) {
                    if (!messageActive) {
                        if (this.messageBox == null) this.messageBox = new MessageDialog();
                        this.messageBox.showWith(Game.texts.getString(295) + ": " + GameLevel.course.getName() + "\n" + Game.texts.getString(242), true);
                        this.messageBox.selectYes();
                        this.messageActive = true;
                        inputLocked = true;
                        this.player.setTarget(null);
                    }
                    return false;
                }
                // The overlay is created on first use and disposed of when it closes.
                if (this.overlayScreen == null) this.overlayScreen = new DialogScreen(false, null, false, -1);
                this.overlayScreen.open(true, false);
                this.player.setTarget(null);
                this.overlayOpen = true;
                return true;
            }
        } else if ((this.nearDock || (this.player.getTarget() == this.world.getAllies()[0] && this.player.isApproaching())) && this.player.canLand() && !Codec.isFreeFlight()) {
            Briefing.show(this.player);
            Game.screenManager.show(Game.screens[1]);
            return true;
        }
        return false;
    }

    /**
     * Does nothing while another layer holds input. The PuzzleScreen is created on first use and
     * reused after that.
     */
    public final void openPauseMenu() {
        if (!inputLocked) {
            if (this.pauseMenu == null) this.pauseMenu = new PuzzleScreen();
            this.pauseMenu.open();
            inputLocked = true;
        }
    }

    /**
     * Moves the scene away from the focus point on every frame of a jump cut-scene. It returns
     * true only when it has switched to screen 2. In the final stage it follows the boss model,
     * otherwise it follows ally 1. startCinematic() must have run first, since it sets focusPoint
     * and, for the final stage, bossVehicle.
     */
    private boolean updateCinematic() {
        if (this.finalStage) {
            this.focusPoint = this.bossVehicle.getPosition(this.focusPoint);
            // The final stage moves +3 units per ms on x and −2 on z. For example, a 33 ms frame
            // moves 99 and −66. The other branch uses 5 and −3.
            this.scene.move((int) this.frameDelta * 3, 0, 0);
            this.scene.move(0, 0, -(int) this.frameDelta << 1);
            // The boss spins 4 units per ms on each axis, so a 33 ms frame turns it by 132.
            int spin = (int) this.frameDelta << 2;
            this.bossVehicle.rotate(spin, spin, spin);
        } else {
            this.focusPoint = ((Escort) this.world.getAllies()[1]).getPosition(this.focusPoint);
            this.scene.move((int) this.frameDelta * 5, 0, 0);
            this.scene.move(0, 0, -(int) this.frameDelta * 3);
        }
        int cameraZ = this.scene.getCameraZ();
        // When the scene passes 2000 units beyond the focus, the gate opens (outside the final
        // stage) and the alarm plays once.
        if (cameraZ < this.focusPoint.z - 2000) {
            if (!this.finalStage) ((Escort) this.world.getAllies()[1]).open();
            if (!this.alarmSounded) {
                Game.audio.playEffect(7);
                this.alarmSounded = true;
            }
        }
        boolean triggered = false;
        // The fade starts in the final stage once the player gets within 1000 units of the focus
        // on z. Otherwise it starts while ally 1's model is on frames 61 to 78.
        if (this.finalStage) {
            if (this.player.transform.getZ() > this.focusPoint.z - 1000) triggered = true;
        } else if (this.world.getAllies()[1].model.getFrame() > 60 && this.world.getAllies()[1].model.getFrame() < 79) triggered = true;
        if (triggered) {
            // The boss gets its second animation only once, on the first triggered frame.
            if (!this.bossSpawned && this.finalStage) {
                this.bossVehicle.setAnimation((byte) 3);
                this.bossVehicle.setSpeed(50);
                this.bossSpawned = true;
            }
            // The fade steps 5 per frame while triggered and stops once it reaches 100. For
            // example, from 0 it takes 20 frames.
            if (this.player.fade < 100) this.player.fade += 5;
            this.camera.setFree(false);
        }
        if (this.finalStage) {
            // Once the spawned boss reaches animation frame 20, it stops moving.
            if (this.bossSpawned) if (this.bossVehicle.getFrame() >= 20) this.bossVehicle.setVelocity(0, 0, 0);
        }
        // The cut-scene ends when the scene passes 15000 units beyond the focus. The course
        // station becomes the current store. A jump is counted outside the final stage, and
        // arriving back at the start location sets the save point.
        if (cameraZ < this.focusPoint.z - 15000) {
            Codec.setCurrentStore(Codec.getStation(GameLevel.course.getId()));
            GameLevel.enableIntro();
            if (!this.finalStage) Codec.addJump();
            if (Codec.getCurrentStore().isSameAs(Codec.startLocation)) {
                GameLevel.arrived = true;
                GameLevel.needsSave = true;
                Codec.setSavePoint(Codec.startLocation);
            }
            GameLevel.course = null;
            Codec.savedEnergy = this.player.stats.getEnergy();
            Codec.savedShield = this.player.stats.getShield();
            Codec.savedAmmo = this.player.stats.getAmmo();
            Game.screenManager.show(Game.screens[2]);
            return true;
        }
        return false;
    }

    /**
     * Hands the view to a scripted jump. Player input and the input handler are turned off, and
     * the camera becomes free. finalStage must be set before the call, because it decides whether
     * the boss model is loaded and what updateCinematic() follows.
     */
    private void startCinematic() {
        // inputLocked is cleared so that update() takes the flight path, where updateCinematic()
        // runs.
        inputLocked = false;
        this.cinematic = true;
        this.controlWithheld = true;
        this.player.setControllable(false);
        this.inputHandler.setEnabled(false);
        this.camera.setFree(true);
        if (this.finalStage) {
            this.bossVehicle = ModelLoader.loadModel(6783);
            this.bossVehicle.setMode(2);
            // The boss is placed at the player's position turned by the player's orientation.
            this.focusPoint = this.player.transform.getPosition(this.focusPoint);
            this.focusPoint.applyRotation(this.player.transform.getOrientation());
            this.bossVehicle.setPosition(this.focusPoint);
            this.bossVehicle.setAnimation((byte) 1);
            this.bossVehicle.setSpeed(150);
        } else this.focusPoint = ((Escort) this.world.getAllies()[1]).getPosition(this.focusPoint);
        // The player is put 5000 units before the focus on z and stopped, and the camera follows
        // the player.
        this.focusPoint.z -= 5000;
        this.player.moveTo(this.focusPoint);
        this.player.transform.setVelocity(0, 0, 0);
        this.camera.follow(this.player.transform);
        this.camera.setScene(this.scene);
        this.camera.setUp(new Vector3(0, 4096, 0), 1);
        // The look-at point is shifted by −2000, +300 and +4000 from the point the player was
        // moved to. For example, a focus at (0,0,0) puts the player at z −5000 and the view on
        // (−2000,300,−1000).
        this.focusPoint.x -= 2000;
        this.focusPoint.y += 300;
        this.focusPoint.z += 4000;
        Game.renderer.getScene().lookAt(this.focusPoint);
    }

    /**
     * Handles one key event. The code values match the update() bitmask: 2 up, 4 left, 32 right, 64
     * down, 256 confirm. Modal layers are tested first, and most branches return after they
     * consume the key.
     */
    public final void handleKey(int inputCode) {
        if (!this.running) return;
        if (inputLocked) {
            // A tip opened over the action panel takes the keys until it is closed.
            if (actionActive && !dialogOpen) {
                // The HUD says whether the action panel stays open. When it closes, the panel's
                // jump request is checked.
                actionActive = hud.handleKey(inputCode, this.world, this.selector);
                inputLocked = actionActive;
                if (!inputLocked) {
                    this.player.resetInput();
                    if (this.hud.isJumpRequested()) {
                        // In free flight the course is taken from RouteTable at locationIndex and
                        // the boss cut-scene starts at once. Otherwise the destination overlay
                        // opens with its intro and finalStage is set for when it confirms.
                        if (Codec.isFreeFlight()) {
                            GameLevel.course = RouteTable.getLocation(Codec.locationIndex);
                            this.finalStage = true;
                            startCinematic();
                            inputLocked = false;
                            this.hud.setOpen(false);
                            return;
                        }
                        if (this.overlayScreen == null) this.overlayScreen = new DialogScreen(false, null, false, -1);
                        this.finalStage = true;
                        this.overlayScreen.open(true, true);
                        if (!Codec.isFreeFlight()) this.overlayScreen.showIntro();
                        this.overlayOpen = true;
                        inputLocked = false;
                    }
                    this.hud.setOpen(false);
                    return;
                }
            }
            if (dialogOpen) {
                if (inputCode == 256) {
                    dialogOpen = false;
                    // Confirming a tip returns inputLocked to actionActive, so a tip opened over
                    // the action panel hands the keys back to the panel.
                    inputLocked = actionActive;
                    // messageDialog is nulled so that update() can open the next tip.
                    this.messageDialog = null;
                    this.player.resetInput();
                    return;
                }
            }
            if (promptOpen) {
                // The prompt's handleKey() returning false means it was closed. What follows
                // depends on whether the mission failed, finished or neither.
                if (!this.actionPrompt.handleKey(inputCode)) {
                    inputLocked = false;
                    promptOpen = false;
                    if (Codec.getMission().isFailed()) {
                        // A failed story mission, or any failure on stage 42, returns to screen 0
                        // and starts a new game.
                        if (Codec.getMission().isStory() || Codec.getStageNumber() == 42) {
                            Game.screenManager.show(Game.screens[0]);
                            Game.audio.playTrack(0);
                            Codec.newGame();
                            return;
                        }
                        // A failed mission of kind 12 takes its price back from the funds.
                        if (Codec.getMission().getKind() == 12) Codec.adjustFunds(-Codec.getMission().getPrice());
                        Codec.setJob(Mission.NONE);
                        this.world.clearObjectives();
                        this.levelTimer.timeLimit = 0;
                        Codec.setMission(Mission.NONE);
                        this.player.setPath(null);
                        if (this.player.hasTarget()) this.player.setTarget(null);
                        this.player.resetCourse();
                        this.world.resetFlightPath(null);
                        // Outside free flight the info menu is rebuilt, so its entries match the
                        // cleared mission.
                        if (!Codec.isFreeFlight()) selectionMenu = new InfoMenu(this.world);
                    } else if (Codec.getMission().isDone() || Codec.getJob().isDone()) {
                        // keepMainMission is true when only the job finished and the main mission
                        // is not a story mission. The main mission's objectives then stay in
                        // place.
                        boolean keepMainMission = Codec.getJob().isDone() && !Codec.getMission().isStory();
                        Mission finished;
                        // finished is the main mission if it is done, otherwise the job. A final
                        // mission ends on screen 0 without a payout.
                        if ((finished = Codec.getMission().isDone() ? Codec.getMission() : Codec.getJob()).isFinal()) {
                            Game.screenManager.show(Game.screens[0]);
                            Game.audio.playTrack(0);
                            return;
                        }
                        if (finished.isStory()) Codec.advanceStory();
                        else Codec.setJob(Mission.NONE);
                        Codec.adjustFunds(finished.getPrice());
                        this.levelTimer.timeLimit = 0;
                        // These stage checks run after advanceStory(), so they see the new stage
                        // number. Stage 15 gets a generated job and the station screen, stage 22
                        // the station screen, and stage 42 a 60 s countdown with fresh objectives.
                        if (finished.isStory() && Codec.getStageNumber() == 15) {
                            ItemChooser chooser = new ItemChooser();
                            Codec.setJob(chooser.generate(98));
                            Game.screenManager.show(Game.screens[1]);
                            return;
                        }
                        if (finished.isStory() && Codec.getStageNumber() == 22) {
                            Game.screenManager.show(Game.screens[1]);
                            return;
                        }
                        if (finished.isStory() && Codec.getStageNumber() == 42) {
                            this.levelTimer.timeLimit = 60000;
                            this.levelTimer.elapsed = 0L;
                            this.world.secondaryObjective = new Level(3, this.levelTimer.timeLimit, this.world);
                            this.world.objective = new Level(3, this.levelTimer.timeLimit, this.world);
                        }
                        if (!keepMainMission) {
                            this.world.clearObjectives();
                            Codec.setMission(Mission.NONE);
                            this.player.setPath(null);
                            if (this.player.hasTarget()) this.player.setTarget(null);
                            this.player.resetCourse();
                            this.world.resetFlightPath(null);
                            if (!Codec.isFreeFlight()) selectionMenu = new InfoMenu(this.world);
                        }
                    } else this.levelTimer.resume();
                    this.pulseTimer = 0L;
                    return;
                }
            } else {
                if (menuOpen) {
                    if (inputCode == 1024) {
                        menuOpen = false;
                        inputLocked = false;
                    }
                    // The menuOpen test stops a cancel in the same event from also moving the
                    // selection.
                    if (inputCode == 2) if (menuOpen) this.selectionMenu.selectPrev();
                    if (inputCode == 64) if (menuOpen) this.selectionMenu.selectNext();
                    if (inputCode == 256) {
                        Game.audio.playEffect(13);
                        menuOpen = false;
                        if (this.player != null) this.player.resetInput();
                        inputLocked = false;
                        // Entries: 0 replays the briefing, 1 targets ally 1, 2 targets ally 0, 3
                        // targets the middle debris, and 4 targets the carrier if there is one.
                        // For example, 7 debris pieces give index 3.
                        switch (this.selectionMenu.getSelected()) {
                            case 0:
                                this.levelTimer.replayBriefing();
                                return;
                            case 1:
                                this.player.setTarget(this.world.getAllies()[1]);
                                this.hud.showMessage(12, this.player);
                                return;
                            case 2:
                                this.player.setTarget(this.world.getAllies()[0]);
                                this.hud.showMessage(10, this.player);
                                return;
                            case 3:
                                this.player.setTarget(this.world.getDebris()[this.world.getDebris().length / 2]);
                                this.hud.showMessage(14, this.player);
                                return;
                            case 4:
                                if (this.player.getCarrier() != null) {
                                    this.player.setTarget(this.player.getCarrier());
                                    this.hud.showMessage(13, this.player);
                                } else return;
                        }
                    }
                    return;
                }
                if (messageActive) {
                    if (inputCode == 256) {
                        messageActive = false;
                        // Yes starts the jump cut-scene after releasing any lock-on. No opens the
                        // destination overlay and returns control.
                        if (this.messageBox.isYesSelected()) {
                            if (this.player.isLocked()) this.player.lockOn(false);
                            startCinematic();
                            this.player.resetInput();
                            return;
                        }
                        if (this.overlayScreen == null) this.overlayScreen = new DialogScreen(false, null, false, -1);
                        this.overlayScreen.open(true, false);
                        this.overlayOpen = true;
                        inputLocked = false;
                    }
                    // Left selects yes and right selects no, as in the game-over box.
                    if (inputCode == 4) this.messageBox.selectYes();
                    if (inputCode == 32) {
                        this.messageBox.selectNo();
                        return;
                    }
                } else if (this.pauseMenu != null) if (!actionActive) {
                    this.pauseMenu.handleKey(inputCode);
                    // Confirm closes the pause menu only when the menu reports that it should.
                    if (inputCode == 256) if (this.pauseMenu.confirm()) {
                        inputLocked = false;
                        return;
                    }
                    // 16384 toggles the menu, and 8192 cancels it when the menu allows that.
                    if (inputCode == 16384) this.pauseMenu.toggle();
                    if (inputCode == 8192) if (this.pauseMenu.cancel()) inputLocked = false;
                    if (inputCode == 4) this.pauseMenu.pressLeft();
                    if (inputCode == 32) {
                        this.pauseMenu.pressRight();
                        return;
                    }
                }
            }
        } else if (this.overlayOpen) {
            // The overlay says whether it stays open. Closing it near an exit jumps the player and
            // moves it to ally 1's model with ally 1's orientation. A confirmed jump starts the
            // cut-scene instead.
            this.overlayOpen = this.overlayScreen.handleKey(inputCode);
            if (!this.overlayOpen && this.nearExit) {
                this.player.jump(this.inputHandler, false);
                this.player.setTarget(null);
                this.player.transform.setOrientation(this.world.getAllies()[1].model.getOrientation());
                this.player.moveTo(this.world.getAllies()[1].model.getPosition());
                this.player.transform.scale(4096, 4096, 4096);
            } else if (this.overlayScreen.jumpConfirmed) {
                this.overlayOpen = false;
                startCinematic();
            }
            // A closed overlay is disposed of and nulled, so the next use creates a new one.
            if (!this.overlayOpen) {
                this.overlayScreen.dispose();
                this.overlayScreen = null;
                return;
            }
        } else if (!gameOver) {
            // inputLocked is always false in this branch, so the toggle always locks and the
            // method returns with the pause menu open.
            if (inputCode == 16384) {
                if (this.pauseMenu == null) this.pauseMenu = new PuzzleScreen();
                this.pauseMenu.open();
                inputLocked = inputLocked ? false : true;
                if (inputLocked) return;
            }
            // Levels 0 and 1, or the intro while control is withheld, use the intro keys below; the
            // jump's cut-scene takes none.
            if (!this.controlWithheld && Codec.getStageNumber() > 1) {
                if (!this.player.isDocking()) {
                    // Every key first goes to the HUD. If it opens the action panel, the first
                    // opening also shows tip 321 on top, which the action-panel branch above then
                    // hands keys around.
                    actionActive = this.hud.handleKey(inputCode, this.world, this.selector);
                    inputLocked = actionActive;
                    if (actionActive) if (!Game.tip321Shown) {
                        this.messageDialog = new Popup(Game.texts.getString(321));
                        this.dialogOpen = true;
                        Game.tip321Shown = true;
                    }
                }
                if (inputLocked) return;
                // 131072 toggles inspect mode. When lockOn() does not take it, the key switches
                // between the map view (viewMode 1) and the level view (viewMode 0).
                if (inputCode == 131072) {
                    this.inspectMode = !this.inspectMode;
                    if (!this.player.lockOn(this.inspectMode)) {
                        if (this.viewMode != 1) {
                            BattleController.showMap(this.inputHandler);
                            this.viewMode = 1;
                        } else {
                            BattleController.showLevel(this.inputHandler, this.world);
                            this.viewMode = 0;
                        }
                    }
                }
                // Confirm works by priority. A selection with no target is targeted, with message
                // 10 for ally 0, 15 for ally 3 and 12 otherwise. A selection with an unlocked
                // target clears the target. A dock target docks if the ship is not stalled.
                // Otherwise the key starts or stops waypoint navigation, or undocks while docking.
                if (inputCode == 256) {
                    if (this.selector.selected != null) {
                        if (!this.player.hasTarget()) {
                            this.player.setTarget(this.selector.selected);
                            if (this.selector.selected.equals(this.world.getAllies()[0])) this.hud.showMessage(10, this.player);
                            else if (this.selector.selected.equals(this.world.getAllies()[3])) this.hud.showMessage(15, this.player);
                            else this.hud.showMessage(12, this.player);
                            Game.audio.playEffect(13);
                        } else if (!this.player.isLocked()) {
                            this.hud.showMessage(6, this.player);
                            this.player.setTarget(null);
                            this.selector.selected = null;
                            this.selector.highlighted = null;
                            this.player.resetInput();
                        }
                    } else if (this.selector.dockTarget != null && !this.player.isStalled()) {
                        this.player.dock(this.inputHandler);
                        this.player.stopEngines();
                        this.player.resetInput();
                        Game.audio.playEffect(13);
                        return;
                    } else if (!this.player.isDocking()) {
                        // Message 11 marks the start of a route and 6 its end. navigate() is
                        // called either way and toggles it.
                        if (this.selector.getWaypoint() != null && !this.player.isNavigating()) {
                            this.hud.showMessage(11, this.player);
                            Game.audio.playEffect(13);
                        } else if (this.player.isNavigating()) this.hud.showMessage(6, this.player);
                        this.player.navigate(this.selector.getWaypoint(), this.inputHandler, this.selector);
                    } else if (this.player.isDocking()) this.player.undock();
                }
                if (inputCode == 65536 && !this.player.isBoosting()) {
                    this.player.startBoost();
                    this.hud.showMessage(3, this.player);
                }
                // 32768 gives one thrust in mode 1, only while the stats can spend 1.
                if (inputCode == 32768) if (this.player.stats.canSpend(1))
                    this.player.thrust((int) this.frameDelta, 1);
                // The auto-move toggle is ignored on stage 0. Message 1 means it was turned on and
                // 2 that it was turned off.
                if (inputCode == 512) {
                    if (Codec.getStageNumber() > 0) {
                        Game.audio.playEffect(4);
                        autoMove = !autoMove;
                        this.hud.showMessage(autoMove ? 1 : 2, this.player);
                    }
                }
                if (inputCode == 1024) {
                    Game.audio.playEffect(4);
                    if (this.player.hasTarget()) {
                        this.player.setTarget(null);
                        this.hud.showMessage(6, this.player);
                        return;
                    }
                    // The cancel key first clears a target, then a waypoint or follow. Only after
                    // that does it open the info menu, which is rebuilt while the ship has a
                    // carrier.
                    if (!menuOpen) {
                        if (this.player.isNavigating()) {
                            this.player.navigate(this.selector.getWaypoint(), this.inputHandler, this.selector);
                            this.hud.showMessage(6, this.player);
                            return;
                        }
                        if (this.player.isFollowing()) {
                            this.player.navigate(this.selector.selected, this.inputHandler, this.selector);
                            this.hud.showMessage(6, this.player);
                            return;
                        }
                        if (!Codec.isFreeFlight()) {
                            // The info menu is rebuilt whenever the ship has a carrier, so that
                            // entry 4 stays current. Otherwise the existing menu is reused.
                            if (this.selectionMenu == null || this.player.getCarrier() != null) {
                                this.selectionMenu = new InfoMenu(this.world);
                            }
                            menuOpen = true;
                            inputLocked = true;
                            return;
                        }
                    }
                }
            } else if (!this.cinematic) {
                // On stages 0 and 1, keys 4096 and 2048 skip ahead in the story and go to the
                // station screen.
                if (inputCode == 4096 || inputCode == 2048) {
                    if (Codec.getStageNumber() < 2) {
                        Codec.advanceStory();
                        Game.screenManager.show(Game.screens[1]);
                        return;
                    }
                }
                // Confirm skips the intro only after it has run for 3 s.
                if (inputCode == 256 && this.levelTimer.elapsed > 3000L) {
                    this.levelTimer.skipIntro();
                    this.player.resetInput();
                }
                if (inputCode == 65536 && !this.player.isBoosting()) {
                    this.player.startBoost();
                    this.hud.showMessage(3, this.player);
                    return;
                }
            }
        } else if (this.idleTime > 3000L) {
            if (inputCode == 32) {
                this.messageBox.selectNo();
                return;
            }
            if (inputCode == 4) {
                this.messageBox.selectYes();
                return;
            }
            if (inputCode == 256) {
                // A non-null preview means slot 3 holds a save. The station screen is released and
                // shown with its hint after the load runs.
                if (this.messageBox.isYesSelected() && new Transfer().loadPreview(3) != null) {
                    // Confirming retries from the station save (slot 3) and resets screen 1.
                    // Declining, or a first flight without a station save, returns to screen 0.
                    Transfer transfer = new Transfer();
                    TransferAction action = transfer.loadSlot(3);
                    action.execute();
                    ((StationScreen) Game.screens[1]).release();
                    ((StationScreen) Game.screens[1]).showHint();
                    Game.screenManager.show(Game.screens[1]);
                    return;
                }
                Game.screenManager.show(Game.screens[0]);
                Game.audio.playTrack(0);
                return;
            }
        }
    }

    private long currentTime;

    private long previousTime;

    /**
     * Milliseconds between the last two update() calls. The cut-scene motion and all timers scale
     * with it.
     */
    private long frameDelta;

    /**
     * Counts up with frameDelta and is reset to 0 by the pause menu's scroll repeat and by some
     * modal paths.
     */
    private long pulseTimer;

    /**
     * Sums every frameDelta. load() does not reset it.
     */
    private long totalTime;

    /**
     * Grows only while input is unlocked and control is not withheld. The 5 s checks reset it, and
     * so does game over, after which it times the 3 s delay.
     */
    private long idleTime;

    private boolean running;

    private InputState player;

    private Scene3D scene;

    private RenderPipeline renderPipeline;

    private InputHandler inputHandler;

    private CameraRig camera;

    private boolean autoMove;

    /**
     * True while a modal layer owns the keys. update() then draws that layer and freezes the level
     * timers.
     */
    private boolean inputLocked;

    /**
     * True while the mission prompt is up. Closing it in handleKey() decides the mission's
     * outcome.
     */
    private boolean promptOpen;

    /**
     * Set each frame from the BattleController's update, and also by startCinematic(). While true,
     * steering is ignored and idleTime does not grow.
     */
    private boolean controlWithheld;

    /**
     * Once set, update() stops running the end checks and the steering, and handleKey() only
     * serves the retry box.
     */
    private boolean gameOver;

    /**
     * Last field of view applied while boosting, which is 750 plus up to 150 from the speed
     * factor.
     */
    private int fieldOfView;

    private HudPanel hud;

    private GameLevel world;

    /**
     * Holds elapsed and timeLimit in ms. A timeLimit of 0 turns the time-limit check off.
     */
    private BattleController levelTimer;

    private TargetSelector selector;

    private MessagePopup hints;

    private PuzzleScreen pauseMenu;

    private Popup actionPrompt;

    private Popup messageDialog;

    private DialogScreen overlayScreen;

    private InfoMenu selectionMenu;

    /**
     * Used both for the jump confirmation and for the game-over retry. Created on first need and
     * then reused.
     */
    private MessageDialog messageBox;

    /**
     * True while the jump confirmation box is up. It also keeps checkArrival() from running.
     */
    private boolean messageActive;

    private boolean warningShown;

    /**
     * True while the destination overlay is open. It takes the keys only when inputLocked is
     * false.
     */
    private boolean overlayOpen;

    /**
     * True while the info menu is up. Cancel (1024) or confirm (256) closes it.
     */
    private boolean menuOpen;

    /**
     * Recomputed by checkArrival(). When the overlay closes, it decides whether the player jumps
     * next to ally 1.
     */
    private boolean nearExit;

    private boolean nearDock;

    /**
     * Makes the alarm in updateCinematic() play only once per level, since load() resets it.
     */
    private boolean alarmSounded;

    /**
     * True while a tip or debt popup is up. Confirm closes it.
     */
    private boolean dialogOpen;

    private boolean inspectMode;

    /**
     * 0 is the level view and 1 the map view, toggled by the inspect key.
     */
    private int viewMode;

    /**
     * True while the HUD action panel holds the keys. It is set from the HUD's own handleKey()
     * result.
     */
    private boolean actionActive;

    // key bitmask of the current frame
    private int inputMask;

    /**
     * True from startCinematic() until the level is left. update() then calls updateCinematic()
     * every frame.
     */
    private boolean cinematic;

    /**
     * Decides whether a cut-scene uses the boss model or ally 1, and whether the jump is counted.
     */
    private boolean finalStage;

    /**
     * Makes the boss's second animation start only once.
     */
    private boolean bossSpawned;

    /**
     * Created by startCinematic() in the final stage, drawn by renderFrame() and cleared in
     * release().
     */
    private Model bossVehicle;

    private boolean debtWarned;

    /**
     * One vector reused as the cut-scene focus. The getPosition calls and the offsets in
     * startCinematic() write into it in place.
     */
    private Vector3 focusPoint = new Vector3();
}
