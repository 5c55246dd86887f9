/*
 * Registers the mod's two block-entity types as static fields when the class initializes: one type
 * for the mailbox block and one type shared by three storage blocks. Calling init() forces that
 * initialization, so both types exist before the sleep hookup runs.
 */
package com.bratavo.registry;

import com.bratavo.BrataVo;
import com.bratavo.block.HomeDecorBlock;
import com.bratavo.block.HomeStorageBlockEntity;
import com.bratavo.block.MailboxBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_7923;

/** Block-entity types the mod registers. */
public final class ModBlockEntities {

    /**
     * Built with MailboxBlockEntity::new and bound only to ModBlocks.MAILBOX. Reading that field
     * here initializes ModBlocks first if it has not loaded yet.
     */
    public static final class_2591<MailboxBlockEntity> MAILBOX = class_2378.method_10230(
            class_7923.field_41181,
            BrataVo.id("mailbox"),
            FabricBlockEntityTypeBuilder.create(MailboxBlockEntity::new, ModBlocks.MAILBOX).build()
    );

    /** Shared storage type for the wardrobe, getabako and fridge. */
    public static final class_2591<HomeStorageBlockEntity> HOME_STORAGE = class_2378.method_10230(
            class_7923.field_41181,
            BrataVo.id("home_storage"),
            FabricBlockEntityTypeBuilder.create(HomeStorageBlockEntity::new,
                    ModBlocks.WARDROBE, ModBlocks.GETABAKO, ModBlocks.FRIDGE).build()
    );

    /** Hooks up the sleep handling of the home decor blocks. */
    public static void init() {
        HomeDecorBlock.registerSleep();
    }

    /**
     * Private so this holder of registered types is never instantiated.
     */
    private ModBlockEntities() {
    }
}
