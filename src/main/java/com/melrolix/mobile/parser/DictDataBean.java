/*
 * Holds parsed plist data as an ordered map from a title to an ArrayData. Each ArrayData is a list
 * of DictData, and each DictData is an ordered key-to-string map. LinkedHashMap keeps insertion
 * order, so iteration follows the order in which entries were put. ArrayData and DictData are
 * inner classes, so each instance must be created through an enclosing bean, as bean.new
 * DictData().
 */
package com.melrolix.mobile.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * dict数据封装
 */
public class DictDataBean implements Serializable {
    private static final long serialVersionUID = 3853080537180424112L;

    private LinkedHashMap<String, ArrayData> dicts = new LinkedHashMap<>();

    /**
     * 每个ArrayData都代表一个整体block
     * 存入dict数据
     */
    public void putDict(String key, ArrayData value) {
        // Putting an existing key replaces its ArrayData but keeps the key's original position in
        // iteration order.
        dicts.put(key, value);
    }

    public ArrayData getArray(String title) {
        return dicts.get(title);
    }

    public LinkedHashMap<String, ArrayData> getDicts() {
        return dicts;
    }

    //array标签内包含多个dict标签，每个标签内容封装一个DictData
    public class ArrayData {
        ArrayList<DictData> data = new ArrayList<>();

        public ArrayList<DictData> getDicts() {
            return data;
        }

        public DictData getDict(int i) {
            return data.get(i);
        }

        public void setData(ArrayList<DictData> data) {
            this.data = data;
        }

        public void addData(DictData data) {
            this.data.add(data);
        }
    }

    //dict标签内容封装
    public class DictData {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        public void put(String key, String value) {
            map.put(key, value);
        }

        public String get(String key) {
            return map.get(key);
        }

        public LinkedHashMap<String, String> getMap() {
            return map;
        }
    }

}
