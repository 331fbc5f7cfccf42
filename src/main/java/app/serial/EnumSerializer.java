/*
 * Writes any enum value by casting it to Enum and handing it to the writer's writeEnum, with no
 * null check here.
 */
package app.serial;

import java.lang.reflect.Type;

/**
 * 枚举类型的序列化器
 */
public class EnumSerializer implements ObjectSerializer {

    public final static EnumSerializer instance = new EnumSerializer();
    @Override
    public void write(SerializeContext serializer, Object object, Object fieldName, Type fieldType, int features) {
        SerializeWriter out = serializer.out;

        out.writeEnum(((Enum<?>) object));
    }
}
