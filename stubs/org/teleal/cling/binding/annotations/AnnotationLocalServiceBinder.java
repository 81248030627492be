/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   the service type comes from @UpnpServiceType, and each @UpnpAction method is an action named
   after it: setMute is "SetMute". */
package org.teleal.cling.binding.annotations;

import org.teleal.cling.binding.LocalServiceBinder;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.UDAServiceType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AnnotationLocalServiceBinder implements LocalServiceBinder {
    public <T> LocalService<T> read(Class<T> implementation) {
        UpnpServiceType type = implementation.getAnnotation(UpnpServiceType.class);
        if (type == null) {
            throw new IllegalArgumentException(implementation + " has no @UpnpServiceType");
        }
        Map<String, Method> actions = new HashMap<>();
        for (Method method : implementation.getMethods()) {
            if (method.isAnnotationPresent(UpnpAction.class)) {
                String name = method.getName();
                // Only the method name gives the action name here; Cling also reads state
                // variables and argument types from the annotations.
                actions.put(Character.toUpperCase(name.charAt(0)) + name.substring(1), method);
            }
        }
        return new LocalService<>(new UDAServiceType(type.value()), actions);
    }
}
