package com.vallevel.bloodtags.mixin;

import com.vallevel.bloodtags.TagColors;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides Bloody Bits' blood colour for players carrying a configured tag.
 *
 * <p>Liquid rules return their hexadecimal colour; solid rules return null, which gives the
 * no-bleeding behaviour.</p>
 */
@Mixin(targets = "com.cravencraft.bloodybits.utils.BloodyBitsUtils", remap = false)
public abstract class BloodColorMixin {
    @Inject(
            method = "getEntityBloodColor(Lnet/minecraft/world/entity/LivingEntity;)Ljava/lang/String;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1)
    private static void bloodtags$color(LivingEntity entity, CallbackInfoReturnable<String> returnable) {
        // Non-players keep Bloody Bits' own colour.
        if (!(entity instanceof Player)) return;
        var rule = TagColors.resolve(entity.m_19880_());
        // Without a matching rule the original method runs. A match cancels it, and both solid and
        // "none" rules return null.
        if (rule != null) returnable.setReturnValue(rule.material().equals("solid") ? null : rule.color());
    }
}
