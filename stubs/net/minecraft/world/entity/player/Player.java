// Stand-in for the game, which no registry serves: only what this mod uses.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

/** A player entity. */
public class Player extends LivingEntity {
}
