/*
 * Deferred lookup that finds the vendors header user info image button inside the given view when
 * invoke runs.
 */
package unnamed;

import android.view.View;

public final class UserInfoButtonLookup extends Lambda implements ViewSupplier {
    public final View view;

    @Override
    public final Object invoke() {
        return this.view.findViewById(IdRes.image_button_vendors_header_user_info);
    }

    public UserInfoButtonLookup(View view) {
        super(0);

        this.view = view;
    }
}
