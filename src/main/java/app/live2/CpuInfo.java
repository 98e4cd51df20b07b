/*
 * Immutable value holding two lists of processor details: one shared by all processors and one per
 * processor. Equality, hash code and text form are built from both lists, and a shared instance
 * with empty lists is provided.
 */
package app.live2;

import java.util.Collections;
import java.util.List;

public final class CpuInfo {
    public final Object commonInfo;
    public final Object perProcessorInfo;
    /**
     * Shared instance built once in the static block. Both of its lists are the library's
     * immutable empty list, so adding to them throws.
     */
    public static final CpuInfo DEFAULT;
    public CpuInfo(List commonInfo, List perProcessorInfo){

        super();
        this.commonInfo = commonInfo;
        this.perProcessorInfo = perProcessorInfo;
    }
    public final boolean equals(Object other) {
        if(this != other) {
            if(other instanceof CpuInfo) {
                CpuInfo info = (CpuInfo)other;
                // As with the hash code, both fields must be non-null; a null or foreign argument
                // gives false.
                if(this.commonInfo.equals(info.commonInfo) && this.perProcessorInfo.equals(info.perProcessorInfo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
    public final int hashCode() {
        return this.perProcessorInfo.hashCode() + this.commonInfo.hashCode() * 31;
    }
    public final String toString() {
        StringBuilder builder = new StringBuilder("CpuInfo(commonInfo=");
        builder.append(this.commonInfo);
        builder.append(", perProcessorInfo=");
        builder.append(this.perProcessorInfo);
        builder.append(')');
        return builder.toString();
    }
    static {
        DEFAULT = new CpuInfo(Collections.EMPTY_LIST, Collections.EMPTY_LIST);
    }
}
