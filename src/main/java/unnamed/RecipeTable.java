package unnamed;

/**
 * The blueprints an offer of type 4 sells, indexed by the offer's slot index. Blueprint i builds
 * item 132 + i, one of the 22 unit items that Codec.unlockedUnits flags, and is titled with that
 * item's name. Constructing a RecipeTable fills the shared table once.
 */
public final class RecipeTable {
    private static final int FIRST_ITEM = 132;
    private static final int COUNT = 22;
    private static RecipeTable[] recipes;

    private String title;

    public RecipeTable() {
        // Only the first construction fills the table, and later ones leave it as it is.
        // getRecipes returns null until one RecipeTable has been built.
        if (recipes == null) {
            RecipeTable[] table = new RecipeTable[COUNT];
            for (int i = 0; i < COUNT; i++) {
                // Text index is 569 + 132 + i, so blueprint 0 takes text 701 and blueprint 21
                // takes text 722.
                table[i] = new RecipeTable(Game.texts.getString(569 + FIRST_ITEM + i));
            }
            // The shared field is set only once the whole table is filled.
            recipes = table;
        }
    }

    private RecipeTable(String title) {
        this.title = title;
    }

    public static RecipeTable[] getRecipes() {
        return recipes;
    }

    public final String getTitle() {
        return this.title;
    }
}
