package th.co.wellatix.manager.database;

import io.realm.Realm;
import io.realm.RealmMigration;

/**
 * Realm schema migration. Version 0 is the first schema, so no stored realm is older than it
 * and there is no step to run yet; a later schema change bumps SCHEME_VERSION and adds its step
 * here, keyed on oldVersion.
 */
public class MigrationDatabase implements RealmMigration {

    public static final long SCHEME_VERSION = 0;

    @Override
    public void migrate(Realm realm, long oldVersion, long newVersion) {
    }
}
