/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   the standard service type that a class implements, kept by its subclasses. */
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface UpnpServiceType {
    /**
     * Cling's annotation also takes a namespace and version.
     */
    String value();
}
