// Stands in for the data-binding runtime (androidx.databinding, not served here).
package androidx.databinding;

/**
 * Holder of instance binding adapters. The app's adapters are all static, so it needs no members.
 */
public interface DataBindingComponent {
}
