/*
 * Receives the record the user taps in MediaPickerDialog.
 */
package app.callback;

import com.mobile.eris.model.CharRecord;

public interface MediaSelectListener {

    void onMediaSelected(CharRecord metaData);
}
