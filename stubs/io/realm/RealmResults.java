// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects a query found, as a read-only list of the stored instances. It is a snapshot: it
 * changes only when a change listener on it runs, which first runs the query again.
 */
public class RealmResults<E> extends AbstractList<E> {

    final Realm realm;
    final RealmQuery.Plan plan;
    private volatile List<E> items;

    RealmResults(Realm realm, RealmQuery.Plan plan, List<E> items) {
        this.realm = realm;
        this.plan = plan;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * A new results list with these objects sorted by the field; equal values keep their order.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmQuery.Step step = RealmQuery.sortStep(plan.type, fieldName, sortOrder);
        List<E> sorted = (List<E>) step.apply(new ArrayList<Object>(items));
        return new RealmResults<>(realm, plan.then(step), sorted);
    }

    public E last(E defaultValue) {
        return items.isEmpty() ? defaultValue : items.get(items.size() - 1);
    }

    /**
     * Deletes every object of these results from the Realm, inside a write transaction, and empties
     * the list. Returns whether anything was deleted.
     */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        List<RealmObject> objects = new ArrayList<>();
        for (E item : items) {
            objects.add((RealmObject) item);
        }
        items = new ArrayList<>();
        return realm.store.delete(objects);
    }

    /**
     * The listener gets these results, refreshed, after each write transaction that changed their
     * class (or a class they link to) or the values of the objects they hold. It runs on this
     * thread, which needs a looper, until the Realm is closed.
     */
    @SuppressWarnings("unchecked")
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("You can't register a listener from a non-Looper thread.");
        }
        realm.store.listeners.add(new RealmStore.Listener(this,
                (RealmChangeListener<Object>) (RealmChangeListener<?>) listener, new Handler(looper)));
    }

    public void removeAllChangeListeners() {
        realm.store.listeners.removeIf(listener -> listener.results == this);
    }

    void reload() {
        items = plan.run(realm.store);
    }
}
