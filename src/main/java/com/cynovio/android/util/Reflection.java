package com.cynovio.android.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Thin wrappers over java.lang.reflect. Lookup and call failures surface as the declared checked
 * exceptions.
 */
public class Reflection {
    /**
     * 클래스를 로드합니다.
     *
     * @param clazzName 클래스 이름
     * @return 로드된 클래스입니다.
     * @throws ClassNotFoundException 클래스 로드가 실패한 경우 발생합니다.
     */
    public static Class<?> loadClass(String clazzName) throws ClassNotFoundException {
        // Class.forName also initializes the class, so its static initializers run here.
        return Class.forName(clazzName);
    }

    /**
     * 클래스에 정의된 주어진 이름의 메소드를 반환합니다.
     *
     * @param clazz      Class 객체입니다.
     * @param methodName 메소드 이름입니다.
     * @return 메소드를 반환합니다.
     * @throws NoSuchMethodException 메소드 정보를 가져올 수 없습니다.
     */
    public static Method getMethod(Class<?> clazz, String methodName) throws NoSuchMethodException {
        // getDeclaredMethod finds methods declared by clazz itself, including private ones, but
        // not inherited ones. This form matches only a method with no parameters.
        return clazz.getDeclaredMethod(methodName);
    }

    /**
     * 클래스에 정의된 주어진 이름과 매개 변수 유형의 메소드를 반환합니다.
     *
     * @param clazz          Class 객체입니다.
     * @param methodName     메소드 이름입니다.
     * @param parameterTypes 매개변수 타입 배열입니다.
     * @return 메소드를 반환합니다.
     * @throws NoSuchMethodException 메소드 정보를 가져올 수 없습니다.
     */
    public static Method getMethodWithTypes(Class<?> clazz, String methodName, Class... parameterTypes)
            throws NoSuchMethodException {
        // parameterTypes must match exactly; an int parameter needs int.class, not Integer.class.
        return clazz.getDeclaredMethod(methodName, parameterTypes);
    }

    /**
     * 클래스에 정의된 주어진 이름과 매개 변수 유형의 메소드를 반환합니다.
     *
     * @param clazzName      클래스 이름입니다.
     * @param methodName     메소드 이름입니다.
     * @param parameterTypes 매개변수 타입 배열입니다.
     * @return 메소드를 반환합니다.
     * @throws ClassNotFoundException Class 객체를 가져올 수 없습니다.
     * @throws NoSuchMethodException  메소드 정보를 가져올 수 없습니다.
     */
    public static Method getMethodByClassName(String clazzName, String methodName, Class... parameterTypes)
            throws ClassNotFoundException, NoSuchMethodException {
        return getMethodWithTypes(loadClass(clazzName), methodName, parameterTypes);
    }

    /**
     * 지정된 클래스의 지정된 이름의 메소드를 실행합니다.
     *
     * @param clazz      Class 객체입니다.
     * @param obj        실행할 메소드가 있는 인스턴스입니다.
     * @param methodName 메소드 이름입니다.
     * @return 실행한 메소드에서 반환된 값입니다.
     * @throws IllegalAccessException    메소드에 접근할 수 없는 경우 발생합니다.
     * @throws NoSuchMethodException     메소드를 찾을 수 없는 경우 발생합니다.
     * @throws InvocationTargetException 메소드 호출에 실패한 경우 발생합니다.
     */
    public static Object invokeByName(Class<?> clazz, Object obj, String methodName) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // obj may be null only when the method is static.
        return invoke(obj, getMethod(clazz, methodName));
    }

    /**
     * 지정된 메소드를 실행합니다.
     *
     * @param obj    실행할 메소드가 있는 인스턴스입니다.
     * @param method 실행할 메소드입니다.
     * @return 실행한 메소드에서 반환된 값입니다.
     * @throws InvocationTargetException 메소드 호출에 실패한 경우 발생합니다.
     * @throws IllegalAccessException    메소드에 접근할 수 없는 경우 발생합니다.
     */
    public static Object invoke(Object obj, Method method) throws InvocationTargetException, IllegalAccessException {
        // Lets private declared methods be called. Exceptions thrown by the target arrive wrapped
        // in InvocationTargetException.
        method.setAccessible(true);

        return method.invoke(obj);
    }

    /**
     * 지정된 메소드를 파라미터와 함께 실행합니다.
     *
     * @param obj    실행할 메소드가 있는 인스턴스입니다.
     * @param method 실행할 메소드입니다.
     * @param args   파라미터입니다.
     * @return 실행한 메소드에서 반환된 값입니다.
     * @throws InvocationTargetException 메소드 호출에 실패한 경우 발생합니다.
     * @throws IllegalAccessException    메소드에 접근할 수 없는 경우 발생합니다.
     */
    public static Object invokeWithArgs(Object obj, Method method, Object... args) throws InvocationTargetException,
            IllegalAccessException {
        method.setAccessible(true);

        return method.invoke(obj, args);
    }

    /**
     * 지정된 정적 메소드를 실행합니다.
     *
     * @param method 실행할 메소드입니다.
     * @param args   파라미터입니다.
     * @return 실행한 메소드에서 반환된 값입니다.
     * @throws IllegalAccessException    메소드에 접근할 수 없는 경우 발생합니다.
     * @throws InvocationTargetException 메소드 호출에 실패한 경우 발생합니다.
     */
    public static Object invokeStatic(Method method, Object... args) throws IllegalAccessException,
            InvocationTargetException {
        method.setAccessible(true);
        // The receiver is null, so an instance method here throws NullPointerException.
        return method.invoke(null, args);
    }
}
