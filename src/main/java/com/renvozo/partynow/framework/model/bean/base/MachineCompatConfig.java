package com.renvozo.partynow.framework.model.bean.base;

/**
 * A compatibility setting that applies to one device, named by manufacturer and model.
 */
public class MachineCompatConfig extends BaseBean {
    /**
     * There are no setters here, so only subclasses or reflective parsing can fill these fields.
     */
    protected String model;
    protected String manufacturer;

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
