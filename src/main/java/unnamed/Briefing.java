package unnamed;

/**
 * The landing at the station. The next flight is a launch from the station: it starts near the
 * station, without the arrival intro at a gate.
 */
public final class Briefing {

    public static void show(InputState ship) {
        // The next flight then starts at the station, without the gate intro BattleController
        // shows.
        GameLevel.showIntro = false;
    }
}
