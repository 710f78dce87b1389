/*
 * Keeps a list of typed converter entries and answers which output types can be produced from a
 * given input type.
 */
package app.registry;

import java.util.ArrayList;
import java.util.List;

import resource.Converter;

public class ConverterRegistry {

    public final List<ConverterEntry<?, ?>> converters = new ArrayList<>();

    /**
     * Collects toType from each matching entry, in list order. Duplicates are kept, and an empty
     * list means no converter fits.
     */
    public synchronized <T, R> List<Class<R>> findConverters(Class<T> inputType, Class<R> outputType) {
        List<Class<R>> matchingConverterClasses = new ArrayList<>();
        for (ConverterEntry<?, ?> converterEntry : converters) {
            if (converterEntry.matches(inputType, outputType)) {
                matchingConverterClasses.add((Class<R>) converterEntry.toType);
            }
        }
        return matchingConverterClasses;
    }

    public static class ConverterEntry<T, R> {

        public final Class<T> fromType;
        public final Class<R> toType;
        public final Converter<T, R> converter;

        public ConverterEntry(Class<T> fromType, Class<R> toType, Converter<T, R> converter) {
            this.fromType = fromType;
            this.toType = toType;
            this.converter = converter;
        }

        public boolean matches(Class<?> inputType, Class<?> outputType) {
            // Input matches when fromType is the same as or a supertype of it, and output when
            // toType is the same as or a subtype of it. For example, an entry from Object to
            // String matches a request from Integer to CharSequence.
            return fromType.isAssignableFrom(inputType) && outputType.isAssignableFrom(toType);
        }
    }

}
