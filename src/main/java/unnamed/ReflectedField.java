package unnamed;

import java.lang.reflect.Field;

/**
 * Đối tượng chứa đầy đủ thông tin về một thuộc tính
 *
 */
public class ReflectedField {
	
	/**
	 * The field is stored together with its name, given separately from the field.
	 */
	public Field field;
	public String name;
	
	public ReflectedField(Field field, String name) {
        this.name = name;
        this.field = field;
    }
}
