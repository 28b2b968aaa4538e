/*
 * Checks Config against two property resources. The first, rules.properties, is parsed into
 * properties and timing fields. The second, theme.properties, is used for loading articles by
 * name. Each article comes back as a String[][] whose [0][0] is the article name and whose [1][0]
 * is its text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Config: the theme's key-value rules and the article loader's encodings and fallbacks.
 */
public class ConfigTest {

    @Test
    public void propertiesSplitAtTheFirstDelimiterAndTrimValuesOnly() {
        Config c = new Config("rules.properties");
        assertEquals("/img/", c.systemImagesFolder);
        assertEquals("http://host:80/", c.getProperty("url"));
        assertEquals("second", c.getProperty("twice"));
        // Keys keep their surrounding spaces. So "spaced" finds nothing, while "spaced " with its
        // trailing space gives "v". A line with no delimiter, or one starting with #, gives no
        // key.
        assertNull(c.getProperty("spaced"));
        assertEquals("v", c.getProperty("spaced "));
        assertNull(c.getProperty("no delimiter here"));
        assertNull(c.getProperty("# comment"));
        assertNull(c.fontsFolder);
        assertEquals(1 + 2 + 3 + 4,
            c.splashTime + c.keyLockTime + c.autoKeyLockTime + c.scrollTime);
    }

    @Test
    public void articlesReadUtf8ThenInfThenGiveTheErrorText() {
        Config c = new Config("theme.properties");
        String[][] a = c.loadArticle("crlf");
        assertEquals("crlf", a[0][0]);
        assertEquals("a~б€~", a[1][0]);
        assertEquals("Книгопечатание~Первые книги", c.loadArticle("history")[1][0].substring(0, 27));
        assertEquals("ok~", c.loadArticle("bad")[1][0]);
        // An article with no file still returns its name in a[0][0]. Its a[1][0] holds the error
        // text, which the reader later shows as the article's first line.
        a = c.loadArticle("missing");
        assertEquals("missing", a[0][0]);
        assertEquals("Произошла ошибка!", a[1][0].substring(0, 17));
    }
}
