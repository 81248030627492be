/* Stand-in for the Cling UPnP class of the same name (the registry does not serve Cling): a plain holder of what the app reads from a discovered device. */
package org.teleal.cling.model.meta;

public class ManufacturerDetails {
    private final String manufacturer;

    public ManufacturerDetails(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
