/*
 * Builds one QBLocation from the response body and then hands the query's original object to its
 * copyFieldsTo. processResponse does both only when isDeserializable is true. extractEntity must
 * come first because it is what sets location.
 */
package com.quickblox.location.result;

import com.d.a.f;
import com.d.a.g;
import com.quickblox.core.result.Result;
import com.quickblox.location.deserializer.QBUserDeserializer;
import com.quickblox.location.model.QBLocation;
import com.quickblox.location.model.QBLocationWrap;
import com.quickblox.users.model.QBUser;

public class QBLocationResult extends Result {

    private QBLocation location;

    @Override
    protected void extractEntity() {
        String rawBody = response.getRawBody();
        g gsonBuilder = new g();
        // Unlike the paged result, this one passes a QBUserDeserializer to g for QBUser.class
        // before g.a() yields the f used below.
        gsonBuilder.a(QBUser.class, new QBUserDeserializer());
        f gson = gsonBuilder.a();
        QBLocationWrap locationWrap = gson.a(rawBody, QBLocationWrap.class);
        this.location = locationWrap.getEntity();
    }

    public QBLocationResult() {
        super();
    }

    public QBLocation getLocation() {
        return location;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();

            // Throws ClassCastException unless the query's original object is a QBLocation.
            QBLocation qBLocation = (QBLocation) getQuery().getOriginalObject();
            location.copyFieldsTo(qBLocation);
        }
    }
}
