/*
 * Builder that adds the current sid from AtomManager to the atom parameter map inherited from
 * NvwaURLBuilder.
 */
package com.obronix.common.user;

import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.network.api.NvwaURLBuilder;

import java.util.Map;

/**
 * url配置
 */

public class NvwaUserURLBuilder extends NvwaURLBuilder {
    public  NvwaUserURLBuilder() {
        super();
        //重点说明，这里的Atom是底层基础库,如果新增质参数，请参考下面的样例
        Map<String, String> map = getAtomParamsMap();
        // The sid is read once, when this builder is constructed.
        map.put("sid", AtomManager.getInstance().getAtomModel().getSid());
        setAtomParamsMap(map);
    }
}
