// Stand-in for the Unity SCAR adapter's interstitial ad listener (obfuscated h_2).
package com.unity3d.scar.adapter.common;

public interface h_2 {
}
