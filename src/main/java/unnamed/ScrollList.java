/*
 * Draws a vertical list of items as fixed-height rows inside a box, wrapping each item's toString
 * text to the box width, and tracks a selection and a first visible row. addItem recomputes the
 * row height from the item that wraps to the most lines, so every row is tall enough for any item.
 * moveUp and moveDown change the selection and scroll by one row when it leaves the visible
 * window. paint draws rows from topIndex under a temporary clip that it then restores.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollList
{

    private int lineHeight;
    /**
     * Rows that fit in height, rounded up so that a partly visible last row also counts.
     */
    private byte visibleCount;
    private int width = 100, height = 100;
    /**
     * Both selectedIndex and topIndex are -1 while the list is empty; the first addItem sets them
     * to 0.
     */
    private int selectedIndex = -1;
    private int topIndex = -1;
    /**
     * Counts paints of the selected row and decides when the outline colour changes.
     */
    private int blinkCounter = 0;
    public Vector items = new Vector();
    private Graphics graphics;
    private int x, y;

    /**
     * Places the box at 0,0 with width j and height h.
     */
    public ScrollList(Graphics graph, int id, int i, int j, int h)
    {
        graphics = graph;
        x = 0;
        y = 0;
        width = j;
        height = h;
        layout();
    }

    // row height fits the item with the most wrapped lines
    private void layout()
    {
        int k = 0;
        for (int l = 0; l < items.size(); l++)
        {
            String s = items.elementAt(l).toString();
            Graphics g = graphics;
            int i = width;
            int j = 0;
            int k1 = 0;
            // Wrap rule shared with paint: a newline, or a character that would pass the width,
            // starts a new line, and the overflowing character opens that line.
            for (int l1 = 0; l1 < s.length(); l1++)
            {
                if (s.charAt(l1) == '\n')
                {
                    j++;
                    k1 = 0;
                    continue;
                }
                int i1 = g.getFont().charWidth(s.charAt(l1));
                if (k1 + i1 <= i)
                {
                    k1 += i1;
                } else
                {
                    j++;
                    k1 = i1 + 0;
                }
            }

            k = Math.max(k, j + 1);
        }

        // Example: font height 10 and a widest item of 3 lines give lineHeight 30. With height
        // 100, 100/30 is 3 with a remainder, so visibleCount becomes 4.
        lineHeight = graphics.getFont().getHeight() * k;
        // With no items lineHeight is 0, so the division is skipped.
        if (items.size() > 0)
        {
            visibleCount = (byte) (height / lineHeight);
            if (height % lineHeight != 0)
            {
                visibleCount++;
            }
        }
    }


    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    public final Object getSelectedItem()
    {
        // Returns null while nothing is selected.
        return selectedIndex >= 0 ? items.elementAt(selectedIndex) : null;
    }

    public final void paint()
    {
        int i = graphics.getClipX();
        int j = graphics.getClipY();
        int k = graphics.getClipWidth();
        int l = graphics.getClipHeight();
        // Clips to the box plus a one-pixel margin so the row outlines at the edges show. The
        // caller's clip, saved above, is restored at the end.
        graphics.setClip(x - 1, y - 1, width + 2, height + 2);
        GraphicsUtil.drawGradientBars(graphics, 175, 149, 160, 175, 149, 160, x, y, width, height + 1);
        if (items.size() > 0)
        {
            // Draws at most visibleCount rows starting from topIndex. The last row can extend past
            // height and is cut off by the clip.
            for (int i1 = topIndex; i1 < Math.min(items.size(), topIndex + visibleCount); i1++)
            {
                int j1 = x;
                int k1 = y + (i1 - topIndex) * lineHeight;
                GraphicsUtil.drawGradientBars(graphics, 176, 161, 162, 176, 161, 162, j1, k1, width - 1, lineHeight);
                if (i1 == selectedIndex)
                {
                    GraphicsUtil.drawGradientBars(graphics, 235, 142, 207, 238, 193, 224, j1, k1, width - 2, lineHeight);
                    graphics.setColor(0xffffff);
                } else
                {
                    graphics.setColor(0xa395a0);
                }
                graphics.drawRect(j1, k1, width - 1, lineHeight);
                if (i1 == selectedIndex)
                {
                    graphics.setColor(0xffffff);
                } else
                {
                    graphics.setColor(49, 38, 38);
                }


                Graphics g = graphics;
                String s = items.elementAt(i1).toString();
                int l1 = width;
                int i2 = 0;
                int j2 = 0;
                // Text placement follows the same wrap rule as layout, so the text fits the row
                // height computed there.
                for (int k2 = 0; k2 < s.length(); k2++)
                {
                    if (s.charAt(k2) != '\n')
                    {
                        int l2 = g.getFont().charWidth(s.charAt(k2));
                        if (i2 + l2 <= l1)
                        {
                            g.drawChar(s.charAt(k2), j1 + i2, k1 + j2, 0);
                            i2 += l2;
                        } else
                        {
                            j2 += g.getFont().getHeight();
                            g.drawChar(s.charAt(k2), j1, k1 + j2, 0);
                            i2 = l2 + 0;
                        }
                    } else
                    {
                        i2 = 0;
                        j2 += g.getFont().getHeight();
                    }
                }

                if (i1 == selectedIndex)
                {
                    // The outline colour is set only when blinkCounter is a multiple of 10, with a
                    // different colour on multiples of 100. On other paints the outline keeps the
                    // text colour set above.
                    if (blinkCounter % 100 == 0)
                    {
                        graphics.setColor(154, 154, 154);
                    } else if (blinkCounter % 10 == 0)
                    {
                        graphics.setColor(100, 100, 100);
                    }
                    graphics.drawRect(j1, k1, width - 1, lineHeight - 1);
                    blinkCounter++;
                }
            }

        }
        graphics.setClip(i, j, k, l);
    }


    /**
     * Stores the index as given, without range checks and without moving topIndex.
     */
    public final void setSelectedIndex(int l)
    {
        selectedIndex = l;
    }

    public final void addItem(Object obj)
    {
        // The first item becomes both the selection and the top row.
        if (items.size() == 0)
        {
            topIndex = 0;
            selectedIndex = 0;
        }
        items.addElement(obj);
        // Layout runs again on every add, since a longer item can raise lineHeight and lower
        // visibleCount.
        layout();
    }

    public final void moveUp()
    {
        // selectedIndex is -1 only while the list is empty.
        if (selectedIndex == -1)
        {
            return;
        }
        selectedIndex--;
        if (selectedIndex < 0)
        {
            selectedIndex = 0;
        }
        // Scrolls one row up when the selection moves above the window.
        if (selectedIndex < topIndex)
        {
            topIndex--;
            if (topIndex < 0)
            {
                topIndex = 0;
            }
        }
    }

    public final void moveDown()
    {
        if (selectedIndex == -1)
        {
            return;
        }
        selectedIndex++;
        if (selectedIndex > items.size() - 1)
        {
            selectedIndex = items.size() - 1;
        }
        // Index of the last row drawn, limited by the end of the list.
        int i = Math.min(topIndex + (int) visibleCount - 1, items.size() - 1);
        // Scrolls when the selection passes that row, or lands on it while its bottom is cut off.
        // Example: lineHeight 30, height 100, topIndex 0. Selecting row 3 gives (3+1)*30 = 120 >
        // 100, so topIndex becomes 1.
        if (selectedIndex > i || selectedIndex == i && (selectedIndex - topIndex + 1) * lineHeight > height)
        {
            topIndex++;
            if (topIndex > items.size() - 1)
            {
                topIndex = items.size() - 1;
            }
        }
    }
}
