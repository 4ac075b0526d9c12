/*
 * Sends one item to the phone over Bluetooth and settles its cache state from the result. run logs
 * the item (at most 1000 characters of its JSON), then hands it to manager.sendByBlt with a
 * callback. The callback always removes the item from the manager's sending list first. On result
 * 0 it marks the item in BltORMM, deletes the cached copy when needLookAsideDB is set, and asks
 * the Bluetooth transporter to look aside. On any other result it sets state 1 and saves the item
 * to the cache for a retry.
 */
package com.normezo.watch.transport.httpsupport.control.service;

import android.provider.Settings;
import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

import com.normezo.watch.transport.httpsupport.GlobalDefine;
import com.normezo.watch.transport.httpsupport.model.DataItem;
import com.normezo.watch.transport.httpsupport.translogutils.DataParser;
import com.normezo.watch.transport.httpsupport.translogutils.TransLogs;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltORMM;
import com.normezo.watch.transport.httpsupport.transporter.blt.BltTransporter;

public class SendToAssistRunnable
  implements Runnable {

  public final DataItem item;
  /**
   * When true, a successful send also deletes the item's cached copy by identifier; when false,
   * the cache is not touched on success.
   */
  public final boolean needLookAsideDB;
  public final HttpTransportManager manager;

  public SendToAssistRunnable(HttpTransportManager manager, DataItem item,
      boolean needLookAsideDB) {
    this.manager = manager;
    this.item = item;
    this.needLookAsideDB = needLookAsideDB;
  }

  @Override
  public void run() {
    final DataParser dataParser = new DataParser(item, 1);
    TransLogs.i(dataParser.getImportanceInfo());
    if (GlobalDefine.DEBUG_SERVER) {
      String s = item.toString();
      String shown = s;
      // Long items are cut for logging only: a 2,500-character JSON shows its first 1000
      // characters, and the item sent is unchanged.
      if (s.length() > 1000) {
        shown = s.substring(0, 1000);
      }
      Log.i("WH-SRV", "尝试将下面数据发送到手助端>>>>> " + shown + " ,是否大数据: " + item.hasFlag(32768));
    }

    String s = item.toString();
    String shown = s;
    if (s.length() > 1000) {
      shown = s.substring(0, 1000);
    }
    SolidLogger.getInstance().with("WH-SRV", "尝试将下面数据发送到手助端>>>>> " + shown);
    TransLogs.ii("***ble发送****" + item.getIdentifier());
    manager.sendByBlt(item, new BltTransporter.IResultReceiver() {

      @Override
      public void onResult(int result) {
        // Runs before the result is checked, so the item leaves the sending list on success and
        // failure alike.
        manager.removeItemToSendingList(item.getIdentifier());
        if (result == 0) {
          // Records the identifier in BltORMM's set of sent items whose answers are awaited.
          BltORMM.getInstance(manager.mContext).mark(item);
          if (GlobalDefine.DEBUG_SERVER) {
            Log.i("WH-SRV", "蓝牙传输成功 SUCCESS ---> " + item + " \n=========\n\n\n");
          }
          SolidLogger.getInstance().with("WH-SRV", "蓝牙传输成功 SUCCESS ---> " + item + " \n");
          if (needLookAsideDB) {
            boolean delRes = manager.mDataCacher.delete(item.getIdentifier());
            if (GlobalDefine.DEBUG_SERVER) {
              Log.i("WH-SRV", "从数据库删除完成 ---> " + item.getIdentifier() + " , " + item.getOwner() + " , 删除结果: " + delRes + " \n=========\n\n\n");
            }
            SolidLogger.getInstance().with("WH-SRV", "从数据库删除完成 ---> " + item.getIdentifier() + " , " + item.getOwner() + " , 删除结果: " + delRes + " \n=========\n\n\n");
            TransLogs.i(dataParser.getCacheDeleteStateText(delRes));
          }
          // Without BLE, lookSideBlt always runs after a success. With BLE it runs only when the
          // system setting "free_num" is above 0, and a missing setting reads as 0.
          if (manager.mBltTranser != null)
            if (!BltTransporter.IS_BLE) {
              manager.mBltTranser.lookSideBlt();
            } else if (Settings.System.getInt(manager.mContext.getContentResolver(), "free_num", 0) > 0) {
              manager.mBltTranser.lookSideBlt();
            }
        }
        else {
          if (GlobalDefine.DEBUG_SERVER) {
            Log.i("WH-SRV", "\n上传到手助失败，即将缓存: ---> " + item + " \n=========\n\n\n");
          }
          SolidLogger.getInstance().with("WH-SRV", "\n上传到手助失败@@@，即将缓存: ---> " + item + " \n");
          // The state is set before save so the cached copy carries state 1.
          item.setState(1);
          manager.mDataCacher.save(item);
          TransLogs.i(dataParser.getCachaThisText());

        }
      }
    });
  }
}
