package com.bratavo.registry;

import com.bratavo.BrataVo;
import com.bratavo.ghoul.GhoulData;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

/** Data Attachments registry. */
public final class ModAttachments {

    /** The player's Ghoul state — persisted to disk and kept across death. */
    public static final AttachmentType<GhoulData> GHOUL = AttachmentRegistry.builder()
            .persistent(GhoulData.CODEC)
            .copyOnDeath()
            .initializer(GhoulData::new)
            .buildAndRegister(BrataVo.id("ghoul"));

    /**
     * Calling this loads the class, which runs the GHOUL registration above. Nothing else is
     * needed in the body.
     */
    public static void init() {
    }

    private ModAttachments() {
    }
}
