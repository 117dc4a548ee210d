/*
 * Turns a single-object response into a QBCustomObject, using the class name of the custom object
 * in the query to steer parsing. After extraction, processResponse copies the parsed fields onto
 * the query's original object, so the caller's own instance shows the server's values.
 */
package com.quickblox.customobjects.result;

import com.d.a.f;
import com.d.a.g;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.deserializer.QBCustomObjectDeserializer;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.query.QueryBaseCustomObject;

/**
 * Results for custom object related queries.
 * 
 */
public class QBCustomObjectResult extends Result {

    private QBCustomObject customObject;

    @Override
    protected void extractEntity() {
        // getQuery() must be a QueryBaseCustomObject that holds a custom object.
        String className = ((QueryBaseCustomObject) getQuery()).getCustomObject().getClassName();
        String bodyObject = response.getRawBody();
        
        g gsonBuilder = new g();
        gsonBuilder.a(QBCustomObject.class, new QBCustomObjectDeserializer(className));
        f gson = gsonBuilder.a();
        
        customObject = gson.a(bodyObject, QBCustomObject.class);
    }

    /**
     * Get custom object.
     * 
     * @return {@link QBCustomObject}
     */
    public QBCustomObject getCustomObject() {
        return customObject;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();
            // The copy runs only after a successful extraction, with the parsed object as source
            // and the original as target.
            QBCustomObject originalObject = (QBCustomObject) getQuery().getOriginalObject();
            customObject.copyFieldsTo(originalObject);
        }
    }
}
