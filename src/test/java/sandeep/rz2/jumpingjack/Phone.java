package sandeep.rz2.jumpingjack;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's Headless emulator, with the record store in memory, and presses
 * the phone's keys through the emulator's display, so that GameCanvas key states are set as on a
 * phone.
 */
final class Phone {

	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	private Phone() {
	}

	/**
	 * Ends the last MIDlet and starts midletClass in a new emulator with an empty record store.
	 */
	static void launch(String midletClass) throws Exception {
		if (MIDletBridge.getMIDletAccess() != null
				&& MIDletBridge.getMIDletAccess().midlet instanceof JumpingJack320) {
			end();
		}
		newVirtualMachine();
		Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
				"--appclassloader", "system", midletClass});
	}

	/**
	 * Launches midletClass; returns the canvas once the main menu shows.
	 */
	static GameScreen start(String midletClass) throws Exception {
		launch(midletClass);
		return mainMenu();
	}

	static GameScreen start() throws Exception {
		return start(JumpingJack320.class.getName());
	}

	/**
	 * Ends the MIDlet and starts it again in the same emulator, so the record store is kept.
	 */
	static GameScreen restart() throws Exception {
		end();
		newVirtualMachine();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return mainMenu();
	}

	/**
	 * Ends the MIDlet as EXIT > YES does.
	 */
	private static void end() {
		JumpingJack320 midlet = (JumpingJack320) MIDletBridge.getMIDletAccess().midlet;
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	/**
	 * A phone starts every MIDlet in a new virtual machine; the game keeps its players and language
	 * in static fields.
	 */
	private static void newVirtualMachine() {
		GameScreen.sounds = null;
		GameScreen.language = 2;
	}

	private static GameScreen mainMenu() {
		await("main menu", () -> display().getCurrent() instanceof GameScreen
				&& ((GameScreen) display().getCurrent()).getState() == 4, 15000);
		// The splash's last tick clears the pending key after it sets state 4.
		pause(100);
		return (GameScreen) display().getCurrent();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess() == null ? null
				: MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/**
	 * Presses and releases each key in turn, each time until the game loop has taken it. The key
	 * is held until the emulator's event thread has handed it to the canvas, which reads the key
	 * state there.
	 */
	static void press(GameScreen canvas, int... keys) {
		for (int key : keys) {
			display().keyPressed(key);
			handedOn();
			display().keyReleased(key);
			handedOn();
			await("key " + key + " taken", () -> canvas.getPendingKey() == 0, 3000);
			// The tick that took the key has ended by the next one; a step or jump then runs on.
			pause(60);
			await("move", () -> canvas.getMoveState() != 1, 3000);
		}
	}

	/**
	 * Waits until the emulator's event thread has run every event put before.
	 */
	private static void handedOn() {
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		await("event thread", () -> done.getCount() == 0, 3000);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Moves the menu selection to item and selects it.
	 */
	static void choose(GameScreen canvas, int item) {
		for (int presses = 0; canvas.itemSelected != item; presses++) {
			assertTrue("item " + item + " not reached", presses < 5);
			press(canvas, DOWN);
		}
		press(canvas, FIRE);
	}

	/**
	 * The way the player faces: down when play begins.
	 */
	private static char facing;

	/**
	 * Plays moves such as "LU2": a letter steps one cell that way, a letter and 2 jumps two cells.
	 * The player turns first where it faces another way.
	 */
	static void play(GameScreen canvas, String moves) {
		for (int i = 0; i < moves.length(); i++) {
			char way = moves.charAt(i);
			int key = new int[] {UP, DOWN, LEFT, RIGHT}["UDLR".indexOf(way)];
			if (way != facing) {
				press(canvas, key);
				facing = way;
			}
			boolean jump = i + 1 < moves.length() && moves.charAt(i + 1) == '2';
			press(canvas, jump ? FIRE : key);
			i += jump ? 1 : 0;
		}
	}

	/**
	 * Waits until the board intro is over and play has begun.
	 */
	static void awaitPlay(GameScreen canvas) {
		await("play", () -> canvas.getState() == 10, 10000);
		facing = 'D';
	}

	static void await(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(10);
		}
	}

	/**
	 * The settings byte, record 1 of JJDB.
	 */
	static byte settings() throws Exception {
		RecordStore store = RecordStore.openRecordStore("JJDB", false);
		try {
			return store.getRecord(1)[0];
		} finally {
			store.closeRecordStore();
		}
	}

	static void writeSettings(int value) throws Exception {
		RecordStore store = RecordStore.openRecordStore("JJDB", true);
		byte[] record = {(byte) value};
		if (store.getNumRecords() > 0) {
			store.setRecord(1, record, 0, 1);
		} else {
			store.addRecord(record, 0, 1);
		}
		store.closeRecordStore();
	}

	/**
	 * The colour the screen shows at x, y.
	 */
	static int pixel(GameScreen canvas, int x, int y) {
		return screen(canvas)[y * 240 + x];
	}

	/**
	 * The colours the screen shows, row by row.
	 */
	static int[] screen(GameScreen canvas) {
		Image screen = Image.createImage(240, 320);
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[240 * 320];
		screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	/**
	 * The colour of an image resource; the placeholders are one flat colour each.
	 */
	static int colour(String resource) {
		int[] argb = new int[1];
		try {
			Image.createImage(resource).getRGB(argb, 0, 1, 0, 0, 1, 1);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return argb[0] & 0xFFFFFF;
	}
}
