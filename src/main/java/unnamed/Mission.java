package unnamed;

/**
 * A mission: the story mission of the current step, or a job taken at a bar. A job has a client
 * (the leader), a target station, the play-time second it was taken (takenAt) and a time limit in
 * seconds (0 for none). Its state is STATE_OPEN, STATE_DONE or STATE_FAILED. Kinds: 0 carry
 * goods, 1 fight raiders, 3 and 5 trade, 8 fetch an item, 11 supply a station, 12 escort a ship;
 * a story mission's kind is that of its step.
 */
public final class Mission {
    public static final int STATE_OPEN = -1;
    public static final int STATE_DONE = 0;
    public static final int STATE_FAILED = 1;

    /** No mission: empty, id -1. */
    public static final Mission NONE = new Mission(-1, 0, -1);

    private final int id;
    private String name;
    private String title;
    private String description;
    private final boolean story;
    private byte[] data;
    private int amount;
    private int timeLimit;
    private int intensity;
    private int kind;
    private int price;
    private int targetStation;
    private int takenAt;
    private int state = STATE_OPEN;
    private boolean active;
    private Unit leader;

    private final int unitClass;
    private final int itemId;
    private SpawnInfo contract;
    private SpawnInfo[] conditions = new SpawnInfo[0];
    private boolean accepted;
    private boolean briefed;
    private Unit target;

    /** A story mission: everything else follows from its id. */
    public Mission(int id, int intensity, int kind) {
        this.id = id;
        // Only a non-negative id makes a story mission.
        this.story = id >= 0;
        this.intensity = intensity;
        this.kind = kind;
        // The faction cycles through 0 to 3 with the story id.
        this.unitClass = id < 0 ? 0 : id % 4;
        // A story mission always carries item 116.
        this.itemId = 116;
    }

    public Mission(int id, String name, byte[] data, int amount, int intensity, int kind, int price) {
        this.id = id;
        this.story = false;
        this.name = name;
        this.data = data;
        this.amount = amount;
        this.intensity = intensity;
        this.kind = kind;
        this.price = price;
        // the client's faction and the item a fetch job brings follow from the id
        this.unitClass = (id * 7 + kind) % 4;
        // For a non-negative id this is 52 to 115. Example: id 10, amount 3: 133 % 64 = 5 gives
        // item 57.
        this.itemId = 52 + (id * 13 + amount) % 64;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean isEmpty() {
        return this.id == -1;
    }

    public final String getName() {
        return this.name;
    }

    /** The name of the target: the station a job leads to, or the story step's target. */
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final boolean isStory() {
        return this.story;
    }

    /** The client's packed portrait. */
    public final byte[] getData() {
        return this.data;
    }

    /** The number of goods or units the job is about. */
    public final int getAmount() {
        return this.amount;
    }

    public final int getTimeLimit() {
        return this.timeLimit;
    }

    public final void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    /** Difficulty, 0 to 10. */
    public final int getIntensity() {
        return this.intensity;
    }

    public final int getKind() {
        return this.kind;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    /** The pay: handed over when the mission is done (kind 12 pays on taking it). */
    public final int getPrice() {
        return this.price;
    }

    public final int getTargetStation() {
        return this.targetStation;
    }

    public final int getTakenAt() {
        return this.takenAt;
    }

    public final void setTarget(int targetStation, int takenAt) {
        this.targetStation = targetStation;
        this.takenAt = takenAt;
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    /** The mission has a part to fly: GameLevel spawns its opponents. */
    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final Unit getLeader() {
        return this.leader;
    }

    public final void setLeader(Unit unit) {
        this.leader = unit;
        if (unit != null) {
            // The unit is pointed back at this mission, so they refer to each other.
            unit.setMission(this);
        }
    }

    public final boolean isDone() {
        return this.state == STATE_DONE;
    }

    public final boolean isFailed() {
        return this.state == STATE_FAILED;
    }

    /** There is a mission, and it is still open. */
    public final boolean isAvailable() {
        // NONE is never available, whatever its state.
        return this.id != -1 && this.state == STATE_OPEN;
    }

    /** A story mission fought as a scripted battle (GameLevel's waves). */
    public final boolean isCombat() {
        // Story steps of kind 0 and 8 (carry and fetch) are not battles.
        return this.story && this.kind != 0 && this.kind != 8;
    }

    /** The last story mission: finishing it ends the game. */
    public final boolean isFinal() {
        return this.story && this.id >= Codec.LAST_STAGE;
    }

    /** The mission has a briefing to show during flight, not shown yet. */
    public final boolean hasBriefing() {
        // A job without a leader has no briefing.
        return !this.briefed && (this.story || this.leader != null);
    }

    final void setBriefed() {
        this.briefed = true;
    }

    /** A fetch job that brings a weapon. */
    public final boolean isWeapon() {
        return this.kind == 8 && this.itemId < 52;
    }

    /** The item type a fetch job brings. */
    public final int getItemId() {
        return this.itemId;
    }

    /** The faction of the client; its rivals are the opponents. */
    public final int getUnitClass() {
        return this.unitClass;
    }

    /** The number of ships the player has to meet. */
    public final int getCount() {
        return 1 + this.amount;
    }

    /** The ship an escort job protects: the client's own, of the client's faction. */
    public final Unit getTarget() {
        if (this.target == null) {
            // Made once and kept. It takes the leader's name at that moment, or the mission name
            // when there is no leader; later renames do not reach it.
            this.target = new Unit(0, this.leader != null ? this.leader.name : this.name, 0, this.intensity, 0, true, 0, 0, 0);
            this.target.unitClass = this.unitClass;
        }
        return this.target;
    }

    /** The bar offer the job was taken from. */
    public final SpawnInfo getContract() {
        return this.contract;
    }

    public final void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public final void addCondition(SpawnInfo condition) {
        // Grows by one per call; adding the same condition twice lists it twice.
        SpawnInfo[] list = new SpawnInfo[this.conditions.length + 1];
        System.arraycopy(this.conditions, 0, list, 0, this.conditions.length);
        list[this.conditions.length] = condition;
        this.conditions = list;
    }

    /**
     * Takes the job from a bar offer: the offer's person becomes the client.
     */
    public final void apply(SpawnInfo entry) {
        this.contract = entry;
        if (this.leader != null) {
            this.leader.name = entry.getName();
            this.leader.setDescription(entry.getDescription());
        }
        // The state goes back to open, even after done or failed.
        this.state = STATE_OPEN;
        if (this.kind == 12) {
            // Paid on every call, so applying a kind 12 job twice pays twice.
            Codec.adjustFunds(this.price);
        }
    }

    /** The time limit has run out by play time seconds. */
    final boolean isOverdue(long seconds) {
        // Example: taken at 100 with a limit of 600, it is overdue from second 701 on. A limit of
        // 0 and a closed mission are never overdue.
        return this.timeLimit > 0 && this.state == STATE_OPEN && seconds - this.takenAt > this.timeLimit;
    }
}
