/*
 * Builds one level of a space flight game and drives it frame by frame. loadLevel reads the
 * profile, arena, loadout, mission and wave number from Codec and fills the fields the rest of the
 * class shares: the allies, debris and actors arrays, the paths, the two gauges, the projectile
 * and gun effect models, the hints and the objectives. A fresh level needs two loadLevel calls,
 * one that lays out the world and the player and one that spawns, arms and links the actors. After
 * that, update advances the flash fade, the actor timers and the effects, and render or
 * renderSimple draw the background, sky, effects and every actor. Projectiles, guns and most
 * spawned objects are attached to the level; recordKill, onUnitLost, turnHostile and triggerAlarm
 * are the public hooks that change its counters, flash and hints, and dispose releases the level
 * and resets the load step.
 */
package unnamed;

/** Level: gameplay renderer, loads the level, handles stinger flash effects and level win/lose states. */
public final class GameLevel
{

    /**
     * Selects what loadLevel builds: 3 builds the player and gameplay actors, while 4 and 23 skip
     * the allies and take the scenery branch of spawnScenery. After scenery is spawned the field
     * is set to 3, so a later reload takes the gameplay branches.
     */
    private int mode;
    /**
     * Set only by spawnDebris, around the same seeded center as spawnCenter; isInSpawnZone reads
     * it, so that method needs spawnDebris to have run first.
     */
    private Zone spawnZone;

    // Decoration slots as x, y, z triples
    private final int[] slotPositions = new int[] { 630, 0, 175,
                                                    1570, 0, 340,
                                                    1024, 0, 600,
                                                    1260, 0, 650,
                                                    880, 0, 950
    };

    // Level data
    private Vector3 spawnCenter;
    /**
     * Holds the same seeded coordinates as spawnCenter and is handed out by getAnchor.
     */
    private Point3 anchor;
    /**
     * Loaded once with model id 9991 and kept across reloads and dispose; render and renderSimple
     * draw it right after the background fill.
     */
    private Model skyModel;
    /**
     * Gauge given to projectiles of effect kinds 0 to 3 and 8 and to every gun mountGuns builds;
     * kinds 4 to 7 use flashGauge instead.
     */
    private Gauge gauge;
    private Gauge flashGauge;
    /**
     * One model per createProjectile call, appended in call order; render draws them, update casts
     * each to Updatable, and prepareRender resets those that are FlashEffect.
     */
    private Model[] effects;
    /**
     * One model per gun made by mountGuns, sized by its counting pass so each slot is filled.
     */
    private Model[] gunEffects;
    private Backdrop backdrop;
    /**
     * Built only when mode is 3; it stays null in other modes and also when the loadout block
     * throws before the InputState is assigned.
     */
    private InputState player;
    /**
     * spawnMissionActors lays this out in index ranges of ground, far, air, wing and support
     * actors, in that order; update relies on the counts below to find those ranges again. Named
     * actors are appended after whatever a spawner put here.
     */
    private Actor[] actors;
    /**
     * Fifty asteroids; the first half cluster near 0, 0, 20000 and the second half near the seeded
     * spawn center, and some spawners take positions from specific halves.
     */
    private Actor[] debris;
    /**
     * Four slots: 0 holds a PlayerShip unless there is no player, 1 and 2 hold Escort objects
     * (slot 1 only in an open arena), and 3 holds a Ship unless boss mode is on. isNearStation
     * reads slot 0, isNearGate slot 1, and several waves read slot 3.
     */
    private Actor[] allies;
    private Path flightPath;
    private Path altPath;
    private Path routePath;
    private TriggerCondition[] hints;
    /**
     * Set to the actor count when loading finishes and lowered by one in recordKill and
     * onUnitLost.
     */
    private int activeCount;
    private int pendingCount;
    /**
     * Set to the debris count when loading finishes and lowered by one in consumeReserve.
     */
    private int reserveCount;
    /**
     * Counts recordKill calls since the last finished load.
     */
    private int hitCount;
    /**
     * kills is reset at the end of each load; playerKills and escapes are raised by recordKill and
     * are not reset by loadLevel.
     */
    public int kills;
    public int playerKills;
    public int escapes;
    public Level objective;
    public Level secondaryObjective;
    /**
     * Assigned only for mission kind 7, where it becomes 121000.
     */
    private int scoreTarget;
    /**
     * Counts loadLevel calls; it decides which of the two loading stages runs and is reset to 0 by
     * dispose.
     */
    private int loadStep;
    private boolean loaded;
    /**
     * Running offset along the gate spline; after gate placement it becomes the player's starting
     * yaw in the intro, and 0 otherwise.
     */
    private int routeOffset;
    private boolean finished;
    public static float WORLD_W;
    public static float WORLD_H;
    public static float WORLD_D;
    public static int CELL_W;
    public static int CELL_H;
    public static int CELL_D;
    /**
     * The background colour, read by render and renderSimple, used as the base of the flash
     * colours and as the floor the flash fades down to.
     */
    public static int bgRed;
    public static int bgGreen;
    public static int bgBlue;
    /**
     * Kept as floats so the per-frame fade in update can shrink them by fractions without rounding
     * to a fixed step.
     */
    private float flashRed;
    private float flashGreen;
    private float flashBlue;
    /**
     * Milliseconds left in the current flash; update subtracts each frame's delta and stops the
     * flash once it drops below zero.
     */
    private int flashTime;
    private int flashDuration;
    private boolean flashing = false;
    /**
     * Type of the latest flash; a type of 3 or more protects itself from being replaced during its
     * first half.
     */
    private int flashType;
    /**
     * These four counts size the index ranges that spawnMissionActors writes and that update reads
     * to find ground, far, air and wing actors; they keep their last values when another spawner
     * builds the actors.
     */
    private int groundCount;
    private int farCount;
    private int airCount;
    private int wingCount;
    /**
     * Milliseconds since the last reposition of class 9 actors; fires every 40000 ms for veteran
     * profiles or endless play.
     */
    private int veteranTimer;
    /**
     * regroupTimer fires every 40000 ms and patrolTimer every 20000 ms, both counted only while
     * the mission is absent or active.
     */
    private int regroupTimer;
    private int patrolTimer;
    private Path wingPath;
    /**
     * Number of regroup ticks in which wing actors surged ahead; update allows at most two per
     * load.
     */
    private int surgeCount;
    /**
     * Each flag lets its stinger play once per load; loadLevel resets both when loading finishes.
     */
    private boolean alarmPlayed;
    private boolean stingerPlayed;
    public static boolean showIntro = false;
    public static boolean hardMode = false;
    /**
     * Carries the convoy's health into wave 41, where the lead aircraft starts with it.
     */
    public static int convoyHealth;
    public static Renderer course;
    public static boolean paused = false;
    // Flags of the flight screen (GameScreen reads and writes them).
    public static boolean bossPending = false;
    public static boolean arrived = false;
    public static boolean needsSave = false;
    /**
     * Scratch vector reused for gate spline sampling and position reads; spawnMissionActors may
     * replace it with the object returned by the player's getPosition.
     */
    private Vector3 focusPoint = new Vector3();

    /** Create level in full gameplay mode. */
    public GameLevel()
    {
        // The default mode 3 builds the full gameplay level with the player.
        this(3);
    }

    /**
     * Create level.
     *
     * @param mode level mode.
     */
    public GameLevel(int mode)
    {
        // loadStep 0 and loaded false make the next loadLevel call run the world-building stage
        // first.
        this.mode = mode;
        this.loadStep = 0;
        this.loaded = false;
    }

    /** Enable intro placement of the player. */
    public static void enableIntro()
    {
        showIntro = true;
    }

    /**
     * Load the level step by step.
     *
     * @return true once the level is loaded.
     */
    public final boolean loadLevel()
    {
        // The body runs on the first call and again whenever a finished load is repeated,
        // rebuilding paths, objectives, gauges, effects and allies; the sky model is kept across
        // reloads.
        if (this.loadStep == 0 || this.loaded)
        {
            this.flightPath = null;
            this.routePath = null;
            this.altPath = null;
            this.secondaryObjective = null;
            this.objective = null;
            this.effects = null;
            // Both gauges are rebuilt with the same arguments on every load; createProjectile
            // decides which one each projectile reports to.
            this.gauge = new Gauge(ModelLoader.loadTexture(1), 33, 225, 63, 255, 10, 700, 100, 500);
            this.flashGauge = new Gauge(ModelLoader.loadTexture(1), 33, 225, 63, 255, 10, 700, 100, 500);

            if (this.skyModel == null)
            {
                this.skyModel = ModelLoader.loadModel(9991);
            }

            // Modes 23 and 4 skip this whole block, so allies, the gate placement and the
            // routeOffset update are not touched in those modes.
            if (this.mode != 23 && this.mode != 4)
            {
                // The extra ship is enabled for hard mode, veteran profiles or endless play, but
                // it is forced off past wave 42.
                boolean shipEnabled = hardMode || Codec.getCurrentStore().isVeteran() || Codec.isEndless();
                if (Codec.getStageNumber() > 42)
                {
                    shipEnabled = false;
                }

                // Slot 0 is filled from the current profile unless the game runs with no player,
                // in which case isNearStation always reports false.
                this.allies = new Actor[4];
                if (Codec.isNoPlayer())
                {
                    this.allies[0] = null;
                }
                else
                {
                    this.allies[0] = new PlayerShip(Codec.getCurrentStore());
                }

                // Starts as a copy of the focus point, so without a profile both gates take that
                // position unchanged.
                Vector3 gatePos = new Vector3(this.focusPoint);
                this.routeOffset = 0;
                // Seeding from the profile makes the gate route offsets repeat for the same
                // profile; with no profile the seed is -1. The clock reseed afterwards restores
                // varied randomness for the rest of the load.
                Game.random.setSeed(Codec.getCurrentStore() != null ? Codec.getCurrentStore().getStoreId() << 1 : -1L);

                // Only slots 1 and 2 are filled here; gate 1 needs an arena that exists and is
                // open, and gate 2 is always built.
                for (int i = 1; i < 3; ++i)
                {
                    if (i == 1 && (Codec.getArena() == null || !Codec.getArena().isOpen()))
                    {
                        this.allies[i] = null;
                    }
                    else
                    {
                        if (Codec.getCurrentStore() != null)
                        {
                            if (i == 0)
                            {
                                this.routeOffset = Codec.getCurrentStore().getName().length() + Codec.getCurrentStore().getTechLevel() * 3;
                                this.routeOffset = this.routeOffset % 16 << 8;
                            }
                            else
                            {
                                // Each gate moves the offset by 250 to 749 in a random
                                // direction, so gates sit on different points of the spline.
                                this.routeOffset += Game.random.nextInt(2) == 0 ? -250 - Game.random.nextInt(500) : 250 + Game.random.nextInt(500);
                            }

                            // Gate 1 samples at depth 90000 and gate 2 at 120000, each pushed
                            // by three times the route offset.
                            this.focusPoint.z = i == 1 ? 90000 : 120000;
                            this.focusPoint.z += this.routeOffset * 3;
                            // A new spline per gate, offset by the running routeOffset, maps the
                            // focus point to a gate position; flattening y to 0 puts both gates on
                            // the same plane. Example: with an offset of 300, gate 1 samples at
                            // depth 90000 + 900 = 90900.
                            Spline spline;
                            (spline = new Spline()).setOffset(this.routeOffset);
                            (gatePos = spline.sample(this.focusPoint, gatePos)).y = 0;
                        }

                        // Only gate 1 gets the last flag set to true; gate 2 gets false.
                        // Without a profile both start at the focus point.
                        this.allies[i] = new Escort(15, ModelLoader.loadModel(15), gatePos.x, gatePos.y, gatePos.z, i != 2);
                    }
                }

                // Reseeding from the clock ends the profile-seeded sequence, so the endless
                // placement and ship position below vary from load to load.
                Game.random.setSeed(System.currentTimeMillis());
                if (Codec.isEndless())
                {
                    // Example: a sign roll of 0 and a magnitude roll of 1234 give x = 51234; a
                    // sign roll of 1 would give -51234.
                    int x = (Game.random.nextInt(2) == 0 ? 1 : -1) * (50000 + Game.random.nextInt(50000));
                    int y = (Game.random.nextInt(2) == 0 ? 1 : -1) * (50000 + Game.random.nextInt(50000));
                    int z = (Game.random.nextInt(2) == 0 ? 1 : -1) * (50000 + Game.random.nextInt(50000));
                    // Endless mode puts gate 2 at 50000 to 99999 from the origin on each axis,
                    // with a random sign per axis.
                    this.allies[2].setPosition(x, y, z);
                    // Each rotation component is drawn from -4096 to 4095.
                    this.allies[2].model.setRotation(-4096 + Game.random.nextInt(8192), -4096 + Game.random.nextInt(8192), -4096 + Game.random.nextInt(8192));
                }

                // The Ship in slot 3 starts with x from -40000 to 39999, y from -20000 to 19999
                // and z from 40000 to 79999, and is enabled only when shipEnabled holds. Without
                // it, waves that read slot 3 (24, 28, 40 and the veteran reposition) need boss
                // mode off.
                if (!Codec.isBossMode())
                {
                    this.allies[3] = new Ship(6805, ModelLoader.loadModel(6805), -40000 + Game.random.nextInt(80000), -20000 + Game.random.nextInt(40000), 40000 + Game.random.nextInt(40000), shipEnabled);
                    this.allies[3].attach(this);
                }

                // The extra 2048 is applied on top of the last gate offset before it becomes the
                // player's yaw; without the intro the yaw starts at 0.
                this.routeOffset += 2048;
                if (!showIntro)
                {
                    this.routeOffset = 0;
                }
            }

            // A new backdrop is made on every load; render, renderSimple and the intro facing
            // below all read it.
            this.backdrop = new Backdrop();
            Arena arena;
            // Without an arena the sizes are fixed at 10 by 136 by 10.
            if ((arena = Codec.getArena()) == null)
            {
                WORLD_W = 10.0F;
                WORLD_H = 136.0F;
                WORLD_D = 10.0F;
            }
            else
            {
                WORLD_W = arena.width;
                WORLD_H = arena.height;
                WORLD_D = arena.depth;
            }

            // Each cell is a third of the arena size, truncated. Example: a height of 136 gives
            // 45.
            CELL_W = (int)(WORLD_W / 3.0F);
            CELL_H = (int)(WORLD_H / 3.0F);
            CELL_D = (int)(WORLD_D / 3.0F);

            // Only mode 3 builds the player's input state; in other modes player stays null and the
            // code below checks for that.
            if (this.mode == 3)
            {
                // Any failure while building the loadout is printed and loading goes on, which can
                // leave player null for the intro placement below.
                try
                {
                    Weapons loadout = Codec.getLoadout();
                    ItemData[] items = Codec.getLoadout().getItems();
                    // One count per item type 0, 1 and 2; they size the slot rows and then serve
                    // as fill cursors that count down as loaded items are placed.
                    int[] counts = new int[3];
                    counts[0] = loadout.getCount(0);
                    counts[1] = loadout.getCount(1);
                    counts[2] = loadout.getCount(2);
                    // The body is built from the loadout's hull and the three type counts, then
                    // gets the loadout's drag and spin before the InputState wraps it.
                    Body body;
                    (body = new Body(1200.0F, Codec.getLoadout().getHull(), counts[0], counts[1], counts[2])).setDrag(Codec.getLoadout().getDrag());
                    body.setSpin(Codec.getLoadout().getSpin());
                    this.player = new InputState(body);
                    this.player.buildShip(Codec.getLoadout().getVariant(), Codec.getLoadout().getKind());
                    this.player.attach(this);
                    this.player.transform.setRotation(0, this.routeOffset, 0);
                    // Three zeros divided by 3 give a Force with a count of 1.
                    int[] forceData = new int[] { 0, 0, 0 };
                    Force force = new Force(forceData.length / 3);
                    this.player.addForce(force);
                    // A row is created only for a type with a positive count; rows left null are
                    // skipped when handed to the player.
                    Projectile[][] slots = new Projectile[3][];

                    for (int i = 0; i < 3; ++i)
                    {
                        if (counts[i] > 0)
                        {
                            slots[i] = new Projectile[counts[i]];
                        }
                    }

                    if (items != null)
                    {
                        for (int i = 0; i < items.length; ++i)
                        {
                            if (items[i] != null)
                            {
                                // Only loaded items become projectiles and move the cursor, so
                                // unloaded items leave the low indices of their row null. Example:
                                // a count of 3 with two loaded type 0 items fills indices 2 and 1
                                // and leaves 0 null.
                                if (items[i].isLoaded())
                                {
                                    // The level is passed only for type 1 items; every other type
                                    // gets -1.
                                    int level = items[i].getType() == 1 ? items[i].getLevel() : -1;
                                    // createProjectile also appends the item's effect model to
                                    // effects; the item id and effect kind are then copied onto
                                    // the returned projectile.
                                    Projectile projectile;
                                    (projectile = this.createProjectile(items[i].getTypeId(), i, items[i].getEffectKind(), level, items[i].getValue(9), items[i].getValue(11), items[i].getValue(12), items[i].getValue(13))).itemId = items[i].getTypeId();
                                    projectile.kind = items[i].getEffectKind();
                                    projectile.setSpeed(items[i].getValue(14));
                                    switch (items[i].getType())
                                    {
                                    // Rows fill from the back: the mount index is the cursor
                                    // before the decrement. Example: with two type 0 items, the
                                    // first is mounted at 1 of 2 and stored at index 1, the second
                                    // at 0 of 2 and index 0. A type needs at least as many slots
                                    // as loaded items, or the index goes below zero and the catch
                                    // below takes over.
                                    case 0:
                                        projectile.setMount(counts[0] - 1, loadout.getCount(0));
                                        slots[0][counts[0]-- - 1] = projectile;
                                        break;
                                    case 1:
                                        slots[1][counts[1]-- - 1] = projectile;
                                        break;
                                    case 2:
                                        slots[2][counts[2]-- - 1] = projectile;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Each row is handed over with its type index, so the player's weapon groups
                    // line up with item types 0, 1 and 2.
                    for (int i = 0; i < slots.length; ++i)
                    {
                        if (slots[i] != null)
                        {
                            this.player.addProjectiles(slots[i], i);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (showIntro && this.player.transform != null)
                {
                    Renderer[] locations;
                    // The player faces along a backdrop lane only when a previous location exists and
                    // the arena is closed. The path index is the previous location's route position plus
                    // one, or 0 + 1 if no route matches.
                    if ((locations = Codec.getLocations()) != null && locations[1] != null && Codec.getArena() != null && !Codec.getArena().isOpen())
                    {
                        // The first route whose id equals the previous location's id wins; with no
                        // match routeIndex stays 0, so the lane at index 1 is used.
                        int[] routes = Codec.getArena().getRoutes();
                        int routeIndex = 0;

                        for (int i = 0; i < routes.length; ++i)
                        {
                            if (routes[i] == locations[1].getId())
                            {
                                routeIndex = i;
                                break;
                            }
                        }

                        // The lane point is scaled to 16384 and the player moved there; the
                        // negated, normalized copy then points the ship from that spot back toward
                        // the origin.
                        Vector3 facing;
                        (facing = new Vector3(this.backdrop.getPaths()[routeIndex + 1].getPoint())).setScale(16384);
                        this.player.moveTo(facing);
                        facing.x = -facing.x;
                        facing.y = -facing.y;
                        facing.z = -facing.z;
                        facing.normalize();
                        this.player.transform.getOrientation().setDirection(facing);
                    }
                    else
                    {
                        // Without a route match the player starts at gate 2's position, so
                        // allies[2] must exist at this point.
                        this.player.setPosition(this.allies[2].model.getX(), this.allies[2].model.getY(), this.allies[2].model.getZ());
                    }
                }
                else
                {
                    // Without the intro the player starts at a fixed point 10000 along z.
                    this.player.setPosition(10, 10, 10000);
                }

                // Wave 1 overrides either placement and starts the player at 0, 0, -110000.
                if (Codec.getStageNumber() == 1)
                {
                    this.player.setPosition(0, 0, -110000);
                }
            }
        }

        // A fresh level takes two calls: the first (loadStep 0) builds the world and player and
        // returns false, the second (loadStep 1) spawns and links actors and returns true. A call
        // after a finished load passes both tests, so rebuilding and spawning happen together in
        // that one call.
        if (this.loadStep != 1 && !this.loaded)
        {
            // This test is never true here because the enclosing condition requires loaded to be
            // false.
            if (this.loaded)
            {
                this.loadStep = 0;
                return true;
            }
        }
        else
        {
            // spawnDebris reads the current profile's id, so a profile is needed here in every
            // mode but 4.
            if (this.mode != 4)
            {
                this.spawnDebris();
            }

            // A default mission makes the later getMission calls in this method, mountGuns and
            // linkPhysics non-null.
            if (Codec.getMission() == null)
            {
                Codec.setMission(Mission.NONE);
            }

            // Mode 3 with a non-combat mission, or in boss mode, spawns mission actors; any other
            // mode spawns scenery; mode 3 with a combat mission that is not active spawns the
            // scripted wave. Mode 3 with an active combat mission outside boss mode spawns nothing
            // here, so actors keeps what it held before.
            if (this.mode == 3 && !Codec.getMission().isCombat() || this.mode == 3 && Codec.isBossMode())
            {
                this.spawnMissionActors();
            }
            else if (this.mode != 3)
            {
                this.spawnScenery();
                // Switching to mode 3 means the next reload builds the player and allies and takes
                // the gameplay branches.
                this.mode = 3;
            }
            else if (!Codec.getMission().isActive() && Codec.getMission().isCombat())
            {
                this.spawnScriptedActors();
            }

            // The order matters: named actors are appended to actors before guns and physics
            // links are built from that array.
            this.spawnNamedActors();
            this.mountGuns();
            this.linkPhysics();
            // The player follows flightPath, which is null unless the spawner set one.
            if (this.player != null)
            {
                this.player.setPath(this.flightPath);
            }

            // The counters restart only here, after all spawning, so they match the final actors
            // and debris arrays.
            this.activeCount = this.actors != null ? this.actors.length : 0;
            this.reserveCount = 0;
            this.reserveCount = this.debris != null ? this.debris.length : 0;
            this.surgeCount = 0;
            this.alarmPlayed = false;
            this.stingerPlayed = false;
            this.kills = 0;
            this.hitCount = 0;
            this.finished = false;
            this.loaded = true;
        }

        // The step counter grows on every call, so after the spawning stage it no longer equals 1
        // and only the loaded flag brings later calls back into both stages.
        ++this.loadStep;
        if (this.loaded)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /** Populate the asteroids, half near 0, 0, 20000 and half near the seeded spawn center. */
    private void spawnDebris()
    {
        // The default ore kind is kept when no other rule applies; it is also the kind used with
        // no player.
        int oreKind = 154;
        int routeIndex = 0;
        this.debris = new Actor[50];
        // The table is read as pairs of an ore kind and a chance out of 100, walked two entries at
        // a time.
        int[] routeTable = RouteTable.build(Codec.getCurrentStore());
        // Seeding from the profile id makes the spawn center repeat for the same profile; the
        // clock reseed right after restores varied randomness for the asteroid positions.
        Game.random.setSeed(Codec.getCurrentStore().getStoreId());
        // The center lands with x and y from -50000 to 49999 and z from 10000 to 109999.
        int centerX = -50000 + Game.random.nextInt(100000);
        int centerY = -50000 + Game.random.nextInt(100000);
        int centerZ = 10000 + Game.random.nextInt(100000);
        Game.random.setSeed(System.currentTimeMillis());
        this.spawnCenter = new Vector3(centerX, centerY, centerZ);
        this.anchor = new Point3(centerX, centerY, centerZ, null);
        this.spawnZone = new Spring(centerX, centerY, centerZ, 0, 0, 0, 50000);

        // Endless play uses kind 164 for every asteroid, no player uses 154, and otherwise a
        // weighted pick from the table is made.
        for (int i = 0; i < this.debris.length; ++i)
        {
            if (Codec.isEndless())
            {
                oreKind = 164;
            }
            else if (Codec.isNoPlayer())
            {
                oreKind = 154;
            }
            else
            {
                boolean picked = false;

                // A roll below a pair's chance takes its kind and moves to the next pair,
                // accepting only kinds below 164; a failed roll restarts at the first pair.
                // Example: with pairs (150, 40) and (160, 100), a roll of 55 restarts, then 30
                // takes 150. The walk position carries over to the next asteroid, and the table
                // needs a kind below 164 with a nonzero chance or the loop never ends.
                while (!picked)
                {
                    if (Game.random.nextInt(100) < routeTable[routeIndex + 1])
                    {
                        if ((oreKind = routeTable[routeIndex]) < 164)
                        {
                            picked = true;
                        }

                        routeIndex += 2;
                        if (routeIndex >= routeTable.length)
                        {
                            routeIndex = 0;
                        }
                        continue;
                    }

                    routeIndex = 0;
                }
            }

            // Indices 0 to 24 form the near cluster and 25 to 49 the far one; mission kind 2 reads
            // positions from the far half and wave 0 from the last three.
            boolean nearOrigin = i < this.debris.length / 2;
            Point3 center;
            if (nearOrigin)
            {
                center = new Point3(0, 0, 20000, null);
            }
            else
            {
                center = new Point3(centerX, centerY, centerZ, null);
            }

            int modelId = Codec.isEndless() ? 6804 : 6769;
            int spread = 60000;
            // Each axis gets an offset from -30000 to 29999 around the cluster center.
            int x = center.x - 30000 + Game.random.nextInt(spread);
            int y = center.y - 30000 + Game.random.nextInt(spread);
            int z = center.z - 30000 + Game.random.nextInt(spread);
            // The asteroid gets its ore kind and the near-cluster flag, and its origin is the
            // shared spawnCenter whatever cluster it sits in.
            Gunship asteroid;
            (asteroid = new Gunship(modelId, ModelLoader.loadModel(modelId), oreKind, nearOrigin, x, y, z)).attach(this);
            asteroid.setOrigin(this.spawnCenter);
            // Mode 23 gives asteroid models mode 1; every other mode gives mode 2.
            if (this.mode == 23)
            {
                asteroid.model.setMode(1);
            }
            else
            {
                asteroid.model.setMode(2);
            }

            asteroid.setForce(new Force(1));
            this.debris[i] = asteroid;
        }
    }

    /**
     * Builds the projectile and effect model for one item by effect kind, points the projectile at
     * one of the two gauges, appends the effect to effects and returns the projectile. The kind
     * must be 0 to 8; any other leaves projectile null and the attach call below throws.
     */
    private Projectile createProjectile(int itemId, int slot, int kind, int level, int damage, int reload, int range, int spread)
    {
        Projectile projectile = null;
        Model effect = null;
        Gauge effectGauge = this.gauge;
        switch (kind)
        {
        case 0:
        case 1:
        case 3:
            // A negative model id for kinds 0, 1 and 3 falls through to a Walker effect with speed
            // 400 instead of a sprite.
            if (ResourceTable.modelIds[itemId] >= 0)
            {
                // Kind 0 moves at 800 along z; kinds 1 and 3 at 400, though kind 3 is rebuilt
                // below.
                int speed = kind == 0 ? 800 : 400;
                projectile = new Projectile(slot, damage, 15, level, range, reload, spread, new Vector3(0, 0, speed), new Vector3());
                Model model = ModelLoader.loadModel(ResourceTable.modelIds[itemId]);
                // Kind 3 scales its model by 300 plus 70 per id step above 28 and replaces the
                // projectile with a slower one of life 20. Example: item id 30 gives size 440 and
                // frame 12; the SpriteEffect wraps the replacement projectile.
                if (kind == 3)
                {
                    int size = 300 + 70 * (itemId - 28);
                    model.scale(size, size, size);
                    model.setFrame(itemId - 28 + 10, itemId - 28 + 10);
                    model.setKind((byte)1);
                    (projectile = new Projectile(slot, damage, 15, level, range, reload, spread, new Vector3(0, 0, 200), new Vector3())).setLife(20);
                }

                effect = new SpriteEffect(projectile, model);
                break;
            }

            projectile = new Projectile(slot, damage, 1, level, range, reload, spread, new Vector3(0, 0, 400), new Vector3());
            effect = new Walker(projectile, itemId, this);
            break;
        case 2:
            projectile = new Projectile(slot, damage, 15, level, range, reload, spread, new Vector3(0, 0, 200), new Vector3());
            effect = new SpriteEffect(projectile, ModelLoader.loadModel(ResourceTable.modelIds[itemId]));
            break;
        // Kind 5 passes true to the FlashEffect and kind 4 false; both fire with no velocity.
        case 4:
        case 5:
        {
            projectile = new Projectile(slot, damage, 1, level, range, reload, spread, new Vector3(), new Vector3());
            Model flashModel;
            (flashModel = ModelLoader.loadModel(ResourceTable.modelIds[itemId])).setLayer(2);
            effect = new FlashEffect(projectile, flashModel, kind == 5);
            // Flash kinds use their own gauge, separate from the one shared by sprites and
            // guns.
            effectGauge = this.flashGauge;
            break;
        }
        case 6:
        case 7:
        {
            projectile = new Projectile(slot, damage, 1, level, range, reload, spread, new Vector3(0, -200, 400), new Vector3());
            Model flashModel;
            if (kind == 7)
            {
                flashModel = ModelLoader.loadModel(18);
                // The shift binds last, so the size is (itemId - 43) << 9. Example: item id 45
                // gives 1024.
                int size = itemId - 44 + 1 << 9;
                flashModel.scale(size, size, size);
            }
            else
            {
                flashModel = ModelLoader.loadModel(16);
                // Here the size is (itemId - 40) << 9. Example: item id 42 gives 1024.
                int size = itemId - 41 + 1 << 9;
                flashModel.scale(size, size, size);
            }

            flashModel.setLayer(2);
            effect = new FlashEffect(projectile, flashModel, false);
            effectGauge = this.flashGauge;
            break;
        }
        case 8:
            projectile = new Projectile(slot, damage, 15, level, range, reload, spread, new Vector3(0, 0, 0), new Vector3());
            effect = new SpriteEffect(projectile, ModelLoader.loadModel(ResourceTable.modelIds[itemId]));
            break;
        default:
            break;
        }

        // Attaching lets the projectile reach this level; the gauge set here is the shared one
        // except for kinds 4 to 7.
        projectile.attach(this);
        projectile.setGauge(effectGauge);
        // The array is rebuilt one larger on every call, keeping earlier effects at their indices.
        if (this.effects == null)
        {
            this.effects = new Model[] { effect };
        }
        else
        {
            Model[] grown = new Model[this.effects.length + 1];
            System.arraycopy(this.effects, 0, grown, 0, this.effects.length);
            grown[grown.length - 1] = effect;
            this.effects = grown;
        }

        return projectile;
    }

    /** Instantiate named roster from the name list for the current mission. */
    private void spawnNamedActors()
    {
        // Names with a count of zero or less are dropped: the list, the count and nameData are
        // cleared and nothing is spawned.
        if (Codec.getEscortNames() != null && Codec.escortCount <= 0)
        {
            Codec.setEscortNames(null);
            Codec.escortCount = 0;
            Codec.nameData = null;
            return;
        }

        // The placement below reads the player's transform, so nothing is spawned without a
        // player.
        if (Codec.getEscortNames() != null && this.player != null)
        {
            Actor[] named = new Actor[Codec.getEscortNames().length];

            for (int i = 0; i < named.length; ++i)
            {
                // Seeding from the name length makes the variant depend only on that length, so
                // two names of equal length get the same variant; the clock reseed then restores
                // varied placement.
                Game.random.setSeed(Codec.getEscortNames()[i].length() * 5);
                int variant = ResourceTable.pickVariant(Codec.escortClass);
                Game.random.setSeed(System.currentTimeMillis());
                // Category 0 always yields a Structure, which the casts for moveTo below rely on.
                named[i] = this.spawnActor(5, 0, variant, null);
                // With the intro, named actors gather at a fixed offset from gate 2; otherwise
                // they appear within 700 of the player and 2000 ahead.
                if (showIntro && this.player.transform != null)
                {
                    ((Structure)named[i]).moveTo(this.allies[2].model.getX() - 3000, this.allies[2].model.getY() + 1000, this.allies[2].model.getZ() + 5000);
                }
                else
                {
                    ((Structure)named[i]).moveTo(this.player.transform.getX() + (-700 + Game.random.nextInt(1400)), this.player.transform.getY() + (-700 + Game.random.nextInt(1400)), this.player.transform.getZ() + 2000);
                }

                // Each named actor is marked as controlled with its own index in the name list.
                named[i].setControlled(true, i);
                named[i].body.setAllied(true);
                // Named actors get a fixed 600 health whatever spawnActor gave them.
                named[i].body.setHealth(600);
                named[i].name = Codec.getEscortNames()[i];
                named[i].type = Codec.escortClass;
                if (Codec.getMission().getKind() == 12)
                {
                    // Mission type 12 gives named actors no guns.
                    named[i].getsGuns = false;
                }
            }

            // Named actors go after the existing ones, which keeps the index ranges update uses
            // for spawned groups intact.
            if (this.actors != null)
            {
                Actor[] merged = new Actor[this.actors.length + named.length];
                System.arraycopy(this.actors, 0, merged, 0, this.actors.length);
                System.arraycopy(named, 0, merged, this.actors.length, named.length);
                this.actors = merged;
                return;
            }

            this.actors = named;
        }
    }

    /**
     * Fills actors for the current mission. Endless play gets a few locked class 9 actors; an
     * active mission gets the layered ground, far, air, wing and support layout; otherwise the
     * mission kind picks a set-piece with its own paths and objectives.
     */
    private void spawnMissionActors()
    {
        Mission mission;
        if ((mission = Codec.getMission()) == null)
        {
            return;
        }

        // Between one and three actors, each placed with every axis from -40000 to 39999 and
        // locked.
        if (Codec.isEndless())
        {
            int count = 1 + Game.random.nextInt(3);
            this.actors = new Actor[count];

            for (int i = 0; i < count; ++i)
            {
                this.actors[i] = this.spawnActor(9, 0, ResourceTable.pickVariant(9), null);
                this.actors[i].setPosition(-40000 + Game.random.nextInt(80000), -40000 + Game.random.nextInt(80000), -40000 + Game.random.nextInt(80000));
                this.actors[i].body.setLocked(true);
            }
            return;
        }

        if (mission.isActive())
        {
            // The temporary mode 0 makes spawnScenery take its default branch, which only reseeds
            // the random generator from the clock.
            this.mode = 0;
            this.spawnScenery();
            this.mode = 3;
            // An arena of kind 15 before wave 16 gets no air or wing actors and no tier-based
            // ground actors.
            boolean earlyArena = Codec.getArena().getKind() == 15 && Codec.getStageNumber() < 16;
            // Profile id 78 gets no far or air actors and no random ground actor.
            boolean quietProfile = Codec.getCurrentStore().getStoreId() == 78;
            int roll = Game.random.nextInt(100);
            int supportCount = 0;
            Mission squad;
            // Only a job of kind 0 or 11 adds support actors. Example: intensity 6 gives 6 / 10 *
            // 5 = 3.
            if ((squad = Codec.getJob()) != null && (squad.getKind() == 0 || squad.getKind() == 11))
            {
                supportCount = (int)(squad.getIntensity() / 10.0F * 5.0F);
            }

            int tier = Codec.getArena().getTier();
            // The wing chance falls with the arena tier: 80, 60, 35, then 10 out of 100 for tier 3
            // and above.
            boolean wingGroup = !earlyArena && roll < (tier == 0 ? 80 : tier == 1 ? 60 : tier == 2 ? 35 : 10);
            this.wingPath = new Path(new int[] { -50000 + Game.random.nextInt(100000), 0, 50000 + Game.random.nextInt(50000) });
            int faction = Codec.getArena().getFaction();
            // Three in four far and wing groups use class 8; the rest use the rival of the arena
            // faction.
            int rivalClass = Game.random.nextInt(100) < 75 ? 8 : Difficulty.rivalOf(faction);
            this.wingCount = wingGroup ? 0 + Game.random.nextInt(4) : 0;
            this.farCount = quietProfile ? 0 : 0 + Game.random.nextInt(2);
            this.airCount = !quietProfile && !earlyArena ? 0 + Game.random.nextInt(5) : 0;
            // Every four air actors add one ground actor. Example: tier 2 outside an early arena
            // with a roll of 1 and 4 air actors gives 1 + 2 + 1 = 4.
            this.groundCount = (quietProfile ? 0 : Game.random.nextInt(2)) + (earlyArena ? 0 : tier) + this.airCount / 4;
            // Profile id 10, or an all-zero layout, forces four ground actors so the mission
            // always has something to fight.
            if (Codec.getCurrentStore().getStoreId() == 10 || this.groundCount + this.farCount + this.airCount + this.wingCount + supportCount == 0)
            {
                this.groundCount = 4;
            }

            // Indices run ground, far, air, wing and then support; update uses the same order to
            // find each group.
            this.actors = new Actor[this.groundCount + this.farCount + this.airCount + this.wingCount + supportCount];
            Path groundPath = new Path(new int[] { 0, 0, 10000 });

            for (int i = 0; i < this.groundCount; ++i)
            {
                this.actors[i] = this.spawnActor(faction, 0, ResourceTable.pickVariant(faction), groundPath.getPoint());
            }

            Model farModel = null;
            // All far actors share this one model, loaded only when there is at least one.
            if (this.farCount > 0)
            {
                (farModel = ModelLoader.loadModel(6783)).setLayer(2);
            }

            // Far actors hold fire, stay peaceful and each drift to its own point with x within
            // 200000, y within 100000 and z from 50000 to 149999.
            for (int i = this.groundCount; i < this.groundCount + this.farCount; ++i)
            {
                this.actors[i] = this.spawnActor(faction, 0, ResourceTable.pickVariant(rivalClass), null);
                this.actors[i].holdFire();
                Path farPath = new Path(new int[] { -200000 + Game.random.nextInt(400000), -100000 + Game.random.nextInt(200000), 50000 + Game.random.nextInt(100000) });
                this.actors[i].setPath(farPath);
                this.actors[i].setPeaceful(true);
                this.actors[i].setModel(farModel);
            }

            // Only faction 0 can open the air group with a bomber, with a 30 in 100 chance.
            boolean bomberFirst = faction == 0 && Game.random.nextInt(100) < 30;

            for (int i = this.groundCount + this.farCount; i < this.groundCount + this.farCount + this.airCount; ++i)
            {
                if (bomberFirst && i == this.groundCount + this.farCount)
                {
                    // Variant 14 in category 1 gets five times the aircraft strength in
                    // spawnActor.
                    this.actors[i] = this.spawnActor(faction, 1, 14, null);
                    ((Aircraft)this.actors[i]).setStrike(false);
                    this.actors[i].setPosition(-40000 + Game.random.nextInt(80000), -5000 + Game.random.nextInt(10000), 40000 + Game.random.nextInt(80000));
                }
                else
                {
                    this.actors[i] = this.spawnActor(faction, 1, faction == 1 ? 13 : 15, null);
                    ((Aircraft)this.actors[i]).setStrike(true);
                    // The x magnitude runs from 20001 to 80000 with a random sign, so strike
                    // aircraft never start near the x axis.
                    this.actors[i].setPosition((-80000 + Game.random.nextInt(60000)) * (Game.random.nextInt(2) == 0 ? 1 : -1), -20000 + Game.random.nextInt(40000), -80000 + Game.random.nextInt(160000));
                }
            }

            // Wing actors share one variant and spawn around the wing path point; the loop ends
            // where the support range begins.
            if (wingGroup)
            {
                int variant = ResourceTable.pickVariant(rivalClass);

                for (int i = this.groundCount + this.farCount + this.airCount; i < this.actors.length - supportCount; ++i)
                {
                    this.actors[i] = this.spawnActor(rivalClass, 0, variant, this.wingPath.getPoint());
                }
            }

            for (int i = this.groundCount + this.farCount + this.airCount + this.wingCount; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(8, 0, ResourceTable.pickVariant(8), null);
                // Support actors need player to be set; they spread within 30000 of the player on
                // each axis.
                this.focusPoint = this.player.getPosition();
                this.actors[i].setPosition(-30000 + this.focusPoint.x + Game.random.nextInt(60000), -30000 + this.focusPoint.y + Game.random.nextInt(60000), -30000 + this.focusPoint.z + Game.random.nextInt(60000));
            }
            return;
        }

        // The kinds below run only when the mission is not active and not endless; flip mirrors
        // the depth of their route points.
        int faction = Codec.getArena().getFaction();
        int rivalClass = Game.random.nextInt(100) < 75 ? 8 : Difficulty.rivalOf(faction);
        boolean flip = Game.random.nextInt(2) == 0;
        switch (mission.getKind())
        {
        case 1:
        {
            // Three route points at depth 50000, 75000 and 100000, all negative when flip holds.
            this.routePath = new Path(new int[] { -50000 + Game.random.nextInt(100000), 0, flip ? -50000 : 50000, -50000 + Game.random.nextInt(100000), 0, flip ? -75000 : 75000, -50000 + Game.random.nextInt(100000), 0, flip ? -100000 : 100000 });
            // Example: intensity 4 gives 3 + (int)2.0 = 5 locked actors, followed by two to seven
            // allied ones on random route points.
            int lockedCount = 3 + (int)(5.0F * (Codec.getMission().getIntensity() / 10.0F));
            this.actors = new Actor[lockedCount + (2 + Game.random.nextInt(6))];

            for (int i = 0; i < lockedCount; ++i)
            {
                this.actors[i] = this.spawnActor(rivalClass, 0, ResourceTable.pickVariant(rivalClass), null);
                this.actors[i].body.setLocked(true);
            }

            for (int i = lockedCount; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(faction, 0, ResourceTable.pickVariant(faction), this.routePath.getPoint(Game.random.nextInt(this.routePath.getCount())));
                this.actors[i].body.setAllied(true);
            }

            // The objective counts the locked actors, which fill the first indices.
            this.objective = new Level(7, lockedCount, this);
            return;
        }
        case 2:
        {
            // The route runs from a point 20000 to 39999 out on both x and z, sharing the sign
            // chosen by flip, back to the origin; point is then reused as a scratch vector for
            // debris positions.
            Vector3 point = new Vector3();
            this.routePath = new Path(new int[] { point.x + (flip ? 1 : -1) * (20000 + Game.random.nextInt(20000)), point.y, point.z + (flip ? 1 : -1) * (20000 + Game.random.nextInt(20000)), point.x, point.y, point.z });
            int escortCount = mission.getCount();
            int lockedCount = 2 + (int)(4.0F * (mission.getIntensity() / 10.0F));
            this.actors = new Actor[lockedCount + escortCount];

            for (int i = 0; i < lockedCount; ++i)
            {
                // Locked actors line up diagonally 2000 apart from the route start, each with its
                // own route copy but held at speed 0.
                this.actors[i] = this.spawnActor(rivalClass, 0, ResourceTable.pickVariant(rivalClass), null);
                ((Structure)this.actors[i]).moveTo(this.routePath.getPoint(0).x + i * 2000, this.routePath.getPoint(0).y + i * 2000, this.routePath.getPoint(0).z + i * 2000);
                this.actors[i].body.setLocked(true);
                this.actors[i].setPath(this.routePath.copy());
                this.actors[i].getModel().setSpeed(0);
            }

            int debrisOffset = 0;

            for (int i = lockedCount; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(faction, 0, ResourceTable.pickVariant(faction), null);
                this.actors[i].body.setAllied(true);
                // Escorts take debris positions from the second half of the array, one each, so
                // the escort count must not exceed 25.
                int debrisIndex = this.debris.length / 2 + debrisOffset++;
                this.debris[debrisIndex].getPosition(point);
                this.actors[i].setPosition(point.x, point.y + 2000, point.z);
                this.actors[i].engaging = false;
                this.actors[i].path = null;
                this.actors[i].setSpeed(0);
                // Escorts triple the health spawnActor gave them.
                this.actors[i].body.setHealth(this.actors[i].body.getHealth() * 3);
            }

            // The primary objective takes 0 and lockedCount and the secondary lockedCount and the
            // total, matching the two index ranges of actors.
            this.objective = new Level(18, 0, lockedCount, this);
            this.secondaryObjective = new Level(18, lockedCount, lockedCount + escortCount, this);
            return;
        }
        case 3:
        case 5:
            // One path point with x and z magnitudes from 40000 to 119999 and random signs; all
            // actors spawn around it and hold.
            this.flightPath = new Path(new int[] { (40000 + Game.random.nextInt(80000)) * (Game.random.nextInt(2) == 0 ? 1 : -1), 0, (40000 + Game.random.nextInt(80000)) * (Game.random.nextInt(2) == 0 ? 1 : -1) });
            this.actors = new Actor[mission.getCount()];

            for (int i = 0; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(8, 0, ResourceTable.pickVariant(8), this.flightPath.getPoint(0));
                this.actors[i].hold();
            }

            ((Structure)this.actors[this.actors.length - 1]).setPeaceful(true);
            ((Structure)this.actors[this.actors.length - 1]).name = Game.texts.getString(833);
            // The peaceful last actor is left out of both objective counts.
            this.objective = new Level(11, this.actors.length - 1, this);
            this.secondaryObjective = new Level(12, this.actors.length - 1, this);
            return;
        case 4:
        {
            // The single-point option needs spawnCenter, which spawnDebris sets.
            if (Game.random.nextInt(2) == 0)
            {
                this.flightPath = new Path(new int[] { this.spawnCenter.x, this.spawnCenter.y, this.spawnCenter.z });
            }
            else
            {
                this.flightPath = randomPath(2 + Game.random.nextInt(2));
            }

            // Example: intensity 10 gives 2 + 5 = 7 actors on random path points.
            int count = 2 + (int)(5.0F * (Codec.getMission().getIntensity() / 10.0F));
            this.actors = new Actor[count];

            for (int i = 0; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(8, 0, ResourceTable.pickVariant(8), this.flightPath.getPoint(Game.random.nextInt(this.flightPath.getCount())));
                this.actors[i].hold();
            }

            this.objective = new Level(18, 0, count, this);
            return;
        }
        case 6:
        {
            this.flightPath = new Path(new int[] { (60000 + Game.random.nextInt(80000)) * (Game.random.nextInt(2) == 0 ? 1 : -1), 0, (60000 + Game.random.nextInt(80000)) * (Game.random.nextInt(2) == 0 ? 1 : -1) });
            this.actors = new Actor[1];
            this.actors[0] = this.spawnActor(8, 0, ResourceTable.pickVariant(8), this.flightPath.getPoint(0));
            this.actors[0].hold();
            // The speed grows with intensity and the score capped at 20. Example: intensity 5 and
            // score 12 give 60 + 300 = 360.
            int speed = Codec.getMission().getIntensity() * MathUtil.min(Codec.getScore(), 20);
            this.actors[0].body.setSpeed(speed + 300);
            this.objective = new Level(1, 0, this);
            return;
        }
        case 7:
        {
            Path dronePath = new Path(new int[] { -20000 + Game.random.nextInt(40000), 0, 20000 + Game.random.nextInt(40000) });
            // Example: intensity 10 gives 2 guards and 15 + 35 + 2 = 52 actors; intensity 4 gives
            // 0 guards and 29 decoys.
            int guardCount = (int)(2.0F * (Codec.getMission().getIntensity() / 10.0F));
            this.actors = new Actor[15 + (int)(35.0F * (Codec.getMission().getIntensity() / 10.0F)) + guardCount];

            for (int i = 0; i < this.actors.length - guardCount; ++i)
            {
                this.actors[i] = this.spawnDecoy(dronePath.getPoint(0), 9996);
                this.actors[i].body.setLocked(true);
            }

            for (int i = this.actors.length - guardCount; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(8, 0, ResourceTable.pickVariant(8), null);
            }

            this.objective = new Level(7, this.actors.length - guardCount, this);
            // Mission kind 7 is the only one that sets a score target.
            this.scoreTarget = 121000;
            return;
        }
        case 9:
        {
            this.routePath = new Path(new int[] { 10000, 0, 100000, 10000, 0, 150000, 10000, 0, 200000 });
            // Example: intensity 5 gives 2 + 3 = 5 locked actors; five allied aircraft always
            // follow and are moved to fixed points after the loop.
            int lockedCount = 2 + (int)(6.0F * (Codec.getMission().getIntensity() / 10.0F));
            this.actors = new Actor[lockedCount + 5];
            int lockedClass = Difficulty.rivalOf(mission.getUnitClass());
            int airClass = mission.getUnitClass();

            for (int i = 0; i < this.actors.length; ++i)
            {
                if (i < lockedCount)
                {
                    this.actors[i] = this.spawnActor(lockedClass, 0, ResourceTable.pickVariant(lockedClass), this.routePath.getPoint(Game.random.nextInt(this.routePath.getCount())));
                    this.actors[i].hold();
                    this.actors[i].body.setLocked(true);
                }
                else
                {
                    this.actors[i] = this.spawnActor(airClass, 1, airClass == 1 ? 13 : 15, null);
                    // Example: score 20 and wave 9 give 100 + 40 + 18 = 158.
                    this.actors[i].body.setSpeed(100 + (MathUtil.min(Codec.getScore(), 20) << 1) + (Codec.getStageNumber() << 1));
                    ((Aircraft)this.actors[i]).setStrike(true);
                    this.actors[i].body.setAllied(true);
                    this.actors[i].engaging = false;
                    this.actors[i].path = null;
                }
            }

            ((Aircraft)this.actors[lockedCount]).moveTo(-2500, -300, 27000);
            ((Aircraft)this.actors[lockedCount + 1]).moveTo(6500, 3000, 24000);
            ((Aircraft)this.actors[lockedCount + 2]).moveTo(-4000, -2000, 19000);
            ((Aircraft)this.actors[lockedCount + 3]).moveTo(9000, -6000, 17000);
            ((Aircraft)this.actors[lockedCount + 4]).moveTo(3000, 7000, 15000);
            // The ranges 0 to lockedCount and lockedCount to lockedCount + 5 match the locked
            // actors and the five aircraft.
            this.objective = new Level(18, 0, lockedCount, this);
            this.secondaryObjective = new Level(18, lockedCount, lockedCount + 5, this);
            return;
        }
        case 10:
        {
            // Two points near the z axis, at depth 80000 to 109999 and 120000 to 149999; the
            // aircraft gather around the second.
            this.flightPath = new Path(new int[] { -2500 + Game.random.nextInt(5000), -2500 + Game.random.nextInt(5000), 80000 + Game.random.nextInt(30000), -2500 + Game.random.nextInt(5000), -2500 + Game.random.nextInt(5000), 120000 + Game.random.nextInt(30000) });
            int aircraftCount = 2 + Game.random.nextInt(2);
            int escortCount = 2 + (int)(2.0F * (Codec.getMission().getIntensity() / 10.0F));
            int unitClass = Difficulty.rivalOf(mission.getUnitClass());
            this.actors = new Actor[aircraftCount + escortCount];

            for (int i = 0; i < aircraftCount; ++i)
            {
                this.actors[i] = this.spawnActor(unitClass, 1, unitClass == 1 ? 13 : 15, this.flightPath.getPoint(1));
                this.actors[i].hold();
                this.actors[i].body.setLocked(true);
                ((Aircraft)this.actors[i]).setStrike(false);
                ((Aircraft)this.actors[i]).moveTo(this.flightPath.getPoint(1).x - 10000 + Game.random.nextInt(20000), this.flightPath.getPoint(1).y - 10000 + Game.random.nextInt(20000), this.flightPath.getPoint(1).z - 10000 + Game.random.nextInt(20000));
            }

            for (int i = aircraftCount; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(unitClass, 0, ResourceTable.pickVariant(unitClass), this.flightPath.getPoint(Game.random.nextInt(this.flightPath.getCount())));
                this.actors[i].hold();
                this.actors[i].body.setLocked(true);
            }

            // Ending with break rather than return has the same effect, since nothing follows the
            // switch.
            this.objective = new Level(7, aircraftCount, this);
            break;
        }
        // Kind 11 spawns nothing, so actors keeps what it held before.
        case 11:
            return;
        case 12:
        {
            this.flightPath = randomPath(3 + Game.random.nextInt(2));
            int guardCount;
            // The guard count is made odd. Example: intensity 3 gives 3 + 1 = 4, raised to 5;
            // intensity 5 gives 5 and stays.
            if ((guardCount = 3 + (int)(4.0F * (mission.getIntensity() / 10.0F))) % 2 == 0)
            {
                ++guardCount;
            }

            // A combat mission fixes seven guards and a four-point loop of corners instead of the
            // random path.
            if (mission.isCombat())
            {
                guardCount = 7;
                this.flightPath = new Path(new int[] { 80000, -20000, 80000, 70000, 0, -80000, -100000, 10000, -80000, -80000, 20000, 90000 });
            }

            this.actors = new Actor[guardCount + 1];
            // Actor 0 is the protected target: placed within 700 of the player and 1000 ahead, so
            // a player is needed, set to escort mode, made nearly unkillable and allied.
            this.actors[0] = this.spawnActor(mission.getTarget().getUnitClass(), 0, ResourceTable.pickVariant(mission.getTarget().getUnitClass()), null);
            ((Structure)this.actors[0]).moveTo(this.player.transform.getX() + (-700 + Game.random.nextInt(1400)), this.player.transform.getY() + (-700 + Game.random.nextInt(1400)), this.player.transform.getZ() + 1000);
            ((Structure)this.actors[0]).setMode(Structure.MODE_ESCORT);
            ((Structure)this.actors[0]).setSkill(3);
            this.actors[0].body.setHealth(9999999);
            this.actors[0].setPath(this.flightPath.copy());
            this.actors[0].body.setAllied(true);
            this.actors[0].name = mission.getTarget().getName();
            this.actors[0].path = null;

            for (int i = 1; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(8, 0, ResourceTable.pickVariant(8), this.flightPath.getPoint(Game.random.nextInt(this.flightPath.getCount())));
                this.actors[i].hold();
            }

            // Both objectives span indices 1 to guardCount + 1, leaving the target at index 0 out.
            this.objective = new Level(20, 1, guardCount + 1, this);
            this.secondaryObjective = new Level(21, 1, guardCount + 1, this);
            return;
        }
        default:
            break;
        }
    }

    private void spawnScriptedActors()
    {
        Vector3 point = new Vector3();
        // Each case builds a fixed set-piece for one wave number; unlisted waves spawn nothing but
        // still get their hints reset.
        switch (Codec.getStageNumber())
        {
        case 0:
            this.actors = new Actor[3];

            for (int i = 0; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(8, 0, 10, null);
                this.actors[i].hold();
                this.actors[i].body.setLocked(true);
                // Each actor is placed 2000 past one of the last three asteroids, so spawnDebris
                // must have run.
                point = this.debris[this.debris.length - 1 - i].getPosition(point);
                this.actors[i].setPosition(point.x, point.y, point.z + 2000);
                this.actors[i].engaging = false;
                this.actors[i].path = null;
                this.actors[i].body.setHealth(150);
                if (i < 3)
                {
                    ((Structure)this.actors[i]).setArmed(false);
                }
            }

            // Actor 2 is then moved far behind the start and given a short route toward the
            // origin.
            this.actors[2].setPosition(0, 0, -40000);
            this.routePath = new Path(new int[] { 0, 0, -30000, 0, 0, 0 });
            this.actors[2].setPath(this.routePath);
            // The player's health is raised to 9999999 for this wave, so a player is needed.
            this.player.body.setHealth(9999999);
            break;
        case 1:
            this.actors = new Actor[1];
            this.actors[0] = this.spawnActor(3, 0, 1, null);
            this.actors[0].setPosition(300, 50, -8000);
            this.routePath = new Path(new int[] { 0, 0, -5000, 0, 0, 0 });
            this.actors[0].setPath(this.routePath);
            this.actors[0].setSpeed(0);
            break;
        case 4:
            this.actors = new Actor[1];
            this.actors[0] = this.spawnActor(8, 0, 1, null);
            this.actors[0].setVisible(false);
            this.actors[0].body.setLocked(true);
            this.actors[0].setPosition(0, 0, -200000);
            this.actors[0].hold();
            break;
        // Three hostile actors spawn around a far point; actor 3 is an allied guide near the
        // player that follows a copy of the same path.
        case 7:
            this.flightPath = new Path(new int[] { 20000, 7000, 120000 });
            this.actors = new Actor[4];

            for (int i = 0; i < 3; ++i)
            {
                this.actors[i] = this.spawnActor(8, 0, 2, this.flightPath.getPoint());
                this.actors[i].hold();
            }

            this.actors[3] = this.spawnActor(3, 0, 1, null);
            this.actors[3].body.setAllied(true);
            this.actors[3].setPosition(this.player.transform.getX() + 700, this.player.transform.getY() + 50, this.player.transform.getZ() + 1000);
            this.actors[3].setPath(this.flightPath.copy());
            this.actors[3].body.setHealth(9999999);
            this.actors[3].name = Game.texts.getString(821);
            ((Structure)this.actors[3]).setState(Structure.STATE_COURSE);
            this.objective = new Level(18, 0, 3, this);
            break;
        // Three class 8 structures, two class 0 structures and two class 0 aircraft of variant 14
        // all spawn around 0, 0, 50000.
        case 14:
            this.routePath = new Path(new int[] { 0, 0, 50000 });
            this.actors = new Actor[7];

            for (int i = 0; i < 3; ++i)
            {
                this.actors[i] = this.spawnActor(8, 0, 0, this.routePath.getPoint());
            }

            for (int i = 3; i < 5; ++i)
            {
                this.actors[i] = this.spawnActor(0, 0, 1, this.routePath.getPoint());
            }

            for (int i = 5; i < 7; ++i)
            {
                this.actors[i] = this.spawnActor(0, 1, 14, this.routePath.getPoint());
            }

            this.objective = new Level(22, 0, this);
            break;
        case 16:
            this.routePath = new Path(new int[] { 0, 0, 130000 });
            this.actors = new Actor[7];

            for (int i = 0; i < 4; ++i)
            {
                this.actors[i] = this.spawnActor(9, 0, 8, this.routePath.getPoint());
            }

            // Three allied actors appear within 2000 of the player on x and z and 1700 on y,
            // centred 2000 ahead.
            for (int i = 4; i < 7; ++i)
            {
                this.actors[i] = this.spawnActor(0, 0, 1, null);
                this.actors[i].body.setAllied(true);
                this.actors[i].body.setHealth(600);
                ((Structure)this.actors[i]).moveTo(this.player.transform.getX() + (-2000 + Game.random.nextInt(4000)), this.player.transform.getY() + (-1700 + Game.random.nextInt(3400)), this.player.transform.getZ() + 2000 + (-2000 + Game.random.nextInt(4000)));
            }

            this.objective = new Level(18, 0, 4, this);
            break;
        case 21:
            this.routePath = new Path(new int[] { 40000, -40000, 120000 });
            // The copy is made before setLoop, so flightPath is taken from the route before it is
            // set to loop.
            this.flightPath = this.routePath.copy();
            this.routePath.setLoop(true);
            this.actors = new Actor[3];
            this.actors[1] = this.spawnActor(0, 0, 0, this.routePath.getPoint());
            this.actors[2] = this.spawnActor(0, 0, 0, this.routePath.getPoint());
            this.actors[0] = this.spawnActor(0, 0, 1, this.routePath.getPoint());
            this.actors[0].name = Game.texts.getString(833);

            for (int i = 0; i < this.actors.length; ++i)
            {
                this.actors[i].hold();
                this.actors[i].setPath(this.routePath.copy());
                this.actors[i].model.setRotation(0, 2048, 0);
            }

            this.objective = new Level(22, 0, this);
            this.secondaryObjective = new Level(7, 1, this);
            break;
        case 24:
            this.routePath = new Path(new int[] { 100000, 0, 0, 100000, 0, -30000 });
            this.actors = new Actor[3];

            for (int i = 0; i < 3; ++i)
            {
                this.actors[i] = this.spawnActor(9, 0, 8, this.routePath.getPoint());
                this.actors[i].setPath(this.routePath.copy());
            }

            // Slot 3 must exist here, so this wave needs boss mode off.
            this.allies[3].setEnabled(false);
            this.objective = new Level(22, 0, this);
            break;
        // Each actor lands 20000 to 99999 from the origin on every axis, with random signs.
        case 25:
        case 29:
            this.actors = new Actor[3];

            for (int i = 0; i < 3; ++i)
            {
                this.actors[i] = this.spawnActor(9, 0, 8, null);
                int x = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                int y = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                int z = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                this.actors[i].setPosition(x, y, z);
            }
            break;
        // Both actors take the player's orientation and appear within 700 of the player, 2000
        // ahead.
        case 26:
            this.actors = new Actor[2];

            for (int i = 0; i < 2; ++i)
            {
                this.actors[i] = this.spawnActor(9, 0, 8, null);
                ((Structure)this.actors[i]).model.setOrientation(this.player.transform.getOrientation());
                ((Structure)this.actors[i]).moveTo(this.player.transform.getX() + (-700 + Game.random.nextInt(1400)), this.player.transform.getY() + (-700 + Game.random.nextInt(1400)), this.player.transform.getZ() + 2000);
            }

            this.objective = new Level(7, 2, this);
            break;
        // The route has one point at the current position of slot 3, so that slot must exist.
        case 28:
            this.focusPoint = this.allies[3].getPosition(this.focusPoint);
            this.routePath = new Path(new int[] { this.focusPoint.x, this.focusPoint.y, this.focusPoint.z });
            this.actors = new Actor[5];

            for (int i = 0; i < 5; ++i)
            {
                this.actors[i] = this.spawnActor(9, 0, 8, this.routePath.getPoint());
            }
            break;
        // A spawn condition is added to the mission before the mission spawner runs, which then
        // takes whichever branch the mission state selects.
        case 36:
            Codec.getMission().addCondition(new SpawnInfo(-1, Game.texts.getString(826), 29, 5, 1, true, -1, -1, -1));
            this.spawnMissionActors();
            break;
        case 38:
            this.routePath = new Path(new int[] { 0, 10000, 50000 });
            this.actors = new Actor[7];

            for (int i = 0; i < 2; ++i)
            {
                this.actors[i] = this.spawnActor(2, 1, 15, this.routePath.getPoint());
                this.actors[i].body.setAllied(true);
                ((Aircraft)this.actors[i]).setStrike(false);
                ((Aircraft)this.actors[i]).moveTo(this.routePath.getPoint().x - 10000 + Game.random.nextInt(20000), this.routePath.getPoint().y - 10000 + Game.random.nextInt(20000), this.routePath.getPoint().z - 10000 + Game.random.nextInt(20000));
            }

            for (int i = 2; i < this.actors.length; ++i)
            {
                this.actors[i] = this.spawnActor(3, 0, ResourceTable.pickVariant(3), this.routePath.getPoint());
                this.actors[i].hold();
                this.actors[i].body.setLocked(true);
            }

            // Indices 2 to 7 are the locked structures; the two allied aircraft come first and are
            // left out.
            this.objective = new Level(18, 2, 7, this);
            this.secondaryObjective = new Level(7, 2, this);
            break;
        case 40:
            this.routePath = new Path(new int[] { -20000, -3000, 200000 });
            this.altPath = new Path(new int[] { -20000, -3000, 65000, -20000, -3000, 200000 });
            this.actors = new Actor[9];
            this.actors[0] = this.spawnActor(0, 1, 13, null);
            this.actors[0].body.setAllied(true);
            this.actors[0].name = Game.texts.getString(826);
            // Example: score 10 gives a speed of 1250.
            this.actors[0].body.setSpeed(1200 + 5 * Codec.getScore());
            ((Aircraft)this.actors[0]).setStrike(true);
            ((Aircraft)this.actors[0]).moveTo(this.altPath.getPoint(0).x, this.altPath.getPoint(0).y, this.altPath.getPoint(0).z);

            for (int i = 1; i < 5; ++i)
            {
                this.actors[i] = this.spawnActor(0, 0, ResourceTable.pickVariant(0), null);
                this.actors[i].setPath(this.altPath.copy());
                this.actors[i].body.setAllied(true);
                if (i == 2)
                {
                    this.actors[2].name = Game.texts.getString(827);
                }
            }

            for (int i = 5; i < 9; ++i)
            {
                this.actors[i] = this.spawnActor(9, 0, 8, this.routePath.getPoint());
                this.actors[i].body.setLocked(true);
            }

            this.allies[3].setPosition(-20000, -3000, 200000);
            if (showIntro)
            {
                this.player.setPosition(-65000, 0, 80000);
                this.player.transform.setRotation(0, 1024, 0);
            }

            // Only a secondary objective is set; objective stays null from the rebuild, so
            // isObjectiveMet reports false on this wave.
            this.secondaryObjective = new Level(7, 1, this);
            break;
        case 41:
            this.actors = new Actor[5];
            this.actors[0] = this.spawnActor(1, 1, 13, null);
            this.actors[0].body.setAllied(true);
            this.actors[0].name = Game.texts.getString(826);
            // The wave 41 target keeps the health the convoy had at the end of wave 40.
            this.actors[0].body.setHealth(convoyHealth);
            ((Aircraft)this.actors[0]).setStrike(true);
            ((Aircraft)this.actors[0]).moveTo(0, 0, -200000);

            for (int i = 1; i < 5; ++i)
            {
                this.actors[i] = this.spawnActor(9, 0, 8, null);
                this.actors[i].body.setLocked(true);
                int x = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                int y = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                int z = (Game.random.nextInt(2) == 0 ? 1 : -1) * (20000 + Game.random.nextInt(80000));
                this.actors[i].setPosition(x, y, z);
            }

            this.player.setPosition(3000, 2000, -220000);
            this.player.transform.setRotation(0, 0, 0);
            this.objective = new Level(25, 0, this);
            this.secondaryObjective = new Level(7, 1, this);
            break;
        default:
            break;
        }

        // Hints are set for every scripted wave; waves without a table get null.
        this.hints = this.loadHints(Codec.getStageNumber());
    }

    /** Set up the scenery actors for the non-gameplay modes. */
    private void spawnScenery()
    {
        // Mode 4 places spawn-info decorations in the five slot positions and rings of scenery
        // around the origin; mode 23 lays out the player's own ship and hangar pieces. Only these
        // two modes reach the clock reseed at the end.
        switch (this.mode)
        {
        case 4:
        {
            // Faction 1 reads row 2, faction 0 row 0 and any other faction row 1.
            int row = Codec.getArena().getFaction() == 1 ? 2 : Codec.getArena().getFaction() == 0 ? 0 : 1;
            int sceneryCount = row == 0 ? 20 : 6;
            SpawnInfo[] infos;
            int infoCount = (infos = Codec.getCurrentStore().getSpawns()).length;
            this.actors = new Actor[infoCount + sceneryCount];
            // One flag per x, y, z triple; there are five slots, so at most five spawn infos fit,
            // or the retry loop below never ends.
            boolean[] used = new boolean[this.slotPositions.length / 3];

            for (int i = 0; i < used.length; ++i)
            {
                used[i] = false;
            }

            for (int i = 0; i < infoCount; ++i)
            {
                short modelId = ResourceTable.visitorModels[infos[i].getKind()];
                if (infos[i].getKind() == 0 && !infos[i].isOpen())
                {
                    // Kind 0 spawn infos that are not open use model 14224 instead of their table
                    // entry.
                    modelId = 14224;
                }

                // Random slots are drawn until a free one comes up, so no two decorations share a
                // slot.
                int slot;
                do
                {
                    slot = Game.random.nextInt(used.length);
                }
                while (used[slot]);

                used[slot] = true;
                this.actors[i] = new Decoration(-1, ModelLoader.loadModel(modelId), this.slotPositions[slot * 3], this.slotPositions[slot * 3 + 1], this.slotPositions[slot * 3 + 2]);
                this.actors[i].model.setMode(2);
                this.actors[i].model.reset();
            }

            if (sceneryCount > 0)
            {
                // Seeding from the profile id plus 1000 makes the scenery picks repeat for the
                // same profile.
                Game.random.setSeed(Codec.getCurrentStore().getStoreId() + 1000);
                // Example: 20 pieces give a step of 204 and 6 pieces 682; rotations use the actor
                // index, so they start at infoCount times the step.
                int angleStep = 4096 / sceneryCount;

                for (int i = infoCount; i < this.actors.length; ++i)
                {
                    short modelId = ResourceTable.barScenery[row][Game.random.nextInt(ResourceTable.barScenery[row].length)];
                    this.actors[i] = new Decoration(-1, ModelLoader.loadModel(modelId), 0, 0, 0);
                    this.actors[i].model.setMode(2);
                    this.actors[i].model.setRotation(0, i * angleStep, 0);
                }
                break;
            }
            return;
        }
        case 23:
        {
            int row = Codec.getArena().getFaction() == 1 ? 2 : Codec.getArena().getFaction() == 0 ? 0 : 1;
            this.actors = new Actor[7];
            this.actors[0] = this.spawnActor(Codec.getLoadout().getKind(), 0, Codec.getLoadout().getVariant(), null);
            // The ship sits 1200 up and is pulled back by its variant's length from 10240, then
            // heads along z toward -100000 unarmed and held.
            this.actors[0].setPosition(0, 1200, 10240 - Weapons.lengths[Codec.getLoadout().getVariant()] + 100);
            this.actors[0].model.setRotation(0, 2048, 0);
            this.actors[0].setPath(new Path(new int[] { 0, 500, -100000 }));
            ((Structure)this.actors[0]).startEngine();
            ((Structure)this.actors[0]).setArmed(false);
            this.actors[0].hold();
            this.actors[0].body.setAllied(true);
            // Seeding from the profile id makes the hangar pieces repeat for the same profile.
            Game.random.setSeed(Codec.getCurrentStore().getStoreId());
            int depth = 0;

            for (int i = 1; i < 6; ++i)
            {
                // Middle pieces draw from all but the last three entries; piece 1 uses the last
                // entry and piece 5 the second to last.
                short modelId = ResourceTable.hangarPieces[row][Game.random.nextInt(ResourceTable.hangarPieces[row].length - 3)];
                if (i == 5)
                {
                    modelId = ResourceTable.hangarPieces[row][ResourceTable.hangarPieces[row].length - 2];
                }
                else if (i == 1)
                {
                    modelId = ResourceTable.hangarPieces[row][ResourceTable.hangarPieces[row].length - 1];
                }

                // Pieces stack every 4096 along z: piece 1 at 0 and piece 5 at 16384.
                this.actors[i] = new Entity(-1, ModelLoader.loadModel(modelId), 0, 0, depth << 12);
                this.actors[i].model.setMode(1);
                this.actors[i].model.setRotation(0, 2048, 0);
                ++depth;
            }

            // The final piece uses the third-to-last entry at z 8192, with model mode 2 like the
            // scenery.
            short lastModel = ResourceTable.hangarPieces[row][ResourceTable.hangarPieces[row].length - 3];
            this.actors[this.actors.length - 1] = new Entity(-1, ModelLoader.loadModel(lastModel), 0, 0, 8192);
            this.actors[this.actors.length - 1].model.setMode(2);
            this.actors[this.actors.length - 1].model.setRotation(0, 2048, 0);
            break;
        }
        default:
            return;
        }

        // Both scenery modes reseed from the clock after their profile-seeded picks.
        Game.random.setSeed(System.currentTimeMillis());
    }

    /**
     * Arms actors that have getsGuns in two passes: the first counts guns to size gunEffects, the
     * second builds them in the same order. Locked actors take a second gun, so the two passes
     * must count the same way.
     */
    private void mountGuns()
    {
        this.gunEffects = null;
        // Example: a score of 20 and wave 10 give 11 + 2 = 13, and guns deal 15.
        int baseDamage = (int)(MathUtil.min(Codec.getScore(), 20) / 1.8F) + (int)(Codec.getStageNumber() / 5.0F);
        // The count starts at 0, so with no actors gunEffects stays null.
        int gunCount = 0;
        if (this.actors != null)
        {
            for (int i = 0; i < this.actors.length; ++i)
            {
                if (this.actors[i] != null && this.actors[i].getsGuns)
                {
                    ++gunCount;
                    // Locked targets take two effect slots, which the second pass fills with a
                    // second gun.
                    if (this.actors[i].isLocked())
                    {
                        ++gunCount;
                    }
                }
            }

            this.gunEffects = new Model[gunCount];
            int next = 0;

            for (int i = 0; i < this.actors.length; ++i)
            {
                if (this.actors[i] != null && this.actors[i].getsGuns)
                {
                    int damage = baseDamage + 2;
                    // Allies in mission kind 12 use the loadout level plus 2; wave 4 guns deal 1.
                    if (Codec.getMission().getKind() == 12 && this.actors[i].body.isAllied())
                    {
                        damage = Codec.getLoadout().getLevel() + 2;
                    }
                    else if (Codec.getStageNumber() == 4)
                    {
                        damage = 1;
                    }

                    // The reload shortens by 2 per wave. Example: wave 10 gives 580.
                    Projectile gun;
                    (gun = new Projectile(0, damage, 4, -1, 3000, 600 - (Codec.getStageNumber() << 1), 16.0F, null, null)).setAutomatic(true);
                    gun.attach(this);
                    gun.setGauge(this.gauge);
                    // The sprite model comes from the actor type: type 9 uses entry 7, type 0
                    // entry 1, type 1 entry 3 and any other entry 4.
                    int modelIndex = this.actors[i].type == 9 ? 7 : this.actors[i].type == 0 ? 1 : this.actors[i].type == 1 ? 3 : 4;
                    this.gunEffects[next] = new SpriteEffect(gun, ModelLoader.loadModel(ResourceTable.modelIds[modelIndex]));
                    this.gunEffects[next].setLayer(2);
                    ++next;
                    this.actors[i].mountWeapon(gun, 0);
                }

                // The second gun goes in weapon slot 1, with zero damage passed, and uses the
                // sprite of entry 18.
                if (this.actors[i].isLocked() && this.actors[i].getsGuns)
                {
                    Projectile secondGun;
                    (secondGun = new Projectile(18, 0, 4, -1, 3000, 400, 16.0F, null, null)).setAutomatic(true);
                    secondGun.attach(this);
                    secondGun.setGauge(this.gauge);
                    secondGun.itemId = 18;
                    secondGun.kind = 1;
                    this.gunEffects[next] = new SpriteEffect(secondGun, ModelLoader.loadModel(ResourceTable.modelIds[18]));
                    this.gunEffects[next].setLayer(2);
                    ++next;
                    this.actors[i].mountWeapon(secondGun, 1);
                }
            }
        }
    }

    /** Link all actor bodies to the physics engine, set neighbors for fleet coordination. */
    private void linkPhysics()
    {
        // Nothing is linked while screen 1 is current.
        if (Game.screenManager.getCurrent() == Game.screens[1])
        {
            return;
        }

        // The player's targets are all actor bodies, and its neighbors all asteroid bodies.
        if (this.actors != null && this.player != null)
        {
            Body[] bodies = new Body[this.actors.length];

            for (int i = 0; i < bodies.length; ++i)
            {
                bodies[i] = this.actors[i].body;
            }

            this.player.body.setTargets(bodies);
        }

        if (this.debris != null && this.player != null)
        {
            Body[] bodies = new Body[this.debris.length];

            for (int i = 0; i < bodies.length; ++i)
            {
                bodies[i] = this.debris[i].body;
            }

            this.player.body.setNeighbors(bodies);
        }

        // Each entry in actors must be non-null here, since its body and type are read directly.
        if (this.actors != null)
        {
            for (int i = 0; i < this.actors.length; ++i)
            {
                int ownType = this.actors[i].type;
                boolean locked = this.actors[i].isLocked();
                // An actor sees the others of a different type, or every other actor when it is
                // locked. Example: unlocked types 8, 8 and 9 make actor 0 see only actor 2's body,
                // plus the player's.
                int others = 0;

                for (int j = 0; j < this.actors.length; ++j)
                {
                    if (this.actors[j] != this.actors[i] && (this.actors[j].type != ownType || locked))
                    {
                        ++others;
                    }
                }

                // The extra slot holds the player's body when there is a player.
                Body[] neighbors = new Body[(this.player == null ? 0 : 1) + others];
                Mission mission;
                // For these mission types the player body goes in the last slot instead of the
                // first, and allied bodies link to the player only. This branch needs player to be
                // set.
                if ((mission = Codec.getMission()).getKind() == 12 && i % 2 == 1 || mission.getKind() == 2 || mission.getKind() == 9 || mission.isCombat() && Codec.getStageNumber() == 40 || mission.isCombat() && Codec.getStageNumber() == 41)
                {
                    // Allied actors here link to the player alone; the others fill from the front
                    // and leave the last slot for the player.
                    if (this.actors[i].body.isAllied())
                    {
                        neighbors = new Body[1];
                    }
                    else
                    {
                        int next = 0;

                        for (int j = 0; j < this.actors.length; ++j)
                        {
                            if (this.actors[j] != this.actors[i] && (this.actors[j].type != ownType || locked))
                            {
                                neighbors[next++] = this.actors[j].body;
                            }
                        }
                    }

                    neighbors[neighbors.length - 1] = this.player.body;
                }
                else
                {
                    // In the general case the player's body takes slot 0 and the other actors
                    // follow.
                    int next = 0;
                    if (this.player != null)
                    {
                        neighbors[0] = this.player.body;
                        next = 1;
                    }

                    for (int j = 0; j < this.actors.length; ++j)
                    {
                        if (this.actors[j] != this.actors[i] && (this.actors[j].type != ownType || locked))
                        {
                            neighbors[next++] = this.actors[j].body;
                        }
                    }
                }

                this.actors[i].body.setNeighbors(neighbors);
            }
        }
    }

    /**
     * Makes a locked-target drone with model 9996 within 10000 of center on each axis, or of the
     * origin when center is null.
     */
    private Actor spawnDecoy(Point3 center, int modelId)
    {
        int baseX = center != null ? center.x : 0;
        int baseY = center != null ? center.y : 0;
        int baseZ = center != null ? center.z : 0;
        int x = baseX + Game.random.nextInt(20000) - 10000;
        int y = baseY + Game.random.nextInt(20000) - 10000;
        int z = baseZ + Game.random.nextInt(20000) - 10000;
        Model model;
        (model = ModelLoader.loadModel(9996)).setLayer(2);
        // Drones get a light body with no weapon counts, a single Force and a layer 2 model.
        Body body = new Body(1000.0F, 1, 0, 0, 0);
        Actor drone;
        (drone = new Drone(9996, body, model, x, y, z)).setForce(new Force(1));
        drone.model.setPosition(x, y, z);
        drone.attach(this);
        return drone;
    }

    /**
     * Creates a Structure for category 0 or an Aircraft for category 1, scaled by score and wave,
     * within 20000 of center on each axis. Any other category leaves actor null and the attach
     * call below throws.
     */
    private Actor spawnActor(int unitClass, int category, int variant, Point3 center)
    {
        int baseX = center != null ? center.x : 0;
        int baseY = center != null ? center.y : 0;
        int baseZ = center != null ? center.z : 0;
        int offsetX = Game.random.nextInt(40000) - 20000;
        int offsetY = Game.random.nextInt(40000) - 20000;
        int offsetZ = Game.random.nextInt(40000) - 20000;
        int x = baseX + offsetX;
        int y = baseY + offsetY;
        int z = baseZ + offsetZ;
        Actor actor = null;
        Force force = null;
        // Example: score 10 and wave 5 give strength 20 + 150 + 20 = 190 and agility 90.
        int strength = 20 + MathUtil.min(Codec.getScore(), 20) * 15 + (Codec.getStageNumber() << 2);
        int agility = 40 + MathUtil.min(Codec.getScore(), 20) * 5;
        int range = 15000;
        // Aircraft get four times the strength, three times the agility and three times the range.
        // Example: 190 becomes 760, or 3800 for variant 14.
        if (category == 1)
        {
            strength <<= 2;
            agility *= 3;
            range = 15000 * 3;
            if (variant == 14)
            {
                strength *= 5;
            }
        }

        Body body;
        (body = new Body(2000.0F, strength, 1, 1, 0)).setLimits(agility, range);
        switch (category)
        {
        case 0:
            actor = new Structure(variant, unitClass, body, null, x, y, z);
            force = new Force(1);
            actor.setLabel(ResourceTable.hullName(variant, unitClass), variant);
            break;
        case 1:
        {
            actor = new Aircraft(variant, unitClass, body, null, x, y, z);
            // Each aircraft carries one Shield centred on its spawn point, and its Force is
            // enabled.
            Zone[] shields;
            (shields = new Zone[1])[0] = new Shield(x, y, z, 0, 300, 0, 4000, 4000, 15000);
            ((Aircraft)actor).setShields(shields);
            (force = new Force(1)).enable();
            actor.setLabel(ResourceTable.hullName(variant, unitClass), variant);
            break;
        }
        default:
            break;
        }

        // Attaching lets the actor reach this level for its callbacks.
        actor.attach(this);
        actor.setForce(force);
        return actor;
    }

    /** Generate random waypoint path with the given number of points. */
    private static Path randomPath(int pointCount)
    {
        int[] coords = new int[pointCount * 3];

        for (int i = 0; i < coords.length; i += 3)
        {
            // Each point has x at 50000 to 79999 with a random sign and y from -10000 to 9999.
            int sign = Game.random.nextInt(2) == 0 ? 1 : -1;
            coords[i] = 50000 + Game.random.nextInt(30000);
            coords[i] *= sign;
            coords[i + 1] = -10000 + Game.random.nextInt(20000);
            if (i != 0)
            {
                // Depth grows by 50000 to 79999 from the previous point, so the path always runs
                // forward. Example: 60000 then 60000 + 55000 = 115000.
                coords[i + 2] = coords[i - 3 + 2] + 50000 + Game.random.nextInt(30000);
            }
            else
            {
                coords[i + 2] = 50000 + Game.random.nextInt(30000);
            }
        }

        return new Path(coords);
    }

    /** The hints of a scripted wave, each shown once its condition holds. */
    private TriggerCondition[] loadHints(int wave)
    {
        // Sets the field as well as returning it; the caller in spawnScriptedActors assigns the
        // same array again.
        this.hints = null;
        switch (wave)
        {
        // Every TYPE_CHAIN entry's last argument is the index of an earlier entry in the same
        // table; the second argument sits where playStinger passes its portrait.
        case 0:
            this.hints = new TriggerCondition[22];
            this.hints[0] = new TriggerCondition(844, 17, TriggerCondition.TYPE_TIMED, 15000);
            this.hints[1] = new TriggerCondition(845, 0, TriggerCondition.TYPE_CHAIN, 0);
            this.hints[2] = new TriggerCondition(846, 0, TriggerCondition.TYPE_CHAIN, 1);
            this.hints[3] = new TriggerCondition(847, 10, TriggerCondition.TYPE_CHAIN, 2);
            this.hints[4] = new TriggerCondition(848, 9, TriggerCondition.TYPE_CHAIN, 3);
            this.hints[5] = new TriggerCondition(849, 9, TriggerCondition.TYPE_CHAIN, 4);
            this.hints[6] = new TriggerCondition(850, 11, TriggerCondition.TYPE_CHAIN, 5);
            this.hints[7] = new TriggerCondition(851, 9, TriggerCondition.TYPE_CHAIN, 6);
            this.hints[8] = new TriggerCondition(852, 0, TriggerCondition.TYPE_CHAIN, 7);
            // The indices 0, 1 and 2 match the three actors wave 0 spawns.
            this.hints[9] = new TriggerCondition(854, 0, TriggerCondition.TYPE_ALL_KILLED, new int[] { 0, 1, 2 });
            this.hints[10] = new TriggerCondition(855, 0, TriggerCondition.TYPE_CHAIN, 9);
            this.hints[11] = new TriggerCondition(856, 0, TriggerCondition.TYPE_CHAIN, 10);
            this.hints[12] = new TriggerCondition(857, 15, TriggerCondition.TYPE_CHAIN, 11);
            this.hints[13] = new TriggerCondition(858, 0, TriggerCondition.TYPE_CHAIN, 12);
            this.hints[14] = new TriggerCondition(859, 0, TriggerCondition.TYPE_CHAIN, 13);
            this.hints[15] = new TriggerCondition(860, 15, TriggerCondition.TYPE_CHAIN, 14);
            this.hints[16] = new TriggerCondition(861, 0, TriggerCondition.TYPE_CHAIN, 15);
            this.hints[17] = new TriggerCondition(862, 15, TriggerCondition.TYPE_CHAIN, 16);
            this.hints[18] = new TriggerCondition(863, 0, TriggerCondition.TYPE_CHAIN, 17);
            this.hints[19] = new TriggerCondition(864, 0, TriggerCondition.TYPE_CHAIN, 18);
            this.hints[20] = new TriggerCondition(865, 15, TriggerCondition.TYPE_CHAIN, 19);
            this.hints[21] = new TriggerCondition(866, 0, TriggerCondition.TYPE_CHAIN, 20);
            break;
        case 1:
            this.hints = new TriggerCondition[3];
            this.hints[0] = new TriggerCondition(867, 2, TriggerCondition.TYPE_TIMED, 10000);
            this.hints[1] = new TriggerCondition(868, 2, TriggerCondition.TYPE_CHAIN, 0);
            this.hints[2] = new TriggerCondition(869, 2, TriggerCondition.TYPE_CHAIN, 1);
            break;
        case 7:
            this.hints = new TriggerCondition[2];
            this.hints[0] = new TriggerCondition(909, 2, TriggerCondition.TYPE_ANY_UNLOCKED_SELECTED, 0);
            this.hints[1] = new TriggerCondition(910, 0, TriggerCondition.TYPE_CHAIN, 0);
            break;
        case 14:
            this.hints = new TriggerCondition[4];
            this.hints[0] = new TriggerCondition(968, 18, TriggerCondition.TYPE_TIMED, 6000);
            this.hints[1] = new TriggerCondition(969, 0, TriggerCondition.TYPE_NUM_KILLED, 2);
            this.hints[2] = new TriggerCondition(970, 0, TriggerCondition.TYPE_CHAIN, 1);
            this.hints[3] = new TriggerCondition(971, 18, TriggerCondition.TYPE_CHAIN, 2);
            break;
        case 16:
            this.hints = new TriggerCondition[2];
            this.hints[0] = new TriggerCondition(983, 19, TriggerCondition.TYPE_TIMED, 6000);
            this.hints[1] = new TriggerCondition(984, 0, TriggerCondition.TYPE_CHAIN, 0);
            break;
        case 21:
            this.hints = new TriggerCondition[3];
            this.hints[0] = new TriggerCondition(1018, 14, TriggerCondition.TYPE_READY, 0);
            this.hints[1] = new TriggerCondition(1019, 0, TriggerCondition.TYPE_CHAIN, 0);
            this.hints[2] = new TriggerCondition(1020, 14, TriggerCondition.TYPE_STRUCTURE_DISABLED, 0);
            break;
        case 24:
            this.hints = new TriggerCondition[2];
            this.hints[0] = new TriggerCondition(1047, 6, TriggerCondition.TYPE_MINES_LAID, 3);
            this.hints[1] = new TriggerCondition(1048, 6, TriggerCondition.TYPE_CHAIN, 0);
            break;
        case 29:
            this.hints = new TriggerCondition[5];
            this.hints[0] = new TriggerCondition(1073, 0, TriggerCondition.TYPE_DOCKED_AT_STATION, 0);
            this.hints[1] = new TriggerCondition(1074, 0, TriggerCondition.TYPE_CHAIN, 0);
            this.hints[2] = new TriggerCondition(1075, 0, TriggerCondition.TYPE_CHAIN, 1);
            this.hints[3] = new TriggerCondition(1076, 19, TriggerCondition.TYPE_TIMED, 120000);
            this.hints[4] = new TriggerCondition(1077, 0, TriggerCondition.TYPE_CHAIN, 3);
            break;
        case 38:
            this.hints = new TriggerCondition[1];
            this.hints[0] = new TriggerCondition(1146, 21, TriggerCondition.TYPE_TIMED, 5000);
            break;
        case 40:
            this.hints = new TriggerCondition[2];
            this.hints[0] = new TriggerCondition(1163, 7, TriggerCondition.TYPE_HEALTH_BELOW_50, 0);
            this.hints[1] = new TriggerCondition(1164, 0, TriggerCondition.TYPE_NOT_READY, 0);
            break;
        case 41:
            this.hints = new TriggerCondition[1];
            this.hints[0] = new TriggerCondition(1163, 7, TriggerCondition.TYPE_HEALTH_BELOW_50, 0);
            break;
        default:
            break;
        }

        return this.hints;
    }

    /** The player's ship after loadLevel. */
    public final InputState getPlayer()
    {
        return this.player;
    }

    /** Active actor array after loadLevel. */
    public final Actor[] getActors()
    {
        return this.actors;
    }

    /** Allied array after loadLevel. */
    public final Actor[] getAllies()
    {
        return this.allies;
    }

    /** The asteroids (debris) after loadLevel. */
    public final Actor[] getDebris()
    {
        return this.debris;
    }

    /** Spawn anchor point in level space. */
    public final Point3 getAnchor()
    {
        return this.anchor;
    }

    /** Current navigation path. */
    public final Path getFlightPath()
    {
        return this.flightPath;
    }

    /** Clear the flight path; the argument is ignored. */
    public final void resetFlightPath(Path path)
    {
        this.flightPath = null;
    }

    /**
     * Trigger screen flash.
     *
     * @param type flash type.
     */
    public final void flash(int type)
    {
        // A flash of type 3 or more cannot be replaced during its first half. Example: type 3
        // lasts 10000 ms, so with 6000 left a new flash is ignored and with 4000 left it goes
        // through.
        if (this.flashType >= 3 && this.flashTime > this.flashDuration >> 1)
        {
            return;
        }

        this.flashing = true;
        this.flashType = type;
        // Types 3 and up last 10000 ms, type 1 lasts 7000 ms and the others 2000 ms.
        this.flashDuration = type >= 3 ? 10000 : (type == 1 ? 7000 : 2000);
        this.flashTime = this.flashDuration;
        if (type == 3)
        {
            this.flashRed = 255.0F;
            this.flashGreen = 255.0F;
            this.flashBlue = 255.0F;
            // A type 3 flash also heals the player, so player must be set.
            this.player.healAll();
            return;
        }

        // Type 2 brightens the background by half with no clamp.
        if (type == 2)
        {
            this.flashRed = bgRed * 1.5F;
            this.flashGreen = bgGreen * 1.5F;
            this.flashBlue = bgBlue * 1.5F;
            return;
        }

        if (type == 4)
        {
            this.flashRed = 0.0F;
            this.flashGreen = 0.0F;
            this.flashBlue = 255.0F;
            return;
        }

        // Type 1 scales the background by 8 and the other remaining types by 5, clamped to 10 to
        // 255. Example: a red of 20 gives 160 for type 1; 40 gives 320, clamped to 255.
        float scale = type == 1 ? 8.0F : 5.0F;
        this.flashRed = MathUtil.max(10, MathUtil.min(255, (int)(bgRed * scale)));
        this.flashGreen = MathUtil.max(10, MathUtil.min(255, (int)(bgGreen * scale)));
        this.flashBlue = MathUtil.max(10, MathUtil.min(255, (int)(bgBlue * scale)));
    }

    /** Kill accounting. */
    public final void recordKill(boolean byPlayer)
    {
        // Every kill lowers the active count and raises hitCount, whoever made it.
        --this.activeCount;
        ++this.hitCount;
        // A kill not made by the player counts as an escape both in Codec and here.
        if (!byPlayer)
        {
            Codec.addEscape();
            ++this.escapes;
        }
        else
        {
            ++this.playerKills;
        }

        // Every kill starts a 7000 ms type 1 flash unless a strong flash is in its first half.
        this.flash(1);
    }

    /**
     * Counts a lost unit in Codec and lowers the active count, without the flash or hit count
     * recordKill adds.
     */
    public final void onUnitLost()
    {
        ++Codec.bumpCount;
        --this.activeCount;
    }

    /** Decrement pending count. */
    public final void releasePending()
    {
        --this.pendingCount;
    }

    /** Remove a name from the global name list. */
    public static void removeName(int index)
    {
        // The index must lie in the name list. Example: names A, B and C with index 1 become A and
        // C; removing the last name clears the list and nameData. escortCount is not changed here.
        if (Codec.escortNames.length > 1)
        {
            Codec.escortNames[index] = null;
            String[] remaining = new String[Codec.escortNames.length - 1];
            int next = 0;

            for (int i = 0; i < Codec.escortNames.length; ++i)
            {
                if (Codec.escortNames[i] != null)
                {
                    remaining[next++] = Codec.escortNames[i];
                }
            }

            Codec.escortNames = remaining;
            return;
        }

        Codec.escortNames = null;
        Codec.nameData = null;
    }

    /** Decrement reserve count. */
    public final void consumeReserve()
    {
        --this.reserveCount;
    }

    public final int getDefaultCount()
    {
        return 0;
    }

    /** Current alive actor count. */
    public final int getActiveCount()
    {
        return this.activeCount;
    }

    /** Pending count. */
    public final int getPendingCount()
    {
        return this.pendingCount;
    }

    /** The hints of the level. */
    public final TriggerCondition[] getHints()
    {
        return this.hints;
    }

    public final int getScoreTarget()
    {
        return this.scoreTarget;
    }

    /** The system's backdrop: the star and the lanes of the routes. */
    public final Backdrop getBackdrop()
    {
        return this.backdrop;
    }

    /**
     * Check whether a position lies in the zone round the spawn center.
     *
     * @param point position to test.
     *
     * @return true if position is inside that zone.
     */
    public final boolean isInSpawnZone(Vector3 point)
    {
        // Needs spawnDebris to have run, since the zone is made there.
        return this.spawnZone.contains(point.x, point.y, point.z);
    }

    /**
     * Check if position is near ally[1].
     *
     * @param point position to test.
     */
    public final boolean isNearGate(Vector3 point)
    {
        // Needs allies to have been built; an empty slot 1 reports false.
        if (this.allies[1] != null)
        {
            return this.allies[1].isNear(point.x, point.y, point.z);
        }
        return false;
    }

    /**
     * Check if position is near ally[0].
     *
     * @param point position to test.
     */
    public final boolean isNearStation(Vector3 point)
    {
        // Reports false whenever there is no player mode or no slot 0.
        if (this.allies != null && this.allies[0] != null && !Codec.isNoPlayer())
        {
            return this.allies[0].isNear(point.x, point.y, point.z);
        }
        return false;
    }

    /**
     * Render level frame and update actors.
     *
     * @param delta delta time in milliseconds.
     */
    public final void render(long delta)
    {
        // While flashing, the faded flash colour replaces the background fill.
        if (this.flashing)
        {
            Game.graphics.setColor((int)this.flashRed, (int)this.flashGreen, (int)this.flashBlue);
        }
        else
        {
            Game.graphics.setColor(bgRed, bgGreen, bgBlue);
        }

        // Drawing order is background, sky, effects, guns, actors, asteroids, allies, so later
        // groups draw over earlier ones between backdrop clear and flush.
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        this.backdrop.clear();
        Game.renderer.draw(this.skyModel);
        if (this.effects != null)
        {
            for (int i = 0; i < this.effects.length; ++i)
            {
                this.effects[i].drawAll();
            }
        }

        if (this.gunEffects != null)
        {
            for (int i = 0; i < this.gunEffects.length; ++i)
            {
                this.gunEffects[i].drawAll();
            }
        }

        // Actors and asteroids are updated here as well as drawn, so every entry must be non-null;
        // only allies skips empty slots.
        if (this.actors != null)
        {
            for (int i = 0; i < this.actors.length; ++i)
            {
                this.actors[i].update(delta);
                this.actors[i].render();
            }
        }

        if (this.debris != null)
        {
            for (int i = 0; i < this.debris.length; ++i)
            {
                this.debris[i].update(delta);
                this.debris[i].render();
            }
        }

        if (this.allies != null)
        {
            for (int i = 0; i < this.allies.length; ++i)
            {
                if (this.allies[i] != null)
                {
                    this.allies[i].update(delta);
                    this.allies[i].render();
                }
            }
        }

        this.backdrop.flush();
    }

    /**
     * Opens the backdrop and resets every FlashEffect among the effects.
     */
    public final void prepareRender()
    {
        this.backdrop.begin();
        if (this.effects != null)
        {
            for (int i = 0; i < this.effects.length; ++i)
            {
                if (this.effects[i] instanceof FlashEffect)
                {
                    ((FlashEffect)this.effects[i]).resetFlash();
                }
            }
        }
    }

    /**
     * Render pass without actor updates.
     *
     * @param delta delta time in milliseconds.
     */
    public final void renderSimple(long delta)
    {
        // Draws the same scene as render but with the plain background and no actor updates, so
        // nothing moves between calls.
        Game.graphics.setColor(bgRed, bgGreen, bgBlue);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        this.backdrop.clear();
        Game.renderer.draw(this.skyModel);
        if (this.effects != null)
        {
            for (int i = 0; i < this.effects.length; ++i)
            {
                this.effects[i].drawAll();
            }
        }

        if (this.gunEffects != null)
        {
            for (int i = 0; i < this.gunEffects.length; ++i)
            {
                this.gunEffects[i].drawAll();
            }
        }

        if (this.actors != null)
        {
            for (int i = 0; i < this.actors.length; ++i)
            {
                this.actors[i].render();
            }
        }

        if (this.debris != null)
        {
            for (int i = 0; i < this.debris.length; ++i)
            {
                this.debris[i].render();
            }
        }

        if (this.allies != null)
        {
            for (int i = 0; i < this.allies.length; ++i)
            {
                if (this.allies[i] != null)
                {
                    this.allies[i].render();
                }
            }
        }

        this.backdrop.flush();
    }

    /**
     * Advance level logic by delta time.
     *
     * @param delta delta time in milliseconds.
     */
    public final void update(long delta)
    {
        // Endless play rolls 1 in 25 per call for a short type 2 flash.
        if (Codec.isEndless() && Game.random.nextInt(25) == 0)
        {
            this.flash(2);
        }

        if (this.flashing)
        {
            // Delta is truncated to int here and in the timers below.
            this.flashTime = (int)(this.flashTime - delta);
            if (this.flashTime < 0)
            {
                this.flashing = false;
            }

            // The flash color fades in step with the time left, but never drops below the
            // background.
            float fade = this.flashTime + delta > 0 ? (float)this.flashTime / (this.flashTime + delta) : 0;
            // The colour is scaled by the time left over the time before this step. Example: 7000
            // ms left and a delta of 1000 give 6000 / 7000; a red of 160 becomes about 137. When
            // no time remains the factor is 0 and the colour drops to the background.
            this.flashRed = MathUtil.atLeast(bgRed, this.flashRed * fade);
            this.flashGreen = MathUtil.atLeast(bgGreen, this.flashGreen * fade);
            this.flashBlue = MathUtil.atLeast(bgBlue, this.flashBlue * fade);
        }

        // The patrol and regroup timers only run while the mission is absent or active.
        if (Codec.getMission() == null || Codec.getMission().isActive())
        {
            int step = (int)delta;
            this.regroupTimer += step;
            this.patrolTimer += step;
            // Every 20 seconds the first live combat actor is sent in: ground and far actors go to
            // the origin, the others to a fixed point. The ranges come from the index layout of
            // spawnMissionActors.
            if (this.patrolTimer > 20000)
            {
                this.patrolTimer = 0;
                if (this.actors != null)
                {
                    for (int i = 0; i < this.actors.length; ++i)
                    {
                        Actor actor;
                        // Only the first engaging, enabled and live actor is sent each time; the
                        // cast requires it to be a Structure.
                        if ((actor = this.actors[i]).isEngaging() && actor.isEnabled() && !actor.body.isDead())
                        {
                            actor.alert();
                            if (i < this.groundCount + this.farCount)
                            {
                                ((Structure)actor).moveTo(0, 0, 0);
                                break;
                            }

                            ((Structure)actor).moveTo(10000, 0, -70000);
                            break;
                        }
                    }
                }
            }

            // Every 40 seconds all live ground and far actors are sent to the origin, and the
            // wings may surge.
            if (this.regroupTimer > 40000)
            {
                this.regroupTimer = 0;
                // The wing range follows the ground, far and air ranges; support comes after it.
                int firstWing = this.groundCount + this.farCount + this.airCount;
                // Idle wings are the wing range actors that are unlocked, enabled and alive; a
                // surge needs at least two.
                int idleWings = 0;
                if (this.wingCount > 0 && this.actors != null)
                {
                    for (int i = 0; i < this.actors.length; ++i)
                    {
                        if (i >= firstWing && i < firstWing + this.wingCount && !this.actors[i].isLocked() && this.actors[i].isEnabled() && !this.actors[i].body.isDead())
                        {
                            ++idleWings;
                        }
                    }
                }

                if (this.actors != null)
                {
                    boolean surged = false;

                    for (int i = 0; i < this.actors.length; ++i)
                    {
                        Actor actor = this.actors[i];
                        if ((this.groundCount > 0 && i < this.groundCount || this.farCount > 0 && i < this.groundCount + this.farCount && i >= this.groundCount) && actor.isEnabled() && !actor.body.isDead())
                        {
                            actor.alert();
                            ((Structure)actor).moveTo(0, 0, 0);
                        }

                        // Surging wings keep their x and y and move 40000 ahead of the player
                        // along z, so a player is needed.
                        if (idleWings >= 2 && this.surgeCount < 2 && this.wingCount > 0 && i >= firstWing && i < firstWing + this.wingCount && actor.isEnabled() && !actor.body.isDead())
                        {
                            surged = true;
                            actor.alert();
                            ((Structure)actor).moveTo(actor.x, actor.y, this.player.getPosition().z + 40000);
                        }
                    }

                    // One regroup tick counts as one surge however many wings moved, so at most
                    // two ticks surge per load.
                    if (surged)
                    {
                        ++this.surgeCount;
                    }
                }
            }
        }

        // Needs a current profile, whose veteran flag enables the class 9 reposition.
        if (Codec.getCurrentStore().isVeteran() || Codec.isEndless())
        {
            int step = (int)delta;
            this.veteranTimer += step;
            if (this.veteranTimer > 40000)
            {
                this.veteranTimer = 0;
                if (this.actors != null)
                {
                    for (int i = 0; i < this.actors.length; ++i)
                    {
                        Actor actor;
                        if ((actor = this.actors[i]).type == 9 && actor.isEnabled() && !actor.body.isDead())
                        {
                            actor.alert();
                            Structure structure = (Structure)actor;
                            int x;
                            int y;
                            int z;
                            // Veteran play outside endless gathers class 9 actors within 10000 of
                            // slot 3, so that slot must exist; otherwise they spread within 30000
                            // of the player and 30000 ahead or behind.
                            if (!Codec.isEndless() && Codec.getCurrentStore().isVeteran())
                            {
                                // Each read fills focusPoint with the same position and takes one
                                // axis from it.
                                x = this.allies[3].getPosition(this.focusPoint).x - 10000 + Game.random.nextInt(20000);
                                y = this.allies[3].getPosition(this.focusPoint).y - 10000 + Game.random.nextInt(20000);
                                z = this.allies[3].getPosition(this.focusPoint).z - 10000 + Game.random.nextInt(20000);
                            }
                            else
                            {
                                x = this.player.getPosition().x - 30000 + Game.random.nextInt(60000);
                                y = this.player.getPosition().y - 30000 + Game.random.nextInt(60000);
                                z = this.player.getPosition().z + (Game.random.nextInt(2) == 0 ? 30000 : -30000);
                            }

                            structure.moveTo(x, y, z);
                        }
                    }
                }
            }
        }

        // Every effect and gun effect model must implement Updatable for these casts.
        if (this.effects != null)
        {
            for (int i = 0; i < this.effects.length; ++i)
            {
                ((Updatable)this.effects[i]).update(delta);
            }
        }

        if (this.gunEffects != null)
        {
            for (int i = 0; i < this.gunEffects.length; ++i)
            {
                ((Updatable)this.gunEffects[i]).update(delta);
            }
        }
    }

    /**
     * Check if primary objective is met.
     *
     * @return true if objective.isMet(value) returns true.
     */
    public final boolean isObjectiveMet(int value)
    {
        // With no primary objective this reports false.
        if (this.objective != null)
        {
            return this.objective.isMet(value);
        }
        return false;
    }

    /** Flag level as finished. */
    public final void markFinished()
    {
        this.finished = true;
    }

    /**
     * Check if level is marked as finished.
     *
     * @return true if marked as finished.
     */
    public final boolean isFinished()
    {
        return this.finished;
    }

    /** Clear objective references. */
    public final void clearObjectives()
    {
        this.objective = null;
        this.secondaryObjective = null;
    }

    /**
     * Get effects array.
     *
     * @return effect models array.
     */
    public final Model[] getEffects()
    {
        return this.effects;
    }

    /**
     * Check if secondaryObjective is met.
     *
     * @return true if secondaryObjective.isMet(value) returns true.
     */
    public final boolean isSecondaryObjectiveMet(int value)
    {
        if (this.secondaryObjective != null)
        {
            return this.secondaryObjective.isMet(value);
        }
        else
        {
            return false;
        }
    }

    /** Play a stinger message through the HUD. */
    private void playStinger(boolean positive, int type)
    {
        // Stingers replace the hints with one message; a positive or negative text id is
        // picked at random from three.
        if (this.player != null && this.player.popup != null && Codec.getMission().isActive())
        {
            this.hints = new TriggerCondition[1];
            // Type 2 maps to portrait 24, type 0 to 23, type 3 to 21 and any other to 22.
            int portrait = type == 2 ? 24 : (type == 0 ? 23 : (type == 3 ? 21 : 22));
            // Text ids run 250 to 252 for positive stingers and 247 to 249 for negative ones.
            // Example: type 0, negative, roll 1 gives portrait 23 and text 248.
            int baseText = positive ? 250 : 247;
            short textId = (short)(baseText + Game.random.nextInt(3));
            this.hints[0] = new TriggerCondition(textId, portrait, TriggerCondition.TYPE_TIMED, 0);
            this.player.popup.setHints(this.hints);
            this.player.popup.resetTimer();
        }
    }

    /** Lock all actors of a type, announcing it once. */
    public final void turnHostile(int type, boolean announce)
    {
        // Every actor of the type is locked whether or not the stinger plays; entries must be
        // non-null.
        if (this.actors != null)
        {
            for (int i = 0; i < this.actors.length; ++i)
            {
                if (this.actors[i].type == type)
                {
                    this.actors[i].body.setLocked(true);
                }
            }
        }

        // The positive stinger plays on the first announcing call after each load.
        if (!this.stingerPlayed && announce)
        {
            this.stingerPlayed = true;
            this.playStinger(true, type);
        }
    }

    /** Play the alarm stinger once. */
    public final void triggerAlarm(int type)
    {
        // The negative stinger plays on the first call after each load, whatever type is passed
        // later.
        if (!this.alarmPlayed)
        {
            this.alarmPlayed = true;
            this.playStinger(false, type);
        }
    }

    /** Release all resources held by level. */
    public final void dispose()
    {
        // Models are cleared first; the sky model, backdrop and debris fields keep their
        // references.
        ModelLoader.clear();
        if (this.allies != null)
        {
            for (int i = 0; i < this.allies.length; ++i)
            {
                if (this.allies[i] != null)
                {
                    this.allies[i].release();
                    this.allies[i] = null;
                }
            }
        }

        this.allies = null;
        if (this.gauge != null)
        {
            this.gauge.clear();
        }

        this.gauge = null;
        if (this.flashGauge != null)
        {
            this.flashGauge.clear();
        }

        this.flashGauge = null;
        if (this.effects != null)
        {
            for (int i = 0; i < this.effects.length; ++i)
            {
                this.effects[i].clear();
            }
        }

        this.effects = null;
        if (this.gunEffects != null)
        {
            for (int i = 0; i < this.gunEffects.length; ++i)
            {
                this.gunEffects[i].clear();
            }
        }

        this.gunEffects = null;
        if (this.player != null)
        {
            this.player.release();
        }

        this.player = null;
        if (this.actors != null)
        {
            for (int i = 0; i < this.actors.length; ++i)
            {
                this.actors[i].release();
            }
        }

        this.actors = null;
        if (this.flightPath != null)
        {
            this.flightPath.clear();
        }

        this.flightPath = null;
        if (this.altPath != null)
        {
            this.altPath.clear();
        }

        this.altPath = null;
        if (this.routePath != null)
        {
            this.routePath.clear();
        }

        this.routePath = null;
        this.hints = null;
        this.objective = null;
        this.secondaryObjective = null;
        // loaded stays true, so the next loadLevel call rebuilds the world and spawns actors in
        // that single call.
        this.loadStep = 0;
        // Only a hint to the runtime to collect the released objects.
        System.gc();
    }

}
