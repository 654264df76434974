// Stand-in for the Firebase Realtime Database, written for this project: server and client in one
// process, no network. One tree of values: maps of children, leaves String, Boolean, Long or Double.
// A write builds new maps along its path and never changes a stored map, so snapshots need no copy.
// Value listeners are called on the main thread (at once when already on it, else posted to it),
// with the data at their path, whenever it differs from what they were last given.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        boolean called;
        Object lastValue;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join(new String[0], path));
    }

    static String[] join(String[] path, String more) {
        List<String> segments = new ArrayList<>(Arrays.asList(path));
        for (String segment : more.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[0]);
    }

    void addListener(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        synchronized (lock) {
            registrations.add(registration);
        }
        onMainThread(notifier(registration));
    }

    void removeListener(ValueEventListener listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).listener == listener) {
                    registrations.remove(i);
                }
            }
        }
    }

    void write(final DatabaseReference ref, Object tree, final DatabaseReference.CompletionListener done) {
        final List<Registration> toCheck;
        synchronized (lock) {
            root = put(root, ref.path, 0, tree);
            toCheck = new ArrayList<>(registrations);
        }
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : toCheck) {
                    notifier(registration).run();
                }
                if (done != null) {
                    done.onComplete(null, ref);
                }
            }
        });
    }

    /** Gives the listener the data at its path unless it equals what it was given last. */
    private Runnable notifier(final Registration registration) {
        return new Runnable() {
            @Override
            public void run() {
                Object value;
                synchronized (lock) {
                    value = get(root, registration.query.path);
                    if (!registrations.contains(registration)) {
                        return;
                    }
                    if (registration.called
                            && (value == null ? registration.lastValue == null : value.equals(registration.lastValue))) {
                        return;
                    }
                    registration.called = true;
                    registration.lastValue = value;
                }
                Query query = registration.query;
                registration.listener.onDataChange(new DataSnapshot(query.lastSegment(), value, query.byValue));
            }
        };
    }

    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static Object get(Object node, String[] path) {
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** A copy of node with value at path (removed when null); empty maps are dropped. */
    private static Object put(Object node, String[] path, int index, Object value) {
        if (index == path.length) {
            return value;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> children = node instanceof Map
                ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = put(children.get(path[index]), path, index + 1, value);
        if (child == null) {
            children.remove(path[index]);
        } else {
            children.put(path[index], child);
        }
        return children.isEmpty() ? null : children;
    }
}
