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
    public Mission2 squad;
    public Mission2 reserve;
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
    public boolean flag1, flag2, flag3, flag4, flag5, flag6, flag7, flag8, flag9, flag10, flag11, flag12, flag13,
            flag14, flag15, flag16, flag17, flag18, flag19, flag20, flag21, flag22, flag23, flag24, flag25,
            flag26, flag27;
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
        Game.option1 = this.flag1;
        Game.option2 = this.flag2;
        Game.option3 = this.flag3;
        Game.option4 = this.flag4;
        Game.option5 = this.flag5;
        Game.option6 = this.flag6;
        Game.option7 = this.flag7;
        Game.option8 = this.flag8;
        Game.option9 = this.flag9;
        Game.option10 = this.flag10;
        Game.option11 = this.flag11;
        Game.option12 = this.flag12;
        Game.option13 = this.flag13;
        Game.option14 = this.flag14;
        Game.option15 = this.flag15;
        Game.option16 = this.flag16;
        Game.option17 = this.flag17;
        Game.option18 = this.flag18;
        Game.option19 = this.flag19;
        Game.option20 = this.flag20;
        Game.option21 = this.flag21;
        Game.option22 = this.flag22;
        Game.option23 = this.flag23;
        Game.option24 = this.flag24;
        Game.option25 = this.flag25;
        Game.option26 = this.flag26;
        Game.option27 = this.flag27;
        Codec.restore(this);
    }
}
