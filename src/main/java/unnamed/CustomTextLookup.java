/*
 * Deferred lookup that finds the vendors header custom text view inside the given view each time
 * invoke runs.
 */
package unnamed;

import android.view.View;

public final class CustomTextLookup extends Lambda implements ViewSupplier {
    public final View view;

    @Override
    public final Object invoke() {
        return this.view.findViewById(IdRes.text_vendors_header_custom);
    }

    public CustomTextLookup(View view) {
        super(0);

        this.view = view;
    }
}
