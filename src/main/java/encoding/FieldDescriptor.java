package encoding;

import java.util.Collections;
import java.util.Map;

/**
 * Describes a field by its name and a map of properties keyed by class.
 * <p>
 * This class is immutable.
 */
public final class FieldDescriptor {

    public final String name;

    public final Map<Class<?>, Object> properties;

    /**
     * @param name       the field name
     * @param properties a map of properties of the field
     */
    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Creates a field descriptor without properties.
     *
     * @param name the field name
     * @return a field descriptor
     */
    public static FieldDescriptor create(String name) {
        // The shared empty map is used, so two descriptors made here are equal whenever their
        // names match.
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }

        FieldDescriptor that = (FieldDescriptor) o;

        // Name and properties must both be non-null here and in hashCode, or these methods throw
        // NullPointerException.
        return name.equals(that.name)
                && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        int hashCode = name.hashCode();
        // Combines the same two fields that equals compares, so equal descriptors always hash
        // alike.
        return 31 * hashCode + properties.hashCode();
    }

    @Override
    public String toString() {
        // Only the property values are printed; the class keys are left out.
        return new StringBuilder("FieldDescriptor{name=").append(name)
                .append(", properties=").append(properties.values()).append("}")
                .toString();
    }
}
