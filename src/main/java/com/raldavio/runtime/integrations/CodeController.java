/*
 * Keeps a registry that maps long hashes from ClassMetadata, MethodMetadata and FieldMetadata
 * annotations to reflective Class, Method, Constructor and Field objects, and groups registered
 * classes by container hash. The activate methods record, per container, which method hashes want
 * onEnter or onThrow handling. They then set a static boolean field marked OnEnterToggle or
 * OnThrowToggle in each loaded class of that container. Class loading and activation may happen in
 * either order, because onClassInit applies toggles for containers that are already active. Member
 * lookups scan declared members once and cache the match, and getThis walks from a nested, lambda
 * or helper object back to an instance of a wanted class.
 */
package com.raldavio.runtime.integrations;

import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.OnEnterToggle;
import com.raldavio.runtime.OnThrowToggle;
import com.raldavio.runtime.ParentRef;
import com.raldavio.runtime.hooks.HookController;
import com.raldavio.runtime.util.RuntimeLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controls Code: what code gets instrumented
 */
public class CodeController {
    /**
     * Flat sets of active method hashes, kept next to the per-container maps; deactivation removes
     * a hash here whichever container it was added under.
     */
    public static Set<Long> activeOnEnterMethodHashes = new HashSet<Long>();
    public static Set<Long> activeOnThrowMethodHashes = new HashSet<Long>();

    /**
     * containerHash -> Set<methodHash>
     */
    private static Map<Long, Set<Long>> activeOnThrowContainerHashToMethodHashes = new HashMap<Long, Set<Long>>();

    /**
     * containerHash -> Set<methodHash>
     */
    private static Map<Long, Set<Long>> activeOnEnterContainerHashToMethodHashes = new HashMap<Long, Set<Long>>();

    /**
     * containerHash -> classes
     */
    private static Map<Long, List<Class>> containerHashToClasses = new HashMap<Long, List<Class>>();

    /**
     * classHash -> class
     */
    private static Map<Long, Class> classHashesToClasses = new HashMap<Long, Class>();

    /**
     * methodHash -> method
     */
    private static Map<Long, Method> methodHashesToMethods = new HashMap<Long, Method>();

    /**
     * methodHash -> constructor
     */
    private static Map<Long, Constructor> methodHashesToConstructors = new HashMap<Long, Constructor>();

    /**
     * fieldHash -> field
     */
    private static Map<Long, Field> fieldHashesToFields = new HashMap<Long, Field>();

    /**
     * Walks ancestors depth-first, first interfaces and then the superclass chain, so each
     * annotated parent is registered before its subclass. Classes without ClassMetadata are passed
     * through but not recorded. An interface reached twice does no harm, because the
     * three-argument overload returns early for a known class hash.
     */
    public static void onClassInit(Class<?> clazz) {
        // recurse on interfaces and superclass so that parents of this class are registered before this class
        for (Class<?> c : clazz.getInterfaces()) {
            onClassInit(c);
        }
        if (clazz.getSuperclass() != null) {
            onClassInit(clazz.getSuperclass());
        }

        ClassMetadata classMetadata = clazz.getAnnotation(ClassMetadata.class);
        if (classMetadata != null) {
            onClassInit(clazz, classMetadata.container(), classMetadata.clazz());
        }
    }

    public static void onClassInit(Class<?> clazz, long containerHash, long classHash) {
        // The first class registered under a hash is kept; later calls with the same hash change
        // nothing and are not added to the container list again.
        if (classHashesToClasses.containsKey(classHash)) {
            return;
        }
        classHashesToClasses.put(classHash, clazz);
        HookController.onClassInit(containerHash);

        // container -> class
        List<Class> list = containerHashToClasses.get(containerHash);
        if (list == null) {
            containerHashToClasses.put(containerHash, list = new ArrayList<Class>());
        }
        list.add(clazz);

        // When a container already has active methods, a class loaded later still gets its toggles
        // switched on here.
        if (activeOnEnterContainerHashToMethodHashes.containsKey(containerHash)
                || activeOnThrowContainerHashToMethodHashes.containsKey(containerHash)) {
            RuntimeLog.d("Code", "Load active class " + clazz + ": container " + containerHash + " class " + classHash);
        }

        if (activeOnEnterContainerHashToMethodHashes.containsKey(containerHash)) {
            setOnEnterClassToggleField(clazz, true);
        }
        if (activeOnThrowContainerHashToMethodHashes.containsKey(containerHash)) {
            setOnThrowClassToggleField(clazz, true);
        }
    }

    /**
     * The per-container set works as a count: the toggle stays on while the set is non-empty.
     * Example: with methods 1 and 2 active in container 7, deactivating 1 leaves {2} and the
     * toggles stay true. Deactivating 2 empties the set, which removes the entry and sets the
     * toggle false in every loaded class of 7.
     */
    public static void activateOnEnter(long containerHash, long methodHash, boolean activate) {
        RuntimeLog.d("Code", "Set onEnter " + activate + ": container " + containerHash + " method " + methodHash);

        if (activate) {
            // add methodHash to active onEnter set
            activeOnEnterMethodHashes.add(methodHash);

            // add container->{methodHash} entry if needed
            if (!activeOnEnterContainerHashToMethodHashes.containsKey(containerHash)) {
                activeOnEnterContainerHashToMethodHashes.put(containerHash, new HashSet<Long>());
            }
            // add to container->{methodHash} map
            activeOnEnterContainerHashToMethodHashes.get(containerHash).add(methodHash);

            // enable onEnter for loaded classes
            if (containerHashToClasses.containsKey(containerHash)) {
                // Iterates over a copy so that classes registered during toggling do not disturb
                // the loop. For example, a static initializer that setting a static field by
                // reflection may trigger could register such classes.
                for (Class c : new ArrayList<Class>(containerHashToClasses.get(containerHash))) {
                    setOnEnterClassToggleField(c, true);
                }
            }
        } else {
            // For a container or hash that was never activated, this branch still sets the toggles
            // of that container's loaded classes to false.
            activeOnEnterMethodHashes.remove(methodHash);

            if (activeOnEnterContainerHashToMethodHashes.containsKey(containerHash)) {
                // remove from container->{methodHash} map
                activeOnEnterContainerHashToMethodHashes.get(containerHash).remove(methodHash);
                if (activeOnEnterContainerHashToMethodHashes.get(containerHash).size() == 0) {
                    // remove container->{methodHash}
                    activeOnEnterContainerHashToMethodHashes.remove(containerHash);
                }
            }

            // disable onEnter for loaded classes
            if (!activeOnEnterContainerHashToMethodHashes.containsKey(containerHash) // no active onEnter methods in container
                    && containerHashToClasses.containsKey(containerHash)) {
                for (Class c : new ArrayList<Class>(containerHashToClasses.get(containerHash))) {
                    setOnEnterClassToggleField(c, false);
                }
            }
        }
    }

    /**
     * Same counting rule as activateOnEnter, applied to the onThrow set, map and toggle field.
     */
    public static void activateOnException(long containerHash, long methodHash, boolean activate) {
        RuntimeLog.d("Code", "Set onThrow " + activate + ": container " + containerHash + " method " + methodHash);
        if (activate) {
            activeOnThrowMethodHashes.add(methodHash);

            // add container->{methodHash} entry if needed
            if (!activeOnThrowContainerHashToMethodHashes.containsKey(containerHash)) {
                activeOnThrowContainerHashToMethodHashes.put(containerHash, new HashSet<Long>());
            }
            // add to container->{methodHash} map
            activeOnThrowContainerHashToMethodHashes.get(containerHash).add(methodHash);

            // enable onThrow for loaded classes
            if (containerHashToClasses.containsKey(containerHash)) {
                for (Class c : new ArrayList<Class>(containerHashToClasses.get(containerHash))) {
                    setOnThrowClassToggleField(c, true);
                }
            }
        } else {
            activeOnThrowMethodHashes.remove(methodHash);

            if (activeOnThrowContainerHashToMethodHashes.containsKey(containerHash)) {
                // remove from container->{methodHash} map
                activeOnThrowContainerHashToMethodHashes.get(containerHash).remove(methodHash);
                if (activeOnThrowContainerHashToMethodHashes.get(containerHash).size() == 0) {
                    // remove container->{methodHash}
                    activeOnThrowContainerHashToMethodHashes.remove(containerHash);
                }
            }

            // disable onThrow for loaded classes
            if (!activeOnThrowContainerHashToMethodHashes.containsKey(containerHash) // no active onThrow methods in container
                    && containerHashToClasses.containsKey(containerHash)) {
                // Reached only when no onThrow method remains for the container, including a
                // container that never had an entry.
                for (Class c : new ArrayList<Class>(containerHashToClasses.get(containerHash))) {
                    setOnThrowClassToggleField(c, false);
                }
            }
        }
    }


    /**
     * Only the first declared field carrying OnThrowToggle is set. It is written with a null
     * receiver, so it has to be static. A class without such a field is left unchanged. Ancestor
     * fields are not searched, because each ancestor is registered and toggled on its own. Any
     * reflection failure is logged and swallowed, so callers looping over a container go on to the
     * next class.
     */
    private static void setOnThrowClassToggleField(Class<?> clazz, boolean enabled) {
        try {
            RuntimeLog.d("Code", "Toggle onThrow " + enabled + " " + clazz);
            for (Field field : clazz.getDeclaredFields()) {
                OnThrowToggle onThrowToggle = field.getAnnotation(OnThrowToggle.class);
                if (onThrowToggle != null) {
                    field.setAccessible(true);
                    field.set(null, enabled);
                    return;
                }
            }
        } catch (Throwable e) {
            RuntimeLog.wtf("Runtime Error", e);
        }
    }

    /**
     * Same single-field rule and swallowed failures as setOnThrowClassToggleField, applied to the
     * field marked OnEnterToggle.
     */
    private static void setOnEnterClassToggleField(Class<?> clazz, boolean enabled) {
        try {
            RuntimeLog.d("Code", "Toggle onEnter " + enabled + " " + clazz);
            for (Field field : clazz.getDeclaredFields()) {
                OnEnterToggle onEnterToggle = field.getAnnotation(OnEnterToggle.class);
                if (onEnterToggle != null) {
                    field.setAccessible(true);
                    field.set(null, enabled);
                    return;
                }
            }
        } catch (Throwable e) {
            RuntimeLog.wtf("Runtime Error", e);
        }
    }

    /**
     * The cache is keyed by method hash alone, and classHash is consulted only on a miss. When no
     * match is found, null is returned and nothing is cached, so the next call scans again. An
     * unregistered class hash also gives null.
     */
    public static Constructor getConstructor(long classHash, long methodHash) {
        Constructor c = methodHashesToConstructors.get(methodHash);
        if (c != null) {
            return c;
        }

        Class clazz = classHashesToClasses.get(classHash);
        if (clazz != null) {
            for (Constructor constructor : clazz.getDeclaredConstructors()) {
                MethodMetadata methodMetadata = (MethodMetadata) constructor.getAnnotation(MethodMetadata.class);
                if (methodMetadata != null) {
                    if (methodMetadata.method() == methodHash) {
                        methodHashesToConstructors.put(methodHash, constructor);
                        return constructor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only methods declared directly on the class registered under classHash are searched, so an
     * inherited method is found only when its declaring class's hash is passed.
     */
    public static Method getMethod(long classHash, long methodHash) {
        Method m = methodHashesToMethods.get(methodHash);
        if (m != null) {
            return m;
        }

        Class clazz = classHashesToClasses.get(classHash);
        if (clazz != null) {
            for (Method method : clazz.getDeclaredMethods()) {
                MethodMetadata methodMetadata = method.getAnnotation(MethodMetadata.class);
                if (methodMetadata != null) {
                    if (methodMetadata.method() == methodHash) {
                        methodHashesToMethods.put(methodHash, method);
                        return method;
                    }
                }
            }
        }
        return null;
    }

    public static String getClassName(Class<?> clazz) {
        ClassMetadata classMetadata = clazz.getAnnotation(ClassMetadata.class);
        if (classMetadata != null) {
            // Annotated classes are named by their class hash in double braces; a hash of 42 gives
            // "{{42}}".
            return "{{" + classMetadata.clazz() + "}}";
        } else {
            return "" + clazz.getName();
        }
    }

    public static boolean isUserClass(String className) {
        boolean user = false;
        try {
            // Any failure, such as an unknown name or a loading error, leaves user false instead
            // of throwing.
            Class<?> clazz = Class.forName(className);
            ClassMetadata classMetadata = clazz.getAnnotation(ClassMetadata.class);
            user = classMetadata != null && classMetadata.user();
        } catch (Throwable t) {
        }
        return user;
    }

    /**
     * Same cache-then-scan lookup as getMethod, over declared fields matched by FieldMetadata.
     */
    public static Field getField(long classHash, long fieldHash) {
        Field f = fieldHashesToFields.get(fieldHash);
        if (f != null) {
            return f;
        }

        Class clazz = classHashesToClasses.get(classHash);
        if (clazz != null) {
            for (Field field : clazz.getDeclaredFields()) {
                FieldMetadata metadata = field.getAnnotation(FieldMetadata.class);
                if (metadata != null) {
                    if (metadata.field() == fieldHash) {
                        fieldHashesToFields.put(fieldHash, field);
                        return field;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns only classes registered through onClassInit, and null for any other hash.
     */
    public static Class<?> getClass(long classHash) {
        return classHashesToClasses.get(classHash);
    }

    /**
     * Unknown class hashes give null without inspecting thiz.
     */
    public static Object getThis(Object thiz, long classHash) {
        Class clazz = classHashesToClasses.get(classHash);
        if (clazz != null) {
            return getThis(thiz, clazz);
        }
        return null;
    }

    /**
     * Each step either returns thiz when it already has the wanted type or follows one reference
     * outward and recurses. Example: a lambda whose arg$1 holds an inner-class instance, whose
     * this$0 is an instance of thisClass. The lambda has no ParentRef field and no this$0 field,
     * so arg$1 is followed to the inner instance. That instance resolves through this$0, and the
     * outer object is returned. A null reference at any step ends the walk with null.
     */
    public static <T> T getThis(Object thiz, Class<T> thisClass) {
        if (thiz == null) {
            return null;
        } else if (thisClass.isInstance(thiz)) {
            return (T) thiz;
        } else {
            // Only the first field carrying ParentRef is followed; if none exists, or reflection
            // throws, the this$0 and arg$1 fallbacks below are tried.
            try {
                // @ParentRef
                for (Field field : thiz.getClass().getDeclaredFields()) {
                    ParentRef pb = field.getAnnotation(ParentRef.class);
                    if (pb != null) {
                        field.setAccessible(true);
                        return getThis(field.get(thiz), thisClass);
                    }
                }
                // Throwing here sends the case of no ParentRef field into the same fallback path
                // as reflection errors.
                throw new NoSuchFieldException("ParentRef");
            } catch (Exception e1) {
                // inner class ref
                try {
                    // Reached when no ParentRef field was found; recursion continues with the
                    // enclosing instance, which may itself need further unwrapping.
                    Field field = thiz.getClass().getDeclaredField("this$0");
                    field.setAccessible(true);
                    return getThis(field.get(thiz), thisClass);
                } catch (Exception e2) {
                }
                // lambda class ref
                try {
                    Field field = thiz.getClass().getDeclaredField("arg$1");
                    field.setAccessible(true);
                    return getThis(field.get(thiz), thisClass);
                } catch (Exception e2) {
                }
                // Neither a this$0 nor an arg$1 field could be followed, so there is no outer
                // object to try.
                return null;
            }
        }
    }
}
