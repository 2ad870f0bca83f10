/*
 * Declares a runtime-retained annotation that carries a numeric id for a field, so reflection can
 * read it.
 */
package com.raldavio.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Numeric id for the annotated field
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldMetadata {
	// The id has no default value, so each use must supply it.
	long field();
}
