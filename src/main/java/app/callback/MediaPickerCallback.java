package app.callback;

/**
 * The type of MediaPickerDialog.pickerCallback. Nothing is called on it (the picked
 * record goes to the dialog's MediaSelectListener), so it declares no member.
 */
public interface MediaPickerCallback {
}
