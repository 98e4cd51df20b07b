package app.collections;

/** Base of the static list helpers (ListSorter); it holds nothing of its own. */
public abstract class ChatState {
}
