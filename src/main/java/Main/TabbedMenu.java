/*
 * Draws a list menu with up to two tab headers using Game.graphics. Each tab owns a 200-slot array
 * whose first null slot ends its list. itemIndex, scrollOffset and visibleCount describe only the
 * current tab's cursor and visible window. Every selection or tab change ends in recalcScroll,
 * which recounts the current tab and derives the scroll bar. paint draws background, panel, tabs,
 * visible rows and scroll bar in that order. Subclasses change layout and rows by overriding
 * getLineHeight, getTitleHeight and paintItem. Only the first two titles get a drawn header.
 */
package Main;

import unnamed.Game;
import unnamed.TextRenderer;
import unnamed.Hud;

public class TabbedMenu {
	private static final int TAB_SIZE = 14;
	protected int left;
	protected int top;
	protected int width;
	protected int height;
	protected int textX;
	protected int contentY;
	protected String[] tabTitles;
	protected Object[][] tabItems;
	private int scrollBarPosition;
	protected boolean hasTabs;
	protected int tabIndex;
	protected int itemIndex;
	/**
	 * One less than the number of rows that fit; paintItems draws visibleCount + 1 rows from
	 * scrollOffset.
	 */
	protected int visibleCount;
	protected int scrollOffset;
	protected String title;
	protected int scrollBarLength;
	protected int scrollBarInset;

	/**
	 * Set by recalcScroll to the index of the tab's first null slot; it stays at 200 when the tab
	 * has no null slot.
	 */
	protected int[] tabItemCounts;

	private boolean showBackground;

	protected int lineHeight = 8;
	protected boolean cursorVisible;

	protected int titleHeight;

	protected int anchorOffset;

	/**
	 * Toggled between 0 and 1 and passed as the style of every row's text.
	 */
	private int blinkState;

	/** A line drawn under the list by subclasses that have one. */
	protected String footerText;

	/** A menu over the whole screen. */
	public TabbedMenu(final String[] tabs, final String title) {
		this(0, 0, Game.screenWidth, Game.screenHeight, tabs, title);
	}

	public TabbedMenu(final int l, final int t, final int w, final int h, final String[] tabs, final String title) {
		layout(l, t, w, h, tabs, title);
		tabIndex = 0;
		showBackground = true;
		cursorVisible = true;
	}

	/**
	 * Example: on a 176 by 208 screen a full-screen menu becomes left 1, top 1, width 173 and
	 * height 190.
	 */
	private void layout(int l, int t, int w, int h, final String[] tabs, final String title) {
		// a full-screen menu is shrunk to leave room for the frame and the tab row
		if (l == 0 && t == 0 && w == Game.screenWidth && h == Game.screenHeight) {
			t = 1;
			l = 1;
			w = w - 3;
			h = h - 4 - TAB_SIZE;
		}
		left = l;
		top = t;
		width = w;
		height = h;
		hasTabs = true;
		String[] titles;
		// Without tab titles the menu has one untitled tab, and paintTabs draws no headers.
		if (tabs == null) {
			titles = new String[] { "" };
			hasTabs = false;
		} else {
			titles = tabs;
		}
		this.title = title;
		tabTitles = titles;
		tabItems = new Object[titles.length][200];
		tabItemCounts = new int[tabItems.length];
		for (int i = 0; i < tabItemCounts.length; ++i) {
			tabItemCounts[i] = 200;
		}
		anchorOffset = 0;
		itemIndex = 0;
		tabIndex = 0;
		scrollOffset = 0;
		// These overridable getters run during construction, before any subclass field
		// initialisers.
		lineHeight = this.getLineHeight();
		titleHeight = this.getTitleHeight();
		textX = l + 6;
		// With tabs the rows start below the tab row and the title; for example, top 1 and title
		// 16 give contentY 31.
		if (hasTabs) {
			contentY = t + TAB_SIZE + titleHeight;
		} else {
			contentY = t + TAB_SIZE;
		}
		// Runs recalcScroll on every tab so each count is set; this leaves tabIndex on the last
		// tab, which the constructor then resets to 0.
		for (int i = 0; i < titles.length; ++i) {
			tabIndex = i;
			recalcScroll();
		}
	}

	public final void setLineHeight(final int l) {
		lineHeight = l;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getTitleHeight() {
		return 16;
	}

	/**
	 * Items go into a fresh 200-slot array, so entries left from a longer earlier list are
	 * cleared. recalcScroll then recounts the current tab, which need not be tab.
	 */
	public final void setItems(final int tab, final Object[] items) {
		if (tab > tabItems.length - 1) {
			System.out.println("ERROR: Tab " + tab + " not available!");
			return;
		}
		tabItems[tab] = new Object[200];
		for (int j = 0; j < items.length; ++j) {
			tabItems[tab][j] = items[j];
		}
		recalcScroll();
	}

	public final Object getSelectedItem() {
		// A negative index is clamped to 0, but this call still returns null.
		if (itemIndex < 0) {
			itemIndex = 0;
			return null;
		}
		if (tabItems[tabIndex] == null) {
			return null;
		}
		return tabItems[tabIndex][itemIndex];
	}

	public final int getTabIndex() {
		return tabIndex;
	}

	/**
	 * An out-of-range index keeps the current tab but still repaints. From row 0, the selectNext
	 * and selectPrevious pair steps down and back, ending on row 0 with recomputed scroll values.
	 */
	public final void setTabIndex(final int index) {
		if (index < tabItems.length) {
			tabIndex = index;
			itemIndex = 0;
			scrollOffset = 0;
			recalcScroll();
		}
		paint();
		selectNext();
		selectPrevious();

	}

	public void recalcScroll() {
		scrollBarLength = 0;
		scrollBarInset = 0;
		if (tabItems[tabIndex] != null) {
			for (int i = 0; i < tabItems[tabIndex].length; ++i) {
				if (tabItems[tabIndex][i] == null) {
					visibleCount = i - 1;
					tabItemCounts[tabIndex] = i;
					break;
				}
			}
		}
		visibleCount = tabItemCounts[tabIndex] - 1;
		for (int i = 0; i < tabItemCounts[tabIndex]; ++i) {
			// Example: top 1, height 190, contentY 31, lineHeight 8 and 30 items: row 18 is the
			// first past 179 (31 + 152 = 183), so 18 rows show, visibleCount is 17 and the bar
			// length is 160 × 18 / 30 = 96.
			if (contentY + (i + 1) * lineHeight > top + height - 12) {
				visibleCount = i - 1;
				scrollBarLength = (int) ((float) (height - contentY + top)
						* ((float) i / (float) tabItemCounts[tabIndex]));
				break;
			}
		}
		// The thumb offset is the scrolled fraction of the same 160 px track; for example,
		// scrollOffset 5 of 30 gives 26.
		scrollBarPosition = (int) ((float) (height - contentY + top)
				* ((float) scrollOffset / (float) tabItemCounts[tabIndex]));
		if (scrollBarLength > 0) {
			scrollBarInset = 5;
		}
	}

	/**
	 * When the cursor lands on the top visible row, the window scrolls up one, keeping a row above
	 * it while scrollOffset allows.
	 */
	public void selectPrevious() {
		if (itemIndex > 0) {
			--itemIndex;
			if (itemIndex < scrollOffset + 1 && scrollOffset > 0) {
				--scrollOffset;
			}
		}
		recalcScroll();
	}

	/**
	 * Stops at a null next slot or the last slot. The window scrolls when the cursor reaches the
	 * bottom visible row, unless that row is the tab's last item.
	 */
	public void selectNext() {
		if (itemIndex == tabItems[tabIndex].length - 1) {
			return;
		}
		if (tabItems[tabIndex][itemIndex + 1] != null) {
			++itemIndex;
			if (itemIndex > scrollOffset + visibleCount - 1 && itemIndex < tabItemCounts[tabIndex] - 1) {
				++scrollOffset;
			}
		}
		recalcScroll();
	}

	public void previousTab() {
		// Cursor and scroll are reset only when the tab actually changes; recalcScroll runs either
		// way.
		if (tabIndex > 0) {
			--tabIndex;
			itemIndex = 0;
			scrollOffset = 0;
		}
		recalcScroll();
	}

	public void nextTab() {
		if (tabIndex < tabTitles.length - 1) {
			++tabIndex;
			itemIndex = 0;
			scrollOffset = 0;
		}
		recalcScroll();
	}

	public void paint() {
		paintBackground();
		Hud.drawPanel(title, left, top, width, height);
		paintTabs();
		paintItems();
		paintScrollBar();
	}

	public void paintItems() {
		for (int i = scrollOffset; i < tabItems[tabIndex].length && tabItems[tabIndex][i] != null
				&& i < scrollOffset + visibleCount + 1; ++i) {
			Game.graphics.setColor(Hud.BORDER);
			// The highlight bar is drawn before each row's text, so the text stays on top of it.
			if (i == itemIndex && cursorVisible) {
				Game.graphics.fillRect(left + 1, contentY + (i - scrollOffset) * lineHeight + 1,
						width - 5, lineHeight + 1);
			}
			paintItem(tabItems[tabIndex][i], i);
		}
	}

	protected void paintTabs() {
		if (hasTabs) {
			Game.graphics.setColor(0x000000);
			Game.graphics.drawLine(left + (width >> 1), top + TAB_SIZE, left + (width >> 1),
					top + TAB_SIZE + TAB_SIZE);
			Game.graphics.drawLine(left + width - (width >> 1) - 1, top + TAB_SIZE,
					left + width - (width >> 1) - 1, top + TAB_SIZE + TAB_SIZE);
			Game.graphics.setColor(Hud.BORDER);
			Game.graphics.drawLine(left + (width >> 1) - 1, top + TAB_SIZE, left + (width >> 1) - 1,
					top + TAB_SIZE + TAB_SIZE);
			Game.graphics.drawLine(left + (width >> 1) + 1, top + TAB_SIZE, left + (width >> 1) + 1,
					top + TAB_SIZE + TAB_SIZE);
			Game.graphics.drawLine(left + width - (width >> 1) - 2, top + TAB_SIZE,
					left + width - (width >> 1) - 2, top + TAB_SIZE + TAB_SIZE);
			Game.graphics.drawLine(left + width - (width >> 1), top + TAB_SIZE, left + width - (width >> 1),
					top + TAB_SIZE + TAB_SIZE);
			// Only tab indices 0 and 1 get the filled header; other indices draw just the dividers
			// and tabs.
			switch (tabIndex) {
			case 0:
				Game.graphics.drawLine(left + (width >> 1) - 1, top + TAB_SIZE + TAB_SIZE,
						left + width - 3, top + TAB_SIZE + TAB_SIZE);
				Game.graphics.setColor(0x000000);
				Game.graphics.fillRect(left + (width >> 1) + 2, top + TAB_SIZE + 1, (width >> 1) - 3,
						TAB_SIZE - 2);
				Game.graphics.setColor(Hud.HIGHLIGHT);
				Game.graphics.fillRect(left + (width >> 1) + 3, top + TAB_SIZE + 2, (width >> 1) - 5,
						TAB_SIZE - 3);
				break;
			case 1:
				Game.graphics.drawLine(left + 3, top + TAB_SIZE + TAB_SIZE, left + (width >> 1) + 1,
						top + TAB_SIZE + TAB_SIZE);
				Game.graphics.setColor(0x000000);
				Game.graphics.fillRect(left + 3, top + TAB_SIZE + 1, (width >> 1) - 4,
						TAB_SIZE - 2);
				Game.graphics.setColor(Hud.HIGHLIGHT);
				Game.graphics.fillRect(left + 4, top + TAB_SIZE + 2, (width >> 1) - 6,
						TAB_SIZE - 3);
				break;
			}
			Hud.drawTab(left + 2, top + TAB_SIZE, tabIndex == 0);
			Hud.drawTab(left + (width >> 1) + 1, top + TAB_SIZE, tabIndex == 1);
			// Titles are centred at a quarter and three quarters of the width, using style 2 for
			// the current tab and 1 for the other.
			TextRenderer.drawString(tabTitles[0], left + width / 4, top + TAB_SIZE + 1,
					tabIndex == 0 ? 2 : 1, 24);
			TextRenderer.drawString(tabTitles[1], left + width - width / 4, top + TAB_SIZE + 1,
					tabIndex == 1 ? 2 : 1, 24);
		}
	}

	protected final void paintScrollBar() {
		// A bar length above 0 is set only when recalcScroll found more rows than fit; the thumb
		// is drawn from contentY plus scrollBarPosition.
		if (scrollBarLength > 0) {
			Game.graphics.setColor(Hud.BORDER);
			Game.graphics.drawLine(left + width - 7, contentY + 2, left + width - 7,
					top + height - 3 - TAB_SIZE);
			Game.graphics.setColor(0xFF7700);
			Game.graphics.fillRect(left + width - 8, contentY + 2 + scrollBarPosition, 3,
					scrollBarLength - 2 - TAB_SIZE);
			Game.graphics.setColor(0xB65500);
			Game.graphics.drawLine(left + width - 8, contentY + 3 + scrollBarPosition,
					left + width - 8, contentY + scrollBarPosition + scrollBarLength - 1 - TAB_SIZE);
			Game.graphics.drawLine(left + width - 8, contentY + scrollBarPosition + scrollBarLength - 1 - TAB_SIZE,
					left + width - 8 + 1, contentY + scrollBarPosition + scrollBarLength - 1 - TAB_SIZE);
			Game.graphics.setColor(0xFFD300);
			Game.graphics.drawLine(left + width - 7, contentY + 2 + scrollBarPosition + 1,
					left + width - 7, contentY + scrollBarPosition + scrollBarLength - 2 - TAB_SIZE);
			Game.graphics.setColor(Hud.BORDER);
		}
	}

	protected void paintBackground() {
		if (showBackground) {
			Game.graphics.setColor(Hud.BACKGROUND);
			Game.graphics.fillRect(left, top, width, height);
		}
	}

	protected void paintItem(final Object row, final int index) {
		// Rows are placed relative to scrollOffset; index is the item's absolute index.
		TextRenderer.drawString(row.toString(), textX, contentY + (index - scrollOffset) * lineHeight, blinkState);
	}

	public final int getSelectedIndex() {
		return itemIndex;
	}

	public final void hideBackground(final boolean value) {
		// The flag is inverted: passing true stops paintBackground from filling the area.
		showBackground = !value;
	}

	public final void showCursor(final boolean value) {
		cursorVisible = value;
	}

	public final void toggleBlink() {
		blinkState = 1 - blinkState;
	}

}
