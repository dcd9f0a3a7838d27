// Stand-in for the game, which no registry serves: it plays the game's part for this mod and no more.
package net.minecraft;

import com.vallevel.bloodtags.BloodTagsMod;
import com.vallevel.bloodtags.mixin.BloodColorMixin;
import java.lang.reflect.Method;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Constructs the mod as the loader does, then asks for the blood colour of each entity given as kind:tag,tag. */
public final class GameStart {
    private GameStart() {}

    public static void main(String[] args) throws ReflectiveOperationException {
        new BloodTagsMod();
        for (String arg : args) {
            CallbackInfoReturnable<String> call = bleed(arg);
            System.out.println(arg + " -> " + (call.isCancelled() ? call.getReturnValue() : "the targeted mod's own colour"));
        }
    }

    /** Calls the mixin's handler as the call woven at the head of getEntityBloodColor would. */
    public static CallbackInfoReturnable<String> bleed(String arg) throws ReflectiveOperationException {
        String[] kindAndTags = arg.split(":", 2);
        LivingEntity entity = kindAndTags[0].equals("player") ? new Player() : new LivingEntity();
        for (String tag : (kindAndTags.length > 1 ? kindAndTags[1] : "").split(","))
            if (!tag.isEmpty()) entity.m_19880_().add(tag);
        CallbackInfoReturnable<String> call = new CallbackInfoReturnable<>("getEntityBloodColor", true);
        // Mixin merges the private handler into the target class, so outside the game it is reached by reflection.
        Method handler = BloodColorMixin.class.getDeclaredMethod("bloodtags$color", LivingEntity.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        handler.invoke(null, entity, call);
        return call;
    }
}
