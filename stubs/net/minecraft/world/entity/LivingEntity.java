// Stand-in for the game, which no registry serves: only what this mod uses.
package net.minecraft.world.entity;

/** An entity that lives, and so can bleed. */
public class LivingEntity extends Entity {
}
