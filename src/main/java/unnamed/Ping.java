package unnamed;

/**
 * Made on arrival at a station after a long time away: the station's stock and bar visitors are
 * renewed. The object itself holds nothing.
 */
public final class Ping {

    public Ping() {
        ItemStore station = Codec.getCurrentStore();
        // With no current station nothing is renewed.
        if (station != null) {
            station.renew();
        }
    }
}
