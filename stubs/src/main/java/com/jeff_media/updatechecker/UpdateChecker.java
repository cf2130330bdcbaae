// Stand-in replacement for JEFF Media's UpdateChecker (not served): fetches the latest version from the URL in the system property updatechecker.url.
package com.jeff_media.updatechecker;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Checks whether a newer version of the plug-in exists, logs the result and tells joining players who hold the
 * notify permission. The latest version is the body of an HTTP GET to the URL in the system property
 * {@code updatechecker.url}, where {@code {id}} is replaced by the resource id.
 */
public class UpdateChecker implements Listener {
    private final JavaPlugin plugin;
    private final String resourceId;
    private String freeDownloadLink;
    private String paidDownloadLink;
    private String nameFreeVersion = "Free";
    private String namePaidVersion = "Paid";
    private String supportLink;
    private String donationLink;
    private String changelogLink;
    private String notifyPermission;
    private String newerVersion;

    public UpdateChecker(JavaPlugin plugin, UpdateCheckSource source, String resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public UpdateChecker setFreeDownloadLink(String link) {
        this.freeDownloadLink = link;
        return this;
    }

    public UpdateChecker setPaidDownloadLink(String link) {
        this.paidDownloadLink = link;
        return this;
    }

    public UpdateChecker setNameFreeVersion(String name) {
        this.nameFreeVersion = name;
        return this;
    }

    public UpdateChecker setNamePaidVersion(String name) {
        this.namePaidVersion = name;
        return this;
    }

    public UpdateChecker setSupportLink(String link) {
        this.supportLink = link;
        return this;
    }

    public UpdateChecker setDonationLink(String link) {
        this.donationLink = link;
        return this;
    }

    public UpdateChecker setChangelogLink(String link) {
        this.changelogLink = link;
        return this;
    }

    public UpdateChecker setNotifyByPermissionOnJoin(String permission) {
        this.notifyPermission = permission;
        return this;
    }

    /**
     * Checks again every given number of hours (72000 ticks an hour), starting after the first interval.
     */
    public UpdateChecker checkEveryXHours(double hours) {
        long ticks = (long) (hours * 72000);
        if (ticks > 0) {
            Bukkit.getScheduler().runTaskTimer(plugin, this::checkNow, ticks, ticks);
        }
        return this;
    }

    /**
     * Fetches the latest version off the main thread; the result is applied and logged on the main thread.
     */
    public UpdateChecker checkNow() {
        String url = System.getProperty("updatechecker.url");
        if (url == null || url.isBlank()) {
            plugin.getLogger().warning("Could not check for updates: no update URL is set (system property updatechecker.url).");
            return this;
        }
        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(url.replace("{id}", resourceId)))
                    .timeout(Duration.ofSeconds(10))
                    .GET()
                    .build();
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Could not check for updates: " + e.getMessage());
            return this;
        }
        HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .whenComplete((response, error) -> Bukkit.getScheduler().runTask(plugin, () -> {
                    if (error != null) {
                        plugin.getLogger().warning("Could not check for updates: " + (error.getCause() != null ? error.getCause() : error));
                    } else if (response.statusCode() != 200 || response.body().isBlank()) {
                        plugin.getLogger().warning("Could not check for updates: HTTP " + response.statusCode());
                    } else {
                        applyResult(response.body().trim());
                    }
                }));
        return this;
    }

    private void applyResult(String latest) {
        String current = plugin.getDescription().getVersion();
        if (compareVersions(latest, current) > 0) {
            newerVersion = latest;
            plugin.getLogger().warning("There is a new version of " + plugin.getName() + " available: " + latest
                    + " (you are running " + current + ").");
            linkLines().forEach(line -> plugin.getLogger().warning(line));
        } else {
            newerVersion = null;
            plugin.getLogger().info("You are using the latest version of " + plugin.getName() + " (" + current + ").");
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (newerVersion == null || notifyPermission == null || !player.hasPermission(notifyPermission)) {
            return;
        }
        player.sendMessage("§a" + plugin.getName() + "§7 » §fThere is a new version available: §a" + newerVersion
                + "§f (you are running " + plugin.getDescription().getVersion() + ").");
        linkLines().forEach(line -> player.sendMessage("§7" + line));
    }

    private List<String> linkLines() {
        List<String> lines = new ArrayList<>();
        if (freeDownloadLink != null) lines.add("Download (" + nameFreeVersion + "): " + freeDownloadLink);
        if (paidDownloadLink != null) lines.add("Download (" + namePaidVersion + "): " + paidDownloadLink);
        if (changelogLink != null) lines.add("Changelog: " + changelogLink);
        if (supportLink != null) lines.add("Support: " + supportLink);
        if (donationLink != null) lines.add("Donate: " + donationLink);
        return lines;
    }

    /**
     * Compares dot-separated versions part by part as numbers (the leading digits of each part; missing parts are 0).
     *
     * @return a positive number when a is newer than b, negative when older, 0 when equal
     */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Long.compare(versionPart(left, i), versionPart(right, i));
            if (difference != 0) return difference;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int index) {
        if (index >= parts.length) return 0;
        String digits = parts[index].replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
