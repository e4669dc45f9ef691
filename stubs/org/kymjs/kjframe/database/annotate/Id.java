// Stand-in for the KJFrame library's primary-key annotation: marks the field KJDB uses as the table's key.
package org.kymjs.kjframe.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
	/** Column name; empty means the field's name. */
	String column() default "";
}
