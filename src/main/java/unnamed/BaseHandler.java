package unnamed;

/**
 * Replies of the account, licence, save backup and data service, one method for each kind of
 * request. Status 0 means success; 904 means the server could not be reached.
 */
abstract class BaseHandler {

    /**
     * Every reply passes its status first; check it for 0 before using the other values, and 904
     * for a server that could not be reached.
     */
    public abstract void applyParameter(int status, int value);

    /** Transfer progress, 0 to 100. */
    public abstract void setProgress(byte level);

    public abstract void handleCode(int status);

    public abstract void handleIndexedData(int status, int index, int id, byte[] data);

    public abstract void handleRegister(int status, int id, byte[] data);

    public abstract void handleLogin(int status);

    public abstract void handleSlotBackup(int status, int slot);

    public abstract void handleSlotRestore(int status, int slot);

    public abstract void handleData(int status, int kind, int[] keys, byte[][] records);

    public abstract void handleNotify(int status, int kind);

    public abstract void handleText(int status, int kind, String url);

    public abstract void handleUpload(int status);

    public abstract void handleDownload(int status, int kind, byte[] data);
}
