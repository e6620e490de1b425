/*
 * Lets Retrofit turn enum values in string parameters, such as queries and paths, into the value
 * of each constant's @SerializedName, falling back to toString.
 */
package com.peltevio.pointblank.network;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EnumConverterFactory extends Converter.Factory {

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type instanceof Class && ((Class<?>) type).isEnum()) {
            return new Converter<Enum, String>() {
                @Override
                public String convert(Enum in) throws IOException {
                    return getSerializedNameValue(in);

                }
            };
        }
        // Returning null tells Retrofit this factory does not handle the type, so other converters
        // are tried.
        return null;
    }

    @Nullable
    private <E extends Enum<E>> String getSerializedNameValue(E e) {
        String value = null;
        try {
            // Each enum constant is a public static field named after name(), so getField finds it
            // and its annotation.
            Field field = e.getClass().getField(e.name());
            SerializedName annotation = field.getAnnotation(SerializedName.class);
            value = annotation != null ? annotation.value() : e.toString();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
        // Null when the field lookup fails.
        return value;
    }
}
