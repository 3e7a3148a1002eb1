/*
 * Finds fields and methods of a class by reflection, filtering them by an exact modifier value or
 * a name prefix, and looks up getters and setters by building their names from field names. The
 * getter and setter lookups chain together: the class's own declared methods are kept only when
 * their modifiers equal PUBLIC exactly, then narrowed to the get or set prefix, then searched for
 * one name made by upper-casing the field name's first letter. Results come back as new arrays,
 * possibly empty, except where noted.
 */
package com.ul.truckman.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class LieClass {
    public static final String GETTER = "get";
    public static final String SETTER = "set";

    public static Field[] getPublicFields(Class<?> cl) {
        return cl.getFields();
    }

    public static Field[] getDeclaredFields(Class<?> cl) {
        return cl.getDeclaredFields();
    }

    /**
     * Compares the whole modifier set with ==, so PRIVATE (2) matches a plain private field but
     * not a private final one, whose modifiers are 2 | 16 = 18; only fields declared in cl itself
     * are seen, not inherited ones.
     */
    public static Field[] getDeclaredFieldsByModifier(Class<?> cl, int modifier) {
        Field[] fields = cl.getDeclaredFields();
        List<Field> fieldsList = new ArrayList<Field>();
        for (Field f : fields) {
            int mod = f.getModifiers();
            if (mod == modifier) {
                fieldsList.add(f);
            }
        }
        fields = new Field[fieldsList.size()];
        for (int i = 0; i < fieldsList.size(); i++) {
            fields[i] = fieldsList.get(i);
        }
        return fields;
    }

    public static Field[] getDeclaredPrivateFields(Class<?> cl) {
        return getDeclaredFieldsByModifier(cl, Modifier.PRIVATE);
    }

    public static Class<?> getSuperClass(Class<?> cl) {
        return cl.getSuperclass();
    }

    public static Method[] getDeclaredMethods(Class<?> cl) {
        return cl.getDeclaredMethods();
    }

    /**
     * Same exact match as for fields: PUBLIC (1) skips public static methods (1 | 8 = 9), and
     * methods inherited from superclasses are never included.
     */
    public static Method[] getDeclaredMethodsByModifier(Class<?> cl, int modifier) {
        Method[] methods = cl.getDeclaredMethods();
        List<Method> methodsList = new ArrayList<Method>();
        for (Method m : methods) {
            int mod = m.getModifiers();
            if (mod == modifier) {
                methodsList.add(m);
            }
        }
        methods = new Method[methodsList.size()];
        for (int i = 0; i < methodsList.size(); i++) {
            methods[i] = methodsList.get(i);
        }
        return methods;
    }

    public static Method[] getDeclaredPublicMethods(Class<?> cl) {
        return getDeclaredMethodsByModifier(cl, Modifier.PUBLIC);
    }

    public static Method[] getPrefixMethod(Method[] methods, String prefix) {
        Method[] methodsTmp;
        // Null or empty input gives null rather than an empty array, and a null prefix returns the
        // input array itself unfiltered.
        if (methods == null || methods.length == 0) {
            methodsTmp = null;
        } else if (prefix == null) {
            methodsTmp = methods;
        } else {
            List<Method> methodsList = new ArrayList<Method>();
            for (Method targetMethod : methods) {
                String mName = targetMethod.getName();
                if (mName.startsWith(prefix)) {
                    methodsList.add(targetMethod);
                }
            }
            methodsTmp = new Method[methodsList.size()];
            for (int i = 0; i < methodsList.size(); i++) {
                methodsTmp[i] = methodsList.get(i);
            }
        }
        return methodsTmp;
    }

    /**
     * The array must not be null; the first method whose name matches wins, so among overloads the
     * result depends on the order getDeclaredMethods returned, and null means no match.
     */
    public static Method getMethodByName(Method[] methods, String name) {
        for (Method method : methods) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    public static Method getSeter(Class<?> cl, String fieldName) {
        Method[] methods = getDeclaredPublicMethods(cl);
        methods = getPrefixMethod(methods, SETTER);
        // Builds the setter name from the field name, e.g. goodId becomes setGoodId; an empty
        // field name makes charAt(0) throw.
        String tempN = fieldName.charAt(0) + "";
        tempN = tempN.toUpperCase();
        String mName = SETTER + tempN + fieldName.substring(1, fieldName.length());
        return getMethodByName(methods, mName);
    }

    public static Method getSeter(Method[] methods, String fieldName) {
        String tempN = fieldName.charAt(0) + "";
        tempN = tempN.toUpperCase();
        String mName = SETTER + tempN + fieldName.substring(1, fieldName.length());
        return getMethodByName(methods, mName);
    }

    /**
     * Names without a matching setter are dropped, so the result may be shorter than the arguments
     * and keeps their order, e.g. ("goodId", "nope") yields only setGoodId.
     */
    public static Method[] getSeters(Class<?> cl, String... isFieldNames) {
        Method[] methods = getDeclaredPublicMethods(cl);
        methods = getPrefixMethod(methods, SETTER);
        List<Method> methodList = new ArrayList<Method>();
        for (String fieldName : isFieldNames) {
            Method tempMtd = getSeter(methods, fieldName);
            if (tempMtd != null) {
                methodList.add(tempMtd);
            }
        }
        Method[] returnMtds = new Method[methodList.size()];
        for (int i = 0; i < methodList.size(); i++) {
            returnMtds[i] = methodList.get(i);
        }
        return returnMtds;
    }

    public static Method getGeter(Class<?> cl, String fieldName) {
        Method[] methods = getDeclaredPublicMethods(cl);
        methods = getPrefixMethod(methods, GETTER);
        // As with setters, goodName maps to getGoodName; is-style boolean getters are not found
        // since only the get prefix is tried.
        String tempN = fieldName.charAt(0) + "";
        tempN = tempN.toUpperCase();
        String mName = GETTER + tempN + fieldName.substring(1, fieldName.length());
        return getMethodByName(methods, mName);
    }

    public static Method getGeter(Method[] methods, String fieldName) {
        String tempN = fieldName.charAt(0) + "";
        tempN = tempN.toUpperCase();
        String mName = GETTER + tempN + fieldName.substring(1, fieldName.length());
        return getMethodByName(methods, mName);
    }

    public static Method[] getGeters(Class<?> cl, String... isFieldNames) {
        Method[] methods = getDeclaredPublicMethods(cl);
        methods = getPrefixMethod(methods, GETTER);
        List<Method> methodList = new ArrayList<Method>();
        for (String fieldName : isFieldNames) {
            Method tempMtd = getGeter(methods, fieldName);
            if (tempMtd != null) {
                methodList.add(tempMtd);
            }
        }
        Method[] returnMtds = new Method[methodList.size()];
        for (int i = 0; i < methodList.size(); i++) {
            returnMtds[i] =  methodList.get(i);
        }
        return returnMtds;
    }

}
