/*
 * Handles a response to updating many objects: the objects returned as updated join the inherited
 * items list, and the IDs not found are kept in notFoundIds. It inherits the parent's
 * processResponse, so this extractEntity runs in place of the paged one and reads no skip or
 * limit.
 */
package com.quickblox.customobjects.result;

import com.d.a.f;
import com.d.a.g;
import com.quickblox.customobjects.deserializer.QBCustomObjectDeserializer;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.model.QBCustomObjectMultiUpdated;
import com.quickblox.customobjects.query.QueryUpdateCustomObjects;

import java.util.ArrayList;

/**
 * Result for custom object multi update with filters. 
 * 
 */
public class QBCustomObjectMultiUpdatedResult extends QBCustomObjectLimitedResult {

	private ArrayList<String> notFoundIds;
	
	@Override
	protected void extractEntity() {

        // The query must be a QueryUpdateCustomObjects, and its class name is given to the object
        // deserializer.
        QueryUpdateCustomObjects query = (QueryUpdateCustomObjects) getQuery();
        String className = query.getClassName();
        
        String bodyObject = response.getRawBody();
        
        g gsonBuilder = new g();
        gsonBuilder.a(QBCustomObject.class, new QBCustomObjectDeserializer(className));
        f gson = gsonBuilder.a();
        
        QBCustomObjectMultiUpdated customObjectsMultiUpdated = gson.a(bodyObject, QBCustomObjectMultiUpdated.class);
		
        items.addAll(customObjectsMultiUpdated.getItems());
        notFoundIds = customObjectsMultiUpdated.getNotFound();
	}
	
	public ArrayList<String> getNotFoundIds() {
		return notFoundIds;
	}
}
