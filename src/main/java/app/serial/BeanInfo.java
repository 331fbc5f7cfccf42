/*
 * Holds the reflected description of one class for serialization: its config, type name, label,
 * feature flags, and the FieldInfo arrays used for reading and writing. Every field except
 * features is final, and the arrays are stored as given.
 */
package app.serial;

import config.TypeInfo;
import fields.FieldInfo;

public class BeanInfo {
	protected final Class<?> clazz;
	protected final TypeInfo config;
	protected final String label;
	protected final String typeName;
	protected int features;
	protected final FieldInfo[] getters;
	protected final FieldInfo[] setters;

	public BeanInfo(Class<?> clazz, TypeInfo config, String typeName, String label, int featureValues,
																FieldInfo[] getters, FieldInfo[] setters) {
		this.clazz = clazz;
		this.config = config;

		this.typeName = typeName;

		this.label = label;
		this.features = featureValues;

		this.getters = getters;
		this.setters = setters;
	}
}
