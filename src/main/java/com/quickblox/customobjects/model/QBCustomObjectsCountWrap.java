/*
 * Exposes the count held in a QBCustomObjectsCount as the Integer entity that QBEntityWrap
 * requires. QBCustomObjectCountResult parses a response body into this wrapper and then reads the
 * count through getCustomObjectsCount.
 */
package com.quickblox.customobjects.model;

import com.d.a.a.b_2;
import com.quickblox.core.model.QBEntityWrap;

/**
 * Internal class used for custom objects count retrieval.
 * 
 */
public class QBCustomObjectsCountWrap implements QBEntityWrap<Integer> {

    @b_2(a = "items")
    private QBCustomObjectsCount customObjectsCount;

    public QBCustomObjectsCount getCustomObjectsCount() {
        return customObjectsCount;
    }

    @Override
    public Integer getEntity() {
        // customObjectsCount must already be set, either by the setter or by parsing, because the
        // count is read through it.
        return customObjectsCount.getCount();
    }

    public void setCustomObjectsCount(QBCustomObjectsCount customObjectsCount) {
        this.customObjectsCount = customObjectsCount;
    }
}
