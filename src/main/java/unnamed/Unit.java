/*
 * Holds one person's record: stats fixed at construction, a few set later through setters, and
 * state flags. Health starts at 100 and recover restores it. getStatus folds the alive and ready
 * flags into 1 or 0. The public name, unitClass and text fields are read and written directly, so
 * getName and getUnitClass return whatever was last stored there.
 */
package unnamed;

/**
 * A person: a mission's client (Mission.getLeader), its target, or a crew member
 * (Codec.getCrew), whose type id is the item type that stands for it. data holds the packed
 * portrait (Draw.decodeFrames).
 */
public final class Unit {
    /**
     * Zero until setId is called, since the constructor does not take it.
     */
    private int id;
    private int typeId;
    private int rank;
    private int health;
    private int attack;
    private int defense;
    private int speed;
    private int armor;
    private int cost;
    private int weight;
    private int power;
    private int level;
    private boolean alive;
    private boolean visible;
    /**
     * False until setReady(true), and getStatus needs both this and alive.
     */
    private boolean ready;
    private boolean revealed;
    private byte[] data;
    private String label;
    private String title;
    private Mission mission;

    /** The unit class of the ship the unit flies. */
    public int unitClass;
    public boolean deployed;
    public boolean hidden;
    public String name;
    public String description;
    public String note;
    public String tag;

    /**
     * The arguments come in this order, so swapped ints such as level and speed still compile;
     * type is stored as typeId. Defense, armor and weight stay 0 until setDefense and setStats.
     */
    public Unit(int attack, String name, int power, int level, int speed, boolean alive, int type, int rank, int cost) {
        this.attack = attack;
        this.name = name;
        this.power = power;
        this.level = level;
        this.speed = speed;
        this.alive = alive;
        this.typeId = type;
        this.rank = rank;
        this.cost = cost;
        // Every unit starts at full health (100), the same value recover restores.
        this.health = 100;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getTypeId() {
        return this.typeId;
    }

    public final int getRank() {
        return this.rank;
    }

    public final int getHealth() {
        return this.health;
    }

    public final void setHealth(int health) {
        this.health = health;
    }

    public final int getAttack() {
        return this.attack;
    }

    public final int getDefense() {
        return this.defense;
    }

    public final void setDefense(int defense) {
        this.defense = defense;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getArmor() {
        return this.armor;
    }

    public final int getCost() {
        return this.cost;
    }

    public final int getWeight() {
        return this.weight;
    }

    public final int getPower() {
        return this.power;
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Also replaces the cost passed to the constructor.
     */
    public final void setStats(int armor, int weight, int cost) {
        this.armor = armor;
        this.weight = weight;
        this.cost = cost;
    }

    public final boolean isAlive() {
        return this.alive;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final boolean isRevealed() {
        return this.revealed;
    }

    public final void setRevealed(boolean revealed) {
        this.revealed = revealed;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the public name field, so a direct write to name shows here too.
     */
    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final Mission getMission() {
        return this.mission;
    }

    public final void setMission(Mission mission) {
        this.mission = mission;
    }

    /** The ship class the unit flies (GameLevel spawns its target with it). */
    public final int getUnitClass() {
        return this.unitClass;
    }

    /** 1 while the unit is alive and ready for duty, else 0. */
    public final int getStatus() {
        // A unit that is alive but not ready gives 0, and so does a new unit until setReady(true)
        // is called.
        return this.alive && this.ready ? 1 : 0;
    }

    /** Heals the unit back to full health. */
    public final void recover() {
        // Sets alive as well as health, so a dead unit counts as alive again; ready and the other
        // flags are left as they were.
        this.alive = true;
        this.health = 100;
    }
}
