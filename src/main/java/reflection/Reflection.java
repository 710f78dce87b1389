/*
 * Picks one reflection factory when the class loads, preferring an implementation found by name
 * and falling back to the default one, and creates class references for owners.
 */
package reflection;

import java.util.Objects;

import reflect.ReflectedClass;

public class Reflection {
    public static final ReflectionFactory factory;

    static {
        ReflectionFactory factoryToUse = null;

        try {
            Class<?> reflectionFactory = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
            factoryToUse = (ReflectionFactory) reflectionFactory.newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // falls back to the default factory below
        }

        // Still null when the named class is missing, can't be cast, or can't be created or
        // accessed.
        if (factoryToUse == null) {
            factoryToUse = new ReflectionFactory();
        }

        factory = factoryToUse;
    }

    public static final ReflectedClass[] EMPTY_CLASSES = new ReflectedClass[0];

    public static ReflectedClass createKotlinClass(Class jClass) {
        Objects.requireNonNull(factory);
        // Always a fresh ClassReference, whichever factory was chosen.
        return new ClassReference(jClass);
    }
}
