/*
 * Builds one-line log texts for an item. Each text starts with its direction and the item's short
 * form.
 */
package com.normezo.watch.transport.httpsupport.translogutils;

import com.normezo.watch.transport.httpsupport.model.DataItem;

/** Log lines about one item; direction 1 is outgoing, 2 incoming. */
public class DataParser {
    private final DataItem item;
    private final int direction;

    public DataParser(DataItem item, int direction) {
        this.item = item;
        this.direction = direction;
    }

    private String head() {
        // Any direction other than 1 is printed as "IN".
        return (direction == 1 ? "OUT " : "IN ") + item.toShortString();
    }

    public String bleReceiveResText() {
        return head() + " received";
    }

    public String getImportanceInfo() {
        // A missing "p" extra prints as "p=null".
        return head() + " p=" + item.getExtraValByKey("p");
    }

    public String getCacheDeleteStateText(boolean deleted) {
        return head() + " cache deleted: " + deleted;
    }

    public String getCachaThisText() {
        return head() + " cached for retry";
    }

    public String bleSendResText(DataItem sent, int resultCode) {
        // Result 0 prints "ok" and any other code prints "failed". The sent item's identifier is
        // appended, and it may differ from the parsed item's.
        return head() + " send result " + resultCode + (resultCode == 0 ? " ok" : " failed") + " " + sent.getIdentifier();
    }
}
