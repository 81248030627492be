/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a service type by namespace and name. */
package org.teleal.cling.model.types;

/**
 * Unlike Cling's, this type has no version, so equality ignores it.
 */
public class ServiceType {
    private final String namespace;
    private final String type;

    public ServiceType(String namespace, String type) {
        this.namespace = namespace;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServiceType && namespace.equals(((ServiceType) o).namespace)
                && type.equals(((ServiceType) o).type);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + type.hashCode();
    }
}
