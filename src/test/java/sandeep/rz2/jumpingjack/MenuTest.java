/*
 * Drives the game's menus end to end in the headless emulator, using Phone's helpers to launch the
 * MIDlet, press keys and read back the canvas. Each test waits for a given state before it acts:
 * state 0 is the splash, 3 is help, 4 is the main menu and 5 is about. Menu pages, selected items
 * and painted pixels are compared with the flat colours of the image resources.
 */
package sandeep.rz2.jumpingjack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static sandeep.rz2.jumpingjack.Phone.*;

import org.junit.Test;

/**
 * Start, menu moves, help, about and exit.
 */
public class MenuTest {

	/**
	 * Choose indexes into this order: 2 is HELP, 3 is ABOUT and 4 is EXIT.
	 */
	private static final String[] MAIN_MENU = {"START", "OPTIONS", "HELP", "ABOUT", "EXIT"};

	@Test
	public void startShowsTheSplashThenTheMainMenu() throws Exception {
		// Launch is used instead of start because start waits for the main menu and would skip the
		// whole splash.
		launch(JumpingJack320.class.getName());
		await("splash", () -> display() != null && display().getCurrent() instanceof GameScreen,
				5000);
		GameScreen canvas = (GameScreen) display().getCurrent();
		assertEquals(0, canvas.getState());
		// Ticks 40 to 70 hold the block column over lg.png.
		await("block column", () -> canvas.getMenuTick() > 45, 5000);
		// While the column shows, the screen centre has b.png's colour and the corner still has
		// lg.png's.
		assertEquals(colour("/b.png"), pixel(canvas, 120, 90));
		assertEquals(colour("/lg.png"), pixel(canvas, 5, 5));

		// The 10 s wait covers the rest of the splash ticks after the block column.
		await("main menu", () -> canvas.getState() == 4, 10000);
		assertArrayEquals(MAIN_MENU, canvas.getCurrentItems());
		assertEquals(0, canvas.getMenuPage());
		assertEquals(colour("/splash.png"), pixel(canvas, 5, 5));
		// The two markers slide to the line of START.
		int marker = colour("/f22.png");
		// Row 50 is scanned for the marker colour, and exactly 44 matching pixels mean the markers
		// have arrived; while they slide the count differs.
		await("markers", () -> {
			int[] screen = screen(canvas);
			int count = 0;
			for (int x = 0; x < 240; x++) {
				count += screen[50 * 240 + x] == marker ? 1 : 0;
			}
			return count == 44;
		}, 3000);
	}

	@Test
	public void selectionMovesAndWrapsAtBothEnds() throws Exception {
		GameScreen canvas = start();
		// UP from item 0 wraps to 4, the last of five items, and DOWN from 4 wraps back to 0.
		press(canvas, UP);
		assertEquals(4, canvas.itemSelected);
		press(canvas, DOWN);
		assertEquals(0, canvas.itemSelected);
		// Number keys 8 and 2 move as down and up do.
		press(canvas, 56, 56);
		assertEquals(2, canvas.itemSelected);
		press(canvas, 50);
		assertEquals(1, canvas.itemSelected);
	}

	@Test
	public void helpScrollsThreePagesAndTheSoftKeyReturns() throws Exception {
		GameScreen canvas = start();
		choose(canvas, 2);
		assertEquals(3, canvas.getState());
		assertPage(canvas, 0);
		press(canvas, RIGHT);
		assertPage(canvas, 1);
		// From page 1, two RIGHTs end on page 2, so paging stops at the last page and three LEFTs
		// from page 2 stop at 0.
		press(canvas, RIGHT, RIGHT);
		assertPage(canvas, 2);
		press(canvas, LEFT, LEFT, LEFT);
		assertPage(canvas, 0);
		press(canvas, LEFT_SOFT);
		assertEquals(4, canvas.getState());
		assertArrayEquals(MAIN_MENU, canvas.getCurrentItems());
	}

	@Test
	public void aboutScrollsThreePagesAndTheSoftKeyReturns() throws Exception {
		GameScreen canvas = start();
		choose(canvas, 3);
		assertEquals(5, canvas.getState());
		press(canvas, RIGHT, RIGHT);
		assertPage(canvas, 2);
		press(canvas, LEFT);
		assertPage(canvas, 1);
		press(canvas, LEFT_SOFT);
		assertEquals(4, canvas.getState());
		assertEquals(0, canvas.getMenuPage());
	}

	/**
	 * Help and about scroll their pages by the player sprite's x, which eases to the page's centre.
	 */
	private static void assertPage(GameScreen canvas, int page) {
		// A 240 px screen puts page 0's centre at x 120, page 1's at -120 and page 2's at -360.
		await("page " + page, () -> canvas.getPlayer().getX() == 120 - page * 240, 5000);
	}

	@Test
	public void exitAsksFirstThenEndsTheMidlet() throws Exception {
		GameScreen canvas = start();
		choose(canvas, 4);
		// EXIT opens confirmation page 7 with NO as item 0.
		assertEquals(7, canvas.getMenuPage());
		assertArrayEquals(new String[] {"NO", "YES"}, canvas.getCurrentItems());
		choose(canvas, 0);
		assertEquals(0, canvas.getMenuPage());
		assertEquals(4, canvas.getState());

		// EXIT again, then YES (item 1) ends the MIDlet.
		choose(canvas, 4);
		choose(canvas, 1);
		await("MIDlet ended", () -> display() == null || display().getCurrent() != canvas, 3000);
		assertNotSame(canvas, display() == null ? null : display().getCurrent());
		// The timer is stopped: a key stays pending, since no game loop takes it.
		canvas.keyPressed(DOWN);
		pause(200);
		assertEquals(1, canvas.getPendingKey());
	}
}
