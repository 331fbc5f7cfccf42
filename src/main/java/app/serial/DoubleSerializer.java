/*
 * Writes a Double value. Null goes through the writer's null-as-zero handling, NaN and infinities
 * become null, and any other value goes either through the writer's own double output or through a
 * DecimalFormat given at construction.
 */
package app.serial;

import java.lang.reflect.Type;
import java.text.DecimalFormat;

public class DoubleSerializer implements ObjectSerializer {
	public final static DoubleSerializer instance = new DoubleSerializer();

	private DecimalFormat decimalFormat = null;

	public DoubleSerializer(){

	}

	public DoubleSerializer(String format){
		// Example: the pattern "0.00" writes 3.14159 as 3.14.
		this(new DecimalFormat(format));
	}

	public DoubleSerializer(DecimalFormat format){
		super();
		this.decimalFormat = format;
	}

	@Override
	public void write(SerializeContext serializer, Object object, Object fieldName, Type fieldType, int features) {
		SerializeWriter out = serializer.out;

		if (object == null) {
			out.writeNullAs(SerializerFeature.WriteNullNumberAsZero);
			return;
		}

		double doubleValue = ((Double) object).doubleValue();
		// JSON has no literal for NaN or infinity, so these are written as null.
		if (Double.isNaN(doubleValue)
				|| Double.isInfinite(doubleValue)) {
			out.writeNull();
		} else {
			if (decimalFormat == null) {
				out.writeDouble(doubleValue, true);
			} else {
				out.write(decimalFormat.format(doubleValue));
			}
		}
	}
}
