/*
 * Turns a login response XML string into a flat map of up to ten known fields. It walks the
 * pull-parser events once. For every start tag whose name is one of the known fields, it stores
 * that element's text under the same name. All other tags and all attributes are ignored, and tags
 * match at any nesting depth.
 */
package com.melrolix.mobile.parser;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LoginParser {
    public static Map<String, String> parseLoginXml(String xmldata) throws Exception {

        // Fields absent from the XML are simply missing from the map, and if a tag appears twice
        // the later text overwrites the earlier one.
        Map<String, String> loginmsg = new HashMap<String, String>();
        ByteArrayInputStream inStream = new ByteArrayInputStream(xmldata.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inStream, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:

                    if ("logined".equals(parser.getName())) {
                        // nextText leaves the parser on the matching end tag, so the later name
                        // checks see that same name without reading text again, and next() then
                        // moves past it. nextText throws if the element holds child elements, and
                        // that exception reaches the caller.
                        loginmsg.put("logined", parser.nextText());
                    }
                    if ("errRsn".equals(parser.getName())) {
                        loginmsg.put("errRsn", parser.nextText());
                    }
                    if ("desmobile".equals(parser.getName())) {
                        loginmsg.put("desmobile", parser.nextText());
                    }
                    if ("fee".equals(parser.getName())) {
                        loginmsg.put("fee", parser.nextText());
                    }
                    if ("gprs".equals(parser.getName())) {
                        loginmsg.put("gprs", parser.nextText());
                    }
                    if ("balance".equals(parser.getName())) {
                        loginmsg.put("balance", parser.nextText());
                    }
                    if ("store".equals(parser.getName())) {
                        loginmsg.put("store", parser.nextText());
                    }
                    if ("url1".equals(parser.getName())) {
                        loginmsg.put("url1", parser.nextText());
                    }
                    if ("url2".equals(parser.getName())) {
                        loginmsg.put("url2", parser.nextText());
                    }
                    if ("url3".equals(parser.getName())) {
                        loginmsg.put("url3", parser.nextText());
                    }
                    break;
            }
            eventType = parser.next();
        }
        return loginmsg;
    }
}
