package app.mediaedit;

/**
 * The edit state of the media edit screen (UMediaEditActivity.editState). The screen declares the
 * field but reads no member of it, so the class has none.
 */
public final class EditState {
}
