package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Picks what lies in front of the player's ship: the actor closest to the line of flight within a
 * narrow cone (selected), the arrival gate to dock with when the ship points at it from near by
 * (dockTarget), the asteroid in mining reach, and the mission's waypoint. It marks them over the
 * flight view, and in the map view draws the system from above instead.
 */
public final class TargetSelector implements InputListener {
    /**
     * Compared squared; only actors within this distance can be selected.
     */
    private static final int SELECT_RANGE = 100000;
    /** Cosine of the widest angle off the line of flight (4096 = 1.0), about 14 degrees. */
    private static final int SELECT_CONE = 3975;
    /**
     * To dock, the gate must be this near and also within SELECT_CONE.
     */
    private static final int DOCK_RANGE = 30000;
    private static final int MINING_RANGE = 5000;
    /** The ship counts as at the waypoint this near; the path then moves on to its next point. */
    private static final int WAYPOINT_REACH = 3000;
    /** Half the map's width shows this far. */
    private static final int MAP_RANGE = 120000;

    /** The actor in front of the ship, or null. */
    public Actor selected;
    /** The ship's target as marked on screen. */
    public Actor highlighted;
    /** The gate the ship may dock with now, or null. */
    public Actor dockTarget;

    private GameLevel level;
    private Scene3D camera;
    private boolean map;
    private Vector3 shipPosition = new Vector3();
    private Vector3 forward = new Vector3();
    private Vector3 heading = new Vector3();
    /**
     * Scratch vectors reused every frame. point is overwritten by distance callers, facing and
     * mark, so nothing in it lasts past the next call.
     */
    private Vector3 point = new Vector3();

    public TargetSelector(GameLevel level) {
        this.level = level;
    }

    public final void viewChanged(int view) {
        // Switching views drops the selection and the dock target until the next update picks them
        // again.
        this.map = view == InputHandler.VIEW_MAP;
        this.selected = null;
        this.dockTarget = null;
    }

    /** The location a dock at the arrival gate leads to: the one the player came from. */
    public final int getLocationIndex() {
        Renderer[] locations = Codec.getLocations();
        // Index 1 first, else index 0, else 0.
        if (locations != null && locations[1] != null) return locations[1].getId();
        return locations != null && locations[0] != null ? locations[0].getId() : 0;
    }

    /** The current point of the mission's flight path, or null. */
    public final Vector3 getWaypoint() {
        Path path = this.level.getFlightPath();
        return path != null ? path.getPoint() : null;
    }

    public final void update(Stats stats, Scene3D camera, InputHandler input, HudPanel hud, int delta) {
        this.camera = camera;
        Model ship = input.getShip();
        ship.getPosition(this.shipPosition);
        this.forward.setPosition(0, 0, 4096);
        this.forward.applyRotation(ship.getOrientation());
        InputState player = this.level.getPlayer();
        this.highlighted = player.hasTarget() ? player.getTarget() : null;
        Path path = this.level.getFlightPath();
        // Reaching the waypoint moves the path on by one point per frame.
        if (path != null && distance(path.getPoint()) < (long) WAYPOINT_REACH * WAYPOINT_REACH) path.next();
        Actor[] allies = this.level.getAllies();
        // allies has the station at 0, the arrival gate at 2 and the wandering ship at 3, so it
        // needs at least four entries.
        Actor gate = allies != null ? allies[2] : null;
        this.dockTarget = !this.map && gate != null && distance(gate.getPosition(this.point)) < (long) DOCK_RANGE * DOCK_RANGE && facing(gate) >= SELECT_CONE ? gate : null;
        // Set in the map view as well.
        hud.setAsteroid(nearest(this.level.getDebris(), MINING_RANGE));
        if (this.map) {
            this.selected = null;
            return;
        }
        // Actors, then debris, then the station and the ship; a later candidate wins only if it
        // lies strictly more in front.
        Actor best = pick(this.level.getActors(), null);
        best = pick(this.level.getDebris(), best);
        if (allies != null) {
            // the station and the wandering ship; the gates are reached through the info menu
            Actor[] targets = { allies[0], allies[3] };
            best = pick(targets, best);
        }
        this.selected = best;
    }

    /** The best of actors in front of the ship, or the one so far. */
    private Actor pick(Actor[] actors, Actor best) {
        if (actors == null) return best;
        // Starting just below SELECT_CONE means only actors with a facing of at least SELECT_CONE
        // can win.
        long bestFacing = best != null ? facing(best) : SELECT_CONE - 1;
        for (int i = 0; i < actors.length; i++) {
            Actor actor = actors[i];
            if (!isShown(actor) || distance(actor.getPosition(this.point)) > (long) SELECT_RANGE * SELECT_RANGE) continue;
            long f = facing(actor);
            if (f > bestFacing) {
                bestFacing = f;
                best = actor;
            }
        }
        return best;
    }

    private Actor nearest(Actor[] actors, int range) {
        Actor found = null;
        long best = (long) range * range;
        for (int i = 0; actors != null && i < actors.length; i++) {
            if (!isShown(actors[i])) continue;
            long d = distance(actors[i].getPosition(this.point));
            // Strict <, so the first of equal distances wins and one at exactly range is left out.
            if (d < best) {
                best = d;
                found = actors[i];
            }
        }
        return found;
    }

    private static boolean isShown(Actor actor) {
        return actor != null && actor.isEnabled() && !actor.body.isDead() && !actor.body.isHidden();
    }

    /** Squared distance from the ship. */
    private long distance(Vector3 p) {
        long dx = p.x - this.shipPosition.x;
        long dy = p.y - this.shipPosition.y;
        long dz = p.z - this.shipPosition.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Cosine of the angle between the line of flight and the way to the actor (4096 = 1.0). */
    private long facing(Actor actor) {
        actor.getPosition(this.point);
        this.point.subtract(this.shipPosition);
        // After normalizing, point is 4096 long, so the shifted dot product is the cosine:
        // straight ahead gives 4096, at right angles 0.
        this.point.normalize();
        return ((long) this.point.x * this.forward.x + (long) this.point.y * this.forward.y + (long) this.point.z * this.forward.z) >> 12;
    }

    /** Marks the selection, the target, the dock and the waypoint; the map view shows the system. */
    public final void draw(HudPanel hud) {
        if (this.map) {
            drawMap();
            return;
        }
        Graphics g = Game.graphics;
        int cx = Game.screenWidth / 2;
        int cy = Game.screenHeight / 2;
        g.setColor(Hud.BORDER);
        // A crosshair of four 5-pixel strokes, leaving a 3-pixel gap round the centre.
        g.drawLine(cx - 6, cy, cx - 2, cy);
        g.drawLine(cx + 2, cy, cx + 6, cy);
        g.drawLine(cx, cy - 6, cx, cy - 2);
        g.drawLine(cx, cy + 2, cx, cy + 6);
        // The sizes nest, so an actor that is selected, targeted and dockable shows three
        // brackets.
        mark(this.selected, 0xFFFFFF, 8);
        mark(this.highlighted, 0xFF7700, 11);
        mark(this.dockTarget, 0x00FF00, 14);
        Vector3 waypoint = getWaypoint();
        if (waypoint != null && this.camera != null) {
            this.point.setPosition(waypoint.x, waypoint.y, waypoint.z);
            // toScreen writes the screen coordinates into point and returns false when it will not
            // place it.
            if (this.camera.toScreen(this.point)) {
                g.setColor(0xFF7700);
                g.drawRect(this.point.x - 2, this.point.y - 2, 4, 4);
            }
        }
        if (this.selected != null && this.selected.name != null) {
            TextRenderer.drawString(this.selected.name, cx, cy + 16, 0, 24);
        }
    }

    /** Brackets an actor at its place on screen. */
    private void mark(Actor actor, int color, int size) {
        if (actor == null || this.camera == null) return;
        actor.getPosition(this.point);
        if (!this.camera.toScreen(this.point)) return;
        Graphics g = Game.graphics;
        g.setColor(color);
        int x = this.point.x - size;
        int y = this.point.y - size;
        int s = size * 2;
        // Corner ticks 4 pixels long; size 8 gives a 16-pixel box.
        g.drawLine(x, y, x + 4, y);
        g.drawLine(x, y, x, y + 4);
        g.drawLine(x + s, y, x + s - 4, y);
        g.drawLine(x + s, y, x + s, y + 4);
        g.drawLine(x, y + s, x + 4, y + s);
        g.drawLine(x, y + s, x, y + s - 4);
        g.drawLine(x + s, y + s, x + s - 4, y + s);
        g.drawLine(x + s, y + s, x + s, y + s - 4);
    }

    /** The system from above in a round window, the ship in the middle and its line of flight up. */
    private void drawMap() {
        Graphics g = Game.graphics;
        int cx = Game.screenWidth / 2;
        int cy = Game.screenHeight / 2;
        // A 4-pixel margin; a 176 x 208 screen gives radius 84.
        int radius = Math.min(cx, cy) - 4;
        g.setColor(0);
        g.fillArc(cx - radius, cy - radius, radius * 2, radius * 2, 0, 360);
        g.setColor(Hud.BORDER);
        // Flattened onto the x-z plane, since the map is seen from above.
        this.heading.setPosition(this.forward.x, 0, this.forward.z);
        this.heading.normalize();
        // A ship pointing straight up or down has no flat heading, so +z is used.
        if (this.heading.x == 0 && this.heading.z == 0) this.heading.setPosition(0, 0, 4096);
        g.drawArc(cx - radius, cy - radius, radius * 2, radius * 2, 0, 360);
        // Later layers draw on top: debris, actors, allies, waypoint, target, then the ship.
        plot(this.level.getDebris(), 0x808080, radius);
        plot(this.level.getActors(), 0xFF3030, radius);
        plot(this.level.getAllies(), 0xFFFFFF, radius);
        Vector3 waypoint = getWaypoint();
        if (waypoint != null) dot(waypoint, 0xFF7700, radius);
        if (this.highlighted != null) dot(this.highlighted.getPosition(this.point), 0xFF7700, radius);
        g.setColor(0x00FF00);
        g.fillTriangle(cx, cy - 4, cx - 3, cy + 3, cx + 3, cy + 3);
    }

    private void plot(Actor[] actors, int color, int radius) {
        for (int i = 0; actors != null && i < actors.length; i++) {
            if (!isShown(actors[i])) continue;
            // friendly ships are green, hostile ones red
            int c = color == 0xFF3030 && !actors[i].body.isLocked() ? 0x30FF30 : color;
            dot(actors[i].getPosition(this.point), c, radius);
        }
    }

    /** A dot at the place of p, turned so the ship's line of flight points up. */
    private void dot(Vector3 p, int color, int radius) {
        long dx = p.x - this.shipPosition.x;
        long dz = p.z - this.shipPosition.z;
        // the line of flight on the plane; the screen's right is its cross product with up
        long fx = this.heading.x;
        long fz = this.heading.z;
        // With heading +z, a point 12000 ahead gives ahead 12000 and is drawn radius / 10 above
        // the centre.
        long ahead = (dx * fx + dz * fz) >> 12;
        // With heading +z, a point 12000 along +x gives side 12000 and is drawn radius / 10 left
        // of the centre.
        long side = (dx * fz - dz * fx) >> 12;
        int x = Game.screenWidth / 2 - (int) (side * radius / MAP_RANGE);
        int y = Game.screenHeight / 2 - (int) (ahead * radius / MAP_RANGE);
        Game.graphics.setColor(color);
        Game.graphics.fillRect(x - 1, y - 1, 3, 3);
    }

    public final void dispose() {
        this.level = null;
        this.selected = null;
        this.highlighted = null;
        this.dockTarget = null;
        this.camera = null;
    }
}
