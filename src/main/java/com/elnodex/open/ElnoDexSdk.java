/*
 * Static entry that returns ElnoDexCore.getInstance() as the public IElnoDex interface.
 */
package com.elnodex.open;

import com.elnodex.core.ElnoDexCore;

/**
 * 广告SDK对外入口
 */
public class ElnoDexSdk {

    public static IElnoDex getInstance() {
        return ElnoDexCore.getInstance();
    }
}
