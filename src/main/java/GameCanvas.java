/*
 * Runs a tile-based puzzle game on a MIDP Canvas. The constructor loads the sprite sheets and the
 * tile property table from the in-memory resource pack, then run calls tick about every 75 ms.
 * tick first handles any command queued by commandAction, then dispatches on the byte state to an
 * update method that changes the game and requests repaints; paint dispatches on the same state to
 * a draw method. Each level is held in three parallel grids (levelMap, mainMap, backMap) that
 * setTile keeps in step. The player moves 2 pixels per tick between 16-pixel cells, and the scroll
 * methods keep the camera offset drawX/drawY following.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Listens for commands from this canvas and from the menu screens registered in the constructor,
 * and is the Runnable for the game loop. loadResources must have run before construction, because
 * the constructor opens resources through findResource, which walks resourceNames.
 */
public class GameCanvas extends Canvas
		implements CommandListener,Runnable
{
	/**
	 * Indexed [tile id][kind], with one flag per kind column read from tiles.prop. Rows 26 and 27
	 * are not read from the file; they point at the shared roomWalkable and emptyWalkable arrays.
	 */
	public boolean[][] walkable;
	/**
	 * Returned by isWalkable for any cell outside the map bounds, so off-map cells answer true
	 * only for kind 0.
	 */
	public boolean[] defaultWalkable={
		true,false,false,false,false,false,
	};
	/**
	 * Flags for tile 26, which setTile writes on the cell the player occupies or is stepping into:
	 * kinds 0 and 1 are true.
	 */
	public static final boolean[] roomWalkable ={
		true,true,false,false,false,false,
	};
	/**
	 * Flags for tile 27, with every kind false.
	 */
	public static final boolean[] emptyWalkable ={
		false,false,false,false,false,false,
	};
	public static boolean sleepFlag;
	public static boolean soundOn,musicOn;
	/**
	 * Highest level index reached. winLevel raises it only up to 9, and it sets the length of the
	 * level selection list (bestLevel + 1 entries).
	 */
	public static byte bestLevel;
	/**
	 * Level index that the constructor passes to enterLevel.
	 */
	public static byte startMode=0;
	/**
	 * Shows the main menu list from the game screen.
	 */
	private Command menuCmd=new Command( TextTable.getText( 0 ),
			Command.SCREEN,1 );
	/**
	 * Added to the menu list by enterLevel and removed again when a game ends. It returns to the
	 * canvas and resumes play if the game was paused.
	 */
	private Command backCmd=new Command( TextTable.getText( 9 ),
			Command.BACK,1 );
	/**
	 * Rebuilt each time the level selection menu item is chosen; its selected index is used
	 * directly as the level number.
	 */
	private List levelList;
	// Maps a tile id to its mini-map cell
	public static final byte[] miniMapCell = {
		1,0,2,2,0, 2,2,6,6,3,
		7,9,8,13,14,10,12,11, 5,5,
		4,4,4,4,4,4,0,0,
	};
	public short canvasWidth,canvasHeight;
	/**
	 * The play area, set in loadLevel: full canvas width, and canvas height minus the panel
	 * height.
	 */
	public short clipWidth,clipHeight;
	/**
	 * Top-left of the play area; loadLevel sets both to 0.
	 */
	public short viewX,viewY;
	/**
	 * Half the play area size. centerCamera, the scroll methods and openMapView use it as the
	 * threshold for keeping the focus centred.
	 */
	public short halfWidth,halfHeight;
	/**
	 * Top-left of the HUD panel, directly below the play area.
	 */
	public short statusX,statusY;
	public short panelWidth,panelHeight;
	/**
	 * Half of a 16-pixel cell. It is added to the player's top-left position so that the camera
	 * centres on the middle of the player's cell.
	 */
	public short tileX,tileY;
	/**
	 * Stored as bytes, and the map loops index with byte counters, so map dimensions must stay
	 * below 128.
	 */
	public byte mapWidth,mapHeight;
	public Random random;
	private Font font;
	/**
	 * Set by loadLevel from the level number's parity: fredFrames on even levels, barneyFrames on
	 * odd ones.
	 */
	public Sprite[] playerFrames;
	public Sprite[] fredFrames,barneyFrames;
	/**
	 * Paired with playerFrames by the same parity rule: wilmaFrames on even levels, bettyFrames on
	 * odd ones.
	 */
	public Sprite[] partnerFrames;
	public Sprite[] wilmaFrames,bettyFrames;
	public Sprite[] enemySprites;
	public Sprite[] tileSprites;
	public Sprite[] smallTileSprites;
	public Sprite[] idleSprites;
	public Sprite[] effectSprites;
	public Sprite[] fontNumSprites;
	public Sprite[] hammerSprites,heartSprites;
	public Sprite flyingRock;
	public Sprite gameOverText,readyText;
	public Sprite endScreen;
	public Sprite panel;
	public Sprite storyImage;
	public Sprite skipText;
	public Graphics g3D;
	private MainMidlet midlet;
	/**
	 * levelMap holds the current tile ids, including 26 and 27. backMap holds the ids below 26
	 * that drawTileMap paints. mainMap holds, for each cell, the tile that setTile restores when
	 * asked for tile 1.
	 */
	public byte[][] levelMap,mainMap,backMap;
	/**
	 * Values used here: 1 playing, 2 paused, 3 after a lost life, 4 ready, 5 level intro, 6 level
	 * outro, 8 end screen, 9 mini-map, 10 story, -1 stopped. tick and paint both switch on it.
	 */
	public byte state;
	private short level;
	/**
	 * Hammer uses remaining. FIRE spends one on an adjacent breakable cell, the outro turns each
	 * remaining one into 30 points, and drawWorld draws one icon per use.
	 */
	public int swing=0;
	/**
	 * Count of collectible cells taken in this level. It is compared against maxCollectibles to
	 * open the door.
	 */
	private int collectibles;
	private int maxCollectibles;
	private int score=0;
	/**
	 * Points earned since the last extra life. It is reset to 0 when the threshold is reached, so
	 * any excess is not carried over.
	 */
	private int extraLifePoints=0;
	/**
	 * Seconds left in the level. loadLevel resets it to 200 and updateGame counts it down using
	 * gameTime.
	 */
	public int levelTime=200;
	public byte lives;
	/**
	 * The door is stored in pixels (cell × 16), but startPos is stored in cells. Code that uses
	 * doorPos as a cell divides it by 16 first.
	 */
	private short[] doorPos=new short[2];
	private short[] startPos=new short[2];
	/**
	 * realTime is a wall-clock mark for the timed states and the blinking. gameTime advances 50
	 * per updateGame call, no matter how much real time has passed.
	 */
	public long realTime=0L;
	public long gameTime=0L;
	/**
	 * Game action of the key currently held, or -1 when none is held. Some handlers clear it to
	 * consume a single press.
	 */
	private int currentKey;
	private boolean doorOpen;
	/**
	 * When set, the next paint first fills the canvas white and also drops any pending overlay.
	 */
	private boolean clearScreen=false;
	/**
	 * The enemy spawned at the door when the level timer runs out. Only one is created per load,
	 * because the spawn waits for this to be null.
	 */
	public MovingSprite timeoutEnemy;
	public Vector enemies=new Vector();
	public Vector flyRocks=new Vector();
	public Vector effects=new Vector();
	public Vector popupPoints=new Vector();
	public Vector pickups=new Vector();
	private byte bulletWait=0;
	private long bulletFireTime;
	/**
	 * The gameTime value at the last whole second taken off levelTime. Keeping it there carries
	 * the sub-second remainder forward.
	 */
	public long lastTick=0L;
	private static Display display;
	public boolean gameActive=false;
	public boolean pauseOnHide=false;
	/**
	 * Set by the key handler and consumed at the start of the next tick, so pausing happens on the
	 * game thread.
	 */
	private boolean pauseKey=false;
	/**
	 * Written by commandAction under the object lock and taken and cleared by tick under the same
	 * lock. A second command arriving before the tick replaces the first.
	 */
	public Command pendingCommand;
	public Displayable pendingScreen;
	/**
	 * Y coordinate where story text starts; showStory sets it to the story image's height.
	 */
	public static int storyTop=64;
	private String[] storyLines;
	/**
	 * storyScroll is the pixel offset of the text block, and storyLine is the index of the first
	 * line drawn.
	 */
	private int storyScroll=0;
	private int storyLine=0;
	private long blinkTime;
	private boolean blinkOn;
	/**
	 * drawFullMap is turned off only during a marker blink repaint, so that drawMapView redraws
	 * just the marker cell.
	 */
	private boolean drawFullMap=true;
	private boolean markerOn=true;
	/**
	 * The mini-map is 6 pixels per cell. Its origin may go negative when the map is larger than
	 * the play area, and the arrow keys pan it.
	 */
	private short miniMapWidth,miniMapHeight;
	private int miniMapX,miniMapY;
	private short markerX,markerY;
	/**
	 * When true, drawWorld also redraws the HUD panel; drawHud clears it. Anything that changes
	 * the HUD values sets it.
	 */
	public boolean needRepaint=false;
	/**
	 * shutterX is the width of each side bar and shutterY the height of the top and bottom bars.
	 * openWidth and openHeight are the size of the gap left open between them.
	 */
	public int shutterX;
	public int shutterY;
	public int openWidth,openHeight;
	/**
	 * 0 while the shutters open and the player walks in; 1 while waiting 1500 ms before the ready
	 * state.
	 */
	public int introPhase=0;
	/**
	 * showEnd makes paint draw only endScreen. showOverlay makes the next paint draw drawOverlay
	 * once, whatever the state.
	 */
	private boolean showEnd=false;
	private boolean showOverlay=false;
	/**
	 * Frame indices into playerFrames: each walk sequence has two frames and each facing pose has
	 * one. Indices 0 to 13 match the 14-frame sheets.
	 */
	public static final byte[] animWalkUp=
		new byte[]{ 10,11 };
	public static final byte[] animWalkDown=
		new byte[]{ 7,8 };
	public static final byte[] animWalkLeft=
		new byte[]{ 1,2 };
	public static final byte[] animWalkRight=
		new byte[]{ 4,5 };
	public static final byte[] animFaceUp=
		new byte[]{ 9 };
	public static final byte[] animFaceDown=
		new byte[]{ 6 };
	public static final byte[] animFaceLeft=
		new byte[]{ 0 };
	public static final byte[] animFaceRight=
		new byte[]{ 3 };
	public static final byte[] animDie=
		new byte[]{ 12,13 };
	/**
	 * The frame sequence now playing and the position within it. updatePlayer resets the index to
	 * 0 whenever the sequence changes.
	 */
	public byte[] frameSeq;
	/**
	 * Player's top-left in map pixels. It is a multiple of 16 on both axes only when the player
	 * stands exactly on a cell.
	 */
	public int[] pos=new int[2];
	/**
	 * Must divide 16 so that a step lands exactly on a cell boundary. The pos % 16 checks in
	 * updatePlayer depend on that; with 2, a step takes 8 ticks.
	 */
	public byte spd=2;
	public byte frameIndex;
	/**
	 * dir is the direction of the step in progress, or -1 between steps. oldDir is the last
	 * facing, which FIRE uses to pick its target cell.
	 */
	public byte dir;
	public byte oldDir;
	/**
	 * 0 for normal control, 1 while the death animation plays.
	 */
	public byte act;
	/**
	 * actTime marks when the death began. animTime marks the last frame advance.
	 */
	public long actTime;
	public long animTime;
	public Image bgImage;
	public int mapPixelWidth,mapPixelHeight;
	/**
	 * Screen offset added to map pixels when drawing. It is 0 or negative when the map is larger
	 * than the play area, and positive when a small map is centred.
	 */
	public int drawX,drawY;
	/**
	 * Screen coordinates of the map's right and bottom edges. They are refreshed whenever drawX or
	 * drawY changes.
	 */
	public int rightMost,bottomMost;
	/**
	 * The map-pixel point the camera follows. The scroll methods move it by the same step as the
	 * player.
	 */
	public int focusX,focusY;
	/**
	 * Parallel arrays: resourceData[i] holds the bytes of the resource named resourceNames[i].
	 */
	public static byte[][] resourceData;
	public static String[] resourceNames;
	public GameCanvas( MainMidlet owner )
			throws Exception
	{
		System.gc();
		midlet=owner;
		display=Display.getDisplay( midlet );
		Pickup.game=this;
		random=new Random();
		font=Font.getFont( Font.FACE_SYSTEM,
				Font.STYLE_PLAIN,Font.SIZE_SMALL );
		canvasWidth=(short)getWidth();
		canvasHeight=(short)getHeight();
		// All these menu screens report to this canvas, so handleCommand can switch between them
		// and the game.
		MainCanvas.menuList.setCommandListener( this );
		MainCanvas.settingsForm.setCommandListener(
				this );
		MainCanvas.aboutForm.setCommandListener( this );
		MainCanvas.helpForm.setCommandListener( this );
		addCommand( menuCmd );
		setCommandListener( this );
		// Cuts the sheet into ten 5×7 cells, so frame i draws digit i; drawDigitText relies on
		// this order.
		Sprite numFont=new Sprite( "numbers.png" );
		final int numLen = 10;
		fontNumSprites=new Sprite[numLen];
		for ( byte i=0; i<numLen; i++ )
			fontNumSprites[i]=new Sprite(
					numFont,i,0,5,7,0,0 );
		numFont = null;
		// tiles.prop starts with two shorts, a tile count and the number of flags per tile,
		// followed by count × flags bytes in which any non-zero byte means true.
		InputStream is=openResource( "tiles.prop" );
		DataInputStream ds=new DataInputStream( is );
		// Adds two rows for the built-in tiles 26 and 27. With a file count of 26, rows 0–25 come
		// from the file and rows 26 and 27 come from the fixed arrays.
		short tot=(short)( ds.readShort() + 2 );
		short wid=ds.readShort();
		walkable=new boolean[tot][wid];
		// The byte loop counter means tot must stay below 128.
		for ( byte i=0; i<tot; i++ )
			if ( i == 26 )
				walkable[i]=roomWalkable;
			else if ( i == 27 )
				walkable[i]=emptyWalkable;
			else
				for ( byte j=0; j<wid; j++ )
					walkable[i][j]=ds.readByte()
							 != 0;
		ds.close();
		Sprite cellSheet=new Sprite( "smalltiles.png" );
		// There are 15 cells of 6×6, indexed by the values in miniMapCell.
		smallTileSprites=new Sprite[15];
		for ( byte i=0; i<15; i++ )
			smallTileSprites[i]=new Sprite(
					cellSheet,i,0,6,6,0,0 );
		cellSheet = null;
		Sprite tileSheet=new Sprite( "tiles.png" );
		// Creates one 16×16 image per tile from the file and none for 26 or 27. setTile therefore
		// keeps those two ids out of backMap, which is what drawTileMap indexes.
		tileSprites=new Sprite[tot - 2];
		for ( byte i=0; i<tot - 2; i++ )
			tileSprites[i]=new Sprite(
					tileSheet,i,0,16,16,0,0 );
		tileSheet = null;
		Sprite enemySheet=new Sprite( "enemy0.png" );
		enemySprites=new Sprite[11];
		for ( byte i=0; i<11; i++ )
			enemySprites[i]=new Sprite(
					enemySheet,i,0,16,15,0,0 );
		enemySheet = null;
		Sprite fSheet=new Sprite( "fred.png" );
		// 14 frames, covering the indices 0 to 13 used by the animation arrays.
		fredFrames=new Sprite[14];
		for ( byte i=0; i<14; i++ )
			fredFrames[i]=new Sprite(
					fSheet,i,0,16,16,0,0 );
		fSheet = null;
		Sprite bSheet=new Sprite( "barney.png" );
		barneyFrames=new Sprite[14];
		for ( byte i=0; i<14; i++ )
			barneyFrames[i]=new Sprite(
					bSheet,i,0,16,16,0,0 );
		bSheet = null;
		Sprite wSheet=new Sprite( "wilma.png" );
		wilmaFrames=new Sprite[14];
		for ( byte i=0; i<10; i++ )
			wilmaFrames[i]=new Sprite(
					wSheet,i,0,16,16,0,0 );
		wSheet = null;
		Sprite btSheet=new Sprite( "betty.png" );
		bettyFrames=new Sprite[14];
		for ( byte i=0; i<10; i++ )
			bettyFrames[i]=new Sprite(
					btSheet,i,0,16,16,0,0 );
		btSheet = null;
		Sprite efSheet=new Sprite( "pickupfx.png" );
		final int efLen = 3;
		effectSprites=new Sprite[efLen];
		for ( byte i=0; i<efLen; i++ )
			effectSprites[i]=new Sprite(
					efSheet,i,0,16,16,0,0 );
		efSheet = null;
		Sprite wimg=new Sprite( "hammer.png" );
		final int wLen = 4;
		hammerSprites=new Sprite[wLen];
		for ( byte i=0; i<wLen; i++ )
			hammerSprites[i]=new Sprite(
					wimg,i,0,16,16,0,0 );
		wimg = null;
		Sprite himg=new Sprite( "heart.png" );
		heartSprites=new Sprite[3];
		for ( byte i=0; i<3; i++ )
			heartSprites[i]=new Sprite(
					himg,i,0,16,16,0,0 );
		himg = null;
		flyingRock=new Sprite( "boulder.png" );
		System.gc();
		readyText=new Sprite( "ready.png" );
		gameOverText=new Sprite( "gameover.png" );
		panel=new Sprite( "panel.png" );
		skipText=new Sprite( "skip.png" );
		tileX=8;
		tileY=8;
		panelHeight=(short)panel.height;
		panelWidth=(short)panel.width;
		System.gc();
		// These static links, like Pickup.game above, are set before enterLevel, which goes on to
		// create MovingSprite and Pickup objects through loadLevel.
		Obstacle.setGame( this );
		Effect.setGame( this );
		MovingSprite.setGame( this );
		// Makes the first paint wipe the whole canvas before anything is drawn.
		clearScreen=true;
		enterLevel( startMode );
		gameActive=true;
	}
	/**
	 * Fixed-step loop. Each tick is padded with a sleep up to 75 ms: a 20 ms tick sleeps 55 ms,
	 * and a tick of 75 ms or more is followed at once by the next. An exception from tick ends the
	 * loop and is reported through showError.
	 */
	public void run()
	{
		try
		{
			while ( gameActive )
			{
				long start=System.currentTimeMillis();
				tick();
				int elapsed=(int)(System.currentTimeMillis()
						- start);
				if ( elapsed < 75 )
					try
					{
						Thread.sleep( 75 - elapsed );
					} catch ( Exception e )
					{
					}
			}
		} catch ( Exception e )
		{
			e.printStackTrace();
			MainMidlet.showError( e.toString() );
		}
	}
	/**
	 * Draws digits from the 5-pixel bitmap font and any other character with the system font,
	 * moving x by each glyph's width. For example, "120" places digits at x, x+5 and x+10.
	 */
	public void drawDigitText( Graphics g,String str,
			int x,int y )
	{
		g.setFont( font );
		g.setColor( 0xFFFFFF );
		int n=str.length();
		for ( int i=0; i < n; i++ )
		{
			byte c=(byte)str.charAt( i );
			if ( c >= 48 && c <= 57 )
			{
				fontNumSprites[c - 48]
						.drawTopLeft( g,x,y );
				x+=5;
			} else
			{
				String s=new String( new byte[]{ c } );
				g.drawString( s,x,y,Graphics.TOP | Graphics.LEFT );
				x+=font.stringWidth( s );
			}
		}
	}
	/**
	 * Both the score and the floating text use the ×250 value, so the popup shows exactly what was
	 * added; addPopup(10, …) shows 2500.
	 */
	public void addPopup( int pts,int x,int y )
	{
		incrementScore( pts );
		popupPoints.addElement( new FloatingText(
				pts * 250,x,y ) );
	}
	/**
	 * Scales by 250 before adding. For example, incrementScore(4) adds 1000 to both score and
	 * extraLifePoints.
	 */
	public void incrementScore( int pts )
	{
		pts*=250;
		score+=pts;
		extraLifePoints+=pts;
		// The threshold is 400000 points. For example, 399000 + 2500 gives 401500, which grants
		// one life and resets the counter to 0, dropping the 1500 above the mark.
		if ( extraLifePoints >= 0x61a80 )
		{
			lives++;
			extraLifePoints=0;
		}
		needRepaint=true;
	}
	/**
	 * Looks up flag column kind for the tile at cell (x, y). In this class, kind 0 lets the player
	 * enter, kind 1 is kept in mainMap, kind 2 is cleared on entry, kind 3 can be hammered or
	 * pushed, and kind 5 counts as a collectible.
	 */
	public boolean isWalkable( byte kind,int x,
			int y )
	{
		// Outside the grid the answer comes from defaultWalkable instead, so callers may probe
		// cells beyond the edges.
		if ( x >= 0 && y >= 0 && x < mapWidth
				&& y < mapHeight )
			return walkable[levelMap[x][y]][kind];
		return defaultWalkable[kind];
	}
	public void showNotify()
	{
		needRepaint=true;
	}
	public void hideNotify()
	{
		// Pauses at most once per setting of pauseOnHide, because the flag is cleared right after.
		if ( pauseOnHide )
		{
			pauseGame();
			pauseOnHide=false;
		}
	}
	/**
	 * Starts a new game at level lvl with 2 spare lives and a zero score. Level 0 opens the story
	 * first; any other level starts immediately.
	 */
	public void enterLevel( int lvl )
			throws Exception
	{
		stopSounds();
		// The menu entry with text 10 exists only while a level is in play. It is removed here,
		// and updateIntro and resumeOrExit put it back at index 0.
		if ( MainCanvas.menuList.getString( 0 )
				.equals( TextTable.getText( 10 ) ) )
			MainCanvas.menuList.delete( 0 );
		MainCanvas.menuList.addCommand( backCmd );
		showEnd=false;
		endScreen=null;
		lives=2;
		score=0;
		extraLifePoints=0;
		levelTime=200;
		level=(short)lvl;
		if ( level == 0 )
			showStory();
		else
			startLevel();
		realTime=System.currentTimeMillis();
	}
	/**
	 * Runs on the UI thread and only records the command. tick then runs it through handleCommand
	 * on the game thread, which keeps game state changes on one thread.
	 */
	public synchronized void commandAction( Command cmd,
			Displayable screen )
	{
		pendingCommand=cmd;
		pendingScreen=screen;
	}
	public void handleCommand( Command cmd,
			Displayable screen )
			throws Exception
	{
		if ( cmd == menuCmd )
			Display.getDisplay( midlet )
					.setCurrent( MainCanvas.menuList );
		else if ( cmd == backCmd )
		{
			// Leaving the menu while paused resumes play, and realTime restarts the timers from
			// now.
			if ( state == 2 )
				state=1;
			realTime=System.currentTimeMillis();
			Display.getDisplay( midlet )
					.setCurrent( this );
		} else if ( cmd == MainCanvas.cmdBackToMenu )
			Display.getDisplay( midlet )
					.setCurrent( MainCanvas.menuList );
		else if ( cmd == MainCanvas.cmdApply )
		{
			MainCanvas.saveSettings();
			// Applying settings makes music id 11 follow musicOn straight away.
			if ( !musicOn )
				stopSound( 11 );
			else
				playSound( 11,0 );
			Display.getDisplay( midlet )
					.setCurrent( MainCanvas.menuList );
		} else if ( cmd == List.SELECT_COMMAND )
		{
			if ( screen == levelList )
			{
				// A negative index means nothing is selected. In that case the list closes without
				// changing the level.
				if ( levelList.getSelectedIndex()
						>= 0 )
				{
					if ( MainCanvas.menuList.getString( 0 )
							.equals( TextTable.getText( 10 ) ) )
						MainCanvas.menuList.delete( 0 );
					enterLevel( levelList
							.getSelectedIndex() );
				}
				Display.getDisplay( midlet )
						.setCurrent( this );
			} else
			{
				String selected=MainCanvas.menuList.getString(
						MainCanvas.menuList.getSelectedIndex() );
				// The in-game menu entry forces the playing state and starts the death sequence,
				// so updateGame can run the death animation and loseLife.
				if ( selected
						.equals( TextTable.getText( 10 ) ) )
				{
					state=1;
					triggerDeath();
					Display.getDisplay( midlet )
							.setCurrent( this );
				} else if ( selected
						.equals(
								MainCanvas.menuItems[0] ) )
				{
					// Starts a new game from level 0, which begins with the story. clearScreen
					// wipes whatever the previous screen left behind.
					if ( MainCanvas.menuList.getString( 0 )
							.equals( TextTable.getText( 10 ) ) )
						MainCanvas.menuList.delete( 0 );
					enterLevel( 0 );
					clearScreen=true;
					Display.getDisplay( midlet )
							.setCurrent( this );
				} else if ( selected
						.equals(
								MainCanvas.menuItems[1] ) )
				{
					// Offers levels 0 to bestLevel, labelled from 1. For example, with bestLevel 3
					// the list shows 1–4, and choosing the fourth entry enters level 3.
					String[] labels=
							new String[bestLevel + 1];
					Image[] icons=new Image[bestLevel + 1];
					for ( int i=0; i < bestLevel + 1;
					i++ )
					{
						icons[i]=MainCanvas.iconLevels;
						labels[i]=TextTable.getFormattedText(
								22,new String[]{ ( i
								+ 1 ) + "" } );
					}
					levelList=new List(
							TextTable.getText( 2 ),
							List.IMPLICIT,labels,icons );
					levelList.addCommand(
							MainCanvas.cmdBackToMenu );
					levelList
							.setCommandListener( this );
					Display.getDisplay( midlet )
							.setCurrent( levelList );
				} else if ( selected
						.equals(
								MainCanvas.menuItems[2] ) )
					midlet.highScores
							.show( MainCanvas.menuList );
				else if ( selected
						.equals(
								MainCanvas.menuItems[3] ) )
					Display.getDisplay( midlet )
							.setCurrent( MainCanvas.settingsForm );
				else if ( selected.equals(
						MainCanvas.menuItems[4] ) )
					Display.getDisplay( midlet )
							.setCurrent( MainCanvas.helpForm );
				else if ( selected.equals(
						MainCanvas.menuItems[5] ) )
					Display.getDisplay( midlet )
							.setCurrent( MainCanvas.aboutForm );
				else if ( selected.equals(
						MainCanvas.menuItems[6] ) )
					MainMidlet.shutdown();
			}
		}
	}
	public void startLevel()
	{
		// Starts the shutters fully closed: each side bar is half the canvas, and the gap is 0×0.
		shutterX=canvasWidth / 2;
		shutterY=canvasHeight / 2;
		openWidth=0;
		openHeight=0;
		try
		{
			loadLevel( level,false );
			// Places the player one cell above the start cell so that updateIntro can walk them
			// down onto it.
			placePlayer( startPos[0] * 16,
					( startPos[1] - 1 ) * 16 );
			// Marks the start cell with tile 8 during the intro; updateIntro puts tile 7 back when
			// the walk ends.
			setTile( (byte)8,startPos[0],startPos[1] );
			introPhase=0;
			state=5;
		} catch ( Exception e )
		{
			MainMidlet.showError( "Failed to load level"
					+ "\n" + e.toString() );
			e.printStackTrace();
		}
	}
	/**
	 * Reads level id from "<id>.map". carry is true on a retry after a lost life: pickups are then
	 * kept and life pickups from the file are skipped.
	 */
	public void loadLevel( short id,boolean carry )
			throws Exception
	{
		System.gc();
		timeoutEnemy=null;
		levelTime=200;
		swing=0;
		gameTime=0L;
		lastTick=0L;
		// File layout: int width, int height, width × height tile bytes in column order, an int
		// count of 4-byte records that are skipped, an int object count, and then for each object
		// a byte type and two shorts.
		InputStream is=openResource( id + ".map" );
		DataInputStream ds=new DataInputStream( is );
		// Only the low byte of each int is kept, which is why the map dimensions have to fit in a
		// byte.
		mapWidth=(byte)ds.readInt();
		mapHeight=(byte)ds.readInt();
		levelMap=new byte[mapWidth][mapHeight];
		mainMap=new byte[mapWidth][mapHeight];
		backMap=new byte[mapWidth][mapHeight];
		collectibles=0;
		currentKey=-1;
		flyRocks.removeAllElements();
		enemies.removeAllElements();
		effects.removeAllElements();
		popupPoints.removeAllElements();
		// On retry, hammer pickups are dropped because the file adds them again; other pickups
		// keep their place and restart their timer. Removing at i-- with n-- keeps the walk over
		// the shrinking Vector exact.
		if ( carry )
		{
			for (
					int i=0,n=pickups.size();
					i < n; i++ )
			{
				Pickup pickup=(Pickup)pickups.elementAt( i );
				if ( pickup.kind == Pickup.HAMMER_PICKUP )
				{
					pickups.removeElementAt( i-- );
					n--;
				} else
				{
					pickup.lastFrameTime=gameTime;
				}
			}
		} else
		{
			pickups.removeAllElements();
		}
		// Counts every cell whose tile is kind 5, except the door tile 18, as a collectible needed
		// to open the door.
		maxCollectibles=0;
		for ( byte i=0; i < mapWidth; i++ )
			for ( byte j=0; j < mapHeight; j++ )
			{
				levelMap[i][j]=ds.readByte();
				backMap[i][j]=levelMap[i][j];
				// Tile 7 marks the start cell; if it appears more than once, the last one read
				// wins.
				if ( levelMap[i][j] == 7 )
				{
					startPos[0]=i;
					startPos[1]=j;
				}
				if ( levelMap[i][j] == 18 )
				{
					// Converted to pixels here. updateGame compares this directly with pos to
					// detect the player reaching the door.
					doorPos[0]=(short)( i * 16 );
					doorPos[1]=(short)( j * 16 );
				} else
				{
					if ( isWalkable( (byte)5,i,j ) )
						maxCollectibles++;
				}
				// mainMap keeps the file tile where kind 1 holds and 1 everywhere else; setTile
				// restores it when asked for tile 1.
				if ( isWalkable( (byte)1,i,j ) )
					mainMap[i][j]=levelMap[i][j];
				else
					mainMap[i][j]=1;
			}
		// These records are skipped without being read.
		int pc=ds.readInt();
		ds.skip( pc * 4 );
		int objectCount=ds.readInt();
		// Type 0 adds an enemy and type 1 a hammer pickup. Type 2 adds a life pickup only on a
		// fresh load, because on a retry the existing life pickups were kept. Any other type is
		// ignored.
		for ( byte m=0; m < objectCount; m++ )
		{
			byte type=ds.readByte();
			short tx=ds.readShort();
			short ty=ds.readShort();
			switch ( type )
			{
			case 0:
				enemies.addElement(
						new MovingSprite(
								tx,ty,MovingSprite.ENEMY ) );
				break;
			case 1:
				pickups.addElement(
						new Pickup(
								tx,ty,Pickup.HAMMER_PICKUP,
								hammerSprites ) );
				break;
			case 2:
				if ( !carry )
					pickups.addElement(
							new Pickup(
									tx,ty,Pickup.LIFE_PICKUP,
									heartSprites ) );
				break;
			default:
				break;
			}
		}
		ds.close();
		// Chooses the sprite set by the parity of the level id.
		if ( id % 2 == 0 )
		{
			playerFrames=fredFrames;
			partnerFrames=wilmaFrames;
		} else
		{
			playerFrames=barneyFrames;
			partnerFrames=bettyFrames;
		}
		// The play area covers the whole canvas above the panel, and the HUD text is anchored just
		// below it.
		clipWidth=canvasWidth;
		clipHeight=( short )( canvasHeight - panelHeight );
		viewX=0;
		viewY=0;
		halfWidth=( short )( clipWidth / 2 );
		halfHeight=( short )( clipHeight / 2 );
		statusX=viewX;
		statusY=(short)( viewY + clipHeight );
		// On a retry, the player restarts on the cell below the start tile. startLevel instead
		// re-places the player a cell above the start after this returns.
		placePlayer( startPos[0] * 16,
				( startPos[1] + 1 ) * 16 );
		System.gc();
		// centerCamera and the scroll methods clamp against the map size in pixels.
		setMapSize( levelMap,pos[0] + tileX,pos[1] +
				tileY );
		System.gc();
		needRepaint=true;
	}
	public void tick()
			throws Exception
	{
		Command cmd;
		Displayable screen;
		// Takes the pending command and clears it under the same lock that commandAction uses, so
		// a command is handled once.
		synchronized ( this )
		{
			cmd=pendingCommand;
			screen=pendingScreen;
			pendingCommand=null;
			pendingScreen=null;
		}
		// A tick that handles a command does nothing else, so the next tick sees the new screen.
		if ( cmd != null )
		{
			handleCommand( cmd,screen );
			return;
		}
		// Star toggles pause: from paused it resumes play and restarts realTime; otherwise
		// pauseGame decides whether pausing applies.
		if ( pauseKey )
		{
			pauseKey=false;
			if ( state == 2 )
			{
				state=1;
				realTime=System.currentTimeMillis();
			} else
				pauseGame();
		}
		// Nothing updates while another screen is current, which freezes play behind the menus.
		if ( !isShown() )
			return;
		// States 3 and 4 are timed waits: 1500 ms after a lost life before resumeOrExit, and 1000
		// ms of ready before play resumes with music id 11.
		switch ( state )
		{
		case 5:
			updateIntro();
			break;
		case 1:
			updateGame();
			break;
		case 6:
			updateOutro();
			break;
		case 3:
			if ( System.currentTimeMillis()
					- realTime >= 0x5dc )
				resumeOrExit();
			break;
		case 4:
			if ( System.currentTimeMillis()
					- realTime >= 0x3e8 )
			{
				playSound( 11,0 );
				state=1;
				realTime=System.currentTimeMillis();
			}
			break;
		case 10:
			updateStoryScroll();
			break;
		case 9:
			updateMapView();
			break;
		case 8:
			updateEnd();
		}
	}
	/**
	 * Frees the level data and lists, then picks the story screen. winLevel has already advanced
	 * level, so after clearing level 0 the odd-level winner image is shown.
	 */
	public void showStory()
			throws Exception
	{
		storyLines=null;
		storyImage=null;
		bgImage=null;
		g3D=null;
		levelMap=( mainMap=( backMap=null ) );
		flyRocks.removeAllElements();
		enemies.removeAllElements();
		effects.removeAllElements();
		popupPoints.removeAllElements();
		pickups.removeAllElements();
		// Only level 0 has scrolling text, wrapped to the canvas width minus a 2-pixel margin on
		// each side.
		if ( level == 0 )
		{
			storyImage=new Sprite( "storystart.png" );
			storyTop=storyImage.height;
			storyLines=wrapText(
					TextTable.getText( 23 ),
					canvasWidth - 4,font );
			// The text starts at the bottom of the screen, because storyTop + storyScroll equals
			// canvasHeight, and scrolls up from there.
			storyScroll=canvasHeight - storyTop;
			storyLine=0;
		} else
		{
			if ( level > 9 )
			{
				playSound( 5,0 );
				storyImage=new Sprite( "storyend.png" );
				endScreen=storyImage;
				showEnd=true;
			} else
			{
				if ( !( level % 2 == 1 ) )
					storyImage=new Sprite( "barneywin.png" );
				else
					storyImage=new Sprite( "flintstonewin.png" );
			}
		}
		// Clearing currentKey stops a key still held from the last level from skipping the story
		// at once.
		currentKey=-1;
		blinkTime=System.currentTimeMillis();
		blinkOn=true;
		state=10;
	}
	/**
	 * The skip prompt toggles every 400 ms (0x190). FIRE skips to the level. Text scrolls 1 px
	 * per tick; once a line height plus 3 px has passed, the first visible line advances and the
	 * offset resets. When lines run out, a skip is forced.
	 */
	public void updateStoryScroll()
	{
		if ( System.currentTimeMillis() - blinkTime >= 0x190 )
		{
			blinkOn=!blinkOn;
			blinkTime=System.currentTimeMillis();
		}
		if ( level > 9 )
		{
			// On the ending screen, any key submits the score to the high score table and sets
			// state -1, which stops further updates.
			if ( currentKey != -1 )
			{
				midlet.highScores.insertScore( score,
						MainCanvas.menuList );
				MainCanvas.menuList.removeCommand( backCmd );
				state=-1;
			}
			repaint();
			serviceRepaints();
		} else
		{
			if ( currentKey == FIRE )
			{
				storyImage=null;
				storyLines=null;
				startLevel();
			} else
			{
				// The winner screens have no text, so only FIRE leaves them.
				if ( storyLines != null )
				{
					if ( storyLine < storyLines.length )
					{
						storyScroll--;
						if ( storyScroll
								<= -( font.getHeight()
										+ 3 ) )
						{
							storyScroll=0;
							storyLine++;
						}
					} else
						currentKey=FIRE;
				}
				repaint();
				serviceRepaints();
			}
		}
	}
	/**
	 * Draws up to 7 lines starting at storyLine, each font height + 3 pixels apart and shifted by
	 * storyScroll, clipped to the area below the image. With a 12-pixel font, lines are 15 pixels
	 * apart and a line leaves the top every 15 ticks.
	 */
	public void drawStory( Graphics g )
	{
		g.setClip( 0,0,canvasWidth,canvasHeight );
		g.setColor( 0 );
		g.fillRect( 0,0,canvasWidth,canvasHeight );
		storyImage.drawTopLeft( g,0,0 );
		if ( storyLines != null )
		{
			g.setClip( 0,storyTop,canvasWidth,
					canvasHeight - storyTop );
			g.setFont( font );
			g.setColor( 0xFFFFFF );
			int last=storyLine + 7;
			if ( last >= storyLines.length )
				last=storyLines.length;
			int ty=storyTop;
			for ( int i=storyLine; i < last; i++ )
			{
				g.drawString( storyLines[i],2,
						ty + storyScroll,Graphics.TOP | Graphics.LEFT );
				ty+=font.getHeight() + 3;
			}
		}
		g.setClip( 0,0,canvasWidth,canvasHeight );
		if ( blinkOn )
			skipText.drawTopLeft( g,0,0 );
	}
	/**
	 * Splits s into lines no wider than width. Each outer pass builds one line; the inner loop
	 * extends it one break at a time until it would overflow or reach a newline. For "ab cd ef"
	 * where "ab cd ef" is too wide but "ab cd" fits, the result is "ab cd" and "ef".
	 */
	public static String[] wrapText( String s,int width,
			Font font )
	{
		Vector lines=new Vector();
		int start=0;
		int length=s.length();
		String line=null;
		do
		{
			int end=start;
			int newline=s.indexOf( '\n',end );
			// newline is found once per line from start, so a break stops at it. The end++ below
			// then skips over the '\n' itself.
			do
			{
				int prevEnd=end;
				String prevLine=line;
				end=nextBreak( s,end );
				if ( newline > -1 && newline < end )
					end=newline;
				line=s.substring( start,end ).trim();
				// When adding the next word overflows, the line falls back to the previous break.
				// If the first word alone is too wide, it is cut to the longest prefix that fits,
				// but kept whole if not even one character fits.
				if ( font.stringWidth( line ) > width )
				{
					if ( prevEnd == start )
					{
						// A single word is too wide: cut it to fit
						for ( int cut=line.length() - 1;
								cut > 0; cut-- )
						{
							String part=line.substring( 0,cut );
							if ( font.stringWidth( part ) <= width )
							{
								end=prevEnd + cut;
								line=part;
								break;
							}
						}
						break;
					}
					end=prevEnd;
					line=prevLine;
					break;
				}
				if ( end == newline )
				{
					end++;
					break;
				}
			} while ( end < length );
			lines.addElement( line );
			start=end;
		} while ( start < length );
		String[] result=new String[lines.size()];
		lines.copyInto( result );
		return result;
	}
	/**
	 * Returns where the next break after from lies. That is one past a wide character at from;
	 * otherwise one past the next space, or the first wide character before that space, or the
	 * string length when no space follows. For "ab cd" from 0, it returns 3.
	 */
	private static int nextBreak( String s,int from )
	{
		if ( isWideChar( s.charAt( from ) ) )
			return from + 1;
		int space;
		while ( true )
		{
			space=s.indexOf( ' ',from );
			if ( space != 0 )
				break;
			from++;
		}
		int end=space;
		if ( end == -1 )
			end=s.length();
		else
			end++;
		for ( int i=from + 1; i < end; i++ )
			if ( isWideChar( s.charAt( i ) ) )
				return i;
		return end;
	}
	// CJK and full-width characters may break a line anywhere
	private static boolean isWideChar( int c )
	{
		if ( c >= 0x2E80 && c < 0xAC00 || c >= 0xF900
				&& c < 0xFB00 || c >= 0xFF00 && c < 0xFFE0 )
			return true;
		return false;
	}
	/**
	 * Builds the mini-map view at 6 pixels per cell and places the marker at the player's cell.
	 * The origin is then positioned by the same centring rule that centerCamera uses.
	 */
	public void openMapView()
	{
		miniMapWidth=(short)( 6 * mapWidth );
		miniMapHeight=(short)( 6 * mapHeight );
		markerX=(short)( ( pos[0] / 16 ) * 6 );
		markerY=(short)( ( pos[1] / 16 ) * 6 );
		// A map that fits is centred. Otherwise the marker is centred, clamped to the edges.
		// Example: a 40-cell map is 240 pixels wide; with a 176-pixel clip (half 88) and the
		// marker at 120, miniMapX becomes 88 − 120 = −32.
		if ( miniMapWidth <= clipWidth )
			miniMapX=( clipWidth - miniMapWidth ) / 2;
		else
		{
			if ( markerX <= halfWidth )
				miniMapX=0;
			else if ( markerX >= miniMapWidth - halfWidth )
				miniMapX=clipWidth - miniMapWidth;
			else
				miniMapX=halfWidth - markerX;
		}
		if ( miniMapHeight <= clipHeight )
			miniMapY=( clipHeight - miniMapHeight ) / 2;
		else
		{
			if ( markerY <= halfHeight )
				miniMapY=0;
			else if ( markerY >= miniMapHeight - halfHeight )
				miniMapY=clipHeight - miniMapHeight;
			else
				miniMapY=halfHeight - markerY;
		}
		state=9;
		repaint();
		serviceRepaints();
	}
	/**
	 * GAME_A returns to play; up, left, right and down pan the map 6 px while it is larger than the
	 * view. The marker blinks every 500 ms (0x1f4). That blink repaints with drawFullMap off, so
	 * only the marker cell is redrawn.
	 */
	public void updateMapView()
	{
		if ( currentKey == GAME_A )
		{
			state=1;
			needRepaint=true;
			currentKey=-1;
			return;
		}
		switch ( currentKey )
		{
		case UP:
			if ( miniMapY < 0 )
			{
				miniMapY+=6;
				if ( miniMapY > 0 )
					miniMapY=0;
				repaint();
				serviceRepaints();
				// Restarting realTime after a pan delays the next marker blink by a full period.
				realTime=System.currentTimeMillis();
			}
			break;
		case LEFT:
			if ( miniMapX < 0 )
			{
				miniMapX+=6;
				if ( miniMapX > 0 )
					miniMapX=0;
				repaint();
				serviceRepaints();
				realTime=System.currentTimeMillis();
			}
			break;
		case RIGHT:
			if ( miniMapX + miniMapWidth > clipWidth )
			{
				miniMapX-=6;
				if ( miniMapX < clipWidth - miniMapWidth )
					miniMapX=clipWidth - miniMapWidth;
				repaint();
				serviceRepaints();
				realTime=System.currentTimeMillis();
			}
			break;
		case DOWN:
			if ( miniMapY + miniMapHeight > clipHeight )
			{
				miniMapY-=6;
				if ( miniMapY < clipHeight - miniMapHeight )
					miniMapY=clipHeight - miniMapHeight;
				repaint();
				serviceRepaints();
				realTime=System.currentTimeMillis();
			}
			break;
		default:
			break;
		}
		if ( System.currentTimeMillis() - realTime >= 0x1f4 )
		{
			drawFullMap=false;
			markerOn=!markerOn;
			repaint();
			serviceRepaints();
			drawFullMap=true;
			realTime=System.currentTimeMillis();
		}
	}
	public void drawMapView( Graphics g )
	{
		if ( drawFullMap )
		{
			// Full redraw: one 6×6 cell per map cell, column by column, then a black border around
			// the whole map.
			int mx=miniMapX;
			g.setClip( viewX,viewY,clipWidth,
					clipHeight );
			for ( int i=0; i < mapWidth; i++ )
			{
				int my=miniMapY;
				for ( int j=0; j < mapHeight; j++ )
				{
					// miniMapCell turns any tile id, including 26 and 27, into one of the 15 small
					// cells.
					smallTileSprites[miniMapCell[levelMap[i][j]]]
							.drawTopLeft(
									g,mx,my );
					my+=6;
				}
				mx+=6;
			}
			g.setColor( 0 );
			g.drawRect( miniMapX,miniMapY,
					miniMapWidth - 1,miniMapHeight
							- 1 );
		}
		// Draws the plain tile-1 cell under the marker first, so the blink-off phase shows an
		// ordinary cell instead of leftover yellow.
		int px=miniMapX + markerX;
		int py=miniMapY + markerY;
		smallTileSprites[miniMapCell[1]].drawTopLeft( g,
				px,py );
		if ( markerOn )
		{
			g.setColor( 0xFFFF00 );
			g.fillRect( px,py,6,6 );
		}
	}
	/**
	 * Redraws the panel and its counters: collectibles, score, lives and time. Clearing
	 * needRepaint at the end means drawWorld repaints the HUD only after something has changed.
	 */
	private void drawHud( Graphics g )
	{
		g.setClip( 0,0,canvasWidth,canvasHeight );
		panel.drawAnchored( g,0,canvasHeight,
				Graphics.LEFT | Graphics.BOTTOM );
		g.setColor( 0 );
		g.drawString( collectibles + "/"
				+ maxCollectibles,statusX + 43,statusY,
				Graphics.TOP | Graphics.LEFT );
		g.drawString( score + "",statusX + 43,statusY
				+ 16,Graphics.TOP | Graphics.LEFT );
		// lives reaches −1 on game over, so the display is floored at 0.
		int l=lives < 0 ? 0 : lives;
		g.drawString( l + "",( statusX + 155 ),( statusY
				+ 2 ),Graphics.TOP | Graphics.LEFT );
		g.drawString( levelTime + "",statusX + 101,
				statusY + 2,Graphics.TOP | Graphics.LEFT );
		needRepaint=false;
	}
	public void updateGame()
	{
		// The timer follows ticks rather than the clock: 20 calls make one second of levelTime,
		// which at the 75 ms loop rate is 1.5 seconds of real time.
		gameTime+=50L;
		if ( currentKey == GAME_A )
		{
			state=9;
			openMapView();
			currentKey=-1;
			return;
		}
		// Falling rocks move before the player, so a rock that lands on the player this tick
		// already triggers the death.
		for ( byte i=0; i < flyRocks.size(); i++ )
		{
			Obstacle rock=(Obstacle)flyRocks.elementAt( i );
			rock.update();
			if ( rock.hitsPlayer() )
				triggerDeath();
		}
		for ( byte i=0; i < effects.size(); i++ )
		{
			Effect fx=(Effect)effects.elementAt( i );
			fx.update();
		}
		// The player updates after rocks and effects, and before the enemies that chase the new
		// position.
		updatePlayer( currentKey );
		for ( byte i=0; i < enemies.size(); i++ )
		{
			MovingSprite m=(MovingSprite)enemies.elementAt( i );
			m.update( pos[0],pos[1] );
			if ( m.touchesPlayer() )
				triggerDeath();
			Obstacle ob=m.findHitBlock();
			if ( ob != null )
			{
				// A block that crushes an enemy counts its kills. Each kill pays kills*15,
				// scaled by 250 in incrementScore, so the second kill by the same block scores
				// more. The timeout enemy pays nothing.
				ob.kills++;
				m.die();
				if ( m != timeoutEnemy )
					addPopup(
							ob.kills * 3 * 5,
							m.pos[0],m.pos[1] );
				needRepaint=true;
			}
		}
		// Removes dead pickups in place. The index does not advance after a removal, because the
		// next element has shifted into that slot.
		byte i=0;
		int n=pickups.size();
		while ( i < n )
		{
			Pickup pickup=(Pickup)pickups.elementAt( i );
			pickup.update();
			if ( !pickup.alive )
			{
				pickups.removeElement( pickup );
				n--;
				continue;
			}
			i++;
		}
		byte k=0;
		int count=popupPoints.size();
		while ( k < count )
		{
			FloatingText p=
					(FloatingText)popupPoints.elementAt( k );
			p.update();
			if ( !p.alive )
			{
				popupPoints.removeElement( p );
				count--;
				continue;
			}
			k++;
		}
		// updatePlayer may have called loseLife, which leaves state 3; the timer, door and redraw
		// below then wait for the next play state.
		if ( state != 1 )
			return;
		// Takes whole seconds off levelTime and keeps the remainder in lastTick. For example, with
		// lastTick 0 and gameTime 2350, levelTime drops by 2 and lastTick becomes 2000.
		if ( levelTime > 0 )
		{
			int diff=(int)( gameTime - lastTick );
			int dt=diff / 1000;
			if ( dt > 0 )
			{
				lastTick=gameTime - diff % 1000;
				levelTime-=dt;
				needRepaint=true;
			}
		}
		// After the timeout enemy exists, an open door closes again while collectibles are still
		// missing and that enemy is higher than the second-to-last row.
		if ( timeoutEnemy != null )
		{
			if ( doorOpen && collectibles < maxCollectibles
					&& timeoutEnemy.pos[1] <= ( mapHeight - 2 ) * 16 )
			{
				doorOpen=false;
				setTile( (byte)18,doorPos[0] / 16,
						doorPos[1] / 16 );
			}
		} else if ( levelTime <= 0 )
		{
			// When time runs out, the door opens with tile 19 and the partner enemy is spawned at
			// the door pixel position. Music id 11 is queued to follow the alarm sound.
			doorOpen=true;
			setTile( (byte)19,doorPos[0] / 16,
					doorPos[1] / 16 );
			enemies.addElement( timeoutEnemy=new MovingSprite(
					doorPos[0],doorPos[1],MovingSprite.PARTNER ) );
			playSound( 10,1 );
			SoundManager.setNext( 11,0 );
		}
		// Repaints the play area together with the panel below it.
		repaint( viewX,viewY,clipWidth,
				clipHeight + panelHeight );
		serviceRepaints();
		// The exact pixel match means the player has to be fully on the door cell, not merely
		// stepping into it.
		if ( doorOpen && pos[0] == doorPos[0]
				&& pos[1] == doorPos[1] )
			winLevel();
	}
	/**
	 * Paint order sets the layering: background colour, tiles, enemies, player, rocks, pickup
	 * effects, pickups, score popups, and then the hammer icons. The HUD is redrawn last, and only
	 * when flagged.
	 */
	public void drawWorld( Graphics g )
	{
		g.setClip( viewX,viewY,
				clipWidth,clipHeight );
		g.setColor( 246,223,212 );
		g.fillRect( viewX,viewY,
				clipWidth,clipHeight );
		drawTileMap( g,0,0 );
		int size=enemies.size();
		for ( int i=0; i < size; i++ )
		{
			MovingSprite m=
					(MovingSprite)enemies.elementAt( i );
			m.paint( g );
		}
		drawPlayer( g );
		int size1=flyRocks.size();
		for ( int i=0; i < size1; i++ )
		{
			Obstacle rock=(Obstacle)flyRocks.elementAt( i );
			flyingRock.drawTopLeft( g,rock.x + drawX,
					rock.y + drawY );
		}
		int size2=effects.size();
		for ( int i=0; i < size2; i++ )
		{
			Effect fx=(Effect)effects.elementAt( i );
			effectSprites[fx.frame].drawTopLeft( g,
					fx.x + drawX,
					fx.y + drawY );
		}
		int size3=pickups.size();
		for ( int i=0; i < size3; i++ )
		{
			Pickup pickup=(Pickup)pickups.elementAt( i );
			pickup.paint( g,drawX,drawY );
		}
		int size4=popupPoints.size();
		for ( int i=0; i < size4; i++ )
		{
			FloatingText p=
					(FloatingText)popupPoints.elementAt( i );
			drawDigitText( g,p.value + "",
					drawX + p.x,
					drawY + p.y );
		}
		// The hammer icons sit at fixed screen positions along the top, 16 pixels apart, and do
		// not scroll with the map.
		int xx=0;
		for ( int i=0; i < swing; i++ )
		{
			hammerSprites[0].drawTopLeft( g,xx,0 );
			xx+=16;
		}
		g.setClip( viewX,viewY,
				clipWidth,clipHeight + panelHeight );
		if ( needRepaint )
			drawHud( g );
	}
	public void updateIntro()
	{
		// Phase 1: after 1500 ms, the in-game menu entry is added and the ready overlay starts a
		// 1000 ms wait in state 4.
		if ( introPhase == 1 )
		{
			if ( System.currentTimeMillis() - realTime
					>= 0x5dc )
			{
				if ( !MainCanvas.menuList.getString( 0 )
						.equals( TextTable.getText( 10 ) ) )
					MainCanvas.menuList.insert( 0,
							TextTable.getText( 10 ),
							MainCanvas.iconExtra );
				state=4;
				showOverlay=true;
				repaint();
				serviceRepaints();
				realTime=System.currentTimeMillis();
				introPhase=0;
			}
		} else
		{
			// Each bar shrinks by 2 per side while the gap grows by 4, so 2 × shutterY +
			// openHeight stays equal to canvasHeight until clamping. A 176-pixel-wide canvas opens
			// fully in 44 ticks.
			shutterX-=2;
			if ( shutterX < 0 )
				shutterX=0;
			shutterY-=2;
			if ( shutterY < 0 )
				shutterY=0;
			openWidth+=4;
			if ( openWidth > canvasWidth )
				openWidth=canvasWidth;
			openHeight+=4;
			if ( openHeight > canvasHeight )
				openHeight=canvasHeight;
			// The walk-in starts only when the side shutters are fully open. tryMove does nothing
			// outside state 1, so this walk changes no collectibles or door.
			if ( shutterX <= 0 )
				updatePlayer( DOWN );
			// The target is one cell below the start, two cells below where startLevel placed the
			// player. pos is snapped to exactly that value before tile 7 is restored.
			if ( pos[1] >= ( startPos[1] + 1 ) * 16 )
			{
				playSound( 6,1 );
				pos[1]=( startPos[1] + 1 ) * 16;
				frameSeq=animFaceDown;
				frameIndex=0;
				setTile( (byte)7,startPos[0],
						startPos[1] );
				repaint();
				serviceRepaints();
				introPhase=1;
				realTime=System.currentTimeMillis();
			} else
			{
				repaint();
				serviceRepaints();
			}
		}
	}
	/**
	 * Opens the shutters fully so that updateOutro can close them, and advances level. A new best
	 * is saved only for levels up to 9.
	 */
	public void winLevel()
	{
		stopSounds();
		playSound( 3,1 );
		if ( MainCanvas.menuList.getString( 0 )
				.equals( TextTable.getText( 10 ) ) )
			MainCanvas.menuList.delete( 0 );
		shutterX=0;
		shutterY=0;
		openWidth=canvasWidth;
		openHeight=canvasHeight;
		level++;
		// bestLevel stops at 9, so the level list never offers the ending index.
		if ( level <= 9 && level > bestLevel )
		{
			bestLevel=(byte)level;
			MainCanvas.saveLevels();
		}
		state=6;
	}
	/**
	 * The player first walks down until their screen y, pos[1] + drawY, reaches the bottom of the
	 * play area. Each tick after that pays one bonus: a remaining hammer gives 7500 points, and
	 * remaining time gives up to 4 seconds for 1000 points. Once the effects and popups have
	 * finished, the shutters close.
	 */
	public void updateOutro()
	{
		if ( pos[1] >= clipHeight - drawY )
		{
			if ( swing > 0 )
			{
				swing--;
				effects.addElement( new Effect( 0,0 ) );
				addPopup( 30,0,16 );
			} else if ( levelTime > 0 )
			{
				// Takes 4 seconds at a time, and takes the last 1–3 seconds in one step so that
				// levelTime ends at exactly 0.
				if ( levelTime > 0 )
					if ( levelTime >= 4 )
					{
						levelTime-=4;
						incrementScore( 4 );
					} else
					{
						incrementScore( levelTime );
						levelTime=0;
					}
			}
			else if ( effects.size() == 0
					&& popupPoints.size() == 0 )
			{
				// Once the shutters are fully closed, showStory moves on to the between-level
				// screen. Any exception from it is dropped.
				if ( openWidth <= 0 )
				{
					try
					{
						showStory();
					} catch ( Exception e )
					{
					}
					return;
				}
				shutterX+=2;
				if ( shutterX > canvasWidth / 2 )
					shutterX=canvasWidth / 2;
				shutterY+=2;
				if ( shutterY > canvasHeight / 2 )
					shutterY=canvasHeight / 2;
				openWidth-=4;
				if ( openWidth < 0 )
					openWidth=0;
				openHeight-=4;
				if ( openHeight < 0 )
					openHeight=0;
			}
		} else
			updatePlayer( DOWN );
		// Effects and popups keep animating here, because updateGame is not running during the
		// outro.
		for ( int i=0; i < effects.size(); i++ )
		{
			Effect fx=
					(Effect)effects.elementAt( i );
			fx.update();
		}
		int i=0;
		int len=popupPoints.size();
		while ( i < len )
		{
			FloatingText p=
					(FloatingText)popupPoints.elementAt( i );
			p.update();
			if ( !p.alive )
			{
				popupPoints.removeElement( p );
				len--;
				continue;
			}
			i++;
		}
		repaint();
		serviceRepaints();
	}
	/**
	 * Draws the world with the HUD forced on, then the level label during the intro, then four
	 * white bars around the open rectangle.
	 */
	public void drawTransition( Graphics g )
	{
		needRepaint=true;
		drawWorld( g );
		if ( state == 5 )
		{
			g.setFont( font );
			g.setColor( 0 );
			String levText=TextTable.getFormattedText(
					22,new String[]{ ( level + 1 ) + "" } );
			int lw=font.stringWidth( levText ) + 6;
			int lh=font.getHeight() + 6;
			int lx=( canvasWidth - lw ) / 2;
			int ly=( clipHeight - lh ) / 2;
			g.setColor( 0xFFFFFF );
			g.fillRect( lx,ly,lw,lh );
			g.setColor( 0 );
			g.drawRect( lx,ly,lw,lh );
			g.drawString( levText,lx + 4,ly + 4,Graphics.TOP | Graphics.LEFT );
		}
		// The bars are the top (height shutterY), the left and right (width shutterX, height
		// openHeight) and the bottom (height shutterY).
		g.setColor( 0xFFFFFF );
		g.setClip( 0,0,canvasWidth,canvasHeight );
		g.fillRect( 0,0,canvasWidth,shutterY );
		g.fillRect( 0,shutterY,shutterX,openHeight );
		g.fillRect( canvasWidth - shutterX,shutterY,
				shutterX,openHeight );
		g.fillRect( 0,canvasHeight - shutterY,
				canvasWidth,shutterY );
	}
	/**
	 * After 2000 ms the end image is loaded and shown. From then on, any key submits the score,
	 * with this canvas as the screen to return to.
	 */
	public void updateEnd()
	{
		if ( showEnd )
		{
			if ( currentKey != -1 )
			{
				midlet.highScores.insertScore( score,
						this );
				state=-1;
			}
		} else
			if ( System.currentTimeMillis() - realTime
					>= 0x7d0 )
		{
			// bgImage and g3D are released before the end image is loaded.
			try
			{
				playSound( 9,1 );
				bgImage=null;
				g3D=null;
				endScreen=new Sprite(
						"storyend.png" );
				showEnd=true;
				currentKey=-1;
				repaint();
				serviceRepaints();
				realTime=System.currentTimeMillis();
			} catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Draws the world, then a centred message: the game-over image when lives is below 0,
	 * otherwise the pause text box in state 2 or the ready image in state 4.
	 */
	public void drawOverlay( Graphics g )
	{
		drawWorld( g );
		String[] tmp=null;
		int items=0;
		if ( lives < 0 )
			gameOverText.drawAnchored( g,
					canvasWidth / 2,viewY + halfHeight,
					Graphics.HCENTER | Graphics.VCENTER );
		else
		{
			switch ( state )
			{
			case 2:
				items=1;
				tmp=new String[1];
				tmp[0]=TextTable.getText( 19 );
				break;
			case 4:
				readyText.drawAnchored( g,
						canvasWidth >> 1,viewY + halfHeight,
						Graphics.HCENTER | Graphics.VCENTER );
				break;
			}
		}
		if ( items > 0 )
		{
			short maxWidth=0;
			short totHeight=0;
			for ( int q=0; q < items; q++ )
			{
				short len=(short)font.stringWidth(
						tmp[q] );
				if ( len > maxWidth )
					maxWidth=len;
				totHeight+=(short)( font.getHeight()
						+ 2 );
			}
			// The box is the widest line plus 4 pixels wide and (font height + 2) per line tall,
			// kept within the canvas and centred.
			maxWidth=(short)( maxWidth + 4 );
			if ( maxWidth >= canvasWidth )
				maxWidth=(short)( canvasWidth - 1 );
			if ( totHeight >= canvasHeight )
				totHeight=( short )( canvasHeight - 1 );
			short rectX=(short)( maxWidth >= canvasWidth ? 0
					: ( canvasWidth - maxWidth ) / 2 );
			short rectY=(short)( totHeight >= canvasHeight
					? 0 : ( canvasHeight - totHeight )
							/ 2 );
			g.setClip( 0,0,canvasWidth,canvasHeight );
			g.setColor( 0xFFFFFF );
			g.fillRect( rectX,rectY,maxWidth,
					totHeight );
			g.setColor( 0 );
			for ( int q=0; q < items; q++ )
				g.drawString( tmp[q],canvasWidth / 2,
						rectY + 2 + font.getHeight() * q,
						Graphics.HCENTER | Graphics.TOP );
			g.drawRect( rectX,rectY,maxWidth,
					totHeight );
			g.setClip( viewX,viewY,clipWidth,
					clipHeight + panelHeight );
		}
	}
	public void paint( Graphics g )
	{
		// The wipe also cancels a pending overlay, so the first frame after a screen change shows
		// the state's normal drawing.
		if ( clearScreen )
		{
			g.setColor( 0xFFFFFF );
			g.fillRect( 0,0,canvasWidth,canvasHeight );
			clearScreen=false;
			showOverlay=false;
		}
		g.setFont( font );
		// The end image takes priority over every state, and nothing else is drawn while it is
		// shown.
		if ( showEnd )
		{
			endScreen.drawTopLeft( g,0,0 );
			return;
		}
		// The overlay is drawn once, on the paint after showOverlay is set. Later paints fall back
		// to the state switch, where states with no case (2, 3, 4) also draw the overlay.
		if ( showOverlay )
		{
			drawOverlay( g );
			showOverlay=false;
		} else
		{
			switch ( state )
			{
			case 5:
			case 6:
				drawTransition( g );
				break;
			case 1:
				drawWorld( g );
				break;
			case 10:
				drawStory( g );
				break;
			case 9:
				drawMapView( g );
				break;
			default:
				drawOverlay( g );
				break;
			}
		}
	}
	/**
	 * Keypad digits are given fixed actions: 2, 4, 6 and 8 for directions, 5 for FIRE and 0 for
	 * the map (GAME_A). Other keys use the platform mapping.
	 */
	public int getGameAction( int keyCode )
	{
		switch ( keyCode )
		{
		case KEY_NUM6:
			return (RIGHT);
		case KEY_NUM4:
			return (LEFT);
		case KEY_NUM8:
			return (DOWN);
		case KEY_NUM2:
			return (UP);
		case KEY_NUM0:
			return (GAME_A);
		case KEY_NUM5:
			return (FIRE);
		default:
			return (super.getGameAction( keyCode ));
		}
	}
	public void keyPressed( int keyCode )
	{
		switch ( keyCode )
		{
		// '*' toggles pause on the next tick.
		case KEY_STAR:
			pauseKey=true;
			break;
		default:
			currentKey=getGameAction( keyCode );
			break;
		}
	}
	public void keyReleased( int keycode )
	{
		// Clears only when the released key maps to the held action. Pressing RIGHT, then LEFT,
		// then releasing RIGHT leaves LEFT active.
		if ( getGameAction( keycode ) == currentKey )
			currentKey=-1;
	}
	/**
	 * Only pauses from the ready or playing state; other states ignore the request.
	 */
	public void pauseGame()
	{
		if ( state != 4 && state != 1 )
			return;
		state=2;
		showOverlay=true;
		repaint();
		realTime=System.currentTimeMillis();
	}
	/**
	 * Enters the 1500 ms wait after which tick calls resumeOrExit. Going from 0 to −1 lives means
	 * game over.
	 */
	public void loseLife()
	{
		state=3;
		lives--;
		showOverlay=true;
		repaint();
		realTime=System.currentTimeMillis();
	}
	/**
	 * On game over, the score goes to the high score table. Otherwise the same level is reloaded
	 * with carry = true and the ready overlay is shown.
	 */
	public void resumeOrExit()
	{
		if ( lives < 0 || state == 8 )
		{
			MainCanvas.menuList.removeCommand( backCmd );
			// The menu is shown only when insertScore returns false; otherwise the high score
			// screen takes over.
			if ( !midlet.highScores.insertScore( score,
					MainCanvas.menuList ) )
			{
				display.setCurrent( MainCanvas.menuList );
			}
			state=-1;
		} else
			try
			{
				if ( !MainCanvas.menuList.getString( 0 )
						.equals( TextTable.getText( 10 ) ) )
					MainCanvas.menuList.insert( 0,
							TextTable.getText( 10 ),
							MainCanvas.iconExtra );
				// Reloads with pickups carried over, so collected items stay gone only if the
				// pickups themselves record it. The map itself is reread from the file.
				loadLevel( level,true );
				state=4;
				showOverlay=true;
				repaint();
				realTime=System.currentTimeMillis();
			} catch ( Exception ex )
			{
				ex.printStackTrace();
				System.out.println( ex.toString() );
			}
	}
	/**
	 * Writes a tile to cell (x, y) and ignores cells outside the map.
	 */
	public void setTile( byte tile,int x,int y )
	{
		if ( x >= 0 && y >= 0 && x < mapWidth
				&& y < mapHeight )
		{
			// Tile 1 means "restore this cell's original tile" from mainMap.
			if ( tile == 1 )
				tile=mainMap[x][y];
			// Ids 26 and 27 change only levelMap, so the cell keeps drawing its previous image
			// while isWalkable sees the new id. For example, setTile(26, x, y) leaves backMap
			// unchanged.
			if ( tile < 26 )
				backMap[x][y]=tile;
			levelMap[x][y]=tile;
		}
	}
	/**
	 * Called when a step from cell (x0, y0) to (x1, y1) completes, or starts into a collectible.
	 * It applies the effect of the entered cell, restores the cell left behind, marks the new one
	 * as tile 26, and lets neighbours fall into the vacated cell.
	 */
	public void tryMove( int x0,int y0,
			int x1,int y1 )
	{
		if ( state != 1 )
			return;
		// A kind 2 cell is cleared to its original tile without any reward.
		if ( isWalkable( (byte)2,x1,y1 ) )
			setTile( (byte)1,x1,y1 );
		else if ( isWalkable( (byte)5,x1,y1 ) )
		{
			setTile( (byte)1,x1,y1 );
			collectibles++;
			effects.addElement(
					new Effect( x1 * 16,y1 * 16 ) );
			if ( collectibles >= maxCollectibles )
			{
				setTile( (byte)19,doorPos[0] / 16,
						doorPos[1] / 16 );
				bulletWait=0;
				bulletFireTime=System.currentTimeMillis();
				doorOpen=true;
				playSound( 1,1 );
			} else
				playSound( 0,1 );
			addPopup( 10,x1 * 16,y1 * 16 );
			needRepaint=true;
		} else
			setTile( (byte)1,x1,y1 );
		// Restores the cell just left, which is tile 26 and therefore kind 0, to its original
		// tile.
		if ( isWalkable( (byte)0,x0,y0 ) )
			setTile( (byte)1,x0,y0 );
		setTile( (byte)26,x1,y1 );
		updateFloor( x0,y0 );
	}
	/**
	 * Repaints the screen area of one map cell.
	 */
	public void refreshTile( int tx,int ty )
	{
		repaint( tx * 16 + drawX,ty * 16 + drawY,16,16 );
	}
	/**
	 * Asks Obstacle.tryFall about the cell above and the cells beside and diagonally above the
	 * vacated cell (x, y), each with the direction leading toward it.
	 */
	public void updateFloor( int x,int y )
	{
		Obstacle.tryFall( x,y - 1,DOWN );
		Obstacle.tryFall( x - 1,y - 1,RIGHT );
		Obstacle.tryFall( x - 1,y,RIGHT );
		Obstacle.tryFall( x + 1,y - 1,LEFT );
		Obstacle.tryFall( x + 1,y,LEFT );
	}
	public static void vibrate( int duration )
	{
		Display.getDisplay( MainMidlet.instance ).vibrate( duration );
	}
	public static void stopSounds()
	{
		SoundManager.stopCurrent();
	}
	/**
	 * The second argument is passed straight through; callers here pass 0 with ids 11 and 5 and 1
	 * with the others.
	 */
	public static void playSound( int id,int volume )
	{
		SoundManager.play( id,volume );
	}
	public static void stopSound( int id )
	{
		SoundManager.stopSound( id );
	}
	/**
	 * Resets movement and animation to standing, facing down, and centres the camera on the middle
	 * of the cell at (x, y).
	 */
	public void placePlayer( int x,int y )
	{
		pos[0]=x;
		pos[1]=y;
		act=0;
		frameIndex=0;
		dir=-1;
		oldDir=DOWN;
		frameSeq=animFaceDown;
		centerCamera( x + tileX,y + tileY );
	}
	/**
	 * First finishes any step in progress by spd pixels. Then, if standing on a cell boundary, it
	 * reads key to start a step, push or swing. For example, moving right from x 32 goes 34, 36, …
	 * 48; at 48 tryMove(2, ty, 3, ty) runs. A step takes 8 ticks.
	 */
	public void updatePlayer( int key )
	{
		byte[] tmp=frameSeq;
		switch ( act )
		{
		case 0:
			// Set while no step between tiles is in progress
			boolean moved=true;
			// dir != −1 means the player is between cells, moving that way.
			switch ( dir )
			{
			case UP:
				// pos is not yet on a cell boundary, so the step continues and nothing new can
				// start this tick.
				if ( pos[1] % 16 != 0 )
				{
					pos[1]-=spd;
					scrollUp( spd );
					tmp=animWalkUp;
					moved=false;
				} else
				{
					int tx=pos[0] / 16;
					int ty=pos[1] / 16;
					// Arriving on a cell calls tryMove with the cell the player came from, which
					// for UP is the one below.
					tryMove( tx,ty + 1,tx,ty );
					dir=-1;
					// With a key still held, the walk sequence stays, so continuous walking does
					// not reset the frame.
					if ( key == -1 )
						tmp=animFaceUp;
				}
				break;
			case LEFT:
				if ( pos[0] % 16 != 0 )
				{
					pos[0]-=spd;
					scrollLeft( spd );
					tmp=animWalkLeft;
					moved=false;
				} else
				{
					int tx=pos[0] / 16;
					int ty=pos[1] / 16;
					tryMove( tx + 1,ty,tx,ty );
					dir=-1;
					if ( key == -1 )
						tmp=animFaceLeft;
				}
				break;
			case RIGHT:
				if ( pos[0] % 16 != 0 )
				{
					pos[0]+=spd;
					scrollRight( spd );
					tmp=animWalkRight;
					moved=false;
				} else
				{
					int tx=pos[0] / 16;
					int ty=pos[1] / 16;
					tryMove( tx - 1,ty,tx,ty );
					dir=-1;
					if ( key == -1 )
						tmp=animFaceRight;
				}
				break;
			case DOWN:
				if ( pos[1] % 16 != 0 )
				{
					pos[1]+=spd;
					scrollDown( spd );
					tmp=animWalkDown;
					moved=false;
				} else
				{
					int tx=pos[0] / 16;
					int ty=pos[1] / 16;
					tryMove( tx,ty - 1,tx,ty );
					dir=-1;
					if ( key == -1 )
						tmp=animFaceDown;
				}
				break;
			default:
				break;
			}
			// moved is true when no step was in progress or one has just finished, so a held key
			// starts the next step in the same tick.
			if ( moved )
			{
				int x=pos[0] / 16;
				int y=pos[1] / 16;
				switch ( key )
				{
				case UP:
					y--;
					if ( isWalkable( (byte)0,x,y ) )
					{
						pos[1]-=spd;
						// A collectible target is not marked 26 in advance, so tryMove still sees
						// kind 5 when the player arrives.
						if ( !isWalkable( (byte)5,x,
								y ) )
							setTile(
									(byte)26,
									x,y );
						scrollUp( spd );
						dir=UP;
						oldDir=UP;
						tmp=animWalkUp;
						break;
					}
					if ( !( dir == UP ) )
					{
						tmp=animFaceUp;
						oldDir=UP;
					}
					break;
				case LEFT:
					x--;
					if ( isWalkable( (byte)0,x,y ) )
					{
						dir=LEFT;
						oldDir=LEFT;
						pos[0]-=spd;
						if ( !isWalkable( (byte)5,x,
								y ) )
							setTile(
									(byte)26,
									x,y );
						scrollLeft( spd );
						tmp=animWalkLeft;
						break;
					} else if
							( isWalkable(
									(byte)1,x - 1,
									y ) && isWalkable(
									(byte)3,x,
									y ) )
					{
						// Pushing is horizontal only: the target must be kind 3 and the cell
						// beyond it kind 1. An Obstacle is created for the target and the player
						// steps into its cell.
						dir=LEFT;
						oldDir=LEFT;
						new Obstacle(
								x,y,LEFT );
						pos[0]-=spd;
						setTile( (byte)26,x,
								y );
						scrollLeft( spd );
						tmp=animWalkLeft;
						break;
					}
					if ( !( dir == LEFT ) )
					{
						tmp=animFaceLeft;
						oldDir=LEFT;
					}
					break;
				case RIGHT:
					x++;
					if ( isWalkable( (byte)0,x,y ) )
					{
						dir=RIGHT;
						oldDir=RIGHT;
						pos[0]+=spd;
						if ( !isWalkable( (byte)5,x,
								y ) )
							setTile(
									(byte)26,
									x,y );
						scrollRight( spd );
						tmp=animWalkRight;
						break;
					} else if
							( isWalkable(
									(byte)1,x + 1,
									y ) && isWalkable(
									(byte)3,x,
									y ) )
					{
						dir=RIGHT;
						oldDir=RIGHT;
						new Obstacle(
								x,y,RIGHT );
						pos[0]+=spd;
						setTile( (byte)26,x,
								y );
						scrollRight( spd );
						tmp=animWalkRight;
						break;
					}
					if ( !( dir == RIGHT ) )
					{
						tmp=animFaceRight;
						oldDir=RIGHT;
					}
					break;
				case DOWN:
					y++;
					if ( isWalkable( (byte)0,x,y ) )
					{
						pos[1]+=spd;
						if ( !isWalkable( (byte)5,x,
								y ) )
							setTile(
									(byte)26,
									x,y );
						scrollDown( spd );
						dir=DOWN;
						oldDir=DOWN;
						tmp=animWalkDown;
						break;
					}
					if ( !( dir == DOWN ) )
					{
						tmp=animFaceDown;
						oldDir=DOWN;
					}
					break;
				// A swing needs a hammer and a kind 3 cell in the facing direction. It restores
				// that cell, shows an effect, and lets neighbours fall into the gap.
				case FIRE:
					if ( swing > 0 )
						switch ( oldDir )
						{
						case UP:
							if ( isWalkable(
									(byte)3,x,
									y - 1 ) )
							{
								setTile(
										(byte)1,x,
										y - 1 );
								effects
										.addElement(
												new Effect( pos[0],
														pos[1] - 16 ) );
								updateFloor(
										x,y - 1 );
								swing--;
								playSound( 8,1 );
							}
							break;
						case LEFT:
							if ( isWalkable(
									(byte)3,x - 1,
									y ) )
							{
								setTile(
										(byte)1,
										x - 1,y );
								effects
										.addElement(
												new Effect( pos[0] - 16,
														pos[1] ) );
								updateFloor(
										x - 1,y );
								swing--;
								playSound( 8,1 );
							}
							break;
						case RIGHT:
							if ( isWalkable(
									(byte)3,x + 1,
									y ) )
							{
								setTile(
										(byte)1,
										x + 1,y );
								effects
										.addElement(
												new Effect( pos[0] + 16,
														pos[1] ) );
								updateFloor(
										x + 1,y );
								swing--;
								playSound( 8,1 );
							}
							break;
						case DOWN:
							if ( isWalkable(
									(byte)3,x,
									y + 1 ) )
							{
								setTile(
										(byte)1,x,
										y + 1 );
								effects
										.addElement(
												new Effect( pos[0],
														pos[1] + 16 ) );
								updateFloor(
										x,y + 1 );
								swing--;
								playSound( 8,1 );
							}
							break;
						default:
							break;
						}
					// Clearing currentKey makes each FIRE press give at most one swing.
					currentKey=-1;
					break;
				default:
					break;
				}
			}
			break;
		// Plays the death frames for 2000 ms and then hands over to loseLife. The early return
		// skips the frame update for that tick.
		case 1:
			if ( System.currentTimeMillis() - actTime
					>= 0x7d0 )
			{
				loseLife();
				return;
			}
			tmp=animDie;
			break;
		default:
			break;
		}
		// A new sequence starts at frame 0. Otherwise the frame advances every 200 ms and wraps at
		// the sequence length.
		if ( tmp != frameSeq )
		{
			frameIndex=0;
			frameSeq=tmp;
		} else
		{
			if ( System.currentTimeMillis() - animTime
					>= 0xc8 )
			{
				frameIndex++;
				if ( frameIndex >= frameSeq.length )
					frameIndex=0;
				animTime=System.currentTimeMillis();
			}
		}
	}
	public void drawPlayer( Graphics g )
	{
		playerFrames[frameSeq[frameIndex]]
				.drawTopLeft( g,
						pos[0] + drawX,
						pos[1] + drawY );
	}
	/**
	 * Starts the death sequence once, since the guard ignores further hits while dying. It also
	 * removes the in-game menu entry, plays sound 2 and vibrates for 250 ms.
	 */
	public void triggerDeath()
	{
		if ( act == 1 )
			return;
		if ( MainCanvas.menuList.getString( 0 )
				.equals( TextTable.getText( 10 ) ) )
			MainCanvas.menuList.delete( 0 );
		frameSeq=animDie;
		act=1;
		animTime=( actTime=System.currentTimeMillis() );
		stopSounds();
		playSound( 2,1 );
		vibrate( 0xfa );
	}
	/**
	 * Stores the map size in pixels.
	 */
	public void setMapSize( byte[][] map,int x,
			int y )
	{
		mapPixelWidth=( map.length * 16 );
		mapPixelHeight=map[0].length * 16;
	}
	/**
	 * Centres the focus point within the play area, clamped so that no space shows beyond the map
	 * edges; a map smaller than the area is centred. For a 480-pixel map, a 176-pixel clip and
	 * half 88: focus 40 gives 0, focus 300 gives −212, and focus 450 gives −304.
	 */
	public void centerCamera( int tx,int ty )
	{
		focusX=tx;
		focusY=ty;
		if ( mapPixelWidth <= clipWidth )
			drawX=( clipWidth - mapPixelWidth ) / 2;
		else
		{
			if ( focusX <= halfWidth )
				drawX=0;
			else if ( focusX >= mapPixelWidth - halfWidth )
				drawX=clipWidth - mapPixelWidth;
			else
				drawX=halfWidth - focusX;
		}
		if ( mapPixelHeight <= clipHeight )
			drawY=( clipHeight - mapPixelHeight ) / 2;
		else
		{
			if ( focusY <= halfHeight )
				drawY=0;
			else if ( focusY >= mapPixelHeight - halfHeight )
				drawY=clipHeight - mapPixelHeight;
			else
				drawY=halfHeight - focusY;
		}
		rightMost=drawX + mapPixelWidth;
		bottomMost=drawY + mapPixelHeight;
	}
	/**
	 * Scrolls only while the map's left edge is off screen. While the focus is within half a view
	 * of the map's right edge, the camera stays pinned to that edge.
	 */
	public void scrollLeft( int step )
	{
		focusX-=step;
		if ( drawX < 0 )
		{
			if ( mapPixelWidth - focusX <= halfWidth )
				return;
			drawX+=step;
			if ( drawX > 0 )
				drawX=0;
			rightMost=drawX + mapPixelWidth;
		}
	}
	/**
	 * Scrolls only while the map's right edge is beyond the play area and the focus has passed the
	 * centre. drawX is clamped so that the map's right edge stops at the clip edge.
	 */
	public void scrollRight( int step )
	{
		focusX+=step;
		if ( rightMost > clipWidth )
		{
			if ( focusX > halfWidth )
			{
				drawX-=step;
				if ( drawX < clipWidth - mapPixelWidth )
					drawX=clipWidth - mapPixelWidth;
				rightMost=drawX + mapPixelWidth;
			}
		}
	}
	public void scrollUp( int step )
	{
		focusY-=step;
		if ( drawY < 0 )
		{
			if ( mapPixelHeight - focusY <= halfHeight )
				return;
			drawY+=step;
			if ( drawY > 0 )
				drawY=0;
			bottomMost=drawY + mapPixelHeight;
		}
	}
	public void scrollDown( int step )
	{
		focusY+=step;
		if ( bottomMost > clipHeight )
		{
			if ( focusY > halfHeight )
			{
				drawY-=step;
				if ( drawY < clipHeight - mapPixelHeight )
					drawY=clipHeight - mapPixelHeight;
				bottomMost=drawY + mapPixelHeight;
			}
		}
	}
	/**
	 * Paints backMap cells from the first visible column and row, plus one extra of each for
	 * partly visible tiles. For example, drawX −212 starts at column 13, drawn at x −4.
	 */
	public void drawTileMap( Graphics g,int x,
			int y )
	{
		byte startX=(byte)( -drawX / 16 );
		byte startY=(byte)( -drawY / 16 );
		if ( startX < 0 )
			startX=0;
		if ( startY < 0 )
			startY=0;
		byte endX=(byte)( startX + clipWidth / 16 + 1 );
		byte endY=(byte)( startY + clipHeight / 16 + 1 );
		if ( endX >= mapWidth )
			endX=(byte)( mapWidth - 1 );
		if ( endY >= mapHeight )
			endY=(byte)( mapHeight - 1 );
		int gx,gy;
		// Java's remainder keeps the sign of drawX, so a negative offset gives the partial shift
		// of the first visible tile.
		if ( drawX < 0 )
			gx=( drawX % 16 + viewX );
		else
			gx=( drawX + viewX );
		if ( drawY < 0 )
			gy=( drawY % 16 + viewY );
		else
			gy=( drawY + viewY );
		for ( int i=startX; i <= endX; i++ )
		{
			int py=gy;
			for ( int j=startY; j <= endY; j++ )
			{
				tileSprites[backMap[i][j]]
						.drawTopLeft( g,gx,py );
				py+=16;
			}
			gx+=16;
		}
	}
	// Reads the resource pack: a table of 32-byte entries
	// (24-byte name, offset, size) followed by the file data
	public static void loadResources()
			throws Exception
	{
		// Runs only once; later calls return at once.
		if ( resourceNames != null )
			return;
		resourceNames=null;
		String resName="/res.pak";
		InputStream is=MainMidlet.instance
				.getClass()
				.getResourceAsStream( resName );
		DataInputStream ds=new DataInputStream( is );
		// The first int is skipped, and the second is the table length in bytes, so the entry
		// count is fileLen / 32.
		ds.readInt();
		int fileLen=ds.readInt();
		resourceNames=new String[fileLen / 32];
		int[] offsets=new int[fileLen / 32];
		int[] sizes=new int[fileLen / 32];
		byte[] tmp=new byte[24];
		int p=0;
		for ( int i=0; p < fileLen; i++ )
		{
			p+=32;
			ds.readFully( tmp );
			resourceNames[i]=new String( tmp ).trim();
			offsets[i]=ds.readInt();
			sizes[i]=ds.readInt();
		}
		// The file data is read back to back in table order, directly after the table.
		resourceData=new byte[resourceNames.length][];
		for ( int i=0; i < resourceNames.length; i++ )
		{
			resourceData[i]=new byte[sizes[i]];
			ds.readFully( resourceData[i] );
		}
		ds.close();
	}
	/**
	 * Linear search by exact name; returns null when the name is absent.
	 */
	public static byte[] findResource(
			String fileName )
	{
		for ( int i=0; i < resourceNames.length; i++ )
		{
			if ( !fileName.equals( resourceNames[i] ) )
				continue;
			return resourceData[i];
		}
		return null;
	}
	/**
	 * A name that is not in the pack makes findResource return null, which the
	 * ByteArrayInputStream constructor rejects with a NullPointerException.
	 */
	public static InputStream openResource(
			String fileName )
			throws Exception
	{
		return new ByteArrayInputStream(
				findResource( fileName ) );
	}
}
