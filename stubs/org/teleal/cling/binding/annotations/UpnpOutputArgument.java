/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   names an action's output argument. */
package org.teleal.cling.binding.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UpnpOutputArgument {
    String name();

    String stateVariable() default "";
}
