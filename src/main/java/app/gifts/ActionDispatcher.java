package app.gifts;

public final class ActionDispatcher {
}
