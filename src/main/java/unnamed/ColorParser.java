/*
 * Turns a colour string into an int, either from '#' followed by hex digits or from a fixed set of
 * colour names.
 */
package unnamed;

public final class ColorParser {
	
	/**
	 * Named colours hold only RGB bits, so their top byte is 0. TRANSPARENT is 0xFF000000.
	 */
	private static Integer GREEN = new Integer(0x008000);
	private static Integer SILVER = new Integer(0xC0C0C0);
	private static Integer LIME = new Integer(0x00FF00);
	private static Integer GRAY = new Integer(0x808080);
	private static Integer OLIVE = new Integer(0x808000);
	private static Integer WHITE = new Integer(0xFFFFFF);
	private static Integer YELLOW = new Integer(0xFFFF00);
	private static Integer MAROON = new Integer(0x800000);
	private static Integer NAVY = new Integer(0x000080);
	private static Integer RED = new Integer(0xFF0000);
	private static Integer BLUE = new Integer(0x0000FF);
	private static Integer PURPLE = new Integer(0x800080);
	private static Integer TEAL = new Integer(0x008080);
	private static Integer FUCHSIA = new Integer(0xFF00FF);
	private static Integer AQUA = new Integer(0x00FFFF);
	private static Integer TRANSPARENT = new Integer(0xFF000000);
	
	public static int parseColor(String str) {
		// "black", "transparent" and any unrecognised name all return this default.
		int ret = TRANSPARENT.intValue();
		str = str.trim();
		// Blanks at both ends were trimmed first. An empty string throws
		// StringIndexOutOfBoundsException here.
		if(str.charAt(0) == '#') {
			str = str.substring(1);
			// The short form doubles each digit: "#f0a" becomes "ff00aa", giving 0xFF00AA.
			if(str.length() == 3) {
				char c1 = str.charAt(0), c2 = str.charAt(1), c3 = str.charAt(2);
				str = new String(new char[] {c1,c1,c2,c2,c3,c3});
			}
			// Text that isn't hex throws NumberFormatException. So does an eight-digit value above
			// 7FFFFFFF, such as "FF000000", since parseInt only accepts the signed int range.
			ret = Integer.parseInt(str,16);
		} else {
			// Names match regardless of case.
			str = str.toLowerCase().trim();
			if(str.equals("black")) {
				// black keeps the default 0xFF000000
			}
			else if(str.equals("green"))
				ret = GREEN.intValue();
			else if(str.equals("silver"))
				ret = SILVER.intValue();
			else if(str.equals("lime"))
				ret = LIME.intValue();
			else if(str.equals("gray"))
				ret = GRAY.intValue();
			else if(str.equals("olive"))
				ret = OLIVE.intValue();
			else if(str.equals("white"))
				ret = WHITE.intValue();
			else if(str.equals("yellow"))
				ret = YELLOW.intValue();
			else if(str.equals("maroon"))
				ret = MAROON.intValue();
			else if(str.equals("navy"))
				ret = NAVY.intValue();
			else if(str.equals("red"))
				ret = RED.intValue();
			else if(str.equals("blue"))
				ret = BLUE.intValue();
			else if(str.equals("purple"))
				ret = PURPLE.intValue();
			else if(str.equals("teal"))
				ret = TEAL.intValue();
			else if(str.equals("fuchsia"))
				ret = FUCHSIA.intValue();
			else if(str.equals("aqua"))
				ret = AQUA.intValue();
			else if(str.equals("transparent"))
				ret = TRANSPARENT.intValue();
		}
		return ret;
	}
	
}
