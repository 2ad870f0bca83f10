/*
 * An empty class whose only behavior is reporting its own initialization to RT.
 */
package fr.bravalin.androidwearcrashreport.mobile;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.RT;

@ClassMetadata(container = -2678463949694096704L, clazz = -7138776929873379031L, user = true)
class CrashInfo$1 {
	static {
		// Runs once, when the JVM first initializes this class.
		RT.onClassInit(CrashInfo$1.class);
	}
}
