/*
 * Drives one running MIDlet through Phone's key presses, one test for each thing a player can do,
 * and checks the game's public fields and the strings its paint draws. All tests share the one app
 * started by Phone.start, so the NAME_ASCENDING order matters. Each test begins from Phone.toMenu
 * or newGame, and job12 reads back the sound-off setting and exit from job11 in a freshly started
 * MIDlet. Key codes -6 and -7 are the left and right soft keys, and 49, 52 and 53 are the keypad's
 * 1, 4 and 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.ui.CommandUI;

/** One test a job the game offers, run as a phone user runs it; the last two end the game and start it again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest
{
	/**
	 * Copied from Phone once; after job12 points Phone at a new MIDlet, these fields still hold
	 * the first one.
	 */
	static template app;
	static GameCanvas game;

	@BeforeClass
	public static void startGame() throws Exception
	{
		// Phone.start returns at once if another test class already booted the game in this JVM,
		// so bootScreens always describes that first boot.
		Phone.start();
		app = Phone.app;
		game = Phone.game;
	}

	@Test
	public void job01StartUpAsksForSoundAndReachesTheMenuWithMusic()
	{
		// Phone.start records each distinct screen name in order and answers sound_screen with the
		// left soft key, which is why soundOn is true.
		assertEquals(Arrays.asList("dis_logo", "logo", "sound_screen", "splash", "menu"), Phone.bootScreens);
		assertTrue(app.soundOn);
		// the menus play menu.mid, the fights ingame.mid
		assertEquals(Player.STARTED, app.menuPlayer.getState());
	}

	@Test
	public void job02MenuArrowsCycleTheSixEntries()
	{
		Phone.toMenu();
		Phone.release(Phone.key(Canvas.RIGHT));
		assertEquals(1, game.menuSelection);
		// The six entries wrap both ways: RIGHT from 0 gives 1, five more presses come back to 0,
		// and LEFT from 0 gives 5.
		for (int i = 0; i < 5; i++)
			Phone.release(Phone.key(Canvas.RIGHT));
		assertEquals(0, game.menuSelection);
		Phone.release(Phone.key(Canvas.LEFT));
		assertEquals(5, game.menuSelection);
		assertTrue(game.upPressed);
	}

	@Test
	public void job03CampaignScoresWonRoundsAndBringsZeltraxAfterZurgane() throws Exception
	{
		// false keeps the first entry of the modes menu, the campaign, which starts against
		// opponent 2.
		Phone.newGame(false);
		assertEquals("canvas", app.screenName);
		assertEquals(0, game.gameMode);
		assertEquals(2, app.opponent.opponentId);
		Phone.waitFor("Zurgane announced", new Phone.Condition()
		{
			public boolean holds()
			{
				return "Zurgane".equals(game.messageLine3);
			}
		}, 5000);
		assertEquals("Power Ranger", game.messageLine1);
		assertEquals("V/S", game.messageLine2);

		Phone.winRound();
		Phone.waitFor("the round's score", new Phone.Condition()
		{
			public boolean holds()
			{
				return game.totalScore > 0;
			}
		}, 5000);
		// Integer division floors the time bonus to tens; for example, a clock of 305 gives (900 -
		// 305) / 10 * 10 = 590.
		assertEquals((900 - game.roundTimer) / 10 * 10, game.timeBonus);
		// player.hits counts hits the player landed, so landing 25 while taking 5 gives (25 - 5) *
		// 5 = 100.
		assertEquals((app.player.hits - app.opponent.hits) * 5, game.healthBonus);
		assertEquals(500, game.knockoutBonus);
		assertEquals(game.timeBonus + game.healthBonus + 500, game.totalScore);
		// Final so that the anonymous Condition below can read it.
		final int firstTotal = game.totalScore;
		Phone.waitFor("the Total line", new Phone.Condition()
		{
			public boolean holds()
			{
				return game.statLine3.equals("Total      : " + firstTotal);
			}
		}, 10000);

		// Winning a second round wins the match, so the campaign moves on to opponent 3 and shows
		// the level screen.
		Phone.winRound();
		Phone.waitFor("Zeltrax announced", new Phone.Condition()
		{
			public boolean holds()
			{
				return "Zeltrax".equals(game.messageLine3) && game.roundPhase.equals("level");
			}
		}, 20000);
		assertEquals(3, app.opponent.opponentId);
		assertTrue(game.totalScore > firstTotal);
	}

	@Test
	public void job04QuickMatchFightsTheChosenOpponentWithoutScore() throws Exception
	{
		Phone.newGame(true);
		// true moves to the second entry of the modes menu; state 4 is where the next keys pick
		// the opponent.
		assertEquals(4, game.menuState);
		Phone.release(Phone.key(Canvas.RIGHT));
		Phone.release(Phone.key(Canvas.RIGHT));
		Phone.release(-6);
		assertEquals(1, game.gameMode);
		// Two RIGHT presses from the first opponent entry pick opponent 1; job05 presses none and
		// gets the first entry.
		assertEquals(1, app.opponent.opponentId);
		Phone.winRound();
		Phone.waitFor("the round's result", new Phone.Condition()
		{
			public boolean holds()
			{
				return game.phaseShowing;
			}
		}, 5000);
		assertEquals(1, game.playerRoundWins[0]);
		// Quick match (gameMode 1) records the round win but adds no score.
		assertEquals(0, game.roundScore);
		assertEquals(0, game.totalScore);
	}

	@Test
	public void job05KeysStartMovesAndLandedHitsCountForWhoLandedThem() throws Exception
	{
		Phone.newGame(true);
		Phone.release(-6); // Zurgane
		Phone.waitForFight();
		// At power 40, key 5 starts no move and the player keeps standing; at power 100, key 1
		// starts punch1.
		app.player.power = 40;
		Phone.press(53);
		assertEquals("stand", game.playerAction);
		app.player.power = 100;
		Phone.press(49);
		assertEquals("punch1", game.playerAction);
		Phone.waitFor("the player's hit", new Phone.Condition()
		{
			public boolean holds()
			{
				// Presses 1 again each time the punch ends without landing, so a miss does not
				// stall the wait.
				if (game.playerAction == "stand")
					Phone.press(49);
				return app.player.hits > 0;
			}
		}, 15000);
		final int landed = app.opponent.hits;
		// The player no longer attacks, so only the opponent's own attacks can raise its hit
		// count.
		Phone.waitFor("the opponent's hit on the standing player", new Phone.Condition()
		{
			public boolean holds()
			{
				return app.opponent.hits > landed;
			}
		}, 20000);

		// far apart, 4 held walks the player away, not across the stage
		Phone.waitFor("both standing", new Phone.Condition()
		{
			public boolean holds()
			{
				return game.playerAction == "stand" && game.opponentAction == "stand";
			}
		}, 10000);
		final int startX = app.player.x;
		// Sets posX and baseX together so that the opponent stands 150 beyond the player's x plus
		// its width, far apart.
		app.opponent.posX = app.opponent.baseX = (short) (startX + app.player.width + 150);
		// Pressed without release, so 4 stays held until keyReleased at the end of the test.
		game.keyPressed(52);
		Phone.waitFor("the walk away", new Phone.Condition()
		{
			public boolean holds()
			{
				// Fails at once if any frame puts the player to the right of where it started.
				assertTrue(app.player.x <= startX);
				return app.player.x < startX - 40;
			}
		}, 5000);
		// a punch that lands on the walking player leaves the player where the walk got to
		app.opponent.setAction((byte) 8);
		game.hitStrength = 0;
		game.drawOpponentFirst = false;
		game.resolveHit(true);
		assertEquals("refacekick", game.playerAction);
		assertTrue(app.player.x < startX - 30);
		// Releases 4 so that later tests do not start with the key held.
		game.keyReleased(52);
	}

	@Test
	public void job06PauseMenuReturnsToThePausedFightAndFiveResumesIt() throws Exception
	{
		Phone.newGame(true);
		Phone.release(-6);
		Phone.waitForFight();
		// During a fight, the left soft key opens the menu with a Return entry, and the right soft
		// key returns to the fight.
		Phone.release(-6);
		assertEquals("menu", app.screenName);
		assertTrue(game.returnAvailable);
		assertTrue(Phone.paint().contains("Return"));
		Phone.release(-7);
		assertEquals("canvas", app.screenName);
		// Returning leaves the round paused, and key 5 restarts it.
		assertFalse(game.roundActive);
		assertTrue(Phone.paint().contains("Game paused."));
		Phone.release(53);
		assertTrue(game.roundActive);
		// hideNotify, which MIDP calls when the canvas leaves the display, pauses the round the
		// same way.
		game.hideNotify();
		assertFalse(game.roundActive);
		Phone.release(53);
		assertTrue(game.roundActive);
	}

	@Test
	public void job07NameEntryRefusesABlankNameAndSavesAName() throws Exception
	{
		Phone.toMenu();
		// a campaign's Game Over with a high score
		game.gameMode = 0;
		// Game-over state is set by hand, so key 5 goes to the name form without a match being
		// played.
		game.roundPhase = "gameover";
		game.gameOver = true;
		game.totalScore = 30000;
		app.screenName = "canvas";
		Phone.release(53);
		Phone.waitForCurrent(app.nameForm);
		assertEquals("Score: 30000", app.nameInfo.getText());
		// the form's other soft key, as the phone shows it
		DisplayAccess phone = MIDletBridge.getMIDletAccess().getDisplayAccess();
		List<?> softKeys = phone.getCurrentUI().getCommandsUI();
		assertEquals(2, softKeys.size());
		Command other = ((CommandUI) softKeys.get(0)).getCommand();
		// Invokes whichever of the two commands is not Submit, through the emulator's display as a
		// soft-key press would, and that brings back the menu.
		phone.commandAction(other == app.submitCommand ? ((CommandUI) softKeys.get(1)).getCommand() : other, app.nameForm);
		assertEquals("menu", app.screenName);
		Phone.waitForCurrent(game);
		// the menu works as before: Help opens with F1 and F2 leaves it
		Phone.waitFor("the menu's soft keys", new Phone.Condition()
		{
			public boolean holds()
			{
				return !game.leftSoftBlocked;
			}
		}, 5000);
		// Help is entry 1: the left soft key opens it, and the right one returns to the menu.
		game.menuSelection = 1;
		Phone.release(-6);
		assertEquals("instScreen", app.screenName);
		Phone.release(-7);
		assertEquals("menu", app.screenName);

		app.screenName = "canvas";
		Phone.release(53);
		// Arrays.asList is backed by the table's array, so this list sees every entry that
		// saveScore writes into it later.
		List<String> names = Arrays.asList(app.recordStore.names);
		// Counts the filled slots, so a later count can show that the blank name added nothing.
		int entries = names.size() - Collections.frequency(names, null);
		app.commandAction(app.submitCommand, app.nameForm);
		Phone.waitFor("the Alert", new Phone.Condition()
		{
			public boolean holds()
			{
				return app.display.getCurrent() instanceof Alert;
			}
		}, 5000);
		assertEquals("Your Name is blank", ((Alert) app.display.getCurrent()).getString());
		assertEquals(entries, names.size() - Collections.frequency(names, null));

		app.nameField.setString("ACE");
		app.commandAction(app.submitCommand, app.nameForm);
		assertEquals("scoreCanvas", app.screenName);
		Phone.waitForCurrent(game);
		// indexOf goes through the backed list, so it finds ACE's slot wherever freeOrLowestSlot
		// put it.
		assertEquals(30000, app.recordStore.scores[names.indexOf("ACE")]);
		assertTrue(Phone.paint().contains("ACE"));
	}

	@Test
	public void job08HighScoresShowsNoScoresOrTheTableHighestFirst() throws Exception
	{
		Phone.toMenu();
		// New arrays empty only the in-memory table, and the saveScore calls below rewrite the
		// record, so job12 reads back this table.
		app.recordStore.names = new String[5];
		app.recordStore.scores = new int[5];
		game.menuSelection = 3;
		Phone.release(-6);
		assertEquals("scoreCanvas", app.screenName);
		assertTrue(Phone.paint().contains("NO SCORES EXIST"));
		Phone.release(-7);
		assertEquals("menu", app.screenName);

		app.recordStore.saveScore("LOW", 100);
		app.recordStore.saveScore("TOP", 900);
		game.menuSelection = 3;
		Phone.release(-6);
		List<String> painted = Phone.paint();
		assertFalse(painted.contains("NO SCORES EXIST"));
		// TOP before LOW shows that the table is drawn highest first; the next line checks that
		// LOW was drawn at all, since indexOf gives -1 when it was not.
		assertTrue(painted.indexOf("TOP") < painted.indexOf("LOW"));
		assertTrue(painted.indexOf("LOW") >= 0);
	}

	@Test
	public void job09HelpAndAboutShowTheTextsAndScroll()
	{
		Phone.toMenu();
		game.menuSelection = 1;
		Phone.release(-6);
		assertEquals("instScreen", app.screenName);
		assertEquals("Help", app.textBox.title);
		// The text box starts with the game's first hint for Help and with the second hint for
		// About.
		assertTrue(new String(app.textBox.text).startsWith(game.hints[0]));
		assertTrue(Phone.paint().contains("Help"));
		// DOWN reaches page 2, so the help text fills more than one page.
		Phone.press(Phone.key(Canvas.DOWN));
		assertEquals(2, app.textBox.page);
		Phone.release(-7);
		assertEquals("menu", app.screenName);

		game.menuSelection = 2;
		Phone.release(-6);
		assertEquals("abtscreen", app.screenName);
		assertEquals("About", app.textBox.title);
		assertTrue(new String(app.textBox.text).startsWith(game.hints[1]));
		Phone.release(-7);
		assertEquals("menu", app.screenName);
	}

	@Test
	public void job10SettingsTurnTheSoundOffAndOn()
	{
		Phone.toMenu();
		game.menuSelection = 4;
		Phone.release(-6);
		// Entry 4 opens menu state 5, where each left soft key toggles the sound.
		assertEquals(5, game.menuState);
		Phone.release(-6);
		assertFalse(app.soundOn);
		// The in-memory flag changes with each toggle, and the menu player stops and restarts with
		// it.
		assertEquals(1, app.recordStore.soundFlag);
		assertTrue(app.menuPlayer.getState() != Player.STARTED);
		Phone.release(-6);
		assertTrue(app.soundOn);
		assertEquals(0, app.recordStore.soundFlag);
		assertEquals(Player.STARTED, app.menuPlayer.getState());
		Phone.release(-7);
		// The right soft key goes back to the main menu's state 1.
		assertEquals(1, game.menuState);
	}

	@Test
	public void job11ExitAsksThenEndsTheMidlet() throws Exception
	{
		Phone.toMenu();
		// the menu's arrow blink ends once the game thread runs its menu loop
		game.upPressed = true;
		Phone.waitFor("the menu loop", new Phone.Condition()
		{
			public boolean holds()
			{
				return !game.upPressed;
			}
		}, 5000);
		// sound off, so the next start has a setting to read back
		game.menuSelection = 4;
		// Opens settings, toggles the sound off and goes back, which leaves soundFlag at 1 for
		// job12.
		Phone.release(-6);
		Phone.release(-6);
		Phone.release(-7);
		game.menuSelection = 5;
		Phone.release(-6);
		assertTrue(app.exitPrompt);
		assertTrue(Phone.paint().contains("want to exit?"));
		// The right soft key dismisses the prompt and keeps the menu; the left soft key answers
		// yes.
		Phone.release(-7);
		assertFalse(app.exitPrompt);
		assertEquals("menu", app.screenName);
		Phone.release(-6);
		assertTrue(app.exitPrompt);
		Phone.release(-6);
		// Confirming the exit ends the game thread and leaves the emulator without this MIDlet
		// current.
		game.gameThread.join(5000);
		assertFalse(game.gameThread.isAlive());
		assertFalse(MIDletBridge.getCurrentMIDlet() == app);
	}

	@Test
	public void job12NextStartReadsBackTheTableAndTheSoundSetting() throws Exception
	{
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		template next = (template) MIDletBridge.getCurrentMIDlet();
		assertFalse(next == app);
		// The new instance holds the same table and flag as the old one, so both were saved before
		// the exit.
		assertEquals(Arrays.asList(app.recordStore.names), Arrays.asList(next.recordStore.names));
		assertTrue(Arrays.equals(app.recordStore.scores, next.recordStore.scores));
		assertEquals(1, next.recordStore.soundFlag);
		assertFalse(next.soundOn);
		// Later test classes in this JVM call Phone.start, which returns early, so Phone must
		// point at the live instance.
		Phone.app = next;
		Phone.game = next.gameCanvas;
	}
}
