package unnamed;

import java.util.Random;

/**
 * Makes the job a bar offer stands for. The same seed gives the same job throughout a game.
 */
public final class ItemChooser {
    private static final int[] KINDS = {0, 1, 3, 5, 8, 11, 12};

    public final Mission generate(int seed) {
        // The game seed mixed with the offer's seed gives the same draws for the same offer all
        // game. The order of the draws below is part of that, so adding or reordering a draw
        // changes every job.
        Random random = new Random(Codec.seed * 31L + seed);
        int kind = KINDS[random.nextInt(KINDS.length)];
        int intensity = 1 + random.nextInt(10);
        boolean trade = kind == 3 || kind == 5;
        // a trade job is about the goods whose name is text 569 + id; other jobs about text 448 + id
        int id = trade ? 132 + random.nextInt(44) : 1 + random.nextInt(120);
        // Kind 11 asks for 5 to 20, trade jobs for 1 to 20, others for 1 to 5.
        int amount = kind == 11 ? 5 + random.nextInt(16) : 1 + random.nextInt(trade ? 20 : 5);
        // Example: base 500, intensity 4, a trade of 10 goods: 500 * 6 + 10 * 50 = 3500.
        int price = (300 + random.nextInt(700)) * (2 + intensity) + (trade ? amount * 50 : 0);
        byte[] portrait = Draw.loadIconData(true, random.nextInt(4));
        Mission job = new Mission(id, Game.texts.getString(179 + kind), portrait, amount, intensity, kind, price);

        ItemStore here = Codec.getCurrentStore();
        int target = here == null ? 0 : here.getStoreId();
        Arena arena = Codec.getArena();
        // Kinds 1 and 12 keep the current station (0 when there is none). Other kinds take a
        // random route when there is an arena.
        if (arena != null && kind != 1 && kind != 12) {
            int[] routes = arena.getRoutes();
            target = routes[random.nextInt(routes.length)];
        }
        job.setTarget(target, 0);
        job.setTitle(Codec.getStation(target).getName());
        // deliveries have to arrive within 10 to 30 minutes of play
        job.setTimeLimit(kind == 1 || kind == 12 ? 0 : 600 + random.nextInt(1200));
        job.setActive(kind == 1 || kind == 12);

        Unit client = new Unit(intensity, Game.texts.getString(229 + random.nextInt(8)), intensity, intensity, 0, true, 0, intensity / 3, price);
        client.setData(portrait);
        client.setTitle(Game.texts.getString(179 + kind));
        client.setDescription(Game.texts.getString(425 + kind));
        client.unitClass = job.getUnitClass();
        job.setLeader(client);
        return job;
    }
}
