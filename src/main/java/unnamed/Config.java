package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Application configuration.
 */
public final class Config {
    
    /**
     * Properties.
     */
    private Hashtable properties = new Hashtable();
    
    /**
     * System images folder.
     */
    public final String systemImagesFolder;
    
    /**
     * Fonts folder.
     */
    public final String fontsFolder;
    
    /**
     * Background-music files folder.
     */
    public final String bgsoundFolder;
    
    /**
     * Hierarchy folder.
     */
    public final String hierarchyFolder;
    
    /**
     * User images folder.
     */
    public final String userImagesFolder;
    
    /**
     * Splashscreen time in milliseconds.
     */
    public final long splashTime;
    
    /**
     * Key lock time in milliseconds.
     */
    public final long keyLockTime;
    
    /**
     * Auto key lock time in milliseconds.
     */
    public final long autoKeyLockTime;
    
    /**
     * Scroll time in milliseconds.
     */
    public final long scrollTime;
    
    /**
     * Loads properties from specified file and sets up common
     * properties such as folders and times.
     * @param filename Filename
     */
    public Config(String filename) {
        try {
            InputStream is;
            // Every config file is looked up under the system images path, whatever name is
            // passed. A missing resource is only logged, and parsing goes on with the null stream.
            if((is = getClass().getResourceAsStream("/res/system/images/" + filename)) == null) {
              System.out.println("Error loading " + filename);
            }
            properties = parseProperties(is,':',"UTF-8");
            is.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();

        }
        // A key absent from the file leaves its folder field null.
        this.systemImagesFolder = getProperty("system.images.fold");
        this.fontsFolder = getProperty("system.fonts.fold");
        this.bgsoundFolder = getProperty("system.bgsound.fold");
        this.hierarchyFolder = getProperty("user.hierarchy.fold");
        this.userImagesFolder = getProperty("user.images.fold");
        // A missing or non-numeric time key throws NumberFormatException out of the constructor.
        this.splashTime = Integer.parseInt(getProperty("infy.time.splashtime"));
        this.keyLockTime = Integer.parseInt(getProperty("infy.time.keylock"));
        this.autoKeyLockTime = Integer.parseInt(getProperty("infy.time.autokeylock"));
        this.scrollTime = Integer.parseInt(getProperty("infy.time.scroll"));
        System.gc();
    }
    
    /**
     * Load article as an array of two string arrays, first
     * holds the filename, second the article's body.
     * Newlines become "~" signs.
     * @param filename Filename
     * @return Article
     */
    public final String[][] loadArticle(String filename) {
        try {
            InputStream is = getClass().getResourceAsStream("/res/art/" + filename);
            StringBuffer sb = new StringBuffer();
            int c1, c2, c3;
            // Decodes UTF-8 by hand. CR is dropped and LF becomes "~", so CRLF and LF files read
            // alike. Two-byte example: D0 9F gives 16 * 64 + 31 = 0x41F.
            while ((c1 = is.read())!=-1) {
                 if (c1 == 13) continue;
                 else if (c1 == 10) sb.append('~');
                 else if (c1<128) sb.append((char)c1);
                 else if ((c1>239) && (c1<248)) {
                     // Above U+FFFF the code point becomes a surrogate pair.
                     int cp = (c1-240) * 4096*64 + (is.read()-128) *4096+(is.read()-128)*64+is.read()-128 - 0x10000;
                     sb.append((char) (0xD800 + (cp >> 10))).append((char) (0xDC00 + (cp & 0x3FF)));
                 }
                 else if (c1>223) sb.append((char) ((c1-224) *4096 + (is.read()-128) *64 + is.read()-128));
                 else if (c1>191) sb.append((char) ((c1-192) *64 + is.read() - 128));
                 else {
                     // invalid lead byte: the null buffer sends us to the .inf fallback
                     sb = null;
                     break;
                 }
            }
            is.close();
            return new String[][] {{ filename}, {sb.toString()}};
        }
        catch(Exception ex) {
			// The fallback reads filename + ".inf" as single-byte text. It is also reached when
			// the first resource is missing, since reading a null stream throws inside the try.
			boolean r = false;
			InputStream is = getClass().getResourceAsStream("/res/art/" + filename + ".inf");
            StringBuffer sb = new StringBuffer();
            try {
                int c;
                char ch;
                while((c = is.read()) != -1) {
                    ch = (char) c;
                    // A lone LF gives "~" directly. In a CR LF pair, the CR sets r and the LF
                    // after it is consumed by the r branch, so the pair yields one "~".
                    if(ch == '\n' && !r) {
                        sb.append('~');
                    } else if(ch == '\r') {
						r = true;
                    } else if(r) {
                        r = false;
                        sb.append('~');
                    } else {
						// windows-1251 letters to Unicode Cyrillic
						if(c >= 0xC0 && c <= 0xFF) c += 0x350;
                        sb.append((char) c);
                    }
                }
                is.close();
            } catch(Exception e) {
				// Any read error, including a missing .inf resource, returns this fixed message as
				// the body instead of throwing.
				return new String[][] {{filename},
				{"Произошла ошибка!~Возможно, файл, который вы указалии в иерархии не существует."}};
            }
            return new String[][] {{filename}, {sb.toString()}};
        }
    }
    
    /**
     * Parses specified properties stream.
     * Example entry: <code>[name] [delim] [value]</code>
     * where:
     * <ul>
     * <li>[name] is the name(e.g system.folder)</li>
     * <li>[delim] is the specified delimiter (e.g ":");</li>
     * <li>[value] is the value(e.g "/home/")</li>
     * </ul>
     * Empty lines and lines starting with "#" are skipped.
     * @param is Input stream
     * @param delim Delimiter
     * @param enc Input encoding
     * @return Parsed properties
     * @throws java.io.IOException If IO error occurs
     */
    private static Hashtable parseProperties(InputStream is, char delim, String enc)
        throws IOException {
        Hashtable t = new Hashtable();
        InputStreamReader isr = new InputStreamReader(is, enc);
        int c = 0;
            
        StringBuffer line = new StringBuffer();
        String currentLine;
        int delimIndex;
        while(c != -1) {
            // Clear line 
            line.delete(0, line.length());
            // Lines end at LF only. A CR before it is removed by the trim below.
            while(((c = isr.read()) != -1) && c != '\n') {
                line.append((char) c);
            }
            // Skip empty lines and comments
            if((currentLine = line.toString().trim()).length() != 0 &&
                    !currentLine.startsWith("#")) {
                // Delimiter index
                delimIndex = currentLine.indexOf(delim);
                
                if(delimIndex == -1) {
                    System.out.println("Malformed line found while " +
                        "parsing properties: " + currentLine);
                    // Goto next line
                    continue;
                }
                
                // Splits at the first delimiter only, so "a:b:c" maps "a" to "b:c". Spaces before
                // the delimiter stay in the key, and a repeated key keeps the last value.
                t.put(currentLine.substring(0, delimIndex),
                    currentLine.substring(delimIndex + 1));
            }
            
        }
        System.gc();
        return t;
        
    }

    /**
     * Return a property value trimed.
     * @param key Property key
     * @return Requested property value.
     */
    public final String getProperty(String key) {
        String value;
        // An absent key gives null. Only the value is trimmed, never the key.
        if((value = (String) properties.get(key)) != null)
            return value.trim();
        return null;
    } 
    
}
