/*
 * A property reference bound to a receiver, whose getter yields the resolved receiver and whose
 * reflected form is the reference itself.
 */
package reflection;

import java.util.Objects;

import functions.Getter;

import properties.PropertyHolders;

import receivers.ReceiverValues;

import reflect.ReflectedCallable;

public class BoundPropertyReference extends PropertyReference implements Getter {

    public BoundPropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public Object callGetter() {
        // Requires the runtime object to be a PropertyHolders.BoundHolder; the cast throws
        // otherwise.
        return ReceiverValues.resolve(((PropertyHolders.BoundHolder) this).receiver);
    }

    @Override
    public ReflectedCallable computeReflected() {
        Objects.requireNonNull(Reflection.factory);
        return this;
    }

}
