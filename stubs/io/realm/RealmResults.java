// Stand-in for Realm's RealmResults: a live list that re-runs its query against the store every
// time it is read.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Field[] sortChain;
    private final Sort sort;

    RealmResults(RealmQuery<E> query, Field[] sortChain, Sort sort) {
        this.query = query;
        this.sortChain = sortChain;
        this.sort = sort;
    }

    @Override
    public E get(int location) {
        return query.run(sortChain, sort).get(location);
    }

    @Override
    public int size() {
        return query.run(sortChain, sort).size();
    }

    /** Walks the results as they are when the iterator is made. */
    @Override
    public Iterator<E> iterator() {
        return query.run(sortChain, sort).iterator();
    }

    public boolean deleteAllFromRealm() {
        query.file().checkWrite();
        List<E> found = query.run(sortChain, sort);
        query.file().remove(found);
        return !found.isEmpty();
    }
}
