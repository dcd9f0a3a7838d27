/*
 * Drives the mixin's blood colour handler through GameStart.bleed, the way the game would call it,
 * and checks which entities get their colour overridden. Before each test the config and loaded
 * rules are cleared, and the mod is constructed so its default config is written and loaded before
 * any call.
 */
package com.vallevel.bloodtags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.GameStart;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The blood colour override, through the mixin's handler as the start calls it. */
final class BloodColorMixinTest {
    @BeforeEach
    void freshStart() throws Exception {
        TagColorsTest.newGameStart();
        new BloodTagsMod();
    }

    /**
     * An override means the handler cancelled the call and set its return value, and a null colour
     * still counts as one.
     */
    static void assertOverriddenWith(String color, String entity) throws Exception {
        CallbackInfoReturnable<String> call = GameStart.bleed(entity);
        assertTrue(call.isCancelled(), entity);
        assertEquals(color, call.getReturnValue(), entity);
    }

    @Test
    void aTaggedPlayerGetsTheFirstRulesColourAndOthersKeepTheirOwn() throws Exception {
        assertOverriddenWith("#245BDB", "player:blood_blue");
        assertOverriddenWith(null, "player:blood_iron");
        assertOverriddenWith(null, "player:blood_none");
        assertOverriddenWith("#96000F", "player:blood_soul,blood_red");
        // A player tag with no rule leaves the call uncancelled, and so does a non-player even
        // when it carries a blood_ tag.
        assertFalse(GameStart.bleed("player:unconfigured").isCancelled());
        assertFalse(GameStart.bleed("zombie:blood_gold").isCancelled());
    }
}
