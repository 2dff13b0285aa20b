/*
 * Exercises SaveStore against the emulator's record store on a started phone: it fills the table,
 * refuses and replaces scores, then reads the record back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The high-score table in the phone's record store. */
public class SaveStoreTest
{
	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
	}

	@Test
	public void tableFillsFreeSlotsThenReplacesTheLowestForABetterScoreOnly() throws Exception
	{
		// open does not load, so the in-memory table starts empty whatever the store already
		// holds.
		SaveStore store = SaveStore.open(Phone.app);
		assertTrue(store.isHighScore(1));
		store.saveScore("A", 300);
		assertEquals("A", store.names[0]);
		assertNull(store.names[1]);
		store.saveScore("B", 100);
		store.saveScore("C", 500);
		store.saveScore("D", 200);
		store.saveScore("E", 400);
		assertTrue(store.isHighScore(101));
		assertFalse(store.isHighScore(100));

		store.saveScore("F", 50);
		assertFalse(Arrays.asList(store.names).contains("F"));
		// The table is full with its lowest score, 100, in slot 1, so 50 is refused and 250
		// replaces B.
		store.saveScore("G", 250);
		assertEquals(Arrays.asList("A", "G", "C", "D", "E"), Arrays.asList(store.names));

		// A second instance that loads the record sees the table that saveScore wrote.
		SaveStore readBack = SaveStore.open(Phone.app);
		readBack.load();
		assertEquals(Arrays.asList(store.names), Arrays.asList(readBack.names));
		assertTrue(Arrays.equals(store.scores, readBack.scores));
	}
}
