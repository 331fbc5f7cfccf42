package types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type; MethodMatcher.checkAnnotation tells whether a class file carries it.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeInfo {
}
