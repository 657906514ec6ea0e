// Stand-in for the network-survey SDK's entry class (coelib.c.couluslibrary.plugin.q): an outside SDK, nothing is surveyed.
package coelib.c.couluslibrary.plugin;

import android.app.Activity;

public class q {
    private boolean started;

    public q(Activity activity) {
    }

    public void e() {
        started = true;
    }

    public void b(Activity activity) {
        started = false;
    }
}
