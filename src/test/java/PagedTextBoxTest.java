/*
 * Builds PagedTextBox instances on the running app and checks how setContent splits text into
 * lines and how scroll moves between pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help and About's paged text: line breaks, wrapping and scrolling. */
public class PagedTextBoxTest
{
	static Font font;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	private String line(PagedTextBox box, int index)
	{
		// Each entry of lines is a "start,length" string that indexes into the box's text array;
		// the helper cuts out that span and trims the spaces at its ends.
		String entry = (String) box.lines.elementAt(index);
		int comma = entry.indexOf(',');
		int start = Integer.parseInt(entry.substring(0, comma));
		return new String(box.text, start, Integer.parseInt(entry.substring(comma + 1))).trim();
	}

	@Test
	public void barsBreakLinesAndLongTextWrapsInsideTheWidth()
	{
		PagedTextBox box = new PagedTextBox(Phone.app);
		// Each '|' ends a line, and no line contains the bar itself.
		box.setContent("one|two words|three", font, 175, 207, 10, "Help", true);
		assertEquals(3, box.lines.size());
		assertEquals("one", line(box, 0));
		assertEquals("two words", line(box, 1));
		assertEquals("three", line(box, 2));

		String longText = "a fighting game with many words that cannot fit on one line of the phone";
		box.setContent(longText, font, 175, 207, 10, "Help", true);
		assertTrue(box.lines.size() > 1);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < box.lines.size(); i++)
		{
			// Every wrapped line fits within textWidth, and joining the lines with single spaces
			// rebuilds the text, so no word is lost or split.
			assertTrue(font.stringWidth(line(box, i)) <= box.textWidth);
			joined.append(line(box, i)).append(' ');
		}
		assertEquals(longText, joined.toString().trim());
	}

	@Test
	public void scrollStopsAtTheFirstAndLastPage()
	{
		PagedTextBox box = new PagedTextBox(Phone.app);
		box.setContent("1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20", font, 175, 207, 10, "Help", true);
		// UP on the first page stays on page 1, since pages count from 1.
		box.scroll(Canvas.UP);
		assertEquals(1, box.page);
		int pages = 0;
		// The cap of 20 steps stops the loop if atEnd never becomes true.
		while (!box.atEnd && pages < 20)
		{
			box.scroll(Canvas.DOWN);
			pages++;
		}
		assertTrue(box.atEnd);
		int lastPage = box.page;
		// On the last page, firstLine is a whole number of pages in, (page - 1) * linesPerPage.
		assertEquals((lastPage - 1) * box.linesPerPage, box.firstLine);
		box.scroll(Canvas.DOWN);
		assertEquals(lastPage, box.page);
		for (int i = 0; i < lastPage + 2; i++)
			box.scroll(Canvas.UP);
		assertEquals(1, box.page);
		assertEquals(0, box.firstLine);
		assertFalse(box.atEnd);
	}
}
