/*
 * Tests Parser in three areas. It parses a served plist into arrays of dicts, with the keys kept
 * in document order. It retries downloads after the server returns errors and saves the file that
 * finally arrives. It reads the name and content attributes from a notice XML file in the app's
 * files folder, and a missing file gives an empty result.
 */
package com.melrolix.mobile.parser;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrolix.mobile.ui.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParserTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void parseGivesTheDictsOfEachArray() throws Exception {
        File dir = Files.createTempDirectory("portal").toFile();
        Files.write(new File(dir, "menu.plist").toPath(), ("<plist><dict>"
                + "<key>query</key><array>"
                + "<dict><key>name</key><string>话费</string><key>url</key><string>fee.html</string></dict>"
                + "<dict><key>name</key><string>流量</string></dict></array>"
                + "<key>handle</key><array><dict><key>name</key><string>套餐</string></dict></array>"
                + "</dict></plist>").getBytes(UTF_8));
        // serve restarts the HTTP server on this folder; the URL below expects it to listen on
        // localhost port 18765.
        serve(dir);
        DictDataBean bean = Parser.parse(context, "http://localhost:18765/menu.plist", "menu.plist");
        // The keys must come back as query then handle, the order they appear in the document, so
        // getDicts keeps insertion order.
        assertEquals(Arrays.asList("query", "handle"), Arrays.asList(bean.getDicts().keySet().toArray()));
        DictDataBean.ArrayData query = bean.getArray("query");
        // The second entry has no url, so entries in the same array need not share keys.
        assertEquals(2, query.getDicts().size());
        assertEquals("fee.html", query.getDict(0).get("url"));
        assertEquals("流量", query.getDict(1).get("name"));
        assertEquals("套餐", bean.getArray("handle").getDict(0).get("name"));
    }

    @Test
    public void downloadsRetryAfterAnEarlierFailure() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        flaky.createContext("/", exchange -> {
            // Requests 1 to 4 get 500 and requests from 5 on get 200; the length 2 matches the
            // two-byte body "ok".
            exchange.sendResponseHeaders(requests.incrementAndGet() > 4 ? 200 : 500, 2);
            exchange.getResponseBody().write("ok".getBytes(UTF_8));
            exchange.close();
        });
        flaky.start();
        String url = "http://localhost:" + flaky.getAddress().getPort() + "/news.xml";
        try {
            Parser.copyStream(context, url, "news.xml");
            // All three requests fail with 500, so one copyStream call tries three times before it
            // gives up; its return value is not checked.
            assertEquals(3, requests.get());
            // The second call gets 500 on request 4 and 200 on request 5, so it must report
            // success on its second try.
            assertTrue(Parser.copyStream(context, url, "news.xml"));
        } finally {
            flaky.stop(0);
        }
        // The downloaded body is saved under the given name in the app's files folder.
        assertEquals("ok", new String(Files.readAllBytes(new File(context.getFilesDir(), "news.xml").toPath()), UTF_8));
    }

    @Test
    public void noticeXmlGivesNamesAndContents() throws Exception {
        try (OutputStream out = context.openFileOutput("notice.xml", Context.MODE_PRIVATE)) {
            out.write("<notices><string name=\"title\" content=\"停机维护\"/><string name=\"time\" content=\"22:00\"/></notices>".getBytes(UTF_8));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("title", "停机维护");
        expected.put("time", "22:00");
        assertEquals(expected, Parser.getNoticeXml(context, "notice.xml"));
        // A missing file gives an empty map rather than an exception.
        assertTrue(Parser.getNoticeXml(context, "missing.xml").isEmpty());
    }
}
