/*
 * Deserializes objects while tolerating serialVersionUID differences: for each class descriptor
 * read from the stream, it finds the local class and, when that class is serializable and its UID
 * differs, hands back the local descriptor instead of the stream's.
 */
package com.jalnetra.util;

import android.util.Log;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

@ClassMetadata(clazz = -301247850195411697L, container = -301247850195411697L, user = true)
public class IgnoreSUIDInputStream extends ObjectInputStream {
    @MethodMetadata(method = -1845518550239541440L)
    public IgnoreSUIDInputStream(final InputStream in) throws IOException {
        super(in);
    }

    @Override
    @MethodMetadata(method = 7303399975419492060L)
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        // The stream descriptor carries the writer's class name and UID; Class.forName resolves
        // the name and throws ClassNotFoundException if no such class loads.
        final ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
        final Class localClass;
        localClass = Class.forName(resultClassDescriptor.getName());

        if (localClass == null) {
            Log.i("No local class for ", resultClassDescriptor.getName());
            return resultClassDescriptor;
        }

        final ObjectStreamClass localClassDescriptor = ObjectStreamClass
                .lookup(localClass);

        if (localClassDescriptor != null) { // only if class implements
            // serializable
            final long localSUID = localClassDescriptor.getSerialVersionUID();
            final long streamSUID = resultClassDescriptor.getSerialVersionUID();

            if (streamSUID != localSUID) { // check for serialVersionUID mismatch.
                return localClassDescriptor; // Use local class descriptor for
                // deserialization
            }
        }

        // For example, stream UID 1 and local UID 2 give the local descriptor above, while equal
        // UIDs or a non-serializable local class end here with the stream's descriptor.
        return resultClassDescriptor;
    }
}
