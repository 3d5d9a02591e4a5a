// Stand-in for the Unity SCAR adapter's rewarded ad listener (obfuscated g_2).
package com.unity3d.scar.adapter.common;

public interface g_2 {
}
