/*
 * Checks ReflectionUtil on a two-level generic hierarchy. collectFields must list the ancestor's
 * private field before the subclass's field, and findField must find an inherited field.
 * getSuperTypeArgument must read the superclass's type argument.
 */
package com.vellevex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ReflectionUtilTest {
    static class Base<T> {
        private int a;
    }

    static class Child extends Base<String> {
        String b;
    }

    @Test
    public void fieldsFromTheTopAncestorDownAndTypeArguments() throws Exception {
        ArrayList<Field> fields = new ArrayList<>();
        ReflectionUtil.collectFields(fields, new Child());
        assertEquals("a", fields.get(0).getName());
        assertEquals("b", fields.get(1).getName());
        assertEquals(2, fields.size());
        assertEquals(Base.class, ReflectionUtil.findField(Child.class, "a").getDeclaringClass());
        assertEquals(String.class, ReflectionUtil.getSuperTypeArgument(Child.class));
        // Base's superclass is Object, which has no type argument, so null is expected here.
        assertNull(ReflectionUtil.getSuperTypeArgument(Base.class));
    }
}
