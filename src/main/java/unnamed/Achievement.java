package unnamed;

/**
 * A medal the player was awarded: the medal's index (id), its level, the value that earned it
 * and an optional title.
 */
public final class Achievement {
    /**
     * id is the medal index; Codec.award looks a medal up by it to update it instead of adding
     * another.
     */
    public int id;
    public String title;
    public int value;
    public int level;

    public Achievement(int id, String title, int value, int level) {
        this.id = id;
        this.title = title;
        this.value = value;
        this.level = level;
    }
}
