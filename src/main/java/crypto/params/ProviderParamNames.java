package crypto.params;

import state.SessionStateType;

/**
 * This class has no members, so loading it is the only way these constructors run.
 */
public final class ProviderParamNames {

    // Created once when the class loads; the instances are not kept.
    static {
        new SessionStateType("threadLocalEcImplicitlyCa");
        new SessionStateType("ecImplicitlyCa");
        new SessionStateType("threadLocalDhDefaultParams");
        new SessionStateType("DhDefaultParams");
        new SessionStateType("acceptableEcCurves");
        new SessionStateType("additionalEcParameters");
    }

}
