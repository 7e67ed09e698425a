/*
 * Types text into a fixed-size box one character per draw call, wrapping by pixel width and
 * starting each paragraph on a new line. When the page's lines are full, finished turns true and
 * output stops until advance clears the page. Calling advance on an unfinished page reveals the
 * rest of that page at once. setText starts a new text; isAllShown and isEmpty report when all
 * paragraphs have been shown and then cleared.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox
{
  // 超出宽度的字符自动换到下一行，每段从新行开始

  private String[] paragraphs = null; // 段落数组
  private int paragraphIndex = 0;
  private int charIndex = 0;

  private short width;
  private short lineHeight;
  private short maxLines;
  private Font font;

  private char pendingChar; // 待处理的字符
  private String[] lines; // 当前页的行
  private int lineIndex = 0; // 当前行下标

  private boolean finished; // 当前页写满即为 true
  private boolean allShown; // 全部字符写完显示即为 true

  public TextBox(int width, int height, Font font)
  {
    this.width = (short)width;
    this.font = font;
    lineHeight = (short)(this.font.getHeight());
    // Integer division drops partial lines: a height of 50 with 16-pixel lines gives 3.
    maxLines = (short)(height / lineHeight);
    lines = new String[maxLines];
    finished = false;
    // With no text set, the box counts as fully shown.
    allShown = true;
  }

  /** @param text must be a reference to an array containing paragraphs */
  public final void setText(String[] text)
  {
    paragraphs = text;
    pendingChar = '\0';
    for (int i = 0; i < maxLines; i++)
    {
      lines[i] = null;
    }
    lineIndex = 0;
    finished = false;
    allShown = false;
    paragraphIndex = 0;
    charIndex = 0;
  }

  public final void draw(Graphics g, int x, int y)
  {
    step();
    g.setFont(font);
    for (int i = 0; i < maxLines; i ++)
    {
      try
      {
        g.drawString(lines[i], x, y + lineHeight * i, Graphics.TOP | Graphics.LEFT);
      } catch (Exception e) // NullPointerException
      {
        // Lines fill from the top, so the first null line ends the page.
        break;
      }
    }
  }

  private final void step()
  {
    if (paragraphs == null)
    {
      System.out.println("[TextBox.step]:Null Pointer - text");
      return;
    }
    // '\0' means no character is pending. The end of each paragraph yields a '\n', which also
    // moves paragraphIndex on.
    if (pendingChar == '\0')
    {
      if (paragraphIndex < paragraphs.length)
      {
        if (charIndex < paragraphs[paragraphIndex].length())
        {
          pendingChar = paragraphs[paragraphIndex].charAt(charIndex);
          charIndex ++;
        }
        else
        {
          pendingChar = '\n';
          paragraphIndex ++;
          charIndex = 0;
        }
      }
    }
    if (!finished)
    {
      if (lines[lineIndex] == null) lines[lineIndex] = "";
      if (pendingChar == '\n')
      {
        lineIndex ++;
        if (lineIndex == maxLines) finished = true;
        // The '\n' after the last paragraph marks all text as shown and ends the page even if
        // lines remain.
        if (paragraphIndex >= paragraphs.length)
        {
          allShown = true;
          finished = true;
        }
        pendingChar = '\0';
        return;
      }
      else if ((font.stringWidth(lines[lineIndex]) + font.charWidth(pendingChar)) > width)
      { // 本行放不下该字符，就应该换行显示
        // A character too wide for this line starts the next one. If the page is already full, the
        // character stays pending and opens the next page after advance.
        lineIndex ++;
        if (lineIndex == maxLines)
        {
          finished = true;
          return;
        }
        lines[lineIndex] = String.valueOf(pendingChar);
        pendingChar = '\0';
        return;
      }
      else // 继续
      {
        lines[lineIndex] = lines[lineIndex] + pendingChar;
        pendingChar = '\0';
        return;
      }
    }
  }

  public final void advance()
  {
    if (finished) // 若本页写完则翻页
    {
      for (int i = 0; i < maxLines; i++)
        lines[i] = null;
      lineIndex = 0;
      finished = false;
      if (allShown) // 若到头则销毁数据
      {
        paragraphs = null;
        paragraphIndex = 0;
        charIndex = 0;
      }
    }
    else while (!finished)
    {
      // Runs step until the page fills; the null check stops the loop once the text has been
      // cleared.
      if (paragraphs == null)
        break;
      step();
    }
  }

  public final boolean isFinished()
  {
    return finished;
  }

  public final boolean isAllShown()
  {
    return allShown;
  }

  public final boolean isEmpty()
  {
    if (paragraphs == null) return true;
    return false;
  }
  
  public final int getUsedHeight()
  {
    // Height of the lines completed so far; the line still being written is not counted.
    return lineHeight * lineIndex;
  }

}
