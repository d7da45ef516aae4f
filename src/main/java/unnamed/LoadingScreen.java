package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Draws loading text, logo and a tip on its own thread about every 10 ms until stopped.
 */
public final class LoadingScreen implements Runnable {
   private boolean running = false;
   private GameCanvas canvas;
   private Thread worker;
   private static Image logo;
   private String[] tipLines;
   private String statusText;
   /**
    * Drawn at the x used for statusText, so it is aligned with that text, not centred itself.
    */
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
      while(this.running && !Engine.shuttingDown) {
         Ui.clearScreen();
         TextRenderer.drawAt(this.statusText, Engine.screenWidth / 2 - TextRenderer.width(this.statusText, 0) / 2, Engine.screenHeight / 2 - TextRenderer.lineHeight() / 2 - 10, 0);
         TextRenderer.drawAt(subtitle, Engine.screenWidth / 2 - TextRenderer.width(this.statusText, 0) / 2, Engine.screenHeight / 2 - (TextRenderer.lineHeight() << 1) - 10, 0);
         Engine.graphics.drawImage(logo, Engine.screenWidth >> 1, 10, 17);
         // Tips are skipped while screen 3 is current.
         if(Engine.display != null && Engine.display.getCurrent() != null && Engine.display.getCurrent() != Engine.screens[3]) {
            this.drawTips();
         }

         this.now = System.currentTimeMillis();
         // Time spent loading still counts toward the session total.
         GameSession.totalTime += this.now - this.lastTick;
         this.lastTick = this.now;
         if(this.canvas != null) {
            this.canvas.flushGraphics();
         }

         try {
            Thread.sleep(10L);
         } catch (Exception e) {
            // An interrupt ends the loop the same way stop does.
            this.running = false;
         }
      }

   }

   public final void drawTips() {
      Ui.fillBox(10, Engine.screenHeight - 10 * this.tipLines.length - 32, Engine.screenWidth - 20, 10 * this.tipLines.length + 20);
      Ui.drawWindow(Engine.texts.get(277), 10, Engine.screenHeight - 10 * this.tipLines.length - 34, Engine.screenWidth - 20, 10 * this.tipLines.length + 24, false);
      TextRenderer.drawLines(this.tipLines, 17, Engine.screenHeight - 10 * this.tipLines.length - 18, 1);
   }

   public final void stop() {
      this.running = false;
   }

   /**
    * A new worker thread starts on every call; stop the previous one first or two threads will
    * draw.
    */
   public final void start(boolean loading) {
      this.lastTick = System.currentTimeMillis();
      ++GameSession.loadCount;
      this.statusText = Engine.texts.get(loading?214:215);
      // One tip is picked at random for each load and wrapped to the screen width minus 34 pixels.
      int tipIndex = Engine.random.nextInt(TipTable.tipIds.length);
      this.tipLines = TextRenderer.wrap(Engine.texts.get(TipTable.tipIds[tipIndex]), Engine.screenWidth - 34);
      this.running = true;
      this.worker = new Thread(this);
      this.worker.start();
   }
}
