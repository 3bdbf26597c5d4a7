// Part of the small working replacement of the Firebase Realtime Database: one child of the JSON
// tree, turned into an object by its setters.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Builds the class with its no-argument constructor and fills each key through the setter of
     * the same name, its first letter in either case (GbannerID or gbannerID: setGbannerID);
     * keys without a setter are skipped, and fields without a key stay as they are.
     */
    public <T> T getValue(Class<T> valueType) {
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String name = it.next();
                    String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    for (Method method : valueType.getMethods()) {
                        if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                            method.invoke(object, json.get(name));
                        }
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new IllegalArgumentException("Can't convert " + key + " to " + valueType.getName(), e);
        }
    }
}
