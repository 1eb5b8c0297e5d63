/*
 * Holds one permission name and whether it was granted. toString prints them as name=granted, so
 * "CAMERA" granted gives "CAMERA=true".
 */
package com.elnodex.utils.permission;

/**
 * 单个权限的检测结果
 */
public class PermissionResult {
    private final String name;
    private final boolean granted;

    public PermissionResult(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return name + "=" + granted;
    }
}
