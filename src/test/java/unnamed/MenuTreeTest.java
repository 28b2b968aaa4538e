/*
 * Loads menu XML resources into MenuTree and walks them. select takes one-based indexes, and
 * popping the exposed PathStack moves the tree's current level up. Labels, icons and children are
 * read from whatever level the path points at. A missing file must leave no items and the title
 * Default.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * MenuTree and PathStack: loading the XML, walking down by one-based indexes and back up.
 */
public class MenuTreeTest {

    @Test
    public void selectEntersItemsWithChildrenAndStaysOnLeaves() {
        MenuTree t = new MenuTree("T");
        t.loadMenu("/res/user/menu.xml");
        assertArrayEquals(new String[] {"Онлайн", "Статьи", "Выход"}, t.getLabels());
        // select returns false when it enters an item with children, here Статьи. It returns true
        // on a leaf and leaves the path depth at 1.
        assertFalse(t.select(2));
        assertEquals("Статьи", t.getCurrentNode().getLabel());
        assertArrayEquals(new String[] {"article.png", "article.png", "article.png"}, t.getIcons());
        assertTrue(t.select(3));
        assertEquals(1, t.getPath().depth());
        // getChild takes a zero-based index, unlike select and PathStack. So child 2 is the third
        // article, and child 0 at the root is the online entry.
        assertEquals("archive", t.getCurrentNode().getChild(2).getSrc());
        assertEquals(2, t.getPath().getIndex());
        t.getPath().pop();
        assertEquals(0, t.getPath().depth());
        assertEquals("Read online", t.getCurrentNode().getChild(0).getAction());
    }

    @Test
    public void nestingFollowsTheXmlAtAnyDepth() {
        MenuTree t = new MenuTree();
        t.loadMenu("/res/user/deep.xml");
        assertArrayEquals(new String[] {"A", "D"}, t.getLabels());
        t.select(1);
        t.select(1);
        assertArrayEquals(new String[] {"C"}, t.getLabels());
        assertEquals(2, t.getPath().depth());
        // get(2) gives the index chosen at the second level, one-based like every PathStack entry.
        assertEquals(1, t.getPath().get(2));
        t.getPath().pop();
        assertArrayEquals(new String[] {"B"}, t.getLabels());
    }

    @Test
    public void aMissingFileLeavesAnEmptyMenu() {
        MenuTree t = new MenuTree();
        t.loadMenu("/res/user/none.xml");
        assertEquals(0, t.getLabels().length);
        assertEquals("Default", t.getTitle());
    }
}
