package com.obronix.common.network.api;

import com.quavatro.ingkee.atom.AtomManager;

import java.util.Map;

/**
 * The common parameters a request carries on its URL: the atom parameters as they are when the builder is made.
 * Subclasses add their own in their constructor.
 */
public class NvwaURLBuilder {
    private Map<String, String> atomParamsMap = AtomManager.getInstance().getAtomModel().getParamsMap();

    public Map<String, String> getAtomParamsMap() {
        return atomParamsMap;
    }

    public void setAtomParamsMap(Map<String, String> atomParamsMap) {
        this.atomParamsMap = atomParamsMap;
    }
}
