package fields;

/**
 * One getter or setter of a bean, as BeanInfo lists them.
 */
public class FieldInfo {
}
