/*
 * Loads localized strings, stored as UTF records in resource files under "/data/lang/<code>/", and
 * serves them by one flat index. setLanguage picks the folder, loads the main table eagerly and
 * empties the lazily loaded tables. getString maps an index to a table and reads that table's
 * whole file the first time one of its entries is requested. All tables and the lookup scratch
 * fields are static, so every instance shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class TipTable {
    public static final short[] group0Ids =
            {157, 157, 157, 37, 36, 36, 36, 36, 36, 50, 42, 53, 54, 57, 43, 59, 52, 53, 60, 44, 58
                    , 56, 45, 58, 53, 55, 58, 45, 46, 47, 59, 48, 49, 58, 53, 69};

    public static final short[] group1Ids = {112, 296, 275, 79, 130, 218, 72, 146, 297, 63, 298};

    public static final short[] loadingTipIds = {306, 307, 308, 309, 312, 314, 315, 320, 321, 323, 324};

    public static final short[] group3Ids = {8, 9, 10, 16};

    public static final short[] group4Ids =
            {165, 166, 167, 168, 169, 169, 170, 171, 172, 173, 174, 175, 176, 177};

    public static final short[] storyBriefingIds = {389, 389, 389, 389, 389, 389, 389, 389, 389, 389, 389
            , 389, 389, 373, 374, 389, 375, 389, 376, 389, 377, 377, 389, 378, 379, 389, 389, 389
            , 380, 389, 389, 389, 381, 382, 383, 384, 385, 389, 386, 389, 387, 389, 389, 388, 389};

    public static final short[] briefingOpenerIds = {201, 202, 203, 204, 205};

    public static final short[] resultOpenerIds = {195, 196, 197, 198, 199};

    public static final short[] failureOpenerIds = {206, 207, 208, 209, 210};

    /**
     * Entry counts of the numbered segment files "0" to "46"; the file for segment i holds
     * segmentSizes[i] strings, and the counts are summed in order to place an index.
     */
    private static final int[] segmentSizes =
            {12, 5, 1, 2, 8, 5, 5, 5, 5, 6, 8, 17, 19, 9, 9, 4, 9, 12, 8, 12, 14, 9, 3, 14, 19, 9,
                    27, 5, 4, 13, 6, 17, 2, 9, 4, 7, 2, 10, 2, 4, 8, 6, 12, 12, 7, 9, 32};

    private static String[] mainStrings = new String[1198];
    private static String[] commonStrings = new String[422];
    private static String[] shipNames = new String[22];
    private static String[] itemNames = new String[162];
    private static String[] medalNames = new String[48];
    /**
     * Rows are created only by initArrays, so setLanguage or initArrays must run before any
     * segment lookup.
     */
    private static String[][] packedStrings = new String[47][];
    private static int languageIndex = Game.language;
    private static String langPath;
    /**
     * Scratch values written by each getString call; they hold only for the call in progress.
     */
    private static int lookupIndex;
    private static int segmentIndex;
    private static int offsetInSegment;

    /**
     * Builds langPath from the code: 3 yields "/data/lang/fr/", and a code outside 0 to 8 leaves
     * just "/data/lang/". The main file is de.lang for 0, ru.lang for 6 and en.lang for every
     * other code, always read from the chosen folder, so code 3 reads "/data/lang/fr/en.lang".
     */
    public final void setLanguage(int language) {
        langPath = "/data/lang/";
        languageIndex = language;
        switch (language) {
            case 0:
                langPath = new StringBuffer().append(langPath).append("de/").toString();
                break;
            case 1:
                langPath = new StringBuffer().append(langPath).append("en/").toString();
                break;
            case 2:
                langPath = new StringBuffer().append(langPath).append("es/").toString();
                break;
            case 3:
                langPath = new StringBuffer().append(langPath).append("fr/").toString();
                break;
            case 4:
                langPath = new StringBuffer().append(langPath).append("it/").toString();
                break;
            case 5:
                langPath = new StringBuffer().append(langPath).append("cz/").toString();
                break;
            case 6:
                langPath = new StringBuffer().append(langPath).append("ru/").toString();
                break;
            case 7:
                langPath = new StringBuffer().append(langPath).append("pl/").toString();
                break;
            case 8:
                langPath = new StringBuffer().append(langPath).append("pt/").toString();
        }

        if (languageIndex == 0) {
            this.loadStrings(mainStrings, "de");
        } else if (languageIndex == 6) {
            this.loadStrings(mainStrings, "ru");
        } else {
            this.loadStrings(mainStrings, "en");
        }

        // Emptying the lazy tables makes their files reload from the new folder on their next
        // request.
        initArrays();
    }

    /**
     * Reads exactly loadTo.length UTF records from langPath plus filename plus ".lang". Any
     * exception fills every slot with "<ERROR|LANG>", and because those slots are no longer null,
     * getString does not retry that file.
     */
    private void loadStrings(String[] loadTo, String filename) {
        DataInputStream dataInputStream = null;

        try {
            InputStream inputStream = this.getClass()
                    .getResourceAsStream(new StringBuffer()
                            .append(langPath).append(filename).append(".lang").toString());
            dataInputStream = new DataInputStream(inputStream);

            for (int i = 0; i < loadTo.length; ++i) {
                loadTo[i] = dataInputStream.readUTF();
            }

            dataInputStream.close();
        } catch (Exception e) {
            for (int i = 0; i < loadTo.length; ++i) {
                loadTo[i] = "<ERROR|LANG>";
            }
            try {
                dataInputStream.close();
            } catch (Exception closing) {
            }
        }

    }

    public final String getString(int index) {
        if (index < 1198) {
            return mainStrings[index];
        } else if (index < 422) {
            return commonStrings[index];
        } else if (index < 444) {
            // Subtracting the branch's lower bound gives the slot; a null slot triggers loading
            // the whole ships file.
            lookupIndex = index - 422;
            if (shipNames[lookupIndex] == null) {
                this.loadStrings(shipNames, "ships");
            }

            return shipNames[lookupIndex];
        } else if (index < 606) {
            lookupIndex = index - 444;
            if (itemNames[lookupIndex] == null) {
                this.loadStrings(itemNames, "items");
            }

            return itemNames[lookupIndex];
        } else if (index < 654) {
            lookupIndex = index - 606;
            if (medalNames[lookupIndex] == null) {
                this.loadStrings(medalNames, "medals");
            }

            return medalNames[lookupIndex];
        } else {
            // Remaining indices are spread over numbered segment files, loaded on demand
            lookupIndex = index - 654;
            segmentIndex = 0;

            // Index 674 gives lookupIndex 20; the running sums 12, 17, 18, 20, 28 first exceed 20
            // at segment 4, so offsetInSegment is 20 - (28 - 8) = 0, the first string of file "4".
            for (int i = 0; i < segmentSizes.length; ++i) {
                segmentIndex += segmentSizes[i];
                if (lookupIndex < segmentIndex) {
                    offsetInSegment = lookupIndex - (segmentIndex - segmentSizes[i]);
                    segmentIndex = i;
                    break;
                }
            }

            // A segment's file is named by its number and is loaded whole when the requested slot
            // is still null.
            if (packedStrings[segmentIndex][offsetInSegment] == null) {
                this.loadStrings(packedStrings[segmentIndex], "" + segmentIndex);
            }

            return packedStrings[segmentIndex][offsetInSegment];
        }
    }

    /**
     * Sizes each segment row from segmentSizes and swaps in empty ship, item and medal tables;
     * mainStrings and commonStrings are kept.
     */
    public static void initArrays() {
        for (int i = 0; i < packedStrings.length; ++i) {
            packedStrings[i] = new String[segmentSizes[i]];
        }

        shipNames = new String[22];
        itemNames = new String[162];
        medalNames = new String[48];
    }
}
