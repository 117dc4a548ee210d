/*
 * Reads one QBPlace out of the response body through a QBPlaceWrap and hands the query's original
 * object to its copyFieldsTo, both only when isDeserializable is true.
 */
package com.quickblox.location.result;

import com.d.a.f;
import com.quickblox.core.result.Result;
import com.quickblox.location.model.QBPlace;
import com.quickblox.location.model.QBPlaceWrap;

public class QBPlaceResult extends Result {
    private QBPlace place;

    @Override
    protected void extractEntity() {
        String rawBody = response.getRawBody();
        f gson = new f();
        QBPlaceWrap placeWrap = gson.a(rawBody, QBPlaceWrap.class);
        this.place = placeWrap.getPlace();
    }

    public QBPlaceResult() {
        super();
    }

    public QBPlace getPlace() {
        return place;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();

            // The original object must be a QBPlace or this cast throws; place was set by
            // extractEntity just above.
            QBPlace qBPlace = (QBPlace) getQuery().getOriginalObject();
            place.copyFieldsTo(qBPlace);
        }
    }
}
