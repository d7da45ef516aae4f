package Main;

import unnamed.Codec;
import unnamed.Game;
import unnamed.Hud;
import unnamed.ItemData;
import unnamed.LevelItem;
import unnamed.TextRenderer;

/**
 * The details panel of the trade screen (MenuScreen) for one row: this station's price, the
 * highest and lowest prices recorded with their days, and how many the player carries. While it is
 * active (the station sells the item) a strip under it tells the stock and how many the player can
 * afford. The text scrolls with up and down held.
 */
public final class MissionView {
	// Text ids of the labels.
	private static final int TEXT_PRICE = 17, TEXT_BEST = 18, TEXT_WORST = 19, TEXT_CARRIED = 20,
			TEXT_STOCK = 21, TEXT_AFFORDABLE = 22;

	private LevelItem item;
	private int x;
	private int y;
	private int width;
	private int height;
	private boolean framed;
	private boolean active;
	private String[] lines;
	private int scroll;
	private int affordable;

	public final void show(LevelItem item, int x, int y, int w, int h, boolean framed) {
		this.item = item;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.framed = framed;
		// A new item always starts scrolled to the top.
		this.scroll = 0;
		int type = item.getTypeId();
		String text = Game.texts.getString(TEXT_PRICE) + ": " + Hud.formatNumber(item.getEntry().getPrice());
		if (item.hasRecordedPrices()) {
			text += "\n" + Game.texts.getString(TEXT_BEST) + ": " + Hud.formatNumber(Codec.bestPrices[type])
					+ " (" + Codec.bestPriceDays[type] + ")";
			text += "\n" + Game.texts.getString(TEXT_WORST) + ": " + Hud.formatNumber(Codec.worstPrices[type])
					+ " (" + Codec.worstPriceDays[type] + ")";
		}
		ItemData cargo = item.getCargo();
		// No cargo entry counts as 0 carried.
		text += "\n" + Game.texts.getString(TEXT_CARRIED) + ": " + (cargo == null ? 0 : cargo.getQuantity());
		// Wraps at the panel width less 14 px, the 7 px inset that draw uses on each side.
		this.lines = TextRenderer.wrap(text, w - 14);
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Recomputed every frame because funds and stock can change while the panel is open.
	 */
	public final void update(int keys, int delta) {
		int stock = this.item.getEntry().getQuantity();
		int price = this.item.getEntry().getPrice();
		// The smaller of funds / price and the stock; a price of 0 or less gives the whole stock.
		// Funds 1000, price 300 and stock 5 give 3.
		this.affordable = price > 0 && Codec.getFunds() / price < stock ? Codec.getFunds() / price : stock;
	}

	/** Draws the stock strip under the panel. */
	public final void drawStock() {
		int top = this.y + this.height + 2;
		Hud.drawPanel(null, this.x, top, this.width, TextRenderer.lineHeight() + 6);
		TextRenderer.drawString(Game.texts.getString(TEXT_STOCK) + ": " + this.item.getEntry().getQuantity() + "  "
				+ Game.texts.getString(TEXT_AFFORDABLE) + ": " + this.affordable, this.x + 7, top + 3, 1);
	}

	/** Draws the panel with the visible part of the text. */
	public final void draw() {
		if (this.framed) {
			Hud.drawPanel(this.item.getName(), this.x, this.y, this.width, this.height);
		}
		// The clip skips the 15 px title row, 1 px at each side and a 2 px bottom border, so
		// scrolled text never covers the frame.
		Game.graphics.setClip(this.x + 1, this.y + 15, this.width - 2, this.height - 17);
		TextRenderer.drawLines(this.lines, this.x + 7, this.y + 17 - this.scroll / 8, 0);
		Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	}

	/** Moves delta / 8 pixels, as the mission menu's text does; scroll counts eighths of a pixel. */
	public final void scrollUp(int delta) {
		this.scroll -= delta;
		if (this.scroll < 0) {
			this.scroll = 0;
		}
	}

	public final void scrollDown(int delta) {
		// The limit is in eighths. Text 60 px high in a 50 px panel (31 px visible) gives (60 -
		// 31) * 8 = 232. Text that fits gives a negative limit, which is held at 0.
		int max = (TextRenderer.getHeight(this.lines) - (this.height - 19)) * 8;
		this.scroll += delta;
		if (this.scroll > max) {
			this.scroll = max < 0 ? 0 : max;
		}
	}
}
