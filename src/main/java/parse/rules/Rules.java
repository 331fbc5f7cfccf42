package parse.rules;

/**
 * The rules a ParseOptions carries.
 */
public final class Rules {
}
