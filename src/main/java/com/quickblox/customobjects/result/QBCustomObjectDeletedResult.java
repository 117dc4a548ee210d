/*
 * Parses a response to deleting custom objects by ID into a QBCustomObjectDeleted. It exposes
 * three ID lists: deleted, not found and wrong permissions.
 */
package com.quickblox.customobjects.result;

import com.d.a.f;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.model.QBCustomObjectDeleted;

import java.util.ArrayList;

/**
 * Result for deletion custom objects by IDs. 
 * 
 */
public class QBCustomObjectDeletedResult extends Result {

	private QBCustomObjectDeleted customObjectsDeleted;

	@Override
	protected void extractEntity() {
		String bodyObject = response.getRawBody();
		customObjectsDeleted = new f().a(bodyObject, QBCustomObjectDeleted.class);
	}
	
	/**
	 * Each getter reads through customObjectsDeleted, so it needs extractEntity to have run, which
	 * happens only when isDeserializable() is true.
	 */
	public ArrayList<String> getDeleted() {
		return customObjectsDeleted.getDeleted();
	}
	
	public ArrayList<String> getNotFound() {
		return customObjectsDeleted.getNotFound();
	}
	
	public ArrayList<String> getWrongPermissions() {
		return customObjectsDeleted.getWrongPermissions();
	}
	
	@Override
	protected void processResponse() {
		super.processResponse();
		if (isDeserializable()) {
			extractEntity();
		}
	}
}
