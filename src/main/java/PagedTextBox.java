/*
 * Wraps a string into lines that fit a fixed-size box on a MIDP Canvas, then draws one screenful
 * of them under a title bar, with scroll arrows. setContent must run before paint or scroll. It
 * sizes the box, splits the text into "start,length" entries in lines, and sets firstLine and
 * atEnd for the first screen. scroll changes page, recomputes firstLine and atEnd, and asks the
 * owning midlet's canvas to repaint. paint then reads those fields and the shared text array to
 * draw the visible rows. In paged mode page counts screenfuls; otherwise it counts single lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedTextBox
{
  /**
   * Stays 0 unless setContent receives a caption other than the "" literal; in that case it is the
   * large title font's height plus 2.
   */
  public short         titleHeight          = 0;

  public int           boxWidth             = 0; // width/height of the
  public int           boxHeight            = 0; // PagedTextBox
  /**
   * Set to boxWidth minus padding on both sides; it is the wrap limit in setContent and the anchor
   * offset for RIGHT and HCENTER in paint.
   */
  public int           textWidth            = 0; // width of the textbox text
                                                  // area
  public int           textAreaHeight       = 0;

  public int           padding              = 0; // the distance from inside
                                                  // edges of the box to where
                                                  // the text starts
  public int           page                 = 1; // current page, one-based
  public int           firstLine            = 0; // zero-based number of the
                                                  // line in the 'lines' vector
                                                  // that is displayed first
  public int           linesPerPage;             // how many lines per textbox
                                                  // page

  public boolean       pagedScroll          = false;

  public short         lineHeight           = 0; // font height plus one pixel
  public Font          font;                     // text font
  public Font          smallFont;                // title font
  public Vector        lines;                    // "start,length" strings
                                                  // locating each line in
                                                  // 'text'

  public boolean       atEnd                = false;
  public String        title                = "";

  /**
   * Owner whose gameCanvas is repainted after each scroll step that moves or recomputes the view.
   */
  public template      midlet               = null;

  /**
   * Copy of the content with one extra trailing slot left as '\0'; entries in lines index into it,
   * and paint builds each row's string from it.
   */
  public char          text[];

  public PagedTextBox(template midlet)
  {
    this.midlet = midlet;
  }

  /**
   * Reacts only to Canvas.UP and Canvas.DOWN; any other direction does nothing.
   */
  public final void scroll(int scrollDirection)
  {
    switch (scrollDirection)
    {
      case Canvas.UP:
        // UP acts only above page 1, and it clears atEnd without recomputing it.
        if (page > 1)
        {
          page--;
          atEnd = false;
          if (pagedScroll)
            firstLine = (page - 1) * linesPerPage;
          else
            firstLine = page - 1;
          midlet.gameCanvas.repaint();
        }
        break;

      case Canvas.DOWN:
        // The bound compares page with the line count, not a page count. When atEnd is set the
        // call returns without repainting; when the bound alone blocks, page stays and firstLine
        // and atEnd are recomputed.
        if ((!atEnd) && (page + 1 < lines.size()))
          page++;
        else
        {
          if (atEnd) return;
        }

        if (pagedScroll)
          firstLine = (page - 1) * linesPerPage;
        else
          firstLine = page - 1;

        // Example with 25 lines, 10 per page, paged: page 2 gives 10 + 10 > 24, false; page 3
        // gives 30 > 24, true, so further DOWN presses return early.
        if ((firstLine + linesPerPage) > lines.size() - 1)
          atEnd = true;
        else
          atEnd = false;
        midlet.gameCanvas.repaint();
        break;
    }
  }

  /**
   * Clears sizing and scroll fields only; text, lines, fonts and linesPerPage keep their old
   * values until setContent overwrites them.
   */
  public final void reset()
  {
    titleHeight = 0;
    boxWidth = 0;
    boxHeight = 0;
    textWidth = 0;
    textAreaHeight = 0;
    padding = 0;
    page = 1;
    firstLine = 0;
    pagedScroll = false;
    lineHeight = 0;
    atEnd = false;
    title = "";
  }

  /**
   * The box may end up larger than the width and height passed in, because minimum sizes and the
   * title width are enforced below.
   */
  public final void setContent(String string, Font fontReference,
      int boxWidthReference, int boxHeightReference, int paddingReference,
      String captionReference, boolean pagedScrollReference)
  {
    int charPos = 0;
    int textLength;
    int currentLineWidth = 0;
    int currentLineWidthBackup;
    int lineStartCharPos = 0;
    int wordEndCharPos = 0;
    int fontHeight;
    short tempTitleWidth = 0;
    reset();
    // One extra char beyond the string stays '\0'; the wrap loop walks it too, and the final
    // line's length leaves it out.
    this.text = new char[string.length() + 1];

    for (int i = charPos; i < string.length(); i++)
      text[i] = string.charAt(i);

    charPos = 0;
    this.font = fontReference;
    // Each row is one pixel taller than the font; the title uses the same face and style at large
    // size.
    this.lineHeight = (short) (font.getHeight() + 1);
    this.smallFont = Font.getFont(font.getFace(), font.getStyle(),
        Font.SIZE_LARGE);
    fontHeight = smallFont.getHeight();

    // set the title of the textbox
    this.title = captionReference;
    this.titleHeight = 0;
    if (this.title != "")
    {
      this.titleHeight = (short) (fontHeight + 2);
      // The title width includes padding on both sides, so a long title can widen the box below.
      tempTitleWidth = (short) (smallFont.stringWidth(title) + (paddingReference << 1));
    }
    else
      this.titleHeight = 0;

    this.boxWidth = boxWidthReference;
    this.boxHeight = boxHeightReference;
    this.pagedScroll = pagedScrollReference;
    this.padding = paddingReference;
    // enforce the minimum box size
    if (this.boxWidth < ((font.charWidth('W') << 2) + (padding << 1)))
      this.boxWidth = (font.charWidth('W') << 2) + (padding << 1);
    // A height floor of one line plus both paddings and the title keeps textAreaHeight at least
    // lineHeight, so linesPerPage is at least 1.
    if (this.boxHeight < (lineHeight + (padding << 1) + titleHeight))
      this.boxHeight = lineHeight + (padding << 1) + titleHeight;

    if (this.boxWidth <= tempTitleWidth) this.boxWidth = tempTitleWidth;

    int currentPage = 1; // page whose lines are being collected

    textLength = text.length;
    this.textWidth = this.boxWidth - (padding << 1);
    this.textAreaHeight = this.boxHeight - (padding << 1) - titleHeight;
    // Example: box height 200, padding 10, title 20 and line height 16 give a text area of 160 and
    // 10 lines per page; any remainder goes unused.
    this.linesPerPage = textAreaHeight / lineHeight;
    // Counts lines stored for the current page; reaching linesPerPage advances the page counters
    // and restarts the count.
    int linesPerCurrentPage = 0;
    int currentDisplayedPage = 1;

    this.lines = new Vector(1);

    lineStartCharPos = 0;
    wordEndCharPos = 0;
    currentLineWidth = 0;

    charPos = 0;

    // Scans one char at a time and adds up the pixel width since the current line start; each
    // stored entry is the line's start index and char count.
    while (charPos < textLength)
    {
      // '|' is a forced line break and adds no width.
      if (text[charPos] != '|')
        currentLineWidth += font.charWidth(text[charPos]);

      if ((text[charPos] == '|'))
      {
        if (currentDisplayedPage == currentPage)
        {
          // The '|' itself is left out of the line; the next line starts just after it.
          lines.addElement(new String(lineStartCharPos + "," + (charPos - lineStartCharPos)));

          linesPerCurrentPage++;
        }
        else
          currentDisplayedPage++;

        lineStartCharPos = charPos + 1;
        charPos++;
        currentLineWidth = 0;
      }
      else
      {
        // Width has just passed textWidth, so the current char does not fit on this line.
        if (currentLineWidth > textWidth)
        {
          wordEndCharPos = 0;
          // An overflowing space or '#' breaks the line right there; any other char starts a
          // backward search for the space before its word.
          if ((text[charPos]) != ' ' && ((text[charPos]) != '#'))
          {
            // move the line break back to the start of the current word
            currentLineWidthBackup = font.charWidth(text[charPos]);
            int tempCharPos = charPos;
            // Walks back, adding widths, until it meets a space or the summed width reaches
            // textWidth, which means the word alone would fill a line.
            while (!((text[charPos]) == ' ')
                && (currentLineWidthBackup < textWidth))
            {
              if (charPos > 0) --charPos;
              currentLineWidthBackup += font.charWidth(text[charPos]);
            }
            // the word does not fit on a line: break it inside the word
            if ((currentLineWidthBackup >= textWidth))
            {
              // The word is too long for one line: go back to the overflow point and, unless the
              // char two back is a space, step back two chars so the line breaks inside the word.
              charPos = tempCharPos;
              if ((tempCharPos > 1) && ((text[charPos - 2]) != ' '))
              {
                if (charPos > 1)
                  charPos -= 2;
              }
            }
          }

          // The length stops before charPos, so a space found by the search begins the next line,
          // where trim in paint drops it.
          wordEndCharPos = charPos - lineStartCharPos;
          // only lines of the page being collected are stored
          if (currentDisplayedPage == currentPage)
          {
            lines.addElement(new String(lineStartCharPos + "," + (wordEndCharPos)));

            linesPerCurrentPage++;
          }
          else
          {
            currentDisplayedPage++;
          }

          lineStartCharPos = charPos;
          currentLineWidth = 0;

          // The new line starts at charPos; stepping back one lets the increment at the loop end
          // revisit that char, so its width counts toward the new line.
          if (charPos > 0) --charPos;
        }
      }
      // Checked after every char, so a page closes as soon as its last line is stored.
      if ((linesPerCurrentPage) == linesPerPage)
      {
        currentPage += 1;
        currentDisplayedPage += 1;
        linesPerCurrentPage = 0;
      }
      charPos++;
    }

    if ((currentDisplayedPage == currentPage))
    {
      // The tail after the last break becomes the final line, and its length leaves out the '\0'
      // slot: "ab" gives a text length of 3 and the entry "0,2".
      lines.addElement(new String(lineStartCharPos + ","
          + (textLength - lineStartCharPos - 1)));
    }

    this.firstLine = 0;
    // page is 1 after reset, so firstLine is 0 in both modes; atEnd is set already when the first
    // screen reaches the last line.
    if (pagedScroll)
    {
      this.firstLine = (page - 1) * linesPerPage;
    }
    else
      this.firstLine = page - 1;

    if ((firstLine + linesPerPage) > (lines.size() - 1))
      atEnd = true;
    else
      atEnd = false;

  }

  /**
   * x and y give the box's top-left corner. justify and titleJustify take Graphics.LEFT, RIGHT or
   * HCENTER and set both the drawString anchor and the x offset inside the text width.
   */
  public final void paint(Graphics graphics, int x, int y, int justify,
      int titleJustify, int vh, int pageOrByLine)
  {
    graphics.setColor(0, 55, 157);
    graphics.fillRect(x, y, boxWidth, boxHeight);

    graphics.setColor(0, 0, 66);
    graphics.drawRect(x, y, boxWidth, boxHeight);

    // The title bar is titleHeight - 2 pixels tall; with no title the height is negative and MIDP
    // draws nothing.
    graphics.fillRect(x, y, boxWidth, 1 + titleHeight - 3);

    int titlePlacement = 0;
    graphics.setColor(255, 255, 255);
    // With RIGHT the anchor x is the right edge of the text area, with HCENTER its middle, so the
    // anchor aligns the title inside the padded area.
    switch (titleJustify)
    {
      case Graphics.LEFT:
        titlePlacement = 0;
        break;
      case Graphics.RIGHT:
        titlePlacement = this.textWidth;
        break;
      case Graphics.HCENTER:
        titlePlacement = this.textWidth >> 1;
        break;
    }
    graphics.setFont(smallFont);
    graphics.drawString(title, x + titlePlacement + padding, y + 2, Graphics.TOP
        | titleJustify);
    graphics.setFont(font);

    // if all of the text can not be fully displayed in the text box
    // draw scroll buttons
    if (lines.size() > linesPerPage)
    {
      graphics.setColor(0, 0, 66);
      // The arrows sit in the bottom padding strip, which is painted dark first; with zero padding
      // the strip has no height.
      graphics.fillRect(x, y + boxHeight - padding, boxWidth, padding);
      // First screen not at the end: down arrow only; later screens not at the end: both arrows;
      // atEnd: up arrow only.
      if ((!atEnd) && ((page - 1) == 0))
      {
        // draw down-arrow at the bottom edge of the textbox
        graphics.setColor(0xFFFFFF);
        int scrollY = ((y + boxHeight) - padding);
        int scrollX = ((x + (boxWidth >> 1)) - 4);

        // Outlines 5, 3 and 1 pixels wide, one row apart, narrow downward into the down arrow.
        graphics.drawRect(scrollX + 1, scrollY + 1 + 1, 5, 1);
        graphics.drawRect(scrollX + 2, scrollY + 2 + 1, 3, 1);
        graphics.drawRect(scrollX + 3, scrollY + 3 + 1, 1, 1);

      }
      else if ((!atEnd) && ((page - 1) != 0))
      {
        // draw up- and down-arrows
        graphics.setColor(0xFFFFFF);

        int scrollY = ((y + boxHeight) - padding);
        int scrollX = ((x + (boxWidth >> 1)) - 4);

        // The up arrow widens downward left of the middle; the down arrow is drawn to the right of
        // it.
        graphics.drawRect(scrollX - 1, scrollY + 1 + 1, 1, 1);
        graphics.drawRect(scrollX - 2, scrollY + 2 + 1, 4, 1);
        graphics.drawRect(scrollX - 3, scrollY + 3 + 1, 6, 1);

        scrollX = x + (boxWidth >> 1);

        graphics.drawRect(scrollX + 1, scrollY + 1 + 1, 5, 1);
        graphics.drawRect(scrollX + 2, scrollY + 2 + 1, 3, 1);
        graphics.drawRect(scrollX + 3, scrollY + 3 + 1, 1, 1);
      }
      else if (atEnd)
      // draw up-arrow at the bottom edge of the textbox
      {
        graphics.setColor(0xFFFFFF);

        int scrollY = ((y + boxHeight) - padding);
        int scrollX = (x + (boxWidth >> 1));

        graphics.drawRect(scrollX - 1, scrollY + 1 + 1, 1, 1);
        graphics.drawRect(scrollX - 2, scrollY + 2 + 1, 3, 1);
        graphics.drawRect(scrollX - 3, scrollY + 3 + 1, 5, 1);
      }
    }

    final int textOffSetX = x + padding;
    int textOffSetY = y + padding + titleHeight;
    int tempPlacementValue = 0;

    switch (justify)
    {
      case Graphics.HCENTER:
        tempPlacementValue = this.textWidth >> 1;
        break;
      case Graphics.LEFT:
        tempPlacementValue = 0;
        break;
      case Graphics.RIGHT:
        tempPlacementValue = this.textWidth;
        break;
    }

    // Draws at most linesPerPage rows from firstLine, each parsed from its "start,length" entry;
    // the y offset advances only for rows that are drawn.
    for (int drawPoint = 0; drawPoint < linesPerPage; drawPoint++)
    {
      // skip lines beyond the end of the text
      if ((firstLine + drawPoint) < lines.size())
      {
        String out = lines.elementAt(drawPoint + firstLine).toString();

        int charVectorSeparatorPos = out.indexOf(",");
        int charStart = Integer.parseInt(out.substring(0,
            charVectorSeparatorPos));
        int charCount = Integer.parseInt(out.substring(charVectorSeparatorPos + 1,
            out.length()));

        graphics.setColor(255, 255, 255);
        // trim drops the leading space that word wrapping leaves at the start of a line.
        graphics.drawString(new String(text, charStart, charCount).trim(),
            textOffSetX + tempPlacementValue, textOffSetY, Graphics.TOP
                | justify);
        textOffSetY += lineHeight;
      }
    }
  }
}
