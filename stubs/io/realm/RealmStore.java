// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

import android.os.Handler;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/**
 * The objects of one configuration (one path), held by class in insertion order. The objects are
 * the model instances themselves: queries hand out these same instances, and changes made to them
 * are the stored data. One write transaction at a time: a second thread waits for the first.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    static synchronized RealmStore forPath(String path) {
        RealmStore store = STORES.get(path);
        if (store == null) {
            store = new RealmStore();
            STORES.put(path, store);
        }
        return store;
    }

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Semaphore writeLock = new Semaphore(1);
    private final Set<Class<?>> changedClasses = new HashSet<>();
    private volatile Realm writer;
    final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private RealmStore() {
    }

    // ---- Transactions

    void beginWrite(Realm realm) {
        writeLock.acquireUninterruptibly();
        synchronized (this) {
            changedClasses.clear();
        }
        writer = realm;
    }

    /**
     * Ends the write and returns the classes it changed through the store.
     */
    Set<Class<?>> endWrite() {
        Set<Class<?>> changed;
        synchronized (this) {
            changed = new HashSet<>(changedClasses);
            changedClasses.clear();
        }
        writer = null;
        writeLock.release();
        return changed;
    }

    boolean isWriter(Realm realm) {
        return realm != null && writer == realm;
    }

    void checkWriteOnCurrentThread() {
        Realm current = writer;
        if (current == null || current.thread != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- Reading

    synchronized List<RealmObject> snapshot(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
    }

    private RealmObject findByPrimaryKey(ModelInfo info, Object key) {
        List<RealmObject> table = tables.get(info.type);
        if (table == null) {
            return null;
        }
        Object wanted = normalize(key);
        for (RealmObject object : table) {
            if (Objects.equals(wanted, normalize(info.get(info.primaryKey, object)))) {
                return object;
            }
        }
        return null;
    }

    // ---- Writing (the caller has checked that it is in the write transaction)

    synchronized <E> E create(Class<E> type, boolean withKey, Object key) {
        ModelInfo info = ModelInfo.of(type);
        if (withKey && info.primaryKey == null) {
            throw new IllegalArgumentException("'" + info.name + "' has no primary key defined, but one is passed.");
        }
        if (!withKey && info.primaryKey != null) {
            throw new IllegalArgumentException("'" + info.name
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        RealmObject object = info.newInstance();
        if (withKey) {
            if (findByPrimaryKey(info, key) != null) {
                throw new IllegalArgumentException("Primary key value already exists: " + key);
            }
            info.set(info.primaryKey, object, convertKey(info, key));
        }
        info.fillNullLists(object);
        add(object);
        return type.cast(object);
    }

    /**
     * Stores an unmanaged object itself. With a primary key already stored, the stored object takes
     * the values of the given one instead. Unmanaged objects it links to are stored as well, and its
     * links then point at the stored objects.
     */
    synchronized void insertOrUpdate(RealmModel model) {
        upsert(asObject(model), new IdentityHashMap<Object, RealmObject>());
    }

    private RealmObject upsert(RealmObject object, IdentityHashMap<Object, RealmObject> visited) {
        RealmObject done = visited.get(object);
        if (done != null) {
            return done;
        }
        if (object.store != null && object.store != this) {
            throw new IllegalArgumentException("Objects which belong to another Realm cannot be copied into this one.");
        }
        ModelInfo info = ModelInfo.of(object.getClass());
        if (object.store == this) {
            visited.put(object, object);
            storeLinks(info, object, visited);
            changedClasses.add(info.type);
            return object;
        }
        if (info.primaryKey != null) {
            RealmObject existing = findByPrimaryKey(info, info.get(info.primaryKey, object));
            if (existing != null) {
                visited.put(object, existing);
                storeLinks(info, object, visited);
                info.copyValues(object, existing);
                changedClasses.add(info.type);
                return existing;
            }
        }
        visited.put(object, object);
        storeLinks(info, object, visited);
        info.fillNullLists(object);
        add(object);
        return object;
    }

    @SuppressWarnings("unchecked")
    private void storeLinks(ModelInfo info, RealmObject object, IdentityHashMap<Object, RealmObject> visited) {
        for (Field field : info.fields.values()) {
            Kind kind = Kind.of(field.getType());
            Object value = info.get(field, object);
            if (kind == Kind.OBJECT && value instanceof RealmObject) {
                RealmObject stored = upsert((RealmObject) value, visited);
                if (stored != value) {
                    info.set(field, object, stored);
                }
            } else if (kind == Kind.LIST && value != null) {
                List<Object> list = (List<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object element = list.get(i);
                    if (element instanceof RealmObject) {
                        RealmObject stored = upsert((RealmObject) element, visited);
                        if (stored != element) {
                            list.set(i, stored);
                        }
                    }
                }
            }
        }
    }

    private void add(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
        }
        table.add(object);
        object.store = this;
        changedClasses.add(object.getClass());
    }

    /**
     * Removes the objects. Links to them become null and lists drop them, as in Realm.
     */
    synchronized boolean delete(Collection<? extends RealmObject> objects) {
        Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        for (RealmObject object : objects) {
            if (object.store == this) {
                gone.add(object);
            }
        }
        if (gone.isEmpty()) {
            return false;
        }
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            Iterator<RealmObject> it = entry.getValue().iterator();
            while (it.hasNext()) {
                if (gone.contains(it.next())) {
                    it.remove();
                    changedClasses.add(entry.getKey());
                }
            }
        }
        for (RealmObject object : gone) {
            object.store = null;
        }
        unlink(gone);
        return true;
    }

    synchronized void deleteAll(Class<?> type) {
        delete(snapshot(type));
    }

    synchronized void deleteAll() {
        List<RealmObject> all = new ArrayList<>();
        for (List<RealmObject> table : tables.values()) {
            all.addAll(table);
        }
        delete(all);
    }

    private void unlink(Set<RealmObject> gone) {
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            ModelInfo info = ModelInfo.of(entry.getKey());
            for (Field field : info.fields.values()) {
                Kind kind = Kind.of(field.getType());
                if (kind != Kind.OBJECT && kind != Kind.LIST) {
                    continue;
                }
                for (RealmObject object : entry.getValue()) {
                    Object value = info.get(field, object);
                    if (kind == Kind.OBJECT && value != null && gone.contains(value)) {
                        info.set(field, object, null);
                        changedClasses.add(entry.getKey());
                    } else if (kind == Kind.LIST && value != null
                            && ((List<?>) value).removeIf(e -> e instanceof RealmObject && gone.contains(e))) {
                        changedClasses.add(entry.getKey());
                    }
                }
            }
        }
    }

    private static RealmObject asObject(RealmModel model) {
        if (model == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (!(model instanceof RealmObject)) {
            throw new IllegalArgumentException("This stand-in stores subclasses of RealmObject only: "
                    + model.getClass().getName());
        }
        return (RealmObject) model;
    }

    private static Object convertKey(ModelInfo info, Object key) {
        Class<?> type = info.primaryKey.getType();
        if (key == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("Primary key field '" + info.primaryKey.getName()
                        + "' cannot be null.");
            }
            return null;
        }
        if (Kind.of(type) == Kind.STRING && key instanceof String) {
            return key;
        }
        if (Kind.of(type) == Kind.INTEGER && key instanceof Number) {
            long value = ((Number) key).longValue();
            if (type == int.class || type == Integer.class) {
                return (int) value;
            } else if (type == short.class || type == Short.class) {
                return (short) value;
            } else if (type == byte.class || type == Byte.class) {
                return (byte) value;
            }
            return value;
        }
        throw new IllegalArgumentException("Primary key field '" + info.primaryKey.getName() + "' of '" + info.name
                + "' cannot take a " + key.getClass().getSimpleName());
    }

    // ---- Values

    /**
     * Makes values of one field comparable with equals: whole numbers as Long, dates as their time.
     */
    static Object normalize(Object value) {
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    /**
     * Orders two values of one field kind. Null comes first; strings compare ignoring case first,
     * then with upper case before lower case.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            int c = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        return ((Comparable) normalize(a)).compareTo(normalize(b));
    }

    // ---- Change listeners

    /**
     * One listener on one RealmResults. It runs on the thread that added it: at once when that
     * thread ended the write, or through that thread's looper otherwise.
     */
    static final class Listener {
        final RealmResults<?> results;
        final RealmChangeListener<Object> listener;
        final Handler handler;
        final Set<Class<?>> watched;
        List<Object> fingerprint;

        Listener(RealmResults<?> results, RealmChangeListener<Object> listener, Handler handler) {
            this.results = results;
            this.listener = listener;
            this.handler = handler;
            this.watched = ModelInfo.reachable(results.plan.type);
            this.fingerprint = fingerprint(results);
        }

        /**
         * Delivers after a write that the current thread ended.
         */
        void post(final Set<Class<?>> changed) {
            if (results.realm.thread == Thread.currentThread()) {
                deliver(changed);
            } else {
                handler.post(() -> deliver(changed));
            }
        }

        /**
         * Re-runs the query and tells the listener when the classes it watches were written or the
         * objects or their values differ from the last time.
         */
        void deliver(Set<Class<?>> changed) {
            if (results.realm.isClosed()) {
                return;
            }
            results.reload();
            List<Object> now = fingerprint(results);
            if (!Collections.disjoint(changed, watched) || !now.equals(fingerprint)) {
                fingerprint = now;
                listener.onChange(results);
            }
        }

        /**
         * The objects with their values, and the values of the objects they link to, four links
         * deep, as far as Realm looks for changes.
         */
        private static List<Object> fingerprint(List<?> objects) {
            List<Object> print = new ArrayList<>();
            for (Object object : objects) {
                print.add(printValue(object, 0));
            }
            return print;
        }

        private static Object printValue(Object value, int depth) {
            if (value instanceof RealmModel) {
                List<Object> print = new ArrayList<>();
                print.add(new Ref(value));
                if (depth <= 4) {
                    ModelInfo info = ModelInfo.of(value.getClass());
                    for (Field field : info.fields.values()) {
                        print.add(printValue(info.get(field, value), depth + 1));
                    }
                }
                return print;
            }
            if (value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object element : (List<?>) value) {
                    list.add(printValue(element, depth));
                }
                return list;
            }
            if (value instanceof byte[]) {
                return ByteBuffer.wrap(((byte[]) value).clone());
            }
            return normalize(value);
        }
    }

    /**
     * Compares by identity, whatever equals the model defines.
     */
    private static final class Ref {
        private final Object target;

        Ref(Object target) {
            this.target = target;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Ref && ((Ref) other).target == target;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(target);
        }
    }

    // ---- Model classes

    /**
     * The kinds of field value the queries know.
     */
    enum Kind {
        STRING, INTEGER, BOOLEAN, FLOAT, DATE, BINARY, OBJECT, LIST, OTHER;

        static Kind of(Class<?> type) {
            if (type == String.class) {
                return STRING;
            } else if (type == long.class || type == int.class || type == short.class || type == byte.class
                    || type == Long.class || type == Integer.class || type == Short.class || type == Byte.class) {
                return INTEGER;
            } else if (type == boolean.class || type == Boolean.class) {
                return BOOLEAN;
            } else if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
                return FLOAT;
            } else if (Date.class.isAssignableFrom(type)) {
                return DATE;
            } else if (type == byte[].class) {
                return BINARY;
            } else if (RealmModel.class.isAssignableFrom(type)) {
                return OBJECT;
            } else if (List.class.isAssignableFrom(type)) {
                return LIST;
            }
            return OTHER;
        }
    }

    /**
     * A model class as the store sees it: its instance fields (static and transient ones left out)
     * read and written directly, and its @PrimaryKey field.
     */
    static final class ModelInfo {
        private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

        final Class<?> type;
        final String name;
        final Map<String, Field> fields = new LinkedHashMap<>();
        final Field primaryKey;

        static ModelInfo of(Class<?> type) {
            ModelInfo info = CACHE.get(type);
            if (info == null) {
                info = new ModelInfo(type);
                CACHE.put(type, info);
            }
            return info;
        }

        private ModelInfo(Class<?> type) {
            this.type = type;
            this.name = type.getSimpleName();
            Field key = null;
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || fields.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        key = field;
                    }
                }
            }
            this.primaryKey = key;
        }

        /**
         * The model classes reachable from this one through links and lists, itself included.
         */
        static Set<Class<?>> reachable(Class<?> type) {
            Set<Class<?>> seen = new LinkedHashSet<>();
            ArrayDeque<Class<?>> queue = new ArrayDeque<>();
            queue.add(type);
            while (!queue.isEmpty()) {
                Class<?> current = queue.poll();
                if (!seen.add(current)) {
                    continue;
                }
                for (Field field : of(current).fields.values()) {
                    Class<?> linked = linkedClass(field);
                    if (linked != null) {
                        queue.add(linked);
                    }
                }
            }
            return seen;
        }

        private static Class<?> linkedClass(Field field) {
            Kind kind = Kind.of(field.getType());
            if (kind == Kind.OBJECT) {
                return field.getType();
            }
            if (kind == Kind.LIST && field.getGenericType() instanceof ParameterizedType) {
                Type element = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                if (element instanceof Class && RealmModel.class.isAssignableFrom((Class<?>) element)) {
                    return (Class<?>) element;
                }
            }
            return null;
        }

        RealmObject newInstance() {
            if (!RealmObject.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException("This stand-in stores subclasses of RealmObject only: "
                        + type.getName());
            }
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create an object of " + name, e);
            }
        }

        Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Field field, Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Stored objects have a list in every list field, as they do in Realm.
         */
        void fillNullLists(Object object) {
            for (Field field : fields.values()) {
                if (field.getType().isAssignableFrom(RealmList.class) && get(field, object) == null) {
                    set(field, object, new RealmList<Object>());
                }
            }
        }

        @SuppressWarnings("unchecked")
        void copyValues(Object from, Object to) {
            for (Field field : fields.values()) {
                Object value = get(field, from);
                if (value instanceof RealmList) {
                    RealmList<Object> copy = new RealmList<>();
                    copy.addAll((RealmList<Object>) value);
                    value = copy;
                }
                set(field, to, value);
            }
            fillNullLists(to);
        }
    }

    /**
     * A field name, or a dotted path through link fields such as "user.userNumber". A null link on
     * the way gives a null value.
     */
    static final class FieldPath {
        final String path;
        final Kind kind;
        final boolean nullable;
        private final Field[] chain;

        FieldPath(Class<?> type, String path) {
            if (path == null || path.isEmpty()) {
                throw new IllegalArgumentException("Non-empty 'fieldname' required.");
            }
            this.path = path;
            String[] names = path.split("\\.", -1);
            chain = new Field[names.length];
            Class<?> current = type;
            for (int i = 0; i < names.length; i++) {
                Field field = ModelInfo.of(current).fields.get(names[i]);
                if (field == null) {
                    throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' not found in class '"
                            + current.getSimpleName() + "'.");
                }
                chain[i] = field;
                if (i < names.length - 1) {
                    if (Kind.of(field.getType()) != Kind.OBJECT) {
                        throw new IllegalArgumentException("Invalid query: field '" + names[i] + "' in class '"
                                + current.getSimpleName() + "' is not a link to one object.");
                    }
                    current = field.getType();
                }
            }
            Class<?> last = chain[chain.length - 1].getType();
            this.kind = Kind.of(last);
            this.nullable = !last.isPrimitive();
        }

        Object get(Object object) {
            Object value = object;
            for (Field field : chain) {
                if (value == null) {
                    return null;
                }
                try {
                    value = field.get(value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return value;
        }

        /**
         * Throws like Realm when the field's kind is not one the operation takes.
         */
        FieldPath expect(Kind... kinds) {
            for (Kind k : kinds) {
                if (k == kind) {
                    return this;
                }
            }
            throw new IllegalArgumentException("Field '" + path + "': type mismatch. Was " + kind
                    + ", expected " + Arrays.toString(kinds) + ".");
        }
    }
}
