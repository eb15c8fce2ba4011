// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One class of a schema: its fields with their types and attributes. Each change returns this
 * schema, so calls can be chained.
 */
public class RealmObjectSchema {

    private final String className;
    // Field name to its type: a Class for a value field, a RealmObjectSchema for a link.
    private final Map<String, Object> fieldTypes = new LinkedHashMap<>();
    private final Map<String, Set<FieldAttribute>> fieldAttributes = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldType == null) {
            throw new IllegalArgumentException("Field type must not be null");
        }
        Set<FieldAttribute> set = EnumSet.noneOf(FieldAttribute.class);
        set.addAll(Arrays.asList(attributes));
        if (set.contains(FieldAttribute.PRIMARY_KEY)) {
            for (Set<FieldAttribute> other : fieldAttributes.values()) {
                if (other.contains(FieldAttribute.PRIMARY_KEY)) {
                    throw new IllegalStateException(className + " already has a primary key");
                }
            }
        }
        putField(fieldName, fieldType, set);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        if (objectSchema == null) {
            throw new IllegalArgumentException("The linked class must not be null");
        }
        putField(fieldName, objectSchema, EnumSet.noneOf(FieldAttribute.class));
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkHasField(fieldName);
        fieldTypes.remove(fieldName);
        fieldAttributes.remove(fieldName);
        return this;
    }

    /**
     * The field keeps its type, attributes and place; only its name changes.
     */
    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkHasField(currentFieldName);
        checkNewName(newFieldName);
        Map<String, Object> types = new LinkedHashMap<>(fieldTypes);
        Map<String, Set<FieldAttribute>> attributes = new LinkedHashMap<>(fieldAttributes);
        fieldTypes.clear();
        fieldAttributes.clear();
        for (Map.Entry<String, Object> entry : types.entrySet()) {
            String name = entry.getKey().equals(currentFieldName) ? newFieldName : entry.getKey();
            fieldTypes.put(name, entry.getValue());
            fieldAttributes.put(name, attributes.get(entry.getKey()));
        }
        return this;
    }

    private void putField(String fieldName, Object type, Set<FieldAttribute> attributes) {
        checkNewName(fieldName);
        fieldTypes.put(fieldName, type);
        fieldAttributes.put(fieldName, attributes);
    }

    private void checkNewName(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }

    private void checkHasField(String fieldName) {
        if (!fieldTypes.containsKey(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
    }
}
