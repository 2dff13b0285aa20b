import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs the game once per test JVM in MicroEmulator, headless, and drives it with the phone's keys. */
final class Phone
{
	static template app;
	static GameCanvas game;
	static final List<String> bootScreens = new ArrayList<String>();

	interface Condition
	{
		boolean holds();
	}

	/** Starts the MIDlet and follows its start-up to the menu, answering "Activate Sounds?" with F1. */
	static synchronized void start() throws Exception
	{
		// Synchronized and run once, so all test classes in the JVM share one MIDlet.
		if (app != null)
			return;
		// The system class loader lets the MIDlet be cast to this JVM's template class and read
		// directly.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "176", "208", "template" });
		app = (template) MIDletBridge.getCurrentMIDlet();
		game = app.gameCanvas;
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			String screen = app.screenName;
			// A screen is recorded only when it changes, giving the boot order job01 checks.
			if (bootScreens.isEmpty() || !bootScreens.get(bootScreens.size() - 1).equals(screen))
				bootScreens.add(screen);
			if (screen.equals("menu"))
				return;
			if (screen.equals("sound_screen"))
				release(-6);
			Thread.sleep(5);
		}
		throw new AssertionError("start-up did not reach the menu: " + bootScreens);
	}

	static void waitFor(String what, Condition condition, long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds())
		{
			// The condition is checked before the deadline, so one already holding passes at once.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	/** Display.setCurrent takes effect on the phone's event thread. */
	static void waitForCurrent(final Object displayable) throws InterruptedException
	{
		waitFor("the displayable " + displayable, new Condition()
		{
			public boolean holds()
			{
				return app.display.getCurrent() == displayable;
			}
		}, 5000);
	}

	/**
	 * Moves start on press; menu keys act on release, so the tests send only a release for them.
	 */
	static void press(int keyCode)
	{
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
	}

	static void release(int keyCode)
	{
		game.keyReleased(keyCode);
	}

	static int key(int gameAction)
	{
		return game.getKeyCode(gameAction);
	}

	/** Leaves whatever screen is up for the main menu, as after the game's own Back. */
	static void toMenu()
	{
		// Sets the menu's state directly and clears prompts and blocked soft keys left by a test.
		game.roundActive = false;
		app.exitPrompt = false;
		game.rightSoftBlocked = false;
		game.leftSoftBlocked = false;
		game.returnAvailable = false;
		game.menuState = 1;
		game.menuSelection = 0;
		app.screenName = "menu";
		if (app.display.getCurrent() != game)
			app.display.setCurrent(game);
	}

	/** From the main menu: New Game, then the entry of the modes menu. */
	static void newGame(boolean quickMatch)
	{
		toMenu();
		release(-6);
		if (quickMatch)
			release(key(Canvas.RIGHT));
		release(-6);
	}

	static void waitForFight() throws InterruptedException
	{
		waitFor("the fight", new Condition()
		{
			public boolean holds()
			{
				// Standing is needed too, or key 1 would start no move.
				return game.roundPhase.equals("fight") && !game.phaseShowing && game.playerAction == "stand";
			}
		}, 15000);
	}

	/** Gives the player 24 hits and lands the 25th with key 1. */
	static void winRound() throws InterruptedException
	{
		waitForFight();
		// The 25th hit ends the round.
		app.player.hits = 24;
		long end = System.currentTimeMillis() + 20000;
		while (!game.roundPhase.equals("result"))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the 25th hit did not land");
			// Presses only while standing, so no press is lost mid-move.
			if (game.playerAction == "stand")
				press(49);
			Thread.sleep(20);
		}
	}

	/** Stops the game thread, so that a test calls the game's rules alone. */
	static void stopLoop() throws InterruptedException
	{
		// Clearing running lets the run loop end; join waits up to 5 s.
		game.running = false;
		game.gameThread.join(5000);
	}

	static void startLoop()
	{
		game.running = true;
		// A thread cannot be started twice, so each restart needs a new one.
		game.gameThread = new Thread(game);
		game.gameThread.start();
	}

	/** Paints the current screen into an off-screen image and returns the strings drawn. */
	static List<String> paint()
	{
		final List<String> drawn = new ArrayList<String>();
		J2SEMutableImage image = new J2SEMutableImage(game.getWidth(), game.getHeight());
		Graphics2D awtGraphics = (Graphics2D) image.getImage().getGraphics();
		awtGraphics.setClip(0, 0, image.getWidth(), image.getHeight());
		Graphics graphics = new J2SEDisplayGraphics(awtGraphics, image)
		{
			public void drawString(String text, int x, int y, int anchor)
			{
				// Records each string, in drawing order, then still draws it.
				drawn.add(text);
				super.drawString(text, x, y, anchor);
			}
		};
		game.paint(graphics);
		return drawn;
	}
}
