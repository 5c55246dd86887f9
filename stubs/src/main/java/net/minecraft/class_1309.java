// Stand-in for Minecraft's class_1309 (a living entity: health, attributes, effects, equipment, damage and death), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

/**
 * A living entity whose health, absorption, attributes, effects and equipment sit in plain fields
 * and maps, with damage and death passed through Fabric's living-entity events.
 */
public abstract class class_1309 extends class_1297 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new LinkedHashMap<>();
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private float absorption;
    private boolean dead;
    private boolean jumping;
    private class_1309 attacker;
    private int lastAttackedTime;
    private class_1309 attacking;
    private int lastAttackTime;
    private class_1282 recentDamageSource;
    private class_1799 activeItem = class_1799.field_8037;
    private int itemUseTimeLeft;
    private class_1268 activeHand = class_1268.field_5808;
    private boolean sleeping;
    private boolean fallFlying;
    private float movementSpeed;

    public int field_6008;
    public int field_6235;
    public int field_6254;
    public int field_6213;
    public float field_6241, field_6259;
    public float field_6283, field_6220;
    public boolean field_6252;
    public int field_6279;
    public class_1268 field_6266 = class_1268.field_5808;
    public float field_6251, field_6229;
    public float field_6250, field_6212, field_6227;
    public final class_8080 field_42108 = new class_8080();
    protected float field_6253;
    protected int field_6278;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 level) {
        super(type, level);
        class_5132 defaults = class_5135.method_26873(type);
        if (defaults != null) defaults.forEach(i -> attributes.put(i.method_6198(), i));
        this.health = method_6063();
    }

    // attributes

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new class_1324(a, a.comp_349().method_6169()));
    }

    public double method_45325(class_6880<class_1320> attribute) { return method_5996(attribute).method_6194(); }

    public double method_45326(class_6880<class_1320> attribute) { return method_5996(attribute).method_6201(); }

    // health

    public float method_6032() { return health; }

    public void method_6033(float health) { this.health = Math.max(0.0F, Math.min(health, method_6063())); }

    public float method_6063() { return (float) method_45325(class_5134.field_23716); }

    public void method_6025(float amount) {
        if (health > 0.0F) method_6033(health + amount);
    }

    public float method_6067() { return absorption; }

    public int method_6096() { return (int) Math.floor(method_45325(class_5134.field_23724)); }

    public boolean method_29504() { return health <= 0.0F; }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; }

    // damage and death

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5655() && !(source.method_5529() instanceof class_1657 p && p.method_31549().field_7477)) return false;
        if (method_37908() == null || method_37908().method_8608()) return false;
        if (method_29504()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        this.field_6278 = 0;
        if (amount < 0.0F) amount = 0.0F;
        float dealt;
        if (field_6008 > 10 && !source.method_48789(class_8103.field_42969)) {
            if (amount <= field_6253) return false;
            dealt = amount - field_6253;
            field_6253 = amount;
        } else {
            dealt = amount;
            field_6253 = amount;
            field_6008 = 20;
            field_6254 = 10;
            field_6235 = field_6254;
        }
        float before = health + absorption;
        method_6074(source, dealt);
        recentDamageSource = source;
        hurts++;
        if (source.method_5529() instanceof class_1309 by) {
            method_6015(by);
            by.method_6114(this);
        }
        class_1297 direct = source.method_5526();
        if (direct != null && direct != this) {
            double dx = direct.method_23317() - method_23317(), dz = direct.method_23321() - method_23321();
            if (dx * dx + dz * dz < 1.0E-4) {
                dx = (field_5974.method_43058() - field_5974.method_43058()) * 0.01;
                dz = (field_5974.method_43058() - field_5974.method_43058()) * 0.01;
            }
            method_6005(0.4, dx, dz);
        }
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, before - (health + absorption), false);
        if (method_29504()) {
            if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
                if (health <= 0.0F) health = 1.0F;
            } else {
                method_6078(source);
            }
        }
        return true;
    }

    /**
     * Armor and Resistance cut the damage, but enchantment protection does not, unlike Minecraft,
     * where protection enchantments also reduce it before absorption takes its share.
     */
    protected void method_6074(class_1282 source, float amount) {
        if (!source.method_49708(class_8111.field_42329) && !source.method_49708(class_8111.field_42343)) {
            float armor = (float) method_45325(class_5134.field_23724);
            float toughness = (float) method_45325(class_5134.field_23725);
            float effective = Math.max(0.0F, Math.min(20.0F, Math.max(armor / 5.0F, armor - 4.0F * amount / (toughness + 8.0F))));
            amount *= 1.0F - effective / 25.0F;
            class_1293 resistance = method_6112(class_1294.field_5907);
            if (resistance != null) amount *= Math.max(0.0F, 1.0F - (resistance.method_5578() + 1) * 0.2F);
        }
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        if (amount != 0.0F) method_6033(health - amount);
    }

    /**
     * Empty in this stub, so a hurt seen by a client copy shows nothing; in Minecraft this sets
     * the hurt timers and plays the hurt sound.
     */
    public void method_48922(class_1282 source) {}

    // hurts taken on the server, and those a client copy has been told of
    int hurts, hurtsSeen;

    // a client copy also takes attributes, health, hurt time, effects and equipment; a new hurt calls its damage hook, as the game's damage packet does
    @Override
    void follow(class_1297 server) {
        super.follow(server);
        class_1309 s = (class_1309) server;
        s.attributes.forEach((attribute, instance) -> method_5996(attribute).copyFrom(instance));
        health = s.health;
        sleeping = s.sleeping;
        absorption = s.absorption;
        field_6235 = s.field_6235;
        field_6254 = s.field_6254;
        effects.clear();
        s.effects.forEach((type, effect) -> effects.put(type, new class_1293(effect)));
        if (!(this instanceof class_1657)) {
            for (class_1304 slot : class_1304.values()) {
                class_1799 mine = method_6118(slot), theirs = s.method_6118(slot);
                if (!class_1799.same(mine, theirs)) method_5673(slot, theirs.method_7972());
            }
        }
        if (hurtsSeen != s.hurts) {
            hurtsSeen = s.hurts;
            if (s.recentDamageSource != null) method_48922(s.recentDamageSource.seenIn(method_37908()));
        }
    }

    @Override
    protected void method_5825() { method_5643(method_48923().method_48828(), 4.0F); }

    public void method_6078(class_1282 source) {
        if (method_31481() || dead) return;
        dead = true;
        class_1309 killer = method_6124();
        if (method_37908() instanceof class_3218 level) {
            if (killer != null) killer.method_5874(level, this);
            // The causedByPlayer flag comes from the hurt timer, which any recent hit sets, so mob
            // kills count too; Minecraft uses a timer set only by player hits, and also drops
            // experience and equipment, which this stub does not.
            method_6099(level, source, field_6235 > 0);
        }
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    protected void method_6099(class_3218 level, class_1282 source, boolean causedByPlayer) {}

    public boolean method_5874(class_3218 level, class_1309 other) { return true; }

    protected void method_6108() {
        if (++field_6213 >= 20 && !method_31481() && !method_37908().method_8608()) method_5650(class_5529.field_26998);
    }

    /**
     * No entity type is immune and no landing sound plays here; Minecraft gives no damage to types
     * in its fall-damage-immune tag and plays a fall sound.
     */
    public boolean method_5747(float fallDistance, float multiplier, class_1282 source) {
        double safe = method_45325(class_5134.field_49079);
        int amount = (int) Math.ceil((fallDistance - safe) * multiplier * method_45325(class_5134.field_49077));
        if (amount <= 0) return false;
        method_5643(source, amount);
        return true;
    }

    public class_1309 method_6065() { return attacker; }

    public void method_6015(class_1309 attacker) {
        this.attacker = attacker;
        this.lastAttackedTime = field_6012;
    }

    public int method_6117() { return lastAttackedTime; }

    public class_1309 method_6052() { return attacking; }

    public int method_6083() { return lastAttackTime; }

    public void method_6114(class_1297 target) {
        this.attacking = target instanceof class_1309 l ? l : null;
        this.lastAttackTime = field_6012;
    }

    public class_1282 method_6081() { return recentDamageSource; }

    public class_1309 method_6124() {
        if (recentDamageSource != null && recentDamageSource.method_5529() instanceof class_1309 l) return l;
        return attacker;
    }

    public boolean method_6121(class_1297 target) {
        method_6114(target);
        return false;
    }

    // a player in creative or spectator mode is never a target
    public boolean method_18395(class_1309 target) {
        return target != this && target.method_5805() && !target.method_7325() && !target.method_5655()
                && !(target instanceof class_1657 p && p.method_7337());
    }

    public boolean method_6057(class_1297 other) {
        if (other.method_37908() != method_37908() || method_5858(other) > 128.0 * 128.0) return false;
        class_243 from = method_33571(), to = other.method_33571();
        return method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this))
                .method_17783() == class_239.class_240.field_1333;
    }

    public void method_6005(double strength, double x, double z) {
        strength *= 1.0 - method_45325(class_5134.field_23718);
        if (strength <= 0.0) return;
        class_243 away = new class_243(x, 0.0, z).method_1029().method_1021(strength);
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2.0 - away.field_1352, method_24828() ? Math.min(0.4, v.field_1351 / 2.0 + strength) : v.field_1351,
                v.field_1350 / 2.0 - away.field_1350);
        field_6007 = true;
    }

    protected class_3414 method_6011(class_1282 source) { return null; }

    protected class_3414 method_6002() { return null; }

    public float method_6017() { return 1.0F; }

    // effects

    public boolean method_6092(class_1293 effect) { return method_37222(effect, null); }

    /**
     * Any effect is accepted; Minecraft first asks whether the entity can have it, so that, for
     * example, undead mobs refuse poison.
     */
    public boolean method_37222(class_1293 effect, class_1297 source) {
        class_1293 old = effects.get(effect.method_5579());
        if (old == null) {
            effects.put(effect.method_5579(), effect);
            effect.method_5579().comp_349().apply(this, effect.method_5578());
            return true;
        }
        if (!old.method_5590(effect)) return false;
        old.method_5579().comp_349().apply(this, old.method_5578());
        return true;
    }

    public boolean method_6059(class_6880<class_1291> effect) { return effects.containsKey(effect); }

    public class_1293 method_6112(class_6880<class_1291> effect) { return effects.get(effect); }

    public boolean method_6016(class_6880<class_1291> effect) {
        class_1293 removed = effects.remove(effect);
        if (removed == null) return false;
        effect.comp_349().remove(this);
        return true;
    }

    // equipment and hands

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }

    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }

    public class_1799 method_6079() { return method_5998(class_1268.field_5810); }

    public class_1306 method_6068() { return class_1306.field_6183; }

    public void method_6104(class_1268 hand) {
        field_6266 = hand;
        field_6252 = true;
        field_6279 = -1;
    }

    public float method_6055(float delta) {
        float d = field_6251 - field_6229;
        if (d < 0.0F) d++;
        return field_6229 + d * delta;
    }

    /**
     * Starts using the item even when the hand is empty or another use is running; Minecraft only
     * starts with a non-empty stack and no use already in progress.
     */
    public void method_6019(class_1268 hand) {
        activeItem = method_5998(hand);
        activeHand = hand;
        itemUseTimeLeft = activeItem.method_7935(this);
    }

    public class_1268 method_6058() { return activeHand; }

    public boolean method_6109() { return false; }

    public float method_55693() { return 1.0F; }

    public boolean method_6115() { return !activeItem.method_7960(); }

    public class_1799 method_6030() { return activeItem; }

    public int method_6048() { return method_6115() ? activeItem.method_7935(this) - itemUseTimeLeft : 0; }

    public void method_6021() {
        activeItem = class_1799.field_8037;
        itemUseTimeLeft = 0;
    }

    /**
     * Never blocking, so shields never stop damage in this stub, unlike Minecraft, where a raised
     * shield can block a hit from the front.
     */
    public boolean method_6039() { return false; }

    public class_1799 method_18866(class_1937 level, class_1799 stack, class_4174 food) {
        stack.method_7934(1);
        return stack;
    }

    public boolean method_6113() { return sleeping; }

    public void method_18403(class_2338 pos) {
        sleeping = true;
        method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.6875, pos.method_10260() + 0.5);
    }

    public void wake() { sleeping = false; }

    public boolean method_6128() { return fallFlying; }

    /**
     * Only a ladder counts; Minecraft takes any block in its climbable tag, such as vines, and
     * some open trapdoors.
     */
    public boolean method_6101() {
        return !method_7325() && method_37908() != null && method_37908().method_8320(method_24515()).method_26204() instanceof class_2399;
    }

    public boolean method_6123() { return false; }

    public void method_6100(boolean jumping) { this.jumping = jumping; }

    public float method_6029() { return movementSpeed; }

    public float method_49476() { return (float) method_45325(class_5134.field_47761); }

    public void method_6125(float speed) { this.movementSpeed = speed; }

    // sprinting adds 30% to the movement speed through a modifier of its own
    private static final class_1322 SPRINTING = new class_1322(class_2960.method_60655("minecraft", "sprinting"), 0.3, class_1322.class_1323.field_6331);

    @Override
    public void method_5728(boolean sprinting) {
        super.method_5728(sprinting);
        class_1324 speed = method_5996(class_5134.field_23719);
        speed.method_6200(SPRINTING.comp_2447());
        if (sprinting) speed.method_26835(SPRINTING);
    }

    public static class_5132.class_5133 method_26827() {
        return new class_5132.class_5133().method_26867(class_5134.field_23716).method_26867(class_5134.field_23718)
                .method_26867(class_5134.field_23719).method_26867(class_5134.field_23724).method_26867(class_5134.field_23725)
                .method_26867(class_5134.field_47761).method_26867(class_5134.field_49079).method_26867(class_5134.field_49077)
                .method_26867(class_5134.field_23728);
    }

    public void method_5702(class_2183.class_2184 anchor, class_243 target) {
        class_243 from = anchor == class_2183.class_2184.field_9851 ? method_33571() : method_19538();
        double dx = target.field_1352 - from.field_1352, dy = target.field_1351 - from.field_1351, dz = target.field_1350 - from.field_1350;
        double flat = Math.sqrt(dx * dx + dz * dz);
        method_36457((float) -Math.toDegrees(Math.atan2(dy, flat)));
        method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        method_5847(method_36454());
        field_6259 = field_6241;
        field_5982 = method_36454();
        field_6004 = method_36455();
    }

    // head and body

    @Override
    public float method_5791() { return field_6241; }

    @Override
    public void method_5847(float headYaw) { this.field_6241 = headYaw; }

    @Override
    public void method_5636(float bodyYaw) { this.field_6283 = bodyYaw; }

    // ticking

    @Override
    public void method_5773() {
        super.method_5773();
        field_6259 = field_6241;
        field_6220 = field_6283;
        field_6229 = field_6251;
        if (field_6008 > 0) field_6008--;
        if (field_6235 > 0) field_6235--;
        if (method_6115()) {
            class_1799 using = activeItem;
            using.method_7909().method_7852(method_37908(), this, using, itemUseTimeLeft);
            if (--itemUseTimeLeft <= 0) {
                class_1268 hand = activeHand;
                method_6021();
                if (!method_37908().field_9236) method_6122(hand, using.method_7910(method_37908(), this));
            }
        }
        tickEffects();
        tickSwing();
        method_6007();
        double moved = Math.hypot(method_23317() - field_6014, method_23321() - field_5969);
        if (moved > 0.05 && !(this instanceof class_1657)) field_6283 = method_36454();
        field_42108.method_48568((float) moved);
        field_5973 += (float) moved * 0.6F;
        if (method_29504()) method_6108();
        followVehicle();
    }

    private void tickEffects() {
        effects.values().removeIf(e -> {
            if (e.method_5585(this)) return false;
            e.method_5579().comp_349().remove(this);
            return true;
        });
    }

    private void tickSwing() {
        if (field_6252) {
            if (++field_6279 >= 6) {
                field_6279 = 0;
                field_6252 = false;
            }
        } else {
            field_6279 = 0;
        }
        field_6251 = field_6279 / 6.0F;
    }

    public void method_6007() {
        if (method_29504() || method_5765() || !movesItself()) return;
        // the walking input is taken at 0.98 of what is held
        method_6091(new class_243(field_6212 * 0.98, field_6227, field_6250 * 0.98));
    }

    public void method_6091(class_243 input) {
        class_243 v = method_18798();
        double vy = v.field_1351;
        // in water: swims up with jump, else sinks slowly
        if (method_5799()) vy += jumping ? 0.04 : method_5740() ? 0.0 : -0.02;
        else if (jumping && method_24828()) vy = method_45325(class_5134.field_23728);
        // on a ladder: no faster fall than a slow slide, and climbing while walking into it or jumping
        if (method_6101()) vy = field_5976 || jumping ? 0.2 : Math.max(vy, method_5715() ? 0.0 : -0.15);
        // the input adds to the motion: on the ground the movement speed × 0.216 / slipperiness³ (every block here has
        // the common slipperiness, 0.6), in the air or water 0.02, 0.026 for a sprinting player
        boolean ground = method_24828() && !method_5799();
        double slip = 0.6;
        double add = ground ? movementSpeed * 0.216 / (slip * slip * slip) : this instanceof class_1657 && method_5624() ? 0.026 : 0.02;
        double wx = 0.0, wz = 0.0;
        double len = Math.sqrt(input.field_1352 * input.field_1352 + input.field_1350 * input.field_1350);
        if (len > 1.0E-7) {
            double sx = input.field_1352 / Math.max(1.0, len), fz = input.field_1350 / Math.max(1.0, len);
            double sin = Math.sin(method_36454() * 0.017453292F), cos = Math.cos(method_36454() * 0.017453292F);
            wx = (sx * cos - fz * sin) * add;
            wz = (fz * cos + sx * sin) * add;
        }
        method_18800(v.field_1352 + wx, vy, v.field_1350 + wz);
        // it moves by its motion first; then gravity, and what friction keeps: slipperiness × 0.91 on the ground, 0.91 in the air
        method_5784(class_1313.field_6308, method_18798());
        class_243 after = method_18798();
        double friction = method_5799() ? 0.8 : ground ? slip * 0.91 : 0.91;
        double ay = after.field_1351 - (method_5799() || method_5740() ? 0.0 : 0.08);
        method_18800(after.field_1352 * friction, ay * (method_5799() ? 0.8 : 0.98), after.field_1350 * friction);
    }

    // saving

    @Override
    public class_2487 method_5647(class_2487 tag) {
        // Active effects are neither written here nor read back, unlike Minecraft, so they are
        // lost across a save and load.
        tag.method_10548("Health", health);
        tag.method_10548("AbsorptionAmount", absorption);
        class_2487 attrs = new class_2487();
        for (class_1324 instance : attributes.values()) attrs.method_10566(instance.method_6198().comp_349().method_26830(), instance.method_26842());
        tag.method_10566("attributes", attrs);
        return super.method_5647(tag);
    }

    @Override
    public void method_5651(class_2487 tag) {
        if (tag.method_10580("attributes") instanceof class_2487 attrs) {
            for (class_6880<class_1320> attribute : class_5134.ALL) {
                if (attrs.method_10580(attribute.comp_349().method_26830()) instanceof class_2487 saved) method_5996(attribute).method_26838(saved);
            }
        }
        if (tag.method_10545("Health")) this.health = tag.method_10583("Health");
        this.absorption = tag.method_10583("AbsorptionAmount");
        super.method_5651(tag);
    }
}
