package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Menu tree.
 */
public final class MenuTree {
    
    /**
     * Root item.
     */
    private MenuItem root;
    
    /**
     * Current node.
     */
    private PathStack path;
    
    /**
     * Used for tree arrangement.
     */
    private Stack nodeStack = new Stack();
    
    /**
     * Menu title.
     */
    private String title;
    
    /**
     * Constructs empty menu.
     */
    public MenuTree() {
        title = "Default";
        root = new MenuItem();
        path = new PathStack();
    }
    
    /**
     * Construct menu tree with specified title.
     * @param t Title
     */
    public MenuTree(String t) {
        title = t;
        root = new MenuItem();
        path = new PathStack();
    }
    
    /**
     * Return menu traversal path.
     * @return Path
     */
    public final PathStack getPath() {
        return path;
    }
    
    /**
     * Return labels of current node's children.
     * @return Labels of current node's children
     */
    public final String[] getLabels() {
        MenuItem current = root;
        for(int i = 0; i < path.depth(); i++) {
            // Walks from the root through path positions 1 to depth(). Each stored index is
            // one-based, so 1 selects the first child. An index with no matching child throws.
            current = current.getChild(path.get(i + 1) - 1);
        }
        Vector v = current.getChildren();
        String ls[] = new String[v.size()];
        for(int i = 0; i < ls.length; i++) {
            ls[i] = ((MenuItem) v.elementAt(i)).getLabel();
        }
        return ls;
    }
    
    /**
     * Return icon filenames of menu item's children.
     * @return Icon filenames of menu item's children
     */
    public final String[] getIcons() {
        MenuItem current = root;
        for(int i = 0; i < path.depth(); i++) {
            current = current.getChild(path.get(i + 1) - 1);
        }
        Vector v = current.getChildren();
        String ls[] = new String[v.size()];
        for(int i = 0; i < ls.length; i++) {
            ls[i] = ((MenuItem) v.elementAt(i)).getIcon();
        }
        return ls;
    }
    /**
     * Return menu title.
     * @return Menu title
     */
    public final String getTitle() {
        return title;
    }
    
    /**
     * Return current menu node.
     * @return Current menu node
     */
    public final MenuItem getCurrentNode() {
        // Same walk as getLabels, but it returns the node itself rather than its children's
        // labels.
        MenuItem item = root;
        for(int i = 0; i < path.depth(); i++) {
            item = item.getChild(path.get(i + 1) - 1);
        }
        return item;
    }
    
    /**
     * Select menu item by index (shift current position deeper on stack).
     * @param idx Index of menu item
     * @return <code>true</code> if the selected item has no children
     */
    public final boolean select(int idx) {
        // The push is tentative. If the chosen item has no children, it is popped again, so the
        // path never ends on a leaf. The caller then gets true and can run the leaf's action.
        path.push(idx);
        int size = getLabels().length;
        if(size == 0) {
            path.pop();
            return true;
        }
        return false;
    }
    
    /**
     * Load XML menu definitions.
     * @param filename XML menu definitions
     */
    public final void loadMenu(String filename) {
        // Any failure, including a missing resource, is swallowed. The tree keeps whatever items
        // were added before the error.
        try {
            InputStream is = getClass().getResourceAsStream(filename);
            InputStreamReader isr = new InputStreamReader(is,"UTF-8");
            KXmlParser parser = new KXmlParser();
            parser.setInput(isr);
	        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            parseMenu(parser);
            isr.close();
            is.close();
            System.gc();
        }
        catch(Exception e) {
        }
    }
    
    /**
     * Parse menu xml.
     * @param parser XML parser
     * @throws IOException if reading fails
     * @throws XmlPullParserException if the xml is malformed
     */
    private void parseMenu(KXmlParser parser)
        throws IOException, XmlPullParserException {
        // Both start equal, so the first pass reads an event. After that, the assignment below
        // makes them equal again, so every pass reads the next event.
        int eventType = -1, lastEventType = -1;
        while(true) {
            if(eventType == lastEventType) {
		        eventType = parser.next();
	        }
            lastEventType = eventType;
	        if(eventType == XmlPullParser.START_TAG) {
		        String element = parser.getName();

		// Every element except root becomes an item, whatever its tag name. XML nesting sets the
		// tree, because the innermost open item is the parent.
		if(!element.equals("root")) {
			MenuItem parent;
			if(nodeStack.size() > 0) {
				parent = (MenuItem) nodeStack.lastElement();
			} else {
				parent = this.root;
			}
			// Under XmlPull, an absent attribute comes back as null, which is stored as is.
			MenuItem newItem = new MenuItem(
				parser.getAttributeValue(null,"label"),
				parser.getAttributeValue(null,"action"),
				parser.getAttributeValue(null,"icon"),
				parser.getAttributeValue(null,"src")
			);
   			parent.addChild(newItem);
 			nodeStack.push(newItem);
        }

	} else if (eventType == XmlPullParser.END_TAG) {
		String element = parser.getName();
                if (!element.equals("root")) {
                    // Pops the item that this element's start tag pushed. The start and end
                    // branches must skip the same elements, or the stack gets out of step.
                    nodeStack.removeElementAt(nodeStack.size() - 1);
                }
	} else if (eventType == XmlPullParser.END_DOCUMENT) {
	        break;
	}

        }
    }
}
