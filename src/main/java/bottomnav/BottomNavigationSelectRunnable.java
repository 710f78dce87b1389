/*
 * Runnable that reads the item at its stored position in the bottom navigation's o list and calls
 * getId on it. It then takes the target of the navigation's r listener, casts it to a Dispatcher
 * and then to a NavigationView, and calls b() on it.
 */
package bottomnav;

import de.dalrinia.android.bottomnavigation.BottomNavigation;
import de.dalrinia.android.bottomnavigation.NavigationView;

import dispatch.Dispatcher;
import selection.SelectionListener;

public final class BottomNavigationSelectRunnable implements Runnable {
    public final BottomNavigation bottomNavigation;
    public final int position;

    public BottomNavigationSelectRunnable(BottomNavigation bottomNavigation, int position) {
        this.bottomNavigation = bottomNavigation;
        this.position = position;
    }

    @Override
    public final void run() {
        SelectionListener registry = bottomNavigation.r;

        bottomNavigation.o.get(position).getId();
        NavigationView nv = (NavigationView) ((Dispatcher) registry).target;
        int i = NavigationView.r;
        nv.b();
    }
}
