package unnamed;

/**
 * A game read back by Transfer (a slot, a preview or a downloaded save). The fields are in the
 * order Transfer reads them; the comments in execute name the value each one holds. execute puts
 * the game in play.
 */
public final class GameState implements TransferAction {
    public boolean[] flags = new boolean[Registry.getFlags().length];
    public int level;
    public int rank;
    public long startTime;
    public int shots;
    public int hits;
    public int misses;
    public int wave;
    public int credits;
    public int health;
    public int shield;
    public Mission squad;
    public Mission reserve;
    public int ammo;
    public int fuel;
    public int coolant;
    public int armor;
    public int ore;
    public int gas;
    public int crew;
    public int morale;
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
    public int turns;
    public int cycles;
    public int tokens;
    public int bonus;
    public int penalty;
    public int multiplier;
    public int mode;
    public int difficulty;
    public int zone;
    public int sector;
    public int[] counters;
    public Reference reference;
    public Equipment[] equipment;
    public Equipment spare;
    public IntList inventory;
    public Player[] players;
    public Achievement[] achievements;
    public String[] names;
    public int phase;
    public int phaseStep;
    public byte[] blob;
    public int stage;
    public boolean[] mapUnlocked;
    public int[] mapScores;
    public int[] mapStars;
    public byte[] tileMap;
    public byte[] tileFlags;
    public Unit[] units;
    public long savedAt;
    public long lastSeed;
    public boolean tip300Shown, tip301Shown, tip302Shown, tip303Shown, tip304Shown, tip305Shown, tip306Shown,
            tip307Shown, tip308Shown, battleTipShown, battleLeftTipShown, battleItemTipShown,
            battleRightTipShown, battleConfirmTipShown, tradeTipShown, dialogAdvancedTipShown,
            dialogTipShown, tip317Shown, craftTipShown, tip319Shown, tip320Shown, tip321Shown,
            fishingTipShown, fishingRightTipShown, tip324Shown, progressFullTipShown, progressEmptyTipShown;
    /** The best and worst prices seen per item, with their days (MenuScreen). */
    public int[] bestScores = new int[ResourceTable.ITEM_COUNT];
    public int[] worstScores = new int[ResourceTable.ITEM_COUNT];
    public byte[] bestStamps = new byte[ResourceTable.ITEM_COUNT];
    public byte[] worstStamps = new byte[ResourceTable.ITEM_COUNT];
    /** The ship's name (slot previews only). */
    public String title;

    /**
     * The game becomes the one in play. Fields that carry a value under another name: level jumps,
     * rank turnCounter, shots score, hits/misses/wave the carried ship values, credits the
     * stockpile, health the passage's time left, shield the story step, ammo the passage's kind,
     * fuel the station, coolant failures, armor money earned, ore the money, inventory the
     * statistics and units the crew; the rest go to the Codec fields of Transfer's names.
     */
    public final void execute() {
        System.arraycopy(this.flags, 0, Codec.unlockedUnits, 0, this.flags.length);
        Codec.credits = this.ore;
        Codec.health = this.gas;
        Codec.shield = this.crew;
        Codec.fuel = this.morale;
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
        Codec.morale = this.turns;
        Codec.ore = this.cycles;
        Codec.gas = this.tokens;
        Codec.armor = this.bonus;
        Codec.penalty = this.penalty;
        Codec.multiplier = this.multiplier;
        Codec.mode = this.mode;
        Codec.difficulty = this.difficulty;
        Codec.energy = this.zone;
        Codec.crystals = this.sector;
        Config.restore(this.counters);
        Codec.nameList = null;
        Codec.names = this.names;
        Codec.commandCount = this.phase;
        Codec.extra = this.phaseStep;
        Codec.commands = this.blob;
        Codec.tokens = this.stage;
        Codec.mapUnlocked = this.mapUnlocked;
        Codec.mapScores = this.mapScores;
        Codec.mapStars = this.mapStars;
        Codec.tileMap = this.tileMap;
        Codec.tileFlags = this.tileFlags;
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
        Codec.bestScores = this.bestScores;
        Codec.worstScores = this.worstScores;
        Codec.bestStamps = this.bestStamps;
        Codec.worstStamps = this.worstStamps;
        Codec.restore(this);
    }
}
