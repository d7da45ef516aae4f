package unnamed;

/**
 * One row of the medal list: the medal's index (its name is text 745 + index) and the sprite
 * frame of medals.png, which is the medal's level (0 = not earned).
 */
public final class MedalEntry {
    public int index;
    public int frame;

    public MedalEntry(int index, int level) {
        this.index = index;
        // The level doubles as the frame, so frame 0 is the not-earned picture.
        this.frame = level;
    }
}
