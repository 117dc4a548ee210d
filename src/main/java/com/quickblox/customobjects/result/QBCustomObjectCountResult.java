package com.quickblox.customobjects.result;

import com.d.a.f;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.model.QBCustomObjectsCountWrap;

/**
 * Result for custom objects count retrieval.
 * 
 */
public class QBCustomObjectCountResult extends Result {

    private int count;

    /**
     * The count is read through the wrapper's customObjectsCount, so the parsed body must provide
     * it.
     */
    @Override
    protected void extractEntity() {
        String bodyObject = response.getRawBody();
        QBCustomObjectsCountWrap countWrap = new f().a(bodyObject, QBCustomObjectsCountWrap.class);
        count = countWrap.getCustomObjectsCount().getCount();
    }

    /**
     * Get custom objects count.
     * 
     * @return custom objects count.
     */
    public int getCount() {
        return count;
    }

    /**
     * count keeps its previous value, 0 unless set, when the response is not deserializable.
     */
    @Override
	protected void processResponse() {
		super.processResponse();
		if (isDeserializable()) {
			extractEntity();
		}
	}

    /**
     * Set Custom Objects count value.
     * 
     * @param count count of custom objects.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
