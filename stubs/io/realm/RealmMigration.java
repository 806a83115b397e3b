// Stand-in for Realm's RealmMigration: upgrades a stored schema from one version to the next.
package io.realm;

public interface RealmMigration {
    /**
     * Runs inside a write transaction on the realm being opened.
     */
    void migrate(Realm realm, long oldVersion, long newVersion);
}
