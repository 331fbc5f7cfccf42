package types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type whose class file MethodMatcher accepts as an owner.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeInfo {
}
