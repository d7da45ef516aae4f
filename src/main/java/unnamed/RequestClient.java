/*
 * Requests are queued as typed entries and drained by a single worker thread, which is started on
 * demand and ends itself once the queue is empty. Each reply is decoded by request type and passed
 * on: types 0 to 6 go to the BaseHandler, the three ranking requests to the ResponseListener.
 * Transfer progress reaches the handler through onProgress as a percentage. Callers and the worker
 * share the queue, the worker field and the pending count, and touch them only under this object's
 * lock.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Sends the online panel's requests through one HttpSender, one after another on a worker thread,
 * and answers each with the one callback that belongs to it. A request reads
 * "operation.field.field..." (ints in decimal, text and binary data in hex, so that the payload
 * stays ASCII). A reply starts with an int status; its fields follow only on status 0. A request
 * that cannot be sent or whose reply cannot be read is answered with status 904.
 */
public final class RequestClient implements ProgressListener, Runnable {

    /**
     * These constants also index OPERATIONS, so their order must match the names. They pick both
     * the reply layout read in answer and the callback that is called.
     */
    private static final int REGISTER = 0;
    private static final int LOGIN = 1;
    private static final int DATA = 2;
    private static final int TEXT = 3;
    private static final int UPLOAD = 4;
    private static final int DOWNLOAD = 5;
    private static final int PURCHASE = 6;
    private static final int RANK_LOGIN = 7;
    private static final int SCORE = 8;
    private static final int LIST = 9;
    private static final String[] OPERATIONS = {
        "register", "login", "data", "text", "upload", "download", "purchase", "ranklogin", "score", "list"
    };
    /**
     * Lowercase digits for hex(byte[]), which writes each byte as two digits, high nibble first.
     */
    private static final String HEX = "0123456789abcdef";

    // null when no server address is set: every request then fails with 904
    private final HttpSender sender;
    private final BaseHandler handler;
    private final ResponseListener listener;
    // each entry is {int[] {type, kind}, String payload}
    private final Vector queue = new Vector();
    private Thread worker;
    /**
     * Counts requests queued or being sent. It is decremented before the callback runs, so isBusy
     * is already false inside the callback of the last request.
     */
    private int pending;

    RequestClient(String url, BaseHandler handler, ResponseListener listener) {
        this.sender = url == null ? null : new HttpSender(url, this);
        this.handler = handler;
        this.listener = listener;
    }

    /** Asks for data set kind (13 or 14). */
    public final void requestData(int kind, int arg) {
        // The payload is just "data.13" for kind 13. The kind stored with the entry is replaced in
        // answer by the kind the reply reports.
        this.request(DATA, kind, "" + kind);
    }

    final void register(String name, String password) {
        this.request(REGISTER, 0, hex(name) + "." + hex(password));
    }

    final void login(String name, String password) {
        this.request(LOGIN, 0, account() + "." + hex(name) + "." + hex(password));
    }

    final void requestText(int kind) {
        this.request(TEXT, kind, account() + "." + kind);
    }

    final void upload(byte[] save) {
        this.request(UPLOAD, 0, account() + "." + hex(save));
    }

    final void download() {
        this.request(DOWNLOAD, 0, account());
    }

    final void purchase() {
        this.request(PURCHASE, 0, account());
    }

    final void rankLogin() {
        this.request(RANK_LOGIN, 0, account());
    }

    final void submitScore(int score) {
        this.request(SCORE, 0, account() + "." + score);
    }

    final void listScores() {
        this.request(LIST, 0, account());
    }

    /** True while a request waits or runs; the one being answered no longer counts. */
    final synchronized boolean isBusy() {
        return this.pending > 0;
    }

    public final void onProgress(boolean sending, int done, int total) {
        if (total > 0) {
            // For example, 300 of 1200 bytes gives 25. The long multiply keeps 100 * done from
            // overflowing an int, and a total of 0 or less is skipped so nothing is divided by
            // zero.
            this.handler.setProgress((byte) (100L * done / total));
        }
    }

    private synchronized void request(int type, int kind, String fields) {
        // For example, SCORE with 500 queues "score.<account>.500", paired with {8, 0}.
        this.queue.addElement(new Object[] {new int[] {type, kind}, OPERATIONS[type] + "." + fields});
        this.pending++;
        // Only one worker exists at a time. The worker clears this field under the same lock just
        // before it quits, so a request added afterwards starts a new thread instead of waiting
        // unserved.
        if (this.worker == null) {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    public final void run() {
        while (true) {
            Object[] next;
            synchronized (this) {
                if (this.queue.isEmpty()) {
                    this.worker = null;
                    return;
                }
                // Entries are taken from the front, so requests are sent in the order they were
                // made.
                next = (Object[]) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            byte[] reply = null;
            if (this.sender != null) {
                try {
                    reply = this.sender.send(((String) next[1]).getBytes(), true);
                } catch (Exception e) {
                    // ConnectionException or IOException: reply stays null, which answers 904
                } finally {
                    // Streams are closed after every attempt, whether it succeeded or failed.
                    this.sender.closeStreams();
                }
            }
            synchronized (this) {
                // The count drops before answer, so the callback sees the client idle unless other
                // requests are still waiting.
                this.pending--;
            }
            // A callback that throws is printed and skipped, so the worker keeps serving the rest
            // of the queue.
            try {
                int[] request = (int[]) next[0];
                this.answer(request[0], request[1], reply);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void answer(int type, int kind, byte[] reply) {
        int status = 904;
        int number = 0;
        byte[] data = null;
        String text = null;
        int[] keys = null;
        int[] scores = null;
        int[] ranks = null;
        byte[][] records = null;
        String[] names = null;
        try {
            // A null reply makes the ByteArrayInputStream constructor throw NullPointerException.
            // The catch below handles it and status stays 904.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
            int replyStatus = in.readInt();
            // On a nonzero status no fields are read, and the callback gets that status with the
            // zero and null defaults.
            if (replyStatus == 0) {
                switch (type) {
                    case REGISTER:
                        number = in.readInt();
                        data = readBytes(in);
                        break;
                    case DATA:
                        // Layout: kind, a count, then count pairs of an int key and
                        // length-prefixed bytes.
                        kind = in.readInt();
                        keys = new int[in.readInt()];
                        records = new byte[keys.length][];
                        for (int i = 0; i < keys.length; i++) {
                            keys[i] = in.readInt();
                            records[i] = readBytes(in);
                        }
                        break;
                    case TEXT:
                        kind = in.readInt();
                        text = in.readUTF();
                        break;
                    case DOWNLOAD:
                        kind = in.readInt();
                        data = readBytes(in);
                        break;
                    case SCORE:
                        number = in.readInt();
                        break;
                    case LIST:
                        names = new String[in.readInt()];
                        scores = new int[names.length];
                        ranks = new int[names.length];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = in.readUTF();
                            scores[i] = in.readInt();
                            ranks[i] = in.readInt();
                        }
                        break;
                }
            }
            // Status is set only after every field has been read, so a reply cut short at any
            // point reports 904 rather than success with partial data.
            status = replyStatus;
        } catch (Exception e) {
            // no reply, or one that ends early
        }
        // LOGIN, UPLOAD, PURCHASE and RANK_LOGIN read nothing beyond the status.
        switch (type) {
            case REGISTER:
                this.handler.handleRegister(status, number, data);
                break;
            case LOGIN:
                this.handler.handleLogin(status);
                break;
            case DATA:
                this.handler.handleData(status, kind, keys, records);
                break;
            case TEXT:
                this.handler.handleText(status, kind, text);
                break;
            case UPLOAD:
                this.handler.handleUpload(status);
                break;
            case DOWNLOAD:
                this.handler.handleDownload(status, kind, data);
                break;
            case PURCHASE:
                this.handler.handleCode(status);
                break;
            case RANK_LOGIN:
                this.listener.onStatus(status);
                break;
            case SCORE:
                this.listener.onResult(status, number);
                break;
            case LIST:
                this.listener.onList(status, names, scores, ranks);
                break;
        }
    }

    private static byte[] readBytes(DataInputStream in) throws java.io.IOException {
        // The int length prefix comes first. A negative length throws NegativeArraySizeException,
        // and a short stream makes readFully throw EOFException; answer turns both into 904.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    /** The stored account id and key ("0." when there is none). */
    private static String account() {
        Transfer transfer = new Transfer();
        int[] id = transfer.loadIntSettings(1);
        byte[] key = transfer.loadByteSettings();
        // For example, id 42 with key bytes {1, -1} gives "42.01ff". With no stored id or key the
        // result starts "0." and the key part is empty.
        return (id == null ? 0 : id[0]) + "." + (key == null ? "" : hex(key));
    }

    private static String hex(String text) {
        try {
            // UTF-8 gives the same bytes for non-ASCII names on any platform. The platform default
            // encoding is used only if UTF-8 is refused.
            return hex(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return hex(text.getBytes());
        }
    }

    private static String hex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The & 15 after the shift drops sign extension: byte -1 shifted right by 4 is still
            // -1, masking gives 15, so the byte is written as "ff".
            sb.append(HEX.charAt((bytes[i] >> 4) & 15)).append(HEX.charAt(bytes[i] & 15));
        }
        return sb.toString();
    }
}
