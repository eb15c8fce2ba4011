// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

import io.realm.RealmStore.FieldPath;
import io.realm.RealmStore.Kind;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A query on one model class. Conditions in a row must all hold; or() starts another alternative
 * of the current group, so a.b.or().c.d means (a and b) or (c and d). Field names may be dotted
 * paths through links. sort, distinct and limit apply after the filter, in the order given.
 */
public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    // Open groups, innermost first; each is a list of alternatives, each a list of conditions.
    private final Deque<List<List<Condition>>> groups = new ArrayDeque<>();
    private final List<Step> steps = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(newGroup());
    }

    // ---- Conditions

    public RealmQuery<E> equalTo(String fieldName, String value) {
        FieldPath field = path(fieldName).expect(Kind.STRING);
        return add(o -> Objects.equals(field.get(o), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalToNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalToNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        FieldPath field = path(fieldName).expect(Kind.BOOLEAN);
        return add(o -> Objects.equals(field.get(o), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        FieldPath field = path(fieldName).expect(Kind.STRING);
        return add(o -> !Objects.equals(field.get(o), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        FieldPath field = path(fieldName).expect(Kind.INTEGER);
        Object wanted = RealmStore.normalize(value);
        return add(o -> !Objects.equals(RealmStore.normalize(field.get(o)), wanted));
    }

    private RealmQuery<E> equalToNumber(String fieldName, Number value) {
        FieldPath field = path(fieldName).expect(Kind.INTEGER);
        Object wanted = RealmStore.normalize(value);
        return add(o -> Objects.equals(RealmStore.normalize(field.get(o)), wanted));
    }

    /**
     * Case-sensitive substring match; a null field never matches.
     */
    public RealmQuery<E> contains(String fieldName, String value) {
        FieldPath field = path(fieldName).expect(Kind.STRING);
        return add(o -> {
            Object s = field.get(o);
            return s != null && value != null && ((String) s).contains(value);
        });
    }

    /**
     * Both ends included.
     */
    public RealmQuery<E> between(String fieldName, int from, int to) {
        FieldPath field = path(fieldName).expect(Kind.INTEGER);
        return add(o -> {
            Object v = field.get(o);
            return v != null && ((Number) v).longValue() >= from && ((Number) v).longValue() <= to;
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        FieldPath field = path(fieldName).expect(Kind.INTEGER);
        return add(o -> {
            Object v = field.get(o);
            return v != null && ((Number) v).longValue() > value;
        });
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        FieldPath field = path(fieldName).expect(Kind.INTEGER);
        return add(o -> {
            Object v = field.get(o);
            return v != null && ((Number) v).longValue() < value;
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        FieldPath field = nullablePath(fieldName);
        return add(o -> field.get(o) == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        FieldPath field = nullablePath(fieldName);
        return add(o -> field.get(o) != null);
    }

    /**
     * A string, byte array or list with nothing in it. A null value counts as empty too.
     */
    public RealmQuery<E> isEmpty(String fieldName) {
        FieldPath field = path(fieldName).expect(Kind.STRING, Kind.BINARY, Kind.LIST);
        return add(o -> empty(field.get(o)));
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        FieldPath field = path(fieldName).expect(Kind.STRING, Kind.BINARY, Kind.LIST);
        return add(o -> !empty(field.get(o)));
    }

    private static boolean empty(Object value) {
        if (value instanceof String) {
            return ((String) value).isEmpty();
        } else if (value instanceof byte[]) {
            return ((byte[]) value).length == 0;
        } else if (value instanceof List) {
            return ((List<?>) value).isEmpty();
        }
        return value == null;
    }

    // ---- Grouping

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        }
        Condition group = compile(groups.pop());
        return add(group);
    }

    public RealmQuery<E> or() {
        List<List<Condition>> group = groups.peek();
        if (group.get(group.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        }
        group.add(new ArrayList<Condition>());
        return this;
    }

    /**
     * Conditions in a row are joined by AND anyway; this only reads better.
     */
    public RealmQuery<E> and() {
        return this;
    }

    // ---- Order, distinct and limit

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        steps.add(sortStep(clazz, fieldName, sortOrder));
        return this;
    }

    /**
     * Keeps the first object of each value of the field.
     */
    public RealmQuery<E> distinct(String fieldName) {
        FieldPath field = path(fieldName).expect(Kind.STRING, Kind.INTEGER, Kind.BOOLEAN, Kind.FLOAT, Kind.DATE);
        steps.add(objects -> {
            Set<Object> seen = new HashSet<>();
            List<Object> kept = new ArrayList<>();
            for (Object o : objects) {
                if (seen.add(Collections.singletonList(RealmStore.normalize(field.get(o))))) {
                    kept.add(o);
                }
            }
            return kept;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        steps.add(objects -> objects.size() <= limit ? objects : new ArrayList<>(objects.subList(0, (int) limit)));
        return this;
    }

    // ---- Results

    public long count() {
        return plan().run(realm.store).size();
    }

    /**
     * A snapshot of the matching stored objects, the same instances the store holds.
     */
    public RealmResults<E> findAll() {
        Plan plan = plan();
        return new RealmResults<>(realm, plan, plan.<E>run(realm.store));
    }

    /**
     * The first match after sorting, or null when nothing matches.
     */
    public E findFirst() {
        List<E> found = plan().run(realm.store);
        return found.isEmpty() ? null : found.get(0);
    }

    // ---- Building

    private Plan plan() {
        realm.checkOpen();
        if (groups.size() > 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        return new Plan(clazz, compile(groups.peek()), steps);
    }

    private FieldPath path(String fieldName) {
        return new FieldPath(clazz, fieldName);
    }

    private FieldPath nullablePath(String fieldName) {
        FieldPath field = path(fieldName);
        if (!field.nullable || field.kind == Kind.LIST) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not nullable.");
        }
        return field;
    }

    private RealmQuery<E> add(Condition condition) {
        List<List<Condition>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static List<List<Condition>> newGroup() {
        List<List<Condition>> group = new ArrayList<>();
        group.add(new ArrayList<Condition>());
        return group;
    }

    private static Condition compile(List<List<Condition>> group) {
        if (group.size() > 1 && group.get(group.size() - 1).isEmpty()) {
            throw new UnsupportedOperationException("Missing right-hand side of OR");
        }
        List<List<Condition>> alternatives = new ArrayList<>();
        for (List<Condition> alternative : group) {
            alternatives.add(new ArrayList<>(alternative));
        }
        return o -> {
            for (List<Condition> alternative : alternatives) {
                boolean all = true;
                for (Condition condition : alternative) {
                    if (!condition.test(o)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * A stable sort, so a later sort keeps the earlier order among equal values. Nulls come first
     * in ascending order and last in descending order.
     */
    static Step sortStep(Class<?> type, String fieldName, Sort sortOrder) {
        FieldPath field = new FieldPath(type, fieldName)
                .expect(Kind.STRING, Kind.INTEGER, Kind.BOOLEAN, Kind.FLOAT, Kind.DATE);
        Comparator<Object> ascending = (a, b) -> RealmStore.compare(field.get(a), field.get(b));
        Comparator<Object> order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return objects -> {
            List<Object> sorted = new ArrayList<>(objects);
            sorted.sort(order);
            return sorted;
        };
    }

    interface Condition {
        boolean test(Object object);
    }

    interface Step {
        List<Object> apply(List<Object> objects);
    }

    /**
     * A finished query: run again to refresh results.
     */
    static final class Plan {
        final Class<?> type;
        private final Condition condition;
        private final List<Step> steps;

        Plan(Class<?> type, Condition condition, List<Step> steps) {
            this.type = type;
            this.condition = condition;
            this.steps = new ArrayList<>(steps);
        }

        Plan then(Step step) {
            Plan plan = new Plan(type, condition, steps);
            plan.steps.add(step);
            return plan;
        }

        @SuppressWarnings("unchecked")
        <T> List<T> run(RealmStore store) {
            List<Object> objects = new ArrayList<>();
            for (RealmObject object : store.snapshot(type)) {
                if (condition.test(object)) {
                    objects.add(object);
                }
            }
            return (List<T>) apply(objects);
        }

        List<Object> apply(List<Object> objects) {
            for (Step step : steps) {
                objects = step.apply(objects);
            }
            return objects;
        }
    }
}
