/*
 * A MIDlet that builds the game's shared objects in its constructor, plays two looping MIDI
 * tracks, and routes menu choices and form commands to screens. The constructor loads the players,
 * opens the save store, creates the canvas and the name-entry form, and shows the splash screen.
 * It then sets soundOn from the stored flag. handleSoftKey switches on the canvas's menuState and
 * menuSelection to set screenName, fill the shared PagedTextBox or start a game. commandAction
 * handles Back, Submit and Cancel. Most music changes stop both players before starting one.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class template extends MIDlet implements CommandListener
{
  public  Command        backCommand;
  public  Player menuPlayer;
  public  Player gamePlayer;
  /**
   * Holds the stream of the most recently loaded sound resource; each loadSound call replaces it.
   */
  public  InputStream     in = null;

  /**
   * Gates playSound; the constructor forces it true, then sets it from the save store's flag at
   * the end.
   */
  public boolean soundOn = false;

  public PagedTextBox  textBox;
  public boolean exitPending = false;

  public Display display;
  public GameCanvas gameCanvas;
  public PlayerFighter player;
  public Fighter opponent;
  public SaveStore recordStore;

  /**
   * Name of the active screen; volatile, so a change is visible to other threads.
   */
  public volatile String screenName = "";

  /**
   * Set when the exit item of the main menu is chosen.
   */
  public boolean exitPrompt = false;

  public Form nameForm;
  public Form confirmForm;
  public Form resultForm;
  public TextField nameField;
  public StringItem nameInfo;

  public Command submitCommand;
  public Command cancelCommand;

  /**
   * Empty because all setup, including showing the canvas, happens in the constructor.
   */
  public final void startApp() throws MIDletStateChangeException
  {
  }

  public final void pauseApp()
  {
  }

  /**
   * Clears the canvas's running flag, then closes the store with true; any exception, including
   * one from a null field, is swallowed.
   */
  public final void destroyApp(boolean unconditional)
  {
    try
    {
      gameCanvas.running = false;
      recordStore.close(true);
    }
    catch (Exception e)
    {
    }
  }

  public final void saveSoundState()
  {
    // 0 = sound on, 1 = sound off
    if( soundOn )
    {
        recordStore.soundFlag = 0;
    }
    else
    {
        recordStore.soundFlag = 1;
    }
  }
  public final void loadSounds()
	{
		try
		{
		// Id 0 fills menuPlayer and id 1 gamePlayer; playSound uses the opposite mapping, with 0
		// starting gamePlayer and 1 menuPlayer.
		loadSound("menu.mid",(byte) 0);
		loadSound("ingame.mid",(byte) 1);
		// A loop count of -1 makes both players repeat indefinitely.
		setLoopCount(-1);
		}
		catch (Exception e)
		{
		System.out.println("Exception1:" + e);
		}
	}
	public final void loadSound(String fileName, byte id)
	{
	try
		{
			in = this.getClass().getResourceAsStream(fileName);
			String contentType = getContentType(fileName);
			 switch (id)
                                         {
			case 0:
			menuPlayer = Manager.createPlayer(in, contentType);
			// realize comes before getControl, because an unrealized Player cannot supply its
			// controls.
			menuPlayer.realize();
			VolumeControl vc = (VolumeControl)menuPlayer.getControl("VolumeControl");
			// Sets the volume to 75 on VolumeControl's 0 to 100 scale.
			vc.setLevel(75);
                                               break;
			case 1:
			gamePlayer = Manager.createPlayer(in, contentType);
			gamePlayer.realize();
			VolumeControl vc1 = (VolumeControl)gamePlayer.getControl("VolumeControl");
			vc1.setLevel(75);
			break;

                 }

		}
		catch (Exception e)
		{
		System.out.println("Exception  in sound " + e.toString());
		}
	}
      private static final String getContentType(String fileName)
	{
		String type = null;
		// Chooses the type by file suffix only; an unknown suffix is logged and null is returned.
		if (fileName.endsWith("wav"))
			type = "audio/x-wav";
		else if (fileName.endsWith("jts"))
			type = "audio/x-tone-seq";
		else if (fileName.endsWith("mid"))
			type = "audio/midi";
		else
		{
			System.out.println(
			"Cannot guess content type from URL: "
			+ fileName);
		}
		return type;
	}
	public final void setLoopCount(int loopcount)
	{
		try
		{
			// Both calls share one try, so a failure on menuPlayer leaves gamePlayer's loop count
			// unset; stopSound works the same way.
			menuPlayer.setLoopCount(loopcount);
			gamePlayer.setLoopCount(loopcount);

		}catch (Exception e){System.out.println("Error set loop" + e.toString());}
	}
  public final void playSound(byte id)
	{
	try
		{
			// Does nothing when sound is off, and ids other than 0 and 1 are ignored.
			if(soundOn == true)
			{
				 switch (id)
				 	{
					case 0:
					gamePlayer.prefetch();
					gamePlayer.start();
					break;
					case 1:
					menuPlayer.prefetch();
					menuPlayer.start();
					break;
				 }
			}

		}
		catch (Exception e)
		{
		System.out.println("Error sound" + e.toString());
		}
	}
	public final void stopSound()
	{
	try
		{
			menuPlayer.stop();
			gamePlayer.stop();
		}catch (Exception e){System.out.println("Error stop sound" + e.toString());}
	}


  /**
   * soundOn is first set true and is replaced by the saved flag only after the store has loaded
   * and the canvas is shown.
   */
  public template()
  {
    loadSounds();

    textBox = new PagedTextBox(this);
    recordStore = new SaveStore();
    try
    {
      // open returns the store instance kept from here on; if it throws, the store created just
      // before stays and the error is only logged.
      recordStore = recordStore.open(this);
      recordStore.load();
    }
    catch (Exception e)
    {
      System.out.println("Error record store " + e.toString());
    }

     soundOn = true;
    display = Display.getDisplay(this);
    gameCanvas = new GameCanvas(this);
    gameCanvas.running = true;

    backCommand = new Command("Back", Command.BACK, 1);

    submitCommand = new Command("Submit", Command.BACK, 1);
    // Submit has type BACK and Cancel type OK; the types only guide soft-key placement, since
    // commandAction compares identities.
    cancelCommand = new Command("Cancel", Command.OK, 1);
    nameForm = new Form("");
    // The name input accepts at most 5 characters of any kind.
    nameField = new TextField("Enter Your Name","", 5, TextField.ANY);
    nameInfo = new StringItem( "", "" );
    nameForm.append(nameField);
    nameForm.append(nameInfo);
    nameForm.setCommandListener(this);


    // The splash screen comes first; light 0 is set to level 100.
    screenName = "dis_logo";

    // splash screen lights
    DeviceControl.setLights(0,100) ;
    gameCanvas.loadImages((byte) 0);

   display.setCurrent(gameCanvas);

  
   try
    {
      // Flag 0 means on and any other value means off, matching saveSoundState.
      if (recordStore.soundFlag == 0)
      {
        soundOn = true;
      }
      else  soundOn = false;
    }
    catch (Exception e)
    {
      System.out.println(e);
    }
  }

   /**
    * Menu states: 1 main menu, 2 game-mode choice, 3 ignored, 4 opponent choice, 5 sound setting.
    * Only the first test in states 1 and 2 reads the selection argument; all other tests read
    * gameCanvas.menuSelection.
    */
   public final void handleSoftKey(int selection, int menuState)
  {
    switch (menuState)
    {

      case 1:
        if (selection == 0){
			
          gameCanvas.menuState = 2;

          gameCanvas.menuSelection = 0;

          gameCanvas.repaint();
          return;
        }
        else if( gameCanvas.menuSelection == 1 )
        {
			
          screenName = "instScreen";

           // Help text: hints[0] is laid out to the canvas size minus one pixel, with padding 10
           // and paged scrolling.
           Font textBoxFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                        textBox.setContent(gameCanvas.hints[0],
                                          textBoxFont,
                                          gameCanvas.canvasWidth - 1,
                                          gameCanvas.canvasHeight - 1,
                                          10, "Help", true);
          gameCanvas.repaint();
          return;

        }
		
        else if( gameCanvas.menuSelection == 2 )
        {
          screenName = "abtscreen";
            Font textBoxFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                        textBox.setContent(gameCanvas.hints[1],
                                          textBoxFont,
                                          gameCanvas.canvasWidth - 1,
                                          gameCanvas.canvasHeight - 1,
                                          10, "About", true);
          gameCanvas.repaint();
          return;
        }
		
           else if( gameCanvas.menuSelection == 3 )
          {
           screenName = "scoreCanvas";
          gameCanvas.loadHighScores();
          gameCanvas.repaint();
          return;
          }
          else if( gameCanvas.menuSelection == 5 )
          {
            // Exit does not quit here; it raises exitPrompt and stays on the menu.
            screenName = "menu";
            exitPrompt = true;
            gameCanvas.repaint();
            return;
          }
        else if( gameCanvas.menuSelection == 4 )
        {
          screenName = "menu";
          gameCanvas.menuState = 5;
          // The highlight starts on item 0 when sound is on and on item 1 when it is off.
          if( soundOn ) gameCanvas.menuSelection = 0;
          else if( soundOn == false ) gameCanvas.menuSelection = 1;
          gameCanvas.repaint();
          return;
        }


         break;

      case 2:
        if (selection == 0){
          // Mode 0 starts at once, and the music switches to the in-game track, which is id 0 in
          // playSound.
          gameCanvas.gameMode = 0;
          gameCanvas.menuSelection = 0;
          gameCanvas.resetGame();
          screenName = "canvas";
         stopSound();
          playSound((byte) 0);
          gameCanvas.repaint();
          return;
        }else
        if( gameCanvas.menuSelection == 1 )
        {
          gameCanvas.menuSelection = 0;
          gameCanvas.menuState = 4;
          gameCanvas.repaint();
          return;
        }
        break;

      case 3:
        return;

      case 4:
        // Items 0 to 2 pick that opponent; any other selection keeps the previous selectedOpponent
        // before mode 1 starts.
        if( gameCanvas.menuSelection == 0 )
        {
          gameCanvas.selectedOpponent = 0;
        }
        else if( gameCanvas.menuSelection == 1 )
        {
          gameCanvas.selectedOpponent = 1;
        }
        else if( gameCanvas.menuSelection == 2 )
        {
          gameCanvas.selectedOpponent = 2;
        }

        gameCanvas.gameMode = 1;
        gameCanvas.resetGame();
        screenName = "canvas";
        stopSound();
          playSound((byte) 0);
        gameCanvas.repaint();
        return;

      case 5:
        // Item 0 turns sound off and item 1 turns it on, and the highlight moves to the other
        // item; picking the state already in effect only moves the highlight.
        if( gameCanvas.menuSelection == 0 )
        {
          gameCanvas.menuSelection = 1;
          if( soundOn )
          {
            soundOn = false;

            try
            {
              saveSoundState();
			
                  stopSound();
            }
            catch (Exception e)
            {
              System.out.println("Exception occured while closing ");
              e.printStackTrace();
            }
          }

        }
        else if( gameCanvas.menuSelection == 1 )
        {
          gameCanvas.menuSelection = 0;
          if( !soundOn )
          {
            soundOn = true;
            saveSoundState();
          // Turning sound on starts the menu track without stopping the players first.
          playSound((byte) 1);

          }
        }
        gameCanvas.repaint();
    }
  }

    public final void commandAction(Command c, Displayable d)
  {
    // Back removes the command from whichever result or confirm form is showing and drops both
    // form references before System.gc(). It then returns the canvas to the main menu with the
    // right soft key blocked and its tick count restarted.
    if( c == backCommand )
    {
      if( d == resultForm )
      {
        resultForm.removeCommand(backCommand);
      }
      else if( d == confirmForm )
      {
        confirmForm.removeCommand(backCommand);
      }
      screenName = "menu";
      gameCanvas.menuState = 1;

      stopSound();
       playSound((byte) 1);
       resultForm = null;
      confirmForm = null;
      System.gc();
      gameCanvas.rightSoftBlocked = true;
      gameCanvas.rightSoftBlockedTicks = 0;
      display.setCurrent(gameCanvas);
      return;
    }
    else if ( c == submitCommand )
    {
      // This command detects if user has entered name or not

      if ( nameField.size() <= 0 )
      {
        // An Alert with a FOREVER timeout stays until the user dismisses it, after which the name
        // form shows again.
        Alert a = new Alert ("Alert", "Your Name is blank",null,
                             AlertType.WARNING);
        a.setTimeout(Alert.FOREVER);
        display.setCurrent(a);
      }   
      else
      {
        gameCanvas.roundActive = false;
        String nameString = nameField.getString();
        // Saves the entered name with the canvas's totalScore and shows the score screen; Submit
        // and Cancel are removed from the form.
        recordStore.saveScore( nameString , gameCanvas.totalScore );
        gameCanvas.showScoreIfNew(nameString);
        nameForm.removeCommand(submitCommand);
        nameForm.removeCommand(cancelCommand);
        screenName = "scoreCanvas";
        gameCanvas.rightSoftBlocked = true;
        gameCanvas.rightSoftBlockedTicks = 0;
        gameCanvas.leftSoftBlocked = true;
        gameCanvas.leftSoftBlockedTicks = 0;

        gameCanvas.menuSelection = 0;

        display.setCurrent(gameCanvas);

        stopSound();
       playSound((byte) 1);
      }
      // Cleared in both branches, the blank-name case included.
      gameCanvas.returnAvailable = false;

      return;
    }
    else if ( c == cancelCommand )
    {
      // Cancel ends the round without saving and returns to the main menu with the left soft key
      // blocked.
      screenName = "menu";
      gameCanvas.returnAvailable = false;
      gameCanvas.roundActive = false;
      gameCanvas.menuState = 1;
      gameCanvas.leftSoftBlocked = true;
      gameCanvas.leftSoftBlockedTicks = 0;
      gameCanvas.menuSelection = 0;

      display.setCurrent(gameCanvas);

      stopSound();
       playSound((byte) 1);
    }
  
  }
}
