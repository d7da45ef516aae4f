/*
 * Builds and draws a centered menu of up to five entries kept in fixed slots 0 to 4. Slots 0, 1
 * and 4 are filled only when a course, an open arena or a visible carrier exists, and slots 2 and
 * 3 are always filled. The constructor sizes and centers the panel and moves the selection onto
 * the first filled slot. selectPrev and selectNext wrap around the slots and skip empty ones, and
 * draw packs the filled slots into consecutive rows.
 */
package unnamed;

public final class InfoMenu {
   private int selected;
   /**
    * Empty slots stay null rather than being compacted, so a slot index always names the same
    * entry.
    */
   private String[] items = new String[5];
   private int left;
   private int top;
   private int width;
   private int itemCount = 0;

   public InfoMenu(GameLevel level) {
      if(GameLevel.course != null) {
         this.items[0] = Game.texts.getString(270) + ": " + GameLevel.course.getName();
         ++this.itemCount;
      }

      if(Codec.getArena() != null && Codec.getArena().isOpen()) {
         this.items[1] = Game.texts.getString(271);
         ++this.itemCount;
      }

      this.items[2] = Codec.getShip().getName() + " " + Game.texts.getString(40);
      ++this.itemCount;
      this.items[3] = Game.texts.getString(273);
      ++this.itemCount;
      if(level.getPlayer().getCarrier() != null && !level.getPlayer().getCarrier().body.isHidden()) {
         this.items[4] = Game.texts.getString(294);
         ++this.itemCount;
      }

      this.width = 0;

      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i] != null) {
            int textWidth;
            // Width is the widest entry plus 19 pixels of margin; an 80-pixel entry gives a width
            // of 99.
            if((textWidth = TextRenderer.width(this.items[i], 0)) + 19 > this.width) {
               this.width = textWidth + 19;
            }
         }
      }

      this.left = (Game.screenWidth - this.width) / 2;
      this.top = (Game.screenHeight - (this.itemCount * 10 + 12)) / 2;

      // Starts at slot 0 and advances past empty slots; this ends because slots 2 and 3 are never
      // null.
      while(this.items[this.selected] == null) {
         this.selectNext();
      }

   }

   /**
    * Returns the slot index 0 to 4, not the visible row, so a missing course entry does not shift
    * the other values.
    */
   public final int getSelected() {
      return this.selected;
   }

   public final void selectPrev() {
      if(this.selected > 0) {
         --this.selected;
      } else {
         this.selected = 4;
      }

      if(this.items[this.selected] == null) {
         this.selectPrev();
      }

   }

   public final void selectNext() {
      if(this.selected < 4) {
         ++this.selected;
      } else {
         this.selected = 0;
      }

      if(this.items[this.selected] == null) {
         this.selectNext();
      }

   }

   public final void draw() {
      Hud.drawPanel(Game.texts.getString(293), this.left, this.top, this.width, 12 + (this.itemCount + 1) * 12 - 5);
      int row = 0;

      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i] != null) {
            Hud.drawMenuItem(this.items[i], this.left, this.top + 14 + row++ * 12, this.width, this.selected == i);
         }
      }

   }
}
