/*
 * Mod entry point: it loads the config from the Fabric loader's config directory, then calls each
 * registry and subsystem init in a fixed sequence. The static id helper builds identifiers in this
 * mod's namespace.
 */
package com.bratavo;

import com.bratavo.ghoul.GhoulEvents;
import com.bratavo.ghoul.KaguneConfig;
import com.bratavo.network.ModNetwork;
import com.bratavo.registry.ModAttachments;
import com.bratavo.registry.ModBlocks;
import com.bratavo.registry.ModComponents;
import com.bratavo.registry.ModCreativeTabs;
import com.bratavo.registry.ModEntities;
import com.bratavo.registry.ModItems;
import com.bratavo.registry.ModParticles;
import com.bratavo.registry.ModSounds;
import com.bratavo.util.Tasks;
import com.bratavo.world.town.TownStructures;
import com.mojang.logging.LogUtils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

import org.slf4j.Logger;

/**
 * Ties everything together: config, registries, attachments, networking,
 * world structures, scheduled tasks and events.
 */
public class BrataVo implements ModInitializer {
    /**
     * Namespace used by id() for every identifier built through it.
     */
    public static final String MODID = "bratavo";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Builds an identifier in this mod's namespace, for example id("coffee") gives
     * bratavo:coffee.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MODID, path);
    }

    @Override
    public void onInitialize() {
        // The config is loaded before any init call below runs, so it is already in place when
        // they start.
        KaguneConfig.load(FabricLoader.getInstance().getConfigDir());

        // Each init is called once, in the order written here: blocks, entities, components,
        // items, sounds, particles, creative tabs, town structures, attachments, networking, tasks
        // and events.
        ModBlocks.init();
        ModEntities.init();
        ModComponents.init();
        ModItems.init();
        ModSounds.init();
        ModParticles.init();
        ModCreativeTabs.init();
        TownStructures.init();
        ModAttachments.init();
        ModNetwork.init();
        Tasks.init();
        GhoulEvents.init();
    }
}
