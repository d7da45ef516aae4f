/*
 * Lays out and draws a modal text box with either a single OK label or a yes/no pair. showWith
 * wraps the text and recomputes position and height, so it must run before draw. selectYes and
 * selectNo change the highlight only when choices are shown.
 */
package unnamed;

public final class MessageDialog {
   private int x;
   private int y;
   private String[] lines;
   private int dialogWidth;
   private int height;
   private boolean yesSelected;
   private boolean hasChoices;
   private int buttonY;

   public MessageDialog(int x, int y, int dialogWidth) {
      this.x = x;
      this.y = y;
      this.dialogWidth = dialogWidth;
      this.height = Game.screenHeight / 2;
   }

   public MessageDialog() {
      // Screens narrower than 176 pixels get 10-pixel side margins, wider ones 20.
      this(Game.screenWidth < 176?10:20, Game.screenHeight / 2, Game.screenWidth - (Game.screenWidth < 176?20:40));
   }

   public final void show(String text) {
      this.showWith(text, false);
   }

   public final void showWith(String text, boolean choices) {
      this.yesSelected = true;
      this.hasChoices = choices;
      this.lines = TextRenderer.wrap(text, this.dialogWidth - 14);
      // Centers the box vertically on the text height plus two line heights and 4 pixels.
      this.y = (Game.screenHeight >> 1) - ((TextRenderer.getHeight(this.lines) + (TextRenderer.lineHeight() << 1) + 4) >> 1);
      // Buttons sit 20 pixels below the last text line; with a 10-pixel line height and 3 lines,
      // buttonY is y + 50 and height becomes 67.
      this.buttonY = this.y + this.lines.length * TextRenderer.lineHeight() + 4 + 14 + 2;
      this.height = this.buttonY + TextRenderer.lineHeight() + 7 - this.y;
   }

   public final boolean isYesSelected() {
      // Without choices this is always false, so an OK dialog never reads as a yes.
      return this.hasChoices?this.yesSelected:false;
   }

   public final void selectYes() {
      if(!this.yesSelected && this.hasChoices) {
         this.yesSelected = true;
      }

   }

   public final void selectNo() {
      if(this.yesSelected && this.hasChoices) {
         this.yesSelected = false;
      }

   }

   public final void draw() {
      Hud.dimBackground();
      Hud.drawWindow("", this.x, this.y, this.dialogWidth, this.height, true);
      TextRenderer.drawLines(this.lines, this.x + 7, this.y + 14 + 4, 0);
      Game.graphics.setColor(Hud.BORDER);
      String label;
      if(this.hasChoices) {
         label = Game.texts.getString(38);
         // Style 2 marks the highlighted label and 1 the other; the labels sit a third of the
         // width in from each side.
         TextRenderer.drawString(label, this.x + this.dialogWidth / 3, this.buttonY, this.yesSelected?2:1, 24);
         label = Game.texts.getString(39);
         TextRenderer.drawString(label, this.x + this.dialogWidth - this.dialogWidth / 3, this.buttonY, this.yesSelected?1:2, 24);
      } else {
         TextRenderer.drawString("OK", this.x + this.dialogWidth / 2 - TextRenderer.width("OK", 0) / 2, this.buttonY, 2);
      }

   }
}
