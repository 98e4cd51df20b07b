/*
 * Pushes one slider value to the shared GPUPixelSourceErra when run. The filter is named by the
 * panel's EffectKind name, and the property by StringFormatter.propertyKey of the id. Failures are
 * logged, so no exception leaves run().
 */
package app.filter;

import app.deviceinfo.CrashReporter;

import com.huawei.hms.activity.StringFormatter;
import com.evnenex.gpupixel.GPUPixelSourceErra;

public final class FilterPropertyUpdater implements Runnable {
    public final FilterPanel panel;
    public final int propertyId;
    public final float value;

    @Override // java.lang.Runnable
    public final void run() {
        try {
            GPUPixelSourceErra.get().updateFilterProperty(this.panel.type.name(), StringFormatter.propertyKey(this.propertyId), this.value, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public FilterPropertyUpdater(FilterPanel panel, int propertyId, float value) {
        this.panel = panel;
        this.propertyId = propertyId;
        this.value = value;
    }
}
