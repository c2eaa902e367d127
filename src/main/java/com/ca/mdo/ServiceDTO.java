/*
 * Carries a service name and an integer action code, and turns that code into a readable label
 * through the matching string constants.
 */
package com.ca.mdo;

public class ServiceDTO {

    public static final int ACTION_SERVICE_BOUND = 1;
    public static final int ACTION_SERVICE_UNBOUND = 2;
    public static final int ACTION_SERVICE_DESTROYED = 3;
    public static final int ACTION_SERVICE_STOPPED = 4;
    /**
     * Zero is also the default of an unset int field, so an instance from the no-arg constructor
     * reports this action.
     */
    public static final int ACTION_SERVICE_STARTED = 0;

    public static final String SERVICE_BOUND = "Service Binding";
    public static final String SERVICE_UNBOUND = "Service UnBinding";
    public static final String SERVICE_DESTROYED = "Service Destroyed";
    public static final String SERVICE_STOPPED = "Service Stopping";
    public static final String UNKNOWN = "Unknown Action";
    public static final String STARTED_SERVICE = "Service Starting";

    public int getAction() {
        return action;
    }

    /**
     * Maps each of the five action codes to its label; for example, action 2 gives "Service
     * UnBinding".
     */
    public String getActionString() {
        switch (action) {
            case ACTION_SERVICE_BOUND:
                return SERVICE_BOUND;
            case ACTION_SERVICE_UNBOUND:
                return SERVICE_UNBOUND;
            case ACTION_SERVICE_DESTROYED:
                return SERVICE_DESTROYED;
            case ACTION_SERVICE_STOPPED:
                return SERVICE_STOPPED;
            case ACTION_SERVICE_STARTED:
                return STARTED_SERVICE;
        }
        // Reached for any code outside 0 to 4, such as -1 or 5, including values stored through
        // setAction.
        return UNKNOWN;
    }

    public String getServiceName() {
        return serviceName;
    }

    String serviceName;
    int action;

    public void setAction(int action) {
        this.action = action;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public ServiceDTO(String serviceName, int action) {
        this.serviceName = serviceName;
        this.action = action;
    }

    /**
     * Leaves serviceName null and action at 0.
     */
    public ServiceDTO() {
    }
}
