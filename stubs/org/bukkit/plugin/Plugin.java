// Stand-in of the Bukkit server API (no registry serves it): only what the plug-in calls.
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    String getName();
    File getDataFolder();
}
