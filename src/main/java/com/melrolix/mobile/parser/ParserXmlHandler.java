/*
 * A SAX handler that builds a DictDataBean from a plist whose outermost dict maps each key to an
 * array of dicts of key/string pairs. It counts how deeply dicts are nested: at depth 1 an array
 * is registered under the key read just before it, and at depth 2 each dict inside that array
 * becomes a new entry. A string is stored in the current entry under the most recent key. Text is
 * gathered between tags and read at each end tag.
 */
package com.melrolix.mobile.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析plist文件：最外层dict的每个key对应一个array，array中每个dict为key/string对
 */
public class ParserXmlHandler extends DefaultHandler {
    private DictDataBean databean = new DictDataBean();
    private DictDataBean.ArrayData array;
    private DictDataBean.DictData dict;
    /**
     * 1 means inside the outermost dict and 2 means inside an entry dict; deeper dicts are counted
     * but never recorded.
     */
    private int dictDepth = 0;
    private String key;
    private StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at every start tag so a key or string sees only its own text; in
        // <key>a</key><string>b</string> the string's end tag reads "b" and not "ab".
        text.setLength(0);
        if (AppConfig.DICT.equals(qName)) {
            dictDepth++;
            if (dictDepth == 2 && array != null) {
                dict = databean.new DictData();
                array.addData(dict);
            }
        } else if (AppConfig.ARRAY.equals(qName) && dictDepth == 1) {
            array = databean.new ArrayData();
            // The array is registered when it opens, before any entries are added, so an array
            // with no dicts still appears under its key.
            databean.putDict(key, array);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (AppConfig.KEY.equals(qName)) {
            key = text.toString().trim();
        } else if (AppConfig.STRING.equals(qName) && dict != null) {
            // dict is null outside entry dicts, so strings that sit directly under the outermost
            // dict are dropped.
            dict.put(key, text.toString().trim());
        } else if (AppConfig.DICT.equals(qName)) {
            // The depth is checked before it is decremented, so only the closing of an entry dict
            // ends the current entry.
            if (dictDepth == 2) {
                dict = null;
            }
            dictDepth--;
        } else if (AppConfig.ARRAY.equals(qName) && dictDepth == 1) {
            array = null;
        }
    }

    public DictDataBean getDatabean() {
        return databean;
    }
}
