/*
 * Renders ghoul entities on a shared "citizen" geo rig, choosing a skin per ghoul, scaling it, and
 * stacking six feature layers in the order the constructor adds them. skin() checks staff
 * membership first, then boss (bare variant while kakuja is out), then the Aogiri tier, and
 * otherwise falls back to a citizen texture cached per look index. The model's tweak hook poses
 * the rig each render using the client's current partial tick. method_3931 swaps in a kakugan face
 * texture while NpcKakugan reports it active.
 */
package com.bratavo.client;

import com.bratavo.BrataVo;
import com.bratavo.client.anim.GhoulAnimations;
import com.bratavo.client.geo.GeoMobModel;
import com.bratavo.client.kagune.KaguneBoneLayer;
import com.bratavo.client.mask.KakujaBoneLayer;
import com.bratavo.client.mask.KakujaMotion;
import com.bratavo.client.mask.MaskBoneLayer;
import com.bratavo.entity.AnteikuStaff;
import com.bratavo.entity.CitizenLooks;
import com.bratavo.entity.GhoulEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_927;

@Environment(EnvType.CLIENT)
public class GhoulRenderer extends class_927<GhoulEntity, GeoMobModel<GhoulEntity>> {

    private static final class_2960 YAMORI   = BrataVo.id("textures/entity/ghoul/yamori.png");
    private static final class_2960 YAMORI_BARE = BrataVo.id("textures/entity/ghoul/yamori_bare.png");
    /**
     * Indexed by ordinal, so it is sized to the enum and filled in the static block below with one
     * texture per staff id.
     */
    private static final class_2960[] STAFF = new class_2960[AnteikuStaff.values().length];
    static {
        for (AnteikuStaff person : AnteikuStaff.values())
            STAFF[person.ordinal()] = BrataVo.id("textures/entity/ghoul/" + person.id + ".png");
    }
    private static final class_2960[] AOGIRI = {
        BrataVo.id("textures/entity/ghoul/aogiri_0.png"),
        BrataVo.id("textures/entity/ghoul/aogiri_1.png"),
        BrataVo.id("textures/entity/ghoul/aogiri_2.png"),
    };
    private static final class_2960[] AOGIRI_OFFICER = {
        BrataVo.id("textures/entity/ghoul/aogiri_officer_0.png"),
        BrataVo.id("textures/entity/ghoul/aogiri_officer_1.png"),
        BrataVo.id("textures/entity/ghoul/aogiri_officer_2.png"),
    };
    private static final class_2960[] STREET_MASKS = {
        BrataVo.id("textures/entity/ghoul/street_mask_0.png"),
        BrataVo.id("textures/entity/ghoul/street_mask_1.png"),
        BrataVo.id("textures/entity/ghoul/street_mask_2.png"),
        BrataVo.id("textures/entity/ghoul/street_mask_3.png"),
    };

    /**
     * Per-renderer cache filled lazily by skin(), one slot per citizen look.
     */
    private final class_2960[] textures = new class_2960[CitizenLooks.count()];

    public GhoulRenderer(class_5617.class_5618 ctx) {
        super(ctx, model(ctx.method_32169()), 0.4F);
        method_4046(new BloodStains.Layer<>(this));
        method_4046(new KaguneBoneLayer<>(this));
        method_4046(new MaskBoneLayer(this));
        method_4046(new KakujaBoneLayer(this));
        method_4046(new StreetMask(this));
        method_4046(new NpcKakugan.Glow<>(this));
    }

    @Override
    protected void method_4042(GhoulEntity ghoul, class_4587 poseStack, float partialTick) {
        AnteikuStaff person = ghoul.staff();
        // Example: Yamori gives 0.9375 × 1.0666667 = 1.0 (full size), staff use their own size,
        // and everyone else ends up at 0.9375.
        float look = ghoul.isYamori() ? 1.0666667F : (person != null ? person.size : 1.0F);
        float scale = 0.9375F * look;
        poseStack.method_22905(scale, scale, scale);
    }

    @Override
    public class_2960 method_3931(GhoulEntity ghoul) {
        class_2960 base = skin(ghoul);
        // This method gets no partial tick, so it is read from the client timer to match the frame
        // being drawn.
        float partial = class_310.method_1551().method_60646().method_60637(true);
        if (NpcKakugan.on(ghoul, partial)) return NpcKakugan.face(base);
        return base;
    }

    private class_2960 skin(GhoulEntity ghoul) {
        AnteikuStaff person = ghoul.staff();
        if (person != null) return STAFF[person.ordinal()];
        if (ghoul.isBoss()) return ghoul.kaguneKakuja() ? YAMORI_BARE : YAMORI;
        if (ghoul.tier() == GhoulEntity.Tier.AOGIRI) {
            // A kagune level of 30 or more switches to the officer skin set.
            class_2960[] skins = ghoul.kaguneLevel() >= 30 ? AOGIRI_OFFICER : AOGIRI;
            // floorMod keeps negative look values in range, e.g. look -1 with three skins picks
            // index 2.
            return skins[Math.floorMod(ghoul.getLook(), skins.length)];
        }
        int look = Math.floorMod(ghoul.getLook(), textures.length);
        // Each identifier is built once per look index and reused on later frames.
        if (textures[look] == null)
            textures[look] = BrataVo.id("textures/entity/citizen/" + CitizenLooks.texture(look) + ".png");
        return textures[look];
    }

    private static GeoMobModel<GhoulEntity> model(class_3300 resources) {
        GeoMobModel<GhoulEntity> model = new GeoMobModel<>(GeoMobModel.Rig.load(resources, "citizen"), true);
        // Order matters: the base pose is applied first, then the right arm is moved, then parts
        // are hidden, so later steps act on the posed rig.
        return model.tweak((ghoul, rig) -> {
            GhoulAnimations.poseGeo(ghoul, rig, class_310.method_1551().method_60646().method_60637(true));
            KakujaMotion.liveArm(ghoul, rig.part("right_arm"));
            KakujaBoneLayer.hideUnder(ghoul, rig);
        });
    }

    @Override
    protected void method_4058(GhoulEntity ghoul, class_4587 pose, float bob, float yBodyRot, float partialTick, float scale) {
        // The standard body rotation runs first, and turnBody then adds its turn on top of it.
        super.method_4058(ghoul, pose, bob, yBodyRot, partialTick, scale);
        GhoulAnimations.turnBody(ghoul, pose, partialTick);
    }

    @Override
    protected boolean method_4071(GhoulEntity entry) {
        return false;
    }

    @Environment(EnvType.CLIENT)
    private static final class StreetMask extends class_3887<GhoulEntity, GeoMobModel<GhoulEntity>> {
        StreetMask(class_3883<GhoulEntity, GeoMobModel<GhoulEntity>> parent) {
            super(parent);
        }

        @Override
        public void method_4199(class_4587 poseStack, class_4597 buffers, int light, GhoulEntity ghoul,
                float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                float netHeadYaw, float headPitch) {
            int person = ghoul.streetMask();
            // Zero or negative means no street mask, so nothing is drawn.
            if (person <= 0) return;
            // Mask values start at 1 and wrap over the four textures, e.g. 5 gives (5 − 1) % 4 =
            // 0.
            method_23199(method_17165(), STREET_MASKS[(person - 1) % STREET_MASKS.length],
                    poseStack, buffers, light, ghoul, -1);
        }
    }
}
