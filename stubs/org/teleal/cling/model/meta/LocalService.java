/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a service this program implements: an action calls the implementation's method bound to it
   (see AnnotationLocalServiceBinder), with the input values converted to its parameter types. */
package org.teleal.cling.model.meta;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.model.ServiceManager;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Map;

public class LocalService<T> extends Service {
    private final Map<String, Method> actions;
    private ServiceManager<T> manager;

    public LocalService(ServiceType serviceType, Map<String, Method> actions) {
        super(serviceType);
        this.actions = actions;
    }

    public void setManager(ServiceManager<T> manager) {
        this.manager = manager;
    }

    public ServiceManager<T> getManager() {
        return manager;
    }

    public Map<String, Method> getActions() {
        return actions;
    }

    @Override
    public void invoke(ActionInvocation invocation) throws Exception {
        Method method = actions.get(invocation.getActionName());
        if (method == null) {
            throw new IllegalArgumentException("No action " + invocation.getActionName());
        }
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof UpnpInputArgument) {
                    args[i] = convert(invocation.getInput(((UpnpInputArgument) a).name()), types[i]);
                }
            }
        }
        Object result = method.invoke(manager.getImplementation(), args);
        UpnpAction action = method.getAnnotation(UpnpAction.class);
        if (method.getReturnType() != void.class) {
            invocation.setOutput(action.out().length > 0 ? action.out()[0].name() : "Result", result);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String s = value.toString();
        if (type == String.class) {
            return s;
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only "1" and "true" in any casing give true here, so "yes" gives false, unlike
            // Cling, whose UPnP boolean type also reads "yes" as true.
            return "1".equals(s) || Boolean.parseBoolean(s);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(s);
        }
        if (type == long.class || type == Long.class) {
            return Long.parseLong(s);
        }
        if (type == UnsignedIntegerFourBytes.class) {
            return new UnsignedIntegerFourBytes(s);
        }
        if (type == UnsignedIntegerTwoBytes.class) {
            return new UnsignedIntegerTwoBytes(s);
        }
        // Any other parameter type, such as double or char, is refused here, though Cling's UPnP
        // datatypes convert them.
        throw new IllegalArgumentException("Cannot pass " + s + " as " + type.getSimpleName());
    }
}
