/*
 * Holds the wallet screen settings in one process-wide instance; canDeleteCard is volatile, so a
 * value set on one thread is seen by the others.
 */
package com.normezo.wallet.ui.utils;

/** Settings of the wallet screens. */
public class WalletUI {
    private static final WalletUI INSTANCE = new WalletUI();
    private volatile boolean canDeleteCard;

    public static WalletUI getInstance() {
        return INSTANCE;
    }

    public void setCanDeleteCard(boolean canDeleteCard) {
        this.canDeleteCard = canDeleteCard;
    }
}
