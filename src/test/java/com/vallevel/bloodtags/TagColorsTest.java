/*
 * Checks how the mod's config job writes, merges and parses the blood tag properties file, and how
 * a set of tags resolves to a rule. Each test first deletes the config folder and clears the
 * loaded rules, so every mod construction acts like a first start. The parse helper runs literal
 * text through Properties into TagColors.parse, which tests the rule logic without touching the
 * file.
 */
package com.vallevel.bloodtags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallevel.bloodtags.TagColors.Rule;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The config job, run in the working folder under target/ as the game's folder. */
final class TagColorsTest {
    /**
     * The path is relative, so it resolves against the working folder the tests run in.
     */
    static final Path CONFIG = Path.of("config", "bloodybits-player-tags.properties");

    @BeforeEach
    void freshStart() throws Exception {
        newGameStart();
    }

    /** A new game start: no config folder and no loaded rules. */
    static void newGameStart() throws Exception {
        if (Files.exists(CONFIG.getParent())) {
            try (Stream<Path> paths = Files.walk(CONFIG.getParent())) {
                // Reverse order puts each path before its parent, so every folder is empty by the
                // time it is deleted.
                for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
            }
        }
        // Clearing the static rules field by reflection makes the next mod construction load the
        // config afresh.
        var rules = TagColors.class.getDeclaredField("rules");
        rules.setAccessible(true);
        rules.set(null, null);
    }

    @Test
    void constructingTheModWritesTheDefaultConfigAndLoadsIt() throws IOException {
        new BloodTagsMod();
        assertEquals(TagColors.defaultConfiguration(), Files.readString(CONFIG));
        assertEquals(new Rule("#245BDB"), TagColors.resolve(Set.of("blood_blue")));
        assertEquals(new Rule("#C8C6C1", "solid"), TagColors.resolve(Set.of("blood_iron")));
    }

    @Test
    void anOlderConfigKeepsTheUsersLinesAndGetsTheMissingDefaultsAppended() throws IOException {
        String older = "priority=blood_blue,blood_red\nblood_red=#112233\nblood_blue=#245BDB\n";
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, older);
        new BloodTagsMod();
        String file = Files.readString(CONFIG);
        assertTrue(file.startsWith(older + "\n# New default tags added by 1.1.0\nblood_none=none\n"), file);
        assertTrue(file.endsWith("blood_pink=#EA65B0\n"), file);
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
        // number of occurrences. Exactly one means the user's blood_red was not appended again.
        assertEquals(1, file.split("blood_red=", -1).length - 1, file);
        assertEquals(new Rule("#112233"), TagColors.resolve(Set.of("blood_red")));
        // The user's priority puts blue first; the defaults put red first.
        assertEquals(new Rule("#245BDB"), TagColors.resolve(Set.of("blood_red", "blood_blue")));
        assertEquals(new Rule("#EA65B0"), TagColors.resolve(Set.of("blood_pink")));
    }

    @Test
    void anUnreadableConfigLeavesTheBuiltInDefaults() throws IOException {
        // A directory sitting at the file's path cannot be read as a file, so loading fails.
        Files.createDirectories(CONFIG);
        new BloodTagsMod();
        assertEquals(new Rule("#245BDB"), TagColors.resolve(Set.of("blood_blue")));
    }

    static Map<String, Rule> parse(String text) throws IOException {
        Properties properties = new Properties();
        properties.load(new StringReader(text));
        return TagColors.parse(properties);
    }

    @Test
    void priorityOrdersTheRulesAndUnlistedKeysFollowAlphabetically() throws IOException {
        // Priority entries are trimmed, and the repeated b, the unknown missing and the empty
        // entries add nothing. Unlisted c follows the listed keys.
        var rules = parse("priority=b, a ,b,missing,,\nc=#000003\na=#000001\nb=#000002\n");
        assertEquals(List.of("b", "a", "c"), List.copyOf(rules.keySet()));
        // Resolve picks the first rule, in map order, among the given tags, and here b comes
        // before a and c.
        assertEquals(new Rule("#000002"), TagColors.resolve(Set.of("a", "b", "c"), rules));
        // When no given tag matches a rule, resolve returns null.
        assertNull(TagColors.resolve(Set.of("missing", "other"), rules));
    }

    @Test
    void valuesAreNormalisedAndInvalidOnesSkipped() throws IOException {
        // Rejected values: short has five hex digits, empty has an empty style, extra has a third
        // part, and goo has an unknown style. NoNe matches regardless of case, and ok is trimmed
        // and upper-cased.
        var rules = parse("priority=off,low\noff=NoNe\nlow=#abcdef|SOLID\n"
                + "short=#12345\nempty=#112233|\nextra=#112233|solid|x\ngoo=#112233|goo\nok= #96000f \n");
        assertEquals(List.of("off", "low", "ok"), List.copyOf(rules.keySet()));
        // Off comes first by priority, so its none rule, a null colour, wins over low.
        assertEquals(new Rule(null), TagColors.resolve(Set.of("off", "low"), rules));
        assertEquals(new Rule("#ABCDEF", "solid"), rules.get("low"));
        assertEquals(new Rule("#96000F"), rules.get("ok"));
    }
}
