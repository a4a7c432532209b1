/*
 * Builds a debug string by reflection from the fields declared on the runtime class, as bracketed
 * name:value pairs, skipping static final constants.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class FieldsToStringBase {
	@Override
	public String toString() {
		Class<?> cls = getClass();
		// getDeclaredFields omits inherited fields, so superclass fields never appear.
		Field[] fields = cls.getDeclaredFields();
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(cls.toString() + "{");
		try {
			for (Field field : fields) {
				int modifier = field.getModifiers();
				if (Modifier.isFinal(modifier) && Modifier.isStatic(modifier)) {
					// skip Constant
					continue;
				}
				field.setAccessible(true);
				strBuf.append("[" + field.getName() + ":" + field.get(this) + "]");
			}
		}catch (IllegalAccessException e) {
			// An access failure ends the loop, keeping the pairs gathered so far.
			e.printStackTrace();
		}
		strBuf.append("}");

		return strBuf.toString();
	}
}
