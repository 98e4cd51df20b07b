/*
 * Stores a context, a label and a mode. The constructor logs one tag when mode is 1 and another
 * for any other mode, and assigns the same fields in both branches.
 */
package app.crypto;

import android.content.Context;
import android.util.Log;

public final class CipherHolder {

    public final Context context;
    public final String label;
    public final int mode;
    /**
     * Not assigned anywhere in this class, so it starts out null.
     */
    public SecureConfigReader handler;


    public CipherHolder(Context context, String what, int mode) {
        this.mode = mode;
        switch(mode){

            case 1: // Flexible Decrypt
                Log.d("AGC_FlexibleDecrypt", "init");
                this.context = context;
                label = what;
                return;

            default: // Fixed Decrypt
                Log.d("AGC_FixedDecrypt", "init");
                this.context = context;
                label = what;
                return;
        }
    }
}
