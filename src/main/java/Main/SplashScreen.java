/*
 * Runs the opening sequence as a small stage machine that update advances. Stage 0 shows a
 * two-item menu; confirming it sets the sound, music and slot options, starts track 0 and restarts
 * the clock. Stages 1 to 3 each show one image until 3, 6 and 9 seconds have passed since that
 * restart, so roughly 3 s each. After that, Game.screens[0] is shown.
 */
package Main;

import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;
import unnamed.LoadingScreen;
import unnamed.Screen;
import unnamed.Game;
import unnamed.TextRenderer;
import unnamed.Hud;

/**
 * Splash screen
 */
public final class SplashScreen extends Screen {

    private Image studioLogoImage, abyssImage, oceanImage;
    
    /**
     * Set by load even when an image fails to load, because image errors are only printed.
     */
    private boolean loaded;

    private long startTime;
    private int stage, selection;
    
    public final void load() {        
        try {
            String imgPath = "/data/interface/fishlabs.png";
            this.studioLogoImage = ImageLoader.load(imgPath, true);
            imgPath = "/data/interface/abyss.png";
            this.abyssImage = ImageLoader.load(imgPath, true);
            imgPath = "/data/interface/ocean.png";
            this.oceanImage = ImageLoader.load(imgPath, true);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        this.startTime = System.currentTimeMillis();
        this.stage = 0;
        this.loaded = true;
        this.selection = 0;
        System.gc();
    }
    
    public final void release() {
        this.studioLogoImage = this.abyssImage = this.oceanImage = null;
        this.loaded = false;
    }
    
    public final boolean isRunning() {
        return this.loaded;
    }
    
    public final void handleKey(int pressed) {
        if(this.stage == 0) {
            // Selection stays within 0..1: up works only from 1, and down only from 0.
            if(pressed == (1<<1) && this.selection == 1) {
                this.selection--;
            }
            if(pressed == (1<<6) && this.selection == 0) {
                this.selection++;
            }
            // Bit 8 or bit 14 confirms. Item 0 turns sound and music on, with one slot each for
            // player and opponent; item 1 turns both off, with three slots each.
            if(pressed == (1<<8) || pressed == (1<<14)) {
                Game.soundOn = this.selection == 0; 
                Game.musicOn = this.selection == 0;
                if(this.selection == 1) {
                    Game.playerSlots = 3;
                    Game.opponentSlots = 3;
                } else {
                    Game.playerSlots = 1;
                    Game.opponentSlots = 1;
                }
                Game.audio.setMusicVolume(100);
                Game.audio.setSoundVolume(100);
                Game.audio.playTrack(0);
                // Restarting the clock here makes the stage deadlines count from this choice
                // rather than from load.
                this.startTime = System.currentTimeMillis();                
                this.stage = 1;
            }
        }
    }
    
    /**
     * Draws the current stage and advances it, so the sequence moves on only as update is called.
     */
    public final void update(int keys) {
        Hud.drawBackground();
        if(this.stage == 0) {
            // Anchor 17 is top and horizontal centre. The two menu items start at the vertical
            // middle of the screen, one text line apart.
            Game.graphics.drawImage(LoadingScreen.getLogo(),
                (Game.screenWidth>>1), 10, 17);
            Hud.drawMenuItem((new StringBuffer()).append(Game.texts.getString(6)).
                append(" ").append(Game.texts.getString(15)).toString(),
                (0), Game.screenHeight>>1, 
                    (Game.screenWidth), this.selection == 0);
            Hud.drawMenuItem((new StringBuffer()).append(Game.texts.getString(6)).
                append(" ").append(Game.texts.getString(16)).toString(),
                (0), (Game.screenHeight>>1)+TextRenderer.lineHeight(),
                    (Game.screenWidth), this.selection == 1);
            Hud.drawSoftkeys(Game.texts.getString(253), "");
            return;
        }
        if(this.stage == 1) {
            // Anchor 3 centres each image on the screen.
            Game.graphics.drawImage(this.studioLogoImage, 
                Game.screenWidth/2, Game.screenHeight/2, 3);
            // The deadlines are cumulative from the same startTime; for example, stage 2 ends once
            // more than 6000 ms have passed since the choice.
            if(System.currentTimeMillis()-this.startTime > 3000) {
                this.stage++;
            }
            return;
        }
        if(this.stage == 2) {
            Game.graphics.drawImage(this.abyssImage, 
                Game.screenWidth/2, Game.screenHeight/2, 3);
            if(System.currentTimeMillis()-this.startTime > 6000) {
                this.stage++;
            }
            return;
        }
        if(this.stage == 3) {
            Game.graphics.drawImage(this.oceanImage, 
                Game.screenWidth/2, Game.screenHeight/2 + 1, 3);
            if(System.currentTimeMillis()-this.startTime > 9000) {
                this.stage++;
            }
            return;
        }
        // Past stage 3, the screen hands over to Game.screens[0].
        Game.screenManager.show(Game.screens[0]);
    }
}
