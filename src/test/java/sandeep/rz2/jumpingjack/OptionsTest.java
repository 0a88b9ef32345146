package sandeep.rz2.jumpingjack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static sandeep.rz2.jumpingjack.Phone.*;

import org.junit.Test;

/**
 * Sound volume, vibration, language and the settings kept across starts.
 */
public class OptionsTest {

	@Test
	public void volumeIsSetSavedAndTheGameRunsOn() throws Exception {
		GameScreen canvas = start();
		choose(canvas, 1);
		choose(canvas, 0);
		assertEquals(4, canvas.getMenuPage());
		// The page opens on the current volume, 33 by default: LOW.
		assertEquals(1, canvas.itemSelected);
		choose(canvas, 3);
		assertEquals(100, canvas.getVolume());
		assertEquals(3, settings() & 3);
		assertEquals(3, canvas.getMenuPage());
		press(canvas, DOWN);
		assertEquals(1, canvas.itemSelected);

		choose(canvas, 0);
		choose(canvas, 0);
		assertEquals(0, canvas.getVolume());
		assertEquals(0, settings() & 3);
	}

	/**
	 * Counts the buzzes the game asks for.
	 */
	public static class Buzzer extends JumpingJack320 {
		static int buzzes;

		public void vibra(int time) {
			buzzes++;
			super.vibra(time);
		}
	}

	@Test
	public void vibrationBuzzesWhenTurnedOnAndOnFallsOnlyWhenOn() throws Exception {
		Buzzer.buzzes = 0;
		GameScreen canvas = start(Buzzer.class.getName());
		choose(canvas, 1);
		choose(canvas, 1);
		// Vibration is on by default, so the page opens on ON.
		assertEquals(0, canvas.itemSelected);
		choose(canvas, 1);
		assertEquals(0, settings() & 4);
		assertEquals(0, Buzzer.buzzes);
		fallOnLevel0(canvas);
		assertEquals(0, Buzzer.buzzes);

		press(canvas, LEFT_SOFT);
		choose(canvas, 1);
		choose(canvas, 1);
		assertEquals(1, canvas.itemSelected);
		choose(canvas, 0);
		assertEquals(1, Buzzer.buzzes);
		assertEquals(4, settings() & 4);
		fallOnLevel0(canvas);
		assertEquals(2, Buzzer.buzzes);
	}

	/**
	 * From the options: BACK, START, then a step up from level 0's start cell onto a hole.
	 */
	private static void fallOnLevel0(GameScreen canvas) {
		choose(canvas, 3);
		PlayTest.playSelectedLevel(canvas);
		play(canvas, "U");
		await("map", () -> canvas.getState() == 2, 3000);
	}

	@Test
	public void languageSwitchesEveryMenu() throws Exception {
		GameScreen canvas = start();
		choose(canvas, 1);
		choose(canvas, 2);
		assertEquals(8, canvas.getMenuPage());
		assertEquals(2, canvas.itemSelected);
		choose(canvas, 0);
		assertArrayEquals(new String[] {"\u8072\u97f3", "\u632f\u52d5", "\u8a9e\u8a00", "\u8fd4\u56de"},
				canvas.getCurrentItems());
		await("banner", () -> pixel(canvas, 120, 290) == colour("/traditional.png"), 2000);
		choose(canvas, 3);
		assertArrayEquals(canvas.getMainMenuTraditional(), canvas.getCurrentItems());
		assertEquals("\u95dc\u65bc", canvas.getCurrentItems()[3]);
		choose(canvas, 3);
		assertEquals(5, canvas.getState());
		press(canvas, LEFT_SOFT);

		choose(canvas, 1);
		choose(canvas, 2);
		choose(canvas, 1);
		assertEquals("\u58f0\u97f3", canvas.getCurrentItems()[0]);
		await("banner", () -> pixel(canvas, 120, 290) == colour("/simplified.png"), 2000);
	}

	@Test
	public void volumeAndVibrationAreReadBackAfterARestart() throws Exception {
		GameScreen canvas = start();
		choose(canvas, 1);
		choose(canvas, 0);
		choose(canvas, 2);
		choose(canvas, 1);
		choose(canvas, 1);
		// MEDIUM is volume index 2 and vibration is off: bit 2 clear.
		assertEquals(2, settings());

		canvas = restart();
		assertEquals(66, canvas.getVolume());
		choose(canvas, 1);
		choose(canvas, 1);
		assertEquals(1, canvas.itemSelected);
	}
}
