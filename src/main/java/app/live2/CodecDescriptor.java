/*
 * Immutable value pairing a name with a capability list. Equality and hash code are computed from
 * both fields, so two instances with equal names and equal lists compare equal.
 */
package app.live2;

import java.util.ArrayList;

public final class CodecDescriptor  {
    public final String name;

    public final ArrayList capabilities;
    public CodecDescriptor(String name, ArrayList capabilities)
    {
        super();
        this.name = name;
        this.capabilities = capabilities;
    }
    /**
     * Both fields must be non-null, because equals and hashCode call methods on them directly. A
     * null or non-descriptor argument yields false.
     */
    public final boolean equals(Object other) {
        if(this != other) {
            if(other instanceof CodecDescriptor) {
                CodecDescriptor descriptor = (CodecDescriptor)other;
                if(this.name.equals(descriptor.name) && this.capabilities.equals(descriptor.capabilities)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
    public final int hashCode() {
        return this.capabilities.hashCode() + this.name.hashCode() * 31;
    }
    public final String toString() {
        StringBuilder builder = new StringBuilder("MediaCodecInfo(name=");
        builder.append(this.name);
        builder.append(", capabilities=");
        builder.append(this.capabilities);
        builder.append(')');
        return builder.toString();
    }
}
