/*
 * Drives the start-up screens and the main menu that come before play. The constructor loads
 * sprites and icons and restores the music, sound and sleep flags and the best unlocked level from
 * record stores into GameCanvas statics. It then builds the menu list and the settings, help and
 * about forms, and starts a timer whose UpdateTask calls tick every 50 ms. commandAction only
 * stores UI commands; tick takes them, runs handleCommand on the timer's thread, then advances the
 * screen chosen by state. Choosing a level or the first menu item starts the loading wipe, after
 * which the timer is cancelled and the midlet starts the game.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends Canvas implements CommandListener
{

    // current screen: 0 = boot logo, 1 = title, 2 = splash / "any key", 3 = loading wipe
    public byte state;
    public Sprite titleLogo;
    public Sprite anyKeyHint;
    // startup sprites:
    public Sprite bootLogo = null;

    
    // canvas area size
    public short screenHeight;
    public short screenWidth;
    
    /**
     * Added to this canvas; it opens menuList only once menuReady is set.
     */
    public Command cmdMenu = new Command(TextTable.getText(0),
                                         Command.SCREEN, 1);
    public static Command cmdBackToMenu = new Command(
                                         TextTable.getText(9),
                                         Command.BACK, 1);
	/**
	 * Shares the label and BACK type of cmdBackToMenu, so handleCommand tells the two apart by
	 * object identity, not by text.
	 */
	public static Command cmdApply = new Command( // for the settings form:
                                         TextTable.getText(9),
                                         Command.BACK, 1);
	
	// the main menu items:
	public static String[] menuItems =
                              { TextTable.getText(1),
                                TextTable.getText(2),
                                TextTable.getText(3),
                                TextTable.getText(4),
                                TextTable.getText(5),
                                TextTable.getText(6),
                                TextTable.getText(7) };
	/**
	 * handleCommand finds the chosen entry by comparing its text with menuItems, so the array
	 * order fixes each meaning: 0 starts from the first level, 1 level select, 2 high scores, 3
	 * settings, 4 help, 5 about, 6 exit.
	 */
	public static List menuList;
	/**
	 * Gates both cmdMenu and keyPressed; it is cleared once a level is chosen, so input during the
	 * loading wipe cannot reopen the menu.
	 */
	public boolean menuReady = false;
	
	// menus icons:
	public static Image iconExtra;
	public static Image iconLevels;
	public static Image iconScore;
	public static Image iconPlay;
    
	public static Form settingsForm;
	public static Form helpForm;
	public static Form aboutForm;
	public static ChoiceGroup settingsChoices;

	
	/**
	 * Rebuilt each time level select is chosen; tick clears it before the game starts.
	 */
	public List levelList;
    public MainMidlet midlet;
    public UpdateTask updateTask;
    public Timer timer;

    // splash screen image:
    public Sprite splashImage;
    
    // loading-screen wipe offsets
	public short wipeX = 0;
	/**
	 * Both offsets grow by one thirtieth of the screen size per tick while state is 3; paint clips
	 * the splash to the rectangle inset by them.
	 */
	public short wipeY = 0;
    
    // "Any Key" prompt
    private boolean blinkOn = false;
    private long lastBlinkTime; // for the "any key" blinking

    /**
     * The latest command and its source, written by commandAction and taken by tick under the same
     * lock; a second command arriving before the next tick replaces the first.
     */
    public Command lastCommand;
    public Displayable lastDisplayable;

    // time spent in the current screen (ms)
    public long elapsed;
    public long lastFrameTime = 0;
    public boolean firstFrame = true;

    /**
     * Record store errors are caught here and leave the GameCanvas flags and bestLevel as they
     * were.
     */
    public MainCanvas(MainMidlet midlet, boolean mobileEditionInfo) throws Exception
    {
        this.midlet = midlet;
        
        screenHeight = (short)getHeight();
        screenWidth = (short)getWidth();

        // load all sprites:
        splashImage = new Sprite("splash.png");
        anyKeyHint = new Sprite("anykey.png");
        // Begins at the splash screen with its any-key prompt; the boot logo and title states are
        // not entered from here.
        state = 2;
        
        // icons:
        final int menuIconCount = 7;
        Image menuIcons[] = new Image[menuIconCount];
        // icon0.png to icon6.png give the seven menu entries in menuItems order;
        // Image.createImage(Image) makes an immutable copy of each sprite's image.
        for (int i = 0; i < menuIconCount; i++)
        {
            Sprite tmp = new Sprite("icon" + i + ".png");
            menuIcons[i] = Image.createImage(tmp.image);
            tmp = null;
        }
        iconExtra = Image.createImage( (new Sprite("icon10.png")).image );
        // iconLevels is the level-select menu icon and is reused for every entry of the level
        // list.
        iconLevels = menuIcons[1];
        iconScore = menuIcons[2];
        iconPlay = menuIcons[0];
        
        // used for setting choice group:
        final int choiceIconCount = 2;
        Image choiceIcons[] = new Image[choiceIconCount];
        // The two choice icons come from icon7.png and icon8.png, one per settings entry.
        for (int i = 0; i < choiceIconCount; i++)
        {
            Sprite tmp = new Sprite("icon" + (i+menuIconCount) + ".png");
            choiceIcons[i] = Image.createImage( tmp.image );
            tmp = null;
        }
        
        // reclaim any memory I may have used just now:
        System.gc();
        
        // restore settings (from RMS):
        RecordStore rs = null;
        try
        {
            // Opening with create set means a missing store is made; an empty store gets one
            // record, which becomes record ID 1, the ID read on later starts.
            rs = RecordStore.openRecordStore("settings", true);
            byte[] settings;

            // create the record if missing:
            if (rs.getNumRecords() == 0)
            {
                settings = new byte[1];
                // 7 sets bits 1, 2 and 4, so music, sound and the sleep flag all start on.
                settings[0] = 7; // defaults
                rs.addRecord(settings, 0, 1);
            }
            else
            {
                settings = rs.getRecord(1);
            }
            rs.closeRecordStore();
            // Bit 1 is music, bit 2 sound and bit 4 the sleep flag; saveSettings writes the same
            // layout.
            GameCanvas.musicOn = ((settings[0] & 1) == 1);
            GameCanvas.soundOn = ((settings[0] & 2) == 2);
            GameCanvas.sleepFlag = ((settings[0] & 4) == 4);
            
            rs = RecordStore.openRecordStore("levels", true);

            // create the record if missing:
            if (rs.getNumRecords() == 0)
            {
                settings = new byte[1];
                settings[0] = 0; // defaults
                rs.addRecord(settings, 0, 1);
            }
            else
            {
                settings = rs.getRecord(1);
            }
            rs.closeRecordStore();
            // One byte holds the highest unlocked level index, 0 meaning only the first level; it
            // sizes the level list in handleCommand.
            GameCanvas.bestLevel = settings[0];
        }
        catch (Exception e)
        {
            // keep the current settings
            closeStore(rs);
        }
        
        // settings menu:
        settingsForm = new Form(TextTable.getText(4));
        String[] settingsItemText =
                new String[] {
                        TextTable.getText(13),
                        TextTable.getText(14)};
        // MULTIPLE lets music and sound be toggled separately; index 0 is music and 1 is sound, as
        // saveSettings reads them.
        settingsChoices =
                new ChoiceGroup("", ChoiceGroup.MULTIPLE,
                        settingsItemText, choiceIcons);
        settingsChoices.setSelectedIndex(0, GameCanvas.musicOn);
        settingsChoices.setSelectedIndex(1, GameCanvas.soundOn);
        settingsForm.append(settingsChoices);
        settingsForm.addCommand(cmdApply);
        settingsForm.setCommandListener(this);

        // help menu
        helpForm = new Form(TextTable.getText(5));
        helpForm.append(TextTable.getText(11));
        helpForm.addCommand(cmdBackToMenu);
        helpForm.setCommandListener(this);

        // about menu
        aboutForm = new Form(TextTable.getText(6));

        aboutForm.append(TextTable.getText(12));

        aboutForm.addCommand(cmdBackToMenu);
        aboutForm.setCommandListener(this);

        // main menu
        menuList = new List(TextTable.getText(0),
                            List.IMPLICIT, menuItems, menuIcons);
        menuList.setCommandListener( this );
        addCommand(cmdMenu);
        setCommandListener(this);

        // startup timer (will go off every 50ms):
        timer = new Timer();
        updateTask = new UpdateTask(this);
        // First run after 50 ms, then every 50 ms; tick counts each run as 50 ms of elapsed time.
        timer.schedule(updateTask, 50, 50);

        // state was set to 2 above, so the menu is enabled and the sound played as soon as the
        // splash appears.
        if (state == 2)
        {
            menuReady = true;
            GameCanvas.playSound(5, 0);
        }

        // draw the first screen
        repaint();
    }

    // to save settings once a user hits 'back' (in the settings menu)
    public static void saveSettings()
    {
        boolean music = settingsChoices.isSelected(0);
        boolean sound = settingsChoices.isSelected(1);
        
        // Only music and sound are compared, so a change of the sleep flag alone is not written
        // from here.
        if (music == GameCanvas.musicOn && sound == GameCanvas.soundOn)
            return; // don't save if nothing is changed
        
        // The flags change in memory before the write, so they stay in effect for this session
        // even if the store cannot be written.
        GameCanvas.musicOn = music;
        GameCanvas.soundOn = sound;

        // write to record:
        RecordStore rs = null;
        try
        {
            // Deleting and recreating keeps the single record at ID 1, which the constructor
            // reads; deleteRecordStore fails if the store is open or absent, and the catch then
            // leaves the new flags unsaved.
            RecordStore.deleteRecordStore("settings");
            
            rs = RecordStore.openRecordStore("settings", true);

            byte[] settings = { 0 };
            // For example music on, sound off and sleep on give 1 | 4 = 5.
            if (music) settings[0] |= 0x1;
            if (sound) settings[0] |= 0x2;
            if (GameCanvas.sleepFlag) settings[0] |= 0x4;
            rs.addRecord(settings, 0, 1);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            closeStore(rs);
        }
    }
    
    // Closes a store after a failed read or write, or the next delete of the still open store
    // fails.
    static void closeStore(RecordStore rs)
    {
        try
        {
            if (rs != null) rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }
    
    // User commands:
    public synchronized void commandAction(Command command, Displayable s)
    {
        // Only stores the command; handleCommand runs later from tick, so all menu work happens on
        // the timer's thread.
        lastCommand = command;
        lastDisplayable = s;
    }

    /**
     * Called from tick with the command taken from commandAction; each branch either switches the
     * Display or sets state, which later ticks act on.
     */
    public void handleCommand(Command command, Displayable s)
    {
            if (command == cmdMenu)
            {
                    // Before the splash is reached the command is ignored.
                    if (menuReady)
                    {
                    	 Display.getDisplay(midlet).setCurrent( menuList );
                    }

            }
            else if (command == cmdBackToMenu)
            {
            	Display.getDisplay(midlet).setCurrent( menuList );
            }
            else if (command == cmdApply)
            {
            	saveSettings();
                // Gives feedback for the new setting: a vibration when music is now off, otherwise
                // sound 5.
                if (!GameCanvas.musicOn)
                    GameCanvas.vibrate(5);
                else
                    GameCanvas.playSound(5, 0);
                Display.getDisplay(midlet).setCurrent( menuList );
            }
            // select from unlockable levels:
            else if (command == List.SELECT_COMMAND)
            {
                    // which menu?
                    if (s == levelList)
                    {
                        // getSelectedIndex gives -1 when nothing is selected; the canvas is then
                        // shown again on its current screen without starting a level.
                        int selectIndex = levelList.getSelectedIndex();
                        // note: number cannot be above bestLevel (no cheating!)
                        if (selectIndex >= 0)
                        {
                            // The list has bestLevel + 1 entries, so the index is at most
                            // bestLevel and is used directly as the start level.
                            GameCanvas.startMode = (byte)selectIndex;
                            menuReady = false;
                            // State 3 runs the loading wipe; clearing menuReady stops keys and
                            // cmdMenu from leaving it.
                            state = 3;
                        }
                        Display.getDisplay(midlet).setCurrent( this );
                    }
                    // if not a submenu, then item selected is from main menu:
                    else
                    {
                        int selectIndex = menuList.getSelectedIndex();
                        // Matched by text, so if two menuItems texts were equal the first matching
                        // branch would always win.
                        String selectStr = menuList.getString(selectIndex);
                        
                        // start a round:
                        if (selectStr.equals(menuItems[0]))
                        {
                            GameCanvas.startMode = 0;
                            Display.getDisplay(midlet).setCurrent( this );
                            menuReady = false;
                            state = 3;
                        }
                        // level select
                        else if (selectStr.equals(menuItems[1]))
                        {
                            // Example: bestLevel 2 gives three entries, numbered 1 to 3 through
                            // text 22, all with the levels icon.
                            String[] levelStr = new String[GameCanvas.bestLevel+1];
                            Image[] levelImage = new Image[GameCanvas.bestLevel+1];
                            for (int i = 0; i <= GameCanvas.bestLevel; i++)
                            {
                                levelImage[i] = iconLevels;
                                String[] nums = new String[] { "" + (i+1) };
                                levelStr[i] = TextTable.getFormattedText(22, nums);
                            }
                            levelList = new List(TextTable.getText(2),
                                                    List.IMPLICIT, levelStr, levelImage);
                            levelList.addCommand(cmdBackToMenu);
                            levelList.setCommandListener( this );
                            Display.getDisplay(midlet).setCurrent( levelList );
                        }
                        // high scores
                        else if (selectStr.equals(menuItems[2]))
                        {
                            midlet.highScores.show(menuList);
                        }
                        // settings
                        else if (selectStr.equals(menuItems[3]))
                        {
                            Display.getDisplay(midlet).setCurrent( settingsForm );
                        }
                        // help
                        else if (selectStr.equals(menuItems[4]))
                        {
                            Display.getDisplay(midlet).setCurrent(helpForm);
                        }
                        // about
                        else if (selectStr.equals(menuItems[5]))
                        {
                            Display.getDisplay(midlet).setCurrent(aboutForm);
                        }
                        // exit:
                        else if (selectStr.equals(menuItems[6]))
                        {
                            // Stopping the timer first ends further ticks before the midlet shuts
                            // down.
                            timer.cancel();
                            MainMidlet.shutdown();
                        }
                    }
            }
    }

    // user digital keypad input
    public void keyPressed( int key )
    {
        // go to the menu now!
        if (menuReady)
        {
            // Any key leaves the splash for the menu; before menuReady is set, or while loading,
            // key presses do nothing.
            Display.getDisplay(midlet).setCurrent( menuList );
        }
    }
    
    // save levels:
    public static void saveLevels()
    {
        // write to record:
        RecordStore rs = null;
        try
        {
            // As in saveSettings, delete and recreate keep the one record at ID 1; a missing or
            // open store makes the delete fail, and bestLevel is then not saved.
            RecordStore.deleteRecordStore("levels");
            rs = RecordStore.openRecordStore("levels", true);

            byte[] levels = new byte[] { GameCanvas.bestLevel };
            rs.addRecord(levels, 0, 1);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            closeStore(rs);
        }
    }

    // Draw all requested images
    public void paint(Graphics g)
    {
        // Draws only from state, the sprites and the wipe offsets; tick changes these and calls
        // repaint.
        switch(state)
        {
            // boot logo:
            case 0:
            {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
                bootLogo.drawAnchored(g, screenWidth/2, screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
                break;
            }
            
            // title screen:
            case 1:
            {
                Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                g.setFont(f);

                // setting things to white
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // setting things to black
                g.setColor(0x0);
                // Centres the logo plus two font lines vertically, with the text one font line
                // below the logo. Example: height 320, logo 100 and font 20 give top 160 - 70 = 90
                // and the text at 90 + 100 + 20 = 210.
                int top = screenHeight/2 - (titleLogo.height + f.getHeight() * 2)/2;
                titleLogo.drawAnchored(g, screenWidth/2, top,
                        Graphics.HCENTER | Graphics.TOP);
                int loc = top + titleLogo.height + f.getHeight();
                
                g.setFont(f);
                g.drawString(TextTable.getText(24),
                		screenWidth/2, loc, Graphics.HCENTER | Graphics.TOP );
                break;
            }
            
            // splash screen with the "any key" prompt:
            case 2:
            {
                g.setColor(0x0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                splashImage.drawAnchored(g, screenWidth/2, screenHeight/2,
                        Graphics.HCENTER | Graphics.VCENTER);
                // blinkOn toggles every 400 ms in tick, which makes the prompt flash.
                if (blinkOn)
                {
                    anyKeyHint.drawTopLeft(g, 0, 0);
                }
                break;
            }
            
            // draw the loading screen:
            case 3:
            {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, screenWidth, screenHeight);
                
                // first, shrink the splash image towards the centre:
                if (wipeX < screenWidth / 2 && wipeY < screenHeight / 2)
                {
                    // The clip is inset by wipeX on the left and right and by wipeY at the top and
                    // bottom, so the visible splash shrinks evenly toward the centre.
                    g.setClip(wipeX, wipeY, screenWidth - wipeX * 2, screenHeight - wipeY * 2);
                    splashImage.drawTopLeft(g, 0, 0);
                }
                
                // otherwise, when the image is too small, draw the loading text:
                else
                {
                    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                    g.setFont(f);
                    
                    // Widens the clip back to the whole canvas so the centred text is not cut.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0x000000);
                    g.drawString(TextTable.getText(21),
                		screenWidth/2, (screenHeight - f.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP );
                }
                break;
            }

            default:
                break;
        }
    }


        // Called every frame (at most)
    public void tick()
    {
        // first, do any user interface handling:
        Command command;
        Displayable s;
        synchronized (this)
        {
            // take the stored objects, so a command that arrives meanwhile waits for the next tick:
            command = lastCommand;
            s = lastDisplayable;
            lastCommand = null;
            lastDisplayable = null;
        }
        // A tick that handles a command returns without advancing the screen, so the two never
        // happen in the same tick.
        if (command != null)
        {
            // execute the command:
            handleCommand(command, s);
            return;
        }

        // While a menu or form is shown, elapsed and the screen stay frozen.
        if (!isShown()) return;

        // Each tick counts as one 50 ms timer period, not as measured time.
        elapsed += 50;
        
        // Find out which state we're calling a frame update on:
        switch(state)
        {
                case 0:
                {
                    // 1500 ms is 30 ticks.
                    if (elapsed >= 1500)
                    {
                        bootLogo = null;
                        state = 1;
                        repaint();
                        elapsed = 0;
                    }
                    break;
                }
                
                case 1:
                {
                    if (elapsed >= 1500)
                    {
                        titleLogo = null;
                        state = 2;
                        menuReady = true;
                        repaint();
                        GameCanvas.playSound(5, 0);
                    }
                    break;
                }

                // update the 'any key' prompt:
                case 2:
                {
                    // Uses the wall clock rather than elapsed; lastBlinkTime starts at 0, so the
                    // first tick in this state toggles at once, and serviceRepaints makes the
                    // change show before the tick ends.
                    if (System.currentTimeMillis() - lastBlinkTime >= 400)
                    {
                        blinkOn = !blinkOn;
                        lastBlinkTime = System.currentTimeMillis();
                        repaint();
                        serviceRepaints();
                    }
                    break;
                }
                
                // load level:
                case 3:
                {
                    // Example: width 240 steps 8 per tick, so the splash gives way to the text
                    // when wipeX reaches 120 after 15 ticks, and loading ends after 30 ticks,
                    // about 1.5 s.
                    if (wipeX >= screenWidth) // loading done?
                    {
                        GameCanvas.vibrate(5);
                        
                        // release other memory:
                        timer.cancel();
                        // Cancelling from inside the running task lets this run finish but stops
                        // later ones; clearing the splash, list, task and timer lets gc reclaim
                        // them before the game loads.
                        splashImage = null;
                        levelList = null;
                        updateTask = null;
                        timer = null;
                        System.gc();
                        
                        
                        // start the game:
                        midlet.startGame();


                    }
                    else
                    {
                        wipeX += screenWidth / 30;
                        wipeY += screenHeight / 30;
                        repaint();
                    }
                    break;
                }

            default: // should never hit this
                break;
        }

    }
    
    
}
