/*
 * Receives server request results and writes them into Controller's static state for its host.
 * Every callback first binds the host, then stores the data when the status is 0. Status 904 shows
 * error text 1, and other statuses show error text 3 with the code appended; either error also
 * sets Controller to waiting.
 */
package unnamed;

final class ResponseHandler implements ResponseListener {
   private final Controller host;

   ResponseHandler(Controller host) {
      this.host = host;
   }

   public final void onResult(int status, int result) {
      Controller.bindHandler(this.host);
      switch(status) {
      case 0:
         Controller.setResult(result);
         return;
      // Status 2 is not treated as an error here; it stores -1 as the result.
      case 2:
         Controller.setResult(-1);
         return;
      case 904:
         // Error dialogs are opened with no yes/no choice, so they show only OK.
         Controller.dialog(this.host).showWith(ErrorText.get(1), false);
         Controller.setWaiting(true);
         return;
      default:
         Controller.dialog(this.host).showWith(ErrorText.get(3) + "(" + status + ")", false);
         Controller.setWaiting(true);
      }
   }

   public final void onList(int status, String[] names, int[] scores, int[] ranks) {
      Controller.bindHandler(this.host);
      switch(status) {
      case 0:
         // The three arrays are stored by reference for later reads through Controller.
         Controller.names = names;
         Controller.scores = scores;
         Controller.ranks = ranks;
         return;
      case 904:
         Controller.dialog(this.host).showWith(ErrorText.get(1), false);
         Controller.setWaiting(true);
         return;
      default:
         Controller.dialog(this.host).showWith(ErrorText.get(3) + "(" + status + ")", false);
         Controller.setWaiting(true);
      }
   }

   public final void onItems(int status, String[] items, int[] ids) {
      Controller.bindHandler(this.host);
      switch(status) {
      case 0:
         Controller.setItems(this.host, items);
         Controller.setItemIds(ids);
         return;
      case 904:
         Controller.dialog(this.host).showWith(ErrorText.get(1), false);
         Controller.setWaiting(true);
         return;
      default:
         Controller.dialog(this.host).showWith(ErrorText.get(3) + "(" + status + ")", false);
         Controller.setWaiting(true);
      }
   }

   public final void onStatus(int status) {
      Controller.bindHandler(this.host);
      switch(status) {
      case 0:
         // On success the game is marked logged in and online, the menu returns to its first entry
         // with no offset, and the host switches to state 20.
         Controller.setLoggedIn(true);
         Game.online = true;
         this.host.menu.select(0);
         this.host.menu.setOffset(0);
         this.host.setState(20);
         return;
      case 904:
         Controller.dialog(this.host).showWith(ErrorText.get(1), false);
         Controller.setWaiting(true);
         return;
      default:
         Controller.dialog(this.host).showWith(ErrorText.get(3) + "(" + status + ")", false);
         Controller.setWaiting(true);
      }
   }

   public final void onValues(int status, int[] values) {
      Controller.bindHandler(this.host);
      switch(status) {
      case 0:
         Controller.values = values;
         return;
      case 904:
         Controller.dialog(this.host).showWith(ErrorText.get(1), false);
         Controller.setWaiting(true);
         return;
      default:
         Controller.dialog(this.host).showWith(ErrorText.get(3) + "(" + status + ")", false);
         Controller.setWaiting(true);
      }
   }
}
