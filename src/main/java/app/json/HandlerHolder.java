package app.json;

import media.edit.EditSettings;

/**
 * Hands the media picker its edit settings: the screen that opens UMediaPickerActivity stores them
 * here first, and the picker reads them in onCreate.
 */
public final class HandlerHolder {
    public static EditSettings editSettings;

    private HandlerHolder() {
    }
}
