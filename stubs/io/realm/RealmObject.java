// Stand-in for Realm's RealmObject: base class of stored models. A stored (managed) object knows
// the in-memory realm file that holds it.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {

    /** The file holding this object, or null while it is not stored. */
    RealmFile realmFile;

    public final void deleteFromRealm() {
        if (realmFile == null) {
            throw new IllegalStateException("Object is not managed by Realm");
        }
        realmFile.checkWrite();
        realmFile.remove(Collections.singletonList(this));
    }
}
