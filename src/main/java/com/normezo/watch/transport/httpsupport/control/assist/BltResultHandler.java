/*
 * Turns the Bluetooth transport's result code for one DataItem into cache bookkeeping on the
 * shared companion's cacher. A code of 0 removes the item from the cache, but only when it carries
 * flag 4. Any other code sets the item's state to 3 and saves it, creating the cacher from the
 * companion's context first if none is set.
 */
package com.normezo.watch.transport.httpsupport.control.assist;

import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.cacher.DataCacher;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;

/** blt 结果,用于此包装传输下结果的准确翻译*/
class BltResultHandler implements BltTransporter.IResultReceiver{
    /**
     * Companion whose cacher and context are read, and whose cacher is filled in when absent, by
     * onResult.
     */
    private final WearHttpCompanion companion;
    private final DataItem item;

    BltResultHandler(WearHttpCompanion companion, DataItem item){
        this.companion = companion;
        this.item = item;
    }

    /**
     * Only 0 counts as success; every other code, for example -1 or 1, takes the caching branch.
     */
    @Override
    public void onResult(int resultCode) {
        // 根据此条Item中携带的 Flags 做出相应的事情
        if(resultCode == 0){ // success
            // has Flag of CACHE_DATA, it will be deleted when success
            if((item.getFlags() & 4) != 0){
                // Deletes by identifier; the boolean result is only logged, so a failed delete
                // does not change the flow.
                boolean result = WearHttpCompanion.getCacher(companion).delete(item.getIdentifier());
                if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", ">>>传输成功后，删除本条Item: " + item.toShortString() + " , 结果： " + result);
                SolidLogger.getInstance().with("WH-ASSIST", ">>>传输成功后，删除本条Item: " + item.getIdentifier() + " , 结果： " + result);
            }
        } else { // failed
            if(GlobalDefine.DEBUG_COMPANION) Log.i("WH-ASSIST", "手表暂时不通，缓存Item: " + item.toShortString());
            SolidLogger.getInstance().with("WH-ASSIST", "手表暂时不通，缓存Item: " + item.toShortString());
            // Lazily creates the cacher so the save below has one to use.
            if(WearHttpCompanion.getCacher(companion) == null) WearHttpCompanion.setCacher(companion, DataCacher.getInstance(WearHttpCompanion.getContext(companion)));
            item.setState(3);
            WearHttpCompanion.getCacher(companion).save(item);
        }
    }
}
