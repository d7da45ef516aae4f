package Main;

import unnamed.Codec;
import unnamed.Equipment;
import unnamed.Game;
import unnamed.Hud;
import unnamed.ItemData;
import unnamed.LevelItem;
import unnamed.TextRenderer;

/**
 * The lists of the trade screen (MenuScreen): tab 0 what the station sells, tab 1 what the player
 * carries, tab 2 every item with a price here (the price records, with the medals earned in its
 * footer). Tabs 3 and 4 are never shown. Fire on a row of tab 0 or 1 opens the amount chooser, in
 * which left and right (held: tickLeft and tickRight) change the amount and fire buys or sells it.
 */
public final class LevelMenu extends TabbedMenu {
	private static final int TABS_SHOWN = 3;

	/** Back cannot leave the trade screen while the cargo is over its capacity and can be sold. */
	public boolean locked;
	/** Where the details panel goes. */
	public int previewX;
	public int previewY;
	public int previewWidth;
	public int previewHeight;

	private Equipment ship;
	private String medalText = "";
	/** The row in the amount chooser, or null. */
	private LevelItem trade;
	private boolean selling;
	private int amount;
	/** Something on tab 1 can be sold. */
	private boolean sellable;

	public LevelMenu(String[] tabTitles, String title) {
		super(tabTitles, title);
		// Set from the frame the TabbedMenu constructor has just laid out.
		this.previewX = this.left + 10;
		this.previewY = this.contentY + 10;
		this.previewWidth = this.width - 20;
		this.previewHeight = this.height - this.contentY - 60;
	}

	public int getLineHeight() {
		return 10;
	}

	public final void release() {
		this.ship = null;
		this.trade = null;
		this.tabItems = null;
	}

	public final void setShip(Equipment ship) {
		this.ship = ship;
	}

	/**
	 * Fills the tabs from the station's trade list; each row knows the player's stack of its type.
	 */
	public final void setEntries(ItemData[] entries) {
		ItemData[] cargo = this.ship.getItemArray();
		LevelItem[] buy = new LevelItem[entries.length];
		LevelItem[] sell = new LevelItem[entries.length];
		LevelItem[] all = new LevelItem[entries.length];
		int buyCount = 0;
		int sellCount = 0;
		this.sellable = false;
		for (int i = 0; i < entries.length; i++) {
			// the free cargo stack of the type, else a bound one (installed or mission goods)
			ItemData stack = null;
			for (int j = 0; cargo != null && j < cargo.length; j++) {
				// An inactive stack, once found, is kept. An active one is replaced by any later
				// stack of the type.
				if (cargo[j].getTypeId() == entries[i].getTypeId() && (stack == null || stack.isActive())) {
					stack = cargo[j];
				}
			}
			// Each tab gets its own row object so that available can differ per tab.
			LevelItem item = new LevelItem(entries[i], stack);
			if (item.isInStock()) {
				// A price of 0 or less shows the row but makes it unavailable. confirm() checks
				// available before maxAmount() divides by the price.
				item.available = entries[i].getPrice() > 0;
				buy[buyCount++] = item;
			}
			if (item.isCarried()) {
				LevelItem carried = new LevelItem(entries[i], stack);
				carried.available = !carried.isLocked();
				sell[sellCount++] = carried;
				if (carried.available) {
					this.sellable = true;
				}
			}
			all[i] = new LevelItem(entries[i], stack);
			all[i].available = item.isCarried() || item.isInStock() || item.hasRecordedPrices();
		}
		int tab = this.tabIndex;
		// tabIndex is set to each tab around its setItems() call, then restored so the open tab
		// stays open.
		this.tabIndex = 0;
		setItems(0, copy(buy, buyCount));
		this.tabIndex = 1;
		setItems(1, copy(sell, sellCount));
		this.tabIndex = 2;
		setItems(2, all);
		this.tabIndex = tab;
		recalcScroll();
		// a trade can shorten the list under the cursor
		if (this.itemIndex >= this.tabItemCounts[tab]) {
			// Moves to the last row, or to 0 when the tab is now empty.
			this.itemIndex = this.tabItemCounts[tab] > 0 ? this.tabItemCounts[tab] - 1 : 0;
			this.scrollOffset = 0;
			recalcScroll();
		}
	}

	private static LevelItem[] copy(LevelItem[] items, int count) {
		LevelItem[] list = new LevelItem[count];
		System.arraycopy(items, 0, list, 0, count);
		return list;
	}

	/** The footer of tab 2: medals earned of all medals. */
	public final void setMedals(int[] medals) {
		int earned = 0;
		for (int i = 0; medals != null && i < medals.length; i++) {
			if (medals[i] > 0) {
				earned++;
			}
		}
		// For example 12 of 30 medals earned reads "…: 12/30".
		this.medalText = Game.texts.getString(63) + ": " + earned + "/" + (medals == null ? 0 : medals.length);
	}

	/** The amount chooser is open. */
	public final boolean isChoosing() {
		return this.trade != null;
	}

	public final boolean hasSubmenu() {
		return this.trade != null;
	}

	/** False closes the amount chooser without a trade. */
	public final void setChooserOpen(boolean open) {
		if (!open) {
			this.trade = null;
		}
	}

	/**
	 * Fire: opens the amount chooser on a tradable row of tab 0 or 1, or makes the trade chosen in
	 * it.
	 */
	public final void confirm() {
		if (this.trade != null) {
			trade();
			// The chooser closes after a single trade.
			this.trade = null;
			return;
		}
		LevelItem item = (LevelItem) getSelectedItem();
		// The chooser opens only on tabs 0 and 1, and only if at least one unit can be traded.
		if (item != null && item.available && this.tabIndex < 2 && maxAmount(item, this.tabIndex == 1) > 0) {
			this.trade = item;
			this.selling = this.tabIndex == 1;
			// The chooser always starts at one unit.
			this.amount = 1;
		}
	}

	private static int maxAmount(LevelItem item, boolean selling) {
		if (selling) {
			return item.getCargo() == null ? 0 : item.getCargo().getQuantity();
		}
		int price = item.getEntry().getPrice();
		int stock = item.getEntry().getQuantity();
		// The lesser of what the funds buy and the stock: 1000 in funds at price 300 with 5 in
		// stock gives 3.
		return Codec.getFunds() / price < stock ? Codec.getFunds() / price : stock;
	}

	private void trade() {
		ItemData entry = this.trade.getEntry();
		int total = this.amount * entry.getPrice();
		if (this.selling) {
			ItemData stack = this.trade.getCargo();
			stack.addQuantity(-this.amount);
			// An emptied stack is taken off the ship.
			if (stack.getQuantity() <= 0) {
				this.ship.removeItem(stack);
			}
			// Sold goods go into the station's store and the funds rise by the full total.
			Codec.getCurrentStore().add(entry.createItem(this.amount));
			Codec.adjustFunds(total);
		} else {
			entry.addQuantity(-this.amount);
			this.ship.mergeItem(entry.createItem(this.amount));
			Codec.adjustFunds(-total);
		}
		// The rows are rebuilt from the new cargo and store, which may shorten a tab under the
		// cursor.
		setEntries(ItemData.create(this.ship.getSellable(), Codec.getCurrentStore().getAllItems()));
	}

	private void changeAmount(int step) {
		int max = maxAmount(this.trade, this.selling);
		this.amount += step;
		// The lower clamp comes last, so the amount stays at least 1 even when max has dropped to
		// 0.
		if (this.amount > max) {
			this.amount = max;
		}
		if (this.amount < 1) {
			this.amount = 1;
		}
	}

	/** Left: one less in the chooser, else the tab before. */
	public void previousTab() {
		if (this.trade != null) {
			changeAmount(-1);
		} else {
			super.previousTab();
		}
	}

	/** Right: one more in the chooser, else the next of the three tabs shown. */
	public void nextTab() {
		if (this.trade != null) {
			changeAmount(1);
		} else if (this.tabIndex < TABS_SHOWN - 1) {
			super.nextTab();
		}
	}

	/** Left held: one less every half second. */
	public final void tickLeft() {
		changeAmount(-1);
	}

	/** Right held: one more every half second. */
	public final void tickRight() {
		changeAmount(1);
	}

	/**
	 * Drawn after paint every frame: the footer of tab 2 and the amount chooser. Also notes whether
	 * the cargo is over capacity with something to sell.
	 */
	public final void refresh() {
		// This is recomputed every frame from the current cargo count and capacity.
		this.locked = this.sellable && this.ship.getCount() > this.ship.getCapacity();
		int bottom = this.top + this.height;
		if (this.tabIndex == 2) {
			TextRenderer.drawString(this.medalText, this.left + this.width - 4, bottom - 13, 1, 2);
		}
		if (this.trade != null) {
			int price = this.trade.getEntry().getPrice();
			int w = this.width - 40;
			int h = 14 + 6 + TextRenderer.lineHeight() + 6;
			int x = this.left + 20;
			int y = (Game.screenHeight - h) / 2;
			Hud.dimBackground();
			Hud.drawWindow(this.trade.getName(), x, y, w, h, true);
			// Shows, for example, "< 3 > x 300 = 900".
			TextRenderer.drawString("< " + this.amount + " > x " + Hud.formatNumber(price) + " = "
					+ Hud.formatNumber(this.amount * price), x + w / 2, y + 20, 2, 8);
		}
	}

	/** The three tab headers across the top of the list. */
	protected void paintTabs() {
		// The width is split evenly among the three shown tabs only.
		int tabWidth = this.width / TABS_SHOWN;
		for (int i = 0; i < TABS_SHOWN; i++) {
			int x = this.left + i * tabWidth;
			Hud.drawTab(x + 2, this.top + 15, i == this.tabIndex);
			TextRenderer.drawString(this.tabTitles[i], x + tabWidth / 2, this.top + 15, i == this.tabIndex ? 2 : 1, 8);
		}
	}

	/** Name, then the amount (stock on tab 0, else carried) and the price here, right-aligned. */
	protected void paintItem(Object row, int index) {
		LevelItem item = (LevelItem) row;
		// Row positions are relative to the first visible row.
		int y = this.contentY + (index - this.scrollOffset) * this.lineHeight;
		// Style 2 marks the cursor row and style 1 an unavailable row.
		int style = index == this.itemIndex ? 2 : (item.available ? 0 : 1);
		int right = this.left + this.width - 8 - this.scrollBarInset;
		ItemData cargo = item.getCargo();
		// Tab 0 shows the station's stock; tabs 1 and 2 show the amount the player carries.
		int count = this.tabIndex == 0 ? item.getEntry().getQuantity() : (cargo == null ? 0 : cargo.getQuantity());
		TextRenderer.drawString(item.getName(), this.textX, y, style);
		TextRenderer.drawString(String.valueOf(count), right - 60, y, style, 2);
		TextRenderer.drawString(Hud.formatNumber(item.getEntry().getPrice()), right, y, style, 2);
	}
}
