/*
 * Runs one-time data store upgrades: it reads the stored upgrade version, runs each numbered step
 * above it up to the current version (1), then records "1" in the store. Any exception is only
 * logged in development builds, so upgrade() never throws.
 */
package com.torrobex.sdk.util;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.layout.AdDataStore;

public class DbUpgrader {
    private AdDataStore store = null;

    public DbUpgrader(AdDataStore dataStore) {
        store = dataStore;
    }

    public void upgrade() {
        try {
            // A stored version that is not an integer throws NumberFormatException here, which
            // skips every step and leaves the stored value unchanged.
            int oldUpgradeVersion = Integer.parseInt(store.getUpgradeVersion());
            int newUpgradeVersion = 1;
            if (SdkConfig.isDevelopment) {
                Logger.warn("oldUpgradeVersion[%d]newUpgradeVersion[%d]",
                        oldUpgradeVersion, newUpgradeVersion);
            }

            if (oldUpgradeVersion != newUpgradeVersion) {
                // For example, a stored 0 runs the case 1 step. A stored value above 1 runs no
                // step but is still overwritten with "1" below.
                for (int updateVersion = oldUpgradeVersion + 1; updateVersion <= newUpgradeVersion; updateVersion++) {
                    switch (updateVersion) {
                        case 1:
                            upgradeTo1();
                            break;
                    }
                }
                store.setUpgradeVersion("1");
            }
        } catch (Exception e) {
            if (SdkConfig.isDevelopment) {
                Logger.error(e);
            }
        }
    }

    /**
     * Calls the three store steps in a fixed order.
     */
    private synchronized void upgradeTo1() {
        if (SdkConfig.isDevelopment) {
            Logger.debug("onUpgrade_0_1");
        }
        store.upgradeStepOne();
        store.upgradeStepTwo();
        store.upgradeStepThree();
    }
}
