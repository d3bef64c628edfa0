/*
 * Loads the app's XML and plist configuration files from its private files directory and turns
 * them into in-memory structures. parse makes sure a file is present, fetching it with copyStream
 * when it is missing or empty, and then feeds it to ParserXmlHandler. copyStream downloads over
 * HTTP through APNUtil.setProxy, retries on failure, and finally falls back to a bundled asset.
 * The DOM readers expect their file to be present already. Each of them returns null on failure,
 * except getNoticeXml, which returns its map as built so far.
 */
package com.melrolix.mobile.parser;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.melrolix.mobile.net.APNUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class Parser {
    /**
     * Passed to HttpConnectionParams in milliseconds, so both limits are 15 seconds.
     */
    private static int httpConnectionTimeout = 15000;// 连接超时时间
    private static int socketTimeout = 15000;// 响应超时时间
    /**
     * Shared by all copyStream calls. Each call lowers it by one, and both a success and an
     * exhausted run reset it to 3, so one download gets at most three attempts.
     */
    private static int retryCount = 3;// 每次下载的剩余尝试次数
    /**
     * Filled from the first Context that reaches the asset fallback, then reused.
     */
    private static AssetManager assetManager;

    /**
     * @param url 本地文件不存在时的下载地址
     * @param fileName 将本地文件进行解析
     * @return 解析结果，失败时为null
     */
    public static DictDataBean parse(Context context, String url, String fileName) {

        DictDataBean databean = null;
        try {
            // The existence check uses this fixed absolute path, while the read below goes through
            // openFileInput; both reach the same file only when this path is the app's files
            // directory.
            File menuFile = new File("/data/data/com.melrolix.mobile.ui/files/", fileName);
            if (!menuFile.exists() || menuFile.length() == 0) {
                // copyStream's result is ignored; if it failed, the open or parse below throws and
                // parse returns null. For version.plist, a failed download can leave an empty
                // file, so the SAX parse fails and the result is null.
                copyStream(context, url, fileName);// 若文件不存在或者文件大小为0，则从网络复制
            }
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            ParserXmlHandler handler = new ParserXmlHandler();
            reader.setContentHandler(handler);
            // Handing the parser a Reader fixes the decoding to UTF-8, whatever encoding the XML
            // prolog declares.
            InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput(fileName), "UTF-8");
            InputSource source = new InputSource(inputStreamReader);
            reader.parse(source);
            inputStreamReader.close();
            databean = handler.getDatabean();// 保存为LinkedHashMap数据存储结构，可实现按照顺序取keyvalue值
        } catch (Exception e) {
            Log.e(AppConfig.TAG, "plist file parser error!");
        }
        return databean;
    }

    /**
     * @param filename 下载的文件以filename进行本地化存储
     * @return true 存储成功 ； false 存储失败
     */
    public static synchronized Boolean copyStream(Context context, String fileURL, String filename) {
        retryCount -- ;
        // 网络数据复制到本地的方法
        try (FileOutputStream fos = context.openFileOutput(filename,
                    Context.MODE_PRIVATE)) {

            // Opening the output just above truncates the file at once, so a failed attempt leaves
            // it empty or partly written.
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams
                    .setConnectionTimeout(params, httpConnectionTimeout);
            HttpConnectionParams.setSoTimeout(params, socketTimeout);
            HttpClient httpClient = new DefaultHttpClient(params);
            APNUtil.setProxy(context, httpClient);

            HttpGet get = new HttpGet(fileURL);
            HttpResponse response = httpClient.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {

                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                // 从网络读取文件
                BufferedInputStream br = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = br.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                br.close();
                is.close();
                fos.close();
            } else {
                // Any status other than 200 becomes an exception, so it takes the same retry path
                // as a network error.
                throw new RuntimeException();
            }
            retryCount = 3;
            return true;

        } catch (Exception e1) {

            Log.e(AppConfig.TAG, "网络数据复制失败,URL:" + fileURL);
            // Retries by recursion. After three failures in a row, the calls have seen retryCount
            // 2, 1 and 0, and only the third falls through to the fallback.
            if (retryCount > 0) {
                return copyStream(context, fileURL, filename);
            } else {
                retryCount = 3;
                // 重试用尽后从assets中获取指定文件
                if (!filename.equals("version.plist")) {
                    if (assetManager == null)
                        assetManager = context.getAssets();
                    try {
                        InputStream is = assetManager.open(filename);
                        File localFile = new File(context.getFilesDir()
                                .getAbsolutePath() + File.separator + filename);
                        // A local file that already has content is kept instead of the asset, and
                        // the method still returns true.
                        if (!localFile.exists() || localFile.length() == 0) {
                            BufferedInputStream br = new BufferedInputStream(is);
                            FileOutputStream fileOutput = new FileOutputStream(localFile);
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = br.read(buffer)) != -1) {
                                fileOutput.write(buffer, 0, len);
                            }
                            fileOutput.flush();
                            fileOutput.close();
                        }
                        is.close();
                        return true;
                    } catch (Exception e) {
                        Log.e(AppConfig.TAG, "获取本地menu文件失败file name：" + filename);
                        // Returns false only when the asset itself cannot be opened or copied.
                        return false;
                    }
                }
                return true;
            }
        }
    }

    /**
     * 解析应用私有目录下的文件，解析后关闭文件流
     */
    private static Document parseFile(Context context, DocumentBuilder builder, String fileName) throws Exception {
        FileInputStream fin = context.openFileInput(fileName);
        try {
            return builder.parse(fin);
        } finally {
            fin.close();
        }
    }

    /**
     * @param key 按页面唯一编码去解析android_jx.xml文件，得到本页面独有的menu显示的内容
     * @return datas 页面菜单内容，有序存储于datas中
     *
     */
    public static LinkedHashMap<String, ArrayList<DataBean>> parseXML(Context context, String key) {
        // Maps each group name of the page whose key attribute equals key to its items, in
        // document order. An unknown key gives an empty map, while any read or parse error gives
        // null.
        LinkedHashMap<String, ArrayList<DataBean>> datas = new LinkedHashMap<>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        StringBuffer buffer = new StringBuffer();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            byte[] bys;
            // The whole file is first read as text only so that a SAXParseException can log what
            // it held; the DOM parse then reads the file a second time.
            FileInputStream fin = context.openFileInput("android_jx.xml");
            bys = new byte[1024];
            while (fin.read(bys) != -1) {
                buffer.append(new String(bys));
                bys = new byte[1024];
            }
            fin.close();
            Document document = parseFile(context, builder, "android_jx.xml");
            Element rootElement = document.getDocumentElement();// 取到根元素
            NodeList pagesNode = rootElement.getElementsByTagName("page");// 取到page节点
            // Only the first page with a matching key is used, because the break below ends the
            // search.
            for (int i = 0; i < pagesNode.getLength(); i++) {
                Element pageNode = (Element) pagesNode.item(i);// 取到第i个page
                String pageKey = pageNode.getAttribute("key");// key属性
                if (key.equals(pageKey)) {
                    // getElementsByTagName matches descendants at any depth, so groups nested
                    // inside other elements are collected as well.
                    NodeList groupsNode = pageNode
                            .getElementsByTagName("group");// 取到group节点
                    for (int j = 0; j < groupsNode.getLength(); j++) {
                        ArrayList<DataBean> databeans = new ArrayList<DataBean>();
                        Element groupNode = (Element) groupsNode.item(j);// 取到第j个group
                        String groupName = groupNode.getAttribute("name");// 取到group下的name属性值
                        NodeList itemsNode = groupNode
                                .getElementsByTagName("item");// 取到item节点
                        // DOM getAttribute returns an empty string for a missing attribute, and
                        // parseInt or parseFloat of that throws NumberFormatException, so one item
                        // lacking idx or iconver makes the whole result null.
                        for (int k = 0; k < itemsNode.getLength(); k++) {
                            Element itemNode = (Element) itemsNode.item(k);// 取到第k个item
                            // 构造DataBean对象
                            databeans.add(
                                    new DataBean(itemNode.getAttribute("name"),
                                            itemNode.getAttribute("url"),
                                            itemNode.getAttribute("icon"),
                                            Integer.parseInt(itemNode.getAttribute("idx")),
                                            Float.parseFloat(itemNode.getAttribute("iconver"))
                                    ));
                        }
                        // When two groups share a name, the later list replaces the earlier one
                        // but keeps its first position in the map.
                        datas.put(groupName, databeans);// 构造每个group下的数据data
                    }
                    break;
                }
            }
        }catch (SAXParseException spe){
            Log.e("file_content",buffer.toString());
            spe.printStackTrace();
            Log.e(AppConfig.TAG, "Can't parse the document.Document format is incorrect or the request has been redirect.");
            datas = null;
        }catch(Exception e){
            Log.e("Parser", e.getStackTrace().toString());
            datas = null;
        }

        return datas;
    }

    /**
     * 解析应用私有目录下的xml文件，返回HashMap的数据
     * @param filePath 应用私有目录下的文件名
     * @return 可用依据key：value的方式进行取值了
     */
    public static HashMap<String, String> getNoticeXml(Context context, String filePath) {
        // Collects every string element's name and content attributes. A repeated name keeps the
        // last content, and a missing attribute is stored as an empty string. On any error the map
        // built so far is returned, never null.
        HashMap<String, String> datas = new HashMap<String, String>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
        	DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = parseFile(context, builder, filePath);
            Element rootElement = document.getDocumentElement();// 取到根元素
            NodeList stringsNode = rootElement.getElementsByTagName("string");// 取到string节点
            for (int i = 0; i < stringsNode.getLength(); i++) {
                Element pageNode = (Element) stringsNode.item(i);// 取到第i个string
                String name = pageNode.getAttribute("name");// name属性
                String content = pageNode.getAttribute("content");
                datas.put(name, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return datas;
        }
        return datas;

    }

    /**
     * @param key 按页面唯一编码去解析android_jx.xml文件，得到本页面的name和url
     * @return data 页面的name和url，解析失败时为null
     *
     */
    public static String[] parseXMLOnlyURL(Context context, String key) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        StringBuffer buffer = new StringBuffer();
        // Stays {null, null} when no page matches key. A matching page without name or url yields
        // empty strings, and any failure returns null instead of the array.
        String[] data = new String[2];
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            byte[] bys;
            FileInputStream fin = context.openFileInput("android_jx.xml");
            bys = new byte[1024];
            while (fin.read(bys) != -1) {
                buffer.append(new String(bys));
                bys = new byte[1024];
            }
            fin.close();
            Document document = parseFile(context, builder, "android_jx.xml");
            Element rootElement = document.getDocumentElement();// 取到根元素

            NodeList pagesNode = rootElement.getElementsByTagName("page");// 取到page节点
            for (int i = 0; i < pagesNode.getLength(); i++) {
                Element pageNode = (Element) pagesNode.item(i);// 取到第i个page
                String pageKey = pageNode.getAttribute("key");// key属性
                if (key.equals(pageKey)) {
                    data[0] = pageNode.getAttribute("name");// name属性值
                    data[1] = pageNode.getAttribute("url");// url属性值
                    break;
                }
            }
        }catch (SAXParseException spe){
            Log.e("file_content",buffer.toString());
            spe.printStackTrace();
            Log.e(AppConfig.TAG, "Can't parse the document.Document format is incorrect or the request has been redirect.");
            data = null;
        }catch(Exception e){
            Log.e("Parser", e.getStackTrace().toString());
            data = null;
        }

        return data;
    }

    /**
     * @param key 按页面唯一编码去解析banner.xml文件，得到轮播图上面显示的内容
     * @return banners 轮播图上的内容，有序存储于banners中
     */
    public static List<Banner> parseBannerXml(Context context, String key) {
        // Unlike parseXML there is no break, so items from every items element with a matching key
        // are appended in document order.
        List<Banner> banners = new ArrayList<Banner>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        StringBuffer buffer = new StringBuffer();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            byte[] bys;
            FileInputStream fin = context.openFileInput("banner.xml");
            bys = new byte[1024];
            while (fin.read(bys) != -1) {
                buffer.append(new String(bys));
                bys = new byte[1024];
            }
            fin.close();
            Document document = parseFile(context, builder, "banner.xml");
            Element rootElement = document.getDocumentElement();// 取到根元素

            NodeList pagesNode = rootElement.getElementsByTagName("items");// 取到items节点
            for (int i = 0; i < pagesNode.getLength(); i++) {
                Element pageNode = (Element) pagesNode.item(i);// 取到第i个items
                String pageKey = pageNode.getAttribute("key");// key属性
                if (key.equals(pageKey)) {
                    NodeList itemsNode = pageNode.getElementsByTagName("item");
                    for (int j = 0; j < itemsNode.getLength(); j++) {
                        Element itemNode = (Element) itemsNode.item(j);// 取到第j个item
                        Banner banner = new Banner();
                        banner.setKey(itemNode.getAttribute("key"));
                        banner.setName(itemNode.getAttribute("name"));
                        banner.setText(itemNode.getAttribute("text"));
                        banner.setIconurl(itemNode.getAttribute("icon"));
                        banner.setUrl(itemNode.getAttribute("url"));
                        // A missing or empty ver becomes "0", giving version 0.0. Any other
                        // non-numeric value throws and makes the whole list null.
                        banner.setVersion(Float.parseFloat(TextUtils.isEmpty(itemNode.getAttribute("ver")) ? "0" : itemNode.getAttribute("ver")));
                        banners.add(banner);
                    }
                }
            }
        }catch (SAXParseException spe){
            Log.e("file_content",buffer.toString());
            spe.printStackTrace();
            Log.e(AppConfig.TAG, "Can't parse the document.Document format is incorrect or the request has been redirect.");
            banners = null;
        }catch(Exception e){
            Log.e("Parser", e.getStackTrace().toString());
            banners = null;
        }
        return banners;
    }

}
