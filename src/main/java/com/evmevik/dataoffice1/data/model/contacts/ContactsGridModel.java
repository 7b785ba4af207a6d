/*
 * Serializable holder for a grid name and id. Two instances are equal when both fields match, with
 * null equal only to null, and hashCode combines the same two fields so equal objects hash alike.
 */
package com.evmevik.dataoffice1.data.model.contacts;

import java.io.Serializable;

public class ContactsGridModel implements Serializable {

    public String gridName;

    public String gridId;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ContactsGridModel that = (ContactsGridModel) obj;

        if (gridName != null ? !gridName.equals(that.gridName) : that.gridName != null)
            return false;
        return gridId != null ? gridId.equals(that.gridId) : that.gridId == null;
    }

    @Override
    public int hashCode() {
        // Example: a null name gives 0, so the hash is just 31*0 plus the id's hash, or 0 if the
        // id is also null.
        int result = gridName != null ? gridName.hashCode() : 0;
        result = 31 * result + (gridId != null ? gridId.hashCode() : 0);
        return result;
    }
}
