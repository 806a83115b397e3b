/*
 * Realm record of when data for an endpoint was last fetched, one row per endpoint because the
 * endpoint string is the primary key.
 */
package th.co.wellatix.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class Cache extends RealmObject {
    /**
     * Field name for Realm queries on the endpoint; it must equal the field's declared name.
     */
    public static final String FIELD_ENDPOINT = "endpoint";

    /**
     * Required forbids null, so the null initializer must be replaced before the object is stored.
     */
    @PrimaryKey @Required
    private String endpoint = null;
    private Date lastUpdate = null;

    /**
     * Realm needs this no-argument constructor to build managed instances.
     */
    public Cache() {}

    public Cache(String endpoint, Date lastUpdate) {
        this.endpoint = endpoint;
        this.lastUpdate = lastUpdate;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
