/*
 * Pulls the "geo_data" string out of a JSON response and passes it with QBLocation.class to f.a,
 * returning that call's result.
 */
package com.quickblox.location.result;

import com.d.a.f;
import com.quickblox.location.model.QBLocation;

import org.json.JSONObject;

public class QBGeoDataResult extends QBLocationResult {
    public QBLocation extractLocation(String response) {
        f gson = new f();

        try {
            JSONObject jsonObject = new JSONObject(response);
            response = jsonObject.getString("geo_data");
        } catch (Exception e) {
            // Failures are swallowed here, so the whole unchanged response reaches f.a instead.
            e.printStackTrace();
        }

        QBLocation location = gson.a(response, QBLocation.class);
        return location;
    }
}
