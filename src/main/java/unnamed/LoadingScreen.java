/*
 * Shows a loading screen from a background thread. start picks the status text and a random tip,
 * then run repaints the background, status, subtitle, logo and, on most screens, the tip box about
 * every 10 ms until stop clears the flag or the game shuts down. Each frame also passes the
 * wall-clock time since the last frame to Codec.advanceTime, so game time keeps moving while
 * loading.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class LoadingScreen implements Runnable {
   /**
    * Volatile so that stop, called on another thread, ends the worker loop.
    */
   private volatile boolean running = false;
   private GameCanvas canvas;
   private Thread worker;
   /**
    * Static so getLogo can hand out the image once any instance has been built.
    */
   private static Image logo;
   private String[] tipLines;
   private String statusText;
   private static String subtitle = "";
   private long now;
   private long lastTick;

   public LoadingScreen() {
      logo = ImageLoader.load("/data/interface/logo.png", true);
   }

   public static Image getLogo() {
      return logo;
   }

   public final void setCanvas(GameCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      while(this.running && !Game.shuttingDown) {
         Hud.drawBackground();
         TextRenderer.drawString(this.statusText, Game.screenWidth / 2 - TextRenderer.width(this.statusText, 0) / 2, Game.screenHeight / 2 - TextRenderer.lineHeight() / 2 - 10, 0);
         TextRenderer.drawString(subtitle, Game.screenWidth / 2 - TextRenderer.width(this.statusText, 0) / 2, Game.screenHeight / 2 - (TextRenderer.lineHeight() << 1) - 10, 0);
         Game.graphics.drawImage(logo, Game.screenWidth >> 1, 10, 17);
         // Tips are skipped while screen 3 is current, or when no display or current screen is
         // set.
         if(Game.display != null && Game.screenManager.getCurrent() != null && Game.screenManager.getCurrent() != Game.screens[3]) {
            this.drawTips();
         }

         this.now = System.currentTimeMillis();
         Codec.advanceTime(this.now - this.lastTick);
         this.lastTick = this.now;
         if(this.canvas != null) {
            this.canvas.flushGraphics();
         }

         try {
            Thread.sleep(10L);
         } catch (Exception e) {
            // An interrupt during the sleep ends the loop.
            this.running = false;
         }
      }

   }

   public final void drawTips() {
      // The box grows 10 pixels per tip line up from the bottom edge; three lines give a 50-pixel
      // box starting 62 pixels above it. It relies on tipLines having been set by start.
      Hud.fillBox(10, Game.screenHeight - 10 * this.tipLines.length - 32, Game.screenWidth - 20, 10 * this.tipLines.length + 20);
      Hud.drawWindow(Game.texts.getString(277), 10, Game.screenHeight - 10 * this.tipLines.length - 34, Game.screenWidth - 20, 10 * this.tipLines.length + 24, false);
      TextRenderer.drawLines(this.tipLines, 17, Game.screenHeight - 10 * this.tipLines.length - 18, 1);
   }

   public final void stop() {
      this.running = false;
   }

   public final void start(boolean loading) {
      // Resetting lastTick here keeps the first advanceTime step from covering the time since the
      // previous load.
      this.lastTick = System.currentTimeMillis();
      ++Codec.loadCount;
      // Text 214 is used when loading is true, 215 otherwise.
      this.statusText = Game.texts.getString(loading?214:215);
      int tipIndex = Game.random.nextInt(TipTable.loadingTipIds.length);
      this.tipLines = TextRenderer.wrap(Game.texts.getString(TipTable.loadingTipIds[tipIndex]), Game.screenWidth - 34);
      this.running = true;
      this.worker = new Thread(this);
      this.worker.start();
   }
}
