package com.raldavio.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Numeric ids for the annotated class and its container
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ClassMetadata {
	// Read at runtime through reflection, since retention is RUNTIME; applies only to types.
	long clazz();

	long container();

	// Marks whether the annotated class counts as user code.
	boolean user();
}
