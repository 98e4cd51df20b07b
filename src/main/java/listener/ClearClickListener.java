package listener;

/** The property that a property.PropertyGetter reads its value for. */
public interface ClearClickListener {
}
