// Stand-in for Realm's RealmQuery: conditions on fields (or link paths like "redeemItem.id"),
// read by reflection from the stored objects of one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final RealmFile file;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(RealmFile file, Class<E> clazz) {
        this.file = file;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, (Object) value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equalTo(field, (Object) value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equalTo(field, (Object) value);
    }

    RealmQuery<E> equalTo(String field, Object value) {
        // Any value type is accepted here, so a value of the wrong type for the field just matches
        // nothing, where Realm throws an IllegalArgumentException for the type mismatch.
        return add(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, Date value) {
        return add(field, v -> v != null && ((Date) v).compareTo(value) <= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return add(field, v -> v != null && ((Date) v).compareTo(value) >= 0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String field, Sort sort) {
        return new RealmResults<>(this, RealmFile.path(clazz, field), sort);
    }

    public E findFirst() {
        List<E> found = run(null, Sort.ASCENDING);
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return run(null, Sort.ASCENDING).size();
    }

    RealmFile file() {
        return file;
    }

    private RealmQuery<E> add(String path, Predicate<Object> test) {
        Field[] chain = RealmFile.path(clazz, path);
        conditions.add(object -> test.test(RealmFile.read(chain, object)));
        return this;
    }

    /** Runs the query against the store now; nulls sort first in ascending order. */
    @SuppressWarnings("unchecked")
    List<E> run(Field[] sortChain, Sort sort) {
        List<E> found = new ArrayList<>();
        for (RealmObject object : file.table(clazz)) {
            if (conditions.stream().allMatch(condition -> condition.test(object))) {
                found.add(clazz.cast(object));
            }
        }
        if (sortChain != null) {
            found.sort((a, b) -> {
                Object x = RealmFile.read(sortChain, a);
                Object y = RealmFile.read(sortChain, b);
                int order = x == null || y == null
                        ? (x == null ? (y == null ? 0 : -1) : 1)
                        : ((Comparable<Object>) x).compareTo(y);
                return sort == Sort.DESCENDING ? -order : order;
            });
        }
        return found;
    }
}
