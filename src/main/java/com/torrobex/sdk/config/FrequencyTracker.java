package com.torrobex.sdk.config;

import com.torrobex.sdk.model.FrequencyCaps;

/**
 * Today's shows of each placement group, from the stored frequency caps.
 */
public class FrequencyTracker {

    private FrequencyCaps caps;

    // caps holds only today's counts
    public FrequencyTracker(FrequencyCaps caps) {
        this.caps = caps;
    }

    public int getShownCount(String group) {
        FrequencyCaps.FrequencyCounter counter = caps.get(group);
        return (counter == null) ? 0 : counter.total();
    }
}
