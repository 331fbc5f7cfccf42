package config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type with its serialization settings; BeanInfo keeps the one found on its class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeInfo {
}
