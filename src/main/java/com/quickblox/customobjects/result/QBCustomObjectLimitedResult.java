/*
 * Collects custom objects from a response into the inherited items list and records the paging
 * values. extractEntity takes the class name and paging from the query, then parses the body as a
 * QBCustomObjectLimited. If that has no items list, the body is read as a single object and added
 * alone. processResponse runs the base handling and extracts only when isDeserializable() is true.
 */
package com.quickblox.customobjects.result;

import com.d.a.f;
import com.d.a.g;
import com.quickblox.core.result.LimitedResult;
import com.quickblox.customobjects.deserializer.QBCustomObjectDeserializer;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.model.QBCustomObjectLimited;
import com.quickblox.customobjects.query.QueryGetCustomObjects;

import java.util.ArrayList;

/**
 * Result to return a set of custom objects.
 * 
 */
public class QBCustomObjectLimitedResult extends LimitedResult<QBCustomObject> {

    @Override
    protected void extractEntity() {

        // The query must be a QueryGetCustomObjects, or the cast fails. Its class name is handed
        // to the deserializer for every object.
        QueryGetCustomObjects query = (QueryGetCustomObjects) getQuery();
        String className = query.getClassName();

        // Paging starts from the request builder's values, and a skip or limit found in the body
        // overrides them below.
        if (query.getRequestBuilder() != null) {
            setPagesSkip(query.getRequestBuilder().getPagesSkip());
            setPagesLimit(query.getRequestBuilder().getPagesLimit());
        }

        String bodyObject = response.getRawBody();
        
        g gsonBuilder = new g();
        gsonBuilder.a(QBCustomObject.class, new QBCustomObjectDeserializer(className));
        f gson = gsonBuilder.a();
        
        QBCustomObjectLimited customObjectsObject = gson.a(bodyObject, QBCustomObjectLimited.class);
        
        // With no items array, the body is one object. It is parsed again as a QBCustomObject with
        // a parser set up the same way, and the body's skip and limit are not read.
        if(customObjectsObject.getItems() == null){
        	
        	gsonBuilder = new g();
            gsonBuilder.a(QBCustomObject.class, new QBCustomObjectDeserializer(className));
            gson = gsonBuilder.a();
        	
        	QBCustomObject qbCustomObject = gson.a(bodyObject, QBCustomObject.class);
        	
        	items.add(qbCustomObject);
        }else{
        	// Skip and limit each replace the request value only when present in the body. For
        	// example, a body skip of 20 with no limit keeps the builder's limit.
        	if (customObjectsObject.getSkip() != null) {
                pagesSkip = customObjectsObject.getSkip();
            }

            if (customObjectsObject.getLimit() != null) {
                pagesLimit = customObjectsObject.getLimit();
            }
        	
        	// Items are appended, so entries already in the list stay.
        	items.addAll(customObjectsObject.getItems());
        }
    }

    /**
     * Get list of custom objects.
     * 
     * @return list of custom objects.
     */
    public ArrayList<QBCustomObject> getCustomObjects() {
        return items;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();
        }
    }

    /**
     * Set list of custom objects.
     * 
     * @param customObjects
     *            list of custom objects.
     */
    public void setCustomObjects(ArrayList<QBCustomObject> customObjects) {
        this.items = customObjects;
    }
}
