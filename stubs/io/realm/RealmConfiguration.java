// Stand-in for Realm's RealmConfiguration: names the in-memory realm file and its schema version.
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    static final String DEFAULT_NAME = "default.realm";

    final String name;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(String name, long schemaVersion, RealmMigration migration) {
        this.name = name;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        /**
         * The context is ignored here; Realm uses it to place the file in the app's files folder.
         */
        public Builder(Context context) {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(DEFAULT_NAME, schemaVersion, migration);
        }
    }
}
