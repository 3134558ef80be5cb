/*
 * Runtime-kept method annotation whose key, encrypt flag and expiry ServiceMethod.Builder copies
 * into every request it builds.
 */
package annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Cache {
    String key();
    boolean encrypt() default false;
    int expiry() default 4;
}
