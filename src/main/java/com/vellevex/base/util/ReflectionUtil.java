package com.vellevex.base.util;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ReflectionUtil {
    /**
     * Superclass fields are added first, so the list runs from the top-most ancestor below Object
     * down to clz. Object's own fields are never included.
     */
    public static void collectFields(ArrayList<Field> l, Class<?> clz) {
        if (clz.getSuperclass() != Object.class) {
            collectFields(l, clz.getSuperclass());
        }
        List<Field> fields = Arrays.asList(clz.getDeclaredFields());
        if (fields != null) {
            l.addAll(fields);
        }
    }

    public static void collectFields(ArrayList<Field> l, Object obj) {
        collectFields(l, obj.getClass());
    }

    /**
     * Searches clz, then each superclass in turn, and returns fields of any visibility, or null
     * when none has the field.
     */
    public static Field findField(Class<?> clz, String name) {
        try {
            return clz.getDeclaredField(name);
        } catch (NoSuchFieldException err) {
            return clz.getSuperclass() == null ? null : findField(clz.getSuperclass(), name);
        }
    }

    public static Field findField(Object obj, String name) {
        return  findField(obj.getClass(), name);
    }

    /**
     * Returns the first type argument of the generic superclass of clz. For A extends
     * B<String>, passing A gives String. Returns null when the superclass is not parameterized.
     */
    public static Type getSuperTypeArgument(Class clz) {
        Type superType = clz.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) superType;
            if (p.getActualTypeArguments().length >= 1) {
                return p.getActualTypeArguments()[0];
            }
        }
        return null;
    }
}
