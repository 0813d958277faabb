package unnamed;

import android.view.View;
import android.widget.ImageButton;

public final class UserInfoButtonLookup extends Lambda implements ViewSupplier {
    public final View view;

    @Override
    public final Object invoke() {
        // findViewById gives null when the id is absent; the cast lets null through.
        return (ImageButton) this.view.findViewById(IdRes.image_button_vendors_header_user_info);
    }

    public UserInfoButtonLookup(View view) {
        super(0);

        this.view = view;
    }
}
