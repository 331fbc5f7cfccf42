/*
 * Matches one method by name and exact parameter types against descriptors passed to matchMethod,
 * then records a MethodResult for it. The first match is kept, and later calls return null.
 * checkAnnotation sets matched when it sees the TypeInfo annotation descriptor. getParameterNames
 * splits the result's value on commas once the result is complete, and returns an empty array
 * before that.
 */
package bytecode.writer;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import types.TypeInfo;

public class MethodMatcher {
	private static String TYPE_INFO_DESC = TypeDescriptor.nameOf(TypeInfo.class);
	private final static Map<String, String> PRIMITIVE_CODES = new HashMap<String, String>() {
		{
			put("int", "I");
			put("boolean", "Z");
			put("byte", "B");
			put("char", "C");
			put("short", "S");
			put("float", "F");
			put("long", "J");
			put("double", "D");
		}
	};
	private final String methodName;
	private final Class<?>[] paramTypes;
	protected MethodResult result;
	protected boolean matched;

	public MethodMatcher(String methodName, Class<?>[] types) {
		this.methodName = methodName;
		this.paramTypes = types;
		this.result = null;
	}

	/**
	 * Rewrites array names into Class.getName form before comparing, so "int[][]" becomes "[[I"
	 * and "java.lang.String[]" becomes "[Ljava.lang.String;". Non-array names are compared exactly
	 * as Type reports them.
	 */
	private boolean matchesParam(final Type type, final String className) {
		String name = type.getClassName();
		StringBuilder sb = new StringBuilder();
		while (name.endsWith("[]")) {
			name = name.substring(0, name.length() - 2);
			sb.append('[');
		}
		if (sb.length() != 0) {
			if (PRIMITIVE_CODES.containsKey(name)) {
				name = sb.append(PRIMITIVE_CODES.get(name)).toString();
			} else {
				name = sb.append('L').append(name).append(';').toString();
			}
		}
		return name.equals(className);
	}

	public String[] getParameterNames() {
		if (result == null || !result.complete) {
			return new String[0];
		}
		return result.getValue().split(",");
	}

	public boolean isMatched() {
		return matched;
	}

	public void checkAnnotation(String desc) {
		if (TYPE_INFO_DESC.equals(desc)) {
			this.matched = true;
		}
	}

	protected MethodResult matchMethod(final int access, final String name, final String desc) {
		// Once a result exists, every later call returns null, so a second method with the same
		// name and types cannot replace the first.
		if (result != null) {
			return null;
		}
		if (!name.equals(methodName)) {
			return null;
		}
		final Type[] types = Type.getArgumentTypes(desc);
		// Counts one extra slot per long or double parameter. For descriptor (JI)V this gives 2
		// types with offset 1, for 3 slots in all.
		int offset = 0;
		for (Type t : types) {
			// long and double take two slots
			String typeName = t.getClassName();
			if (typeName.equals("long") || typeName.equals("double")) {
				++offset;
			}
		}
		if (types.length != paramTypes.length) {
			return null;
		}
		for (int i = 0; i < types.length; ++i) {
			if (!matchesParam(types[i], paramTypes[i].getName())) {
				return null;
			}
		}
		// The first argument is 1 for instance methods, because slot 0 holds this, and 0 for
		// static ones. The second is the total slot count of the parameters.
		result = new MethodResult(!Modifier.isStatic(access) ? 1 : 0, types.length + offset);
		return result;
	}

}
