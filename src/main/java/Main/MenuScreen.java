/*
 * Runs a tabbed trade menu built on LevelMenu, with a MissionView detail panel and two
 * MessageDialogs. load fills the menu with the ship's sellable goods merged with the current
 * store's items, records best and worst prices per item type in Codec, and restores the tab last
 * left. onKeyPressed reacts to key codes by changing state and the menu, and returns false only
 * when the screen should be left. update draws the current state, then the softkeys and any
 * message each frame, and repeats held left or right in the amount chooser. State 0 is the list
 * and 1 the detail view.
 */
package Main;

import unnamed.ItemData;
import unnamed.Game;
import unnamed.MessageDialog;
import unnamed.Codec;
import unnamed.LevelItem;
import unnamed.Hud;

public final class MenuScreen {
	private LevelItem currentItem;
	private boolean active;
	private boolean messageShown;
	private LevelMenu menu;
	private MissionView infoPanel;
	private MessageDialog listBox;
	private MessageDialog messageBox;
	/**
	 * Milliseconds summed by update and never reset here; a key 256 hides a shown message only
	 * once this exceeds 200.
	 */
	private long elapsed;
	/**
	 * Static, so it outlives release and new instances; it is written when leaving from state 4.
	 */
	private static int lastTab = 1;
	private int state;
	private int leftHoldTime;
	private int rightHoldTime;
	private int selectedRow;
	private int lastDelta;
	private int[] columnWidths;
	private int panelWidth;

	public final void release() {
		columnWidths = null;
		if (menu != null) {
			menu.release();
		}
		menu = null;
		currentItem = null;
		infoPanel = null;
		listBox = null;
		messageBox = null;
		active = false;
		System.gc();
	}

	public final void load() {
		menu = new LevelMenu(new String[] { Game.texts.getString(77),
				Game.texts.getString(79), Game.texts.getString(130),
				"",
				"" },
				Game.texts.getString(62));
		menu.setShip(Codec.getShip());
		Codec.sortStock();
		final ItemData[] tradeEntries = ItemData.create(Codec.getShip().getSellable(),
				Codec.getCurrentStore().getAllItems());
		menu.setEntries(tradeEntries);
		menu.setMedals(unnamed.Config.getMedals());
		// record the best and worst prices seen
		if (tradeEntries != null) {
			for (int i = 0; i < tradeEntries.length; ++i) {
				final ItemData item = tradeEntries[i];
				final int price = item.getPrice();
				final int typeId = item.getTypeId();
				// A zero price is treated as unset, so the first record always replaces it.
				// bestPrices keeps the higher price.
				if (price > Codec.bestPrices[typeId] || Codec.bestPrices[typeId] == 0) {
					Codec.bestPrices[typeId] = price;
					Codec.bestPriceDays[typeId] = (byte) Codec.getCalendar().getDay();
				}
				// Example: with both records at 0, a price of 120 sets best and worst to 120; a
				// later 100 leaves best at 120 and lowers worst to 100, each with that day stored
				// as a byte.
				if (price < Codec.worstPrices[typeId] || Codec.worstPrices[typeId] == 0) {
					Codec.worstPrices[typeId] = price;
					Codec.worstPriceDays[typeId] = (byte) Codec.getCalendar().getDay();
				}
			}
		}
		Codec.getShip().removeSoldOut();
		infoPanel = new MissionView();
		listBox = new MessageDialog(20, Game.screenHeight / 3, Game.screenWidth - 40);
		state = 0;
		messageBox = new MessageDialog(10, Game.screenHeight / 3, Game.screenWidth - 20);
		panelWidth = Game.screenWidth - 10;
		columnWidths = new int[3];
		// Two equal columns of a third minus 2, and the rest minus 4; for example, panelWidth 230
		// gives 74, 74 and 78.
		columnWidths[0] = panelWidth / 3 - 2;
		columnWidths[1] = columnWidths[0];
		columnWidths[2] = panelWidth - columnWidths[0] - columnWidths[1] - 4;
		// setTabIndex also paints and resets the selection to the first row.
		menu.setTabIndex(lastTab);

		System.gc();
		active = true;
	}

	public final int getMenuIndex() {
		return menu.getTabIndex();
	}

	public final boolean isReady() {
		// Ready only in the list state while no amount chooser is open.
		if (state == 0 && !menu.isChoosing()) {
			return true;
		}
		return false;
	}

	public final LevelItem getCurrentItem() {
		return currentItem;
	}

	public final boolean onKeyPressed(final int keyCode) {
		// Refreshed on every key, so the actions below use the row now under the cursor.
		currentItem = (LevelItem) menu.getSelectedItem();
		if (keyCode == 256) {
			// While a message is shown, every key other than one that closes it returns true
			// before any other branch, so it is swallowed.
			if (messageShown && elapsed > 200) {
				messageShown = false;
				return true;
			}
			if (state == 4) {
				state = 0;
			} else if (state == 0) {
				if (menu.getTabIndex() == 2) {
					// On tab 2 the row is remembered, so going back from tab 4 can step down to it
					// again.
					selectedRow = menu.getSelectedIndex();
				}
				menu.confirm();
			} else if (state == 2) {
				state = 0;
			} else if (state == 3) {
				state = 0;
				menu.setShip(Codec.getShip());
			}
		}
		if (messageShown) {
			return true;
		}
		if (keyCode == 2 && state == 0) {
			menu.selectPrevious();
		}
		if (keyCode == 64 && state == 0) {
			menu.selectNext();
		}
		if (keyCode == 4 && (state == 4 || state == 0)) {
			menu.previousTab();
		}
		if (keyCode == 32 && (state == 4 || state == 0)) {
			menu.nextTab();
		}
		if (keyCode == 8192) {
			// Leaving returns false: from state 4 here, and from the list below when no submenu,
			// tab 3, tab 4 or open chooser catches the key.
			if (state == 4) {
				lastTab = menu.getTabIndex();
				return false;
			} else if (state == 0 && !menu.locked) {
				if (menu.hasSubmenu()) {
					menu.setChooserOpen(false);
					return true;
				} else if (menu.getTabIndex() == 3) {
					menu.setTabIndex(0);
					return true;
				} else if (menu.getTabIndex() == 4) {
					if (!menu.isChoosing()) {
						// go back to the previously selected row of tab 2
						menu.setTabIndex(2);
						// Selects the earlier row again by stepping down from the first item.
						for (int i = 0; i < selectedRow; ++i) {
							menu.selectNext();
						}
						menu.paint();
					}
					return true;
				} else {
					if (menu.isChoosing()) {
						return true;
					}
					infoPanel.setActive(false);
					return false;
				}
			} else if (state == 1) {
				state = 0;
			} else if (state == 5) {
				state = 4;
			}
		}
		if (keyCode == 16384) {
			if (state == 4) {
				state = 5;
			} else if (state == 0) {
				// The locked check runs whether or not the details view opened, so a locked item
				// shows its message even in state 1.
				if (currentItem != null) {
					if (currentItem.isCarried() || currentItem.isInStock() || currentItem.hasRecordPrice()
							|| currentItem.hasRecordedPrices()) {
						infoPanel.show((LevelItem) menu.getSelectedItem(),
								menu.previewX, menu.previewY, menu.previewWidth,
								menu.previewHeight, true);
						// The details view opens only for an item carried, stocked or with recorded prices;
						// a locked item still shows its message.
						state = 1;
					}
					if (currentItem.isLocked()) {
						messageBox.showWith(
								Game.texts.getString(82),
								false);
						messageShown = true;
					} else {
						infoPanel.setActive(currentItem.isInStock());
					}
				}
			}
		}
		return true;
	}

	/**
	 * Drawing order matters: the list or panel first, then the softkeys, then the message box on
	 * top. Input repeat and scrolling are handled after drawing, and they are skipped while a
	 * message is shown.
	 */
	public final boolean update(final int keyState, final int deltaTime) {
		if (!active) {
			return true;
		}
		lastDelta = deltaTime;
		elapsed += deltaTime;
		// The panel is updated before it is drawn, so a change made this frame shows at once.
		if (state == 1 && infoPanel.isActive()) {
			infoPanel.update(keyState, deltaTime);
		}
		if (state == 0) {
			menu.paint();
			menu.refresh();
		}
		if (state == 1) {
			if (infoPanel.isActive()) {
				infoPanel.drawStock();
			}
			infoPanel.draw();
		} else if (state == 2) {
			menu.paint();
			menu.refresh();
			listBox.draw();
		}
		if (!messageShown && state != 2) {
			// In the details view of tab 0, an item out of stock offers only back.
			if (state == 1 && menu.getTabIndex() == 0 && !currentItem.isInStock()) {
				Hud.drawSoftkeys( "", Game.texts.getString( 65 ) );
			} else if (state != 0 || (menu.getSelectedItem() != null
					&& ((LevelItem) menu.getSelectedItem()).available)) {
				// The left softkey is blank in the detail view, and on tab 3 for an item neither
				// carried nor in stock. The right softkey is text 246 when an unlocked submenu can
				// be closed, otherwise text 65.
				Hud.drawSoftkeys( state == 1 ? ""
				                                               : (menu.getTabIndex() == 3
				                                                     && !((LevelItem) menu.getSelectedItem()).isCarried()
				                                                     && !((LevelItem) menu.getSelectedItem()).isInStock()
				                                                  ? ""
				                                                  : Game.texts.getString( 212 )),
					state == 0 && menu.hasSubmenu() && !menu.locked ? Game.texts
							.getString( 246 )
					                                                : Game.texts.getString( 65 ) );
			} else {
				Hud.drawSoftkeys( "",
					state == 0 && menu.hasSubmenu() && !menu.locked ? Game.texts
							.getString( 246 )
					                                                : Game.texts.getString( 65 ) );
			}
		} else {
			Hud.drawSoftkeys( "", "" );
		}
		if (messageShown) {
			messageBox.draw();
		}
		// Re-read each frame, so getCurrentItem reflects cursor moves made by key handling.
		currentItem = (LevelItem) menu.getSelectedItem();
		if (messageShown) {
			return true;
		}
		if (state == 0 && menu.isChoosing()) {
			// Holding left (bit 4) or right (bit 0x20) in the amount chooser for over 500 ms ticks
			// the amount once and restarts the timer.
			if ((keyState & 4) == 0) {
				// Example: at 40 ms frames the thirteenth held frame reaches 520 ms and ticks
				// once, then the count starts again from 0.
				leftHoldTime = 0;
			} else {
				leftHoldTime += deltaTime;
			}
			if ((keyState & 0x20) == 0) {
				rightHoldTime = 0;
			} else {
				rightHoldTime += deltaTime;
			}
			if (leftHoldTime > 500) {
				menu.tickLeft();
				leftHoldTime = 0;
			}
			if (rightHoldTime > 500) {
				menu.tickRight();
				rightHoldTime = 0;
			}
		}
		// Scrolling is given the frame time, so its speed does not depend on frame rate.
		if ((keyState & 2) != 0 && state == 1) {
			infoPanel.scrollUp(deltaTime);
		}
		if ((keyState & 0x40) != 0 && state == 1) {
			infoPanel.scrollDown(deltaTime);
		}
		return true;
	}
}
