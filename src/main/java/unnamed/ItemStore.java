package unnamed;

import java.util.Random;

/**
 * A station: its name, owner and tech level, drawn from its id so that every visit finds the same
 * station; its stock and its bar visitors, which are renewed from time to time (see Ping).
 */
public final class ItemStore {
    // station names are texts 870 on, a block no other text the code names falls in
    private static final int NAME_TEXT = 870;
    // offer types at the bar (see SpawnInfo); jobs and talk come most often
    private static final int[] BAR_TYPES = {0, 0, 0, 1, 1, 2, 3, 4, 5, 5, 6, 7};

    private final int id;
    private final int owner;
    private final int techLevel;
    private final boolean veteran;
    // price level in percent of the base prices
    private final int priceLevel;
    private ItemData[] items;
    private SpawnInfo[] spawns;
    private int step;

    public ItemStore(int id) {
        this.id = id;
        // Seeded from the id alone, so owner, tech level, veteran flag and price level are the
        // same on every visit. Changing the order of these draws changes every station.
        Random random = new Random(id * 7919L + 17L);
        this.owner = random.nextInt(4);
        this.techLevel = 1 + random.nextInt(5);
        this.veteran = random.nextInt(6) == 0;
        // 85 to 115 percent.
        this.priceLevel = 85 + random.nextInt(31);
        // The first renew brings step to 1.
        this.renew();
    }

    public final int getStoreId() {
        return this.id;
    }

    public final String getName() {
        return Game.texts.getString(NAME_TEXT + this.id);
    }

    /** The tech level (1-5): it bounds the tier of the items on sale. */
    public final int getTechLevel() {
        return this.techLevel;
    }

    public final int getOwner() {
        return this.owner;
    }

    /** Raiders come by regularly. */
    public final boolean isVeteran() {
        return this.veteran;
    }

    /** How often the station's content has been renewed; bar entries are stamped with it. */
    public final int getStep() {
        return this.step;
    }

    public final boolean isSameAs(ItemStore other) {
        return other != null && other.id == this.id;
    }

    public final ItemData[] getAllItems() {
        return this.items;
    }

    /** Adds a stack, joining it to a stack of the same type when there is one. */
    public final void add(ItemData item) {
        // A stack of a known type only adds its quantity. Its own price, level and flags are
        // dropped, and the object is not kept.
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].getTypeId() == item.getTypeId()) {
                this.items[i].addQuantity(item.getQuantity());
                return;
            }
        }
        ItemData[] list = new ItemData[this.items.length + 1];
        System.arraycopy(this.items, 0, list, 0, this.items.length);
        list[this.items.length] = item;
        this.items = list;
    }

    /** Drops the sold-out stacks and orders the rest by item type. */
    public final void sortItems() {
        // A first pass counts the stacks left, and a second fills the array by insertion sort.
        // Stacks of quantity 0 or below are dropped. Equal type ids keep their order.
        int count = 0;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].getQuantity() > 0) {
                count++;
            }
        }
        ItemData[] list = new ItemData[count];
        count = 0;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].getQuantity() > 0) {
                ItemData item = this.items[i];
                int at = count++;
                while (at > 0 && list[at - 1].getTypeId() > item.getTypeId()) {
                    list[at] = list[at - 1];
                    at--;
                }
                list[at] = item;
            }
        }
        this.items = list;
    }

    public final SpawnInfo[] getSpawns() {
        return this.spawns;
    }

    public final void setSpawns(SpawnInfo[] spawns) {
        this.spawns = spawns;
    }

    /** New stock and new visitors at the bar (see Ping). */
    final void renew() {
        // Step is raised before fillBar because the bar seeds include it, so each renewal gives
        // new jobs.
        this.step++;
        this.restock();
        this.fillBar();
    }

    /**
     * New stock: each tradable type up to the tech level is on sale with some chance, in an amount
     * and at a price (base price times the station's price level, plus or minus 15%) of its own.
     * Special items (116-131) and rare goods (132-153) are never sold here.
     */
    private void restock() {
        ItemData[] types = ResourceTable.getItemTypes();
        ItemData[] list = new ItemData[types.length];
        int count = 0;
        for (int i = 0; i < types.length; i++) {
            ItemData type = types[i];
            boolean goods = type.getType() == 4;
            if (i >= 116 && i < 154 || type.getTier() > this.techLevel
                    || Game.random.nextInt(100) >= (goods ? 60 : 30)) {
                continue;
            }
            // Goods come in stacks of 5 to 60, other items 1 to 3.
            ItemData item = type.createItem(goods ? 5 + Game.random.nextInt(56) : 1 + Game.random.nextInt(3));
            int percent = this.priceLevel - 15 + Game.random.nextInt(31);
            // Example: price level 100, a draw of 10 gives 95%; a base of 200 sells at 190. The
            // floor of 1 keeps cheap items from costing 0 after the integer division.
            item.setPrice(MathUtil.max(1, type.getPrice() * percent / 100));
            list[count++] = item;
        }
        this.items = new ItemData[count];
        System.arraycopy(list, 0, this.items, 0, count);
    }

    /**
     * Two to five visitors (the bar has five seats), each with an offer of a type from BAR_TYPES.
     * A visitor is named by text 229 + param; its id seeds the job of types 0 and 5.
     */
    private void fillBar() {
        ItemData[] types = ResourceTable.getItemTypes();
        // Two to five offers.
        SpawnInfo[] list = new SpawnInfo[2 + Game.random.nextInt(4)];
        for (int i = 0; i < list.length; i++) {
            int type = BAR_TYPES[Game.random.nextInt(BAR_TYPES.length)];
            int param = Game.random.nextInt(8);
            int variant = 0;
            int target = -1;
            int amount = -1;
            int price = -1;
            switch (type) {
            case 2:
                target = 132 + Game.random.nextInt(22);
                amount = 1 + Game.random.nextInt(3);
                // Example: 2 goods at a base of 100 and 125% give 250. The division comes last, so
                // less is lost to truncation.
                price = amount * types[target].getPrice() * (110 + Game.random.nextInt(40)) / 100;
                break;
            case 3:
                target = 132 + Game.random.nextInt(22);
                price = 500 + 250 * Game.random.nextInt(8);
                variant = Game.random.nextInt(3);
                break;
            case 4:
                target = Game.random.nextInt(22);
                price = 3000 + 1000 * Game.random.nextInt(8);
                variant = Game.random.nextInt(3);
                break;
            case 6:
                // The offset runs from 1 to STATIONS - 1, so the target is never this station.
                // STATIONS must be at least 2, or nextInt throws.
                target = (this.id + 1 + Game.random.nextInt(Codec.STATIONS - 1)) % Codec.STATIONS;
                amount = Game.random.nextInt(3);
                price = 800 + 400 * Game.random.nextInt(6);
                break;
            case 7:
                // The name text then falls in 229 to 232.
                param = Game.random.nextInt(4);
                break;
            default:
                break;
            }
            // Example: station 3, step 2, seat 1 gives (3002) * 8 + 1 = 24017. Seeds stay distinct
            // while step is below 1000 and seats below 8.
            int seed = (this.id * 1000 + this.step) * 8 + i;
            list[i] = new SpawnInfo(seed, Game.texts.getString(229 + param), param, type, variant,
                    type != 3 && type != 4, target, amount, price);
        }
        this.spawns = list;
    }
}
