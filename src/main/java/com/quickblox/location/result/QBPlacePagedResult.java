/*
 * Follows the same path as the paged location result, but for places. processResponse runs
 * extractEntity after the superclass step whenever isDeserializable holds. extractEntity reads the
 * page counters from a QBPlacePaged and unwraps each QBPlaceWrap into the inherited items list.
 */
package com.quickblox.location.result;

import com.d.a.f;
import com.quickblox.core.result.PagedResult;
import com.quickblox.location.model.QBPlace;
import com.quickblox.location.model.QBPlacePaged;
import com.quickblox.location.model.QBPlaceWrap;

import java.util.ArrayList;

public class QBPlacePagedResult extends PagedResult<QBPlace> {

    @Override
    protected void extractEntity() {
        String rawBody = response.getRawBody();
        f gson = new f();
        QBPlacePaged quickBloxPaged = gson.a(rawBody, QBPlacePaged.class);
        currentPage =  quickBloxPaged.getCurrentPage();
        perPage = quickBloxPaged.getPerPage();
        totalEntries = quickBloxPaged.getTotalEntries();

        // Each wrap is unwrapped with getEntity here, while QBPlaceResult uses getPlace; items are
        // only appended, never cleared.
        for (QBPlaceWrap place : quickBloxPaged.getItems()) {
            items.add(place.getEntity());
        }
    }

    public QBPlacePagedResult() {
        super();
    }

    public ArrayList<QBPlace> getPlaces() {
        return items;
    }

    public void setPlaces(ArrayList<QBPlace> places) {
        this.items = places;
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();
        }
    }
}
