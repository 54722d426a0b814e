// Stand-in for the Forge event bus implementation (Minecraft 1.20.1 / Forge 47): only the members this project calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;
        final Consumer<Event> call;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.call = call;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    // A Class registers its static @SubscribeEvent methods; an instance (a Kotlin object too) registers all of them.
    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            boolean isStatic = Modifier.isStatic(m.getModifiers());
            if (sub == null || isClass && !isStatic) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            }
            Object receiver = isStatic ? null : target;
            m.setAccessible(true);
            add(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, receiver, e));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        add(EventPriority.NORMAL, false, null, (Consumer<Event>) consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(priority, receiveCanceled, eventType, (Consumer<Event>) consumer);
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type == null) callUntyped(l, event);
            else if (l.type.isInstance(event)) l.call.accept(event);
        }
        // Any event can end up with the flag set here, because this stub's setCanceled accepts
        // events not marked @Cancelable. Forge's setCanceled throws on those events, so there only
        // a cancelable event can come back as canceled.
        return event.isCanceled();
    }

    private synchronized void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= priority.ordinal()) i++;
        listeners.add(i, new Listener(priority, receiveCanceled, type, call));
    }

    // A lambda's event type can't be read reliably, so each event class is tried once: the cast failing on entry
    // (a ClassCastException naming that class as the source) means the listener takes another type, remembered per class.
    private static void callUntyped(Listener l, Event event) {
        Class<?> cls = event.getClass();
        Boolean known = l.accepts.get(cls);
        if (known == Boolean.FALSE) return;
        try {
            l.call.accept(event);
        } catch (ClassCastException ex) {
            String msg = ex.getMessage();
            if (known != null || msg == null || !msg.startsWith("class " + cls.getName() + " cannot be cast to ")) throw ex;
            l.accepts.put(cls, false);
        } finally {
            l.accepts.putIfAbsent(cls, true);
        }
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException ex) {
            throw EventBus.<RuntimeException>sneaky(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> X sneaky(Throwable t) throws X {
        throw (X) t;
    }
}
