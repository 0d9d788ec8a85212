/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is not
 * served here). A small working database kept in this process: a tree of strings, numbers,
 * booleans and maps, with children ordered as Firebase orders keys. Reads and value listeners are
 * answered on the main thread after the call returns, as the real client does, and value
 * listeners are called again whenever the data under their path changes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Keys that are 32-bit integers come first in numeric order, then the others as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Object[]> listeners = new ArrayList<>();
    private Object root;
    private long lastPushTime;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Forgets the data and the listeners, as a new install would; for hosts that start the app afresh. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis() * 1000, lastPushTime + 1);
        return "-" + Long.toString(lastPushTime, 36);
    }

    void answer(String path, ValueEventListener listener) {
        mainThread.post(() -> listener.onDataChange(snapshot(path)));
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        answer(path, listener);
    }

    synchronized DataSnapshot snapshot(String path) {
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), stored(read(path)));
    }

    synchronized void write(String path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Object[] listener : listeners) {
            before.add(stored(read((String) listener[0])));
        }
        root = with(root, segments(path), 0, stored(value));
        for (int i = 0; i < before.size(); i++) {
            String listened = (String) listeners.get(i)[0];
            if (!Objects.equals(before.get(i), read(listened))) {
                answer(listened, (ValueEventListener) listeners.get(i)[1]);
            }
        }
    }

    private Object read(String path) {
        Object node = root;
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> keys, int depth, Object value) {
        if (depth == keys.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object child = with(map.get(keys.get(depth)), keys, depth + 1, value);
        if (child == null) {
            map.remove(keys.get(depth));
        } else {
            map.put(keys.get(depth), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A copy of the value in stored form: whole numbers as Long, lists and objects as maps. */
    static Object stored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Double) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                put(map, String.valueOf(i), list.get(i));
            }
        } else {
            // Any other object is stored through its getters, getName() under "name".
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
                        && !Modifier.isStatic(getter.getModifiers()) && getter.getDeclaringClass() != Object.class) {
                    try {
                        put(map, Character.toLowerCase(name.charAt(3)) + name.substring(4), getter.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("Cannot read " + name + " of " + value, e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object child = stored(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    static List<String> segments(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) {
            return null;
        }
        long number = Long.parseLong(key);
        return number == (int) number ? (int) number : null;
    }
}
