package unnamed;

/**
 * Replies of the ranking service. Status 0 means success; 904 means the server could not be
 * reached.
 */
interface ResponseListener {

    /**
     * RequestClient passes result 0 and null arrays on a nonzero status.
     */
    void onResult(int status, int result);

    void onList(int status, String[] names, int[] scores, int[] ranks);

    void onItems(int status, String[] items, int[] ids);

    void onStatus(int status);

    void onValues(int status, int[] values);
}
