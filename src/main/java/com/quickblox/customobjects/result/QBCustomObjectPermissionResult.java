/*
 * Parses a permissions response into QBPermissions, with QBStringifyArrayListDeserializer
 * registered for StringifyArrayList fields. It then sets the custom object ID from the raw text.
 * Extraction runs only when isDeserializable() is true, and getPermissions and toString read the
 * resulting field.
 */
package com.quickblox.customobjects.result;

import com.d.a.f;
import com.d.a.g;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.model.QBPermissions;
import com.quickblox.users.deserializer.QBStringifyArrayListDeserializer;

/**
 * Result to return a set of permission for current custom object.
 * 
 */
public class QBCustomObjectPermissionResult extends Result {

    private QBPermissions permissions;

    @Override
    protected void extractEntity() {
        String bodyObject = response.getRawBody();
        
        g gsonBuilder = new g();
        gsonBuilder.a(StringifyArrayList.class, new QBStringifyArrayListDeserializer());
        f gson = gsonBuilder.a();
        
        permissions = gson.a(bodyObject, QBPermissions.class);
        // The ID is cut from the text after the first "record_id" by removing quotes, "}}" and
        // colons. For example, "record_id":"abc"}} yields abc. The body must contain record_id.
        permissions.setCustomObjectId(bodyObject.split("record_id")[1].replace("\"", "").replace("}}", "").replace(":", ""));
    }

    /**
     * Get permissions object for current custom object.
     * 
     * @return {@link QBPermissions}
     */
    public QBPermissions getPermissions() {
        return permissions;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();
        }
    }

    @Override
    public String toString() {
    	return permissions.toString();
    }
}
