package se.synenia.media.reader.thread;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.Logger;

/**
 * The app's event bus, on the EventBus 2 contract. A registered subscriber gets each posted event in
 * its public one-argument methods named onEvent (called on the posting thread) and
 * onEventMainThread (called on the main thread) whose parameter type takes the event. A sticky
 * event is kept, one per class, and also goes to each subscriber that registers later, until it is
 * removed.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        List<Method> handlers = handlers(subscriber.getClass());
        synchronized (this) {
            if (subscribers.containsKey(subscriber)) {
                return;
            }
            subscribers.put(subscriber, handlers);
        }
        for (Object event : stickyEvents.values()) {
            deliver(subscriber, handlers, event);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public void post(Object event) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> target : targets) {
            deliver(target.getKey(), target.getValue(), event);
        }
    }

    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    /**
     * Removes the event if it is still the sticky one of its class.
     */
    public boolean removeStickyEvent(Object event) {
        return stickyEvents.remove(event.getClass(), event);
    }

    private void deliver(Object subscriber, List<Method> handlers, Object event) {
        for (Method handler : handlers) {
            if (!handler.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (handler.getName().equals("onEventMainThread") && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isRegistered(subscriber)) {
                        invoke(handler, subscriber, event);
                    }
                });
            } else {
                invoke(handler, subscriber, event);
            }
        }
    }

    private static void invoke(Method handler, Object subscriber, Object event) {
        try {
            handler.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            Logger.INSTANCE.error(e, "Event handler not reachable: " + handler);
        } catch (InvocationTargetException e) {
            Logger.INSTANCE.error(e.getCause(), "Event handler failed: " + handler);
        }
    }

    private static List<Method> handlers(Class<?> type) {
        List<Method> handlers = new ArrayList<>();
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if ((name.equals("onEvent") || name.equals("onEventMainThread"))
                    && method.getParameterTypes().length == 1 && !method.isBridge()) {
                // The subscriber's class itself may be private or anonymous.
                method.setAccessible(true);
                handlers.add(method);
            }
        }
        return handlers;
    }
}
