// Stand-in for the Unity SCAR adapter's error codes (obfuscated c_2).
package com.unity3d.scar.adapter.common;

public enum c_2 {
    AD_NOT_LOADED_ERROR,
    QUERY_NOT_FOUND_ERROR,
    SCAR_UNSUPPORTED,
    INTERNAL_LOAD_ERROR,
    INTERNAL_SHOW_ERROR,
    INTERNAL_SIGNALS_ERROR,
    NO_AD_ERROR
}
