/*
 * Holds one shader input's kind, GLSL name and location; location stays 0 until ShaderProgram.link
 * looks it up, and toString prints all three.
 */
package app.gl;

import app.util2.StringMathUtils;

public final class ShaderParam {
    public final int type;
    public final String name;
    public int location;

    public ShaderParam(final int type, final String name) {
        super();
        this.type = type;
        this.name = name;
    }

    @Override
    public final String toString() {
        return StringMathUtils.appendIntAndChar(new StringBuilder("ShaderParam{type=").append(this.type).append(", name='").append(this.name).append("', location="), this.location, '}');
    }
}
