/*
 * Draws the intro, menu, text, score and fight screens on one full-screen canvas and drives them
 * from a thread started in the constructor. The string app.screenName chooses what paint draws,
 * what run does each pass and how keys are handled. On the fight screen run ticks both fighters
 * and advances roundTimer, picks opponent replies from random rolls and distanceBand, tests
 * contact in checkCollision and scores it in resolveHit, then asks checkRoundOver whether the
 * round has ended. A finished round is written into roundOutcome and the win arrays, and
 * advancePhase with updatePhaseMessages then steps roundPhase through "level", "round", "fight",
 * "result" and "gameover", filling the message lines that drawGame renders. Key callbacks on the
 * UI thread and run on the game thread share these public fields, and resetGame prepares a match
 * by creating app.player and app.opponent and setting roundPhase, which the fight code reads.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**This is the canvas for the game on which entire game activity happens**/
public final class GameCanvas extends FullCanvas implements Runnable
{
	
	/**
	Public members for the Game canvas
	**/
	
	public boolean rightSoftBlocked;
	/**
	 * Counts 150 ms menu passes of run while rightSoftBlocked is set; run clears the block after 4
	 * passes on the menu or 2 on the score screen, and until then keyReleased ignores the right
	 * soft key there.
	 */
	public int rightSoftBlockedTicks;
	/**
	 * While set, a left soft key release on the menu does nothing; run clears it after 4 menu
	 * passes, about 600 ms.
	 */
	public boolean leftSoftBlocked;
	public int leftSoftBlockedTicks;
	/**
	 * Set by checkCollision whenever the opponent's projectile box is in use; resolveHit clears it
	 * on the next applied hit and forces drawOpponentFirst false, so the player is the one who
	 * takes that hit.
	 */
	public boolean hitPending;
	/**
	 * Throttles opponentReact during a fight so it fires only when the counter is a multiple of 6,
	 * and wraps to 0 at 100.
	 */
	public int idleCounter;
	/**
	 * Same throttle as idleCounter, for opponent reactions while the player walks.
	 */
	public int walkCounter;
	/**
	 * Same throttle as idleCounter, for opponent reactions once the player's crouch has reached
	 * its last frame.
	 */
	public int crouchCounter;
	/**
	 * Set when key 2 or UP is pressed on the game screen and cleared on release.
	 */
	public boolean jumpHeld;
	/**
	 * Set by hideNotify and cleared by showNotify, so only a real return from being hidden
	 * restarts the menu music.
	 */
	public boolean hiddenFlag = false;
	public Image copyrightImage;
	/**
	A refernce to the template class which holds a reference to all the canvases
	Further the Template class has a 1-1 inheritance relationship with the MIDlet class
	**/
	public template app;
        
	/**
	 * updatePhaseMessages only moves from result stage 2 to stage 3 when this reaches 2;
	 * nextOpponent and a campaign resetGame set it back to 0.
	 */
	public byte playerWins; // Rounds won before the round timer reached 500
	/**
	 * The fixed layout size: clips, centering and camera limits use these values rather than the
	 * real canvas size.
	 */
	public int designWidth = 176;
	public int designHeight = 208;
	public Thread gameThread = null;
	public boolean gameOver;
	public boolean running = true;
	/**
	 * run performs fight ticks only while this is true; hideNotify and the left soft key clear it,
	 * and releasing key 5 on the game screen sets it again.
	 */
	public volatile boolean roundActive; // False while the game is paused
	/**
	 * Set when the menu is opened from a game that can still be resumed; it makes the menu show
	 * "Return" on the right soft key and lets that key go back to the game.
	 */
	public boolean returnAvailable = false;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Index of the highlighted entry within the current menu page; LEFT and RIGHT releases move it
	 * with wrap-around.
	 */
	public int menuSelection = 0;
	/**
	 * One-based page number; menu page N uses menuEntries[N - 1] and menuItemCounts[N - 1], and
	 * the right soft key walks back from pages 2, 4 and 5.
	 */
	public int menuState = 1;
	/**
	 * Kept in step with the label table in drawMenu; a mismatch would let menuSelection index past
	 * a page's labels.
	 */
	public byte menuItemCounts[] = { 6, 2, 1, 3, 2 }; // Number of entries on each menu page
	public Image pixelImage;
	public Image splashImage;
	/**
	 * Read once when the canvas is built, so the intro and sound screens use the size reported at
	 * that moment.
	 */
	public int canvasHeight = getHeight();
	public int canvasWidth = getWidth();
	/**
	 * World-to-screen offset; checkCollision subtracts it from world positions to get screen
	 * boxes, and resetGame and nextOpponent put it back at 120, 26.
	 */
	public short cameraX, cameraY;
	/**
	 * Width in pixels of the loading bar fill; each logo paint adds 4, so 23 paints take it from 0
	 * to 88, and the paint that finds it at 87 or more moves on to the sound prompt.
	 */
	public int loadProgress = 0;
	/**
	 * drawHud shows (900 - roundTimer) / 10 as the clock, so 0 ticks shows 90 and 895 ticks shows
	 * 0.
	 */
	public short roundTimer; // Ticks elapsed in the current round, capped at 900
	/**
	 * Mode 1 is the single quick match against selectedOpponent; mode 0 is the campaign that
	 * chains opponents through nextOpponent.
	 */
	public byte gameMode; // Scores are only counted when this is 0
	/**
	 * One slot per round, written at index roundNumber - 2: 0 means the player won on time or by
	 * 25 hits after tick 500, 1 means the opponent won, 2 means the player reached 25 hits before
	 * tick 500.
	 */
	public byte roundOutcome[] = { 0, 0, 0 };
	public boolean upPressed, downPressed; // Set when the menu selection moves, so the arrows blink
	/**
	 * Advanced by run every menu pass while the matching flag is set; after two passes the flag is
	 * cleared and the frame goes back to 0.
	 */
	public byte upBlinkFrame, downBlinkFrame;
	/**
	 * Marker per round won, drawn as icons in drawHud; filled in order at index playerWinCount.
	 */
	public byte playerRoundWins[] = { 0, 0, 0 };
	/**
	 * Starts at -1 and is incremented before being used as an index, so the first win fills slot
	 * 0.
	 */
	public byte playerWinCount;
	public byte opponentRoundWins[] = { 0, 0, 0 };
	public byte opponentWinCount;
	/**
	 * Name of the player's current move, set by performMove, resolveHit and the key handlers; most
	 * logic tests it against literals such as "stand", "walk" and "jump".
	 */
	public String playerAction = "";
	public String opponentAction = "";
	/**
	 * "vd" marks a round won by the player; otherwise it holds the title chosen for the opponent
	 * in checkRoundOver.
	 */
	public String roundWinner = "";
	/**
	 * Filled by advancePhase and updatePhaseMessages and laid out by drawGame according to
	 * messageStyle.
	 */
	public String messageLine1 = "";
	public String messageLine2 = "";
	public String messageLine3 = "";
	/**
	 * Extra lines used only by the score breakdown layout, messageStyle 5.
	 */
	public String statLine1 = "";
	public String statLine2 = "";
	public String statLine3 = "";
	public String roundPhase;
	/**
	 * Set by checkCollision when the player's box touches the opponent's and passed to resolveHit
	 * every tick; resetGame clears it.
	 */
	public boolean hitLanded;
	/**
	 * resolveHit applies a hit only while this is false and sets it when it does; resetGame clears
	 * it.
	 */
	public boolean refaceDone;
	public boolean guardHeld;
	/**
	 * While set and the walk animation has reached its last frame, run restarts the walk at frame
	 * 1 so holding the key keeps walking.
	 */
	public boolean walkHeld;
	/**
	 * 1 for key 4 or LEFT and 3 for key 6 or RIGHT; run compares it with the player's facing to
	 * tell stepping back from stepping forward.
	 */
	public byte walkDirection;
	/**
	 * Scratch value written by updateCamera; it is cast to byte, so it holds distances from -128
	 * to 127.
	 */
	public byte overlapDistance;
	/**
	 * The move number last started from a key; run passes it to opponentReact so the opponent
	 * answers that move.
	 */
	public byte lastKeyAction;
	/**
	 * Margin in pixels that updateCamera keeps between a fighter and the screen edge.
	 */
	public byte fighterHalfWidth;
	/**
	 * When set, leaving the game with the left soft key does not offer "Return", and the quick
	 * match game over sets it.
	 */
	public boolean noHighScore;
	public int totalScore;
	/**
	 * Counts how often the victory jump has been started; run starts it only at 0.
	 */
	public byte initialJumpDone;
	/**
	 * Ticks the player has spent standing; after more than 3 run resets it and lets the opponent
	 * act on its own.
	 */
	public byte idleFrames;
	/**
	 * Result of checkRoundOver for the current tick; run stops the normal fight tick once it is
	 * true.
	 */
	public boolean roundEnded;
	/**
	 * 3 close, 2 near, 1 mid, 5 far, and 0 after resetGame until updateDistanceBand first runs.
	 */
	public byte distanceBand;
	public boolean actionChanged;
	/**
	 * Lets checkRoundOver record a round result once: it writes outcome and markers only while
	 * this is true, then clears it until advancePhase sets it again.
	 */
	public boolean roundResultPending;
	/**
	 * True while a phase banner or result screen is shown; run then advances phases instead of
	 * running the fight tick.
	 */
	public boolean phaseShowing;
	/**
	 * Set at game over after the final opponent is beaten; run then plays the victory jump and
	 * drawGame shows the victory box.
	 */
	public boolean victoryShown;
	/**
	 * keyPressed ignores all input while set; run sets it during phases, checkRoundOver sets it at
	 * round end, and advancePhase clears it once the fight starts.
	 */
	public boolean inputLocked;
	/**
	 * While set, the campaign branches of advancePhase and updatePhaseMessages leave the phase and
	 * messages unchanged, and updateCamera stops following the opponent.
	 */
	public boolean sceneLocked;
	public boolean continueAllowed;
	/**
	 * Selects the drawGame layout: 1 single line, 2 round title, 3 three-line box, 4 no-high-score
	 * box, 5 score breakdown, 6 bare "Fight!" text.
	 */
	public byte messageStyle;
	/**
	 * During the "level" and "round" banners it is 1 to 3 and picks the round title; starting the
	 * fight raises it, so round N is fought and scored with the value N + 1.
	 */
	public byte roundNumber;
	/**
	 * Quick match choice from the menu: 0, 1 and 2 load opponent ids 2, 3 and 1.
	 */
	public byte selectedOpponent;
	/**
	 * Controls both drawing order and who takes a hit: drawGame draws the opponent first when
	 * true, and resolveHit then treats the opponent as the fighter hit.
	 */
	public boolean drawOpponentFirst;
	/**
	 * Counts phase ticks up to 20; advancePhase changes phase at 20 and restarts at 3, or 0 for
	 * "result", and drawGame shows banners only above 3.
	 */
	public byte phaseTimer;
	/**
	 * Result screen step in the campaign: 0 win or lose line, 1 bonus breakdown, 2 breakdown with
	 * total, 3 final; checkRoundOver resets it to 0.
	 */
	public byte resultStage;
	public short knockoutBonus;
	public short doubleKoBonus;
	public short timeBonus;
	public short healthBonus;
	public int roundScore;
	/**
	 * -1 means no hit will be scored, 0 scores one hit and 1 scores two; opponentIdleAction also
	 * sets 2, which resolveHit treats like -1.
	 */
	public byte hitStrength;
	public Image rangerImage;
	public Image backgroundImage;
	public Image blurImage;
	public Image hudImage;
	public Image digitsImage; //Image carrying all possible numerical figures
	public Image disLogoImage;
	public Random random = new Random();
	/**
	 * Direction for an opponent walk chosen by the reaction code, using the same 1 and 3 values as
	 * walkDirection.
	 */
	public byte pendingWalkDirection;
	/**
	 * Point at the record store's own arrays, so sorting them in drawHighScores reorders the
	 * stored table too.
	 */
	public String highScoreNames[];
	public int highScoreValues[];
	/**
	 * Set by showScoreIfNew when the just-entered name and score are found in the table;
	 * loadHighScores clears it.
	 */
	public boolean scoresLoaded = false;
	public String hints[] = new String[10];
	/**
	 * The thread starts before the hints are read, so run is already looping on app.screenName
	 * while loadTextLines fills hints on the calling thread.
	 */
	public GameCanvas(template a)
	{
		
		app = a;
		gameThread = new Thread(this);
		gameThread.start();
		
		loadTextLines("hint.txt",hints);
	}
	
	/**
	 * Reads the resource one byte at a time, collects characters up to each newline and stores one
	 * line per array slot, stopping when a line starts with '#'. Any exception, such as a missing
	 * resource or more lines than the array holds, is caught and printed, leaving later slots as
	 * they were.
	 */
	public final void loadTextLines(String fileName,String[] textLines)// text lines up to the '#' marker are loaded into the array
	{
		// ch starts as 0, so that character is the first one added to the first line, which is why
		// slot 0 drops its first character.
		int ch = 0, i = 0;
		String str = "";
		InputStream is = getClass().getResourceAsStream("/" + fileName);
		try
		{
			while (((char)ch) != '#')
			{
				str = "";
				while (((char) ch) != '\n')
				{
					str = str + ((char)ch);
					ch = is.read();
				}
				// Every stored line loses the character before its newline, so a line "Tip"
				// followed by CR and LF is stored as "Tip".
				if (((char) ch) == '\n')
				{
					// the first line also carries the leading placeholder character
					if (i == 0)
						textLines[i] = str.substring(1, str.length() - 1);
					else
						textLines[i] = str.substring(0, str.length() - 1);
					
					i++;
					ch = is.read();
				}
			}
			is.close();
		}
		catch (Exception e)
		{
			System.out.println("read string exception" + e);
		}
		// Requests a collection to recover the many short strings built by the concatenation
		// above.
		System.gc();
	}
	
	/**
	 * nextInt() % bound lies between -(bound - 1) and bound - 1, and Math.abs folds it into 0 to
	 * bound - 1; for example -13 % 6 is -1, giving 1. A bound of 0 throws ArithmeticException.
	 */
	public final int randomInt(int bound)
	{
		return (Math.abs(random.nextInt() % bound));
	}
	
	/**
	 * After the canvas was hidden, returning to the menu, score, about or help screen restarts
	 * menu music if sound is on; returning to the game only clears the flag and leaves the game
	 * paused until key 5 is released.
	 */
	public final void showNotify()
	{
		if((app.screenName == "menu" || app.screenName == "scoreCanvas" || app.screenName == "abtscreen" || app.screenName == "instScreen") && hiddenFlag)
		{
			hiddenFlag = false;
			if(app.soundOn)
				app.playSound((byte)1);	
		}
		else if(app.screenName == "canvas" && hiddenFlag)
			hiddenFlag = false;	
			
	}
	
	/**
	 * Stops sound and pauses a running game; roundPhase is read only when the screen is "canvas",
	 * where resetGame has already set it, and a finished game is left active so its game over
	 * screen stays as it is.
	 */
	public final void hideNotify()
	{   
		app.stopSound();
		if(app.screenName.equals("canvas") && !(roundPhase.equals("gameover")))
			roundActive = false;
		hiddenFlag = true;
	}
	
	/**
	 * Group 0 loads the intro and menu images, and group 1 the background, HUD and digit strip
	 * used in a fight. The null checks keep images already loaded, and group 0 ignores load errors
	 * while group 1 prints them.
	 */
	public final void loadImages(byte i)
	{
		switch (i)
		{
			case 0:
				try
				{
					copyrightImage = Image.createImage("/copy.png");
					pixelImage = Image.createImage("/px.png");
					disLogoImage = Image.createImage("/dis_logo.png");
					splashImage = Image.createImage("/splash.png");
					blurImage = Image.createImage("/blur.png");
					if(rangerImage == null)
						rangerImage = Image.createImage("/red-rangersprite.png");
				}
				catch (Exception e)
				{
				}
			break;
			
			case 1:
				try
				{
					if(backgroundImage == null)
						backgroundImage = Image.createImage("/bg.png");
					if(hudImage == null)
						hudImage = Image.createImage("/interface.png");
					if(digitsImage == null)
						digitsImage = Image.createImage("/numbers.png");					
				}
				
				catch (Exception e)
				{
					System.out.println("Exception in the loading od images one" + e);
				}
			break;
			
		}
	}
	/**
	 * Sets up a new match: clears round records and input state, loads fight images, builds new
	 * fighter objects, then in the campaign picks the first opponent, or in quick match loads the
	 * chosen one. Ends by marking the round active and resetting the player.
	 */
	public final void resetGame() // Clear all variables for a restart
	{
		rightSoftBlocked = false;
		leftSoftBlocked = false;
		rightSoftBlockedTicks = 0;
		leftSoftBlockedTicks = 0;
		jumpHeld = false;
		hitPending = false;
		for (byte i = 0; i < roundOutcome.length; i++)
		{
			roundOutcome[i] = 0;
		}
		for (byte i = 0; i < playerRoundWins.length; i++)
		{
			playerRoundWins[i] = 0;
		}
		for (byte i = 0; i < opponentRoundWins.length; i++)
		{
			opponentRoundWins[i] = 0;
		}
		// -1 so the first recorded win is stored at index 0 after the pre-increment in
		// checkRoundOver.
		playerWinCount = -1;
		opponentWinCount = -1;
		// drawHud and drawNumber need the background, HUD and digit images, so they are loaded
		// before any fight frame is painted.
		loadImages((byte) 1);
		repaint();
		serviceRepaints();
		// Fresh fighter objects replace any left from an earlier match.
		app.player = new PlayerFighter(app);
		app.opponent = new Fighter(app);
		cameraX = 120;
		cameraY = 26;
		overlapDistance = 0;
		walkDirection = 1;
		fighterHalfWidth = 10;
		walkHeld = false;
		gameOver = false;
		noHighScore = false;
		totalScore = 0;
		initialJumpDone = 0;
		hitLanded = false;
		playerAction = "";
		opponentAction = "";
		idleFrames = 0;
		guardHeld = false;
		roundEnded = false;
		refaceDone = false;
		lastKeyAction = 0;
		distanceBand = 0;
		actionChanged = true;
		roundResultPending = true;
		phaseShowing = true;
		roundPhase = "level";
		roundNumber = 1;
		roundWinner = "";
		victoryShown = false;
		// In the campaign opponentId is set to 0 so nextOpponent starts the chain, then one
		// advancePhase call begins the level banner.
		if (gameMode == 0)
		{
			playerWins = 0;
			app.opponent.opponentId = 0;
			app.player.maxPower = 100;
			nextOpponent();
			advancePhase();
		}
		else if (gameMode == 1)
		{
			app.player.maxPower = 100;
			// Menu order maps to opponent ids as 0 to 2, 1 to 3 and 2 to 1.
			if (selectedOpponent == 0)
			{
				app.opponent.loadOpponent((byte) 2);
			}
			else if (selectedOpponent == 1)
			{
				app.opponent.loadOpponent((byte) 3);
			}
			else if (selectedOpponent == 2)
			{
				app.opponent.loadOpponent((byte) 1);
			}
		}
		messageLine1 = "";
		messageLine2 = "";
		messageLine3 = "";
		statLine1 = "";
		statLine2 = "";
		statLine3 = "";
		// Lets run start fight ticks, first through the level banner since phaseShowing is true.
		roundActive = true;
		app.player.reset();
	}
	
	// Prepares the match against the next opponent in the campaign order
	public final void nextOpponent()
	{
		// The chain of opponent ids is 0 to 2 to 3 to 1; when the current id is 1 no branch
		// matches and the same opponent stays loaded. Round records and win counts are cleared,
		// and roundActive is held false while the opponent loads, then set true.
		randomInt(6);
		for (byte i = 0; i < roundOutcome.length; i++)
		{
			roundOutcome[i] = 0;
		}
		for (byte i = 0; i < playerRoundWins.length; i++)
		{
			playerRoundWins[i] = 0;
		}
		for (byte i = 0; i < opponentRoundWins.length; i++)
		{
			opponentRoundWins[i] = 0;
		}
		roundActive = false;
		playerWins = 0;
		playerWinCount = -1;
		opponentWinCount = -1;
		// Each branch also restarts the banners at "level" and round 1 and lets the next round
		// result be recorded.
		if (app.opponent.opponentId == 0)
		{
			roundPhase = "level";
			roundResultPending = true;
			roundNumber = 1;
			app.opponent.loadOpponent((byte) 2);
		}
		else if (app.opponent.opponentId == 2)
		{
			roundPhase = "level";
			roundResultPending = true;
			roundNumber = 1;
			app.opponent.loadOpponent((byte) 3);
		}
		else if (app.opponent.opponentId == 3)
		{
			roundPhase = "level";
			roundResultPending = true;
			roundNumber = 1;
			app.opponent.loadOpponent((byte) 1);
		}
		app.player.reset();
		idleFrames = 0;
		cameraX = 120;
		cameraY = 26;
		roundActive = true;
		roundEnded = false;
	}
	
	// Steps through the level / round / fight / result / gameover phases
	public final void advancePhase()
	{
		// Called by run on every tick while phaseShowing is true. The first ticks only count
		// phaseTimer up to 20 and refresh the messages; the tick that finds 20 moves roundPhase on
		// and restarts the count, so a banner lasts 17 ticks after the first.
		if (phaseTimer < 20)
		{
			phaseTimer++;
			updatePhaseMessages();
		}
		else
		{
			// Quick match: no opponent chain, so a decided match or the last round ends in
			// "gameover".
			if (gameMode == 1)
			{
				if (roundPhase.equals("level"))
				{
					roundPhase = "round";
				}
				else if (roundPhase.equals("round"))
				{
					// The fight phase keeps roundPhase "fight" once combat starts; checkRoundOver
					// later replaces it with "result".
					roundPhase = "fight";
				}
				else if (roundPhase.equals("fight"))
				{
					// roundNumber is 1 to 3 here, so the fight runs with it raised to 2 to 4, and
					// roundTimer restarts for the new round.
					if (roundNumber < 4)
					{
						roundNumber++;
						roundTimer = 0;
						phaseShowing = false;
						updatePhaseMessages();
					}
					else
					{
						// Reached only if roundNumber is already 4, which restarts the banners at
						// "level".
						roundNumber = 0;
						roundPhase = "level";
						phaseShowing = false;
					}
				}
				else if (roundPhase.equals("result"))
				{
					// In the result phase roundNumber is 2, 3 or 4 after rounds 1, 2 and 3.
					if (roundNumber < 4)
					{
						// Fighters are reset and the opponent reloaded before any next round
						// except after round 2 when the outcome pair is (0,0), (2,2), (2,0) or
						// (0,2); those pairs are left as they are here.
						if (roundNumber != 3 || roundNumber == 3 && roundOutcome[0] == 0 && roundOutcome[1] == 1
								|| roundNumber == 3 && roundOutcome[0] == 1 && roundOutcome[1] == 0
								|| roundNumber == 3 && roundOutcome[0] == 1 && roundOutcome[1] == 1
								|| roundNumber == 3 && roundOutcome[0] == 2 && roundOutcome[1] == 1
								|| roundNumber == 3 && roundOutcome[0] == 1 && roundOutcome[1] == 2)
						{
							byte opponentId = app.opponent.opponentId;
							app.player.reset();
							app.opponent.loadOpponent(opponentId);
						}
						if (!isMatchDecided())
						{
							roundPhase = "round";
						}
						else
						{
							roundPhase = "gameover";
						}
						// After round 2 an outcome pair of (2,2) or (1,1) ends the quick match
						// without a third round.
						if (roundNumber == 3 && (roundOutcome[0] == 2 && roundOutcome[1] == 2 || roundOutcome[0] == 1 && roundOutcome[1] == 1))
						{
							roundPhase = "gameover";
						}
						roundResultPending = true;
					}
					else if (isMatchDecided())
					{
						roundPhase = "gameover";
					}
					else
					{
						roundPhase = "gameover";
					}
				}
				else if (roundPhase.equals("gameover"))
				{
					// Quick match game over: no high score entry, so noHighScore keeps the menu
					// from offering a return.
					messageStyle = 1;
					messageLine1 = "Game Over.";
					gameOver = true;
					noHighScore = true;
				}
			}
			else
			{
				// Nokia DeviceControl call that sets the display light to level 100 on every
				// campaign phase change.
				DeviceControl.setLights(0, 100);
				if (!sceneLocked)
				{
					if (roundPhase.equals("level"))
					{
						roundPhase = "round";
					}
					else if (roundPhase.equals("round"))
					{
						roundPhase = "fight";
					}
					else if (roundPhase.equals("fight"))
					{
						if (roundNumber < 4)
						{
							roundNumber++;
							roundTimer = 0;
							phaseShowing = false;
							updatePhaseMessages();
						}
						else
						{
							roundNumber = 0;
							roundPhase = "level";
							phaseShowing = false;
						}
					}
					else if (roundPhase.equals("result"))
					{
						if (roundNumber < 4)
						{
							// True only after round 2 (roundNumber 3) with outcome pairs (0,0),
							// (1,1) or (2,2); every other result, including after round 1, takes
							// the else branch that reloads both fighters for another round.
							if (roundNumber == 3 && (roundNumber != 3 || roundOutcome[0] != 0 || roundOutcome[1] != 1)
									&& (roundNumber != 3 || roundOutcome[0] != 1 || roundOutcome[1] != 0)
									&& (roundNumber != 3 || roundOutcome[0] != 2 || roundOutcome[1] != 1)
									&& (roundNumber != 3 || roundOutcome[0] != 1 || roundOutcome[1] != 2)
									&& (roundNumber != 3 || roundOutcome[0] != 2 || roundOutcome[1] != 0)
									&& (roundNumber != 3 || roundOutcome[0] != 0 || roundOutcome[1] != 2))
							{
								// Two player wins after round 2, by early KO (2,2) or otherwise
								// (0,0), move on to the next opponent, or end the game if the last
								// opponent, id 1, was beaten.
								if (roundNumber == 3 && roundOutcome[0] == 2 && roundOutcome[1] == 2)
								{
									if (app.opponent.opponentId != 1)
									{
										nextOpponent();
									}
									else
									{
										roundPhase = "gameover";
									}
								}
								else if (roundNumber == 3 && roundOutcome[0] == 0 && roundOutcome[1] == 0)
								{
									if (app.opponent.opponentId != 1)
									{
										nextOpponent();
									}
									else
									{
										roundPhase = "gameover";
									}
								}
								else if (!isMatchDecided())
								{
									roundPhase = "round";
								}
								else
								{
									roundPhase = "gameover";
								}
							}
							else
							{
								// Another round against the same opponent: the player is reset and
								// the current id is reloaded to restore the opponent.
								app.player.reset();
								if (app.opponent.opponentId == 2)
								{
									app.opponent.loadOpponent((byte) 2);
								}
								else if (app.opponent.opponentId == 1)
								{
									app.opponent.loadOpponent((byte) 1);
								}
								else if (app.opponent.opponentId == 3)
								{
									app.opponent.loadOpponent((byte) 3);
								}
								roundPhase = "round";
							}
							roundResultPending = true;
						}
						else if (isMatchDecided())
						{
							roundPhase = "gameover";
						}
						else if (app.opponent.opponentId != 1)
						{
							nextOpponent();
						}
						else
						{
							roundPhase = "gameover";
						}
					}
					// Game over messages: a player win over the final opponent starts the victory
					// sequence, a high total asks for key 5 to enter a name, and anything else
					// says no high score.
					if (roundPhase.equals("gameover"))
					{
						if (roundWinner == "vd" && app.opponent.opponentId == 1)
						{
							if (!continueAllowed)
							{
								victoryShown = true;
							}
							phaseShowing = false;
						}
						else if (totalScore > 0 && app.recordStore.isHighScore(totalScore))
						{
							messageStyle = 3;
							messageLine1 = "Game Over.";
							messageLine2 = "Press 5";
							messageLine3 = "to continue";
							gameOver = true;
						}
						else
						{
							messageStyle = 4;
							messageLine1 = "Game Over.";
							messageLine2 = "You haven't made";
							messageLine3 = "a high score";
							gameOver = true;
							noHighScore = true;
						}
					}
				}
			}
			// "result" restarts at 0 so the result screen gets a full 20 ticks; other phases
			// restart at 3, skipping the ticks in which drawGame hides the banner.
			if (roundPhase == "result")
			{
				phaseTimer = 0;
			}
			else
			{
				phaseTimer = 3;
			}
		}
		// Releases input once the fight has started and the banners are gone.
		if (!phaseShowing && (roundPhase == "fight" || roundPhase == "training_gained_health"))
		{
			inputLocked = false;
		}
	}
	
	// Fills the message lines shown for the current phase
	public final void updatePhaseMessages()
	{
		// Fills messageStyle and the message lines for the current phase and repaints. In the
		// fight phase the lines stay empty until tick 7, show "Fight!" until tick 10, and at tick
		// 11 jump phaseTimer to 20 so the next advancePhase starts combat.
		if (gameMode == 1)
		{
			if (roundPhase == "result")
			{
				messageStyle = 1;
				// roundNumber - 2 indexes the round just fought; 1 there means the opponent won
				// it.
				if (roundOutcome[roundNumber - 2] == 1)
				{
					messageLine1 = "You Lose";
				}
				else
				{
					messageLine1 = "You Win";
				}
			}
			else if (roundPhase == "level")
			{
				messageStyle = 3;
				messageLine1 = "Power Ranger";
				messageLine2 = "V/S";
				if (app.opponent.opponentId == 2)
				{
					messageLine3 = "Zurgane";
				}
				else if (app.opponent.opponentId == 3)
				{
					messageLine3 = "Zeltrax";
				}
				else if (app.opponent.opponentId == 1)
				{
					messageLine3 = "Mesogog";
				}
			}
			else if (roundPhase == "round")
			{
				messageStyle = 2;
				if (roundNumber == 1)
				{
					messageLine1 = "Round";
					messageLine2 = "One";
				}
				else if (roundNumber == 2)
				{
					messageLine1 = "Round";
					messageLine2 = "Two";
				}
				else if (roundNumber == 3)
				{
					messageLine1 = "Round";
					messageLine2 = "Three";
				}
			}
			else if (roundPhase == "fight")
			{
				messageStyle = 6;
				if (phaseTimer < 7)
				{
					messageLine1 = "";
				}
				else if (phaseTimer <= 10)
				{
					messageLine1 = "Fight!";
				}
				else if (phaseTimer > 10)
				{
					phaseTimer = 20;
				}
			}
		}
		else if (!sceneLocked)
		{
			// Campaign result screen in stages: stage 0 shows the win or loss line, a win then
			// restarts phaseTimer at 0 for stage 1 with the bonus breakdown, then at 4 for stage 2
			// which adds the total.
			if (roundPhase == "result")
			{
				if (resultStage == 0)
				{
					messageStyle = 1;
					if (roundOutcome[roundNumber - 2] == 1)
					{
						messageLine1 = "You Lose";
						// A loss jumps to stage 3 at tick 19, so the next tick at 20 ends the
						// result phase.
						if (phaseTimer == 19)
						{
							resultStage = 3;
						}
					}
					else
					{
						messageLine1 = "You Win";
						if (phaseTimer >= 19)
						{
							phaseTimer = 0;
							resultStage = 1;
						}
					}
				}
				else if (resultStage == 1)
				{
					messageStyle = 5;
					messageLine1 = "Time X 10  : " + timeBonus;
					messageLine2 = "Health X 5 : " + healthBonus;
					messageLine3 = "Knockout   : " + knockoutBonus;
					statLine1 = "Double KO  : " + doubleKoBonus;
					statLine2 = "Score      : " + roundScore;
					statLine3 = "";
					if (phaseTimer >= 19)
					{
						phaseTimer = 4;
						resultStage = 2;
					}
				}
				else if (resultStage == 2)
				{
					messageStyle = 5;
					messageLine1 = "Time X 10  : " + timeBonus;
					messageLine2 = "Health X 5 : " + healthBonus;
					messageLine3 = "Knockout   : " + knockoutBonus;
					statLine1 = "Double KO  : " + doubleKoBonus;
					statLine2 = "Score      : " + roundScore;
					statLine3 = "Total      : " + totalScore;
					// The total screen moves to stage 3 only when playerWins is 2; otherwise
					// phaseTimer reaches 20 and advancePhase leaves the result phase.
					if (phaseTimer >= 19 && playerWins == 2)
					{
						phaseTimer = 4;
						resultStage = 3;
					}
				}
			}
			else if (roundPhase == "level")
			{
				messageStyle = 3;
				messageLine1 = "Power Ranger";
				messageLine2 = "V/S";
				if (app.opponent.opponentId == 2)
				{
					messageLine3 = "Zurgane";
				}
				else if (app.opponent.opponentId == 3)
				{
					messageLine3 = "Zeltrax";
				}
				else if (app.opponent.opponentId == 1)
				{
					messageLine3 = "Mesogog";
				}
			}
			else if (roundPhase == "round")
			{
				messageStyle = 2;
				if (roundNumber == 1)
				{
					messageLine1 = "Round";
					messageLine2 = "One";
				}
				else if (roundNumber == 2)
				{
					messageLine1 = "Round";
					messageLine2 = "Two";
				}
				else if (roundNumber == 3)
				{
					messageLine1 = "Round";
					messageLine2 = "Three";
				}
			}
			else if (roundPhase == "fight")
			{
				messageStyle = 6;
				if (phaseTimer < 7)
				{
					messageLine1 = "";
				}
				else if (phaseTimer <= 10)
				{
					messageLine1 = "Fight!";
				}
				else if (phaseTimer > 10)
				{
					phaseTimer = 20;
				}
			}
		}
		repaint();
	}
	
	/**
	 * Draws one menu page: the splash image as background, soft key labels or the exit prompt, the
	 * current entry centred at y 175, and arrow marks beside it. It drops the intro logo images so
	 * they can be collected, and rebuilds the label table on each paint.
	 */
	public final void drawMenu(Graphics graphics)
	{
		pixelImage = null;
		disLogoImage = null;
		// Rows follow menuState - 1 and each row length has to match menuItemCounts.
		String[][] menuEntries = { { "New Game", "Help", "About", "High Scores", "Settings", "Exit" }, { "Campaign", "Quick Match" },
				{ "Van Damme" }, { "Zurgane", "Zeltrax", "Mesogog" }, { "Sound: On", "Sound: Off" } };
		if (menuState < 6)
		{
			int selection = this.menuSelection;
			String[] entries = menuEntries[menuState - 1];
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, designWidth, designHeight);
			graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The exit prompt replaces the soft key labels with Yes on the left and No on the
			// right.
			if (app.exitPrompt)
			{
				Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
				graphics.setFont(largeFont);
				graphics.setClip(0, 0, designWidth, designHeight);
				byte boxX = (byte) (designWidth / 2 - font.stringWidth("want to exit?") / 2);
				byte boxY = (byte) (designHeight / 2 - (font.getHeight() * 3 + 10) / 2);
				graphics.setColor(2, 13, 56);
				graphics.fillRoundRect(boxX - 15, boxY - 14, largeFont.stringWidth("want to exit?") + 6,
						largeFont.getHeight() * 2 + 10 + 6, 8, 8);
				graphics.setColor(204, 153, 68);
				graphics.drawRoundRect(boxX - 15, boxY - 14, largeFont.stringWidth("want to exit?") + 6,
						largeFont.getHeight() * 2 + 10 + 6, 8, 8);
				graphics.drawString("Do you", (byte) (designWidth / 2 - largeFont.stringWidth("Do you") / 2), boxY, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("want to exit?", (byte) (designWidth / 2 - largeFont.stringWidth("want to exit?") / 2) + 3,
						boxY + 14, Graphics.TOP | Graphics.LEFT);
				graphics.setFont(font);
				graphics.drawString("Yes", 2, getHeight() - 13, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("No", getWidth() - font.stringWidth("No") - 2, getHeight() - 13, Graphics.TOP | Graphics.LEFT);
			}
			else if (menuState == 1 && !app.exitPrompt)
			{
				graphics.setFont(font);
				graphics.setColor(204, 153, 68);
				graphics.drawString("Select", 2, getHeight() - 13, Graphics.TOP | Graphics.LEFT);
				// "Return" appears only when a game can be resumed; the right soft key then goes
				// back to it.
				if (returnAvailable)
				{
					graphics.drawString("Return", getWidth() - font.stringWidth("Return") - 2, getHeight() - 13, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if (menuState != 1 && !app.exitPrompt)
			{
				graphics.setFont(font);
				graphics.setColor(204, 153, 68);
				graphics.drawString("Back", getWidth() - font.stringWidth("Back") - 2, getHeight() - 13, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("Select", 2, getHeight() - 13, Graphics.TOP | Graphics.LEFT);
			}
			graphics.setFont(font);
			graphics.setColor(204, 153, 68);
			// Centres the label on the 176 px layout; a label 60 px wide gives x 88 - 30 = 58.
			byte textX = (byte) (designWidth / 2 - font.stringWidth("" + entries[selection]) / 2);
			graphics.drawString("" + entries[selection], textX, 175, Graphics.TOP | Graphics.LEFT);
			// arrows blink by covering them with the blur strip on alternate frames
			if (downPressed && menuState != 5 && downBlinkFrame % 2 == 0)
			{
				for (byte i = 0; i < 5; i++)
				{
					graphics.fillRect(35 - i + 10, 178 + i, 1, 8 - 2 * i);
				}
				graphics.setClip(45, 175, 81, 13);
				graphics.drawImage(blurImage, 45, 175, Graphics.TOP | Graphics.LEFT);
			}
			if (upPressed && menuState != 5 && upBlinkFrame % 2 == 0)
			{
				for (byte i = 0; i < 5; i++)
				{
					graphics.fillRect(137 + i - 10, 178 + i, 1, 8 - 2 * i);
				}
				graphics.setClip(45, 175, 81, 13);
				graphics.drawImage(blurImage, 45, 175, Graphics.TOP | Graphics.LEFT);
			}
			// The settings page, menuState 5, has no arrows.
			if (menuState != 5)
			{
				for (byte i = 0; i < 5; i++)
				{
					graphics.fillRect(137 + i - 10, 178 + i, 1, 8 - 2 * i);
				}
				for (byte i = 0; i < 5; i++)
				{
					graphics.fillRect(35 - i + 10, 178 + i, 1, 8 - 2 * i);
				}
			}
		}
	}
	
	/**
	 * Chooses the drawing routine from app.screenName; the three intro names go to
	 * drawIntroScreens, and any other name draws nothing.
	 */
	public final void paint(Graphics graphics)
	{
		if (app.screenName == "canvas")
		{
			drawGame(graphics);
			return;
		}
		if (app.screenName != "splash" && app.screenName != "logo" && app.screenName != "dis_logo")
		{
			if (app.screenName == "menu")
			{
				drawMenu(graphics);
				return;
			}
			if (app.screenName == "abtscreen")
			{
				drawAbout(graphics);
				return;
			}
			if (app.screenName == "instScreen")
			{
				drawInstructions(graphics);
				return;
			}
			if (app.screenName == "scoreCanvas")
			{
				drawHighScores(graphics);
				return;
			}
			if (app.screenName == "sound_screen")
			{
				drawSoundPrompt(graphics);
			}
			return;
		}
		drawIntroScreens(graphics);
	}
	
	public final void drawAbout(Graphics graphics)
	{
		// Draws the scrolling text box; UP and DOWN in keyPressed scroll it.
		app.textBox.paint(graphics, 0, 0, Graphics.LEFT, Graphics.HCENTER, 2644480, 15968004);
		graphics.setColor(255, 255, 255);
		graphics.drawString("Back", getWidth() - font.stringWidth("Back") - 2, getHeight() - 9 - 3 - 11, Graphics.TOP | Graphics.LEFT);
	}
	
	public final void drawInstructions(Graphics graphics)
	{
		app.textBox.paint(graphics, 0, 0, Graphics.LEFT, Graphics.HCENTER, 2644480, 15968004);
		graphics.setColor(255, 255, 255);
		graphics.drawString("Back", getWidth() - font.stringWidth("Back") - 2, getHeight() - 9 - 3 - 11, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * The logo screen both draws and advances the loading bar: each paint adds 4 to loadProgress,
	 * and once it reaches 87 or more the paint itself switches to the sound prompt and repaints.
	 */
	public final void drawIntroScreens(Graphics graphics)
	{
		if (app.screenName == "dis_logo")
		{
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, designWidth, designHeight);
			graphics.drawImage(disLogoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (app.screenName == "splash")
		{
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, designWidth, designHeight);
			graphics.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(copyrightImage, canvasWidth >> 1, canvasHeight - 2, Graphics.HCENTER | Graphics.BOTTOM);
			return;
		}
		if (app.screenName == "logo")
		{
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, getWidth(), getHeight());
			int logoX = getWidth() / 2 - pixelImage.getWidth() / 2;
			int logoY = getHeight() / 2 - pixelImage.getHeight() / 2;
			graphics.drawImage(pixelImage, logoX, logoY, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0, 0, 0);
			// The bar is centred with a 94 px outer frame and a second frame 1 px outside it.
			int barX = canvasWidth / 2 - 47;
			int barY = canvasHeight - 30;
			graphics.drawRect(barX, barY, 94, 7);
			graphics.drawRect(barX - 1, barY - 1, 96, 9);
			graphics.setColor(0, 119, 255);
			if (loadProgress < 87)
			{
				graphics.fillRect(barX + 1, barY + 1, loadProgress, 6);
				loadProgress += 4;
				return;
			}
			graphics.fillRect(barX + 1, barY + 1, loadProgress, 6);
			app.screenName = "sound_screen";
			repaint();
		}
	}
	
	/**
	 * Left soft key chooses Yes and turns sound on, the right one chooses No; keyReleased handles
	 * both and moves to the splash screen.
	 */
	public final void drawSoundPrompt(Graphics graphics)
	{
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		graphics.setFont(largeFont);
		int boxX = canvasWidth / 2 - largeFont.stringWidth(" Activate Sounds ? ") / 2;
		int boxY = canvasHeight / 2 - largeFont.getHeight() * 4 / 2;
		graphics.setColor(0, 0, 0);
		graphics.fillRoundRect(boxX + 3, boxY, largeFont.stringWidth(" Activate Sounds?") + 6, largeFont.getHeight() * 2, 8, 8);
		graphics.setColor(255, 255, 255);
		graphics.drawRoundRect(boxX + 3, boxY, largeFont.stringWidth(" Activate Sounds?") + 6, largeFont.getHeight() * 2, 8, 8);
		int centerX = canvasWidth / 2;
		graphics.setColor(255, 255, 255);
		graphics.drawString(" Activate Sounds?", centerX - 2, boxY + largeFont.getHeight() - 4, Graphics.HCENTER | Graphics.TOP);
		graphics.setColor(255, 255, 255);
		graphics.drawString("Yes", 4, canvasHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("No", canvasWidth - 2, canvasHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	/**
	 * Shows up to five names with scores, highest first, or "NO SCORES EXIST" when the first slot
	 * is empty. highScoreNames has to be set by loadHighScores or showScoreIfNew before this
	 * screen paints.
	 */
	public final void drawHighScores(Graphics graphics)
	{
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
		graphics.setColor(0, 55, 157);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(0, 0, 66);
		graphics.fillRect(0, 0, getWidth(), 20);
		graphics.setColor(255, 255, 255);
		graphics.drawString("High Score", (byte) (getWidth() / 2 - font.stringWidth("High Score") / 2) - 4, 1, Graphics.TOP | Graphics.LEFT);
		byte count = 0;
		graphics.setFont(font);
		if (highScoreNames[0] == null)
		{
			graphics.drawString("NO SCORES EXIST", (byte) (getWidth() / 2 - font.stringWidth("NO SCORES EXIST") / 2),
					(byte) (getHeight() / 2 - font.getHeight() / 2), Graphics.TOP | Graphics.LEFT);
		}
		// Counts the filled slots up to the first null, stopping at 5 without reading past the
		// table; names a, b, null give a count of 2.
		while (highScoreNames[count] != null && ++count != 5)
		{
		}
		// sort the filled entries by score, highest first
		for (int i = 0; i < count - 1; i++)
		{
			for (int j = i + 1; j < count; j++)
			{
				// Swaps the shared record store arrays in place, keeping each name with its score.
				if (highScoreValues[j] > highScoreValues[i])
				{
					int score = highScoreValues[i];
					highScoreValues[i] = highScoreValues[j];
					highScoreValues[j] = score;
					String name = highScoreNames[i];
					highScoreNames[i] = highScoreNames[j];
					highScoreNames[j] = name;
				}
			}
		}
		// Each filled row is drawn 16 px below the last, with the first row at y 35.
		byte rowY = 25;
		for (byte i = 0; i < 5; i++)
		{
			if (highScoreNames[i] != null)
			{
				graphics.drawString(highScoreNames[i], 40, rowY + 10, Graphics.TOP | Graphics.LEFT);
				graphics.drawString(":  ", 95, rowY + 10, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("" + highScoreValues[i], 105, rowY + 10, Graphics.TOP | Graphics.LEFT);
				rowY += 16;
			}
		}
		graphics.drawString("Back", getWidth() - font.stringWidth("Back") - 2, getHeight() - 13, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Paints a fight frame in layers: background and HUD, the power bar once the fight is running,
	 * then either the victory scene, the two fighters, or the phase banner, and last the pause box
	 * so it sits on top.
	 */
	public final void drawGame(Graphics graphics)
	{
		graphics.setFont(font);
		drawHud(graphics);
		if (!phaseShowing)
		{
			drawPowerBar(graphics);
		}
		graphics.setFont(font);
		// Victory sequence: the box appears once the jump animation is past frame 1, and only the
		// player is drawn.
		if (!phaseShowing && victoryShown && roundActive)
		{
			if (playerAction == "jump" && app.player.frameIndex > 1)
			{
				byte boxX = (byte) (designWidth / 2 - font.stringWidth("to Continue") / 2);
				byte boxY = (byte) (designHeight / 2 - (font.getHeight() * 3 + 10) / 2 + 5 + 10);
				graphics.setColor(87, 87, 87);
				graphics.fillRoundRect(boxX - 3, boxY - 6, font.stringWidth("to Continue") + 6, font.getHeight() * 3 + 10 + 8, 8, 8);
				graphics.setColor(0, 0, 0);
				graphics.drawRoundRect(boxX - 3, boxY - 6, font.stringWidth("to Continue") + 6, font.getHeight() * 3 + 10 + 8, 8, 8);
				graphics.setColor(255, 255, 0);
				graphics.drawString("Victory!!!", (byte) (designWidth / 2 - font.stringWidth("Victory!!!") / 2) + 1, boxY, Graphics.TOP | Graphics.LEFT);
				graphics.drawString("Press 5", (byte) (designWidth / 2 - font.stringWidth("Press 5") / 2) + 1,
						boxY + 5 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
				graphics.drawString("to continue", (byte) (designWidth / 2 - font.stringWidth("to continue") / 2) + 1,
						boxY + 9 + font.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
			}
			app.player.draw(graphics);
		}
		else if (!phaseShowing && !gameOver)
		{
			// The fighter drawn second appears on top; drawOpponentFirst is set by the reaction
			// and hit code.
			if (drawOpponentFirst)
			{
				app.opponent.draw(graphics);
				app.player.draw(graphics);
			}
			else
			{
				app.player.draw(graphics);
				app.opponent.draw(graphics);
			}
		}
		else if (phaseShowing && roundActive)
		{
			if (roundPhase.equals("result") || roundPhase.equals("fight"))
			{
				app.opponent.draw(graphics);
				app.player.draw(graphics);
			}
			if (roundPhase.equals("result"))
			{
				app.opponent.draw(graphics);
				app.player.draw(graphics);
			}
			// Banners stay hidden for the first ticks of a phase, while phaseTimer is 3 or less,
			// unless the game is over.
			if (phaseTimer > 3 || gameOver)
			{
				graphics.setClip(0, 0, designWidth, designHeight);
				switch (messageStyle)
				{
					case 1:
					{
						// Plain medium font for other one-line messages; "You Win" and "You Lose"
						// use the bold font below.
						if (messageLine1 != "You Win" && messageLine1 != "You Lose")
						{
							byte boxX = (byte) (designWidth / 2 - font.stringWidth(messageLine1) / 2);
							byte boxY = (byte) (designHeight / 2 - (font.getHeight() * 1 + 10) / 2 + 5 + 10);
							graphics.setColor(87, 87, 87);
							graphics.fillRoundRect(boxX - 3, boxY - 6, font.stringWidth(messageLine1) + 6, font.getHeight() + 8, 8, 8);
							graphics.setColor(0, 0, 0);
							graphics.drawRoundRect(boxX - 3, boxY - 6, font.stringWidth(messageLine1) + 6, font.getHeight() + 8, 8, 8);
							graphics.setColor(255, 255, 0);
							byte textX = (byte) (designWidth / 2 - font.stringWidth(messageLine1) / 2);
							graphics.drawString(messageLine1, textX + 1, boxY - 1, Graphics.TOP | Graphics.LEFT);
							break;
						}
						Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
						graphics.setFont(boldFont);
						byte boxX = (byte) (designWidth / 2 - boldFont.stringWidth(messageLine1) / 2);
						byte boxY = (byte) (designHeight / 2 - (boldFont.getHeight() * 1 + 10) / 2 + 5 + 10);
						graphics.setColor(87, 87, 87);
						graphics.fillRoundRect(boxX - 3, boxY - 6, boldFont.stringWidth(messageLine1) + 6, boldFont.getHeight() + 8, 8, 8);
						graphics.setColor(0, 0, 0);
						graphics.drawRoundRect(boxX - 3, boxY - 6, boldFont.stringWidth(messageLine1) + 6, boldFont.getHeight() + 8, 8, 8);
						graphics.setColor(255, 255, 0);
						byte textX = (byte) (designWidth / 2 - boldFont.stringWidth(messageLine1) / 2);
						graphics.drawString(messageLine1, textX + 1, boxY - 1, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 2:
					{
						byte boxX = (byte) (designWidth / 2 - font.stringWidth(messageLine1) / 2);
						byte boxY = (byte) (designHeight / 2 - (font.getHeight() * 3 + 10) / 2 + 5 + 10);
						graphics.setColor(87, 87, 87);
						graphics.fillRoundRect(boxX - 3, boxY - 6, font.stringWidth(messageLine1) + 6,
								font.getHeight() * 2 + 10 + 6, 8, 8);
						graphics.setColor(0, 0, 0);
						graphics.drawRoundRect(boxX - 3, boxY - 6, font.stringWidth(messageLine1) + 6,
								font.getHeight() * 2 + 10 + 6, 8, 8);
						graphics.setColor(255, 255, 0);
						byte textX = (byte) (designWidth / 2 - font.stringWidth(messageLine1) / 2);
						graphics.drawString(messageLine1, textX + 1, boxY, Graphics.TOP | Graphics.LEFT);
						byte secondX = (byte) (designWidth / 2 - font.stringWidth(messageLine2) / 2);
						graphics.drawString(messageLine2, secondX + 1, boxY + 5 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 3:
						// Style 3 is used both for the opponent announcement and for the high
						// score game over, told apart by messageLine1.
						if (messageLine1 == "Power Ranger")
						{
							byte boxX = (byte) (designWidth / 2 - font.stringWidth("Power Ranger") / 2);
							byte boxY = (byte) (designHeight / 2 - (font.getHeight() * 4 + 10) / 2 + 5 + 10);
							graphics.setColor(87, 87, 87);
							graphics.fillRoundRect(boxX - 3, boxY - 6, font.stringWidth("Power Ranger") + 6,
									font.getHeight() * 3 + 10 + 8, 8, 8);
							graphics.setColor(0, 0, 0);
							graphics.drawRoundRect(boxX - 3, boxY - 6, font.stringWidth("Power Ranger") + 6,
									font.getHeight() * 3 + 10 + 8, 8, 8);
							graphics.setColor(255, 255, 0);
							byte textX = (byte) (designWidth / 2 - font.stringWidth(messageLine1) / 2);
							graphics.drawString(messageLine1, textX + 1, boxY - 1, Graphics.TOP | Graphics.LEFT);
							byte secondX = (byte) (designWidth / 2 - font.stringWidth(messageLine2) / 2);
							graphics.drawString(messageLine2, secondX + 1, boxY + 4 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
							byte thirdX = (byte) (designWidth / 2 - font.stringWidth(messageLine3) / 2);
							graphics.drawString(messageLine3, thirdX + 1, boxY + 9 + font.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
						}
						else if (messageLine1 == "Game Over.")
						{
							byte boxX = (byte) (designWidth / 2 - font.stringWidth("To continue") / 2);
							byte boxY = (byte) (designHeight / 2 - (font.getHeight() * 4 + 10) / 2 + 5 + 10);
							graphics.setColor(87, 87, 87);
							graphics.fillRoundRect(boxX - 3, boxY - 6, font.stringWidth("To continue") + 6,
									font.getHeight() * 3 + 10 + 8, 8, 8);
							graphics.setColor(0, 0, 0);
							graphics.drawRoundRect(boxX - 3, boxY - 6, font.stringWidth("To continue") + 6,
									font.getHeight() * 3 + 10 + 8, 8, 8);
							graphics.setColor(255, 255, 0);
							byte textX = (byte) (designWidth / 2 - font.stringWidth(messageLine1) / 2);
							graphics.drawString(messageLine1, textX + 1, boxY - 1, Graphics.TOP | Graphics.LEFT);
							byte secondX = (byte) (designWidth / 2 - font.stringWidth(messageLine2) / 2);
							graphics.drawString(messageLine2, secondX + 1, boxY + 4 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
							byte thirdX = (byte) (designWidth / 2 - font.stringWidth(messageLine3) / 2);
							graphics.drawString(messageLine3, thirdX + 1, boxY + 9 + font.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
						}
						break;
					case 4:
					{
						byte boxX = (byte) (designWidth / 2 - font.stringWidth("You haven't made") / 2);
						byte boxY = (byte) (designHeight / 2 - (font.getHeight() * 4 + 10) / 2 + 5 + 10);
						graphics.setColor(87, 87, 87);
						graphics.fillRoundRect(boxX - 3, boxY - 6, font.stringWidth("You haven't made") + 6,
								font.getHeight() * 3 + 10 + 8, 8, 8);
						graphics.setColor(0, 0, 0);
						graphics.drawRoundRect(boxX - 3, boxY - 6, font.stringWidth("You haven't made") + 6,
								font.getHeight() * 3 + 10 + 8, 8, 8);
						graphics.setColor(255, 255, 0);
						byte textX = (byte) (designWidth / 2 - font.stringWidth(messageLine1) / 2);
						graphics.drawString(messageLine1, textX + 1, boxY - 1, Graphics.TOP | Graphics.LEFT);
						byte secondX = (byte) (designWidth / 2 - font.stringWidth(messageLine2) / 2);
						graphics.drawString(messageLine2, secondX + 1, boxY + 4 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
						byte thirdX = (byte) (designWidth / 2 - font.stringWidth(messageLine3) / 2);
						graphics.drawString(messageLine3, thirdX + 1, boxY + 9 + font.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
						break;
					}
					case 5:
					{
						graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
						// The box width comes from a sample total line; the six score lines are
						// drawn 15 px apart inside a fixed 108 by 96 box.
						byte boxX = (byte) (designWidth / 2 - font.stringWidth("Total        :     1111") / 2);
						byte boxTop = (byte) (designHeight / 2 - (font.getHeight() * 6 + 10) / 2);
						graphics.setColor(87, 87, 87);
						byte boxY = (byte) (boxTop + 2 + 10);
						graphics.fillRoundRect(boxX + 6, boxY, 108, 96, 8, 8);
						graphics.setColor(255, 255, 0);
						graphics.drawString(messageLine1, boxX + 17, 3 + boxY, 0);
						graphics.drawString(messageLine2, boxX + 17, 3 + boxY + 15, 0);
						graphics.drawString(messageLine3, boxX + 17, 3 + boxY + 30, 0);
						graphics.drawString(statLine1, boxX + 17, 3 + boxY + 45, 0);
						graphics.drawString(statLine2, boxX + 17, 3 + boxY + 60, 0);
						graphics.drawString(statLine3, boxX + 17, 3 + boxY + 75, 0);
						break;
					}
					case 6:
					{
						graphics.setColor(255, 255, 0);
						byte textX = (byte) (designWidth / 2 - font.stringWidth(messageLine1) / 2);
						graphics.drawString(messageLine1, textX, 122, Graphics.TOP | Graphics.LEFT);
						break;
					}
					default:
						break;
				}
			}
		}
		// The pause box is shown whenever the game is not active and not over; releasing key 5
		// resumes.
		if (!roundActive && !roundPhase.equals("gameover"))
		{
			graphics.setClip(0, 0, getWidth(), getHeight());
			byte boxX = (byte) (designWidth / 2 - font.stringWidth("Game paused.") / 2);
			byte boxY = (byte) (designHeight / 2 - (font.getHeight() * 4 + 10) / 2 + 5 + 10);
			graphics.setColor(87, 87, 87);
			graphics.fillRoundRect(boxX - 3, boxY - 6, font.stringWidth("Game paused.") + 6, font.getHeight() * 3 + 10 + 8, 8, 8);
			graphics.setColor(0, 0, 0);
			graphics.drawRoundRect(boxX - 3, boxY - 6, font.stringWidth("Game paused.") + 6, font.getHeight() * 3 + 10 + 8, 8, 8);
			graphics.setColor(255, 255, 0);
			graphics.drawString("Game paused.", (byte) (designWidth / 2 - font.stringWidth("Game paused.") / 2) + 1, boxY - 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("Press 5", (byte) (designWidth / 2 - font.stringWidth("Press 5") / 2) + 1,
					boxY + 4 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
			graphics.drawString("to continue", (byte) (designWidth / 2 - font.stringWidth("to continue") / 2) + 1,
					boxY + 9 + font.getHeight() * 2, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Draws the background and HUD by clipping to a target rectangle and drawing the whole HUD
	 * sheet shifted, so only the wanted part of the sheet shows. It draws three round slots per
	 * side, win markers over them, portraits, the opponent face chosen by opponentId, then both
	 * hit counts and the clock.
	 */
	public final void drawHud(Graphics graphics)
	{
		graphics.setClip(0, 0, designWidth, designHeight);
		graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(255, 255, 255);
		graphics.fillRect(2, getHeight() - 4, 5, 1);
		graphics.fillRect(3, getHeight() - 3, 3, 1);
		graphics.fillRect(4, getHeight() - 2, 1, 1);
		for (byte i = 0; i < 3; i++)
		{
			// Slots are 17 px apart starting at x 24 for the player and x 101 for the opponent.
			graphics.setClip(24 + i * 17, 13, 17, 7);
			graphics.drawImage(hudImage, 24 + i * 17, 1, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(101 + i * 17, 13, 17, 7);
			graphics.drawImage(hudImage, 101 + i * 17, 1, Graphics.TOP | Graphics.LEFT);
		}
		// round win markers
		for (byte i = 0; i < 3; i++)
		{
			if (playerRoundWins[i] == 1)
			{
				graphics.setClip(24 + i * 17, 13, 17, 7);
				// A won slot draws the sheet shifted a further 34 px left and 9 px up, showing the
				// marker graphic in the same clip.
				graphics.drawImage(hudImage, 24 + i * 17 - 34, -9, Graphics.TOP | Graphics.LEFT);
			}
		}
		for (byte i = 0; i < 3; i++)
		{
			if (opponentRoundWins[i] == 1)
			{
				graphics.setClip(101 + i * 17, 13, 17, 7);
				graphics.drawImage(hudImage, 101 + i * 17 - 34, -9, Graphics.TOP | Graphics.LEFT);
			}
		}
		graphics.setClip(3, 12, 16, 10);
		graphics.drawImage(hudImage, 3, -7, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(20, 12, 4, 10);
		graphics.drawImage(hudImage, -4, 10, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(3, 23, 17, 16);
		graphics.drawImage(hudImage, -14, 10, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(7, 26, 9, 10);
		graphics.drawImage(hudImage, -21, 23, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(156, 24, 17, 16);
		graphics.drawImage(hudImage, 139, 11, Graphics.TOP | Graphics.LEFT);
		if (app.opponent.opponentId == 1)
		{
			graphics.setClip(159, 26, 9, 10);
			graphics.drawImage(hudImage, 125, 14, Graphics.TOP | Graphics.LEFT);
		}
		else if (app.opponent.opponentId == 2)
		{
			graphics.setClip(159, 26, 9, 12);
			graphics.drawImage(hudImage, 159, 26, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			graphics.setClip(159, 26, 11, 12);
			graphics.drawImage(hudImage, 150, 26, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip(157, 12, 16, 10);
		graphics.drawImage(hudImage, 157, -7, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(152, 12, 4, 10);
		graphics.drawImage(hudImage, 132, 10, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(80, 12, 16, 10);
		graphics.drawImage(hudImage, 80, -7, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(75, 12, 4, 10);
		graphics.drawImage(hudImage, 55, 10, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(97, 12, 4, 10);
		graphics.drawImage(hudImage, 73, 10, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0);
		graphics.setFont(font);
		graphics.setClip(0, 0, designWidth, designHeight);
		// hits counts hits each fighter has landed, shown at the left and right ends.
		drawNumber(graphics, app.player.hits, 5, 8, 13);
		drawNumber(graphics, app.opponent.hits, 5, 163, 13);
		// For example, roundTimer 400 gives 50; values 1 to 9 are drawn by the second test, and at
		// 0 the clock is not drawn.
		int timeLeft = (900 - roundTimer) / 10;
		if ((900 - roundTimer) / 10 >= 10)
		{
			drawNumber(graphics, timeLeft, 5, 85, 13);
			return;
		}
		if ((900 - roundTimer) / 10 - 1 >= 0)
		{
			drawNumber(graphics, timeLeft, 5, 85, 13);
		}
	}
	
	public final void drawPowerBar(Graphics graphics)
	{
		// Bar length is power / 10 times 2 pixels, so power 100 gives 20 px and 55 gives 10 px
		// inside the 21 px frame.
		byte barLength = (byte) (app.player.power / 10);
		graphics.setColor(255, 255, 255);
		graphics.drawRect(23, 28, 21, 5);
		graphics.setColor(255, 0, 0);
		graphics.fillRect(24, 29, barLength * 2, 4);
	}
	
	/** Called when key is pressed. */
	public final void keyPressed(int keyCode)
	{
		// Starts player moves when a key goes down; menu and pause keys are handled on release. A
		// move starts only while playerAction is "stand", and number keys and direction keys reach
		// the same moves through performMove.
		if (app.screenName == "logo")
		{
			return;
		}
		// A key on the splash screen while an exit is pending closes the application.
		if (app.screenName == "splash" && app.exitPending)
		{
			app.destroyApp(false);
			app.notifyDestroyed();
		}
		if ((getGameAction(keyCode) == UP || getGameAction(keyCode) == DOWN)
				&& (app.screenName == "abtscreen" || app.screenName == "instScreen"))
		{
			app.textBox.scroll(getGameAction(keyCode));
		}
		if (!inputLocked)
		{
			if (actionChanged)
			{
				actionChanged = false;
			}
			// Number keys act only while the round is active on the game screen.
			if (roundActive && app.screenName == "canvas")
			{
				switch (keyCode)
				{
					case KEY_NUM1:
						if (playerAction == "stand")
						{
							performMove(1);
							lastKeyAction = 1;
						}
						break;
					case KEY_NUM2:
						if (playerAction == "stand")
						{
							performMove(2);
							lastKeyAction = 2;
						}
						jumpHeld = true;
						break;
					case KEY_NUM3:
						if (playerAction == "stand")
						{
							performMove(3);
							lastKeyAction = 3;
						}
						break;
					case KEY_NUM4:
						if (app.screenName == "canvas" && !gameOver && playerAction == "stand")
						{
							walkHeld = true;
							walkDirection = 1;
							performMove(4);
							lastKeyAction = 4;
						}
						break;
					case KEY_NUM5:
						// Key 5 is also refused while the player's moveLocked flag is set.
						if (playerAction == "stand" && !app.player.moveLocked)
						{
							performMove(5);
							lastKeyAction = 5;
						}
						break;
					case KEY_NUM6:
						if (!gameOver && playerAction == "stand")
						{
							walkHeld = true;
							walkDirection = 3;
							performMove(6);
							lastKeyAction = 6;
						}
						break;
					case KEY_NUM7:
						if (playerAction == "stand")
						{
							performMove(7);
							lastKeyAction = 7;
						}
						break;
					case KEY_NUM8:
						if (playerAction == "stand")
						{
							performMove(8);
							lastKeyAction = 8;
						}
						guardHeld = true;
						break;
					case KEY_NUM9:
						if (playerAction == "stand")
						{
							performMove(9);
							lastKeyAction = 9;
						}
						break;
					default:
						break;
				}
			}
			// Direction keys are checked as well; when a number key also maps to a direction, the
			// move it would repeat is skipped because performMove has already moved playerAction
			// off "stand", except for a power move refused for lack of power.
			switch (getGameAction(keyCode))
			{
				case UP:
					if (app.screenName == "canvas")
					{
						if (playerAction == "stand")
						{
							performMove(2);
							lastKeyAction = 2;
						}
						jumpHeld = true;
						return;
					}
					break;
				case LEFT:
					if (app.screenName == "canvas" && playerAction == "stand")
					{
						walkHeld = true;
						walkDirection = 1;
						performMove(4);
						lastKeyAction = 4;
						return;
					}
					break;
				case RIGHT:
					if (app.screenName == "canvas" && !gameOver && playerAction == "stand")
					{
						walkHeld = true;
						walkDirection = 3;
						performMove(6);
						lastKeyAction = 6;
						return;
					}
					break;
				case DOWN:
					if (app.screenName == "canvas")
					{
						if (playerAction == "stand")
						{
							performMove(8);
							lastKeyAction = 8;
						}
						guardHeld = true;
					}
					break;
				default:
					break;
			}
		}
	}
	
	/** Called when key is released. */
	public final void keyReleased(int keyCode)
	{
		// Handles key releases: menu navigation, soft keys, resuming from pause, opening name
		// entry, and stopping walks, jumps and guards. Number-key cases that break fall through to
		// the game-action switch, while those that return skip it.
		if (app.screenName == "logo")
		{
			return;
		}
		// Releasing key 5 resumes a paused game and plays sound 0.
		if (app.screenName == "canvas" && !roundActive && keyCode == KEY_NUM5)
		{
			roundActive = true;
			app.playSound((byte) 0);
		}
		switch (keyCode)
		{
			// -7 acts as the right soft key, the side labelled Back, No or Return, and -6 as the
			// left one, labelled Select or Yes.
			case -7:
				if (app.screenName == "sound_screen")
				{
					app.soundOn = false;
					app.screenName = "splash";
					repaint();
				}
				// Right soft key on the menu goes back a page: 2 to 1, 4 to 2 with Quick Match
				// selected, and 5 to 1 with Settings selected; on page 1 with Return shown it goes
				// back to the game, which stays paused unless it is over.
				if (!rightSoftBlocked)
				{
					if (app.screenName == "scoreCanvas")
					{
						app.screenName = "menu";
						menuState = 1;
						repaint();
						return;
					}
					if (app.screenName == "menu")
					{
						if (app.exitPrompt)
						{
							app.screenName = "menu";
							menuState = 1;
							app.exitPrompt = false;
						}
						else if (menuState == 2)
						{
							menuState = 1;
							menuSelection = 0;
						}
						else if (menuState == 4)
						{
							menuState = 2;
							menuSelection = 1;
						}
						else if (menuState == 1)
						{
							if (returnAvailable)
							{
								returnAvailable = false;
								app.screenName = "canvas";
								if (roundPhase.equals("gameover"))
								{
									roundActive = true;
								}
								app.stopSound();
							}
						}
						else if (menuState == 5)
						{
							menuState = 1;
							menuSelection = 4;
						}
						repaint();
						return;
					}
					if (app.screenName == "abtscreen")
					{
						app.screenName = "menu";
						menuState = 1;
						app.stopSound();
						app.playSound((byte) 1);
						repaint();
						return;
					}
					if (app.screenName == "instScreen")
					{
						app.screenName = "menu";
						menuState = 1;
						app.stopSound();
						app.playSound((byte) 1);
						repaint();
					}
				}
				return;
			// On the game screen the left soft key pauses, opens the main menu and offers Return
			// unless noHighScore is set.
			case -6:
				if (app.screenName == "sound_screen")
				{
					app.soundOn = true;
					app.playSound((byte) 1);
					app.screenName = "splash";
					repaint();
				}
				if (app.screenName == "menu")
				{
					if (!leftSoftBlocked)
					{
						if (app.exitPrompt)
						{
							app.destroyApp(false);
							app.notifyDestroyed();
							return;
						}
						// Any other menu choice is handed to app.handleSoftKey with the current
						// page and entry.
						app.handleSoftKey(menuSelection, menuState);
						return;
					}
				}
				else if (app.screenName == "canvas")
				{
					app.stopSound();
					if (gameOver && totalScore > 0 && app.recordStore.isHighScore(totalScore))
					{
						menuState = 1;
						menuSelection = 0;
						app.screenName = "menu";
						repaint();
					}
					roundActive = false;
					app.stopSound();
					if (noHighScore)
					{
						returnAvailable = false;
					}
					else
					{
						returnAvailable = true;
					}
					menuState = 1;
					menuSelection = 0;
					app.screenName = "menu";
					app.playSound((byte) 1);
					repaint();
				}
				return;
			case KEY_NUM2:
				jumpHeld = false;
				break;
			// Releasing key 4 on the game screen ends a walk by putting back the stand frames at
			// frame 0 and recording prevX; on other screens the release returns early.
			case KEY_NUM4:
				if (app.screenName == "canvas")
				{
					walkHeld = false;
					if (playerAction == "walk")
					{
						app.player.frames = app.player.standFrames;
						app.player.frameXOffsets = app.player.standXOffsets;
						app.player.frameYOffsets = app.player.standYOffsets;
						playerAction = "stand";
						app.player.frameIndex = 0;
						app.player.prevX = app.player.x;
					}
					break;
				}
				return;
			case KEY_NUM5:
				// a finished game with a high score opens the name entry form
				if (gameOver && app.screenName == "canvas" && totalScore > 0 && app.recordStore.isHighScore(totalScore))
				{
					// Clears and refills the name form, adds its two commands and shows it with
					// the score.
					app.stopSound();
					app.nameField.setString("");
					app.nameInfo.setText(null);
					app.nameForm.addCommand(app.submitCommand);
					app.nameForm.addCommand(app.cancelCommand);
					app.nameInfo.setText("Score: " + totalScore);
					app.display.setCurrent(app.nameForm);
				}
				return;
			case KEY_NUM6:
				if (app.screenName == "canvas")
				{
					walkHeld = false;
					if (playerAction == "walk")
					{
						app.player.frameIndex = 0;
						app.player.frames = app.player.standFrames;
						app.player.frameXOffsets = app.player.standXOffsets;
						app.player.frameYOffsets = app.player.standYOffsets;
						playerAction = "stand";
						app.player.prevX = app.player.x;
					}
					break;
				}
				return;
			case KEY_NUM8:
				guardHeld = false;
				break;
			default:
				break;
		}
		switch (getGameAction(keyCode))
		{
			case UP:
				if (app.screenName == "canvas")
				{
					if (!gameOver)
					{
						walkHeld = false;
					}
					jumpHeld = false;
					return;
				}
				break;
			// On the menu LEFT moves up with wrap-around and starts the up-arrow blink; on page 2,
			// which has 2 entries, entry 0 goes to 1.
			case LEFT:
				if (app.screenName == "menu" && !app.exitPrompt && menuState != 5)
				{
					upPressed = true;
					downPressed = false;
					if (menuSelection > 0)
					{
						menuSelection--;
					}
					else
					{
						menuSelection = menuItemCounts[menuState - 1] - 1;
					}
					repaint();
					return;
				}
				// On the game screen LEFT ends a walk the same way as releasing key 4.
				if (app.screenName == "canvas" && !gameOver)
				{
					walkHeld = false;
					if (playerAction == "walk")
					{
						app.player.frameIndex = 0;
						app.player.frames = app.player.standFrames;
						app.player.frameXOffsets = app.player.standXOffsets;
						app.player.frameYOffsets = app.player.standYOffsets;
						playerAction = "stand";
						app.player.prevX = app.player.x;
						return;
					}
				}
				break;
			// RIGHT moves down and wraps to entry 0 after the last one.
			case RIGHT:
				if (app.screenName == "menu" && !app.exitPrompt && menuState != 5)
				{
					downPressed = true;
					upPressed = false;
					if (menuSelection < menuItemCounts[menuState - 1] - 1)
					{
						menuSelection++;
					}
					else
					{
						menuSelection = 0;
					}
					repaint();
					return;
				}
				if (app.screenName == "canvas" && !gameOver)
				{
					walkHeld = false;
					if (playerAction == "walk")
					{
						app.player.frames = app.player.standFrames;
						app.player.frameXOffsets = app.player.standXOffsets;
						app.player.frameYOffsets = app.player.standYOffsets;
						playerAction = "stand";
						app.player.frameIndex = 0;
						app.player.prevX = app.player.x;
						return;
					}
				}
				break;
			case DOWN:
				if (app.screenName == "canvas")
				{
					guardHeld = false;
					return;
				}
				break;
			case FIRE:
				return;
			default:
				break;
		}
	}
	
	// Starts the player move bound to the given key number
	public final void performMove(int move)
	{
		// Maps a move number to a playerAction name and a fighter action code. Moves 3, 5 and 9
		// need power of at least 80, 50 and 70; without enough power nothing changes and
		// actionChanged is left as it was.
		switch (move)
		{
			case 1:
				playerAction = "punch1";
				app.player.setAction((byte) 8);
				actionChanged = true;
				return;
			case 2:
				playerAction = "jump";
				app.player.setAction((byte) 13);
				actionChanged = true;
				return;
			case 3:
				if (app.player.power >= 80)
				{
					playerAction = "flying";
					app.player.setAction((byte) 6);
					actionChanged = true;
					return;
				}
				break;
			case 4:
			case 6:
				playerAction = "walk";
				app.player.setAction((byte) 15);
				actionChanged = true;
				return;
			case 5:
				if (app.player.power >= 50)
				{
					playerAction = "softkick";
					app.player.setAction((byte) 5);
					actionChanged = true;
					return;
				}
				break;
			case 7:
				playerAction = "kickonhead";
				app.player.setAction((byte) 4);
				actionChanged = true;
				return;
			case 8:
				playerAction = "crouch";
				app.player.setAction((byte) 12);
				actionChanged = true;
				return;
			case 9:
				if (app.player.power >= 70)
				{
					playerAction = "kick360";
					app.player.setAction((byte) 9);
					actionChanged = true;
				}
				break;
			default:
				break;
		}
	}
	
	// Separates the fighters when the player overlaps the opponent
	public final void pushApart()
	{
		// Only acts while the player faces right and is not crouching. If the opponent is within x
		// 337 it moves right by the overlap plus 5, for example player x 100 plus width 30 against
		// opponent x 127 moves the opponent to 135; otherwise the player moves left by that
		// amount.
		if (playerAction != "crouch" && app.player.facing.equals("right"))
		{
			if (app.player.x + app.player.width > app.opponent.posX && app.opponent.posX <= 337)
			{
				byte overlap = (byte) Math.abs(app.player.x + app.player.width - app.opponent.posX);
				app.opponent.posX += overlap + 5;
				app.opponent.baseX = app.opponent.posX;
				app.player.prevX = app.player.x;
				return;
			}
			byte overlap = (byte) Math.abs(app.player.x + app.player.width - app.opponent.posX);
			app.player.x -= overlap + 5;
			app.opponent.baseX = app.opponent.posX;
			app.player.prevX = app.player.x;
		}
	}
	
	/**
	 * Game loop on its own thread until running is cleared. While roundActive it does one fight or
	 * phase tick about every 60 ms and repaints; otherwise it runs the timed intro, the menu blink
	 * and soft key cooldowns, and the score screen cooldown.
	 */
	public final void run()
	{
		while (running)
		{
			if (roundActive)
			{
				try
				{
					Thread.sleep(60L);
				}
				catch (Exception e)
				{
				}
				// During banners input is locked, the fighters animate only in the fight phase,
				// and advancePhase moves the phase on.
				if (phaseShowing)
				{
					inputLocked = true;
					try
					{
						Thread.sleep(50L);
					}
					catch (Exception e)
					{
					}
					if (roundPhase.equals("fight"))
					{
						app.player.update();
						app.opponent.update();
					}
					updateCamera();
					advancePhase();
				}
				else if (!phaseShowing && victoryShown)
				{
					try
					{
						Thread.sleep(2L);
					}
					catch (Exception e)
					{
					}
					// victory jump played once after the final opponent is beaten
					if (initialJumpDone == 0 && playerAction == "stand")
					{
						app.player.prevX = 40;
						app.player.x = 40;
						cameraX = 128;
						app.player.prevY = 105;
						app.player.y = 105;
						app.player.facing = "right";
						app.player.frameIndex = 3;
						playerAction = "jump";
						app.player.setAction((byte) 13);
						app.player.update();
						initialJumpDone++;
						gameOver = true;
					}
				}
				else
				{
					// Fight tick in order: clock, end-of-round check, opponent replies, player
					// idle check, walk following, power regain, fighter updates, camera, held
					// walk, collision and hit scoring.
					if (roundTimer >= 900)
					{
						roundTimer = 900;
					}
					else
					{
						roundTimer++;
					}
					roundEnded = checkRoundOver();
					if (!roundEnded)
					{
						// While the opponent stands and the last key was an attack or movement, it
						// answers that move on every sixth tick.
						if (opponentAction != "kick360" && (lastKeyAction == 1 || lastKeyAction == 3 || lastKeyAction == 7 || lastKeyAction == 9
								|| lastKeyAction == 4 || lastKeyAction == 6 || lastKeyAction == 2 || lastKeyAction == 8)
								&& opponentAction == "stand")
						{
							if (idleCounter % 6 == 0)
							{
								opponentReact(lastKeyAction);
							}
							idleCounter++;
							if (idleCounter >= 100)
							{
								idleCounter = 0;
							}
						}
						if (playerAction == "stand")
						{
							idleFrames++;
						}
						else
						{
							idleFrames = 0;
						}
						if (idleFrames > 3)
						{
							idleFrames = 0;
							if (opponentAction == "stand")
							{
								opponentIdleAction();
							}
						}
						if (playerAction == "walk")
						{
							updateDistanceBand();
							// At bands 2 and 3, or while the opponent is busy, the opponent keeps
							// its base position and may react to the walk; otherwise a player
							// stepping back makes the opponent walk the same way to follow.
							if (distanceBand > 1 && distanceBand != 5
									|| (app.opponent.frameIndex < app.opponent.frames.length || opponentAction != "walk")
									&& opponentAction != "stand")
							{
								app.opponent.baseX = app.opponent.posX;
								if (opponentAction == "stand")
								{
									if (walkCounter % 6 == 0)
									{
										opponentReact(6);
									}
									walkCounter++;
									if (walkCounter >= 100)
									{
										walkCounter = 0;
									}
								}
							}
							else if (app.player.facing == "right" && walkDirection == 1)
							{
								opponentAction = "walk";
								app.opponent.setAction((byte) 15);
								pendingWalkDirection = 1;
							}
							else if (app.player.facing == "left" && walkDirection == 3)
							{
								opponentAction = "walk";
								app.opponent.setAction((byte) 15);
								pendingWalkDirection = 3;
							}
						}
						else if (playerAction == "crouch" && app.player.frameIndex >= app.player.frames.length - 1
								&& opponentAction == "stand")
						{
							if (crouchCounter % 6 == 0)
							{
								opponentReact(8);
							}
							crouchCounter++;
							if (crouchCounter >= 100)
							{
								crouchCounter = 0;
							}
						}
						// Both fighters regain 1 power per tick up to the player's maxPower.
						if (app.player.power < app.player.maxPower)
						{
							app.player.power++;
						}
						if (app.opponent.power < app.player.maxPower)
						{
							app.opponent.power++;
						}
						app.player.update();
						app.opponent.update();
						updateCamera();
						// Keeps the walk going while the key is held by restarting the animation
						// at frame 1 after its last frame.
						if (walkHeld && app.player.frameIndex >= app.player.frames.length - 1
								&& playerAction == "walk")
						{
							app.player.setAction((byte) 15);
							app.player.frameIndex = 1;
							app.player.prevX = app.player.x;
						}
						checkCollision();
						resolveHit(hitLanded);
						repaint();
						serviceRepaints();
					}
					else if (roundWinner == "vd")
					{
						if (playerAction == "stand")
						{
							roundPhase = "result";
							calculateScore();
							phaseShowing = true;
						}
						else
						{
							try
							{
								Thread.sleep(2L);
							}
							catch (Exception e)
							{
							}
							app.player.update();
							repaint();
						}
					}
					else if (opponentAction == "stand")
					{
						roundPhase = "result";
						calculateScore();
						phaseShowing = true;
					}
					else
					{
						try
						{
							Thread.sleep(2L);
						}
						catch (Exception e)
						{
						}
						app.opponent.update();
						repaint();
					}
				}
				repaint();
				serviceRepaints();
				continue;
			}
			// Intro timing: the first logo shows for 3 s, the loading bar repaints every 50 ms,
			// and the splash shows for 3 s before the menu unless an exit is pending.
			if (app.screenName == "dis_logo")
			{
				try
				{
					Thread.sleep(3000L);
				}
				catch (Exception e)
				{
				}
				app.screenName = "logo";
				repaint();
			}
			if (app.screenName == "logo")
			{
				try
				{
					Thread.sleep(50L);
				}
				catch (Exception e)
				{
				}
				repaint();
				continue;
			}
			if (app.screenName == "splash")
			{
				pixelImage = null;
				try
				{
					Thread.sleep(3000L);
				}
				catch (Exception e)
				{
				}
				if (!app.exitPending)
				{
					app.screenName = "menu";
					menuState = 1;
					app.playSound((byte) 1);
					repaint();
				}
				continue;
			}
			if (app.screenName == "menu")
			{
				try
				{
					Thread.sleep(150L);
				}
				catch (Exception e)
				{
				}
				// Soft key cooldowns on the menu last 4 passes of 150 ms.
				if (rightSoftBlocked)
				{
					rightSoftBlockedTicks++;
					if (rightSoftBlockedTicks >= 4)
					{
						rightSoftBlocked = false;
						rightSoftBlockedTicks = 0;
					}
				}
				if (leftSoftBlocked)
				{
					leftSoftBlockedTicks++;
					if (leftSoftBlockedTicks >= 4)
					{
						leftSoftBlocked = false;
						leftSoftBlockedTicks = 0;
					}
				}
				// Each blink runs two menu passes, then its flag is cleared.
				if (upPressed)
				{
					upBlinkFrame++;
					if (upBlinkFrame > 1)
					{
						upBlinkFrame = 0;
						upPressed = false;
					}
					repaint();
				}
				if (downPressed)
				{
					downBlinkFrame++;
					if (downBlinkFrame > 1)
					{
						downBlinkFrame = 0;
						downPressed = false;
					}
					repaint();
				}
				continue;
			}
			if (app.screenName == "scoreCanvas")
			{
				try
				{
					Thread.sleep(150L);
				}
				catch (Exception e)
				{
				}
				// The score screen cooldown lasts only 2 passes.
				if (rightSoftBlocked)
				{
					rightSoftBlockedTicks++;
					if (rightSoftBlockedTicks >= 2)
					{
						rightSoftBlocked = false;
						rightSoftBlockedTicks = 0;
					}
				}
			}
		}
	}
	
	// Computes the round score; only the scored mode counts bonuses
	public final void calculateScore()
	{
		// In the campaign a player-won round scores time left times 10, hit difference times 5,
		// 500 for a KO before tick 500 and 1000 after two such KOs. For example roundTimer 400 and
		// hits 25 to 10 in an early KO give 500 + 75 + 500 = 1075; a lost round scores 0, and
		// quick match zeroes the total.
		if (gameMode == 0)
		{
			if (roundWinner == "vd")
			{
				if (roundNumber == 3 && roundOutcome[0] == 2 && roundOutcome[1] == 2)
				{
					doubleKoBonus = 1000;
				}
				else
				{
					doubleKoBonus = 0;
				}
				timeBonus = (short) ((900 - roundTimer) / 10 * 10);
				healthBonus = (short) ((app.player.hits - app.opponent.hits) * 5);
				// roundNumber 2, 3 and 4 check the outcome of rounds 1, 2 and 3.
				if (roundNumber == 2 && roundOutcome[0] == 2 || roundNumber == 3 && roundOutcome[1] == 2
						|| roundNumber == 4 && roundOutcome[2] == 2)
				{
					knockoutBonus = 500;
				}
				else
				{
					knockoutBonus = 0;
				}
				roundScore = healthBonus + timeBonus + knockoutBonus + doubleKoBonus;
				totalScore += roundScore;
				return;
			}
			timeBonus = 0;
			roundScore = 0;
			knockoutBonus = 0;
			healthBonus = 0;
			doubleKoBonus = 0;
			return;
		}
		roundScore = 0;
		totalScore = 0;
	}
	
	// Chooses the opponent's answer to the player's move
	public final void opponentReact(int move)
	{
		// Picks the opponent's answer from the player's move, the distance band, the opponent id
		// and a roll from 0 to 19, setting the action, hitStrength and who would take a hit. When
		// the opponent is far it first starts walking towards the player, and when the player is
		// standing it simply stands.
		drawOpponentFirst = true;
		opponentAction = "";
		hitStrength = -1;
		byte roll = (byte) randomInt(20);
		updateDistanceBand();
		if (distanceBand == 5)
		{
			app.opponent.setAction((byte) 15);
			opponentAction = "walk";
			if (app.opponent.facing == "left")
			{
				pendingWalkDirection = 1;
			}
			else
			{
				pendingWalkDirection = 3;
			}
		}
		if (playerAction != "stand")
		{
			idleFrames = 0;
			switch (move)
			{
				case 1:
				case 7:
					// Against punches and head kicks: at mid range each opponent answers with a
					// strike, and at close or near range it chooses by roll % 5 among a strike, a
					// move with no scored hit, or a walk for id 3.
					switch (distanceBand)
					{
						case 1:
							switch (app.opponent.opponentId)
							{
								case 1:
									// For id 1 a roll under 10 with 80 or more power spends 80
									// power on action 18.
									if (roll < 10)
									{
										if (app.opponent.power >= 80)
										{
											app.opponent.power -= 80;
											app.opponent.setAction((byte) 18);
											hitStrength = 1;
											drawOpponentFirst = false;
											break;
										}
										app.opponent.setAction((byte) 9);
										hitStrength = 1;
										drawOpponentFirst = false;
										break;
									}
									if (roll >= 10)
									{
										app.opponent.setAction((byte) 9);
										hitStrength = 1;
										drawOpponentFirst = false;
									}
									break;
								case 2:
									if (roll < 10)
									{
										app.opponent.setAction((byte) 18);
										hitStrength = 1;
										drawOpponentFirst = false;
										break;
									}
									app.opponent.setAction((byte) 8);
									hitStrength = 0;
									drawOpponentFirst = false;
									break;
								case 3:
									if (roll < 10)
									{
										app.opponent.setAction((byte) 18);
										hitStrength = 1;
										drawOpponentFirst = false;
										break;
									}
									app.opponent.setAction((byte) 9);
									hitStrength = 1;
									drawOpponentFirst = false;
									break;
								default:
									break;
							}
							break;
						case 2:
						case 3:
							switch (app.opponent.opponentId)
							{
								case 1:
									switch (roll % 5)
									{
										case 0:
										case 1:
											app.opponent.setAction((byte) 2);
											hitStrength = 0;
											drawOpponentFirst = true;
											break;
										case 2:
											app.opponent.setAction((byte) 9);
											hitStrength = 1;
											drawOpponentFirst = false;
											break;
										default:
											app.opponent.setAction((byte) 24);
											hitStrength = -1;
											break;
									}
									break;
								case 2:
									switch (roll % 5)
									{
										case 0:
										case 1:
											app.opponent.setAction((byte) 2);
											hitStrength = 0;
											drawOpponentFirst = false;
											break;
										case 2:
											app.opponent.setAction((byte) 7);
											hitStrength = 0;
											drawOpponentFirst = false;
											break;
										default:
											app.opponent.setAction((byte) 24);
											hitStrength = -1;
											break;
									}
									break;
								case 3:
									switch (roll % 5)
									{
										case 0:
											app.opponent.setAction((byte) 24);
											hitStrength = -1;
											break;
										case 1:
										case 2:
											app.opponent.setAction((byte) 2);
											hitStrength = 0;
											drawOpponentFirst = true;
											break;
										default:
											app.opponent.setAction((byte) 15);
											opponentAction = "walk";
											if (app.opponent.facing == "left")
											{
												pendingWalkDirection = 1;
												break;
											}
											pendingWalkDirection = 3;
											break;
									}
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					break;
				case 2:
					switch (distanceBand)
					{
						case 1:
							app.opponent.setAction((byte) 15);
							opponentAction = "walk";
							if (app.opponent.facing == "left")
							{
								pendingWalkDirection = 1;
								break;
							}
							pendingWalkDirection = 3;
							break;
						case 2:
						case 3:
							app.opponent.setAction((byte) 2);
							hitStrength = -1;
							break;
						default:
							break;
					}
					break;
				case 3:
				case 9:
					// Against the flying kick and spin kick the replies score double hits, except
					// id 2 which can only take action 24 with no scored hit.
					switch (distanceBand)
					{
						case 1:
							app.opponent.setAction((byte) 2);
							hitStrength = 1;
							drawOpponentFirst = true;
							break;
						case 2:
						case 3:
							switch (app.opponent.opponentId)
							{
								case 1:
									switch (roll % 3)
									{
										case 0:
											app.opponent.setAction((byte) 2);
											hitStrength = 1;
											drawOpponentFirst = true;
											break;
										case 1:
											app.opponent.setAction((byte) 8);
											hitStrength = 1;
											drawOpponentFirst = true;
											break;
										case 2:
											app.opponent.setAction((byte) 9);
											hitStrength = 1;
											drawOpponentFirst = false;
											break;
										default:
											break;
									}
									break;
								case 2:
									if (roll % 2 == 0)
									{
										app.opponent.setAction((byte) 24);
										hitStrength = -1;
									}
									break;
								case 3:
									if (roll % 2 == 0)
									{
										app.opponent.setAction((byte) 2);
										hitStrength = 1;
										drawOpponentFirst = true;
									}
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					break;
				case 4:
				case 6:
					// Against walking only close or near range draws a reply, chosen by roll % 6,
					// % 2 or % 3 per opponent.
					switch (distanceBand)
					{
						case 2:
						case 3:
							switch (app.opponent.opponentId)
							{
								case 1:
									switch (roll % 6)
									{
										case 0:
										case 3:
											app.opponent.setAction((byte) 2);
											hitStrength = 0;
											drawOpponentFirst = false;
											break;
										case 1:
										case 4:
											app.opponent.setAction((byte) 8);
											hitStrength = 0;
											drawOpponentFirst = false;
											break;
										case 2:
										case 5:
											app.opponent.setAction((byte) 9);
											hitStrength = 1;
											drawOpponentFirst = false;
											break;
										default:
											break;
									}
									break;
								case 2:
									switch (roll % 2)
									{
										case 0:
											app.opponent.setAction((byte) 2);
											hitStrength = 0;
											drawOpponentFirst = false;
											break;
										case 1:
											app.opponent.setAction((byte) 8);
											hitStrength = 0;
											drawOpponentFirst = false;
											break;
										default:
											break;
									}
									break;
								case 3:
									switch (roll % 3)
									{
										case 0:
										case 1:
											app.opponent.setAction((byte) 2);
											hitStrength = 0;
											drawOpponentFirst = false;
											break;
										case 2:
											app.opponent.setAction((byte) 7);
											hitStrength = 0;
											drawOpponentFirst = false;
											break;
										default:
											break;
									}
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					break;
				case 5:
					switch (distanceBand)
					{
						case 1:
						case 2:
						case 3:
							app.opponent.setAction((byte) 2);
							hitStrength = 0;
							drawOpponentFirst = true;
							break;
						default:
							break;
					}
					break;
				case 8:
					// Against a crouch the opponent walks at mid range and strikes at close or
					// near range, id 1 with a double hit.
					switch (distanceBand)
					{
						case 1:
							app.opponent.setAction((byte) 15);
							opponentAction = "walk";
							if (app.opponent.facing == "left")
							{
								pendingWalkDirection = 1;
								break;
							}
							pendingWalkDirection = 3;
							break;
						case 2:
						case 3:
							switch (app.opponent.opponentId)
							{
								case 1:
									app.opponent.setAction((byte) 9);
									hitStrength = 1;
									drawOpponentFirst = false;
									break;
								case 2:
									app.opponent.setAction((byte) 2);
									hitStrength = 0;
									drawOpponentFirst = false;
									break;
								case 3:
									app.opponent.setAction((byte) 2);
									hitStrength = 0;
									drawOpponentFirst = false;
									break;
								default:
									break;
							}
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			return;
		}
		opponentAction = "stand";
		hitStrength = -1;
		drawOpponentFirst = false;
	}
	
	// Classifies the gap between the fighters: 3 close, 2 near, 1 mid, 5 far
	public final void updateDistanceBand()
	{
		// Measures the gap between the player's front edge and the opponent only while the player
		// faces right; facing left leaves the old band. For example opponent x 150 and player x
		// 120 with width 22 give gap 8, band 2; gap 15 gives 1, gap 30 gives 5, and a gap under 5
		// pushes the fighters apart and gives 3.
		if (app.player.facing.equals("right"))
		{
			int gap = (app.opponent.posX - (app.player.x + app.player.width));
			if (gap < 5)
			{
				pushApart();
				distanceBand = 3;
				return;
			}
			if (gap > 1 && gap < 5)
			{
				distanceBand = 3;
				return;
			}
			if (gap >= 5 && gap < 10)
			{
				distanceBand = 2;
				return;
			}
			if (gap >= 10 && gap < 20)
			{
				distanceBand = 1;
				return;
			}
			distanceBand = 5;
		}
	}
	
	// Draws a number from the digit strip, right-aligned inside the given width
	public final void drawNumber(Graphics graphics, int value, int width, int x, int y)
	{
		// Digits are taken from the least significant one and placed right to left 6 px apart,
		// each 5 px glyph clipped from the strip where digit d starts at d * 5. For 90 with width
		// 5 at x 85, right is 93, so 0 goes at 87 and 9 at 81; zero or less draws the first glyph
		// at x + width / 2.
		int digits = 0;
		if (value > 0)
		{
			int remaining = value;
			while (remaining != 0)
			{
				remaining /= 10;
				digits++;
			}
			remaining = value;
			int position = 1;
			int right = width / 2 - 6 * digits / 2 + x + 6 * digits;
			while (remaining != 0)
			{
				int digit = remaining % 10;
				remaining /= 10;
				graphics.setClip(right - 6 * position, y, 5, 7);
				graphics.drawImage(digitsImage, right - 6 * position - digit * 5, y, Graphics.TOP | Graphics.LEFT);
				position++;
			}
		}
		else
		{
			graphics.setClip(x + width / 2, y, 5, 7);
			graphics.drawImage(digitsImage, x + width / 2, y, Graphics.TOP | Graphics.LEFT);
		}
		// Restores the full clip for later drawing.
		graphics.setClip(0, 0, designWidth, designHeight);
	}
	
	// Ends the round on timeout or when either fighter reaches 25 hits
	public final boolean checkRoundOver()
	{
		// Records a finished round once per round under roundResultPending and returns true on
		// every tick after. At time-out the player wins ties on hits with outcome 0; otherwise the
		// first fighter to 25 hits wins, the player checked first, and a player win before tick
		// 500 is outcome 2 and adds to playerWins.
		if (roundTimer >= 900)
		{
			if (app.player.hits >= app.opponent.hits)
			{
				if (roundResultPending)
				{
					roundWinner = "vd";
					roundPhase = "result";
					roundResultPending = false;
					// roundNumber - 2 is 0 to 2 during rounds 1 to 3, and playerWinCount is
					// incremented before it indexes the marker.
					roundOutcome[roundNumber - 2] = 0;
					playerWinCount++;
					playerRoundWins[playerWinCount] = 1;
					resultStage = 0;
				}
				inputLocked = true;
				return true;
			}
			if (roundResultPending)
			{
				if (app.opponent.opponentId == 1)
				{
					roundWinner = "Shadow";
				}
				else if (app.opponent.opponentId == 2)
				{
					roundWinner = "Iron Fist";
				}
				else if (app.opponent.opponentId == 3)
				{
					roundWinner = "Body Slam";
				}
				roundPhase = "result";
				roundResultPending = false;
				roundOutcome[roundNumber - 2] = 1;
				opponentWinCount++;
				opponentRoundWins[opponentWinCount] = 1;
				resultStage = 0;
			}
			inputLocked = true;
			return true;
		}
		if (roundTimer < 900 && (app.player.hits >= 25 || app.opponent.hits >= 25))
		{
			if (app.player.hits >= 25)
			{
				if (roundTimer < 500)
				{
					if (roundResultPending)
					{
						roundWinner = "vd";
						roundPhase = "result";
						roundResultPending = false;
						playerWins++;
						roundOutcome[roundNumber - 2] = 2;
						playerWinCount++;
						playerRoundWins[playerWinCount] = 1;
						resultStage = 0;
					}
					inputLocked = true;
					return true;
				}
				if (roundResultPending)
				{
					roundWinner = "vd";
					roundPhase = "result";
					roundResultPending = false;
					roundOutcome[roundNumber - 2] = 0;
					playerWinCount++;
					playerRoundWins[playerWinCount] = 1;
					resultStage = 0;
				}
				inputLocked = true;
				return true;
			}
			if (app.opponent.hits >= 25)
			{
				if (roundResultPending)
				{
					if (app.opponent.opponentId == 1)
					{
						roundWinner = "Shadow";
					}
					else if (app.opponent.opponentId == 2)
					{
						roundWinner = "Iron Fist";
					}
					else if (app.opponent.opponentId == 3)
					{
						roundWinner = "Body Slam";
					}
					roundPhase = "result";
					roundResultPending = false;
					roundOutcome[roundNumber - 2] = 1;
					opponentWinCount++;
					opponentRoundWins[opponentWinCount] = 1;
					resultStage = 0;
				}
				inputLocked = true;
				return true;
			}
		}
		return false;
	}
	
	// Chooses what the opponent does while the player stands still
	public final void opponentIdleAction()
	{
		// Decides the opponent's own move while the player stands still. At close or near range
		// each opponent picks an attack or a walk from a roll of 0 to 19; at mid or far range it
		// walks towards the player with no scored hit.
		int roll = randomInt(20);
		updateDistanceBand();
		if (distanceBand != 1 && distanceBand != 5)
		{
			switch (app.opponent.opponentId)
			{
				case 1:
					switch (roll % 3)
					{
						case 0:
							// Id 1 spends 80 power on its strongest move, hitStrength 2, which
							// resolveHit does not score.
							if (app.opponent.power >= 80)
							{
								app.opponent.power -= 80;
								app.opponent.setAction((byte) 9);
								opponentAction = "round360";
								hitStrength = 2;
								drawOpponentFirst = false;
								break;
							}
							app.opponent.setAction((byte) 8);
							opponentAction = "punch1";
							hitStrength = 0;
							drawOpponentFirst = false;
							break;
						case 1:
							app.opponent.setAction((byte) 15);
							if (app.opponent.facing == "left")
							{
								pendingWalkDirection = 3;
							}
							else
							{
								pendingWalkDirection = 1;
							}
							hitStrength = 0;
							drawOpponentFirst = true;
							break;
						case 2:
							app.opponent.setAction((byte) 8);
							opponentAction = "punch1";
							hitStrength = 0;
							drawOpponentFirst = false;
							break;
						default:
							break;
					}
					return;
				case 2:
					if (roll < 10)
					{
						app.opponent.setAction((byte) 2);
						hitStrength = 0;
						drawOpponentFirst = false;
						return;
					}
					app.opponent.setAction((byte) 15);
					if (app.opponent.facing == "left")
					{
						pendingWalkDirection = 3;
					}
					else
					{
						pendingWalkDirection = 1;
					}
					hitStrength = 0;
					drawOpponentFirst = true;
					return;
				case 3:
					if (roll < 10)
					{
						app.opponent.setAction((byte) 2);
						hitStrength = 1;
						drawOpponentFirst = false;
						return;
					}
					app.opponent.setAction((byte) 15);
					if (app.opponent.facing == "left")
					{
						pendingWalkDirection = 3;
					}
					else
					{
						pendingWalkDirection = 1;
					}
					hitStrength = 0;
					drawOpponentFirst = true;
					break;
				default:
					break;
			}
			return;
		}
		app.opponent.setAction((byte) 15);
		opponentAction = "walk";
		if (app.opponent.facing == "left")
		{
			pendingWalkDirection = 1;
		}
		else
		{
			pendingWalkDirection = 3;
		}
		hitStrength = -1;
	}
	
	// Scrolls the camera to keep both fighters on screen
	public final void updateCamera()
	{
		// Adjusts the camera at most once per tick, checking the player's left edge, the player's
		// right edge, then the opponent's edges. The player scrolls it 5 px at a time, while the
		// opponent snaps it by the full overlap; for example cameraX 120 with player x 125 gives
		// overlap 5 and cameraX 115.
		if (app.player.x <= cameraX + fighterHalfWidth)
		{
			overlapDistance = (byte) (cameraX + fighterHalfWidth - app.player.x);
			// Scrolls left only when the overlap is positive and the camera would stay above 0.
			if (cameraX - overlapDistance > 0 && cameraX > cameraX - overlapDistance)
			{
				cameraX -= 5;
				return;
			}
		}
		else if (app.player.x + app.player.width + fighterHalfWidth > cameraX + designWidth)
		{
			overlapDistance = (byte) (app.player.x - (cameraX + designWidth - fighterHalfWidth - app.player.width));
			// Scrolling right is limited to below twice the layout width minus 10, 342.
			if (cameraX + overlapDistance < designWidth * 2 - 10 && cameraX < cameraX + overlapDistance)
			{
				cameraX += 5;
				return;
			}
		}
		else if (app.opponent.posX <= cameraX)
		{
			// Following the opponent is skipped while the scene is locked, the fighters are far
			// apart, or either one is falling.
			if (!sceneLocked && distanceBand != 5 && opponentAction != "fall" && playerAction != "fall")
			{
				overlapDistance = (byte) (cameraX + fighterHalfWidth - app.opponent.posX);
				if (cameraX - overlapDistance > 0)
				{
					cameraX -= overlapDistance;
					return;
				}
			}
		}
		else if (app.opponent.posX + app.opponent.frameWidth > cameraX + designWidth && !sceneLocked && distanceBand != 5
				&& opponentAction != "fall" && playerAction != "fall")
		{
			overlapDistance = (byte) (app.opponent.posX - (cameraX + designWidth - fighterHalfWidth - app.opponent.frameWidth));
			if (cameraX + overlapDistance < designWidth * 2)
			{
				cameraX += overlapDistance;
			}
		}
	}
	
	// True once the round outcomes settle the match; also flags the game as over
	public final boolean isMatchDecided()
	{
		// Decided when the player KO'd in rounds 1 and 2, or the opponent has won any two rounds;
		// it also sets gameOver.
		if (roundOutcome[0] == 2 && roundOutcome[1] == 2 || roundOutcome[0] == 1 && roundOutcome[1] == 1
				|| roundOutcome[0] == 1 && roundOutcome[2] == 1 || roundOutcome[1] == 1 && roundOutcome[2] == 1)
		{
			gameOver = true;
			return true;
		}
		return false;
	}
	
	// Updates the opponent's hit box and tests it against the player
	public final void checkCollision()
	{
		// Puts the opponent's box in screen space by subtracting the camera, using the projectile
		// box while one is active or else the current sprite frame's size, then tests the player
		// against it.
		if (app.opponent.projectileActive)
		{
			hitPending = true;
			app.opponent.boxX = app.opponent.projectileX - cameraX;
			app.opponent.boxY = app.opponent.projectileY - cameraY;
			app.opponent.boxWidth = app.opponent.projectileWidth;
			app.opponent.boxHeight = app.opponent.projectileHeight;
		}
		else
		{
			app.opponent.boxX = app.opponent.drawX - cameraX;
			app.opponent.boxY = app.opponent.posY - cameraY;
			app.opponent.boxWidth = app.opponent.frameWidths[app.opponent.spriteFrame];
			app.opponent.boxHeight = app.opponent.frameHeights[app.opponent.spriteFrame];
		}
		app.opponent.setBounds(app.opponent.boxX, app.opponent.boxY, app.opponent.boxWidth,
				app.opponent.boxHeight);
		if (app.player.collidesWith(app.opponent))
		{
			hitLanded = true;
		}
	}
	
	// Decides who was hit and applies the reaction and score
	public final void resolveHit(boolean hit)
	{
		// First chooses who would take the hit from the two current actions: a standing fighter is
		// hit by the other's attack, and a walking opponent is hit by the flying, spin or head
		// kick. Then, on contact, it applies at most one hit: the hit fighter plays action 17, the
		// other's hit count rises by 1 or 2, and hitStrength returns to -1.
		if (opponentAction == "stand")
		{
			if (playerAction != "punch1" && playerAction != "kickonhead" && playerAction != "softkick")
			{
				if (playerAction == "kick360" || playerAction == "flying")
				{
					hitStrength = 1;
					drawOpponentFirst = true;
				}
			}
			else
			{
				hitStrength = 0;
				drawOpponentFirst = true;
			}
		}
		else if (playerAction == "stand")
		{
			if (opponentAction != "punch" && opponentAction != "punch1" && opponentAction != "softkick")
			{
				if (opponentAction == "kick360" || opponentAction == "special")
				{
					hitStrength = 1;
					drawOpponentFirst = false;
				}
			}
			else
			{
				hitStrength = 0;
				drawOpponentFirst = false;
			}
		}
		else if ((playerAction == "flying" || playerAction == "kick360" || playerAction == "kickonhead") && opponentAction == "walk")
		{
			hitStrength = 1;
			drawOpponentFirst = true;
		}
		// Nothing is applied while the opponent is already in its hit reaction or once refaceDone
		// is set.
		if (hit && !refaceDone && opponentAction != "refacekick")
		{
			if (hitPending)
			{
				hitPending = false;
				drawOpponentFirst = false;
			}
			refaceDone = true;
			switch (hitStrength)
			{
				case 0:
					if (drawOpponentFirst)
					{
						app.opponent.setAction((byte) 17);
						opponentAction = "refacekick";
						app.player.hits++;
						hitStrength = -1;
						return;
					}
					app.player.setAction((byte) 17);
					playerAction = "refacekick";
					app.opponent.hits++;
					hitStrength = -1;
					return;
				case 1:
					if (drawOpponentFirst)
					{
						app.opponent.setAction((byte) 17);
						opponentAction = "refacekick";
						app.player.hits += 2;
						hitStrength = -1;
						return;
					}
					app.player.setAction((byte) 17);
					playerAction = "refacekick";
					app.opponent.hits += 2;
					hitStrength = -1;
					return;
				default:
					hitStrength = -1;
					break;
			}
		}
	}
	
	/**
	 * Shares the record store arrays rather than copying them, and repaints so the score screen
	 * shows them.
	 */
	public final void loadHighScores()
	{
		scoresLoaded = false;
		highScoreNames = app.recordStore.names;
		highScoreValues = app.recordStore.scores;
		repaint();
	}
	
	// Shows this canvas again if the given name and the current total are in the table
	public final void showScoreIfNew(String name)
	{
		// Reloads the table and looks for the given name with the current total; if found, this
		// canvas is shown again. totalScore is narrowed to short first, so a total above 32767
		// wraps to a negative value before the comparison.
		highScoreNames = app.recordStore.names;
		highScoreValues = app.recordStore.scores;
		short score = (short) totalScore;
		scoresLoaded = false;
		for (byte i = 0; i < 5; i++)
		{
			if (highScoreNames[i] != null && highScoreNames[i].equals(name) && highScoreValues[i] == score)
			{
				scoresLoaded = true;
				break;
			}
		}
		if (scoresLoaded)
		{
			app.display.setCurrent(this);
			repaint();
		}
	}
	
}
