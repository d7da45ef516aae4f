/*
 * Holds one game read back by Transfer and, through execute, makes it the game in play by writing
 * its fields into the static state of Codec, Game and Config. The boolean arrays are sized from
 * the arrays of Registry and Codec when the object is created, so those arrays must already be
 * non-null then, or the field initialisers throw NullPointerException. Most arrays pass to Codec
 * by reference, so Codec and this object share them afterwards. unlockedUnits alone is copied into
 * Codec's own array.
 */
package unnamed;

/**
 * A game read back by Transfer (a slot, a preview or a downloaded save). The fields are in the
 * order Transfer reads them, each named after the Codec or Game field it fills. execute puts the
 * game in play.
 */
public final class GameState implements TransferAction {
    /**
     * execute copies this into Codec.unlockedUnits element by element, which throws
     * IndexOutOfBoundsException if Codec's array is shorter than this one.
     */
    public boolean[] unlockedUnits = new boolean[Registry.getUnlockedUnits().length];
    public int jumps;
    public int turnCounter;
    public long playTime;
    public int score;
    public int savedEnergy;
    public int savedShield;
    public int savedAmmo;
    public int stockpile;
    public int passageTimeLeft;
    public int stage;
    public Mission main;
    public Mission side;
    public int passageKind;
    public int stationId;
    public int failures;
    public int earnings;
    public int credits;
    public int health;
    public int shield;
    public int fuel;
    /**
     * Sized like Codec's current array; execute assigns this array itself to Codec, so a later
     * write through either reference shows in both.
     */
    public boolean[] shipUnlocked = new boolean[Codec.shipUnlocked.length];
    public boolean[] weaponUnlocked = new boolean[Codec.weaponUnlocked.length];
    public int mission;
    public int missionStep;
    public int gold;
    public int gems;
    public boolean[] squadUnlocked = new boolean[Codec.squadUnlocked.length];
    public int pilots;
    public boolean[] baseUnlocked = new boolean[Codec.baseUnlocked.length];
    public int research;
    public long seed;
    public int morale;
    public int ore;
    public int gas;
    public int armor;
    public int penalty;
    public int multiplier;
    public int mode;
    public int difficulty;
    public int energy;
    public int crystals;
    public int[] medalValues;
    public Reference locker;
    public Equipment[] hangar;
    public Equipment ship;
    public IntList counters;
    public Player[] players;
    public Achievement[] achievements;
    public String[] names;
    public int commandCount;
    public int extra;
    public byte[] commands;
    public int tokens;
    public boolean[] mapUnlocked;
    public int[] mapScores;
    public int[] mapStars;
    public byte[] tileMap;
    public byte[] tileFlags;
    public Unit[] crew;
    public long savedTime;
    public long timestamp;
    public boolean tip300Shown, tip301Shown, tip302Shown, tip303Shown, tip304Shown, tip305Shown, tip306Shown,
            tip307Shown, tip308Shown, battleTipShown, battleLeftTipShown, battleItemTipShown,
            battleRightTipShown, battleConfirmTipShown, tradeTipShown, dialogAdvancedTipShown,
            dialogTipShown, tip317Shown, craftTipShown, tip319Shown, tip320Shown, tip321Shown,
            fishingTipShown, fishingRightTipShown, tip324Shown, progressFullTipShown, progressEmptyTipShown;
    /** The best and worst prices seen per item, with their days (MenuScreen). */
    public int[] bestPrices = new int[ResourceTable.ITEM_COUNT];
    /**
     * One entry per item type, ITEM_COUNT long like bestPrices. All four price arrays go to Codec
     * by reference in execute.
     */
    public int[] worstPrices = new int[ResourceTable.ITEM_COUNT];
    public byte[] bestPriceDays = new byte[ResourceTable.ITEM_COUNT];
    public byte[] worstPriceDays = new byte[ResourceTable.ITEM_COUNT];
    /** The ship's name (slot previews only). */
    public String shipName;

    /**
     * The game becomes the one in play. medalValues go to Config, stationId is the station the
     * player is at and counters are the statistics; Codec.restore puts back the fields that Codec
     * keeps private.
     */
    public final void execute() {
        // Unlike the other arrays, Codec keeps its own unlockedUnits array and only its contents
        // are replaced.
        System.arraycopy(this.unlockedUnits, 0, Codec.unlockedUnits, 0, this.unlockedUnits.length);
        Codec.credits = this.credits;
        Codec.health = this.health;
        Codec.shield = this.shield;
        Codec.fuel = this.fuel;
        Codec.shipUnlocked = this.shipUnlocked;
        Codec.weaponUnlocked = this.weaponUnlocked;
        Codec.mission = this.mission;
        Codec.missionStep = this.missionStep;
        Codec.gold = this.gold;
        Codec.gems = this.gems;
        Codec.squadUnlocked = this.squadUnlocked;
        Codec.pilots = this.pilots;
        Codec.baseUnlocked = this.baseUnlocked;
        Codec.research = this.research;
        Codec.seed = this.seed;
        Codec.morale = this.morale;
        Codec.ore = this.ore;
        Codec.gas = this.gas;
        Codec.armor = this.armor;
        Codec.penalty = this.penalty;
        Codec.multiplier = this.multiplier;
        Codec.mode = this.mode;
        Codec.difficulty = this.difficulty;
        Codec.energy = this.energy;
        Codec.crystals = this.crystals;
        Config.restore(this.medalValues);
        // GameState has no escort names, so the list is cleared rather than carried over from the
        // game that was in play.
        Codec.escortNames = null;
        Codec.names = this.names;
        Codec.commandCount = this.commandCount;
        Codec.extra = this.extra;
        Codec.commands = this.commands;
        Codec.tokens = this.tokens;
        Codec.mapUnlocked = this.mapUnlocked;
        Codec.mapScores = this.mapScores;
        Codec.mapStars = this.mapStars;
        Codec.tileMap = this.tileMap;
        Codec.tileFlags = this.tileFlags;
        // Each help-text flag goes back to its Game field, so a tip already shown in the loaded
        // game counts as shown again.
        Game.tip300Shown = this.tip300Shown;
        Game.tip301Shown = this.tip301Shown;
        Game.tip302Shown = this.tip302Shown;
        Game.tip303Shown = this.tip303Shown;
        Game.tip304Shown = this.tip304Shown;
        Game.tip305Shown = this.tip305Shown;
        Game.tip306Shown = this.tip306Shown;
        Game.tip307Shown = this.tip307Shown;
        Game.tip308Shown = this.tip308Shown;
        Game.battleTipShown = this.battleTipShown;
        Game.battleLeftTipShown = this.battleLeftTipShown;
        Game.battleItemTipShown = this.battleItemTipShown;
        Game.battleRightTipShown = this.battleRightTipShown;
        Game.battleConfirmTipShown = this.battleConfirmTipShown;
        Game.tradeTipShown = this.tradeTipShown;
        Game.dialogAdvancedTipShown = this.dialogAdvancedTipShown;
        Game.dialogTipShown = this.dialogTipShown;
        Game.tip317Shown = this.tip317Shown;
        Game.craftTipShown = this.craftTipShown;
        Game.tip319Shown = this.tip319Shown;
        Game.tip320Shown = this.tip320Shown;
        Game.tip321Shown = this.tip321Shown;
        Game.fishingTipShown = this.fishingTipShown;
        Game.fishingRightTipShown = this.fishingRightTipShown;
        Game.tip324Shown = this.tip324Shown;
        Game.progressFullTipShown = this.progressFullTipShown;
        Game.progressEmptyTipShown = this.progressEmptyTipShown;
        Codec.bestPrices = this.bestPrices;
        Codec.worstPrices = this.worstPrices;
        Codec.bestPriceDays = this.bestPriceDays;
        Codec.worstPriceDays = this.worstPriceDays;
        // Runs last, after every public Codec field above is set. Fields that execute does not
        // assign itself, such as jumps, score, ship, hangar and players, are left to
        // Codec.restore, which gets the whole object.
        Codec.restore(this);
    }
}
