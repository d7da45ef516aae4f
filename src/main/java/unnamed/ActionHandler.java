/*
 * Turns status-coded results from request callbacks into actions on one Controller: state changes,
 * error dialogs, values stored through Transfer, and follow-up calls to Game.requestClient. In
 * every handler except setProgress, status 0 is the success path, and its work usually depends on
 * a second kind code. Status 904 shows ErrorText 1; an unlisted status usually shows ErrorText 3
 * with the status appended, then sets the waiting flag. The handlers share the static Controller
 * flags, Game.inGame and Codec.stats, so the order in which callbacks arrive decides what those
 * hold.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Each callback reads its target through host, so one instance should be created for each
 * Controller it serves.
 */
final class ActionHandler extends BaseHandler {

    /**
     * The Controller passed to bindHandler, dialog and setState; final, so a handler never
     * switches hosts.
     */
    private final Controller host;

    ActionHandler(final Controller host) {
        this.host = host;
    }

    /**
     * On success, value is written straight to Controller.phase with no range check. An unlisted
     * status such as 12 shows ErrorText 3 followed by "(12)".
     */
    @Override
    public final void applyParameter(int status, final int value){
        // Every handler except handleLogin and setProgress binds this Controller before acting. Keep
        // that call first so the static Controller helpers below act on this host.
        final Controller controller = this.host;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
                Controller.phase = value;
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                break;
            default:
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                break;
        }

    }

    @Override
    public final void setProgress(byte level){
        // Converts a 0..100 level to a 0.0..1.0 fraction, so 50 becomes 0.5. A byte is signed, so a
        // negative level yields a negative fraction.
        Controller.setProgress((float) level / 100.0F);
    }

    /**
     * Status 0 and 0x1E (30) both configure setting 6 with 1 and enter state 4. Any other status
     * enters state 5 without a dialog or the waiting flag.
     */
    @Override
    public final void handleCode(int status){
        final Controller controller = this.host;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
            case 0x1E:
                // The Transfer is built only to call configure, and the reference is then
                // discarded.
                final Transfer t = new Transfer();
                t.configure(1, null, null, 6);
                this.host.setState(4);
                break;
            default:
                this.host.setState(5);
                break;
        }

    }

    /**
     * The index plays no part; the result is exactly that of handleRegister with the same status,
     * id and data.
     */
    @Override
    public final void handleIndexedData(final int status, final int index, final int id, final byte[] data){
        this.handleRegister(status, id, data);
    }

    @Override
    public final void handleRegister(final int status, final int id, final byte[] data){
        final Controller controller = this.host;
        Transfer t;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
                // On success the account id, its key, the player's name and the password are
                // stored as settings 1, 0, 3 and 4. The host then enters
                // state 12 with loading set and the in-game flag raised.
                t = new Transfer();
                t.configure(id, null, null, 1);
                t.configure(0, data, null, 0);
                t.configure(0, null, Controller.playerName, 3);
                t.configure(0, null, Controller.getPassword(controller), 4);
                Game.inGame = true;
                Controller.setLoading(true);
                Game.requestClient.requestData(13, 0);
                this.host.setState(12);
                break;
            // Statuses 21 and 22 show the same text, ErrorText 18. Status 0x17 (23) shows
            // ErrorText 16.
            case 20:
                Controller.dialog(controller).showWith(ErrorText.get(14), false);
                Controller.setWaiting(true);
                break;
            case 21:
                Controller.dialog(controller).showWith(ErrorText.get(18), false);
                Controller.setWaiting(true);
                break;
            case 22:
                Controller.dialog(controller).showWith(ErrorText.get(18), false);
                Controller.setWaiting(true);
                break;
            case 0x17:
                Controller.dialog(controller).showWith(ErrorText.get(16), false);
                Controller.setWaiting(true);
                break;
            case 24:
                Controller.dialog(controller).showWith(ErrorText.get(15), false);
                Controller.setWaiting(true);
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                break;
            default:
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                break;
        }

    }

    /**
     * No bindHandler call here, so any Controller helper that relies on a bound handler still acts
     * on whichever one was bound last.
     */
    @Override
    public final void handleLogin(final int status){
        final Controller controller = this.host;
        Transfer t;
        switch (status) {
            case 0x00:
                // Unlike handleRegister, success here stores only the name and password, 3 and 4,
                // and sends both event 13 and event 14 before entering state 12.
                t = new Transfer();
                t.configure(0, null, Controller.playerName, 3);
                t.configure(0, null, Controller.getPassword(controller), 4);
                Game.requestClient.requestData(13, 0);
                Game.requestClient.requestData(14, 0);
                this.host.setState(12);
                // Success leaves the loading flag as it is
                return;
            case 21:
                Controller.dialog(controller).showWith(ErrorText.get(18), false);
                Controller.setWaiting(true);
                break;
            case 22:
                Controller.dialog(controller).showWith(ErrorText.get(18), false);
                Controller.setWaiting(true);
                break;
            case 24:
                Controller.dialog(controller).showWith(ErrorText.get(15), false);
                Controller.setWaiting(true);
                break;
            case 28:
                Controller.dialog(controller).showWith(ErrorText.get(17), false);
                Controller.setWaiting(true);
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                break;
            // Status 907 shows no dialog and leaves waiting unset; it only enters state 21, and
            // the loading flag is then cleared below.
            case 907:
                this.host.setState(21);
                break;
            default:
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                break;
        }
        // Reached by every failure path, including 907, because each case breaks rather than
        // returns.
        Controller.setLoading(false);
    }

    /**
     * Only this handler method is synchronized, so it locks this instance only against itself; the
     * other callbacks can still run alongside it.
     */
    @Override
    public synchronized final void handleSlotBackup(final int status, final int slot){
        final Controller controller = this.host;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
                // The slot is backed up before the text is tagged, and refresh runs last so that
                // one redraw shows both changes.
                Controller.backupSlot(slot);
                // Tag the current text with the slot number
                Controller.textBox().setText(Codec.fillTemplate(Controller.textBox().getText(), "" + slot, "#CB"));
                Controller.refresh(this.host);
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                break;
            default:
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                break;
        }
    }

    /**
     * Mirrors handleSlotBackup, but calls restoreSlot and uses the "#CT" marker. It is not
     * synchronized.
     */
    @Override
    public final void handleSlotRestore(final int status, final int slot){
        final Controller controller = this.host;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
                Controller.restoreSlot(slot);
                // Tag the current text with the slot number
                Controller.textBox().setText(Codec.fillTemplate(Controller.textBox().getText(), "" + slot, "#CT"));
                Controller.refresh(this.host);
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                break;
            default:
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                break;
        }
    }

    /**
     * keys and records are parallel arrays: records[k] is the payload for keys[k]. On success,
     * only kinds 13 and 14 have any effect.
     */
    @Override
    public final void handleData(final int status, final int kind, final int[] keys, final byte[][] records){
        ByteArrayInputStream byteStream;
        DataInputStream dataStream;
        final Controller controller = this.host;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
                switch (kind) {
                    case 13:
                        // Only the first record is used. An empty records array makes this index
                        // throw, and nothing in this method catches it.
                        UnitTable.load(records[0]);
                        break;
                    case 14:
                        final int keyCount = keys.length;
                        // Every key equal to 57 is decoded in turn, so if 57 appears twice the
                        // later record overwrites Codec.stats.
                        for (int k = 0; k < keyCount; k++) {
                            // Record 57 holds the stats as a sequence of ints
                            if (keys[k] == 57) {
                                try {
                                    byteStream = new ByteArrayInputStream(records[k]);
                                    dataStream = new DataInputStream(byteStream);
                                    // Reads exactly Codec.stats.length big-endian ints of 4 bytes
                                    // each, so 10 stats need 40 bytes. A shorter record throws an
                                    // EOFException, which is caught. The entries already read keep
                                    // their new values, the rest keep their old ones, and close is
                                    // skipped.
                                    for (int i = 0; i < Codec.stats.length; i++) {
                                        Codec.stats[i] = dataStream.readInt();
                                    }
                                    dataStream.close();
                                } catch (Exception error) {
                                    error.printStackTrace();
                                }
                            }
                        }
                        // Setting 5 is configured with 1 after kind 14 is processed, whether or not a
                        // 57 record was found. Status 25 configures it with 0 instead. Other kinds
                        // do nothing.
                        new Transfer().configure(1, null, null, 5);
                        break;
                }
                break;
            // Status 25 is handled quietly, with no dialog and no waiting flag.
            case 25:
                new Transfer().configure(0, null, null, 5);
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                break;
            default:
                // Unlike most handlers, the default path here also replaces the text box content
                // with the error message before showing the dialog.
                Controller.textBox().setText(ErrorText.get(3) + "(" + status + ")");
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                break;
        }
    }

    /**
     * On success, kinds 13 and 14 both raise loading and inGame and request the matching data.
     * Only kind 14 also enters state 11. Other kinds do nothing.
     */
    @Override
    public final void handleNotify(final int status, final int kind){
        final Controller controller = this.host;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
                switch (kind) {
                    case 13:
                        Controller.setLoading(true);
                        Game.inGame = true;
                        Game.requestClient.requestData(13, 0);
                        break;
                    case 14:
                        Controller.setLoading(true);
                        Game.inGame = true;
                        Game.requestClient.requestData(14, 0);
                        this.host.setState(11);
                        break;
                }
                break;
            case 26:
                // Status 26 shows ErrorText 3 without the "(status)" suffix that the default case
                // adds.
                Controller.dialog(controller).showWith(ErrorText.get(3), false);
                Controller.setWaiting(true);
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                break;
            default:
                Controller.textBox().setText(ErrorText.get(3) + "(" + status + ")");
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                break;
        }
    }

    /**
     * Depending on kind, url is either a location to open or plain text to append.
     */
    @Override
    public final void handleText(final int status, final int kind, final String url){
        final Controller controller = this.host;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
                switch (kind) {
                    case 27:
                        Game.inGame = true;
                        // A fresh UrlView is stored before setUrl, so getUrlView returns that new
                        // view and any earlier one is replaced.
                        Controller.setUrlView(this.host, new UrlView());
                        Controller.getUrlView(this.host).setUrl(url);
                        break;
                    case 35:
                        try {
                            // MIDlet.platformRequest hands the URL to the device platform. It
                            // throws, for example ConnectionNotFoundException, when the platform
                            // cannot handle the URL, and that failure leads to the error dialog
                            // and state 9.
                            Game.midlet.platformRequest(url);
                        } catch (Exception e) {
                            Controller.dialog(controller).showWith(ErrorText.get(3), false);
                            Controller.setWaiting(true);
                            this.host.setState(9);
                        }
                        break;
                    case 31:
                        // The text is appended only when the controller is not busy and is in
                        // state 12; otherwise it is dropped without notice. For example, "A" with
                        // url "B" becomes "A\n\nB", so a blank line separates the two parts.
                        if ((!Controller.isBusy()) && Controller.getState() == 12) {
                            final String currentText = Controller.textBox().getText();
                            final String combinedText = currentText + "\n\n" + url;
                            Controller.textBox().setText(combinedText);
                            Controller.showEnd(true);
                        }
                        break;
                }
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                break;
            default:
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                break;
        }
    }

    /**
     * Success enters state 15. Status 904 and any other failure show a dialog and then enter state
     * 18, so a failure always ends in the same state.
     */
    @Override
    public final void handleUpload(final int status){
        final Controller controller = this.host;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
                this.host.setState(15);
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                this.host.setState(18);
                break;
            default:
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                this.host.setState(18);
                break;
        }
    }

    /**
     * On success, only kind 0 is acted on: Transfer decodes data into a game state,
     * Controller.restore applies it, and state 16 follows. Other kinds leave everything unchanged.
     */
    @Override
    public final void handleDownload(final int status, final int kind, final byte[] data){
        final Controller controller = this.host;
        Transfer t;
        Controller.bindHandler(controller);
        switch (status) {
            case 0x00:
                switch (kind) {
                    case 0x00:
                        t = new Transfer();
                        Controller.restore(t.readGameState(data));
                        this.host.setState(16);
                        break;
                }
                break;
            // Status 2 goes straight to state 17, with no dialog and no waiting flag.
            case 0x02:
                this.host.setState(17);
                break;
            case 904:
                Controller.dialog(controller).showWith(ErrorText.get(1), false);
                Controller.setWaiting(true);
                this.host.setState(18);
                break;
            default:
                Controller.dialog(controller).showWith(ErrorText.get(3) + "(" + status + ")", false);
                Controller.setWaiting(true);
                this.host.setState(18);
                break;
        }

    }
}
