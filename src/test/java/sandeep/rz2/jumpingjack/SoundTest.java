/*
 * Checks the game's media players: sounds[0] is the map music, tracked by its player state, and
 * the effects from index 1 on are tracked by listen, which records each index whose player reaches
 * END_OF_MEDIA. The music plays on the map and stops once play begins; a step plays effect 3, a
 * jump 2, a fall 4 and a cleared level 1. With the volume at OFF, no effect ends and the music
 * never starts.
 */
package sandeep.rz2.jumpingjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static sandeep.rz2.jumpingjack.Phone.*;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

/**
 * Music on the map and the effects, played through the emulator's media API.
 */
public class SoundTest {

	/**
	 * Indexes of the effect players that played to their end; the emulator reports no other event
	 * for them.
	 */
	private final Set<Integer> played = ConcurrentHashMap.newKeySet();

	/**
	 * Runs after start, once the game has filled the array that Phone clears before each launch;
	 * index 0 is skipped because the music is checked by its state.
	 */
	private void listen() {
		for (int i = 1; i < GameScreen.sounds.length; i++) {
			final int index = i;
			GameScreen.sounds[i].addPlayerListener(new PlayerListener() {
				public void playerUpdate(Player player, String event, Object data) {
					if (END_OF_MEDIA.equals(event)) {
						played.add(index);
					}
				}
			});
		}
	}

	@Test
	public void musicPlaysOnTheMapAndEffectsOnMoves() throws Exception {
		GameScreen canvas = start();
		listen();
		choose(canvas, 0);
		// START opens the map, where the music starts.
		await("music", () -> GameScreen.sounds[0].getState() == Player.STARTED, 2000);
		press(canvas, FIRE);
		awaitPlay(canvas);
		assertNotEquals(Player.STARTED, GameScreen.sounds[0].getState());

		// Turn then step plays effect 3, FIRE's jump plays 2, and turn then a step onto a hole
		// plays 4.
		press(canvas, LEFT, LEFT);
		await("step", () -> played.contains(3), 2000);
		press(canvas, FIRE);
		await("jump", () -> played.contains(2), 2000);
		press(canvas, UP, UP);
		await("fall", () -> played.contains(4), 2000);
		await("map", () -> canvas.getState() == 2, 3000);
		await("music again", () -> GameScreen.sounds[0].getState() == Player.STARTED, 2000);

		// The soft key returns to the main menu, so clear chooses START, and clearing level 0
		// plays effect 1.
		press(canvas, LEFT_SOFT);
		PlayTest.clear(canvas, PlayTest.SOLUTIONS[0]);
		await("level cleared", () -> played.contains(1), 2000);
	}

	@Test
	public void volumeOffKeepsMusicAndEffectsSilent() throws Exception {
		GameScreen canvas = start();
		listen();
		// OPTIONS, SOUNDS, OFF (item 0), then BACK (item 3).
		choose(canvas, 1);
		choose(canvas, 0);
		choose(canvas, 0);
		choose(canvas, 3);
		PlayTest.playSelectedLevel(canvas);
		assertNotEquals(Player.STARTED, GameScreen.sounds[0].getState());
		press(canvas, LEFT, LEFT, FIRE, UP, UP);
		await("map", () -> canvas.getState() == 2, 3000);
		// The pause gives any effect that did start time to reach its end before the count is
		// read.
		pause(300);
		assertEquals(0, played.size());
		assertFalse(GameScreen.sounds[0].getState() == Player.STARTED);
	}
}
