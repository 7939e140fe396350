/*
 * Holds an Android context, handler, executor and several maps for each instance, along with two
 * static fields that all instances share.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.oq;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {
    static final Object a;
    static HashSet b;
    Context context;
    oq g;
    Handler handler;
    b f;
    Map h;
    Map i;
    ExecutorService executorService;
    Map j;
    
    static {
        // This runs once when the class loads, so both static fields are set before any instance
        // exists.
        a = new Object();
        ImageManager.b = new HashSet();
    }
}
