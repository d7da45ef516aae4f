package unnamed;

/**
 * The whole game in play: clock, story, money, where the player is, the ship, the missions and
 * the statistics. Transfer.serializeGameState writes all of it and GameState.execute puts a loaded
 * game back. The public fields from credits to timestamp carry Transfer's names (its save layout);
 * the ones without another use are kept only to be saved and loaded.
 */
public final class Codec {
    /** The last story step; after it the story is complete. */
    public static final int LAST_STAGE = 44;
    /** Stations in the game; their ids are 0 to STATIONS - 1 and the player's home is 0. */
    public static final int STATIONS = 24;
    private static final int START_MONEY = 5000;
    private static final int CREW_SIZE = 22;
    private static final int FACTIONS = 4;

    public static int credits;
    public static int health;
    public static int shield;
    public static int fuel;
    /** Hulls the player has flown. */
    public static boolean[] shipUnlocked = new boolean[Equipment.HULL_COUNT];
    public static boolean[] weaponUnlocked = new boolean[52];
    public static int mission;
    public static int missionStep;
    public static int gold;
    public static int gems;
    public static boolean[] squadUnlocked = new boolean[8];
    public static int pilots;
    public static boolean[] baseUnlocked = new boolean[8];
    public static int research;
    /** Seed of the jobs offered in this game. */
    public static long seed;
    public static int morale;
    public static int ore;
    public static int gas;
    public static int armor;
    public static int penalty;
    public static int multiplier;
    /** 0 the story, 1 free flight (after the story), 2 endless, 3 flight without stations. */
    public static int mode;
    public static int difficulty;
    public static int energy;
    public static int crystals;
    public static int tokens;
    /** Stations visited. */
    public static boolean[] mapUnlocked = new boolean[STATIONS];
    public static int[] mapScores = new int[STATIONS];
    public static int[] mapStars = new int[STATIONS];
    public static byte[] tileMap = new byte[STATIONS];
    public static byte[] tileFlags = new byte[STATIONS];
    public static String[] names;
    public static int commandCount;
    public static int extra;
    public static byte[] commands;
    public static long savedTime;
    public static long timestamp;

    /** The 22 unit items (132 to 153): bought or learned from a blueprint. */
    public static boolean[] unlockedUnits = new boolean[CREW_SIZE];
    /** Per item type, the highest and lowest price seen and the day of each. */
    public static int[] bestPrices = new int[ResourceTable.ITEM_COUNT];
    public static int[] worstPrices = new int[ResourceTable.ITEM_COUNT];
    public static byte[] bestPriceDays = new byte[ResourceTable.ITEM_COUNT];
    public static byte[] worstPriceDays = new byte[ResourceTable.ITEM_COUNT];
    /** Values of the online statistics record. */
    public static int[] stats = new int[16];

    /** Ship values carried from one flight to the next; -1 when none is carried. */
    public static int savedEnergy = -1;
    public static int savedShield = -1;
    public static int savedAmmo = -1;
    public static int deadline;
    public static String[] creditors;
    public static int debt;
    public static ItemStore startLocation;
    public static int locationIndex;
    public static int selectedX = -1;
    public static int selectedY = -1;
    public static int selectedZ = -1;
    /** Escorts flying with the player: their names, how many are left and their class. */
    public static String[] escortNames;
    public static int escortCount;
    public static int escortClass;
    public static byte[] nameData;
    /** The passage bought at a bar (ItemMenu type 6): its kind, the time left and the portrait. */
    public static int passageKind;
    public static int passageTimeLeft;
    public static byte[] passagePortrait;
    /** Play time of the last change of location. */
    public static long sessionStart;

    public static int purchaseCount;
    public static int bonusScore;
    public static int harvestTotal;
    public static int weaponsFound;
    public static int inspectedCount;
    public static int workActions;
    public static int restActions;
    public static int turnCounter;
    public static int bumpCount;
    public static int loadCount;
    private static int escapes;
    private static int inputCount;

    private static long playTime;
    private static int stage;
    private static int jumps;
    private static int score;
    private static int failures;
    private static int earnings;
    private static int stockpile;
    private static ItemStore currentStore;
    private static Renderer[] locations;
    private static Arena arena;
    private static ItemStore[] stations = new ItemStore[STATIONS];
    private static Equipment ship;
    private static Equipment[] hangar;
    private static Reference locker;
    private static Mission main;
    private static Mission side;
    private static Mission storyMission;
    private static Unit[] crew;
    private static Player[] players;
    private static Achievement[] achievements;
    private static RewardEntry[] rewards;
    private static Market market;
    private static Calendar calendar;

    static {
        // The fields hold a usable game from class load, but crew names and the current station
        // are set only by newGame or restore.
        reset();
    }

    /** Everything back to the start of a new game, at the home station. */
    public static void newGame() {
        reset();
        // reset leaves the crew unnamed; a new game names them from the text table.
        for (int i = 0; i < crew.length; i++) {
            crew[i].name = Game.texts.getString(569 + 132 + i);
        }
        // Moving to station 0 builds the arena and locations; startLocation is set after it, as
        // the move alone does not set it.
        setCurrentStore(getStation(0));
        startLocation = currentStore;
    }

    private static void reset() {
        playTime = 0L;
        stage = 0;
        jumps = 0;
        score = 0;
        failures = 0;
        earnings = 0;
        stockpile = 0;
        credits = START_MONEY;
        mode = 0;
        // A fresh seed for each game, so the jobs offered differ from game to game.
        seed = System.currentTimeMillis();
        stations = new ItemStore[STATIONS];
        currentStore = null;
        startLocation = null;
        locations = null;
        arena = null;
        ship = new Equipment(0);
        // the first gun: the tutorial watches its shots and has three targets to shoot
        ship.add(ResourceTable.getItemTypes()[0].copy(), 0);
        shipUnlocked = new boolean[Equipment.HULL_COUNT];
        shipUnlocked[0] = true;
        hangar = new Equipment[3];
        locker = new Reference(0);
        main = Mission.NONE;
        side = Mission.NONE;
        storyMission = null;
        unlockedUnits = new boolean[CREW_SIZE];
        crew = new Unit[CREW_SIZE];
        for (int i = 0; i < crew.length; i++) {
            // Crew member i is item 132 + i, so the 22 of them are items 132 to 153.
            crew[i] = new Unit(10, null, 10, 1, 10, true, 132 + i, 0, 0);
            crew[i].setId(i);
        }
        players = new Player[1 + FACTIONS];
        for (int i = 0; i < players.length; i++) {
            players[i] = new Player(new int[FACTIONS]);
            // Record 0 is the pilot; records 1 to 4 belong to factions 0 to 3, which
            // getOwnerRecord reads as 1 + owner.
            players[i].id = i == 0 ? 0 : i - 1;
        }
        players[0].active = true;
        achievements = null;
        rewards = null;
        market = new Market();
        calendar = new Calendar();
        savedEnergy = -1;
        savedShield = -1;
        savedAmmo = -1;
        creditors = null;
        escortNames = null;
        names = null;
        passageTimeLeft = 0;
        Config.reset();
        purchaseCount = bonusScore = harvestTotal = weaponsFound = inspectedCount = 0;
        workActions = restActions = turnCounter = bumpCount = loadCount = escapes = inputCount = 0;
        bestPrices = new int[ResourceTable.ITEM_COUNT];
        worstPrices = new int[ResourceTable.ITEM_COUNT];
        bestPriceDays = new byte[ResourceTable.ITEM_COUNT];
        worstPriceDays = new byte[ResourceTable.ITEM_COUNT];
        mapUnlocked = new boolean[STATIONS];
    }

    // ---- clock ----

    public static long getTime() {
        return playTime;
    }

    public static void setPlayTime(long time) {
        playTime = time;
    }

    /** Play time goes on; a running passage (passageTimeLeft) runs down with it. */
    public static void advanceTime(long delta) {
        playTime += delta;
        if (passageTimeLeft > 0) {
            // The passage runs down in the same ms as play time; when it ends its portrait is
            // dropped.
            passageTimeLeft -= (int) delta;
            if (passageTimeLeft <= 0) {
                passageTimeLeft = 0;
                passagePortrait = null;
            }
        }
    }

    public static void registerInput() {
        inputCount++;
    }

    public static Calendar getCalendar() {
        return calendar;
    }

    // ---- story ----

    public static int getStageNumber() {
        return stage;
    }

    public static boolean isStoryComplete() {
        return stage > LAST_STAGE;
    }

    /** The next story step; past the last one, play goes on in free flight. */
    public static void advanceStory() {
        // A story step also counts as an accomplished mission: score, and so rank, goes up.
        score++;
        nextStep();
        promote();
    }

    private static void nextStep() {
        stage++;
        // Cleared so getMission builds the next step's mission.
        storyMission = null;
        // Passing step 44 switches to free flight (mode 1).
        if (stage > LAST_STAGE) {
            mode = 1;
        }
    }

    public static void addJump() {
        jumps++;
    }

    public static boolean isFreeFlight() {
        return mode == 1;
    }

    public static boolean isEndless() {
        return mode == 2;
    }

    public static boolean isNoPlayer() {
        return mode == 3;
    }

    /** The final battle, story step 42: it has no wave of its own, so it is fought with the mission's ships. */
    public static boolean isBossMode() {
        // Only when the mission flown is the story one at step 42.
        return getMission().isStory() && stage == 42;
    }

    /** Missions accomplished. */
    public static int getScore() {
        return score;
    }

    private static void promote() {
        // Rank rises every four missions, capped at 8: score 13 gives rank 3, and 32 or more gives
        // 8.
        int rank = score / 4;
        players[0].rank = rank < 8 ? rank : 8;
        players[0].score = score;
    }

    // ---- money and texts ----

    public static int getFunds() {
        return credits;
    }

    public static void adjustFunds(int delta) {
        credits += delta;
        // Only gains add to earnings; spending never lowers it.
        if (delta > 0) {
            earnings += delta;
        }
    }

    /** Puts value in place of the first occurrence of tag in template. */
    public static String fillTemplate(String template, String value, String tag) {
        // Only the first tag is replaced; a template without the tag comes back unchanged.
        int at = template.indexOf(tag);
        if (at < 0) {
            return template;
        }
        return template.substring(0, at) + value + template.substring(at + tag.length());
    }

    // ---- where the player is ----

    /** The station with the given id; each station exists once per game. */
    public static ItemStore getStation(int id) {
        // Made on first use and kept, so every call with one id returns the same store until reset
        // or restore. id must be 0 to 23.
        if (stations[id] == null) {
            stations[id] = new ItemStore(id);
        }
        return stations[id];
    }

    public static ItemStore getCurrentStore() {
        return currentStore;
    }

    /**
     * Moves the player to the station. Setting the station the player is at again (on leaving it)
     * makes it the startLocation of the flight.
     */
    public static void setCurrentStore(ItemStore store) {
        ItemStore left = currentStore;
        // Setting the station the player is already at makes it the flight's start location.
        if (store == currentStore) {
            startLocation = store;
        }
        currentStore = store;
        sessionStart = playTime;
        int id = store.getStoreId();
        // Ids outside 0 to 23 are not marked as visited.
        if (id >= 0 && id < mapUnlocked.length) {
            mapUnlocked[id] = true;
        }
        // Routes lead to the next station, the previous one and one more: id 5 gives 6, 4 and 38 %
        // 24 = 14; id 0 gives 1, 23 and 3.
        int[] routes = {(id + 1) % STATIONS, (id + STATIONS - 1) % STATIONS, (id * 7 + 3) % STATIONS};
        // Kind 10 to 15, no gate when id % 5 is 4 (ids 4, 9, 14, 19), and tier (tech - 1) * 4 / 5:
        // tech 6 gives tier 4.
        arena = new Arena(10 + id % 6, (store.getTechLevel() - 1) * 4 / 5, store.getOwner(), id % 5 != 4, routes, 10.0F, 136.0F, 10.0F);
        Renderer here = new Renderer(id, store.getName());
        // The second location is null on the first move and when the same station is set again.
        locations = new Renderer[] {here, left == null || left == store ? null : new Renderer(left.getStoreId(), left.getName())};
    }

    public static void setSavePoint(ItemStore store) {
        startLocation = store;
    }

    /** The current location and the one the player came from. */
    public static Renderer[] getLocations() {
        return locations;
    }

    public static Renderer getCurrentLocation() {
        // Only valid once a station has been set.
        return locations[0];
    }

    /**
     * The system around the current station, all of it drawn from the station's id: its kind,
     * tier, owner, whether it has a jump gate and the stations its routes lead to.
     */
    public static Arena getArena() {
        return arena;
    }

    /** The pilot's record. */
    public static Player getPlayer() {
        return players[0];
    }

    /** The record of the faction owning the current station. */
    public static Player getOwnerRecord() {
        // currentStore must be set; owner 0 to 3 reads records 1 to 4.
        return players[1 + currentStore.getOwner()];
    }

    /** Docking fees in percent, per faction: charged while the pilot is hostile to it. */
    public static IntList getDockingFees() {
        int[] fees = new int[FACTIONS];
        for (int i = 0; i < fees.length; i++) {
            int standing = players[0].stats[i];
            // A negative standing costs its size in percent, capped at 100: -30 gives 30, -250
            // gives 100; 0 or more costs nothing.
            fees[i] = standing < 0 ? (standing < -100 ? 100 : -standing) : 0;
        }
        IntList list = new IntList();
        list.setValues(fees);
        return list;
    }

    /** Goods waiting at stations. */
    public static RewardEntry[] getRewards() {
        return rewards;
    }

    public static Market getMarket() {
        return market;
    }

    /** The station's stock is put in order before a trade list is built from it. */
    public static void sortStock() {
        currentStore.sortItems();
    }

    // ---- the ship ----

    public static Equipment getShip() {
        return ship;
    }

    /** The ships parked in the hangar (empty places are null). */
    public static Equipment[] getHangar() {
        return hangar;
    }

    /** The player gets a new ship with the given hull. */
    public static void newShip(int hull) {
        ship = new Equipment(hull);
        shipUnlocked[hull] = true;
    }

    /** The ship as it flies: hull, installed weapons per slot group (0 to 2) and handling. */
    public static Weapons getLoadout() {
        // Two passes: the first counts the weapons (types 0 to 2) per group to size the array, the
        // second copies them in installed order.
        ItemData[] installed = ship.installed();
        int[] counts = new int[3];
        int weapons = 0;
        for (int i = 0; i < installed.length; i++) {
            if (installed[i].getType() <= 2) {
                counts[installed[i].getType()]++;
                weapons++;
            }
        }
        ItemData[] items = new ItemData[weapons];
        weapons = 0;
        for (int i = 0; i < installed.length; i++) {
            if (installed[i].getType() <= 2) {
                items[weapons++] = installed[i];
            }
        }
        int hull = ship.getTypeId();
        // For hull 2 with 10 items the values are 4 % lengths.length, 0, 1, 74, 90 and 448.
        return new Weapons(hull * 2 % Weapons.lengths.length, 0, ship.getCount() / 10, 40 + 12 * hull + ship.getCount(), 100 - 5 * hull, 512 - 32 * hull, counts, items);
    }

    public static Unit[] getCrew() {
        return crew;
    }

    // ---- missions ----

    /** The story steps fought as GameLevel's scripted battles (kind 1); the others are flights (kind 0). */
    private static final int[] BATTLE_STEPS = {0, 1, 4, 7, 14, 16, 21, 24, 25, 26, 28, 29, 36, 38, 40, 41, 42};

    /** The mission flown: when none is set, the story mission of the current step. */
    public static Mission getMission() {
        // A mission set with setMission wins; with none and the story running, the step's mission
        // is built once and cached.
        if (main.isEmpty() && !isStoryComplete()) {
            if (storyMission == null || storyMission.getId() != stage) {
                int kind = 0;
                // kind becomes 1 when the step is in BATTLE_STEPS and stays 0 otherwise.
                for (int i = 0; i < BATTLE_STEPS.length; i++) {
                    kind = BATTLE_STEPS[i] == stage ? 1 : kind;
                }
                // The second value is stage / 4, at most 10: step 9 gives 2, step 42 gives 10.
                storyMission = new Mission(stage, stage / 4 < 10 ? stage / 4 : 10, kind);
                storyMission.setTitle(getStation(0).getName());
            }
            return storyMission;
        }
        return main;
    }

    public static void setMission(Mission mission) {
        main = mission;
    }

    /** The job taken at a bar. */
    public static Mission getJob() {
        return side;
    }

    /** Takes a job (its time limit starts now), or drops it with Mission.NONE. */
    public static void setJob(Mission mission) {
        side = mission;
        if (!mission.isEmpty()) {
            // The start is stored in whole seconds of play time, the same unit as now in
            // findTimedMission.
            mission.setTarget(mission.getTargetStation(), (int) (playTime / 1000L));
        }
    }

    /**
     * At a station (atStation): the job or mission whose target this station is, settled now (done
     * when it arrives in time), or the story step that has no wave of its own. In flight: the
     * first one whose time has run out, which fails. Null when there is none.
     */
    public static Mission findTimedMission(boolean atStation, long elapsed) {
        long now = playTime / 1000L;
        // The job is checked first, so with both due the job settles now and the mission waits for
        // the next call.
        Mission[] slots = {side, getMission()};
        for (int i = 0; i < slots.length; i++) {
            Mission m = slots[i];
            // Empty slots and missions already settled are skipped.
            if (m.isEmpty() || m.getState() != Mission.STATE_OPEN) {
                continue;
            }
            if (m.isStory()) {
                // A story step settles only at a station and only as a flight (kind 0); battle
                // steps (kind 1) are never settled here.
                if (!atStation || m.getKind() != 0) {
                    continue;
                }
                m.setState(Mission.STATE_DONE);
                return m;
            }
            if (atStation && m.getTargetStation() == currentStore.getStoreId()) {
                // Arriving late still settles it, as failed.
                m.setState(m.isOverdue(now) ? Mission.STATE_FAILED : Mission.STATE_DONE);
                return m;
            }
            if (!atStation && m.isOverdue(now)) {
                m.setState(Mission.STATE_FAILED);
                return m;
            }
        }
        return null;
    }

    /** A settled job leaves its slot; a settled story step gives way to the next. */
    public static void closeMission(Mission mission) {
        // Settling the story mission moves to the next step without adding to score.
        if (mission == storyMission) {
            nextStep();
        }
        if (side == mission) {
            side = Mission.NONE;
        }
        if (main == mission) {
            main = Mission.NONE;
        }
    }

    public static void missionAccomplished() {
        score++;
        promote();
    }

    public static void missionFailed() {
        failures++;
    }

    /** The mission flown fails; in free flight, where none is flown, the shared NONE stays open. */
    public static void abortMission() {
        if (!getMission().isEmpty()) {
            getMission().setState(Mission.STATE_FAILED);
        }
        failures++;
    }

    /** Goods of a supply job (kind 11) still to deliver. */
    public static void setStockpile(int amount) {
        stockpile = amount;
    }

    public static int getStockpile() {
        return stockpile;
    }

    /** The passage under way (ItemMenu type 6), or null. */
    public static Object getPassage() {
        // null while no passage runs; otherwise the kind, boxed.
        return passageTimeLeft > 0 ? new Integer(passageKind) : null;
    }

    /** A blueprint (RecipeTable index) is learned or forgotten. */
    public static void setBlueprintLearned(int index, boolean learned) {
        // index must be 0 to 21, the size of unlockedUnits.
        unlockedUnits[index] = learned;
    }

    /** Traffic keeps coming while no mission is flown. */
    public static boolean canRespawn() {
        return !getMission().isActive();
    }

    // ---- escorts ----

    public static String[] getEscortNames() {
        return escortNames;
    }

    public static void setEscortNames(String[] list) {
        escortNames = list;
    }

    public static void addEscape() {
        escapes++;
    }

    // ---- what Transfer saves besides (see GameState.execute) ----

    /** Jumps made. */
    public static int getJumps() {
        return jumps;
    }

    public static int getTurnCounter() {
        return turnCounter;
    }

    public static int getSavedEnergy() {
        return savedEnergy;
    }

    public static int getSavedShield() {
        return savedShield;
    }

    public static int getSavedAmmo() {
        return savedAmmo;
    }

    public static int getPassageTimeLeft() {
        return passageTimeLeft;
    }

    public static int getPassageKind() {
        return passageKind;
    }

    /** Missions failed. */
    public static int getFailures() {
        return failures;
    }

    /** Money earned in all. */
    public static int getEarnings() {
        return earnings;
    }

    public static Reference getLocker() {
        return locker;
    }

    /** The statistics, in the order GameState.execute puts them back. */
    public static IntList getCounters() {
        IntList list = new IntList();
        list.setValues(new int[] {purchaseCount, bonusScore, harvestTotal, weaponsFound, inspectedCount,
                workActions, restActions, bumpCount, loadCount, escapes, inputCount});
        return list;
    }

    public static Player[] getPlayers() {
        return players;
    }

    public static Achievement[] getAchievements() {
        return achievements;
    }

    /** Awards a medal level, or raises the one awarded before. */
    static void award(int medal, int level, int value) {
        // An existing medal gets level and value overwritten as given, even with a lower level.
        for (int i = 0; achievements != null && i < achievements.length; i++) {
            if (achievements[i].id == medal) {
                achievements[i].level = level;
                achievements[i].value = value;
                return;
            }
        }
        int length = achievements == null ? 0 : achievements.length;
        // A new medal grows the array by one; medals stay in the order they were first awarded.
        Achievement[] list = new Achievement[length + 1];
        if (length > 0) {
            System.arraycopy(achievements, 0, list, 0, length);
        }
        list[length] = new Achievement(medal, null, value, level);
        achievements = list;
    }

    /** What the medals measure, in MedalData's order. */
    static int[] measures() {
        int visited = 0;
        for (int i = 0; i < mapUnlocked.length; i++) {
            if (mapUnlocked[i]) {
                visited++;
            }
        }
        // The order must match MedalData. Index 13 is whole hours played: 5,400,000 ms gives 1.
        return new int[] {credits, earnings, stage, score, purchaseCount, bonusScore, harvestTotal,
                weaponsFound, inspectedCount, workActions, restActions, jumps, visited,
                (int) (playTime / 3600000L), escapes, bumpCount};
    }

    /** Puts a loaded game in play (GameState.execute). */
    static void restore(GameState state) {
        jumps = state.jumps;
        turnCounter = state.turnCounter;
        playTime = state.playTime;
        score = state.score;
        savedEnergy = state.savedEnergy;
        savedShield = state.savedShield;
        savedAmmo = state.savedAmmo;
        stockpile = state.stockpile;
        passageTimeLeft = state.passageTimeLeft;
        passagePortrait = null;
        stage = state.stage;
        // Cleared so getMission builds the mission of the loaded step.
        storyMission = null;
        main = state.main;
        side = state.side;
        passageKind = state.passageKind;
        failures = state.failures;
        earnings = state.earnings;
        // Stations are emptied before the move, so the loaded station is built fresh;
        // startLocation is set after it, as setCurrentStore alone does not set it.
        stations = new ItemStore[STATIONS];
        currentStore = null;
        setCurrentStore(getStation(state.stationId));
        startLocation = currentStore;
        // Read in getCounters' order; turnCounter is not among them and comes from its own field.
        int[] counters = state.counters.toArray();
        purchaseCount = counters[0];
        bonusScore = counters[1];
        harvestTotal = counters[2];
        weaponsFound = counters[3];
        inspectedCount = counters[4];
        workActions = counters[5];
        restActions = counters[6];
        bumpCount = counters[7];
        loadCount = counters[8];
        escapes = counters[9];
        inputCount = counters[10];
        locker = state.locker;
        hangar = state.hangar;
        ship = state.ship;
        players = state.players;
        achievements = state.achievements;
        crew = state.crew;
        savedTime = state.savedTime;
        timestamp = state.timestamp;
        // The session restarts at the loaded play time.
        sessionStart = playTime;
        // Rank is worked out again from the loaded score.
        promote();
    }
}
