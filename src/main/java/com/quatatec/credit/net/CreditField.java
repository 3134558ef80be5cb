/*
 * Marks an interface method parameter whose value is sent under name as a key in the JSON request
 * body.
 */
package com.quatatec.credit.net;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface CreditField {

    String name();

    boolean encoded() default false;
}
