/*
 * Starts the MIDlet, checks the menu is the shown screen, and paints it.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartupTest {

	@Test
	public void theSplashGivesWayToTheMainMenuWhichPaints() {
		MenuCanvas menu = Phone.start();
		assertSame(menu, Phone.current());
		Phone.paint(menu);
	}
}
