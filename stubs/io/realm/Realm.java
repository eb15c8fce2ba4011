// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database handle: queries, object creation, write transactions.
 *
 * No persistence: each configuration path has one in-memory store (RealmStore) that lives as long
 * as the process, so nothing survives a restart, and a migration never runs. The stored objects are
 * the model instances themselves, their fields read and written by reflection.
 *
 * As in Realm, a thread gets one Realm per configuration, counted: each getDefaultInstance() needs
 * its close(), and the Realm closes at the last one. Writes (creating, inserting, deleting) need a
 * write transaction, or they throw IllegalStateException. executeTransactionAsync runs at once on
 * the calling thread (callers close the Realm right after it); called inside a write transaction,
 * it runs when that transaction ends, as the real one waits for the write lock. Cancelling a
 * transaction (on an exception in executeTransaction) does not undo the changes already made.
 */
public class Realm implements Closeable {

    static volatile Context applicationContext;
    private static volatile RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> OPEN = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    final RealmStore store;
    final Thread thread;
    private final String path;
    private final Map<String, Realm> openOnThread;
    private int references;
    private volatile boolean closed;
    private final List<Runnable> waitingTransactions = new ArrayList<>();

    private Realm(RealmConfiguration configuration, Map<String, Realm> openOnThread) {
        this.path = configuration.getPath();
        this.store = RealmStore.forPath(path);
        this.thread = Thread.currentThread();
        this.openOnThread = openOnThread;
    }

    /**
     * Must come first: it takes the directory of the stores from the context's files directory and
     * sets a default configuration ("default.realm"). A later call (a new application, as each
     * Robolectric test has) takes the new context.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration, open);
            open.put(realm.path, realm);
        }
        realm.references++;
        return realm;
    }

    // ---- Queries and writes

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        return store.create(clazz, false, null);
    }

    /**
     * Creates an object with this primary key value. Throws when the class has no @PrimaryKey or an
     * object with that key is already stored.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        return store.create(clazz, true, primaryKeyValue);
    }

    /**
     * Stores the object; with a @PrimaryKey whose value is already stored, that stored object takes
     * this one's values instead. Unmanaged objects it links to are stored too.
     */
    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        store.insertOrUpdate(object);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.deleteAll(clazz);
    }

    public void deleteAll() {
        checkInTransaction();
        store.deleteAll();
    }

    /**
     * Unmanaged copies of the objects: new instances holding their values (lists copied, linked
     * objects shared).
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            RealmStore.ModelInfo info = RealmStore.ModelInfo.of(object.getClass());
            RealmObject copy = info.newInstance();
            info.copyValues(object, copy);
            copies.add((E) copy);
        }
        return copies;
    }

    // ---- Transactions

    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        store.beginWrite(this);
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /**
     * Ends the write transaction without committing; as noted above, the changes made stay.
     */
    public void cancelTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /**
     * Runs the transaction in a write transaction and commits it. On an exception the transaction
     * is cancelled and the exception thrown on.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                endTransaction();
            }
            throw e;
        }
        if (isInTransaction()) {
            commitTransaction();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction now, or after the current write transaction of this thread ends. Then
     * onSuccess; on an exception onError, or, without onError, the exception is thrown on.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        Runnable run = () -> {
            try {
                executeTransaction(transaction);
            } catch (RuntimeException | Error e) {
                if (onError == null) {
                    throw e;
                }
                onError.onError(e);
                return;
            }
            if (onSuccess != null) {
                onSuccess.onSuccess();
            }
        };
        if (isInTransaction()) {
            waitingTransactions.add(run);
        } else {
            run.run();
        }
    }

    public boolean isInTransaction() {
        return store.isWriter(this);
    }

    /**
     * Ends the write, tells the change listeners, then runs the transactions that waited for it.
     */
    private void endTransaction() {
        Set<Class<?>> changed = store.endWrite();
        for (RealmStore.Listener listener : store.listeners) {
            listener.post(changed);
        }
        while (!waitingTransactions.isEmpty() && !isInTransaction()) {
            waitingTransactions.remove(0).run();
        }
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- Closing

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes this Realm once every getDefaultInstance() of this thread was matched by a close. A
     * write transaction still open is cancelled, and the Realm's change listeners are removed.
     */
    @Override
    public void close() {
        if (closed || --references > 0) {
            return;
        }
        if (isInTransaction()) {
            endTransaction();
        }
        closed = true;
        store.listeners.removeIf(listener -> listener.results.realm == this);
        openOnThread.remove(path, this);
    }

    /**
     * The work of a write transaction.
     */
    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
