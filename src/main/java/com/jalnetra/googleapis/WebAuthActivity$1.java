/*
 * Empty class whose static initializer passes the class to RT.onClassInit when the JVM initializes
 * it.
 */
package com.jalnetra.googleapis;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.RT;

@ClassMetadata(clazz = 1953694925934574100l,
		container = 114081359485362027l, user = true)
class WebAuthActivity$1{
	static{
		RT.onClassInit(WebAuthActivity$1.class);
	}
}
