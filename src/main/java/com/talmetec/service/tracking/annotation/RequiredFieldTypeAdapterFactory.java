package com.talmetec.service.tracking.annotation;

import com.talmetec.service.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Adapter factory responsible for checking that user-generated objects have fields
 * annotated with {@link Required}. When Gson is serializing an object it sends that object through
 * {@link #create(Gson, TypeToken)} this allows us to check if a field
 * that is annotated with @{@link Required} is null before it is serialized.
 *
 * @see Gson#getDelegateAdapter(TypeAdapterFactory, TypeToken)
 */
public final class RequiredFieldTypeAdapterFactory implements TypeAdapterFactory {
    private final Logger logger;
    private final boolean fatalOnViolation;

    /**
     * @param logger Used to relay any logged exceptions to the service
     * @param fatalOnViolation Used to tell us whether or not breaking violations should be fatal or not.
     */
    public RequiredFieldTypeAdapterFactory(final Logger logger, final boolean fatalOnViolation) {
        this.logger = logger;
        this.fatalOnViolation = fatalOnViolation;
    }

    /**
     * Gets the json adapter that handles the current data type you are trying to serialize or deserialize.
     * Makes sure to omit current factory in requesting an adapter so that other invocations of it
     * do not trigger this.
     * @return json adapter to handle respective data type
     */
    @Override public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // Asking for the delegate while skipping this factory keeps Gson from handing back another
        // RequiredFieldTypeAdapter for the same type, which would recurse without end.
        final TypeAdapter<T> delegateTypeAdapter = gson.getDelegateAdapter(this, type);
        // Every type this Gson resolves gets wrapped, including strings and nested data objects,
        // so a nested object's fields are checked when its own adapter writes it.
        return new RequiredFieldTypeAdapter<>(delegateTypeAdapter);
    }

    /**
     * Json adapter that inspects all declared fields of the object being serialized, then checks for the existence
     * of the {@link Required} annotation and whether or not it is null
     */
    private final class RequiredFieldTypeAdapter<T> extends TypeAdapter<T> {
        private final TypeAdapter<T> delegate;

        private RequiredFieldTypeAdapter(final TypeAdapter<T> delegateTypeAdapter) {
            this.delegate = delegateTypeAdapter;
        }

        @Override public void write(final JsonWriter out, final T value) throws IOException {
            if (value != null) {
                // Only fields declared on the runtime class are scanned; fields inherited from a
                // superclass such as Event are not checked.
                for (final Field field : value.getClass().getDeclaredFields()) {
                    if (field.isAnnotationPresent(Required.class)) {
                        checkRequiredField(value, field);
                    }
                }
            }
            // A null value skips the check entirely, and on a non-fatal violation the object is
            // still written with its null field.
            delegate.write(out, value);
        }

        @Override public T read(final JsonReader in) throws IOException {
            // Reading passes straight through; the Required check applies to serialization only.
            return delegate.read(in);
        }

        /**
         * Inspects the field in question to ensure that it is not null. Raises a runtime exception
         * if it is and {@link #fatalOnViolation} is true. Also log any violations as a service exception.
         * @param value Object to be inspected
         * @param field {@link Required} annotated field to check for nullability
         */
        private void checkRequiredField(final T value, final Field field) {
            try {
                // The annotated fields are private, so access must be opened before they can be
                // read reflectively.
                field.setAccessible(true);
                // Primitive fields come back boxed and never compare as null, so Required on them
                // never trips.
                if (field.get(value) == null) {
                    final JsonParseException jsonParseException = new JsonParseException("@Required field "
                            + field.getName()
                            + " was found to be null");
                    // Logged before any throw so the violation is reported in both modes.
                    logger.logException(jsonParseException);
                    if (fatalOnViolation) {
                        throw jsonParseException;
                    }
                }
            } catch (final IllegalAccessException e) {
                final JsonParseException jsonParseException = new JsonParseException(e);
                logger.logException(jsonParseException);
                if (fatalOnViolation) {
                    throw jsonParseException;
                }
            }
        }
    }
}
