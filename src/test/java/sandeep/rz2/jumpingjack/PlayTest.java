/*
 * Plays levels through the map in the headless emulator: START opens the map (state 2), FIRE or
 * the right soft key runs the board intro (state 8), and then play begins (state 10). Moves are
 * scripted strings fed to Phone.play, and results are read from the board's cells, the cell and
 * player sprites, the flags painted on the map and the saved settings byte. Finishing a group
 * passes through state 1 before returning to the map. Restarts rely on the record store being kept
 * so that the saved group is read back.
 */
package sandeep.rz2.jumpingjack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sandeep.rz2.jumpingjack.Phone.*;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Level map, board intro, play, fall, clearing a level, finishing a group and pause.
 */
public class PlayTest {

	/** Moves that clear levels 0, 1 and 2, then 15, 16 and 17, from their start cells. */
	static final String[] SOLUTIONS = {"LLLLLDDDLDDRRRRRRUULLUUU2", "RL2ULLLLUD2DDR2R2LDDLLL",
			"U2DRL2L2D2D2ULR2R2"};
	/**
	 * Indexed by level - 15, in the notation Phone.play reads, where "L2" jumps two cells left.
	 */
	static final String[] LAST_GROUP = {"LLLLL2U2DRRR2UR2RDDD2DLLL2RDU2L2L2RUD2D2LR2R2R2R",
			"L2LD2R2RRRD2DLLU2L2D2RL2LU2U2UUUR2RR2RDLL2",
			"U2R2DLL2L2DDDLD2R2R2R2UUU2LDLDRDL2LD2L2U2U2U2U"};

	/**
	 * The map points of levels 0 to 18 in screen pixels, one entry per level, and flagShown looks
	 * 8 px above each.
	 */
	static final int[] MAP_X = {67, 118, 90, 30, 31, 39, 52, 62, 90, 167, 141, 120, 96, 86, 96, 188,
			174, 159, 166};
	static final int[] MAP_Y = {44, 42, 73, 138, 171, 204, 247, 267, 234, 222, 226, 200, 161, 141,
			122, 97, 102, 108, 138};

	/**
	 * From the main menu: START, then the selected level is played from its start cell.
	 */
	static GameScreen playSelectedLevel(GameScreen canvas) {
		// START is chosen only from the main menu; on the map, as after a fall or a cleared level,
		// the selected level is played at once.
		if (canvas.getState() == 4) {
			choose(canvas, 0);
		}
		assertEquals(2, canvas.getState());
		// FIRE on the map starts the board intro, and awaitPlay waits for state 10 and resets the
		// facing to down.
		press(canvas, FIRE);
		awaitPlay(canvas);
		return canvas;
	}

	static void clear(GameScreen canvas, String moves) {
		playSelectedLevel(canvas);
		play(canvas, moves);
		// State leaves 10 once the last tile goes or the player falls.
		await("map", () -> canvas.getState() != 10, 3000);
	}

	static boolean flagShown(GameScreen canvas, int level) {
		return pixel(canvas, MAP_X[level], MAP_Y[level] - 8) == colour("/flag.png");
	}

	@Test
	public void mapKeepsTheSelectionWithinTheGroup() throws Exception {
		GameScreen canvas = start();
		choose(canvas, 0);
		assertEquals(2, canvas.getState());
		assertEquals(0, canvas.getLevel());
		// Three RIGHTs from level 0 stop at 2, the group's last; DOWN stays on 2, UP goes to 0,
		// and LEFT stays on 0.
		press(canvas, RIGHT, RIGHT, RIGHT);
		assertEquals(2, canvas.getLevel());
		press(canvas, DOWN);
		assertEquals(2, canvas.getLevel());
		press(canvas, UP);
		assertEquals(0, canvas.getLevel());
		press(canvas, LEFT);
		assertEquals(0, canvas.getLevel());
		assertFalse(flagShown(canvas, 0));
		press(canvas, LEFT_SOFT);
		assertEquals(4, canvas.getState());
		assertArrayEquals(canvas.getMainMenuEnglish(), canvas.getCurrentItems());

		// The last group, reached with volume LOW and vibration on, has four levels: 15 to 18.
		writeSettings(5 << 3 | 4 | 1);
		canvas = restart();
		choose(canvas, 0);
		// Group 5 opens on level 15, DOWN selects 18 and RIGHT stays there, while LEFT then UP
		// reaches 14 in a lower group.
		assertEquals(15, canvas.getLevel());
		press(canvas, DOWN);
		assertEquals(18, canvas.getLevel());
		press(canvas, RIGHT);
		assertEquals(18, canvas.getLevel());
		press(canvas, LEFT, UP);
		assertEquals(14, canvas.getLevel());
		// Canvas was reassigned, so the lambda needs this effectively final copy.
		GameScreen map = canvas;
		// The groups below the opened one show their levels as cleared.
		await("flags on the groups below", () -> flagShown(map, 0) && flagShown(map, 14), 2000);
	}

	@Test
	public void boardShakesCrumblesAndPlayBegins() throws Exception {
		GameScreen canvas = start();
		choose(canvas, 0);
		// The right soft key on the map also starts the level, entering state 8.
		press(canvas, RIGHT_SOFT);
		assertEquals(8, canvas.getState());
		awaitPlay(canvas);
		await("level1.png", () -> pixel(canvas, 5, 5) == colour("/level1.png"), 1000);
		for (int col = 0; col < 8; col++) {
			for (int row = 0; row < 8; row++) {
				// A cell holds a tile exactly when its sprite is visible on frame 0.
				boolean tile = canvas.getBoard().getCell(col, row) != 0;
				Sprite cell = canvas.getCellSprites()[col][row];
				assertEquals(tile, cell.isVisible() && cell.getFrame() == 0);
				// Tiles stay where the last shake left them, up to 2 px off their cell.
				if (tile) {
					// Cells are 30 px, and the board starts 60 px down, so cell (6, 1) sits at x
					// 180, y 90.
					assertEquals(col * 30, cell.getX(), 2);
					assertEquals(60 + row * 30, cell.getY(), 2);
				}
			}
		}
		// Level 0 starts on cell (6, 1), half a tile above it.
		assertEquals(180, canvas.getPlayer().getX());
		// 75 is 90 - 15, half a 30 px tile above row 1.
		assertEquals(75, canvas.getPlayer().getY());
	}

	@Test
	public void arrowsTurnThenStepAndFireJumpsTwoCells() throws Exception {
		GameScreen canvas = playSelectedLevel(start());
		// The first LEFT only turns from facing down, so x and the tile stay; the second steps to
		// x 150, and the cell left behind loses its tile and sprite.
		press(canvas, LEFT);
		assertEquals(180, canvas.getPlayer().getX());
		assertEquals(1, canvas.getBoard().getCell(6, 1));
		press(canvas, LEFT);
		assertEquals(150, canvas.getPlayer().getX());
		assertEquals(0, canvas.getBoard().getCell(6, 1));
		assertFalse(canvas.getCellSprites()[6][1].isVisible());
		// A jump moves 60 px, from 150 to 90, and empties the cell it left, (5, 1).
		press(canvas, FIRE);
		assertEquals(90, canvas.getPlayer().getX());
		assertEquals(75, canvas.getPlayer().getY());
		assertEquals(0, canvas.getBoard().getCell(5, 1));
		// The cell jumped over keeps its tile.
		assertEquals(1, canvas.getBoard().getCell(4, 1));
		assertEquals(10, canvas.getState());
	}

	@Test
	public void stepOntoAHoleFallsBackToTheMap() throws Exception {
		GameScreen canvas = playSelectedLevel(start());
		// UP turns, then steps onto a hole; move state 2 is the fall, and it is back to 0 on the
		// map with the selection unchanged.
		press(canvas, UP, UP);
		assertEquals(2, canvas.getMoveState());
		await("map", () -> canvas.getState() == 2, 3000);
		assertEquals(0, canvas.getMoveState());
		assertEquals(0, canvas.getLevel());
		await("map shown", () -> pixel(canvas, 5, 5) == colour("/map.png"), 1000);
	}

	@Test
	public void clearingALevelFlagsItAndSelectsTheNext() throws Exception {
		GameScreen canvas = start();
		playSelectedLevel(canvas);
		// Everything but the final "U2".
		play(canvas, SOLUTIONS[0].substring(0, SOLUTIONS[0].length() - 2));
		// Two tiles are left: play goes on.
		pause(200);
		assertEquals(10, canvas.getState());
		play(canvas, "U2");
		await("map", () -> canvas.getState() == 2, 3000);
		assertEquals(1, canvas.getLevel());
		await("flag", () -> flagShown(canvas, 0), 2000);
	}

	@Test
	public void finishingAGroupFliesDragonsOpensTheNextAndSavesIt() throws Exception {
		GameScreen canvas = start();
		// Each clear returns to the map with the next level selected, until the third clear ends
		// group 0 in state 1.
		for (int level = 0; level < 3; level++) {
			assertEquals(level, canvas.getLevel());
			clear(canvas, SOLUTIONS[level]);
		}
		assertEquals(1, canvas.getState());
		await("dragons", () -> canvas.getDragonSprite() != null, 1000);
		assertEquals(8, canvas.getDragonSprite().getFrameSequenceLength());
		await("vc.png", () -> pixel(canvas, 5, 315) == colour("/vc.png"), 1000);
		await("map", () -> canvas.getState() == 2, 10000);
		// Group 1 opens on level 3, and the settings byte's group bits now hold 1.
		assertEquals(1, canvas.getDifficulty());
		assertEquals(3, canvas.getLevel());
		assertEquals(1, settings() >>> 3);

		GameScreen restarted = restart();
		assertEquals(1, restarted.getDifficulty());
		choose(restarted, 0);
		assertEquals(3, restarted.getLevel());
	}

	@Test
	public void theLastGroupIsFinishedOnlyWithLevel18() throws Exception {
		GameScreen canvas = start();
		writeSettings(5 << 3 | 4 | 1);
		canvas = restart();
		choose(canvas, 0);
		// Group 5 has four levels, so levels 15 to 17 each return to the map (state 2) rather than
		// state 1, and difficulty stays 5.
		for (int level = 15; level < 18; level++) {
			assertEquals(level, canvas.getLevel());
			clear(canvas, LAST_GROUP[level - 15]);
			assertEquals(2, canvas.getState());
		}
		assertEquals(18, canvas.getLevel());
		assertEquals(5, canvas.getDifficulty());
	}

	@Test
	public void pauseByTheSoftKeyOrTheHostAndQuitToTheMenu() throws Exception {
		GameScreen canvas = playSelectedLevel(start());
		press(canvas, LEFT, LEFT);
		// The right soft key during play opens pause page 1 in state 4.
		press(canvas, RIGHT_SOFT);
		assertEquals(4, canvas.getState());
		assertEquals(1, canvas.getMenuPage());
		assertTrue(canvas.isPaused());
		assertArrayEquals(new String[] {"RESUME", "SOUNDS", "VIBRATE", "QUIT"},
				canvas.getCurrentItems());
		// SOUNDS, then MEDIUM (item 2) sets volume 66 and returns to the pause page rather than
		// the options.
		choose(canvas, 1);
		choose(canvas, 2);
		assertEquals(66, canvas.getVolume());
		assertEquals(1, canvas.getMenuPage());
		// RESUME continues play with the player still at x 150 after its turn and step.
		choose(canvas, 0);
		assertEquals(10, canvas.getState());
		assertEquals(150, canvas.getPlayer().getX());

		// A host pause opens the same pause page, and startApp shows the canvas again.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(4, canvas.getState());
		assertEquals(1, canvas.getMenuPage());
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(canvas, display().getCurrent());
		// QUIT asks on page 7, and YES leaves for the main menu with the pause cleared.
		choose(canvas, 3);
		assertEquals(7, canvas.getMenuPage());
		choose(canvas, 1);
		assertEquals(4, canvas.getState());
		assertEquals(0, canvas.getMenuPage());
		assertFalse(canvas.isPaused());
	}
}
