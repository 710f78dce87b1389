/*
 * Holds what identifies a callable reference (receiver, owner, name, signature and a top-level
 * flag) and turns the owner into a class or package reference; subclasses compute the reflected
 * form.
 */
package reflection;

import java.io.Serializable;
import java.util.Objects;

import reflect.DeclarationContainer;
import reflect.ReflectedCallable;

public abstract class CallableReference implements ReflectedCallable, Serializable {
    /**
     * Sentinel for references with no receiver, kept distinct from a null receiver.
     */
    public static class NoReceiver implements Serializable {
        public static final NoReceiver NO_RECEIVER = new NoReceiver();
    }

    public final boolean isTopLevel;
    public final String name;

    /**
     * Cache for computeReflected; transient, so it is not serialized.
     */
    public transient ReflectedCallable reflected;
    public final Object receiver;
    public final String signature;
    public final Class owner;

    public CallableReference() {
        this(NoReceiver.NO_RECEIVER, null, null, null, false);
    }

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public abstract ReflectedCallable computeReflected();

    /**
     * Null when no owner is set; top-level owners become a package reference, all others a class
     * reference.
     */
    public DeclarationContainer computeOwner() {
        if (owner == null) return null;
        if (isTopLevel) {
            Objects.requireNonNull(Reflection.factory);
            return new PackageReference(owner, "");
        }
        return Reflection.createKotlinClass(owner);
    }
}
