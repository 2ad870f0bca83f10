/*
 * Resolves classes, fields, methods and constructors from space-separated text descriptors whose
 * class names may use slashes. Method and constructor descriptors carry a JVM-style signature such
 * as "(ILjava/lang/String;)V". parseMethodDescriptorTypes cuts it into one token per parameter,
 * and getDescriptorType maps each token to a Class. Lookups use the getDeclared variants, so they
 * find only members declared by the named class itself, non-public ones included.
 */
package com.raldavio.runtime.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for Java reflection.
 */
public class ReflectionUtil {

    public static Field getField(String descriptor) throws ClassNotFoundException, NoSuchFieldException {
        // Expects "owner name", for example "java/lang/String value".
        String[] split = descriptor.split(" ");
        Class<?> type = getType(split[0]);
        Field field = type.getDeclaredField(split[1]);
        return field;
    }

    public static Class<?> getType(String type) throws ClassNotFoundException {
        return Class.forName(type.replace('/', '.'));
    }

    public static Method getMethod(String descriptor) throws ClassNotFoundException, NoSuchMethodException {
        String[] split = descriptor.split(" ");
        Class<?> type = getType(split[0]);
        // Expects "owner name signature". Only the parameter part of the signature is used; the
        // return type is ignored.
        Method method = type.getDeclaredMethod(split[1], getParameterTypes(split[2]));
        return method;
    }

    public static Constructor getConstructor(String descriptor) throws ClassNotFoundException, NoSuchMethodException {
        String[] split = descriptor.split(" ");
        Class<?> type = getType(split[0]);
        // Reads the third token as the signature, like getMethod. The descriptor therefore needs a
        // middle name token even though it is never read, for example "java/util/ArrayList <init>
        // (I)V".
        Constructor method = type.getDeclaredConstructor(getParameterTypes(split[2]));
        return method;
    }

    private static Class<?>[] getParameterTypes(String descriptor) throws ClassNotFoundException {
        List<String> parameterTypes = parseMethodDescriptorTypes(descriptor);
        Class<?>[] classes = new Class[parameterTypes.size()];
        for (int i = 0; i < parameterTypes.size(); i++) {
            classes[i] = getDescriptorType(parameterTypes.get(i));
        }
        return classes;
    }

    private static Class<?> getDescriptorType(String s) throws ClassNotFoundException {
        Class<?> aClass;
        if (s.startsWith("[")) {
            // Class.forName accepts array descriptors directly once slashes become dots, for
            // example "[Ljava.lang.String;" or "[I".
            aClass = Class.forName(s.replace('/', '.'));
        } else {
            switch (s) {
                case "Z": aClass = boolean.class; break;
                case "B": aClass = byte.class; break;
                case "S": aClass = short.class; break;
                case "C": aClass = char.class; break;
                case "I": aClass = int.class; break;
                case "J": aClass = long.class; break;
                case "F": aClass = float.class; break;
                case "D": aClass = double.class; break;
                case "V": aClass = void.class; break;
                default:
                    if (s.startsWith("L")) {
                        // Strips the leading L and the trailing semicolon, so "Ljava/lang/String;"
                        // becomes "java.lang.String".
                        aClass = Class.forName(s.substring(1, s.length() - 1).replace('/', '.'));
                    } else {
                        throw new ClassNotFoundException();
                    }
            }
        }
        return aClass;
    }

    private static List<String> parseMethodDescriptorTypes(String descriptor) {
        List<String> list = new ArrayList<>();
        // Index 0 holds the opening parenthesis, so the scan and the first token both start at 1.
        int lastStart = 1;
        for (int i = 1; i < descriptor.length(); i++) {
            char c = descriptor.charAt(i);
            if (c == ')') break;

            // Array brackets are skipped here but kept in the token, because the token is cut from
            // lastStart, which still points at the first bracket.
            while (c == '[') {
                i++;
                c = descriptor.charAt(i);
            }

            switch (c) {
                case 'L' :
                    while (c != ';') {
                        i++;
                        c = descriptor.charAt(i);
                    }
                    // For "(I[Ljava/lang/String;J)V" the tokens are "I", "[Ljava/lang/String;" and
                    // "J". The closing parenthesis ends the scan before the return type.
                    list.add(descriptor.substring(lastStart, i + 1));
                    lastStart = i + 1;
                    break;
                case 'Z' :
                case 'B' :
                case 'S' :
                case 'C' :
                case 'V' :
                case 'I' :
                case 'J' :
                case 'F' :
                case 'D' :
                    list.add(descriptor.substring(lastStart, i + 1));
                    lastStart = i + 1;
                    break;
            }
        }

        return list;
    }
}
