package unnamed;

/**
 * Moves a value from a start to a target over a fixed time; the offers carousel turns its camera
 * with two of these.
 */
public final class Tween {
    private static final int DURATION = 400;
    private int from;
    private int to;
    private int elapsed;

    public Tween(int from, int to) {
        setTarget(from, to);
    }

    public final void setTarget(int from, int to) {
        this.from = from;
        this.to = to;
        this.elapsed = 0;
    }

    public final void advance(int delta) {
        this.elapsed += delta;
        // Clamped, so the value rests at the target however long advance goes on.
        if (this.elapsed > DURATION) {
            this.elapsed = DURATION;
        }
    }

    public final int value() {
        // In long, since the distance times up to 400 can pass the int range; 0 to 1000 after 100
        // ms gives 250.
        return this.from + (int) ((long) (this.to - this.from) * this.elapsed / DURATION);
    }
}
