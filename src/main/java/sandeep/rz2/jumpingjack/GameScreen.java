/*
 * Runs a tile-jumping game on one full-screen GameCanvas, together with its menus and stored
 * settings. The constructor loads sprites and sounds, reads one settings byte from the JJDB record
 * store and schedules a GameLoopTask every 50 ms. keyPressed and hideNotify only store input or
 * open the pause menu, while update (play) and renderMenu (menus) each consume pendingKey once per
 * call. In play each cell the player leaves is cleared, and landing on an empty cell or off the
 * board starts a fall that ends on the map. saveSettings writes volume, vibration and difficulty
 * back into that byte.
 */
package sandeep.rz2.jumpingjack;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Canvas for the menus, the map and play on an 8 × 8 board of 30 px tiles; it also stores the
 * settings. States seen here: 2 map, 4 menu, 10 play. Other code reaches the fields through the
 * accessors below; buildBoard and animateLava are static and take the instance as their argument.
 */
public final class GameScreen extends GameCanvas {

	/**
	 * Current level, 0 to 18 for the layouts in placePlayer and buildBoard. level / 3 + 1 picks
	 * the level image, so levels share an image in groups of three, which advanceLevel and
	 * retreatLevel step across.
	 */
	private int level;
	public static  int screenWidth =240;
	public static  int screenHeight =320;
	private Timer timer;
	/**
	 * Screen state read through getState. The menu and key code set 2, 3, 4, 5 and 10, and update
	 * sets 2 when a fall ends.
	 */
	private int state;
	/**
	 * Menu page shown by renderMenu. The code here sets it together with currentItems, so both
	 * describe the same list.
	 */
	private int menuPage;
	/**
	 * 0 means idle and accepting keys, 1 stepping or jumping, 2 falling. update picks its branch
	 * from this, and any value besides 0 and 2 runs the stepping branch.
	 */
	private int moveState;
	private Sprite player;
	private Sprite pointer;
	private Sprite cursor;
	private Graphics g;
	/**
	 * Input handed from keyPressed to the per-tick methods. In menus it holds -1, 1 or -5 (up,
	 * down, select); in play and on the map it holds a GameCanvas key-state bitmask or the raw
	 * code -6 or -7. 0 means nothing is pending.
	 */
	private int pendingKey;
	private JumpingJack320 application;
	/**
	 * Vertical pixel offset of the board, two tiles (60 px), shared by the board, the cell sprites
	 * and the player position.
	 */
	private int boardOffsetY;
	private int tickCount;
	int tileWidth;
	private int tileHeight;
	int columns;
	int rows;
	private Sprite flag;
	/**
	 * Direction the player faces, matching the frame sequences: 0 down, 1 left, 2 right, 3 up.
	 * Steps and jumps go this way, and an arrow key first turns the player; it moves only when
	 * pressed again while already facing that way.
	 */
	private int facing;
	/**
	 * Tick counter for the menu screens. renderMenu zeroes it on select, the pause paths zero it,
	 * and the accessors let the loop read and advance it.
	 */
	private int menuTick;
	/**
	 * Left cursor position, kept between calls so renderMenu can ease it toward the selected item
	 * instead of jumping there.
	 */
	private int cursorX;
	private int cursorY;
	/**
	 * Right cursor position, eased the same way as the left one.
	 */
	private int cursorRightX;
	private int cursorRightY;
	private Sprite dragon;
	private Image background;
	private Sprite highlight;
	/**
	 * Pixels the player sprite moves per tick: 7 for a step, 14 for a jump. During a fall it holds
	 * the sideways drift of ±5, ±10 or 0.
	 */
	private int stepSize;
	private Sprite lava;
	private TiledLayer board;
	/**
	 * One sprite per board cell, indexed [column][row]. update hides the sprite of each cell the
	 * player leaves.
	 */
	private Sprite[][] cellSprites;
	/**
	 * Counts down by one per animateLava call, starting from 48. It is also the pixel offset of
	 * the lava grid, so it drives both the scrolling and the data shift.
	 */
	private int lavaTimer;
	/**
	 * Eight entries with each frame shown twice, so a fall lasts eight ticks before the sequence
	 * wraps to frame 0 and update ends it.
	 */
	private int[] jumpingSequence = {20, 20, 21, 21, 22, 22, 23, 23};
	/**
	 * Four frames per walking direction, so a step or jump lasts four ticks. update treats the
	 * wrap back to frame 0 as the end of the move.
	 */
	private int[] rightSequence = {8, 9, 10, 11};
	private int[] downSequence = {0, 1, 2, 3};
	/**
	 * Level 0 to 100 passed to VolumeControl. The menu sets 0, 33, 66 or 100, and settings loaded
	 * from the store give 0, 33, 66 or 99. At 0, update starts no sounds.
	 */
	private int volume;
	private String[] mainMenuTraditional = {"\u958b\u59cb", "\u9078\u64c7", "\u5e6b\u52a9", "\u95dc\u65bc", "\u9000\u51fa"};
	private String[] currentItems;
	/**
	 * Index into currentItems. renderMenu wraps it at both ends and acts on it when select
	 * arrives.
	 */
	public int itemSelected;
	/**
	 * Width of 'C' in the large font, refreshed on every renderMenu call and used to estimate
	 * label widths.
	 */
	private static int charWidth;
	private static int glyphHeight;
	private String[] soundMenuTraditional = {"\u8072\u97f3", "\u632f\u52d5", "\u8a9e\u8a00", "\u8fd4\u56de"};
	private boolean vibrateOn;
	private String[] volumeMenuTraditional = {"\u95dc", "\u4f4e", "\u4e2d", "\u9ad8", "\u8fd4\u56de"};
	private String[] yesNo = {"\u5426", "\u662f"};
	private String[] vibrateMenuTraditional = {"\u958b", "\u95dc", "\u8fd4\u56de"};
	private boolean paused;
	private Image languageImage;
	private String[] pauseMenuTraditional = {"\u91cd\u65b0\u958b\u59cb", "\u8072\u97f3", "\u632f\u52d5", "\u96e2\u958b"};
	private String[] languageMenuTraditional = {"\u7e41\u9ad4\u4e2d\u6587", "\u7c21\u9ad4\u4e2d\u6587", "\u82f1\u6587",
			"\u56de\u4e0a\u9801"};
	private String[] mainMenuSimplified = {"\u5f00\u59cb", "\u9009\u62e9", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
	private String[] soundMenuSimplified = {"\u58f0\u97f3", "\u632f\u52a8", "\u8a9e\u8a00", "\u8fd4\u56de"};
	private String[] volumeMenuSimplified = {"\u5173", "\u4f4e", "\u4e2d", "\u9ad8", "\u8fd4\u56de"};
	private String[]vibrateMenuSimplified = {"\u5f00", "\u5173", "\u8fd4\u56de"};
	private String[] yesNoSimplified = {"\u5426", "\u662f"};
	private String[] pauseMenuSimplified = {"\u91cd\u65b0\u5f00\u59cb", "\u58f0\u97f3", "\u632f\u52a8", "\u79bb\u5f00"};
	private String[] languageMenuSimplified = {"\u7e41\u4f53\u4e2d\u6587", "\u7b80\u4f53\u4e2d\u6587", "\u82f1\u6587", "\u56de"};
	private String[] mainMenuEnglish = {"START", "OPTIONS", "HELP", "ABOUT", "EXIT"};
	private String[]soundMenuEnglish = {"SOUNDS", "VIBRATE", "LANGUAGE", "BACK"};
	private String[] volumeMenuEnglish = {"OFF", "LOW", "MEDIUM", "HIGH", "BACK"};
	private String[] vibrateMenuEnglish = {"ON", "OFF", "BACK"};
	private String[] yesNoEnglish = {"NO", "YES"};
	private String[] pauseMenuEnglish = {"RESUME", "SOUNDS", "VIBRATE", "QUIT"};
	private String[] languageMenuEnglish = {"TRADITIONAL", "SIMPLIFIED", "ENGLISH", "BACK"};
	/**
	 * Static, so shared by all instances. 0 and 1 pick the arrays suffixed Traditional and
	 * Simplified, 2 picks English, and every menu switch reads it to choose the array to show.
	 */
	static int language=2;
	private Font plainFont;
	private Font boldFont;
	private Font largeFont;
	private int[] trailX;
	private int[] trailY;
	private int playerX;
	private int playerY;
	/**
	 * Lava frame index for each 48 px cell, as [column 0..5][row 0..7], each 0 to 9. animateLava
	 * shifts and refills it.
	 */
	private int[][] lavaCells;
	private int[] leftSequence = {4, 5, 6, 7};
	private int[] upSequence = {12, 13, 14, 15};
	private RecordStore rs;
	/**
	 * One byte holding the packed settings (layout in saveSettings). It is replaced by the array
	 * getRecord returns when settings load.
	 */
	private byte[] settingsBytes;
	/**
	 * State of the 24-bit generator, shared by all three random methods. Each step keeps only the
	 * low 24 bits, so after the first draw it is not negative.
	 */
	private static int randomSeed;
	private int difficulty;
	/**
	 * Five shared players created once by applyVolume, in file order. update starts index 2 on a
	 * jump, 3 on a landing and 4 on a fall; index 0 is set to loop.
	 */
	public static Player []sounds;

	/**
	 * Sets fixed board sizes, fonts, lava data and sprites, then reads settings and starts the
	 * loop. The sprite loads share one try block, so a failed image leaves that sprite and every
	 * sprite after it unset. The pointer sprite is used on the last line.
	 */
	public GameScreen(JumpingJack320 application) {
		// false keeps key events flowing to keyPressed, which is where this class records input.
		super(false);
		this.difficulty = 0;
		this.tickCount = 0;
		this.tileWidth = 30;
		this.tileHeight = 30;
		this.columns = 8;
		this.rows = 8;
		this.settingsBytes = new byte[1];
		// Seeds from the clock. The cast can give a negative seed, which the first draw masks down
		// to 24 bits.
		randomSeed = (int) System.currentTimeMillis();
		this.setFullScreenMode(true);
		this.g = this.getGraphics();
		// A new Graphics starts with black as its colour, so this clears the off-screen buffer to
		// black.
		this.g.fillRect(0, 0, screenWidth, screenHeight);
		this.application = application;
		// 30 << 1 gives 60, two tile heights.
		this.boardOffsetY = this.tileWidth << 1;

		// Both small fonts are bold; boldFont adds an underline.
		this.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED,
				Font.SIZE_SMALL);
		this.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		this.loadLanguageImage();
		this.lavaCells = new int[6][8];

		// Fills the 6 × 8 lava grid with frame numbers 0 to 9 before the first animateLava call.
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 8; j++) {
				this.lavaCells[i][j] = Math.abs(randomBelow(10));
			}
		}

		try {
			// language is static, so this uses a value set by an earlier instance or the default
			// 2, which gives English.
			if (this.language == 0) {
				this.currentItems = this.mainMenuTraditional;
			} else if (this.language == 1) {
				this.currentItems = this.mainMenuSimplified;
			} else {
				this.currentItems = this.mainMenuEnglish;
			}
			// 30 × 30 frames, starting with the walking-down sequence.
			this.player = new Sprite(Image.createImage("/p.png"), this.tileWidth,
					this.tileHeight);
			this.player.setFrameSequence(this.downSequence);
			this.player.setFrameSequence(this.downSequence);
			this.highlight = new Sprite(Image.createImage("/brick4.png"), this.tileWidth,
					this.tileHeight);
			this.highlight.setVisible(false);
			// Pointer frames are 14 × 40. The sequence 0, 1, 2, 1 cycles out and back through
			// three frames when advanced.
			this.pointer = new Sprite(Image.createImage("/pointer.png"), 14, 40);
			int[] pointerFrames = new int[] { 0, 1, 2, 1 };
			this.pointer.setFrameSequence(pointerFrames);
			this.flag = new Sprite(Image.createImage("/flag.png"));
			// Cursor frames are 22 × 22. renderMenu draws frames 26 and 27, so the image needs at
			// least 28 frames.
			this.cursor = new Sprite(Image.createImage("/f22.png"), 22, 22);
			this.background = Image.createImage("/lg.png");
			// 48 × 48 lava frames. lavaCells picks frames 0 to 9 of this sheet.
			this.lava = new Sprite(Image.createImage("/lava.png"), 48, 48);
		} catch (Exception e) {
			System.out.println("can\'t create MainMenu " + e);
		}

		// volume is still 0 here, so after creating the players this call takes the stop branch.
		// The level read below is applied on a later applyVolume call from the volume menu.
		this.applyVolume();

		settings: {
			try {
				// Passing true creates the store when it is absent. Settings live in record 1, the
				// id the first addRecord gets in a new store.
				this.rs = RecordStore.openRecordStore("JJDB", true);
				this.settingsBytes = this.rs.getRecord(1);
				this.rs.closeRecordStore();
			} catch (Exception e) {
				System.out.println("cant open recordStore for settings" + e);
				// A new store has no record 1 yet, and is still open when getRecord throws.
				try {
					this.rs.closeRecordStore();
				} catch (Exception closeFailed) {
					System.out.println("cant close recordStore " + closeFailed);
				}
				// Defaults when nothing is stored: volume 33 (LOW) and vibration on. Difficulty
				// keeps the 0 set earlier, and the labelled break skips decoding the byte.
				this.volume = 33;
				this.vibrateOn = true;
				break settings;
			}

			// Example: a stored 22 (binary 10110) gives 2 × 33 = 66, vibration on from bit 2, and
			// difficulty 2. A saved 100 was written as 3 and comes back as 99.
			this.volume = (this.settingsBytes[0] & 3) * 33;
			if ((this.settingsBytes[0] & 4) == 0) {
				this.vibrateOn = false;
			} else {
				this.vibrateOn = true;
			}

			// The byte is read unsigned, so difficulty reads back as written up to 31, the most
			// the byte holds.
			this.difficulty = (this.settingsBytes[0] & 0xFF) >>> 3;
		}

		// A new instance has no timer yet, so this branch does nothing here.
		if (this.timer != null) {
			this.timer.cancel();
		}

		this.timer = new Timer();
		GameLoopTask gameLoopTask = new GameLoopTask(this);
		// The task runs on the Timer's own thread, first after 50 ms and then every 50 ms.
		// keyPressed runs on the event thread.
		this.timer.schedule(gameLoopTask, 50L, 50L);
		// Places the map pointer so its bottom edge rests on the point the task lists for the
		// current level, which is 0 at this moment.
		this.pointer.setPosition(gameLoopTask.xPositions[this.level],
				gameLoopTask.yPositions[this.level]
				- this.pointer.getHeight());
	}

	/**
	 * Stops the loop task. The field is null afterwards, so a running timer is a precondition.
	 */
	public final void stopTimer() {
		this.timer.cancel();
		this.timer = null;
	}

	/**
	 * Returns the player to idle, facing down, with the walking-down frames.
	 */
	private void resetMovement() {
		this.moveState = 0;
		this.facing = 0;
		this.player.setFrameSequence(this.downSequence);
	}

	/**
	 * Sets the start cell for levels 0 to 18 and moves the sprite there. Any other level keeps the
	 * previous cell.
	 */
	public final void placePlayer() {
		switch (this.level) {
		case 0:
			this.playerX = 6;
			this.playerY = 1;
			break;
		case 1:
			this.playerX = 5;
			this.playerY = 2;
			break;
		case 2:
			this.playerX = 5;
			this.playerY = 2;
			break;
		case 3:
			this.playerX = 0;
			this.playerY = 2;
			break;
		case 4:
			this.playerX = 4;
			this.playerY = 4;
			break;
		case 5:
			this.playerX = 5;
			this.playerY = 3;
			break;
		case 6:
			this.playerX = 0;
			this.playerY = 0;
			break;
		case 7:
			this.playerX = 1;
			this.playerY = 0;
			break;
		case 8:
			this.playerX = 3;
			this.playerY = 2;
			break;
		case 9:
			this.playerX = 6;
			this.playerY = 0;
			break;
		case 10:
			this.playerX = 6;
			this.playerY = 2;
			break;
		case 11:
			this.playerX = 6;
			this.playerY = 1;
			break;
		case 12:
			this.playerX = 5;
			this.playerY = 3;
			break;
		case 13:
			this.playerX = 4;
			this.playerY = 2;
			break;
		case 14:
			this.playerX = 6;
			this.playerY = 2;
			break;
		case 15:
			this.playerX = 6;
			this.playerY = 2;
			break;
		case 16:
			this.playerX = 4;
			this.playerY = 2;
			break;
		case 17:
			this.playerX = 4;
			this.playerY = 2;
			break;
		case 18:
			this.playerX = 6;
			this.playerY = 2;
		}

		// Converts the cell to pixels: x = column × 30 and y = 60 + row × 30 − 15, so the 30 px
		// sprite stands half a tile above its cell. Level 0's cell (6, 1) gives (180, 75).
		this.player.setPosition(0 + this.playerX * this.tileWidth,
				this.boardOffsetY + this.playerY * this.tileHeight - this.tileHeight / 2);
	}

	/**
	 * Creates the five shared players on first use. It then sets all five to the current volume,
	 * or stops all five when the volume is 0.
	 */
	private void applyVolume() {
		
		if(sounds==null)
		{
			 // The order fixes the indexes that update uses for its sounds.
			 String[] files = {"/tt.mid", "/lu.wav", "/jp.wav", "/br.wav", "/fl.wav"};
		        sounds = new Player[files.length];
		        for(int i=0;i<sounds.length;i++){
		           try {
		                    InputStream is = getClass().getResourceAsStream(files[i]);
		                
		                        // The content type comes from the file name: the .mid file is
		                        // played as MIDI, the others as WAV.
		                        if (files[i].endsWith("mid")) {
		                            sounds[i] = Manager.createPlayer(is, "audio/midi");
		                        } else {
		                            sounds[i] = Manager.createPlayer(is, "audio/x-wav");
		                           
		                        }
		                        // Realizes the player now, so the first start during play does not
		                        // have to do that work.
		                        sounds[i].realize();
		                    }
		               
		                catch(Exception e) {
		                    System.out.println("in initMedia" +  e.getMessage());
		                }
		            }

		        // -1 makes the first player loop without end once it starts.
		        sounds[0].setLoopCount(-1);
		}

		// VolumeControl levels run 0..100, the same range the volume menu uses.
		// A player may have no VolumeControl; the failure is only logged, as for the other
		// player calls, and the players before it keep their level.
		if (this.volume > 0) {
			try {
			VolumeControl volume;
			volume = (VolumeControl) sounds[0].getControl("VolumeControl");
	        volume.setLevel(this.volume);
	        volume = (VolumeControl) sounds[1].getControl("VolumeControl");
	        volume.setLevel(this.volume);
	        volume = (VolumeControl) sounds[2].getControl("VolumeControl");
	        volume.setLevel(this.volume);
	        volume = (VolumeControl) sounds[3].getControl("VolumeControl");
	        volume.setLevel(this.volume);
	        volume = (VolumeControl) sounds[4].getControl("VolumeControl");
	        volume.setLevel(this.volume);
			} catch (Exception e) {
				System.out.println("no volume control " + e);
			}
		} else {
			try {
			// Muting stops all five players, including the looping one. A MediaException from any
			// stop skips the stops after it.
			sounds[0].stop();
		
			sounds[1].stop();
		
			sounds[2].stop();
		
			sounds[3].stop();
		
			sounds[4].stop();
		
			} catch (MediaException e) {
				e.printStackTrace();
			}
		  
		}
	}

	

	/**
	 * Runs one play tick. It consumes the stored key bits, starts a step, jump or turn when idle,
	 * advances a running animation and, on the tick a move begins, decides between landing and
	 * falling. It moves sprites and draws nothing.
	 */
	public final void update() {
		
		// Cell before this tick. If it is unchanged at the end, the tick was a turn, an idle tick
		// or an animation frame, and the landing checks are skipped.
		int oldX = this.playerX;
		int oldY = this.playerY;
		// Reading and clearing in one step makes each press act on one tick only.
		int keyStates = this.pendingKey;
		this.pendingKey = 0;
		if (this.moveState == 0) {
			// Jump: plays sound 2 and moves the cell two places the way the player faces. Only the
			// target cell is checked, so the cell in between can be empty. The sprite then moves
			// 14 px per tick.
			if ((keyStates & GameCanvas.FIRE_PRESSED) != 0) {
				
				if (this.volume > 0) {
					 try {
                         sounds[2].start();
 				} catch(Exception e){
 					System.out.println("exx:" + e);
 					e.printStackTrace();
 				}
 				 
                 }
				switch (this.facing) {
				case 0:
					this.playerY += 2;
					break;
				case 1:
					this.playerX -= 2;
					break;
				case 2:
					this.playerX += 2;
					break;
				case 3:
					this.playerY -= 2;
				}

				// 4 ticks × 14 px = 56 px, short of the 60 px of two cells; the snap when the
				// sequence wraps makes up the rest. A step covers 4 × 7 = 28 of 30 px the same
				// way.
				this.moveState = 1;
				this.stepSize = 14;
				
			} else if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
				// Already facing up: step one cell. Otherwise only turn, which changes the frames
				// but not the cell.
				if (this.facing == 3) {
					--this.playerY;
					this.moveState = 1;
					this.stepSize = 7;
				} else {
					this.facing = 3;
					this.player.setFrameSequence(this.upSequence);
				}

				
			} else if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
				if (this.facing == 0) {
					++this.playerY;
					this.moveState = 1;
					this.stepSize = 7;
				} else {
					this.facing = 0;
					this.player.setFrameSequence(this.downSequence);
				}

				
			} else if ((keyStates & GameCanvas.LEFT_PRESSED) != 0) {
				if (this.facing == 1) {
					--this.playerX;
					this.moveState = 1;
					this.stepSize = 7;
				} else {
					this.facing = 1;
					this.player.setFrameSequence(this.leftSequence);
				}

				
			} else if ((keyStates & GameCanvas.RIGHT_PRESSED) != 0) {
				if (this.facing == 2) {
					++this.playerX;
					this.moveState = 1;
					this.stepSize = 7;
				} else {
					this.facing = 2;
					this.player.setFrameSequence(this.rightSequence);
				}

				
			}
		} else if (this.moveState == 2) {
			
			this.highlight
					.setPosition(this.highlight.getX(), this.highlight.getY()+this.tileWidth);
			// The highlight hides once its frames wrap back to 0.
			this.highlight.nextFrame();
			if (this.highlight.getFrame() == 0) {
				this.highlight.setVisible(false);
			}
			this.player.nextFrame();
			// Over the eight ticks a fall moves 8 × 25 = 200 px down. Walking left onto nothing
			// drifts 8 × −5 = −40 px.
			this.player.setPosition(this.player.getX() + this.stepSize,
					this.player.getY() + this.tileWidth - 5);
			// The sequence has wrapped, so the fall is over: the player resets, and the game goes
			// to the map screen (state 2) with its background.
			if (this.player.getFrame() == 0) {
				resetMovement();
				loadBackground(2);
				this.state = 2;
			}
		} else {
			
			if (this.highlight.isVisible()) {
				this.highlight.setPosition(this.highlight.getX(),
						this.highlight.getY() + this.tileWidth);
				this.highlight.nextFrame();
				if (this.highlight.getFrame() == 0) {
					this.highlight.setVisible(false);
				}
			}

			this.player.nextFrame();
			switch (this.facing) {
			case 0:
				this.player.setPosition(this.player.getX(), this.player.getY()
						+ this.stepSize);
				break;
			case 1:
				this.player.setPosition(this.player.getX() - this.stepSize,
						this.player.getY());
				break;
			case 2:
				this.player.setPosition(this.player.getX() + this.stepSize,
						this.player.getY());
				break;
			case 3:
				this.player.setPosition(this.player.getX(), this.player.getY()
						- this.stepSize);
			}

			// Move finished: the sprite snaps to the exact pixel spot of its new cell, so the
			// short 7 and 14 px steps leave no error, and the highlight is cleared.
			if (this.player.getFrame() == 0) {
				this.moveState = 0;
				this.player.setPosition(0 + this.playerX
						* this.tileWidth, this.boardOffsetY + this.playerY
						* this.tileHeight - this.tileHeight / 2);
				this.highlight.setVisible(false);
				this.highlight.setFrame(0);
			}
		}

		if (oldX == this.playerX && oldY == this.playerY) {
			return;
		}

		// Off the board or onto an empty cell: the player falls
		if (this.playerX < 0 || this.playerX > this.columns - 1
				|| this.playerY < 0 || this.playerY > this.rows - 1
				|| this.board.getCell(this.playerX, this.playerY) == 0) {
			// A fall keeps sideways motion from the move that caused it: ±10 px per tick after a
			// jump, ±5 after a step, and none when the move was vertical.
			if (this.facing == 1) {
				if (this.stepSize == 14) {
					this.stepSize = -10;
				} else {
					this.stepSize = -5;
				}
			} else if (this.facing == 2) {
				if (this.stepSize == 14) {
					this.stepSize = 10;
				} else {
					this.stepSize = 5;
				}
			} else {
				this.stepSize = 0;
			}

			// Sound 4 marks the fall.
			if (this.volume > 0) {
				try {
	                sounds[4].start();
				} catch(Exception e){
					System.out.println("exx:" + e);
					e.printStackTrace();
				}
			}

			// Switches straight to falling, so the step animation is not played and the sprite
			// drops from its old cell.
			this.moveState = 2;
			this.player.setFrameSequence(this.jumpingSequence);
			// Passes 1000 to the application's vibra when vibration is enabled.
			if (this.vibrateOn) {
				this.application.vibra(1000);
			}

			// Hides the old cell's sprite and shows the highlight there. Unlike a landing, this
			// path leaves the board cell's value as it was.
			this.cellSprites[oldX][oldY].setVisible(false);
			this.highlight.setVisible(true);
			this.highlight.setPosition(0 + oldX * this.tileWidth,
					this.boardOffsetY + oldY * this.tileHeight - this.tileHeight
							/ 2);
			return;
		}

		// Landing: plays sound 3, then empties the cell left behind.
		if (this.volume > 0) {
			try {
                sounds[3].start();
			} catch(Exception e){
				System.out.println("exx:" + e);
				e.printStackTrace();
			}
		}

		// With the old cell emptied, stepping back onto it later counts as a fall. The highlight
		// shown there drops away during the step ticks.
		this.board.setCell(oldX, oldY, 0);
		this.cellSprites[oldX][oldY].setVisible(false);
		this.highlight.setVisible(true);
		this.highlight.setPosition(0 + oldX
				* this.tileWidth, this.boardOffsetY + oldY
				* this.tileHeight - this.tileHeight / 2);
		return;
	}

	/**
	 * Runs one menu tick. It acts on a pending select, applies an up or down move, then draws the
	 * item list and two cursors easing toward the selected line.
	 */
	public final void renderMenu() {
		int lineY;
		// -5 is select. The background is drawn first, so the new page starts on a clean screen.
		if (this.pendingKey == -5) {
			this.g.drawImage(this.background, 0, 0, 0);
			this.pendingKey = 0;
			this.menuTick = 0;
			// Pages: 0 main, 1 pause, 3 options, 4 volume, 5 vibrate, 7 yes/no, 8 language.
			// paused is true when the menus were opened from a running game. It decides
			// whether Back leads to the pause menu or to the main or options menu.
			switch (this.menuPage) {
			case 0:
				this.paused = false;
				switch (this.itemSelected) {
				case 0:
					// START goes to the map screen with its background.
					this.loadBackground(2);
					this.state = 2;
					break;
				case 1:
					if (this.language == 0) {
						this.currentItems = this.soundMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.soundMenuSimplified;
					} else {
						this.currentItems = this.soundMenuEnglish;
					}

					this.menuPage = 3;
					break;
				case 2:
					// States 3 and 5 are the ones where keyPressed turns left and right into page
					// moves.
					this.state = 3;
					break;
				case 3:
					this.state = 5;
					break;
				default:
					this.itemSelected = 0;
					if (this.language == 0) {
						this.currentItems = this.yesNo;
					} else if (this.language == 1) {
						this.currentItems = this.yesNoSimplified;
					} else {
						this.currentItems = this.yesNoEnglish;
					}

					// Page 7 asks for NO or YES, starting on NO.
					this.menuPage = 7;
				}
				break;
			case 1:
				switch (this.itemSelected) {
				case 0:
					this.paused = false;
					this.g.setColor(0);
					
					// RESUME restores the level's background and returns to play.
					this.loadBackground(1);
					this.state = 10;
					break;
				case 1:
					// Preselects the current level: 0 gives OFF, 33 LOW, 66 MEDIUM, and both 99
					// and 100 give HIGH, since 99 / 33 = 100 / 33 = 3.
					this.itemSelected = this.volume / 33;
					if (this.language == 0) {
						this.currentItems = this.volumeMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.volumeMenuSimplified;
					} else {
						this.currentItems = this.volumeMenuEnglish;
					}

					this.menuPage = 4;
					break;
				case 2:
					// Preselects ON (0) or OFF (1) to match the current setting.
					if (this.vibrateOn) {
						this.itemSelected = 0;
					} else {
						this.itemSelected = 1;
					}

					if (this.language == 0) {
						this.currentItems = this.vibrateMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.vibrateMenuSimplified;
					} else {
						this.currentItems = this.vibrateMenuEnglish;
					}

					this.menuPage = 5;
					break;
				case 3:
					this.itemSelected = 0;
					if (this.language == 0) {
						this.currentItems = this.yesNo;
					} else if (this.language == 1) {
						this.currentItems = this.yesNoSimplified;
					} else {
						this.currentItems = this.yesNoEnglish;
					}

					this.menuPage = 7;
				}
				break;
			case 3:
				switch (this.itemSelected) {
				case 0:
					this.itemSelected = this.volume / 33;
					if (this.language == 0) {
						this.currentItems = this.volumeMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.volumeMenuSimplified;
					} else {
						this.currentItems = this.volumeMenuEnglish;
					}

					this.menuPage = 4;
					break;
				case 1:
					if (this.vibrateOn) {
						this.itemSelected = 0;
					} else {
						this.itemSelected = 1;
					}

					if (this.language == 0) {
						this.currentItems = this.vibrateMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.vibrateMenuSimplified;
					} else {
						this.currentItems = this.vibrateMenuEnglish;
					}

					this.menuPage = 5;
					break;
				case 2:
					// Preselects the active language, whose index matches the item order.
					this.itemSelected = this.language;
					if (this.language == 0) {
						this.currentItems = this.languageMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.languageMenuSimplified;
					} else {
						this.currentItems = this.languageMenuEnglish;
					}

					this.menuPage = 8;
					break;
				default:
					this.itemSelected = 0;
					if (this.paused) {
						if (this.language == 0) {
							this.currentItems = this.pauseMenuTraditional;
						} else if (this.language == 1) {
							this.currentItems = this.pauseMenuSimplified;
						} else {
							this.currentItems = this.pauseMenuEnglish;
						}

						this.menuPage = 1;
					} else {
						if (this.language == 0) {
							this.currentItems = this.mainMenuTraditional;
						} else if (this.language == 1) {
							this.currentItems = this.mainMenuSimplified;
						} else {
							this.currentItems = this.mainMenuEnglish;
						}

						this.menuPage = 0;
					}
				}
				break;
			case 4:
				switch (this.itemSelected) {
				case 0:
					// Each level is saved and applied at once. Item 4 (BACK) changes nothing.
					this.volume = 0;
					this.saveSettings();
					this.applyVolume();
					break;
				case 1:
					this.volume = 33;
					this.saveSettings();
					this.applyVolume();
					break;
				case 2:
					this.volume = 66;
					this.saveSettings();
					this.applyVolume();
					break;
				case 3:
					this.volume = 100;
					this.saveSettings();
					this.applyVolume();
				}

				// Back leads to the pause menu when the game was paused, otherwise to the options
				// page.
				if (this.paused) {
					if (this.language == 0) {
						this.currentItems = this.pauseMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.pauseMenuSimplified;
					} else {
						this.currentItems = this.pauseMenuEnglish;
					}

					this.menuPage = 1;
				} else {
					if (this.language == 0) {
						this.currentItems = this.soundMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.soundMenuSimplified;
					} else {
						this.currentItems = this.soundMenuEnglish;
					}

					this.menuPage = 3;
				}
				break;
			case 5:
				switch (this.itemSelected) {
				case 0:
					// Turning vibration on gives one 1000 ms sample straight away.
					this.vibrateOn = true;
					this.application.vibra(1000);
					this.saveSettings();
					break;
				case 1:
					this.vibrateOn = false;
					this.saveSettings();
				}

				if (this.paused) {
					if (this.language == 0) {
						this.currentItems = this.pauseMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.pauseMenuSimplified;
					} else {
						this.currentItems = this.pauseMenuEnglish;
					}

					this.menuPage = 1;
				} else {
					if (this.language == 0) {
						this.currentItems = this.soundMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.soundMenuSimplified;
					} else {
						this.currentItems = this.soundMenuEnglish;
					}

					this.menuPage = 3;
				}
				break;
			case 7:
				switch (this.itemSelected) {
				case 0:
					// NO returns to the page the question came from.
					if (this.paused) {
						this.itemSelected = 0;
						if (this.language == 0) {
							this.currentItems = this.pauseMenuTraditional;
						} else if (this.language == 1) {
							this.currentItems = this.pauseMenuSimplified;
						} else {
							this.currentItems = this.pauseMenuEnglish;
						}

						this.menuPage = 1;
					} else {
						this.itemSelected = 0;
						if (this.language == 0) {
							this.currentItems = this.mainMenuTraditional;
						} else if (this.language == 1) {
							this.currentItems = this.mainMenuSimplified;
						} else {
							this.currentItems = this.mainMenuEnglish;
						}

						this.menuPage = 0;
					}
					break;
				default:
					// YES while paused returns to the main menu and clears paused, so later
					// Back choices lead to the main menu. From the main menu, YES ends the MIDlet.
					if (this.paused) {
						this.paused = false;
						if (this.language == 0) {
							this.currentItems = this.mainMenuTraditional;
						} else if (this.language == 1) {
							this.currentItems = this.mainMenuSimplified;
						} else {
							this.currentItems = this.mainMenuEnglish;
						}

						this.menuPage = 0;
					} else {
						// destroyApp runs before notifyDestroyed, the order for a MIDlet that ends
						// itself.
						this.application.destroyApp(true);
						this.application.notifyDestroyed();
					}
				}
				break;
			case 8:
				switch (this.itemSelected) {
				case 0:
					// The language is set before the options list is chosen, so the page returned
					// to already shows the new language.
					this.language = 0;
					if (this.language == 0) {
						this.currentItems = this.soundMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.soundMenuSimplified;
					} else {
						this.currentItems = this.soundMenuEnglish;
					}

					this.menuPage = 3;
					break;
				case 1:
					this.language = 1;
					if (this.language == 0) {
						this.currentItems = this.soundMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.soundMenuSimplified;
					} else {
						this.currentItems = this.soundMenuEnglish;
					}

					this.menuPage = 3;
					break;
				case 2:
					this.language = 2;
					if (this.language == 0) {
						this.currentItems = this.soundMenuTraditional;
					} else if (this.language == 1) {
						this.currentItems = this.soundMenuSimplified;
					} else {
						this.currentItems = this.soundMenuEnglish;
					}

					this.menuPage = 3;
					break;
				default:
					if (this.paused) {
						if (this.language == 0) {
							this.currentItems = this.pauseMenuTraditional;
						} else if (this.language == 1) {
							this.currentItems = this.pauseMenuSimplified;
						} else {
							this.currentItems = this.pauseMenuEnglish;
						}

						this.menuPage = 1;
					} else {
						if (this.language == 0) {
							this.currentItems = this.soundMenuTraditional;
						} else if (this.language == 1) {
							this.currentItems = this.soundMenuSimplified;
						} else {
							this.currentItems = this.soundMenuEnglish;
						}

						this.menuPage = 3;
					}
				}
			}

			// Pages 4, 5 and 8 keep the preselected current setting; every other new page starts
			// on its first item.
			if (this.menuPage != 4 && this.menuPage != 5 && this.menuPage != 8) {
				this.itemSelected = 0;
			}
		}

		// Up and down wrap around: −1 goes to the last item, and length goes to the first. Items
		// starting with '*' are passed over, and the loop stops only on an item that does not
		// start with one.
		if (this.pendingKey != 0) {
			do {
				this.itemSelected += this.pendingKey;
				if (this.itemSelected == -1) {
					this.itemSelected = this.currentItems.length - 1;
				} else if (this.itemSelected == this.currentItems.length) {
					this.itemSelected = 0;
				}
			} while (this.currentItems[this.itemSelected].charAt(0) == 42); // skip items starting with '*'
		}

		int topY = 40;
		if (this.menuPage == 4) {
			// The volume page starts its list 8 px higher than the other pages.
			topY = 32;
		}

		for (int index = 0; index < this.currentItems.length; ++index) {
			String label = this.currentItems[index];
			// Lines are 40 px apart, so with topY 40 the items start at 40, 80, 120 and so on.
			lineY = index * 40 + topY;

			
			// 16776960 is 0xFFFF00, yellow in RGB.
			this.g.setColor(16776960);
			this.g.setFont(this.largeFont);
			this.g.drawString(label, screenWidth / 2, lineY, Graphics.HCENTER
					| Graphics.TOP);
		}

		this.pendingKey = 0;
		int leftX = this.cursorX;

		charWidth = this.largeFont.charWidth('C');
		// Estimates the label width as length × charWidth and puts the left cursor's 22 px frame
		// 20 px clear of the label's left end. With charWidth 10 and "START": 120 − 25 − 22 − 20 =
		// 53.
		int leftTarget = screenWidth / 2
				- this.currentItems[this.itemSelected].length()
				* charWidth / 2 - this.cursor.getWidth() - 20;
		// Each tick moves a third of the gap plus 1 px, which never overshoots. From 0 toward 53
		// the path is 18, 30, 38, 44, 48, 50, 52, 53.
		if (leftX < leftTarget) {
			leftX += (leftTarget - leftX) / 3 + 1;
		} else if (leftX > leftTarget) {
			leftX -= (leftX - leftTarget) / 3 + 1;
		}

		int leftY = this.cursorY;
		// lineY is reused as the target y for both cursors: the top of the selected line.
		lineY = topY + this.itemSelected * 40;
		if (leftY < lineY) {
			leftY += (lineY - leftY) / 3 + 1;
		} else if (leftY > lineY) {
			leftY -= (leftY - lineY) / 3 + 1;
		}

		this.cursorX = leftX;
		this.cursorY = leftY;
		this.cursor.setPosition(leftX, leftY);
		// Frame 26 is drawn for the left cursor and frame 27 for the right one.
		this.cursor.setFrame(26);
		this.cursor.paint(this.g);
		int rightX = this.cursorRightX;
		// The right cursor sits just past the estimated label end. With the same example, 120 + 25
		// + 22 = 167.
		int rightTarget = screenWidth / 2
				+ this.currentItems[this.itemSelected].length()
				* charWidth / 2 + this.cursor.getWidth();
		if (rightX < rightTarget) {
			rightX += (rightTarget - rightX) / 3 + 1;
		} else if (rightX > rightTarget) {
			rightX -= (rightX - rightTarget) / 3 + 1;
		}

		int rightY;
		if ((rightY = this.cursorRightY) < lineY) {
			rightY += (lineY - rightY) / 3 + 1;
		} else if (rightY > lineY) {
			rightY -= (rightY - lineY) / 3 + 1;
		}

		this.cursorRightX = rightX;
		this.cursorRightY = rightY;
		this.cursor.setPosition(rightX, rightY);
		this.cursor.setFrame(27);
		this.cursor.paint(this.g);
	}

	/**
	 * Replaces the background image: 1 gives the level image, 2 the map, 3 vc.png, and any other
	 * value the splash. A failed load is logged and the previous image stays.
	 */
	private void loadBackground(int screen) {
		if (screen == 3) {
			try {
				this.background = Image.createImage("/vc.png");
				return;
			} catch (IOException e1) {
				System.out.println("cant find island cleared screen...");
				e1.printStackTrace();
				return;
			}
		}
		if (screen == 1) {
			try {
				// Three levels share one image: level 7 gives 7 / 3 + 1 = 3, so "/level3.png".
				this.background = Image.createImage("/level" + ((this.level / 3) + 1) + ".png");
				return;
			} catch (IOException e2) {
				System.out.println("cant find splash...");
				e2.printStackTrace();
				return;
			}
		}
		if (screen == 2) {
			try {
				this.background = Image.createImage("/map.png");
				return;
			} catch (IOException e2) {
				System.out.println("cant find map...");
				e2.printStackTrace();
				return;
			}
		}
		try {
			this.background = Image.createImage("/splash.png");
			return;
		} catch (IOException e) {
			System.out.println("cant find splash...");
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Input is only stored here; the game loop acts on it.
	 */
	public final void keyPressed(int keyCode) {
		// -7 during unpaused play opens the pause menu at once instead of storing the key.
		if (keyCode == -7 && this.paused == false
				&& this.state == 10) {
			loadBackground(0);
			if (this.language == 0) {
				this.currentItems = this.pauseMenuTraditional;
			} else if (this.language == 1) {
				this.currentItems = this.pauseMenuSimplified;
			} else {
				this.currentItems = this.pauseMenuEnglish;
			}

			this.menuPage = 1;
			this.itemSelected = 0;
			this.state = 4;
			this.menuTick = 0;
			this.paused = true;
		} else {
			// In menus only up, down and select are kept, as -1, 1 and -5. Any other key leaves
			// pendingKey as it was.
			if (this.state == 4) {
				if (keyCode == -1 || keyCode == GameCanvas.KEY_NUM2) {
					this.pendingKey = -1;
					return;
				}

				if (keyCode == -2 || keyCode == GameCanvas.KEY_NUM8) {
					this.pendingKey = 1;
					return;
				}

				if (keyCode == -5 || keyCode == GameCanvas.KEY_NUM5) {
					this.pendingKey = -5;
					return;
				}
			} else if (this.state != 10 && this.state != 2) {
				if (this.state == 5 || this.state == 3) {
					if (keyCode == -3 || keyCode == GameCanvas.KEY_NUM4) {
						this.pendingKey = -1;
						return;
					}

					if (keyCode == -4 || keyCode == GameCanvas.KEY_NUM6) {
						this.pendingKey = 1;
						return;
					}

					if (keyCode == -5 || keyCode == GameCanvas.KEY_NUM5) {
						this.pendingKey = -5;
						return;
					}

					this.pendingKey = keyCode;
				}
			} else {
				// getKeyStates reports keys pressed since its last read, so a tap shorter than one
				// 50 ms tick still reaches update. Raw -6 and -7 replace the bitmask.
				this.pendingKey = this.getKeyStates();
				if (keyCode == -6 || keyCode == -7) {
					this.pendingKey = keyCode;
				}
			}
		}

	}

	/**
	 * When the canvas is hidden during play, this opens the pause menu the same way -7 does.
	 */
	protected final void hideNotify() {
		if (this.state == 10) {
			loadBackground(0);
			if (this.language == 0) {
				this.currentItems = this.pauseMenuTraditional;
			} else if (this.language == 1) {
				this.currentItems = this.pauseMenuSimplified;
			} else {
				this.currentItems = this.pauseMenuEnglish;
			}

			this.menuPage = 1;
			this.itemSelected = 0;
			this.state = 4;
			this.paused = true;
			this.menuTick = 0;
		}
	}

	/**
	 * Packs the settings into one byte and writes it to record 1, adding the record when the store
	 * is empty.
	 */
	public final void saveSettings() {
		// bits 0-1: volume level, bit 2: vibrate, higher bits: difficulty
		this.settingsBytes[0] = 0;
		this.settingsBytes[0] = (byte) (this.volume / 33);
		if (this.vibrateOn) {
			this.settingsBytes[0] |= 4;
		}

		// Example: volume 66, vibration on, difficulty 2 gives 2, then 2 | 4 = 6, then 2 << 3 | 6
		// = 22. Difficulty 16 and up sets the sign bit, and the loader reads the byte unsigned.
		this.settingsBytes[0] = (byte) (this.difficulty << 3 | this.settingsBytes[0]);

		try {
			this.rs = RecordStore.openRecordStore("JJDB", true);
			// A store with records already holds record 1; an empty one gets it from addRecord.
			if (this.rs.getNumRecords() > 0) {
				this.rs.setRecord(1, this.settingsBytes, 0, 1);
			} else {
				this.rs.addRecord(this.settingsBytes, 0, 1);
			}

			this.rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("cant write settings into rs : " + e);
		}

		System.out.println("written..."
				+ Integer.toBinaryString(this.settingsBytes[0]));
	}

	// 24-bit linear congruential generator
	public static int nextRandom() {
		// Multiplies, adds 11 and keeps the low 24 bits. The result drops the low 8 of those, the
		// shortest-cycling bits in a power-of-two generator, which leaves 0 to 65535.
		randomSeed = randomSeed * -554899859 + 11;
		randomSeed &= 16777215;
		return randomSeed >>> 8;
	}

	/**
	 * Same step, reduced to 0 .. bound − 1. bound must be positive; 0 throws ArithmeticException.
	 */
	public static int randomBelow(int bound) {
		randomSeed = randomSeed * -554899859 + 11;
		randomSeed &= 16777215;
		return (randomSeed >>> 8) % bound;
	}

	/**
	 * Ignores its argument and returns −2, −1, 0 or 1.
	 */
	public static int randomOffset(int ignore) {
		randomSeed = randomSeed * -554899859 + 11;
		randomSeed &= 16777215;
		return (randomSeed >>> 8) % 4 - 2;
	}

	/**
	 * Picks the image for the current language. If the load fails, the field stays null.
	 */
	private void loadLanguageImage() {
		this.languageImage = null;

		try {
			if (language == 0) {
				this.languageImage = Image.createImage("/traditional.png");
			} else if (language == 1) {
				this.languageImage = Image.createImage("/simplified.png");
			} else {
				this.languageImage = Image.createImage("/eng.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	int getDifficulty() {
		return this.difficulty;
	}

	int setLevel(int index) {
		// Returns the new level.
		return this.level = index;
	}

	int getState() {
		return this.state;
	}

	/**
	 * Returns the value before the increment.
	 */
	int nextMenuTick() {
		return this.menuTick++;
	}

	int getMenuTick() {
		return this.menuTick;
	}
	
	Image getBackground() {
		return this.background;
	}
	
	Graphics getDrawSurface() {
		return this.g;
	}
	
	void loadBackgroundFor(int code) {
		this.loadBackground(code);
	}
	
	/**
	 * Centres the image horizontally. For languages 0 and 1 its bottom sits 15 px above the screen
	 * bottom; for English it is flush with the bottom.
	 */
	void drawLanguageImage() {
		if (language == 0) {
			this.g.drawImage(this.languageImage, screenWidth/2, screenHeight - this.languageImage.getHeight()-15,
					Graphics.HCENTER | Graphics.TOP);
		} else if (language == 1) {
			this.g.drawImage(this.languageImage, screenWidth/2, screenHeight - this.languageImage.getHeight()-15,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			this.g.drawImage(this.languageImage, screenWidth/2, screenHeight - this.languageImage.getHeight(),
					Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	int setMenuTick(int value) {
		return this.menuTick = value;
	}
	
	String[] setCurrentItems(String[] items) {
		return this.currentItems = items;
	}

	String[] getMainMenuTraditional() {
		return this.mainMenuTraditional;
	}

	String[] getMainMenuSimplified() {
		return this.mainMenuSimplified;
	}

	String[] getMainMenuEnglish() {
		return this.mainMenuEnglish;
	}

	/**
	 * Always resets to page 0.
	 */
	int resetMenuPage() {
		return this.menuPage = 0;
	}
	
	int setState(int s) {
		return this.state = s;
	}
	
	int clearPendingKey() {
		return this.pendingKey = 0;
	}
	
	Sprite getPlayer() {
		return this.player;
	}
	
	void reloadLanguageImage() {
		this.loadLanguageImage();
	}
	
	/**
	 * Ignores the instance and returns 0.
	 */
	static int getZeroValue(GameScreen gsx) {
		return 0;
	}
	
	
	Font getPlainFont() {
		return this.plainFont;
	}
	
	
	int getPendingKey() {
		return this.pendingKey;
	}
	
	/**
	 * Ignores its argument, adds 30 every time and returns the new value.
	 */
	int advanceMenuTick(int value) {
		return this.menuTick += 30;
	}
	
	Font getBoldFont() {
		return this.boldFont;
	}
	
	
	Font getLargeFont() {
		return this.largeFont;
	}
	
	
	int getVolume() {
		return this.volume;
	}
	
	Sprite getPointerSprite() {
		return this.pointer;
	}
	
	int getLevel() {
		return this.level;
	}
	
	Sprite getFlagSprite() {
		return this.flag;
	}
	
	/**
	 * On the first call, creates the TiledLayer and the cell sprites. On every call it clears all
	 * 64 cells and sets tile 1 at the current level's cells; a level outside 0 to 18 leaves the
	 * board empty.
	 */
	static void buildBoard(GameScreen gsx) {
		if (gsx.board == null) {
			
			try {
				Image image = Image.createImage("/brick4.png");
				// Tile index 0 in a TiledLayer means empty, which is what update's getCell == 0
				// test relies on.
				gsx.board = new TiledLayer(gsx.columns, gsx.rows, image, gsx.tileWidth,
								gsx.tileHeight);
				gsx.board.setPosition(0, gsx.boardOffsetY);
				gsx.cellSprites = new Sprite[gsx.columns][gsx.rows];

				// Each cell sprite shares brick4.png with the board.
				for (int col = gsx.columns - 1; col >= 0; --col) {
					for (int row = gsx.rows - 1; row >= 0; --row) {
						gsx.cellSprites[col][row] = new Sprite(image, gsx.tileWidth,
								gsx.tileHeight);
					}
				}
			} catch (IOException e) {
				System.out.println("Caught in creatboard : " + e);
			}
	}

		// Hides any highlight left from the previous run before the new layout is set.
		gsx.highlight.setVisible(false);
		gsx.board.fillCells(0, 0, gsx.columns, gsx.rows, 0);
		switch (gsx.level) {
		case 0:
			gsx.board.setCell(4, 0, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(2, 1, 1);
			gsx.board.setCell(3, 1, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(5, 1, 1);
			gsx.board.setCell(6, 1, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(1, 3, 1);
			gsx.board.setCell(4, 3, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(5, 4, 1);
			gsx.board.setCell(6, 4, 1);
			gsx.board.setCell(0, 5, 1);
			gsx.board.setCell(6, 5, 1);
			gsx.board.setCell(0, 6, 1);
			gsx.board.setCell(1, 6, 1);
			gsx.board.setCell(2, 6, 1);
			gsx.board.setCell(3, 6, 1);
			gsx.board.setCell(4, 6, 1);
			gsx.board.setCell(5, 6, 1);
			gsx.board.setCell(6, 6, 1);
			break;
		case 1:
			gsx.board.setCell(0, 0, 1);
			gsx.board.setCell(0, 1, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(2, 1, 1);
			gsx.board.setCell(3, 1, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(0, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(0, 3, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(3, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(3, 5, 1);
			gsx.board.setCell(0, 6, 1);
			gsx.board.setCell(1, 6, 1);
			gsx.board.setCell(2, 6, 1);
			gsx.board.setCell(3, 6, 1);
			break;
		case 2:
			gsx.board.setCell(5, 0, 1);
			gsx.board.setCell(2, 1, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(5, 1, 1);
			gsx.board.setCell(6, 1, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(2, 3, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(3, 4, 1);
			gsx.board.setCell(5, 4, 1);
			gsx.board.setCell(2, 5, 1);
			break;
		case 3:
			gsx.board.setCell(0, 0, 1);
			gsx.board.setCell(0, 1, 1);
			gsx.board.setCell(2, 1, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(6, 1, 1);
			gsx.board.setCell(0, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(6, 3, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(4, 5, 1);
			gsx.board.setCell(5, 5, 1);
			gsx.board.setCell(6, 5, 1);
			gsx.board.setCell(2, 6, 1);
			gsx.board.setCell(3, 6, 1);
			gsx.board.setCell(4, 6, 1);
			gsx.board.setCell(5, 6, 1);
			gsx.board.setCell(6, 6, 1);
			break;
		case 4:
			gsx.board.setCell(2, 0, 1);
			gsx.board.setCell(2, 1, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(2, 2, 1);
			gsx.board.setCell(3, 2, 1);
			gsx.board.setCell(2, 3, 1);
			gsx.board.setCell(4, 3, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(6, 4, 1);
			gsx.board.setCell(0, 5, 1);
			gsx.board.setCell(1, 5, 1);
			gsx.board.setCell(3, 5, 1);
			gsx.board.setCell(4, 5, 1);
			gsx.board.setCell(5, 5, 1);
			gsx.board.setCell(6, 5, 1);
			gsx.board.setCell(1, 6, 1);
			gsx.board.setCell(6, 6, 1);
			break;
		case 5:
			gsx.board.setCell(3, 0, 1);
			gsx.board.setCell(5, 0, 1);
			gsx.board.setCell(3, 1, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(2, 3, 1);
			gsx.board.setCell(3, 3, 1);
			gsx.board.setCell(4, 3, 1);
			gsx.board.setCell(5, 3, 1);
			gsx.board.setCell(6, 4, 1);
			gsx.board.setCell(1, 5, 1);
			gsx.board.setCell(3, 5, 1);
			gsx.board.setCell(3, 6, 1);
			gsx.board.setCell(5, 6, 1);
			gsx.board.setCell(6, 6, 1);
			break;
		case 6:
			gsx.board.setCell(0, 0, 1);
			gsx.board.setCell(2, 0, 1);
			gsx.board.setCell(4, 0, 1);
			gsx.board.setCell(6, 0, 1);
			gsx.board.setCell(0, 2, 1);
			gsx.board.setCell(2, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(6, 4, 1);
			gsx.board.setCell(0, 6, 1);
			gsx.board.setCell(2, 6, 1);
			gsx.board.setCell(4, 6, 1);
			gsx.board.setCell(6, 6, 1);
			gsx.board.setCell(0, 7, 1);
			gsx.board.setCell(1, 7, 1);
			gsx.board.setCell(3, 7, 1);
			gsx.board.setCell(5, 7, 1);
			gsx.board.setCell(7, 7, 1);
			break;
		case 7:
			gsx.board.setCell(1, 0, 1);
			gsx.board.setCell(0, 1, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(2, 1, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(6, 1, 1);
			gsx.board.setCell(3, 2, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(3, 3, 1);
			gsx.board.setCell(6, 3, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(3, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(5, 4, 1);
			gsx.board.setCell(1, 5, 1);
			gsx.board.setCell(3, 5, 1);
			gsx.board.setCell(5, 5, 1);
			gsx.board.setCell(6, 5, 1);
			gsx.board.setCell(5, 6, 1);
			break;
		case 8:
			gsx.board.setCell(4, 0, 1);
			gsx.board.setCell(5, 0, 1);
			gsx.board.setCell(6, 0, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(3, 1, 1);
			gsx.board.setCell(6, 1, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(2, 2, 1);
			gsx.board.setCell(3, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(6, 3, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(3, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(5, 4, 1);
			gsx.board.setCell(6, 5, 1);
			gsx.board.setCell(6, 6, 1);
			gsx.board.setCell(5, 6, 1);
			break;
		case 9:
			gsx.board.setCell(3, 0, 1);
			gsx.board.setCell(4, 0, 1);
			gsx.board.setCell(5, 0, 1);
			gsx.board.setCell(6, 0, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(2, 1, 1);
			gsx.board.setCell(3, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(0, 3, 1);
			gsx.board.setCell(2, 3, 1);
			gsx.board.setCell(4, 3, 1);
			gsx.board.setCell(6, 3, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(0, 5, 1);
			gsx.board.setCell(6, 5, 1);
			gsx.board.setCell(0, 6, 1);
			gsx.board.setCell(2, 6, 1);
			gsx.board.setCell(0, 7, 1);
			gsx.board.setCell(2, 7, 1);
			gsx.board.setCell(4, 7, 1);
			gsx.board.setCell(5, 7, 1);
			gsx.board.setCell(6, 7, 1);
			gsx.board.setCell(7, 7, 1);
			break;
		case 10:
			gsx.board.setCell(1, 0, 1);
			gsx.board.setCell(2, 0, 1);
			gsx.board.setCell(3, 0, 1);
			gsx.board.setCell(5, 0, 1);
			gsx.board.setCell(7, 0, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(5, 1, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(7, 2, 1);
			gsx.board.setCell(2, 3, 1);
			gsx.board.setCell(5, 3, 1);
			gsx.board.setCell(7, 3, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(6, 4, 1);
			gsx.board.setCell(0, 5, 1);
			gsx.board.setCell(2, 5, 1);
			gsx.board.setCell(5, 5, 1);
			gsx.board.setCell(0, 6, 1);
			gsx.board.setCell(1, 6, 1);
			gsx.board.setCell(2, 6, 1);
			gsx.board.setCell(3, 6, 1);
			gsx.board.setCell(4, 6, 1);
			gsx.board.setCell(6, 6, 1);
			gsx.board.setCell(3, 7, 1);
			gsx.board.setCell(5, 7, 1);
			break;
		case 11:
			gsx.board.setCell(6, 0, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(6, 1, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(0, 3, 1);
			gsx.board.setCell(1, 3, 1);
			gsx.board.setCell(4, 3, 1);
			gsx.board.setCell(5, 3, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(2, 5, 1);
			gsx.board.setCell(3, 5, 1);
			gsx.board.setCell(5, 5, 1);
			gsx.board.setCell(0, 6, 1);
			gsx.board.setCell(1, 6, 1);
			gsx.board.setCell(2, 6, 1);
			gsx.board.setCell(0, 7, 1);
			gsx.board.setCell(2, 7, 1);
			break;
		case 12:
			gsx.board.setCell(3, 0, 1);
			gsx.board.setCell(5, 0, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(3, 1, 1);
			gsx.board.setCell(7, 1, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(5, 1, 1);
			gsx.board.setCell(6, 1, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(3, 2, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(0, 3, 1);
			gsx.board.setCell(1, 3, 1);
			gsx.board.setCell(2, 3, 1);
			gsx.board.setCell(5, 3, 1);
			gsx.board.setCell(7, 3, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(5, 4, 1);
			gsx.board.setCell(6, 4, 1);
			gsx.board.setCell(7, 4, 1);
			gsx.board.setCell(2, 5, 1);
			gsx.board.setCell(3, 6, 1);
			gsx.board.setCell(4, 6, 1);
			gsx.board.setCell(5, 6, 1);
			gsx.board.setCell(2, 7, 1);
			gsx.board.setCell(4, 7, 1);
			break;
		case 13:
			gsx.board.setCell(0, 0, 1);
			gsx.board.setCell(2, 0, 1);
			gsx.board.setCell(3, 0, 1);
			gsx.board.setCell(5, 0, 1);
			gsx.board.setCell(0, 1, 1);
			gsx.board.setCell(3, 1, 1);
			gsx.board.setCell(5, 1, 1);
			gsx.board.setCell(0, 2, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(2, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(0, 3, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(3, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(5, 4, 1);
			gsx.board.setCell(0, 5, 1);
			gsx.board.setCell(2, 5, 1);
			gsx.board.setCell(4, 5, 1);
			break;
		case 14:
			gsx.board.setCell(4, 0, 1);
			gsx.board.setCell(0, 1, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(2, 1, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(7, 1, 1);
			gsx.board.setCell(2, 2, 1);
			gsx.board.setCell(3, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(7, 2, 1);
			gsx.board.setCell(1, 3, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(7, 4, 1);
			gsx.board.setCell(1, 5, 1);
			gsx.board.setCell(3, 5, 1);
			gsx.board.setCell(4, 5, 1);
			gsx.board.setCell(6, 5, 1);
			gsx.board.setCell(7, 5, 1);
			gsx.board.setCell(4, 6, 1);
			gsx.board.setCell(1, 7, 1);
			gsx.board.setCell(2, 7, 1);
			gsx.board.setCell(4, 7, 1);
			gsx.board.setCell(6, 7, 1);
			break;
		case 15:
			gsx.board.setCell(0, 0, 1);
			gsx.board.setCell(0, 2, 1);
			gsx.board.setCell(4, 0, 1);
			gsx.board.setCell(7, 0, 1);
			gsx.board.setCell(6, 0, 1);
			gsx.board.setCell(0, 1, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(2, 1, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(7, 1, 1);
			gsx.board.setCell(2, 2, 1);
			gsx.board.setCell(3, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(7, 2, 1);
			gsx.board.setCell(1, 3, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(7, 4, 1);
			gsx.board.setCell(1, 5, 1);
			gsx.board.setCell(3, 5, 1);
			gsx.board.setCell(4, 5, 1);
			gsx.board.setCell(5, 5, 1);
			gsx.board.setCell(6, 5, 1);
			gsx.board.setCell(7, 5, 1);
			gsx.board.setCell(4, 6, 1);
			gsx.board.setCell(0, 7, 1);
			gsx.board.setCell(1, 7, 1);
			gsx.board.setCell(2, 7, 1);
			gsx.board.setCell(4, 7, 1);
			gsx.board.setCell(6, 7, 1);
			gsx.board.setCell(7, 7, 1);
			break;
		case 16:
			gsx.board.setCell(0, 0, 1);
			gsx.board.setCell(6, 0, 1);
			gsx.board.setCell(6, 1, 1);
			gsx.board.setCell(2, 0, 1);
			gsx.board.setCell(3, 0, 1);
			gsx.board.setCell(5, 0, 1);
			gsx.board.setCell(0, 1, 1);
			gsx.board.setCell(3, 1, 1);
			gsx.board.setCell(5, 1, 1);
			gsx.board.setCell(0, 2, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(2, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(0, 3, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(3, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(6, 4, 1);
			gsx.board.setCell(5, 4, 1);
			gsx.board.setCell(0, 5, 1);
			gsx.board.setCell(2, 5, 1);
			gsx.board.setCell(4, 5, 1);
			gsx.board.setCell(6, 6, 1);
			gsx.board.setCell(6, 7, 1);
			gsx.board.setCell(0, 7, 1);
			gsx.board.setCell(1, 7, 1);
			gsx.board.setCell(2, 7, 1);
			gsx.board.setCell(3, 7, 1);
			gsx.board.setCell(4, 7, 1);
			gsx.board.setCell(5, 7, 1);
			break;
		case 17:
			gsx.board.setCell(6, 0, 1);
			gsx.board.setCell(4, 0, 1);
			gsx.board.setCell(0, 0, 1);
			gsx.board.setCell(0, 1, 1);
			gsx.board.setCell(1, 1, 1);
			gsx.board.setCell(6, 1, 1);
			gsx.board.setCell(3, 1, 1);
			gsx.board.setCell(5, 1, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(5, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(0, 3, 1);
			gsx.board.setCell(1, 3, 1);
			gsx.board.setCell(4, 3, 1);
			gsx.board.setCell(5, 3, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(5, 4, 1);
			gsx.board.setCell(6, 4, 1);
			gsx.board.setCell(2, 5, 1);
			gsx.board.setCell(3, 5, 1);
			gsx.board.setCell(5, 5, 1);
			gsx.board.setCell(0, 5, 1);
			gsx.board.setCell(6, 5, 1);
			gsx.board.setCell(0, 6, 1);
			gsx.board.setCell(2, 6, 1);
			gsx.board.setCell(4, 6, 1);
			gsx.board.setCell(6, 6, 1);
			gsx.board.setCell(0, 7, 1);
			gsx.board.setCell(2, 7, 1);
			break;
		case 18:
			gsx.board.setCell(0, 0, 1);
			gsx.board.setCell(1, 0, 1);
			gsx.board.setCell(2, 0, 1);
			gsx.board.setCell(3, 0, 1);
			gsx.board.setCell(5, 0, 1);
			gsx.board.setCell(7, 0, 1);
			gsx.board.setCell(4, 1, 1);
			gsx.board.setCell(5, 1, 1);
			gsx.board.setCell(0, 2, 1);
			gsx.board.setCell(1, 2, 1);
			gsx.board.setCell(4, 2, 1);
			gsx.board.setCell(6, 2, 1);
			gsx.board.setCell(7, 2, 1);
			gsx.board.setCell(2, 3, 1);
			gsx.board.setCell(5, 3, 1);
			gsx.board.setCell(7, 3, 1);
			gsx.board.setCell(0, 4, 1);
			gsx.board.setCell(1, 4, 1);
			gsx.board.setCell(2, 4, 1);
			gsx.board.setCell(4, 4, 1);
			gsx.board.setCell(6, 4, 1);
			gsx.board.setCell(0, 5, 1);
			gsx.board.setCell(2, 5, 1);
			gsx.board.setCell(5, 5, 1);
			gsx.board.setCell(0, 6, 1);
			gsx.board.setCell(1, 6, 1);
			gsx.board.setCell(2, 6, 1);
			gsx.board.setCell(3, 6, 1);
			gsx.board.setCell(4, 6, 1);
			gsx.board.setCell(6, 6, 1);
			gsx.board.setCell(0, 7, 1);
			gsx.board.setCell(3, 7, 1);
			gsx.board.setCell(5, 7, 1);
			gsx.board.setCell(7, 7, 1);
		}

		// Shows all 64 cell sprites again at frame 0 on their grid spots, whatever the layout.
		// Unlike the player, they sit without the half-tile lift.
		for (int col = gsx.columns - 1; col >= 0; --col) {
			for (int row = gsx.rows - 1; row >= 0; --row) {
				gsx.cellSprites[col][row].setVisible(true);
				gsx.cellSprites[col][row].setFrame(0);
				gsx.cellSprites[col][row]
						.setPosition(
								0 + col
										* gsx.tileWidth,
								gsx.boardOffsetY
										+ row
										* gsx.tileWidth);
			}
		}
	}
	
	int retreatLevel(int ignore) {
		// Moves back one group of three levels, keeping the position within the group, and returns
		// the new level.
		return this.level-=3;
	}
	
	int advanceLevel(int ignore) {
		// Moves on one group of three levels and returns the new level.
		return this.level+=3;
	}
	
	int postDecrementLevel() {
		// Returns the level before the decrement.
		return this.level--;
	}
	
	int postIncrementLevel() {
		// Returns the level before the increment.
		return this.level++;
	}
	
	/**
	 * Draws one lava frame. It counts lavaTimer down and, at 0 or below, resets it to 48 and
	 * shifts the grid one cell diagonally. It then draws all 48 tiles offset by −lavaTimer.
	 */
	static void animateLava(GameScreen gsx) {
		int col = 0;
		int row = 0;
		--gsx.lavaTimer;
		if (gsx.lavaTimer <= 0) {
			gsx.lavaTimer = 48;
			// scroll the lava tiles one step diagonally and seed the new edges
			col = 5;

			// Copies each cell from its upper-left neighbour, starting at the bottom-right corner
			// so every source is read before it is overwritten.
			while (col > 0) {
				for (row = 7; row > 0; --row) {
					gsx.lavaCells[col][row] = gsx.lavaCells[col - 1][row - 1];
				}

				--col;
			}

			col = 0;

			// Refills the top row and the left column with new frames 0 to 9. Both loops set cell
			// [0][0].
			while (col < 6) {
				gsx.lavaCells[col][0] = Math.abs(randomBelow(10));
				++col;
			}

			col = 0;

			while (col < 8) {
				// Here col runs over rows 0 to 7 of column 0.
				gsx.lavaCells[0][col] = Math.abs(randomBelow(10));
				++col;
			}
		}

		col = 0;

		while (col < 6) {
			for (row = 0; row < 8; ++row) {
				// Offsets run −48 to −1 as the timer counts down, so tiles slide 1 px down and
				// right per call. At the reset, the data moves one cell on while the offset jumps
				// back 48, so the picture keeps moving smoothly. The 6 × 8 grid of 48 px tiles
				// covers 240 × 320 at every offset.
				int x = col * 48 - gsx.lavaTimer;
				int y = row * 48 - gsx.lavaTimer;
				gsx.lava.setPosition(x, y);
				gsx.lava.setFrame(gsx.lavaCells[col][row]);
				gsx.lava.paint(gsx.g);
			}

			++col;
		}
	}
	
	Sprite[][] getCellSprites() {
		return this.cellSprites;
	}
	
	int getZeroIndex() {
		return 0;
	}
	
	int getBoardOffsetY() {
		return this.boardOffsetY;
	}
	
	TiledLayer getBoard() {
		return this.board;
	}
	
	void resetPlayer() {
		this.resetMovement();
	}
	
	
	int getMenuPage() {
		return this.menuPage;
	}
	
	boolean isPaused() {
		return this.paused;
	}
	
	String[] getCurrentItems() {
		return this.currentItems;
	}
	
	int[] getTrailX() {
		return this.trailX;
	}

	int[] getTrailY() {
		return this.trailY;
	}
	
	Sprite getDragonSprite() {
		return this.dragon;
	}
	
	static int setCharWidth(int width) {
		// Sets the shared width that renderMenu also refreshes on each call.
		return GameScreen.charWidth = width;
	}
	
	static int setGlyphHeight(int height) {
		return GameScreen.glyphHeight = height;
	}
	
	static int getCharWidth() {
		return GameScreen.charWidth;
	}
	
	static int getGlyphHeight() {
		return GameScreen.glyphHeight;
	}

	Sprite getHighlightSprite() {
		return this.highlight;
	}

	int getMoveState() {
		return this.moveState;
	}

	int[] setTrailX(int[] value) {
		// Replaces the array reference and returns it.
		return this.trailX = value;
	}

	int[] setTrailY(int[] value) {
		return this.trailY = value;
	}
	
	int postIncrementDifficulty() {
		// Returns the difficulty before the increment. saveSettings stores it in bits 3 and up.
		return this.difficulty++;
	}
	
	Sprite setDragonSprite(Sprite sprite) {
		return this.dragon = sprite;
	}
}
