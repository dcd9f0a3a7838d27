// Stand-in for the game, which no registry serves: only what this mod uses.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

/** An entity in the world; only its tags are modelled. */
public class Entity {
    private final Set<String> tags = new HashSet<>();

    /** The entity's own mutable tag set, under the game's runtime name. */
    public Set<String> m_19880_() {
        return tags;
    }
}
