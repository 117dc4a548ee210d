/*
 * Turns a paged location response into QBLocation items plus paging counters kept in inherited
 * PagedResult fields. processResponse runs the superclass step first and calls extractEntity only
 * when isDeserializable is true. extractEntity hands the raw body with QBLocationPaged.class to
 * f.a, copies the three counters, then unwraps each QBLocationWrap into items.
 */
package com.quickblox.location.result;

import com.d.a.f;
import com.quickblox.core.result.PagedResult;
import com.quickblox.location.model.QBLocation;
import com.quickblox.location.model.QBLocationPaged;
import com.quickblox.location.model.QBLocationWrap;

import java.util.ArrayList;

public class QBLocationPagedResult extends PagedResult<QBLocation> {

    @Override
    protected void extractEntity() {
        String rawBody = response.getRawBody();
        f gson = new f();
        QBLocationPaged quickBloxPaged = gson.a(rawBody, QBLocationPaged.class);
        currentPage =  quickBloxPaged.getCurrentPage();
        perPage = quickBloxPaged.getPerPage();
        totalEntries = quickBloxPaged.getTotalEntries();

        // Entities are only appended, never cleared, so calling extractEntity twice would list
        // every location twice.
        for (QBLocationWrap location : quickBloxPaged.getItems()) {
            items.add(location.getEntity());
        }
    }

    public QBLocationPagedResult() {
        super();
    }

    /**
     * Returns the inherited list itself, so a caller's changes show up in this result.
     */
    public ArrayList<QBLocation> getLocations() {
        return items;
    }

    public void setLocations(ArrayList<QBLocation> locations) {
        this.items = locations;
    }

    @Override
    public String toString() {
        return "QBLocationPagedResult{" +
                "locations=" + items +
                ", totalEntries=" + totalEntries +
                ", currentPage=" + currentPage +
                ", perPage=" + perPage +
                '}';
    }

    @Override
    protected void processResponse() {
        super.processResponse();
        if (isDeserializable()) {
            extractEntity();
        }
    }
}
