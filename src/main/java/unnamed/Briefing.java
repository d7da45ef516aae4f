package unnamed;

import Main.GameCanvas2;

/**
 * The landing: the ship's energy, shield and ammo are kept for the next launch, and the station
 * opens with its landing briefing line.
 */
public final class Briefing {

    public static void show(InputState ship) {
        Codec.savedEnergy = ship.stats.getEnergy();
        Codec.savedShield = ship.stats.getShield();
        Codec.savedAmmo = ship.stats.getAmmo();
        ((GameCanvas2) Game.screens[1]).showHint();
    }
}
