/*
 * A SAX handler that pairs each key element's text with the text of the next string element and
 * collects the pairs in a map, ignoring any dict or array nesting.
 */
package com.melrolix.mobile.parser;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析plist文件：每个key标签与其后的string标签组成一对
 */
public class PlistHandler extends DefaultHandler {
    private Map<String, String> mapResult = new HashMap<String, String>();
    private StringBuilder text = new StringBuilder();
    private String key;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (AppConfig.KEY.equals(qName)) {
            // A later key replaces an earlier one that had no string after it, so only the key
            // right before a string is used.
            key = text.toString().trim();
        } else if (AppConfig.STRING.equals(qName) && key != null) {
            mapResult.put(key, text.toString().trim());
            // Clearing the key drops a second string after the same key instead of storing it. A
            // key that appears twice keeps its later string, since the HashMap put overwrites the
            // earlier value.
            key = null;
        }
    }

    public Map<String, String> getMapResult() {
        return mapResult;
    }
}
