package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/** The optional policies launching hands the cloud SDK ("launching.tcgbClient.innerCommonIndicator"). */
public class LaunchingInnerCommonIndicator extends ValueObject {
    /**
     * A primitive: an absent flag reads as false.
     */
    private boolean useFlag;
    private List<String> optionalPolicies;

    public boolean isUseFlag() {
        return useFlag;
    }

    /**
     * null when launching sends no list.
     */
    public List<String> getOptionalPolicies() {
        return optionalPolicies;
    }
}
