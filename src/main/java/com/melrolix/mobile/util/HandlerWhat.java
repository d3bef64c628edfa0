/*
 * Message codes both image loaders use to signal download success or failure.
 */
package com.melrolix.mobile.util;

public class HandlerWhat {
     public static final int ImageAnsyLoaderSuccessWhat = 100010;
     public static final int ImageAnsyLoaderErrorWhat = 100011;
}
