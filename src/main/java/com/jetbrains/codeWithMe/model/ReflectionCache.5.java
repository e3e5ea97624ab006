package com.jetbrains.codeWithMe.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionCache {
    private static final Object[] cache;
    private static final String[] names;
    private static final String[] typeNames;
    private static final String[]  decodedStrings;

    private static Class loadClass(long encryptedStringId, long typeComputationId) {
        int id = decryptString(encryptedStringId, typeComputationId);
        Object value = cache[id];
        try {
          if (value instanceof String) {
            Class<?> classValue = Class.forName(names[id]);
            cache[id] = classValue;
            return classValue;
          }
        }
        catch (Exception e) {
          throw new RuntimeException(e.toString());
        }
        return (Class<?>)value;
    }

    private static Field findDeclaredField(Class clazz, String fieldName, Class<?> type) {
        for (Field field : clazz.getDeclaredFields()) {
          if (field.getName().equals(fieldName) && field.getType() == type) {
            return field;
          }
        }
        return null;
    }

    private static Field findField(Class clazz, String fieldName, Class<?> type) {
        Field field = findDeclaredField(clazz, fieldName, type);
        if (field != null)
          return field;

        Class[] interfaces = clazz.getInterfaces();
        if (interfaces != null) {
          for (int i = 0; i < interfaces.length; i++) {
            field = findField(interfaces[i], fieldName, type);
            if (field != null)
              return field;
          }
        }

        return null;
    }

    public static Field resolveField(long encryptedStringId, long typeComputationId) {
        int id = decryptString(encryptedStringId, typeComputationId);
        Object value = cache[id];
        if (value instanceof String) {
          String clazzName = names[id];
          int i = clazzName.indexOf('\b');
          Class clazz = loadClass(Long.parseLong(clazzName.substring(0, i), 36),0);
          i++;
          int r = clazzName.indexOf('\b', i);
          String fieldName = clazzName.substring(i, r);
          r++;
          Class<?> type = loadClass(Long.parseLong(clazzName.substring(r), 36),0);
          Class searchClass = clazz;
          for (;;) {
            Field field = findDeclaredField(searchClass, fieldName, type);
            if (field != null) {
              cache[id] = field;
              return field;
            }
            Class[] interfaces = searchClass.getInterfaces();
            if (interfaces != null) {
              for (int i1 = 0; i1 < interfaces.length; i1++) {
                field = findField(interfaces[i1], fieldName, type);
                if (field != null) {
                  cache[id] = field;
                  return field;
                }
              }
            }
            if (searchClass.getName().equals("java.lang.Object")) {
              StringBuffer sb = new StringBuffer();
              sb.append("NoSuchFieldException in ");
              sb.append(clazz.getName());
              sb.append(' ');
              sb.append(type.getName());
              sb.append(' ');
              sb.append(fieldName);
              throw new RuntimeException(sb.toString());
            }
            else {
              searchClass = searchClass.getSuperclass();
              if (searchClass == null) {
                searchClass = loadClass(107140358142532L,0);
              }
            }
          }
        }
        return (Field)value;
    }

    private static Method findDeclaredMethod(Class clazz, String methodName, Class<?> returnType, int argc, Class[] parameterTypes) {
        for (Method method : clazz.getDeclaredMethods()) {
          if (method.getName().equals(methodName) && method.getReturnType() == returnType) {
            Class[] parameterTypes2 = method.getParameterTypes();
            if (parameterTypes2.length == argc) {
              int j = 0;
              for (;j < argc; j++) {
                if (parameterTypes2[j] != parameterTypes[j]) {
                  break;
                }
              }
              if (j == argc) {
                return method;
              }
            }
          }
        }
        return null;
    }

    private static Method findMethod(Class clazz, String methodName, Class<?> returnType, int argc, Class[] parameterTypes) {
        Method method = findDeclaredMethod(clazz, methodName, returnType, argc, parameterTypes);
        if (method != null)
          return method;

        Class[] interfaces = clazz.getInterfaces();
        if (interfaces != null) {
          for (int i = 0; i < interfaces.length; i++) {
            method = findMethod(interfaces[i], methodName, returnType, argc, parameterTypes);
            if (method != null)
              return method;
          }
        }

        return null;
    }

    public static Method resolveMethod(long encryptedStringId, long typeComputationId) {
        int id = decryptString(encryptedStringId, typeComputationId);
        Object value = cache[id];
        if (value instanceof String) {
            String clazzName = names[id];
            int i = clazzName.indexOf('\b');
            Class clazz = loadClass(Long.parseLong(clazzName.substring(0, i), 36),0);
            i++;
            int r = clazzName.indexOf('\b', i);
            String methodName = clazzName.substring(i, r);
            // after the name come '\b'-terminated type ids: the parameter types, then the return type
            i = -1;
            int next = r;
            do {
                i++;
                next++;
            } while ((next = clazzName.indexOf('\b', next)) > -1);
            Class[] parameterTypes = new Class[i - 1];
            Class returnType = null;
            r++;
            for (int j = 0; j < i; j++) {
                int s = clazzName.indexOf('\b', r);
                returnType = loadClass(Long.parseLong(clazzName.substring(r, s), 36),0);
                if (j < parameterTypes.length) {
                    parameterTypes[j] = returnType;
                }
                r = s + 1;
            }

            int argc = parameterTypes.length;
            Class searchClass = clazz;
            for (;;) {
              Method method = findDeclaredMethod(searchClass, methodName, returnType, argc, parameterTypes);
              if (method != null) {
                cache[id] = method;
                return method;
              }
              if (searchClass.getName().equals("java.lang.Object"))
                break;
              searchClass = searchClass.getSuperclass();
              if (searchClass == null) {
                searchClass = loadClass(107140358142532L,0);
                break;
              }
            }
            searchClass = clazz;
            for (;;) {
              Class[] interfaces = searchClass.getInterfaces();
              if (interfaces != null) {
                for (int j = 0; j < interfaces.length; j++) {
                  Method method = findMethod(interfaces[j], methodName, returnType, argc, parameterTypes);
                  if (method != null) {
                    cache[id] = method;
                    return method;
                  }
                }
              }
              if (searchClass.getName().equals("java.lang.Object"))
                break;
              searchClass = searchClass.getSuperclass();
              if (searchClass == null) {
                searchClass = loadClass(107140358142532L,0);
              }
            }
            StringBuffer sb = new StringBuffer();
            sb.append("NoSuchMethodException in ");
            sb.append(clazz.getName());
            sb.append(' ');
            sb.append(returnType.getName());
            sb.append(' ');
            sb.append(methodName);
            sb.append('(');
            for (int j = 0; j < argc;) {
                sb.append(parameterTypes[j].getName());
                if (++j < argc) {
                    sb.append(", ");
                }
            }
            sb.append(')');
            throw new RuntimeException(sb.toString());
        }
        return (Method)value;
    }

  public static Object[] packArgs(Object obj) {
    return new Object[]{obj};
  }

  public static Object[] packArgs(long i) {
    return new Object[]{i};
  }

  public static Object[] packArgs(long i ,Object obj) {
    return new Object[]{i, obj};
  }

  public static Object[] packArgs() {
    return new Object[]{};
  }

  public static Object[] packArgs(Object p1, Object p2, long p3, Object p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(int i) {
    return new Object[]{i};
  }

  public static Object[] packArgs(short p1, int p2, int p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, long p2, Object p3, Object p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, long p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(Object p1, Object p2, long p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, Object p2, long p3, boolean p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, long p2, Object p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, short p2, int p3, int p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, short p2, int p3, int p4, Object p5, Object p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(short p1, Object p2, Object p3, int p4, int p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(short p1, int p2, Object p3, int p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(short p1, int p2, int p3, Object p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(boolean p1, boolean p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(boolean p1, long p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(short p1, int p2, Object p3, boolean p4, int p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(long p1, Object p2, Object p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(short p1, int p2, Object p3, int p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(short p1, int p2, boolean p3, int p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(long p1, Object p2, Object p3, Object p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(Object p1, Object p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(short p1, int p2, Object p3, Object p4, Object p5, Object p6, int p7) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7};
  }

  public static Object[] packArgs(short p1, Object p2, int p3, int p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, Object p2, long p3, Object p4, long p5, boolean p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(boolean p1) {
    return new Object[]{p1};
  }

  public static Object[] packArgs(int p1, int p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, long p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(boolean p1, short p2, int p3, int p4, boolean p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(boolean p1, long p2, boolean p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, boolean p2, Object p3, short p4, int p5, int p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(long p1, Object p2, boolean p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(short p1, Object p2, Object p3, int p4, int p5, Object p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, long p4, Object p5, Object p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(short p1, long p2, int p3, int p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(short p1, Object p2, int p3, int p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(Object p1, short p2, Object p3, int p4, int p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(short p1, int p2, Object p3, int p4, Object p5, Object p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(short p1, int p2, int p3, boolean p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, boolean p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(Object p1, int p2, Object p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(short p1, Object p2, int p3, Object p4, int p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(long p1, Object p2, Object p3, Object p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, Object p2, long p3, Object p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(long p1, Object p2, long p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(boolean p1, short p2, int p3, int p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, short p2, boolean p3, int p4, boolean p5, int p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(Object p1, short p2, int p3, int p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(Object p1, boolean p2, boolean p3, long p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(short p1, int p2, Object p3, int p4, boolean p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(Object p1, long p2, Object p3, Object p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(boolean p1, long p2, Object p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(short p1, int p2, Object p3, Object p4, int p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(long p1, boolean p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(Object p1, short p2, int p3, Object p4, int p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(long p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, long p8, boolean p9) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8, p9};
  }

  public static Object[] packArgs(Object p1, short p2, Object p3, int p4, int p5, Object p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(long p1, Object p2, Object p3, int p4, Object p5, long p6, Object p7, Object p8) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, short p7, int p8, int p9) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8, p9};
  }

  public static Object[] packArgs(Object p1, Object p2, int p3, Object p4, long p5, int p6, long p7) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7};
  }

  public static Object[] packArgs(Object p1, Object p2, long p3, int p4, Object p5, long p6, Object p7) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7};
  }

  public static Object[] packArgs(Object p1, Object p2, short p3, int p4, int p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(Object p1, Object p2, short p3, Object p4, int p5, int p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, long p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(Object p1, short p2, int p3, int p4, Object p5, Object p6, Object p7) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7};
  }

  public static Object[] packArgs(Object p1, short p2, int p3, Object p4, Object p5, Object p6, int p7, Object p8) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8};
  }

  public static Object[] packArgs(short p1, Object p2, Object p3, int p4, Object p5, int p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(short p1, int p2, Object p3, Object p4, int p5, Object p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(boolean p1, boolean p2, boolean p3, int p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, Object p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(short p1, Object p2, Object p3, Object p4, int p5, int p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(Object p1, Object p2, long p3, short p4, Object p5, int p6, Object p7, int p8) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8};
  }

  public static Object[] packArgs(Object p1, Object p2, long p3, long p4, Object p5, Object p6, Object p7, long p8) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8};
  }

  public static Object[] packArgs(Object p1, long p2, long p3, Object p4, Object p5, int p6, Object p7, Object p8, Object p9) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8, p9};
  }

  public static Object[] packArgs(Object p1, int p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(Object p1, long p2, long p3, Object p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(short p1, boolean p2, int p3, int p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, Object p4, Object p5, long p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(Object p1, short p2, Object p3, boolean p4, Object p5, int p6, Object p7, int p8, Object p9) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8, p9};
  }

  public static Object[] packArgs(long p1, boolean p2, Object p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(long p1, Object p2, boolean p3, Object p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(Object p1, short p2, Object p3, int p4, Object p5, int p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(int p1, short p2, int p3, int p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, Object p2, long p3, int p4, boolean p5, boolean p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(long p1, long p2, Object p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(int p1, Object p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(long p1, int p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, long p4, boolean p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, long p2, Object p3, Object p4, Object p5, boolean p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(Object p1, boolean p2, long p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(short p1, int p2, int p3, Object p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(short p1, int p2, int p3, long p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(short p1, int p2, long p3, long p4, int p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(long p1, long p2) {
    return new Object[]{p1, p2};
  }

  public static Object[] packArgs(long p1, long p2, long p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, short p2, int p3, Object p4, Object p5, Object p6, Object p7, int p8, Object p9) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8, p9};
  }

  public static Object[] packArgs(Object p1, long p2, boolean p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(long p1, Object p2, Object p3, boolean p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, Object p4, int p5, long p6, Object p7, long p8) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8};
  }

  public static Object[] packArgs(short p1, boolean p2, boolean p3, boolean p4, int p5, int p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(short p1, boolean p2, Object p3, Object p4, int p5, Object p6, int p7) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7};
  }

  public static Object[] packArgs(boolean p1, Object p2, long p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(Object p1, Object p2, boolean p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(long p1, Object p2, boolean p3, boolean p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, int p2, int p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, boolean p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, boolean p2, Object p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, Object p2, Object p3, long p4, Object p5, boolean p6, Object p7, Object p8, Object p9, Object p10, Object p11) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11};
  }

  public static Object[] packArgs(Object p1, short p2, Object p3, Object p4, int p5, int p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(Object p1, Object p2, short p3, int p4, Object p5, int p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(long p1, Object p2, int p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, long p2, int p3) {
    return new Object[]{p1, p2, p3};
  }

  public static Object[] packArgs(Object p1, Object p2, boolean p3, Object p4, long p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(long p1, Object p2, Object p3, boolean p4, Object p5) {
    return new Object[]{p1, p2, p3, p4, p5};
  }

  public static Object[] packArgs(short p1, Object p2, Object p3, Object p4, int p5, int p6, boolean p7) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7};
  }

  public static Object[] packArgs(short p1, int p2, int p3, Object p4, Object p5, Object p6, Object p7) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7};
  }

  public static Object[] packArgs(short p1, Object p2, Object p3, int p4, boolean p5, Object p6, int p7, Object p8) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8};
  }

  public static Object[] packArgs(Object p1, boolean p2, Object p3, boolean p4, Object p5, long p6) {
    return new Object[]{p1, p2, p3, p4, p5, p6};
  }

  public static Object[] packArgs(Object p1, long p2, boolean p3, Object p4) {
    return new Object[]{p1, p2, p3, p4};
  }

  public static Object[] packArgs(Object p1, boolean p2, long p3, Object p4, Object p5, boolean p6, Object p7) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7};
  }

  public static Object[] packArgs(short p1, Object p2, Object p3, Object p4, int p5, Object p6, int p7, long p8, int p9) {
    return new Object[]{p1, p2, p3, p4, p5, p6, p7, p8, p9};
  }
}
