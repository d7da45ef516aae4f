/*
 * Shows hint popups driven by a list of trigger conditions. While no hint is active, update checks
 * the triggers in order about every 500 ms and prepares the first one that fires: it loads the
 * speaker icon, wraps the text and sets how long the popup stays. Once a hint is made active
 * through setActiveHint, update draws it from 2 s after it was prepared until its reading time
 * passes, then marks it done and clears it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MessagePopup {
   private String title;
   private long elapsed;
   private String[] lines;
   private Image[] frames;
   private TriggerCondition[] hints;
   private TriggerCondition activeHint;
   private long shownAt;
   private int visibleMs;
   private int lineAlign;
   private byte[] iconData;

   public final void clear() {
      this.hints = null;
      this.activeHint = null;
   }

   public final void setHints(TriggerCondition[] hints) {
      this.hints = hints;
      if(this.hints != null) {
         for(int i = 0; i < this.hints.length; ++i) {
            // Each trigger gets a back reference to this popup.
            this.hints[i].setOwner(this);
         }
      }

   }

   public final void setActiveHint(TriggerCondition hint) {
      this.activeHint = hint;
   }

   public final TriggerCondition getHint(int index) {
      return this.hints[index];
   }

   public final void resetTimer() {
      // Any value above 500 makes the next update with no active hint scan the triggers at once.
      this.elapsed = 501L;
   }

   public final void update(long now, long delta, InputState input) {
      if(this.activeHint == null) {
         this.elapsed += delta;
         if(this.elapsed > 500L) {
            this.elapsed = 0L;
            int i = 0;

            TriggerCondition trigger;
            while(true) {
               if(this.hints == null) {
                  return;
               }

               if(i >= this.hints.length) {
                  return;
               }

               if(this.hints[i].evaluate(now, input)) {
                  break;
               }

               ++i;
            }

            trigger = this.hints[i];
            int speaker = trigger.getSpeaker();
            if(speaker >= 21) {
               // Speakers 21 and up load shared icon data: 24 maps to 2, 23 to 0, 21 to 3 and any
               // other to 1.
               this.iconData = Draw.loadIconData(true, speaker == 24?2:(speaker == 23?0:(speaker == 21?3:1)));
            } else {
               this.iconData = UnitTable.iconData[speaker];
            }

            this.frames = Draw.decodeFrames(this.iconData);
            // Speaker 19 uses line alignment 3; every other speaker uses 1.
            this.lineAlign = speaker == 19?3:1;
            this.lines = TextRenderer.wrapAroundIcon(Game.texts.getString(trigger.getTextId()), Game.screenWidth - 10, this.lineAlign, Draw.iconWidth + 3, Draw.iconHeight + 3);
            this.shownAt = now;
            // Allows about 2 s per line, scaled by screen width relative to 240, plus 1.5 s. Three
            // lines give 7500 ms on a 240-wide screen, and 3 × 1466 + 1500 = 5898 ms on a 176-wide
            // one.
            this.visibleMs = this.lines.length * (int)(2000.0F * (float)Game.screenWidth / 240.0F) + 1500;
         }
      } else if(now > this.shownAt + 2000L) {
         try {
            int speaker = this.activeHint.getSpeaker();
            this.title = Game.texts.getString(speaker + 819);
            Hud.drawWindow(this.title, 0, 0, Game.screenWidth - 1, MathUtil.max(Draw.iconHeight + 21, (this.lines.length + 2) * TextRenderer.lineHeight()), true);
         } catch (Exception e) {
            e.printStackTrace();
         }

         Draw.drawImages(this.frames, 5, 17, 0);
         TextRenderer.drawAroundIcon(this.lines, 7, 17, this.lineAlign, Draw.iconWidth + 3, Draw.iconHeight + 3);
         // After visibleMs beyond the 2 s delay the hint is marked done, and later updates resume
         // scanning.
         if(now > this.shownAt + 2000L + (long)this.visibleMs) {
            this.shownAt = 0L;
            this.activeHint.markDone();
            this.activeHint = null;
         }
      }

   }
}
