/*
 * Runs the in-game scene: a backdrop GameScene is updated each frame, and a GameSession on top of
 * it takes the keys. load() is polled until isRunning(), first building the backdrop for a random
 * squad and then starting the session. update measures the wall-clock time since the last frame
 * and hands it to the session. handleKey forwards single-bit key codes to session actions while
 * the HUD is on.
 */
package Main;

import unnamed.Screen;
import unnamed.Game;
import unnamed.ItemChooser;
import unnamed.Codec;

/**
 * Gameplay scene
 */
public final class GameplayScene extends Screen {
    
    private long now, lastTime, elapsed, totalTime;
    private boolean running;    

    private GameScene backdrop;
    
    private GameSession session;
    private boolean drawHud = true;
    /**
     * Static, so the last seed is kept across release() and across instances.
     */
    private static int menuSeed = 0;
    
    /**
     * Dropping the backdrop makes the next load() generate a new squad and rebuild the backdrop.
     */
    public final void release() {
        if(this.backdrop != null)  backdrop.release();
        this.backdrop = null;
        this.running = false;
        System.gc();
    }
    
    /**
     * Called repeatedly until isRunning(). The first call seeds a squad from a random value 0..99,
     * later calls advance the backdrop, and the call after the backdrop finishes starts the session.
     */
    public final void load() {
        if(this.backdrop == null) {
            menuSeed = Game.random.nextInt(100);
            Codec.setJob(new ItemChooser().generate(menuSeed));
            // The backdrop is loaded over several load() calls until it reports running.
            this.backdrop = new GameScene(2);
        }        
        if(!this.backdrop.isRunning()) {
            this.backdrop.load();
        } else {
            Codec.setPlayTime(0L);
            this.session = new GameSession();
            this.session.start(0);
            System.gc();
            this.now = System.currentTimeMillis();
            this.lastTime = System.currentTimeMillis();
            this.running = true;
            this.drawHud = true;
        }
    }
    
    /**
     * True only once the session has started, not merely when the backdrop finishes loading.
     */
    public final boolean isRunning() {
        return this.running;
    }

    /**
     * Call after a pause so the next update measures elapsed from now and does not count the
     * paused time as one long frame.
     */
    public final void restartClock() {
        this.lastTime = System.currentTimeMillis();
        if(this.backdrop != null) this.backdrop.restartClock();
    }
    
    public final void update(int keys) {
        if(!this.running)   return;
        
        this.now = System.currentTimeMillis();
        // Milliseconds since the previous update, load or restartClock; the session receives it
        // narrowed to int.
        this.elapsed = this.now - this.lastTime;
        this.lastTime = this.now;
        
        this.totalTime += this.elapsed;
        this.backdrop.update(0);
        if(this.drawHud) {
            this.session.update(keys, (int)this.elapsed);
            this.session.draw();
        }
    }
    
    public final void handleKey(int pressed) {
        if(!this.running) return;
        if(this.drawHud) {
            // The session may refuse a key, and then none of the actions below run.
            if(!this.session.acceptsKey(pressed))  {
                return;
            }            
            if(pressed == (1<<2)) {
                this.session.pressLeft();
            }
            if(pressed == (1<<5)) {
                this.session.pressRight();
            }
            // Up and down also receive the elapsed time of the last frame, as measured by update.
            if(pressed == (1<<1)) {
                this.session.pressUp((int)this.elapsed);
            }
            if(pressed == (1<<6)) {
                this.session.pressDown((int)this.elapsed);
            }
            if(pressed == (1<<8)) {
                this.session.pressFire();
            }
            // Bits 18 and 14 both go to pressMenu.
            if(pressed == (1<<18)) {
                this.session.pressMenu();
            }
            if(pressed == (1<<14)) {
                this.session.pressMenu();
            }
            if(pressed == (1<<13)) {
                this.session.pressBack();
            }
        }
    }
}
