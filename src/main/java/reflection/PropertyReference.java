/*
 * Property reference whose equality, hash and text come from its owner, name, signature and
 * receiver, with a lazily cached reflected form used when the other side is a different kind of
 * property or when printing.
 */
package reflection;

import flags.FeatureFlags;

import reflect.ReflectedCallable;
import reflect.ReflectedProperty;

public abstract class PropertyReference extends CallableReference implements ReflectedProperty {
    public PropertyReference() {
    }

    public PropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        // Bit 0 of flags marks a top-level property: flags 3 gives 3 & 1 = 1, so true; flags 2
        // gives false.
        super(receiver, owner, name, signature,  (flags & 1) == 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof PropertyReference) {
            PropertyReference other = (PropertyReference) obj;
            return this.computeOwner().equals(other.computeOwner()) && this.name.equals(other.name) &&
                    this.signature.equals(other.signature) && FeatureFlags.objectsEqual(this.receiver, other.receiver);
        }
        if (obj instanceof ReflectedProperty) {
            // Other property kinds decide equality themselves, compared against this reference's
            // reflected form, computed once and cached.
            return obj.equals(this.reflected != null ? this.reflected : (this.reflected = this.computeReflected()));
        }

        return false;
    }

    @Override
    public int hashCode() {
        return ((this.computeOwner().hashCode() * 31) + this.name.hashCode()) * 31 + this.signature.hashCode();
    }

    @Override
    public String toString() {
        ReflectedCallable reflected = this.reflected != null ? this.reflected : (this.reflected = this.computeReflected());
        if (reflected != this) {
            return reflected.toString();
        }
        return "property " + this.name + " (Kotlin reflection is not available)";
    }
}
