/*
 * Maps an input to a result by kind, which is fixed at construction, wherever a
 * java.util.function.Function is expected. Kind 0 takes a Tile and yields a new empty ArrayList.
 * Kinds 1 to 28, and every other kind, take a DynamicScheme and return the value of one static
 * MaterialDynamicColors method, a different method for each kind.
 */
package app.bubble;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.ArrayList;
import java.util.function.Function;

import app.game.Tile;

public final class ColorFunction implements Function {

    public final int kind;

    public ColorFunction(int k) {
        this.kind = k;
    }

    @Override
    public final Object apply(Object input) {
        switch(this.kind) {
            case 0:
                // The cast makes a non-Tile input throw ClassCastException. The returned list is
                // always new and empty and does not depend on the tile.
                Tile t = (Tile) input;
                return new ArrayList<>();
            case 1:
                // Each case from here casts the input to DynamicScheme, so any other input type
                // throws ClassCastException. Nothing here catches it, so it reaches the caller.
                return MaterialDynamicColors.n1((DynamicScheme) input);
            case 2:
                return MaterialDynamicColors.b2((DynamicScheme) input);
            case 3:
                return MaterialDynamicColors.N((DynamicScheme) input);
            case 4:
                return MaterialDynamicColors.l((DynamicScheme) input);
            case 5:
                return MaterialDynamicColors.n((DynamicScheme) input);
            case 6:
                return MaterialDynamicColors.n0((DynamicScheme) input);
            case 7:
                return MaterialDynamicColors.s((DynamicScheme) input);
            case 8:
                return MaterialDynamicColors.e((DynamicScheme) input);
            case 9:
                return MaterialDynamicColors.G((DynamicScheme) input);
            case 10:
                return MaterialDynamicColors.b0((DynamicScheme) input);
            case 11:
                return MaterialDynamicColors.e0((DynamicScheme) input);
            case 12:
                return MaterialDynamicColors.F0((DynamicScheme) input);
            case 13:
                return MaterialDynamicColors.i((DynamicScheme) input);
            case 14:
                return MaterialDynamicColors.E0((DynamicScheme) input);
            case 15:
                return MaterialDynamicColors.e2((DynamicScheme) input);
            case 16:
                return MaterialDynamicColors.C0((DynamicScheme) input);
            case 17:
                return MaterialDynamicColors.V((DynamicScheme) input);
            case 18:
                return MaterialDynamicColors.a2((DynamicScheme) input);
            case 19:
                return MaterialDynamicColors.r0((DynamicScheme) input);
            case 20:
                return MaterialDynamicColors.p((DynamicScheme) input);
            case 21:
                return MaterialDynamicColors.t1((DynamicScheme) input);
            case 22:
                return MaterialDynamicColors.T1((DynamicScheme) input);
            case 23:
                return MaterialDynamicColors.g0((DynamicScheme) input);
            case 24:
                return MaterialDynamicColors.z0((DynamicScheme) input);
            case 25:
                return MaterialDynamicColors.Y((DynamicScheme) input);
            case 26:
                return MaterialDynamicColors.W0((DynamicScheme) input);
            case 27:
                return MaterialDynamicColors.I((DynamicScheme) input);
            case 28:
                return MaterialDynamicColors.H((DynamicScheme) input);

            default:
                // Any kind outside 0 to 28, including negatives, lands here, so no kind value is
                // rejected.
                return MaterialDynamicColors.w((DynamicScheme) input);
        }
    }

}
