/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a device's model. */
package org.teleal.cling.model.meta;

public class ModelDetails {
    private final String modelName;
    private final String modelDescription;
    private final String modelNumber;
    private final String modelUrl;

    public ModelDetails(String modelName, String modelDescription, String modelNumber, String modelUrl) {
        this.modelName = modelName;
        this.modelDescription = modelDescription;
        this.modelNumber = modelNumber;
        this.modelUrl = modelUrl;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getModelUrl() {
        return modelUrl;
    }
}
