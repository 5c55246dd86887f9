package com.bratavo.mixin.client;

import com.bratavo.client.dialogue.AnteikuDialogueScreen;
import com.bratavo.client.dialogue.MenuBoardScreen;
import com.bratavo.client.hud.AwakeningOverlay;
import com.bratavo.client.hud.CaptureOverlay;
import com.bratavo.client.hud.GhoulHud;
import com.bratavo.client.hud.OverheardOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** HUD changes for ghouls: the vanilla hotbar, experience and vitals give way to
 *  the {@link GhoulHud} plate, chat and overlay messages are lifted above it, and
 *  dialogue screens hide the chat. */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class GuiMixin {

    /**
     * Cancelled at its head, so none of vanilla's hotbar is drawn while the plate replaces it.
     */
    @Inject(method = "method_1759", at = @At("HEAD"), cancellable = true)
    private void bratavo$ownHotbar(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (GhoulHud.replacesHotbar()) {
            ci.cancel();
        }
    }

    /** Hides vanilla's experience bar while the plate replaces the hotbar. */
    @Inject(method = "method_1754", at = @At("HEAD"), cancellable = true)
    private void bratavo$ownExperience(class_332 context, int x, CallbackInfo ci) {
        if (GhoulHud.replacesHotbar()) {
            ci.cancel();
        }
    }

    /** Hides vanilla's experience level number while the plate replaces the hotbar. */
    @Inject(method = "method_56136", at = @At("HEAD"), cancellable = true)
    private void bratavo$ownLevel(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (GhoulHud.replacesHotbar()) {
            ci.cancel();
        }
    }

    /** Draws the overheard, awakening and capture overlays on top of the HUD. */
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void bratavo$eyesClosed(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // Drawn in this order, so each overlay covers the previous one and capture is on top.
        OverheardOverlay.render(context, tickCounter);
        AwakeningOverlay.render(context, tickCounter);
        CaptureOverlay.render(context, tickCounter);
    }

    /** Vanilla's health and hunger rows give way to the plate. */
    @Inject(method = "method_1760", at = @At("HEAD"), cancellable = true)
    private void bratavo$plateShowsVitals(class_332 context, CallbackInfo ci) {
        if (GhoulHud.replacesVanillaVitals()) {
            ci.cancel();
        }
    }

    /** Chat is hidden under the dialogue screens and the awakening overlay; otherwise
     *  it is lifted above the plate, except while the chat screen is open. */
    @Inject(method = "method_55802", at = @At("HEAD"), cancellable = true)
    private void bratavo$elevateChat(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof AnteikuDialogueScreen
                || mc.field_1755 instanceof MenuBoardScreen
                || AwakeningOverlay.active()) {
            // Cleared before cancelling, since a cancelled call never reaches the RETURN hook and
            // a stale true must not remain.
            elevatedChatActive = false;
            ci.cancel();
            return;
        }
        if (GhoulHud.replacesVanillaVitals()
                && !(mc.field_1755 instanceof class_408)) {
            // Each push here is matched by one pop in the RETURN hook, gated by the flag. The flag
            // must be set in the same branch as the push.
            context.method_51448().method_22903();
            // Negative Y moves the chat up by GhoulHud.chatLift for the current method_51443
            // value.
            context.method_51448().method_46416(0, -GhoulHud.chatLift(context.method_51443()), 0);
            elevatedChatActive = true;
        } else {
            elevatedChatActive = false;
        }
    }

    /**
     * This runs on the normal return and pops only if the HEAD hook pushed.
     */
    @Inject(method = "method_55802", at = @At("RETURN"))
    private void bratavo$restoreChat(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (elevatedChatActive) {
            context.method_51448().method_22909();
            elevatedChatActive = false;
        }
    }

    /** Overlay messages are lifted above the plate. */
    @Inject(method = "method_55800", at = @At("HEAD"))
    private void bratavo$liftOverlayMessage(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        // The overlay lift follows replacesVanillaVitals, while the item name lift follows
        // replacesHotbar.
        if (GhoulHud.replacesVanillaVitals()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, -GhoulHud.overlayLift(context.method_51443()), 0);
            elevatedOverlayActive = true;
        } else {
            elevatedOverlayActive = false;
        }
    }

    /**
     * This runs on the normal return and pops only if the HEAD hook pushed.
     */
    @Inject(method = "method_55800", at = @At("RETURN"))
    private void bratavo$restoreOverlayMessage(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (elevatedOverlayActive) {
            context.method_51448().method_22909();
            elevatedOverlayActive = false;
        }
    }

    /**
     * There is one static flag per hooked method. A nested call of the same method would overwrite
     * it and unbalance the pushes.
     */
    private static boolean elevatedChatActive;
    private static boolean elevatedOverlayActive;

    /** The selected item name is lifted above the plate while it replaces the hotbar. */
    private static boolean elevatedItemNameActive;

    @Inject(method = "method_1749", at = @At("HEAD"))
    private void bratavo$liftSelectedItemName(class_332 context, CallbackInfo ci) {
        // Gated on replacesHotbar, matching the hidden hotbar, rather than on the vitals check.
        if (GhoulHud.replacesHotbar()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, -GhoulHud.selectedItemLift(context.method_51443()), 0);
            elevatedItemNameActive = true;
        } else {
            elevatedItemNameActive = false;
        }
    }

    /**
     * This runs on the normal return and pops only if the HEAD hook pushed.
     */
    @Inject(method = "method_1749", at = @At("RETURN"))
    private void bratavo$restoreSelectedItemName(class_332 context, CallbackInfo ci) {
        if (elevatedItemNameActive) {
            context.method_51448().method_22909();
            elevatedItemNameActive = false;
        }
    }
}
