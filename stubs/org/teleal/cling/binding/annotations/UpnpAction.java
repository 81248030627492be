/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   marks a method as an action, with its output arguments. */
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UpnpAction {
    /**
     * Cling's annotation also has a name for the action.
     */
    UpnpOutputArgument[] out() default {};
}
