// Stand-in for the Creative SDK's notification center (the SDK is not served): delivers each notification to its id's observers on the main looper.
package com.adobe.creativesdk.foundation.internal.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdobeLocalNotificationCenter {
    private static final AdobeLocalNotificationCenter INSTANCE = new AdobeLocalNotificationCenter();

    private final Map<AdobeInternalNotificationID, List<Observer>> observers = new ConcurrentHashMap<>();

    public static AdobeLocalNotificationCenter getDefaultNotificationCenter() {
        return INSTANCE;
    }

    public void addObserver(AdobeInternalNotificationID id, Observer observer) {
        List<Observer> list = observers.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void removeObserver(AdobeInternalNotificationID id, Observer observer) {
        List<Observer> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /** Calls update(null, notification) on the observers registered for its id when it is delivered. */
    public void postNotification(final AdobeNotification notification) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<Observer> list = observers.get(notification.getId());
            if (list != null) {
                for (Observer o : list) {
                    if (list.contains(o)) { // skips an observer removed by an earlier one
                        o.update(null, notification);
                    }
                }
            }
        });
    }
}
