package unnamed;

/**
 * A medal the player was awarded: the medal's index (id), its level (count), the value that
 * earned it (progress) and an optional title.
 */
public final class Achievement {
    public int id;
    public String title;
    public int progress;
    public int count;

    public Achievement(int id, String title, int progress, int count) {
        this.id = id;
        this.title = title;
        this.progress = progress;
        this.count = count;
    }
}
