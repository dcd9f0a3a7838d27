/*
 * Turns a properties file of tag-to-colour entries into an ordered, read-only map of rules and
 * picks the first rule whose tag an entity carries. initialize creates the config file from the
 * built-in defaults when it is absent, merges the file's entries over those defaults, appends any
 * built-in keys the file lacks, and stores the parsed map once in a shared volatile field. parse
 * fixes the lookup order: tags named in priority come first, then every other key alphabetically.
 * resolve reads that field, loading lazily if needed, and walks the map in that order.
 */
package com.vallevel.bloodtags;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** Loads and deterministically resolves colour/material rules by entity tag. */
public final class TagColors {
    /**
     * A null color means no blood and is produced only by the value none; after parsing, material
     * is either liquid or solid.
     */
    public record Rule(String color, String material) {
        /**
         * Used for the none value, so such rules carry material liquid with a null colour.
         */
        public Rule(String color) { this(color, "liquid"); }
    }

    private static final System.Logger LOG = System.getLogger("bloodybits_player_tags");
    /**
     * Assigned once by initialize and only read afterwards; null means the rules have not been
     * loaded yet.
     */
    private static volatile Map<String, Rule> rules;

    /**
     * Insertion order is the default priority order; each value is none, #RRGGBB, or
     * #RRGGBB|solid.
     */
    private static final LinkedHashMap<String, String> DEFAULTS = new LinkedHashMap<>();
    static {
        DEFAULTS.put("blood_none", "none");
        DEFAULTS.put("blood_red", "#96000F");
        DEFAULTS.put("blood_blue", "#245BDB");
        DEFAULTS.put("blood_green", "#36A844");
        DEFAULTS.put("blood_brown", "#79543A|solid");
        DEFAULTS.put("blood_gold", "#E2B83B");
        DEFAULTS.put("blood_dark_purple", "#4C1D68");
        DEFAULTS.put("blood_iron", "#C8C6C1|solid");
        DEFAULTS.put("blood_dark_blue", "#183568");
        DEFAULTS.put("blood_dark_red", "#570C19");
        DEFAULTS.put("blood_bluish_red", "#8B2449");
        DEFAULTS.put("blood_brown_green", "#697144");
        DEFAULTS.put("blood_blue_solid", "#3976BE|solid");
        DEFAULTS.put("blood_netherite", "#443B40|solid");
        DEFAULTS.put("blood_soul", "#8EB7DD");
        DEFAULTS.put("blood_soul_dim", "#7094AC");
        DEFAULTS.put("blood_soul_half", "#526579");
        DEFAULTS.put("blood_soul_dark", "#333C4B");
        // Existing config files get any missing default keys appended.
        DEFAULTS.put("blood_purple", "#8B36C9");
        DEFAULTS.put("blood_black", "#161616");
        DEFAULTS.put("blood_white", "#EEEEEE");
        DEFAULTS.put("blood_yellow", "#E8CA28");
        DEFAULTS.put("blood_orange", "#E87524");
        DEFAULTS.put("blood_cyan", "#28C9CC");
        DEFAULTS.put("blood_pink", "#EA65B0");
    }

    private TagColors() {}

    public static synchronized void initialize() {
        // Only the first call loads; later calls, including lazy ones from resolve, reuse the
        // stored map.
        if (rules != null) return;
        Path path = Path.of("config", "bloodybits-player-tags.properties");
        Properties defaults = new Properties();
        DEFAULTS.forEach(defaults::setProperty);
        // If the file has its own priority key, it replaces this whole list when merged below.
        defaults.setProperty("priority", String.join(",", DEFAULTS.keySet()));
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, defaultConfiguration(), StandardCharsets.UTF_8);
            }
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                Properties loaded = new Properties();
                loaded.load(reader);
                // File entries overwrite built-in ones with the same key, so the file's values
                // win.
                defaults.putAll(loaded);
                StringBuilder appended = new StringBuilder();
                // Only keys absent from the file are appended, so a user's changed value is kept
                // as written.
                DEFAULTS.forEach((tag, color) -> {
                    if (!loaded.containsKey(tag)) appended.append(tag).append('=').append(color).append('\n');
                });
                if (!appended.isEmpty()) {
                    Files.writeString(path, "\n# New default tags added by 1.1.0\n" + appended,
                            StandardCharsets.UTF_8, StandardOpenOption.APPEND);
                }
            }
        } catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "Cannot read/write blood tag config; using defaults", ex);
        }
        // Runs even after an I/O failure, so rules becomes non-null on every path and resolve
        // never loads twice.
        rules = parse(defaults);
    }

    public static Map<String, Rule> parse(Properties properties) {
        LinkedHashSet<String> ordered = new LinkedHashSet<>();
        // Blank names are skipped and the rest trimmed; the set keeps a repeated tag at its first
        // position.
        for (String tag : properties.getProperty("priority", "").split(","))
            if (!tag.isBlank()) ordered.add(tag.trim());
        // Keys not named in priority follow in sorted order; adding a tag already in the set
        // leaves its position unchanged.
        properties.stringPropertyNames().stream().filter(k -> !k.equals("priority")).sorted().forEach(ordered::add);

        LinkedHashMap<String, Rule> result = new LinkedHashMap<>();
        for (String tag : ordered) {
            String raw = properties.getProperty(tag);
            // A tag listed in priority but with no value of its own is skipped.
            if (raw == null) continue;
            String value = raw.trim();
            if (value.equalsIgnoreCase("none")) {
                result.put(tag, new Rule(null));
                continue;
            }
            // Limit -1 keeps a trailing empty part, so "#AABBCC|" yields material "" and is
            // rejected rather than treated as liquid.
            String[] parts = value.split("\\|", -1);
            String color = parts[0].trim();
            String material = parts.length > 1 ? parts[1].trim().toLowerCase(Locale.ROOT) : "liquid";
            // Example: "#79543a| Solid" passes as colour #79543A with material solid; "#123" fails
            // the six-digit check and "#AABBCC|solid|x" fails on three parts.
            if (!color.matches("#[0-9a-fA-F]{6}") || parts.length > 2 ||
                    (!material.equals("liquid") && !material.equals("solid"))) {
                LOG.log(System.Logger.Level.WARNING, "Ignoring invalid blood rule for " + tag + ": " + value);
                continue;
            }
            result.put(tag, new Rule(color.toUpperCase(Locale.ROOT), material));
        }
        // The map keeps insertion order, which the lookup in resolve depends on.
        return Collections.unmodifiableMap(result);
    }

    public static Rule resolve(Set<String> playerTags) {
        // Reading the volatile field once into a local keeps the null check and the lookup on the
        // same map.
        Map<String, Rule> active = rules;
        if (active == null) { initialize(); active = rules; }
        return resolve(playerTags, active);
    }

    /** Returns the rule of the first entry whose tag is in the set, or null if none matches. */
    public static Rule resolve(Set<String> playerTags, Map<String, Rule> activeRules) {
        for (Map.Entry<String, Rule> entry : activeRules.entrySet()) {
            // The first match wins: under the default order a player tagged both blood_blue and
            // blood_red gets blood_red. A none rule comes back as a Rule with a null colour,
            // unlike the null that means no match.
            if (playerTags.contains(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /** The commented default config file content. */
    public static String defaultConfiguration() {
        StringBuilder builder = new StringBuilder();
        builder.append("# Bloody Bits Player Tags 1.1.0 - Forge 1.20.1\n");
        builder.append("# Restart the server/world after editing this file.\n");
        builder.append("# Tags are case-sensitive. Liquid: #RRGGBB; no blood: none.\n");
        builder.append("# Solid: #RRGGBB|solid; matches Bloody Bits iron golem behavior (no bleeding).\n");
        builder.append("# Solid RGB is retained as a palette reference; this version has no solid particle mode.\n");
        builder.append("# Add your own tag=color lines. First matching tag in priority wins.\n");
        builder.append("# Unlisted custom tags are checked alphabetically after priority.\n");
        // The priority line and the entry lines follow DEFAULTS order, the same order initialize
        // falls back to when the file has no priority key.
        builder.append("priority=").append(String.join(",", DEFAULTS.keySet())).append('\n');
        DEFAULTS.forEach((tag, color) -> builder.append(tag).append('=').append(color).append('\n'));
        return builder.toString();
    }
}
