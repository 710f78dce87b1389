/*
 * Maps types to Provider factories and returns the first provider registered for the requested
 * type or a supertype of it.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import resource.Provider;

public class FactoryRegistry {

    public final List<FactoryEntry<?>> factories = new ArrayList<FactoryEntry<?>>();

    /**
     * The scan stops at the first entry whose type is assignable from the request, so registration
     * order decides between overlapping entries. An Object entry placed first would serve every
     * request. null means no entry matched.
     */
    public synchronized <Z> Provider<Z> findFactory(Class<Z> type) {
        for (int i = 0, factoriesSize = factories.size(); i < factoriesSize; i++) {
            FactoryEntry<?> entry = factories.get(i);
            if (entry.type.isAssignableFrom(type)) {
                return (Provider<Z>) entry.factory;
            }
        }
        return null;
    }

    public static final class FactoryEntry<T> {
        public final Class<T> type;
        public final Provider<T> factory;

        public FactoryEntry(Class<T> type, Provider<T> factory) {
            this.type = type;
            this.factory = factory;
        }

    }

}
