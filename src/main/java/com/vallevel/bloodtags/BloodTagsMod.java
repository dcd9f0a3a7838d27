package com.vallevel.bloodtags;

import net.minecraftforge.fml.common.Mod;

/** Mod entry point; loads the tag colour rules on construction. */
@Mod("bloodybits_player_tags")
public final class BloodTagsMod {
    public BloodTagsMod() {
        // Loading here creates or completes the config file at startup instead of at the first
        // blood lookup.
        TagColors.initialize();
    }
}
