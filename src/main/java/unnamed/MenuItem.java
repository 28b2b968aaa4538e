package unnamed;

import java.util.Vector;

/**
 * Menu item (or tree node).
 */
public final class MenuItem {
    
    /**
     * User-friendly menu item label.
     */
    private String label;
    
    /**
     * Action performed when clicked.
     */
    private String action;
    
    /**
     * Icon filename.
     */
    private String icon;
    
    /**
     * Source path.
     */
	private String src;
    /**
     * Tree node.
     */
    private Vector children = new Vector();
    
    /**
     * Constructs empty menu item.
     */
    public MenuItem() {
    	
    }
    
    /**
     * Constructs menu item with properties specified.
     * @param l Label
     * @param a Action
     * @param i Icon
     * @param s Source
     */
    public MenuItem(String l, String a, String i, String s) {
        // Values are stored as passed, nulls included; nothing is checked here.
        label = l;
        action = a;
        icon = i;
        src = s;
    }
    
    /**
     * Add child (sub) menu item.
     * @param item New child
     */
    public final void addChild(MenuItem item) {
        children.addElement(item);
    }
    
    /**
     * Return action performed when menu item clicked.
     * @return Action performed when menu item clicked
     */
    public final String getAction() {
        return action;
    }
    
    /**
     * Return menu item label.
     * @return Menu item label
     */
    public final String getLabel() {
        return label;
    }
    
    /**
     * Return icon filename.
     * @return Icon filename
     */
    public final String getIcon() {
        return icon;
    }
    
    /**
     * Returns the item's source.
     * @return Source
     */
    public final String getSrc() {
    	return src;
    }

    /**
     * Return menu item children.
     * @return Menu item children
     */
    public final Vector getChildren() {
        // Returns the live Vector rather than a copy, so changes to it change this node's
        // children.
        return children;
    }
    
    /**
     * Return child of menu item.
     * @param idx Child index
     * @return Child of menu item
     */
    public final MenuItem getChild(int idx) {
        // idx is zero-based; an index out of range throws ArrayIndexOutOfBoundsException from
        // Vector.elementAt.
        return (MenuItem) children.elementAt(idx);        
    }
    
}
