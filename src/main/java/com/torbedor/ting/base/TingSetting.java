/*
 * Subclass of Setting that only forwards the context and config cache file name.
 */
package com.torbedor.ting.base;

import android.content.Context;

import com.seldato.util.io.Setting;

public class TingSetting extends Setting {

    public TingSetting(Context context, String configCacheFile) {
        super(context, configCacheFile);
    }

}
