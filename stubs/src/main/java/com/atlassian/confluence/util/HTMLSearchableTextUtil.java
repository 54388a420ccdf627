// Stand-in for Confluence's HTMLSearchableTextUtil: the text of HTML, through jsoup.
package com.atlassian.confluence.util;

import org.jsoup.Jsoup;
import org.xml.sax.SAXException;

public class HTMLSearchableTextUtil {
    public static String stripTags(String html) throws SAXException {
        return Jsoup.parse(html).text();
    }
}
