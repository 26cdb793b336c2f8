/*
 * Works the main menu, a rules page and the about panel by key presses, comparing whole painted
 * screens, so each check is whether a key changed what is drawn. Every test starts with no saved
 * records, which keeps Resume Game locked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The main menu, the rules pages and the about panel, worked through the MIDlet. */
public class MenuTest {

	@Test
	public void theMainMenuWrapsAndSkipsALockedResume() {
		MenuCanvas menu = Phone.start();
		int[] first = Phone.paint(menu);
		// From item 0, DOWN passes over the locked item 1.
		Phone.press(menu, Phone.DOWN);
		assertEquals("Resume Game is skipped while locked", 2, menu.selectedItem);
		assertFalse(Arrays.equals(first, Phone.paint(menu)));
		Phone.press(menu, Phone.UP);
		assertEquals(0, menu.selectedItem);
		// UP wraps from the first item to the last, and DOWN wraps from the last back to 0.
		Phone.press(menu, Phone.UP);
		assertEquals(5, menu.selectedItem);
		Phone.press(menu, Phone.DOWN);
		assertEquals(0, menu.selectedItem);
		assertTrue(Arrays.equals(first, Phone.paint(menu)));
	}

	@Test
	public void aRulesPageScrollsLineByLineAndStops() {
		MenuCanvas menu = Phone.start();
		// Rules stays on the menu canvas and shows a list of topics.
		Phone.menuItem(menu, 3, MenuCanvas.class);
		int[] topics = Phone.paint(menu);
		Phone.press(menu, Phone.UP);
		int[] lastTopic = Phone.paint(menu);
		assertFalse(Arrays.equals(topics, lastTopic));
		// UP wrapped to the last topic, so two DOWNs select the second, which FIRE opens.
		Phone.press(menu, Phone.DOWN);
		Phone.press(menu, Phone.DOWN);
		Phone.press(menu, Phone.FIRE);
		int[] top = Phone.paint(menu);
		int[] page = top;
		int scrolled = 0;
		for (; scrolled < 100; scrolled++) {
			Phone.press(menu, Phone.DOWN);
			int[] next = Phone.paint(menu);
			// An unchanged picture means the page has reached its bottom; scrolled counts the
			// presses that moved it, and 100 bounds the loop.
			if (Arrays.equals(page, next)) {
				break;
			}
			page = next;
		}
		assertTrue("Hit/Stand is longer than one page", scrolled > 0 && scrolled < 100);
		for (int i = 0; i < scrolled; i++) {
			Phone.press(menu, Phone.UP);
			Phone.paint(menu);
		}
		assertTrue(Arrays.equals(top, Phone.paint(menu)));
		Phone.press(menu, Phone.UP);
		assertTrue("the top stops scrolling up", Arrays.equals(top, Phone.paint(menu)));
		Phone.press(menu, Phone.LEFT_SOFT);
		Phone.press(menu, Phone.UP);
		assertTrue("back to the list, on the same topic", Arrays.equals(topics, Phone.paint(menu)));
		Phone.press(menu, Phone.RIGHT_SOFT);
		assertEquals(3, menu.selectedItem);
		Phone.press(menu, Phone.DOWN);
		assertEquals("the main menu again", 4, menu.selectedItem);
	}

	@Test
	public void theAboutPanelReturnsOnOk() {
		MenuCanvas menu = Phone.start();
		// UP twice from item 0 selects item 4, whose FIRE opens the about panel.
		Phone.press(menu, Phone.UP);
		Phone.press(menu, Phone.UP);
		int[] mainMenu = Phone.paint(menu);
		Phone.press(menu, Phone.FIRE);
		assertFalse(Arrays.equals(mainMenu, Phone.paint(menu)));
		Phone.press(menu, Phone.RIGHT_SOFT);
		assertTrue(Arrays.equals(mainMenu, Phone.paint(menu)));
	}
}
