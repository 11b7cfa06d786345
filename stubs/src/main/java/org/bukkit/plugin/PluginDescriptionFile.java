// Stand-in for Paper's plugin.yml description.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import org.bukkit.configuration.file.FileConfiguration;

public class PluginDescriptionFile extends FileConfiguration {

    /**
     * A plugin.yml missing name, main or version is accepted here, unlike Paper, which rejects it.
     */
    public PluginDescriptionFile(InputStream yaml) throws IOException {
        super(yaml);
    }

    public String getVersion() {
        return getString("version", null);
    }
}
