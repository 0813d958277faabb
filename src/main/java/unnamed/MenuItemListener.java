/*
 * Callback pair that a menu uses to report when one of its items is clicked or hovered.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuItemListener {
    void onMenuItemClicked(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem menuItem);

    void onMenuItemHovered(androidx.appcompat.view.menu.MenuBuilder menu, MenuItem menuItem);
}
