/*
 * Runs one frame of the game on each timer tick. Each run reads the canvas's state number, draws
 * that state onto the canvas's draw surface, handles the pending key, and flushes the graphics
 * once at the end. The states chain together: the splash (0) leads to the menu (4). Level
 * selection (2) leads to the board intro (8), and the intro leads to play (10). When a level is
 * won, play returns to selection, or it runs the dragon transition (1) first if that win completes
 * the current group. The help (3) and about (5) pages go back to the menu on key -6. Progress
 * flags and a multi-purpose counter live in this task and persist between ticks.
 */
package sandeep.rz2.jumpingjack;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

/**
 * Holds the map coordinates and per-group progress that the state machine reads on every tick. Its
 * constructor reads the canvas difficulty, so the group size and starting level match the
 * difficulty current at construction.
 */
final class GameLoopTask extends TimerTask {

	private final GameScreen canvas;

	/**
	 * Completion flags for the current group of three levels, indexed by level % 3. There is a
	 * fourth slot when difficulty is 5, and it stands for level 18.
	 */
	private boolean cleared[];
	/**
	 * Map points for levels 0 through 18, indexed by level number. The pointer, flags and
	 * completed-group markers are all placed relative to these.
	 */
	int[] xPositions;
	int[] yPositions;
	/**
	 * Marker points indexed by difficulty. Only entries from the current difficulty upward are
	 * drawn, so groups not yet reached stay marked.
	 */
	private int hintX[];
	private int hintY[];
	/**
	 * Starts as the splash column image. At the end of the splash it is replaced by the marker
	 * image that level selection draws at the hint points.
	 */
	private Image blockImage;
	/**
	 * Set to the difficulty at construction, to level / 3 when a level starts, and incremented
	 * once per finished round.
	 */
	private int stage;
	/**
	 * Reused for three things. It is a countdown from 20 during the splash, the page index 0 to 2
	 * on the help and about screens, and a scratch value for cell contents and frames in the board
	 * intro.
	 */
	private int helpPage;

	/**
	 * Fills the map tables and sizes the cleared flags. It puts the level selection at the first
	 * level of the current group and loads the splash image. If loading fails, the trace is
	 * printed and blockImage stays null.
	 */
	public GameLoopTask(GameScreen canvas) {
		super();
		this.canvas = canvas;
		xPositions = new int[] { 67, 118, 90, 30, 31, 39, 52, 62, 90, 167, 141,
				120, 96, 86, 96, 188, 174, 159, 166 };
		yPositions = new int[] { 44, 42, 73, 138, 171, 204, 247, 267, 234, 222,
				226, 200, 161, 141, 122, 97, 102, 108, 138 };
		hintX = new int[] { 18, 46, 126, 82, 154 };
		hintY = new int[] { 144, 240, 195, 115, 90 };
		// The last group (difficulty 5) has an extra slot for level 18. Every other group has
		// exactly three levels.
		if (canvas.getDifficulty() == 5)
			cleared = new boolean[4];
		else
			cleared = new boolean[3];
		stage = canvas.getDifficulty();
		// The first level of the group is difficulty * 3. For example, difficulty 2 starts the
		// selection at level 6.
		canvas.setLevel(canvas.getDifficulty() * 3);
		// The splash draws the column only while this counter is positive, so it shows for the
		// first 20 ticks.
		helpPage = 20;
		try {
			blockImage = Image.createImage("/b.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dispatches on the canvas state. Each branch draws from the background up, so nothing from
	 * the previous frame survives unless a branch skips the background. The single flushGraphics
	 * at the end pushes the frame.
	 */
	public final void run() {
		canvas.getKeyStates();

		switch (canvas.getState()) {
		case 0: // splash
			// The tick is incremented before the comparisons below. The first pass therefore tests
			// the already-advanced value.
			canvas.nextMenuTick();
			if (canvas.getMenuTick() < 40) {
				canvas.getDrawSurface().drawImage(canvas.getBackground(),
						canvas.screenWidth / 2, canvas.screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				// This nested loop draws the eight-block column at y = 80, 100, ..., 220. It runs
				// only while helpPage is above 0. Because helpPage drops by one each tick, it goes
				// to 0 and then below after 20 ticks, and the loop draws nothing from then on.
				for (int i = helpPage; i > 0; i--)
					for (int l = 0; l < 8; l++)
						canvas.getDrawSurface().drawImage(blockImage,
								canvas.screenWidth / 2, l * 20 + 80,
								Graphics.HCENTER | Graphics.TOP);
				helpPage--;
			} else if (canvas.getMenuTick() >= 40
					&& canvas.getMenuTick() <= 70) {
				// From tick 40 through 70 only the column is drawn, with no fresh background
				// beneath it.
				for (int i = 0; i < 8; i++)
					canvas.getDrawSurface().drawImage(blockImage,
							canvas.screenWidth / 2, i * 20 + 80,
							Graphics.HCENTER | Graphics.TOP);
			} else if (canvas.getMenuTick() == 71) {
				// The background for the language screen is loaded on exactly this tick and drawn
				// from tick 72 onward.
				canvas.loadBackgroundFor(0);
			} else if (canvas.getMenuTick() > 71 && canvas.getMenuTick() < 100) {
				canvas.getDrawSurface().drawImage(canvas.getBackground(), 0, 0,
						0);
				canvas.drawLanguageImage();
			} else {
				try {
					// From here on, blockImage serves as the hint marker in level selection.
					blockImage = Image.createImage("/marker.png");
				} catch (final IOException e) {
					e.printStackTrace();
				}
				canvas.setMenuTick(0);
				// Resetting the counter here means the help and about pages start at page 0.
				helpPage = 0;
				if (canvas.language == 0)
					canvas.setCurrentItems(canvas.getMainMenuTraditional());
				else if (canvas.language == 1)
					canvas.setCurrentItems(canvas.getMainMenuSimplified());
				else
					canvas.setCurrentItems(canvas.getMainMenuEnglish());
				canvas.resetMenuPage();
				// The key is cleared after switching to the menu, so a press made during the
				// splash is not applied to the menu.
				canvas.setState(4);
				canvas.clearPendingKey();
			}
			break;
		case 1: // dragons flying across after a round
			canvas.getDrawSurface().drawImage(canvas.getBackground(), 0, 0,
					0);
			final int trailX[] = canvas.getTrailX();
			// One shared sprite is moved, stepped one frame and painted once per trail entry, so
			// each dragon shows a different frame. Each entry moves right by 5 plus
			// canvas.randomBelow(3) every tick.
			for (int i = 0; i < trailX.length; i++) {
				trailX[i] += 5 + canvas.randomBelow(3);
				canvas.getDragonSprite().setPosition(trailX[i],
						canvas.getTrailY()[i]);
				canvas.getDragonSprite().nextFrame();
				canvas.getDragonSprite().paint(canvas.getDrawSurface());
			}
			// The transition ends when the third sprite passes the right edge. The trail always
			// has 3 or 4 entries because startNextRound sizes it from cleared.
			if (trailX[2] >= canvas.screenWidth) {
				// After the transition, level selection opens with the level stepped forward once.
				canvas.postIncrementLevel();
				canvas.setMenuTick(0);
				canvas.loadBackgroundFor(2);
				canvas.setState(2);
			}
			break;
		case 2: // level selection
			// The tune is started only when volume is above zero and the player is not already in
			// STARTED. This avoids restarting it on every tick.
			if ((canvas.getVolume() > 0)
					&& (canvas.sounds[0].getState() != Player.STARTED)) {
				try {
					canvas.sounds[0].start();
				} catch (final Exception e) {
					System.out.println("exx:" + e);
					e.printStackTrace();
				}
			}
			canvas.getDrawSurface().drawImage(canvas.getBackground(), 0, 0,
					0);
			canvas.getDrawSurface().setFont(canvas.getPlainFont());
			canvas.getDrawSurface().setColor(0x000000);
			canvas.setGlyphHeight(canvas.getPlainFont().getHeight());
			if (canvas.language == 0) {
				// The label width is the string length times the width of one sample glyph. For a
				// 240-pixel screen with 8-pixel glyphs, "START" is placed at x = 240 - 5*8 - 5 =
				// 195, right-aligned 5 pixels from the edge. "BACK" always starts at x = 15.
				canvas.setCharWidth(canvas.getPlainFont().charWidth('開'));
				canvas.getDrawSurface().drawString("開始",
						canvas.screenWidth - ("開始").length()
								* canvas.getCharWidth() - 5,
						canvas.screenHeight - canvas.getGlyphHeight() - 3,
						Graphics.TOP | Graphics.LEFT);
				canvas.getDrawSurface().drawString("返回",
						15,
						canvas.screenHeight - canvas.getGlyphHeight() - 3,
						Graphics.TOP | Graphics.LEFT);
			} else if (canvas.language == 1) {
				canvas.setCharWidth(canvas.getPlainFont().charWidth('开'));
				canvas.getDrawSurface().drawString("开始",
						canvas.screenWidth - ("开始").length()
								* canvas.getCharWidth() - 5,
						canvas.screenHeight - canvas.getGlyphHeight() - 3,
						Graphics.TOP | Graphics.LEFT);
				canvas.getDrawSurface().drawString("返回",
						15,
						canvas.screenHeight - canvas.getGlyphHeight() - 3,
						Graphics.TOP | Graphics.LEFT);
			} else {
				canvas.setCharWidth(canvas.getPlainFont().charWidth('C'));
				canvas.getDrawSurface().drawString("START",
						canvas.screenWidth - ("START").length()
								* canvas.getCharWidth() - 5,
						canvas.screenHeight - canvas.getGlyphHeight() - 3,
						Graphics.TOP | Graphics.LEFT);
				canvas.getDrawSurface().drawString("BACK",
						15,
						canvas.screenHeight - canvas.getGlyphHeight() - 3,
						Graphics.TOP | Graphics.LEFT);
			}
			// The pointer eases toward the selected level, moving a third of the remaining
			// distance plus one pixel per tick. It never overshoots. For example, x = 10 heading
			// to 60 goes to 27, then 39, and then lands exactly on 60 once the step equals the
			// gap.
			int xCenter = canvas.getPointerSprite().getX();
			final int xDestination = xPositions[canvas.getLevel()] - 7;
			if (xCenter < xDestination) {
				xCenter += (xDestination - xCenter) / 3 + 1;
			} else if (xCenter > xDestination) {
				xCenter -= (xCenter - xDestination) / 3 + 1;
			}

			int yCenter = canvas.getPointerSprite().getY();
			final int yDestination = yPositions[canvas.getLevel()] - 40;
			if (yCenter < yDestination) {
				yCenter += (yDestination - yCenter) / 3 + 1;
			} else if (yCenter > yDestination) {
				yCenter -= (yCenter - yDestination) / 3 + 1;
			}
			canvas.getPointerSprite().setPosition(xCenter, yCenter);
			canvas.getPointerSprite().paint(canvas.getDrawSurface());
			canvas.getPointerSprite().nextFrame();
			canvas.getPointerSprite().paint(canvas.getDrawSurface());
			// Markers are drawn for groups from the current difficulty up to the last. For
			// example, difficulty 2 marks hint points 2, 3 and 4.
			for (int i = canvas.getDifficulty(); i < hintX.length; i++) {
				canvas.getDrawSurface().drawImage(blockImage, hintX[i],
						hintY[i], 0);
			}
			// Every level below difficulty * 3 belongs to a finished group and always gets a flag.
			for (int i = 0, l = canvas.getDifficulty() * 3; i < l; i++) {
				canvas.getFlagSprite().setPosition(
						xPositions[i] - 8,
						yPositions[i] - 16);
				canvas.getFlagSprite().paint(canvas.getDrawSurface());
			}
			// Flags are drawn for the cleared slots of the current group. Slot 3 (level 18) is not
			// drawn by this loop.
			for (int i = 0; i < 3; i++) {
				if (cleared[i]) {
					canvas.getFlagSprite()
							.setPosition(
									xPositions[i + canvas.getDifficulty() * 3]
											- 8,
									yPositions[i + canvas.getDifficulty() * 3]
											- 16);
					canvas.getFlagSprite().paint(canvas.getDrawSurface());
				}
			}

			// Key -6 leaves for the main menu in the current language. It resets the item
			// selection, the menu page and the menu tick so the menu animation replays.
			if (canvas.getPendingKey() == -6) {
				canvas.itemSelected = 0;
				canvas.resetMenuPage();
				if (canvas.language == 0) {
					canvas.setCurrentItems(canvas.getMainMenuTraditional());
				} else if (canvas.language == 1) {
					canvas.setCurrentItems(canvas.getMainMenuSimplified());
				} else {
					canvas.setCurrentItems(canvas.getMainMenuEnglish());
				}
				canvas.loadBackgroundFor(0);
				canvas.setMenuTick(0);
				canvas.setState(4);
			} else if ((canvas.getPendingKey() & GameCanvas.FIRE_PRESSED) == 0
					&& canvas.getPendingKey() != -7) {
				if ((canvas.getPendingKey() & GameCanvas.UP_PRESSED) != 0) {
					// Up and down jump three levels, and left and right step one. Moving down is
					// clamped to 18 at difficulty 5, and otherwise to difficulty * 3 + 2, the last
					// level of the current group. For example, difficulty 1 allows levels 0 to 5.
					canvas.retreatLevel(3);
					if (canvas.getLevel() < 0) {
						canvas.setLevel(0);
					}
				} else if ((canvas.getPendingKey() & GameCanvas.DOWN_PRESSED) != 0) {
					canvas.advanceLevel(3);
					if (canvas.getDifficulty() == 5) {
						if (canvas.getLevel() > 18) {
							canvas.setLevel(18);
						}
					} else {
						if (canvas.getLevel() > canvas.getDifficulty() * 3 + 2) {
							canvas.setLevel(canvas.getDifficulty() * 3 + 2);
						}
					}
				} else if ((canvas.getPendingKey() & GameCanvas.LEFT_PRESSED) != 0) {
					// Earlier groups stay reachable. Only the lower bound 0 clamps leftward and
					// upward moves.
					canvas.postDecrementLevel();
					if (canvas.getLevel() < 0) {
						canvas.setLevel(0);
					}
				} else if ((canvas.getPendingKey() & GameCanvas.RIGHT_PRESSED) != 0) {
					canvas.postIncrementLevel();
					if (canvas.getDifficulty() == 5) {
						if (canvas.getLevel() > 18) {
							canvas.setLevel(18);
						}
					} else {
						if (canvas.getLevel() > canvas.getDifficulty() * 3 + 2) {
							canvas.setLevel(canvas.getDifficulty() * 3 + 2);
						}
					}
				}
			} else {
				// start level
				stage = canvas.getLevel() / 3;
				// Before this call, stage is taken as level / 3. The board is then built and the
				// player placed before the intro state starts counting from tick 0.
				canvas.buildBoard(canvas);
				canvas.placePlayer();
				canvas.setMenuTick(0);
				canvas.loadBackgroundFor(1);
				canvas.setState(8);

			}
			// The key is consumed every tick, so one press moves the selection only once.
			canvas.clearPendingKey();
			break;
		case 3: // help pages
			int xtoffset = canvas.getPlayer().getX(); // the player sprite's x
			// doubles as the scroll offset of the pages
			final int textDestination = (canvas.screenWidth / 2)
					- (helpPage * canvas.screenWidth);
			// The page scroll eases by a fifth of the gap plus one pixel per tick. The destination
			// for page p is screenWidth / 2 - p * screenWidth. For example, on a 240-pixel screen,
			// page 1 centers at -120.
			if (xtoffset < textDestination) {
				xtoffset += (textDestination - xtoffset) / 5 + 1;
			} else if (xtoffset > textDestination) {
				xtoffset -= (xtoffset - textDestination) / 5 + 1;
			}
			canvas.getPlayer().setPosition(xtoffset, 100);
			canvas.getDrawSurface().drawImage(canvas.getBackground(), 0, 0,
					Graphics.TOP | Graphics.LEFT);
			canvas.reloadLanguageImage();
			canvas.drawLanguageImage();
			// Arrows appear only once the scroll has settled. There is no left arrow on page 0 and
			// no right arrow on page 2.
			if (xtoffset == textDestination) {
				canvas.getDrawSurface().setColor(153, 193, 204);
				if (helpPage != 0) {
					canvas.getDrawSurface().fillTriangle(
							22,
							44 + canvas.screenWidth / 2
									- canvas.getZeroValue(canvas),
							33,
							44 + canvas.screenWidth / 2 - 11
									- canvas.getZeroValue(canvas),
							33,
							44 + canvas.screenWidth / 2 + 11
									- canvas.getZeroValue(canvas));
				}
				if (helpPage != 2)
					canvas.getDrawSurface().fillTriangle(
							canvas.screenWidth - 22,
							44 + canvas.screenWidth / 2
									- canvas.getZeroValue(canvas),
							canvas.screenWidth - 22 - 11,
							44 + canvas.screenWidth / 2 - 11
									- canvas.getZeroValue(canvas),
							canvas.screenWidth - 22 - 11,
							44 + canvas.screenWidth / 2 + 11
									- canvas.getZeroValue(canvas));
			}
			canvas.getDrawSurface().setColor(0xFFFFFFF);
			canvas.getDrawSurface().setFont(canvas.getPlainFont());
			if (canvas.language == 0) {
				// The page number is shown one-based, as 1/3 to 3/3.
				canvas.getDrawSurface().drawString("幫助: " + (helpPage + 1) + "/3",
						canvas.screenWidth / 2,
						44 - canvas.getZeroValue(canvas),
						Graphics.HCENTER | Graphics.TOP);
			} else if (canvas.language == 1) {
				canvas.getDrawSurface().drawString("帮助: " + (helpPage + 1) + "/3",
						canvas.screenWidth / 2,
						44 - canvas.getZeroValue(canvas),
						Graphics.HCENTER | Graphics.TOP);
			} else {
				canvas.getDrawSurface().drawString("Help: " + (helpPage + 1) + "/3",
						canvas.screenWidth / 2,
						44 - canvas.getZeroValue(canvas),
						Graphics.HCENTER | Graphics.TOP);
			}
			// Page k's text is drawn at xtoffset + k * screenWidth. It is drawn when helpPage
			// equals k or a neighbour of k, so the adjacent page slides in visibly during a
			// scroll.
			if (helpPage == 0 || helpPage == 1) {
				if (canvas.language == 0) {
					canvas.getDrawSurface().drawString("目標:", xtoffset,
							88 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("為了打破封鎖,",
							xtoffset,
							110 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("傑克需要在各個阻",
							xtoffset,
							132 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("礙物間從這塊跳到",
							xtoffset,
							154 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("另外一個,直至達到最後。", xtoffset,
							176 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
				} else if (canvas.language == 1) {
					canvas.getDrawSurface().drawString("目标:", xtoffset,
							88 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("为了打破封锁,",
							xtoffset,
							110 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("杰克需要在各",
							xtoffset,
							132 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("个阻碍物间从这块跳",
							xtoffset,
							154 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("到另外一个,直至达到最后。", xtoffset, 
							176 - canvas.getZeroValue(canvas),
					Graphics.HCENTER | Graphics.TOP);
				} else {
					canvas.getDrawSurface().drawString("OBJECTIVE:", xtoffset,
							88 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("To break a block,",
							xtoffset,
							110 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("Jack needs to jump off",
							xtoffset,
							132 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString(
							"from a block to another one",
							xtoffset,
							154 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString(
							"till he reaches the final block.",
							xtoffset,
							176 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
				}
			}
			if (helpPage == 0 || helpPage == 1 || helpPage == 2) {
				if (canvas.language == 0) {
					canvas.getDrawSurface().drawString("控制:",
							xtoffset + canvas.screenWidth,
							88 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("向上移動: 4",
							xtoffset + canvas.screenWidth,
							110 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("向左移動: 6",
							xtoffset + canvas.screenWidth,
							132 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("向右移動: 2",
							xtoffset + canvas.screenWidth,
							154 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("向下移動: 8",
							xtoffset + canvas.screenWidth,
							176 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
				} else if (canvas.language == 1) {
					canvas.getDrawSurface().drawString("控制:",
							xtoffset + canvas.screenWidth,
							88 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("向上移动: 4",
							xtoffset + canvas.screenWidth,
							110 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("向左移动: 6",
							xtoffset + canvas.screenWidth,
							132 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("向右移动: 2",
							xtoffset + canvas.screenWidth,
							154 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("向下移动: 8",
							xtoffset + canvas.screenWidth,
							176 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
				} else {
					canvas.getDrawSurface().drawString("CONTROLS:",
							xtoffset + canvas.screenWidth,
							88 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("Face up/Move up: 4",
							xtoffset + canvas.screenWidth,
							110 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString(
							"Face left/ Move left: 6",
							xtoffset + canvas.screenWidth,
							132 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString(
							"Face  right/Move right: 2",
							xtoffset + canvas.screenWidth,
							154 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("Face Down/Move down: 8",
							xtoffset + canvas.screenWidth,
							176 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
				}
			}
			if (helpPage == 1 || helpPage == 2 || helpPage == 3) {
				if (canvas.language == 0) {
					canvas.getDrawSurface().drawString("控制:",
							xtoffset + canvas.screenWidth * 2,
							88 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("跳: 鍵 5",
							xtoffset + canvas.screenWidth * 2,
							110 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("暫停: 右軟鍵",
							xtoffset + canvas.screenWidth * 2,
							132 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("返回: 左軟鍵",
							xtoffset + canvas.screenWidth * 2,
							154 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
				} else if(canvas.language == 1) {
					canvas.getDrawSurface().drawString("控制:",
							xtoffset + canvas.screenWidth * 2,
							88 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("跳: 键 5",
							xtoffset + canvas.screenWidth * 2,
							110 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("暂停: 右软键",
							xtoffset + canvas.screenWidth * 2,
							132 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("返回: 左软键",
							xtoffset + canvas.screenWidth * 2,
							154 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
				} else {
					canvas.getDrawSurface().drawString("CONTROLS:",
							xtoffset + canvas.screenWidth * 2,
							88 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("Jump: Fire key/key 5",
							xtoffset + canvas.screenWidth * 2,
							110 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("Pause: RSK",
							xtoffset + canvas.screenWidth * 2,
							132 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
					canvas.getDrawSurface().drawString("Back: LSK",
							xtoffset + canvas.screenWidth * 2,
							154 - canvas.getZeroValue(canvas),
							Graphics.HCENTER | Graphics.TOP);
				}
			}
			// Key -6 returns to the menu and resets the page. A pending value of 1 or -1 is added
			// to the page only within 0 to 2, so paging stops at both ends.
			if (canvas.getPendingKey() == -6) {
				canvas.setState(4);
				helpPage = 0;
			} else if (canvas.getPendingKey() == 1 && helpPage < 2) {
				helpPage += canvas.getPendingKey();
			} else if (canvas.getPendingKey() == -1 && helpPage > 0) {
				helpPage += canvas.getPendingKey();
			}
			canvas.clearPendingKey();
			break;
		case 4: // menu
			canvas.getDrawSurface().drawImage(canvas.getBackground(), 0, 0,
					0);
			canvas.reloadLanguageImage();
			canvas.drawLanguageImage();
			// header
			if (canvas.getMenuPage() == 3) {
				// Menu page 3 gets the options title. The branches below give titles for pages 5,
				// 4, 8 and 7. The paused title appears only when none of those pages is shown.
				canvas.getDrawSurface().setColor(0xFFFFFFF);
				canvas.getDrawSurface().setFont(canvas.getLargeFont());
				if (canvas.language == 0) {
					canvas.getDrawSurface().drawString("選擇", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else if (canvas.language == 1) {
					canvas.getDrawSurface().drawString("选择", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else {
					canvas.getDrawSurface().drawString("OPTIONS",
							canvas.screenWidth / 2, 6, Graphics.HCENTER
									| Graphics.TOP);
				}
			} else if (canvas.getMenuPage() == 5) {
				canvas.getDrawSurface().setColor(0xFFFFFFF);
				canvas.getDrawSurface().setFont(canvas.getLargeFont());
				if (canvas.language == 0) {
					canvas.getDrawSurface().drawString("振動", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else if (canvas.language == 1) {
					canvas.getDrawSurface().drawString("振动", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else {
					canvas.getDrawSurface().drawString("VIBRATION",
							canvas.screenWidth / 2, 6, Graphics.HCENTER
									| Graphics.TOP);
				}
			} else if (canvas.getMenuPage() == 4) {
				canvas.getDrawSurface().setColor(0xFFFFFFF);
				canvas.getDrawSurface().setFont(canvas.getLargeFont());
				if (canvas.language == 0) {
					canvas.getDrawSurface().drawString("聲音", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);

				} else if (canvas.language == 1) {
					canvas.getDrawSurface().drawString("声音", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else {
					canvas.getDrawSurface().drawString("SOUND VOLUME",
							canvas.screenWidth / 2, 6, Graphics.HCENTER
									| Graphics.TOP);
				}
			} else if (canvas.getMenuPage() == 8) {
				canvas.getDrawSurface().setColor(0xFFFFFFF);
				canvas.getDrawSurface().setFont(canvas.getLargeFont());
				if (canvas.language == 0) {
					canvas.getDrawSurface().drawString("語言", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else if (canvas.language == 1) {
					canvas.getDrawSurface().drawString("语言", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				 
				} else {
					canvas.getDrawSurface().drawString("LANGUAGE",
							canvas.screenWidth / 2, 6, Graphics.HCENTER
									| Graphics.TOP);
				}
			} else if (canvas.getMenuPage() == 7) {
				canvas.getDrawSurface().setColor(0xFFFFFF);
				if (canvas.language == 0) {
					canvas.getDrawSurface().drawString("確定?", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else if (canvas.language == 1) {
					canvas.getDrawSurface().drawString("确定?", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else {
					canvas.getDrawSurface().drawString("ARE U SURE?",
							canvas.screenWidth / 2, 6, Graphics.HCENTER
									| Graphics.TOP);
				}
			} else if (canvas.isPaused()) {
				canvas.getDrawSurface().setColor(0xFFFFFF);
				if (canvas.language == 0) {
					canvas.getDrawSurface().drawString("遊戲暫停", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else if (canvas.language == 1) {
					canvas.getDrawSurface().drawString("游戏暂停", canvas.screenWidth / 2,
							6, Graphics.HCENTER | Graphics.TOP);
				} else {
					canvas.getDrawSurface().drawString("GAME PAUSED",
							canvas.screenWidth / 2, 6, Graphics.HCENTER
									| Graphics.TOP);
				}
			}
			// A red rule at y = 30 separates the title from the item area.
			canvas.getDrawSurface().setColor(0xFF1122);
			canvas.getDrawSurface().drawLine(0, 30,
					canvas.screenWidth, 30);
			canvas.getDrawSurface().setColor(0x88DD77);
			// Stripes grow inward each tick: from the left edge on rows 33, 39, ... and from the
			// right edge on rows 36, 42, .... Each stripe is menuTick pixels long. The area ends
			// at (items + 1) * 35 on page 4 and (items + 1) * 40 otherwise. For example, four
			// items on another page end at y = 200.
			if (canvas.getMenuPage() == 4) {
				for (int k = 33; k < (canvas
						.getCurrentItems().length + 1) * 35; k += 6) {
					canvas.getDrawSurface().drawLine(
							0,
							k,
							canvas.getMenuTick(),
							k);
				}
				for (int k = 36; k < (canvas
						.getCurrentItems().length + 1) * 35; k += 6) {
					canvas.getDrawSurface().drawLine(
							canvas.screenWidth - canvas.getMenuTick(),
							k,
							canvas.screenWidth,
							k);
				}
			} else {
				for (int k = 33; k < (canvas
						.getCurrentItems().length + 1)
						* 40; k += 6) {
					canvas.getDrawSurface().drawLine(
							0,
							k,
							canvas.getMenuTick(),
							k);
				}
				for (int k = 36; k < (canvas
						.getCurrentItems().length + 1)
						* 40; k += 6) {
					canvas.getDrawSurface().drawLine(
							canvas.screenWidth - canvas.getMenuTick(),
							k,
							canvas.screenWidth,
							k);
				}
			}
			canvas.getDrawSurface().setColor(0xFF1122);
			// The closing rule uses the same bottom as the stripes, so the two always line up.
			if (canvas.getMenuPage() == 4) {
				canvas.getDrawSurface().drawLine(
						0,
						(canvas.getCurrentItems().length + 1) * 35,
						canvas.screenWidth,
						(canvas.getCurrentItems().length + 1) * 35);
			} else {
				canvas.getDrawSurface().drawLine(
						0,
						(canvas.getCurrentItems().length + 1)
								* 40,
						canvas.screenWidth,
						(canvas.getCurrentItems().length + 1)
								* 40);
			}
			// The stripes widen by 30 each tick until they reach screenWidth. After that the tick
			// is pinned and the items are drawn. On a 240-pixel screen this takes eight advances
			// from 0. The page counter is reset every tick here, so help and about always open on
			// page 0.
			if (canvas.getMenuTick() < canvas.screenWidth) {
				canvas.advanceMenuTick(30);
			} else {
				canvas.setMenuTick(canvas.screenWidth);
				canvas.renderMenu();
				helpPage = 0;
			}
			break;
		case 5: // about and credits
			// The counter may still hold a scratch value from the board intro. It is pulled back
			// into the page range 0 to 2 before it is used as a page.
			if (helpPage < 0 || helpPage > 2) {
				helpPage = 0;
			}
			canvas.getDrawSurface().drawImage(canvas.getBackground(), 0, 0,
					Graphics.TOP | Graphics.LEFT);
			canvas.getDrawSurface().setColor(0xFF1122);
			canvas.getDrawSurface().drawLine(0, 30,
					canvas.screenWidth, 30);
			canvas.getDrawSurface().setColor(0x221177);
			// This page uses a fixed stripe area from y = 33 to 276, closed by rules at 30 and
			// 280, regardless of item count.
			for (int k = 33; k < 274; k += 6) {
				canvas.getDrawSurface().drawLine(
						0,
						k,
						canvas.getMenuTick(),
						k);
			}
			for (int k = 36; k < 277; k += 6) {
			
				canvas.getDrawSurface().drawLine(
						canvas.screenWidth - canvas.getMenuTick(),
						k,
						canvas.screenWidth,
						k);
			}
			canvas.getDrawSurface().setColor(0xFF1122);
			canvas.getDrawSurface().drawLine(
					0,
					280,
					canvas.screenWidth,
					280);
			// The tick is not pinned here. It keeps growing while it is below screenWidth and
			// stops once it reaches or passes it.
			if (canvas.getMenuTick() < canvas.screenWidth) {
				canvas.advanceMenuTick(30);
			}
			xtoffset = canvas.getPlayer().getX(); // the player sprite's x
			// doubles as the scroll offset of the pages
			final int xTextDestination = (canvas.screenWidth / 2)
					- (helpPage * canvas.screenWidth);
			// The scroll works the same way as on the help pages: a fifth of the gap plus one per
			// tick toward screenWidth / 2 - page * screenWidth.
			if (xtoffset < xTextDestination) {
				xtoffset += (xTextDestination - xtoffset) / 5 + 1;
			} else if (xtoffset > xTextDestination) {
				xtoffset -= (xtoffset - xTextDestination) / 5 + 1;
			}
			canvas.getPlayer().setPosition(xtoffset, 100);
			// The arrows, the small bottom-left bar and the title appear only after the scroll has
			// settled.
			if (xtoffset == xTextDestination) {
				canvas.getDrawSurface().setColor(153, 193, 204);
				if (helpPage != 0) {
					canvas.getDrawSurface().fillTriangle(
							33,
							44 + canvas.screenWidth / 2,
							44,
							44 + canvas.screenWidth / 2 - 11,
							44,
							44 + canvas.screenWidth / 2 + 11);
				}
				if (helpPage != 2)
					canvas.getDrawSurface().fillTriangle(
							canvas.screenWidth - 22 - 11,
							44 + canvas.screenWidth / 2,
							canvas.screenWidth - 44,
							44 + canvas.screenWidth / 2 - 11,
							canvas.screenWidth - 44,
							44 + canvas.screenWidth / 2 + 11);
				canvas.getDrawSurface().setColor(0x223322);
				canvas.getDrawSurface().fillRect(
						0,
						canvas.screenHeight - 10,
						40, 10);
				if (canvas.language == 0) {
					canvas.getDrawSurface()
							.drawString("完成",
									canvas.screenWidth / 2,
									6,
									Graphics.HCENTER | Graphics.TOP);
				} else if (canvas.language == 1) {
					canvas.getDrawSurface()
							.drawString("完成",
									canvas.screenWidth / 2,
									6,
									Graphics.HCENTER | Graphics.TOP);
				} else {
					canvas.getDrawSurface()
							.drawString("DONE",
									canvas.screenWidth / 2,
									6,
									Graphics.HCENTER | Graphics.TOP);
				}
			}
			canvas.getDrawSurface().setColor(0xFFFFFF);
			canvas.getDrawSurface().setFont(canvas.getPlainFont());
			if (canvas.language == 0) {
				canvas.getDrawSurface().drawString("瘋狂傑克 1.0.0",
						xtoffset,
						66, 
						Graphics.HCENTER | Graphics.TOP);
				canvas.getDrawSurface().drawString("© 2009 版權所有",
						xtoffset,
						88, 
						Graphics.HCENTER | Graphics.TOP);
			} else if (canvas.language == 1) {
				canvas.getDrawSurface().drawString("疯狂杰克 1.0.0",
						xtoffset,
						66, 
						Graphics.HCENTER | Graphics.TOP);
				canvas.getDrawSurface().drawString("© 2009 版权所有",
						xtoffset,
						88, 
						Graphics.HCENTER | Graphics.TOP);
			} else {
				canvas.getDrawSurface().drawString("MAD JACK 1.0.0",
						xtoffset,
						66, 
						Graphics.HCENTER | Graphics.TOP);
				canvas.getDrawSurface().drawString(
						"© 2009 ALL RIGHTS RESERVED",
						xtoffset,
						88,
						Graphics.HCENTER | Graphics.TOP);
			}
			// The credits heading stays fixed at the screen center on pages 1 and 2, rather than
			// scrolling with the text.
			if (helpPage > 0) {
				canvas.getDrawSurface().drawString("CREDITS",
						canvas.screenWidth / 2,
						44,
						Graphics.HCENTER | Graphics.TOP);
			}
			// The role labels and entries are laid out at the page offsets 0, screenWidth and 2 *
			// screenWidth. Each line scrolls with xtoffset the same way as the help text.
			canvas.getDrawSurface().setFont(canvas.getBoldFont());
			canvas.getDrawSurface().drawString("PUBLISHED BY",
					xtoffset,
					132, 
					Graphics.HCENTER | Graphics.TOP);
			canvas.getDrawSurface().drawString("DEVELOPED BY",
					xtoffset,
					198, Graphics.HCENTER
							| Graphics.TOP);
			canvas.getDrawSurface().drawString("GAME DESIGN",
					xtoffset + canvas.screenWidth, 88,
					Graphics.HCENTER | Graphics.TOP);
			canvas.getDrawSurface().drawString("PROGRAMMERS",
					xtoffset + canvas.screenWidth, 154,
					Graphics.HCENTER | Graphics.TOP);
			canvas.getDrawSurface().drawString("ARTIST",
					xtoffset + canvas.screenWidth * 2,
					88, Graphics.HCENTER | Graphics.TOP);
			canvas.getDrawSurface().drawString("PRODUCER",
					xtoffset + canvas.screenWidth * 2,
					154, Graphics.HCENTER | Graphics.TOP);
			canvas.getDrawSurface().drawString("TESTER",
					xtoffset + canvas.screenWidth * 2,
					220,  Graphics.HCENTER
							| Graphics.TOP);
			canvas.getDrawSurface().setFont(canvas.getLargeFont());
			canvas.getDrawSurface().drawString("PEBBLE STUDIO", xtoffset,
					154,  Graphics.HCENTER | Graphics.TOP);
			canvas.getDrawSurface().drawString("PEBBLE STUDIO", xtoffset,
					220,  Graphics.HCENTER
							| Graphics.TOP);
			canvas.getDrawSurface().drawString("ALEX MORGAN",
					xtoffset + canvas.screenWidth, 110, Graphics.HCENTER
							| Graphics.TOP);
			canvas.getDrawSurface().drawString("CHRIS PARKER",
					xtoffset + canvas.screenWidth, 176,
					Graphics.HCENTER | Graphics.TOP);
			canvas.getDrawSurface().drawString("DANA ELLIS",
					xtoffset + canvas.screenWidth * 2,
					110, Graphics.HCENTER | Graphics.TOP);
			canvas.getDrawSurface().drawString("ROBIN HAYES",
					xtoffset + canvas.screenWidth * 2,
					176, Graphics.HCENTER | Graphics.TOP);
			canvas.getDrawSurface().drawString("JORDAN FLEMING",
					xtoffset + canvas.screenWidth * 2,
					242, Graphics.HCENTER | Graphics.TOP);
			// Input here works the same as on the help pages: key -6 returns to the menu, and the
			// page moves by one within 0 to 2.
			if (canvas.getPendingKey() == -6) {
				canvas.setState(4);
				helpPage = 0;
			} else if (canvas.getPendingKey() == 1 && helpPage < 2) {
				helpPage += canvas.getPendingKey();
			} else if (canvas.getPendingKey() == -1 && helpPage > 0) {
				helpPage += canvas.getPendingKey();
			}
			canvas.clearPendingKey();
			break;
		case 8: // board intro before play
			// The intro uses the menu tick as a timer. Ticks 0 to 15 shake the board, tick 16
			// marks the empty cells, ticks 17 to 59 make them fall, and from 60 onward play
			// starts.
			canvas.animateLava(canvas);
			canvas.getDrawSurface().drawImage(canvas.getBackground(), 0, 0,
					0);
			// shake the board for the first 16 ticks
			if (canvas.getMenuTick() < 16) {
				// Each visible cell is painted at its grid position, x = zeroIndex + i * tileWidth
				// and y = boardOffsetY + l * tileWidth, plus randomOffset(2) on both axes. The
				// loops run from the last index down, so lower-index cells are painted last and
				// sit on top.
				for (int i = canvas.columns - 1; i >= 0; i--) {
					for (int l = canvas.rows - 1; l >= 0; l--) {
						if (canvas.getCellSprites()[i][l].isVisible()) {
							canvas.getCellSprites()[i][l].setPosition(
									canvas.getZeroIndex() + i
											* canvas.tileWidth
											+ canvas.randomOffset(2),
									canvas.getBoardOffsetY() + l
											* canvas.tileWidth
											+ canvas
													.randomOffset(2));
							canvas.getCellSprites()[i][l].paint(canvas
									.getDrawSurface());
						}
					}
				}
			} else if (canvas.getMenuTick() == 16) {
				// Cells whose board value is 0 get frame 1, which marks them for falling. Nothing
				// is painted on this tick apart from the background.
				for (int i = canvas.columns - 1; i >= 0; i--) {
					for (int l = canvas.rows - 1; l >= 0; l--) {
						helpPage = canvas.getBoard().getCell(i, l);
						if (helpPage == 0) {
							canvas.getCellSprites()[i][l].setFrame(1);// empty
							// cells start to crumble
						}
					}
				}
			} else if (canvas.getMenuTick() > 16 && canvas.getMenuTick() < 60) {
				// Cells on frames 1 to 4 advance one frame whenever canvas.nextRandom() % 3 is 0.
				// They are then moved down by frame * tileWidth from their grid row, so they fall
				// in uneven steps. Frame 0 cells never change.
				for (int i = canvas.columns - 1; i >= 0; i--) {
					for (int l = canvas.rows - 1; l >= 0; l--) {
						helpPage = canvas.getCellSprites()[i][l].getFrame();
						if (helpPage > 0 && helpPage < 5) {
							if (canvas.nextRandom() % 3 == 0) {
								canvas.getCellSprites()[i][l].setFrame(helpPage+1);
								canvas.getCellSprites()[i][l].setPosition(
										canvas.getZeroIndex() + i
												* canvas.tileWidth,
										canvas.getBoardOffsetY() + l
												* canvas.tileWidth
												+ helpPage* canvas.tileWidth);
							}
						} else if (helpPage == 5) {
							// A cell that has reached frame 5 is hidden. Its later paint calls
							// then draw nothing.
							canvas.getCellSprites()[i][l]
									.setVisible(false);
						}
						canvas.getCellSprites()[i][l].paint(canvas
								.getDrawSurface());
					}
				}
			} else {
				// start level
				try {
					// The selection tune stops as play begins. If stop throws, the trace is
					// printed and the state still changes.
					canvas.sounds[0].stop();
				} catch (Exception e) {
					System.out.println("exx:" + e);
					e.printStackTrace();
				}
				canvas.setState(10);
				canvas.resetPlayer();
			}
			// The tick advances after the branches, so each comparison above sees the value from
			// before this increment.
			canvas.nextMenuTick();
			break;
		case 10: // play
			// Play order: the canvas updates game state first, then the highlight, cells and
			// player are drawn in that order, so the player appears on top.
			canvas.animateLava(canvas);
			canvas.getDrawSurface().drawImage(canvas.getBackground(), 0, 0,
					0);
			canvas.getDrawSurface().setFont(canvas.getPlainFont());
			canvas.getDrawSurface().setColor(0x000000);
			canvas.setCharWidth(canvas.getLargeFont().charWidth('C'));
			canvas.setGlyphHeight(canvas.getLargeFont().getHeight());
			if(canvas.language == 0) {
				canvas.getDrawSurface().drawString("暫停",
						canvas.screenWidth - ("暫停").length()
								* canvas.getCharWidth() - 5,
						canvas.screenHeight - (canvas.getGlyphHeight()),
						Graphics.TOP | Graphics.LEFT);
			} else if(canvas.language == 1) {
				canvas.getDrawSurface().drawString("暂停",
						canvas.screenWidth - ("暂停").length()
								* canvas.getCharWidth() - 5,
						canvas.screenHeight - (canvas.getGlyphHeight()),
						Graphics.TOP | Graphics.LEFT);
			} else {
				// The English label is anchored at its bottom edge on the screen's last row. The
				// other two labels are top-anchored one glyph height above the bottom.
				canvas.getDrawSurface().drawString("PAUSE",
						canvas.screenWidth - ("PAUSE").length()
								* canvas.getCharWidth(),
						canvas.screenHeight,
						Graphics.BOTTOM | Graphics.LEFT);
			}
			canvas.update();
			canvas.getHighlightSprite().paint(canvas.getDrawSurface());

			for (int i = canvas.columns - 1; i >= 0; i--) {
				for (int l = canvas.rows - 1; l >= 0; l--) {
					canvas.getCellSprites()[i][l].paint(canvas.getDrawSurface());
				}
			}
			canvas.getPlayer().paint(canvas.getDrawSurface());
			// The level counts as won when exactly one board cell is non-zero and the move state
			// is 0. For example, two occupied cells, or a jump still in progress, keep play going.
			int occupied = 0;
			for (int i = 0; i < canvas.columns; i++) {
				for (int l = 0; l < canvas.rows; l++) {
					if (canvas.getBoard().getCell(i, l) != 0) {
						occupied++;
					}
				}
			}
			if ((occupied == 1) && (canvas.getMoveState() == 0)) {
				if (canvas.getVolume() > 0) {
					try {
						canvas.sounds[1].start();
					} catch (final Exception e) {
						System.out.println("exx:" + e);
						e.printStackTrace();
					}
				}
				// A replay of a level from a finished group skips all bookkeeping and just returns
				// to selection.
				if (canvas.getLevel() >= canvas.getDifficulty() * 3) {
					// Level 18 can be selected only when difficulty is 5, because the other groups
					// clamp at difficulty * 3 + 2. The fourth slot therefore exists whenever this
					// line runs.
					if (canvas.getLevel() == 18) {
						cleared[3] = true;
						if (cleared[0] && cleared[1] && cleared[2]
								&& cleared[3]) {
							startNextRound();
							break;
						} else {
							// The selection jumps to the first uncleared level of the group, at
							// difficulty * 3 + i.
							for (int i = 0; i < 3; i++) {
								if (!cleared[i]) {
									canvas
											.setLevel(canvas.getDifficulty()
													* 3 + i);
									break;
								}
							}
						}
					} else {
						// The slot is level % 3. For example, level 7 at difficulty 2 sets slot 1.
						cleared[canvas.getLevel() % 3] = true;
						// The last group also needs slot 3, level 18.
						if (cleared[0] && cleared[1] && cleared[2]
								&& (cleared.length == 3 || cleared[3])) {
							startNextRound();
							// startNextRound has already raised the difficulty. A fresh four-slot
							// array is made only when the new group is the last one.
							if (canvas.getDifficulty() == 5)
								cleared = new boolean[4];
							break;
						} else {
							// Slot 3 is reached only in the last group, once its first three slots
							// are set; the selection then moves to level 18.
							for (int i = 0; i < 4; i++) {
								if (!cleared[i]) {
									canvas
											.setLevel(canvas.getDifficulty()
													* 3 + i);
									break;
								}
							}
						}
					}
				}

				// A won level that does not finish the group goes back to selection with a fresh
				// tick and the map background.
				canvas.setMenuTick(0);
				canvas.loadBackgroundFor(2);
				canvas.setState(2);
			}
			canvas.getKeyStates();
			break;
		}
		// Every path through the switch reaches this flush, including the early breaks after
		// startNextRound.
		canvas.flushGraphics();
	}

	/**
	 * Starts the dragon transition. It clears the group flags, seeds one trail entry per flag,
	 * raises the difficulty and stage, and switches to state 1. It creates the dragon sprite on
	 * first use and saves settings.
	 */
	private void startNextRound() {
		// The trail arrays are sized from cleared before the difficulty rises, so the number of
		// dragons matches the slots of the group just finished: three, or four for the last group.
		canvas.setTrailX(new int[cleared.length]);
		canvas.setTrailY(new int[cleared.length]);
		for (int i = 0; i < cleared.length; i++) {
			cleared[i] = false;
			// Dragons start off-screen left and are staggered by 20 pixels plus a random amount up
			// to a quarter of the screen width. For example, entry 2 with a random 30 starts at
			// -70.
			canvas.getTrailX()[i] = (-20 * i)
					- canvas.randomBelow(canvas.screenWidth / 4);
			// Heights fall between 30 and 30 plus half the screen height, depending on
			// canvas.randomBelow.
			canvas.getTrailY()[i] = 30
					+ canvas
							.randomBelow(canvas.screenHeight / 2);
		}
		canvas.postIncrementDifficulty();
		stage++;

		canvas.setMenuTick(0);
		canvas.loadBackgroundFor(3);
		// Setting state 1 here is why the play branch breaks out immediately after this call
		// instead of returning to selection.
		canvas.setState(1);
		// The sprite is created once and kept on the canvas for later rounds. If the image fails
		// to load, the sprite remains null.
		if (canvas.getDragonSprite() == null) {
			// The frame sequence 0, 1, 2, 3, 4, 3, 2, 1 plays forward and back, so the loop has no
			// jump from frame 4 to frame 0.
			final int[] dragonFrames = { 0, 1, 2, 3, 4, 3, 2, 1 };
			try {
				canvas.setDragonSprite(new Sprite(Image.createImage("/drg.png"),
						40, 40));
				canvas.getDragonSprite().setFrameSequence(dragonFrames);
			} catch (final IOException e) {
				System.out.println("dragon image not found");
				e.printStackTrace();
			}
		}
		// Settings are saved after the difficulty has been raised, so the stored value already
		// refers to the next group.
		canvas.saveSettings();
		canvas.getKeyStates();
	}

	

}
