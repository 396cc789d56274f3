/*
 * Reads, or on first run creates, a shared PluginMetrics/config.yml and keeps its url. start()
 * then sends one form-encoded POST with the plugin's name and version to that url. Failures reach
 * the caller as IOException, including HTTP statuses of 400 or more.
 */
package me.NorviNix.MMH;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Reports the plugin's name and version to the url in plugins/PluginMetrics/config.yml.
 */
public class MetricsLite {

    private final Plugin plugin;
    private final String url;

    public MetricsLite(Plugin plugin) throws IOException {
        this.plugin = plugin;
        // The data folder's parent is the plugins directory, so this file sits in
        // plugins/PluginMetrics rather than in this plugin's own folder.
        File file = new File(plugin.getDataFolder().getParentFile(), "PluginMetrics/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        if (!file.exists()) {
            config.set("url", "http://localhost:8123/");
            config.save(file);
        }
        url = config.getString("url");
    }

    public void start() throws IOException {
        String report = "plugin=" + URLEncoder.encode(plugin.getDescription().getName(), "UTF-8")
                + "&version=" + URLEncoder.encode(plugin.getDescription().getVersion(), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);

        try (OutputStream out = connection.getOutputStream()) {
            out.write(report.getBytes("UTF-8"));
        }
        // getResponseCode waits for the reply, so a 4xx or 5xx status becomes an IOException here;
        // an unreachable server already fails earlier, at getOutputStream.
        if (connection.getResponseCode() >= 400) {
            throw new IOException("Stats server answered " + connection.getResponseCode());
        }
    }
}
