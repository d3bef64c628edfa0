/*
 * Maps an APN name to one of a fixed set of access-point type names by case-insensitive prefix. A
 * null name, or one that starts with none of the known prefixes, gives the unknown value.
 */
package com.melrolix.mobile.net;

/**
 * 根据APN名称判断接入点类型
 */
public class APNMatchTools {
    public static class APNNet {
        public static final String CMWAP = "cmwap";
        public static final String CMNET = "cmnet";
        public static final String GWAP_3 = "3gwap";
        public static final String GNET_3 = "3gnet";
        public static final String UNIWAP = "uniwap";
        public static final String UNINET = "uninet";
        public static final String CTWAP = "ctwap";
        public static final String CTNET = "ctnet";
        public static final String UNKNOW = "unknow";
    }

    /**
     * Checked in this order and the first prefix that matches wins, so keep the order in mind when
     * adding entries.
     */
    private static final String[] TYPES = {APNNet.CMWAP, APNNet.CMNET, APNNet.GWAP_3, APNNet.GNET_3,
            APNNet.UNIWAP, APNNet.UNINET, APNNet.CTWAP, APNNet.CTNET};

    /**
     * Lowercases the name and returns the first entry of TYPES it starts with. For example "CMWAP"
     * gives "cmwap", "3GNET_x" becomes "3gnet_x" and gives "3gnet", and "internet" matches nothing
     * and gives "unknow".
     */
    public static String matchAPN(String apnName) {
        if (apnName == null) {
            return APNNet.UNKNOW;
        }
        String name = apnName.toLowerCase();
        for (String type : TYPES) {
            if (name.startsWith(type)) {
                return type;
            }
        }
        return APNNet.UNKNOW;
    }
}
