/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a device's maker and the maker's address. */
package org.teleal.cling.model.meta;

public class ManufacturerDetails {
    private final String manufacturer;
    private final String manufacturerUrl;

    public ManufacturerDetails(String manufacturer, String manufacturerUrl) {
        this.manufacturer = manufacturer;
        this.manufacturerUrl = manufacturerUrl;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getManufacturerUrl() {
        return manufacturerUrl;
    }
}
