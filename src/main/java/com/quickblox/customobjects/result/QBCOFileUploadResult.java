/*
 * Turns a file upload response body into a QBCustomObjectFileField. processResponse runs the base
 * handling first and extracts only when isDeserializable() is true; otherwise
 * getCustomObjectFileField returns null.
 */
package com.quickblox.customobjects.result;

import com.d.a.f;
import com.d.a.g;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.deserializer.QBCOFieldDeserializer;
import com.quickblox.customobjects.model.QBCustomObjectFileField;

public class QBCOFileUploadResult extends Result {
    private QBCustomObjectFileField customObjectFileField;

	@Override
	protected void extractEntity() {
		String bodyObject = response.getRawBody();
		
		g fileUploadGson = new g();
		// QBCOFieldDeserializer is registered for QBCustomObjectFileField before the parser is
		// built, so the body is read through it.
		fileUploadGson.a(QBCustomObjectFileField.class, new QBCOFieldDeserializer(QBCustomObjectFileField.class));
		f gson = fileUploadGson.a();
		
		customObjectFileField = gson.a(bodyObject, QBCustomObjectFileField.class);
	}
	
	public QBCustomObjectFileField getCustomObjectFileField() {
		return customObjectFileField;
	}

	@Override
	protected void processResponse() {
		super.processResponse();
		if(isDeserializable()) {
			extractEntity();
		}
	}
}
