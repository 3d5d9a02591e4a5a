// Stand-in for the Unity SCAR adapter's base error (obfuscated l_2): keeps the code, the message
// and the log arguments; each subclass names its domain.
package com.unity3d.scar.adapter.common;

public abstract class l_2 {
    protected final c_2 code;
    protected final String message;
    protected final Object[] logArguments;

    public l_2(c_2 code, String message, Object... logArguments) {
        this.code = code;
        this.message = message;
        this.logArguments = logArguments;
    }

    public abstract String getDomain();
}
