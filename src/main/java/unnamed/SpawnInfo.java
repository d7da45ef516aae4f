package unnamed;

/**
 * A person at the station's bar with an offer, shown in the offers carousel (ItemMenu). Types:
 * 0 a job (its mission), 1 talk only, 2 items for sale, 3 a crew member's recovery, 4 a blueprint,
 * 5 a trader's job, 6 passage to another location with companions, 7 a market deal. The type is
 * also the visitor's kind (its model, ResourceTable.visitorModels). The last three constructor values
 * depend on the type: target is the item type (2, 3), the blueprint (4) or the location index
 * (6); amount is the quantity (2) or the companions (6); price is what the offer costs.
 */
public final class SpawnInfo {
    private final int id;
    private final String name;
    private final int param;
    private final int type;
    private final int variant;
    private final boolean repeatable;
    private final int target;
    private final int amount;
    private int price;

    private Mission job;
    private boolean marked;
    /** 0 not yet offered, 1 offered and pending, 2 completed. */
    private int state;
    /**
     * Turn and day stay -1 until the offer is first told.
     */
    private int turn = -1;
    private int day = -1;

    public boolean seenBefore;
    public boolean inspected;
    /** The offer's text as last told. */
    public String text;

    public SpawnInfo(int id, String name, int param, int type, int variant, boolean repeatable, int target, int amount, int price) {
        this.id = id;
        this.name = name;
        this.param = param;
        this.type = type;
        this.variant = variant;
        this.repeatable = repeatable;
        this.target = target;
        this.amount = amount;
        this.price = price;
    }

    public final int getType() {
        return this.type;
    }

    public final int getKind() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    /** Text offset of the person's label (229 + param), the market category of type 7. */
    public final int getParam() {
        return this.param;
    }

    /** Text offset of a blueprint's or crew offer's wording (516 + variant). */
    public final int getVariant() {
        return this.variant;
    }

    public final boolean isRepeatable() {
        return this.repeatable;
    }

    /**
     * The job of types 0 and 5, made from the offer's id the first time it is asked for.
     */
    public final Mission getJob() {
        if (this.job == null && (this.type == 0 || this.type == 5)) {
            this.job = new ItemChooser().generate(this.id);
        }
        return this.job;
    }

    /** The visitor's portrait data: a job's client, else one of the four built-in faces. */
    public final byte[] getPortrait() {
        // Calls getJob() rather than reading job, so a job not built yet is built here.
        if (getJob() != null) {
            return this.job.getData();
        }
        // id & 3 picks one of four faces; id 6 gives face 2.
        return Draw.loadIconData(true, this.id & 3);
    }

    /**
     * getUnitId, getHeroId and getSlotIndex all read the same target; the type decides which
     * meaning applies.
     */
    public final int getUnitId() {
        return this.target;
    }

    public final int getHeroId() {
        return this.target;
    }

    public final int getSlotIndex() {
        return this.target;
    }

    public final ItemStore getLocation() {
        return Codec.getStation(this.target);
    }

    public final int getQuantity() {
        return this.amount;
    }

    public final int getCount() {
        return this.amount;
    }

    public final int getCost() {
        return this.price;
    }

    public final int getGoldCost() {
        return this.price;
    }

    /** A market deal's price is set when the deal is told. */
    public final void setGoldCost(int price) {
        this.price = price;
    }

    /** The price's share for n of the 1 + count persons travelling. */
    public final int getScaledValue(int n) {
        // Integer division, rounded down. With price 100, two companions and n = 2 it gives 100 *
        // 2 / 3 = 66.
        return this.price * n / (1 + this.amount);
    }

    public final String getDescription() {
        // A told text wins over the label from the text table.
        return this.text != null ? this.text : Game.texts.getString(229 + this.param);
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final boolean isMarked() {
        return this.marked;
    }

    /** Marks the offer as taken. */
    public final void setUsed(boolean used) {
        this.marked = used;
    }

    /** The seat of a taken job shows an empty model. */
    public final boolean isOpen() {
        return !this.marked;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final boolean isPending() {
        return this.state == 1;
    }

    public final boolean isCompleted() {
        return this.state == 2;
    }

    /** The station turn on which the offer was last told. */
    public final void setTurn(int turn) {
        this.turn = turn;
    }

    /** The day on which the offer was last told. */
    public final void setDay(int day) {
        this.day = day;
    }

    /** An offer told on this day and turn rests until the next one. */
    public final int getCooldown() {
        // Both the day and the turn must match the current ones; a change in either ends the rest.
        return this.day == Codec.getCalendar().getDay() && this.turn == Codec.getCurrentStore().getStep() ? 1 : 0;
    }
}
