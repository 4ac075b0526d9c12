/*
 * Provides a ClassLoader base whose parent is the context's class loader. It holds a name-to-class
 * cache and an optional DexFile. releaseDexFile clears the cache under the map's own lock and then
 * closes the dex file.
 */
package unnamed;

import android.content.Context;

import dalvik.system.DexFile;

import java.util.HashMap;
import java.util.Map;

/**
 * dex加载基类
 *
 */
public abstract class DexBaseLoader extends ClassLoader {

    public String path;

    public com.amap.api.mapcore.util.fb config;

    /**
     * Guarded by synchronizing on the map itself, as releaseDexFile does.
     */
    public final Map<String, Class<?>> classCache = new HashMap<String, Class<?>>();

    public DexFile dexFile = null;

    public final Context context;

    public volatile boolean open = true;


    public DexBaseLoader(Context context, com.amap.api.mapcore.util.fb config, boolean isAsset) {
        super(context.getClassLoader());
        this.context = context;
        this.config = config;
    }

    /**
     * 检验dex是否加载
     *
     * @return true：已经加载 false：未加载
     */
    public boolean isDexLoaded() {
        // The result depends only on whether the field holds a DexFile. releaseDexFile closes the
        // file but leaves the field set.
        if (dexFile != null) {
            return true;
        }
        return false;
    }

    /**
     * 释放dex
     */
    public void releaseDexFile() {
        try {
            synchronized (classCache) {
                classCache.clear();
            }
            if (dexFile != null) {
                dexFile.close();
            }
        } catch (Throwable e) {
            // Any Throwable from clearing or closing is logged with these labels instead of being
            // thrown to the caller.
            com.amap.api.mapcore.util.gn.a(e, "BaseLoader", "releaseDexFile()");
        }
    }

}
