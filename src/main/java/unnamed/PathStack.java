package unnamed;

import java.util.Vector;

/**
 * Menu traversal path: the one-based indexes of the items opened from the root
 * down to the current level.
 */
public final class PathStack {
    
    /**
     * Opened item indexes, the root's choice first.
     */
    private Vector indexes = new Vector();
    
    /**
     * Open an item, going one level deeper.
     * @param idx One-based index of the item
     */
    public final void push(int idx) {
        indexes.addElement(new Integer(idx));
    }
    
    /**
     * Remove the last opened item, going one level up.
     */
    public final void pop() {
        indexes.removeElementAt(indexes.size() - 1);
    }
    
    /**
     * Return index opened at the given level.
     * @param level One-based level, 1 being the root's choice
     * @return One-based index of the item opened there
     */
    public final int get(int level) {
        return ((Integer) indexes.elementAt(level - 1)).intValue();
    }
    
    /**
     * Return how deep the current level lies; 0 is the root.
     * @return Current depth
     */
    public final int depth() {
        return indexes.size();
    }
    
    /**
     * Return index of the item that opened the current level.
     * @return One-based index of the last opened item
     */
    public final int getIndex() {
        return get(depth());
    }
    
}
