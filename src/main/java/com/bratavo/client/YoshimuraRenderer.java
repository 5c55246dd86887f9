/*
 * Renders Yoshimura as a mob with the "yoshimura" geo rig, a fixed texture and a shadow radius of
 * 0.65.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.client.geo.GeoMobModel;
import com.bratavo.entity.YoshimuraEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_927;

/** Renders Yoshimura with the "yoshimura" geo rig. */
@Environment(EnvType.CLIENT)
public class YoshimuraRenderer extends class_927<YoshimuraEntity, GeoMobModel<YoshimuraEntity>> {

    private static final class_2960 MAN_TEX = BrataVo.id("textures/entity/yoshimura.png");

    public YoshimuraRenderer(class_5617.class_5618 ctx) {
        super(ctx, model(ctx), 0.65F);
    }

    private static GeoMobModel<YoshimuraEntity> model(class_5617.class_5618 ctx) {
        // The rig is loaded once per renderer and then reused.
        var man = GeoMobModel.Rig.load(ctx.method_32169(), "yoshimura");
        // The lambda ignores its argument and always returns the same rig that is passed as the
        // second argument.
        return new GeoMobModel<>(m -> man, man, true);
    }

    @Override
    public class_2960 method_3931(YoshimuraEntity e) {
        return MAN_TEX;
    }

    @Override
    protected boolean method_4071(YoshimuraEntity e) {
        return false;
    }
}
