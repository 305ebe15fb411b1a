/*
 * Forwards each proxied call to a target object by resolving the method again through the target's
 * class loader and invoking it reflectively.
 */
package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProxyInvocationHandler implements InvocationHandler {

    public final Object target;

    public ProxyInvocationHandler( Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        ClassLoader classLoader = target.getClass().getClassLoader();
        try {
            // getDeclaredMethod matches only methods declared directly on that class; lookup
            // failures become a RuntimeException, while exceptions thrown by the target are
            // rethrown unwrapped.
            Class<?> declaringClass = Class.forName(method.getDeclaringClass().getName(), true, classLoader);
                    Method directMethod = declaringClass.getDeclaredMethod(method.getName(), method.getParameterTypes());
            return directMethod.invoke(target, args);

        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Reflection failed for method " + method, e);
        }
    }
}
