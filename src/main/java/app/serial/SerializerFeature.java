/*
 * Flags a SerializeWriter is built with and tests through isEnabled.
 */
package app.serial;

public enum SerializerFeature {
    WriteNullNumberAsZero,
    WriteNullListAsEmpty,
    WriteClassName
}
