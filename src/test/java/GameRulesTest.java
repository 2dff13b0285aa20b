/*
 * Calls the fight rules of GameCanvas directly on the shared game, with the game thread stopped so
 * that nothing else changes its fields between calls. Each test begins from newCampaign's reset to
 * the first round's fight, sets the hits, clock and round outcomes it needs, and then checks the
 * fields the rule set. The asserts show that roundTimer counts up from 0 toward 900 and that
 * roundOutcome holds 0, 1 or 2 for each round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the fights rest on, called with the game thread stopped. */
public class GameRulesTest
{
	static template app;
	static GameCanvas game;

	@BeforeClass
	public static void stopGameThread() throws Exception
	{
		Phone.start();
		app = Phone.app;
		game = Phone.game;
		// Stopped after start so that the direct calls in the tests do not race the loop.
		Phone.stopLoop();
	}

	@AfterClass
	public static void restartGameThread()
	{
		// Returns to the menu and restarts the loop, so test classes that run later find a live
		// game.
		Phone.toMenu();
		Phone.startLoop();
	}

	@Before
	public void newCampaign()
	{
		game.gameMode = 0;
		game.resetGame();
		game.roundNumber = 2; // the first round's fight has begun
		game.roundPhase = "fight";
		game.phaseShowing = false;
	}

	private void hits(int player, int opponent)
	{
		// Cast because the hit counts are byte fields.
		app.player.hits = (byte) player;
		app.opponent.hits = (byte) opponent;
	}

	@Test
	public void roundEndsAtTwentyFiveHitsOrOnTime()
	{
		hits(3, 3);
		game.roundTimer = 899;
		// Neither side has 25 hits and the clock is short of 900, so the round goes on.
		assertFalse(game.checkRoundOver());

		hits(25, 3);
		// At clock 499, 25 player hits count as a knockout (outcome 2) and a round win.
		game.roundTimer = 499;
		assertTrue(game.checkRoundOver());
		assertEquals(2, game.roundOutcome[0]); // knockout
		assertEquals(1, game.playerRoundWins[0]);
		assertEquals(1, game.playerWins);

		newCampaign();
		hits(25, 3);
		// One tick later, the same 25 hits give outcome 0 and no win for the player.
		game.roundTimer = 500;
		assertTrue(game.checkRoundOver());
		assertEquals(0, game.roundOutcome[0]);
		assertEquals(0, game.playerWins);

		newCampaign();
		hits(3, 25);
		game.roundTimer = 100;
		assertTrue(game.checkRoundOver());
		assertEquals(1, game.roundOutcome[0]);
		assertEquals(1, game.opponentRoundWins[0]);
		// An opponent's 25 hits give outcome 1 and name Iron Fist as the round's winner.
		assertEquals("Iron Fist", game.roundWinner);
	}

	@Test
	public void timeOutGoesToWhoHasMoreHitsAndALevelCountToThePlayer()
	{
		// At full time, 7 hits each is level and counts for the player, while 6 to 7 goes to the
		// opponent.
		hits(7, 7);
		game.roundTimer = 900;
		assertTrue(game.checkRoundOver());
		assertEquals(0, game.roundOutcome[0]);
		assertEquals(1, game.playerRoundWins[0]);

		newCampaign();
		hits(6, 7);
		game.roundTimer = 900;
		assertTrue(game.checkRoundOver());
		assertEquals(1, game.roundOutcome[0]);
		assertEquals(1, game.opponentRoundWins[0]);
	}

	@Test
	public void campaignScoresTimeHealthKnockoutAndDoubleKnockout()
	{
		// Trace: clock 300 gives a time bonus of 900 - 300 = 600, health (25 - 5) * 5 = 100,
		// knockout 500, and 1200 in all.
		hits(25, 5);
		game.roundTimer = 300;
		game.checkRoundOver();
		game.calculateScore();
		assertEquals(600, game.timeBonus);
		assertEquals(100, game.healthBonus);
		assertEquals(500, game.knockoutBonus);
		assertEquals(0, game.doubleKoBonus);
		assertEquals(1200, game.totalScore);

		game.roundNumber = 3;
		game.roundResultPending = true;
		game.roundTimer = 400;
		// 25 hits each is a double knockout: time 500, health 0, knockout 500 and 1000 more make
		// 2000, which is added to the earlier 1200.
		hits(25, 25);
		game.checkRoundOver();
		game.calculateScore();
		assertEquals(1000, game.doubleKoBonus);
		assertEquals(500 + 0 + 500 + 1000, game.roundScore);
		assertEquals(1200 + 2000, game.totalScore);

		game.roundWinner = "Iron Fist"; // a lost round scores nothing
		game.calculateScore();
		// Recalculating for a lost round scores 0 and leaves the total at 3200.
		assertEquals(0, game.roundScore);
		assertEquals(3200, game.totalScore);
	}

	@Test
	public void quickMatchScoresNothing()
	{
		// gameMode 1 is quick match, so even a knockout at clock 10 scores nothing.
		game.gameMode = 1;
		hits(25, 0);
		game.roundTimer = 10;
		game.checkRoundOver();
		game.calculateScore();
		assertEquals(0, game.roundScore);
		assertEquals(0, game.totalScore);
	}

	/**
	 * Sets the outcomes of the first two rounds and the result phase of round 3, then advances the
	 * phase once.
	 */
	private void endMatch(byte first, byte second)
	{
		game.roundOutcome[0] = first;
		game.roundOutcome[1] = second;
		game.roundNumber = 3;
		game.roundPhase = "result";
		game.phaseTimer = 20;
		game.advancePhase();
	}

	@Test
	public void campaignGoesZurganeZeltraxMesogogThenVictory() throws Exception
	{
		assertEquals(2, app.opponent.opponentId);
		game.roundWinner = "vd";
		// Two knockouts win each match: opponent 2 gives way to 3 with the level screen at round
		// 1, then 3 gives way to 1, and beating 1 ends in gameover with the victory shown.
		endMatch((byte) 2, (byte) 2);
		assertEquals(3, app.opponent.opponentId);
		assertEquals("level", game.roundPhase);
		assertEquals(1, game.roundNumber);
		endMatch((byte) 2, (byte) 2);
		assertEquals(1, app.opponent.opponentId);
		assertFalse(game.victoryShown);
		endMatch((byte) 2, (byte) 2);
		assertEquals("gameover", game.roundPhase);
		assertTrue(game.victoryShown);
		assertFalse(game.phaseShowing);

		// the game thread plays the victory jump
		game.playerAction = "stand";
		game.roundActive = true;
		app.screenName = "canvas";
		// The loop runs only for this check and is stopped in finally, so the remaining tests
		// still run without it.
		Phone.startLoop();
		try
		{
			Phone.waitFor("the victory jump", new Phone.Condition()
			{
				public boolean holds()
				{
					return game.initialJumpDone > 0;
				}
			}, 5000);
			assertTrue(Phone.paint().containsAll(Arrays.asList("Victory!!!", "Press 5", "to continue")));
		}
		finally
		{
			Phone.stopLoop();
		}
	}

	@Test
	public void twoLostRoundsEndTheMatchWithGameOver()
	{
		game.roundWinner = "Iron Fist";
		endMatch((byte) 1, (byte) 1);
		// Two opponent wins (outcome 1) decide the match and end it in gameover with no high
		// score.
		assertTrue(game.isMatchDecided());
		assertEquals("gameover", game.roundPhase);
		assertTrue(game.gameOver);
		assertTrue(game.noHighScore); // nothing scored
		assertEquals("You haven't made", game.messageLine2);

		// One round each plus a third outcome of 0 leaves the match undecided.
		game.roundOutcome[0] = 2;
		game.roundOutcome[1] = 1;
		game.roundOutcome[2] = 0;
		assertFalse(game.isMatchDecided());
	}

	@Test
	public void everyRoundStartsWithTheFullClock()
	{
		// Advancing from the end of round 1 starts round 2 with the clock back at 0, whatever it
		// showed before.
		game.roundNumber = 1;
		game.phaseShowing = true;
		game.roundTimer = 900;
		game.phaseTimer = 20;
		game.advancePhase();
		assertEquals(2, game.roundNumber);
		assertEquals(0, game.roundTimer);
	}

	@Test
	public void hitsCountOneOrTwoByMoveAndAnAttackLandsOnce()
	{
		hits(0, 0);
		game.opponentAction = "stand";
		game.playerAction = "punch1";
		game.refaceDone = false;
		// A landed punch1 adds one hit and sends the opponent to refacekick; resolving the same
		// attack again adds nothing.
		game.resolveHit(true);
		assertEquals(1, app.player.hits);
		assertEquals("refacekick", game.opponentAction);
		game.resolveHit(true);
		assertEquals(1, app.player.hits);

		game.opponentAction = "stand";
		game.playerAction = "kick360";
		game.refaceDone = false;
		// kick360 counts two hits and takes the count from 1 to 3.
		game.resolveHit(true);
		assertEquals(3, app.player.hits);

		game.playerAction = "stand";
		game.opponentAction = "punch1";
		game.refaceDone = false;
		game.resolveHit(true);
		assertEquals(1, app.opponent.hits);
		assertEquals("refacekick", game.playerAction);

		game.playerAction = "stand";
		game.opponentAction = "kick360";
		game.refaceDone = false;
		// resolveHit(false) leaves the count alone, and resolveHit(true) then adds kick360's two
		// hits.
		game.resolveHit(false);
		assertEquals(1, app.opponent.hits);
		game.resolveHit(true);
		assertEquals(3, app.opponent.hits);
	}

	@Test
	public void boxesCollideOnlyWhenTheyOverlap()
	{
		// After one update each, the boxes do not overlap, and starting move 1 lands nothing until
		// two more player updates carry the player into the opponent.
		app.player.update();
		app.opponent.update();
		game.hitLanded = false;
		game.checkCollision();
		assertFalse(game.hitLanded);
		game.performMove(1);
		assertFalse(game.hitLanded);
		app.player.update();
		app.player.update();
		game.checkCollision();
		assertTrue(game.hitLanded);
	}

	@Test
	public void powerGatesTheSpecialMovesAndTheyReturnToStand()
	{
		game.playerAction = "stand";
		app.player.power = 69;
		// Power 69 is too little for move 9; move 3 at power 80 starts flying and spends all the
		// power.
		game.performMove(9);
		assertEquals("stand", game.playerAction);
		app.player.power = 80;
		game.performMove(3);
		assertEquals("flying", game.playerAction);
		assertEquals(0, app.player.power);
		short startX = app.player.x;
		for (int i = 0; i < 10; i++)
			app.player.update();
		assertEquals("stand", game.playerAction);
		assertEquals(startX, app.player.x);

		game.walkDirection = 3;
		// With walkDirection 3, move 6 ends within four updates with prevX 8 past the start.
		game.performMove(6);
		for (int i = 0; i < 4; i++)
			app.player.update();
		assertEquals("stand", game.playerAction);
		assertEquals(startX + 8, app.player.prevX);
	}
}
