// Stand-in for Minecraft's class_1297 (an entity: level, position, motion, rotation, box, tags, tracked data), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;

public abstract class class_1297 implements AttachmentTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private class_1937 level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid;
    protected final class_5819 field_5974 = class_5819.method_43047();
    protected final class_2945 field_6011;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private class_238 box = new class_238(0, 0, 0, 0, 0, 0);
    private class_4048 dimensions;
    private boolean onGround;
    private boolean touchingWater;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean sprinting;
    private boolean sneaking;
    private boolean customNameVisible;
    private class_2561 customName;
    private class_5529 removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private int fireTicks;
    private class_4050 pose = class_4050.field_18076;

    public int field_6012;
    public float field_6039, field_5973;
    public boolean field_5960;
    public boolean field_5976;
    public boolean field_5992;
    public boolean field_6007;
    public boolean field_6037;
    public boolean field_23807;
    public float field_6017;
    public double field_6014, field_6036, field_5969;
    public double field_5971;
    public float field_5982, field_6004;

    protected class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
        // Builds the UUID from two raw random longs, so it carries no version bits, unlike the
        // game, which makes a version 4 UUID from the entity's random.
        this.uuid = new UUID(field_5974.method_43055(), field_5974.method_43055());
        this.dimensions = type == null ? class_4048.method_18385(0.6F, 1.8F) : type.method_18386();
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.method_56914();
        method_5814(0, 0, 0);
    }

    protected void method_5693(class_2945.class_9222 builder) {}

    protected void method_5749(class_2487 tag) {}

    protected void method_5652(class_2487 tag) {}

    public void method_5674(class_2940<?> key) {}

    public class_1299<?> method_5864() { return type; }

    public class_1937 method_37908() { return level; }

    public void method_51502(class_1937 level) { this.level = level; }

    public int method_5628() { return id; }

    // the id the server gave this entity, as its spawn or login tells the client
    void takeId(int id) { this.id = id; }

    public UUID method_5667() { return uuid; }

    public void method_5826(UUID uuid) { this.uuid = uuid; }

    public class_5819 method_59922() { return field_5974; }

    // position

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    public class_243 method_19538() { return new class_243(x, y, z); }

    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    public double method_23320() { return y + method_5751(); }

    public double method_23323(double fraction) { return y + method_17682() * fraction; }

    public class_243 method_33571() { return new class_243(x, method_23320(), z); }

    public float method_5751() { return dimensions.comp_2187(); }

    public class_243 method_30950(float delta) {
        return new class_243(lerp(delta, field_6014, x), lerp(delta, field_6036, y), lerp(delta, field_5969, z));
    }

    public class_243 method_5836(float delta) {
        return new class_243(lerp(delta, field_6014, x), lerp(delta, field_6036, y) + method_5751(), lerp(delta, field_5969, z));
    }

    private static double lerp(float t, double a, double b) { return a + (b - a) * t; }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.box = method_33332();
    }

    public void method_33574(class_243 pos) { method_5814(pos.field_1352, pos.field_1351, pos.field_1350); }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5971 = y;
        method_36456(yaw);
        method_36457(pitch);
        field_5982 = this.yaw;
        field_6004 = this.pitch;
        method_5814(x, y, z);
    }

    public void method_5859(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
    }

    public void method_24203(double x, double y, double z) {
        method_5848();
        method_5859(x, y, z);
    }

    public void method_29495(class_243 pos) {
        method_5808(pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch);
    }

    public void method_38785() { field_6017 = 0.0F; }

    public float method_5871() { return 0.0F; }

    /**
     * Clips Y first, then always X before Z, and adds no world border shape; the game also clips Y
     * first but clips the larger of X and Z before the smaller.
     */
    public static class_243 method_20736(class_1297 entity, class_243 movement, class_238 box, class_1937 level, List<class_265> collisions) {
        if (level == null || movement.method_1027() == 0.0) return movement;
        List<class_238> obstacles = new ArrayList<>();
        for (class_265 shape : collisions) obstacles.addAll(shape.method_1090());
        class_238 swept = box.method_1012(movement.field_1352, movement.field_1351, movement.field_1350).method_1014(1.0E-7);
        for (int bx = (int) Math.floor(swept.field_1323); bx <= (int) Math.floor(swept.field_1320); bx++) {
            for (int by = (int) Math.floor(swept.field_1322) - 1; by <= (int) Math.floor(swept.field_1325); by++) {
                for (int bz = (int) Math.floor(swept.field_1321); bz <= (int) Math.floor(swept.field_1324); bz++) {
                    class_2338 pos = new class_2338(bx, by, bz);
                    if (!level.method_8477(pos)) continue;
                    class_2680 state = level.method_8320(pos);
                    if (state.method_26215()) continue;
                    for (class_238 b : state.method_26220(level, pos).method_1090()) obstacles.add(b.method_989(bx, by, bz));
                }
            }
        }
        double dy = clip(1, box, obstacles, movement.field_1351);
        box = box.method_989(0.0, dy, 0.0);
        double dx = clip(0, box, obstacles, movement.field_1352);
        box = box.method_989(dx, 0.0, 0.0);
        double dz = clip(2, box, obstacles, movement.field_1350);
        return new class_243(dx, dy, dz);
    }

    private static double clip(int axis, class_238 box, List<class_238> obstacles, double d) {
        if (d == 0.0) return 0.0;
        double[] lo = {box.field_1323, box.field_1322, box.field_1321}, hi = {box.field_1320, box.field_1325, box.field_1324};
        for (class_238 o : obstacles) {
            double[] olo = {o.field_1323, o.field_1322, o.field_1321}, ohi = {o.field_1320, o.field_1325, o.field_1324};
            boolean overlaps = true;
            for (int a = 0; a < 3; a++) if (a != axis && (ohi[a] <= lo[a] + 1.0E-7 || olo[a] >= hi[a] - 1.0E-7)) overlaps = false;
            if (!overlaps) continue;
            if (d > 0.0 && olo[axis] >= hi[axis] - 1.0E-7) d = Math.min(d, olo[axis] - hi[axis]);
            else if (d < 0.0 && ohi[axis] <= lo[axis] + 1.0E-7) d = Math.max(d, ohi[axis] - lo[axis]);
        }
        return d;
    }

    public void method_5784(class_1313 type, class_243 movement) {
        if (field_5960 || level == null) {
            method_5814(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350);
            return;
        }
        // Passes no entity shapes, so no other entity ever blocks this move, unlike the game,
        // which gathers the collision shapes of nearby entities such as boats and shulkers.
        class_243 moved = method_20736(this, movement, box, level, List.of());
        // blocked sideways while on the ground: step up onto what is no higher than the step height
        float step = this instanceof class_1309 living ? living.method_49476() : 0.0F;
        boolean blocked = moved.field_1352 != movement.field_1352 || moved.field_1350 != movement.field_1350;
        if (blocked && step > 0.0F && (onGround || moved.field_1351 != movement.field_1351 && movement.field_1351 < 0.0)) {
            class_243 up = method_20736(this, new class_243(0.0, step, 0.0), box, level, List.of());
            class_238 raised = box.method_989(0.0, up.field_1351, 0.0);
            class_243 across = method_20736(this, new class_243(movement.field_1352, 0.0, movement.field_1350), raised, level, List.of());
            class_243 down = method_20736(this, new class_243(0.0, -up.field_1351 + Math.min(0.0, movement.field_1351), 0.0),
                    raised.method_989(across.field_1352, 0.0, across.field_1350), level, List.of());
            class_243 stepped = new class_243(across.field_1352, up.field_1351 + down.field_1351, across.field_1350);
            if (stepped.method_37268() > moved.method_37268()) moved = stepped;
        }
        method_5814(x + moved.field_1352, y + moved.field_1351, z + moved.field_1350);
        field_5976 = moved.field_1352 != movement.field_1352 || moved.field_1350 != movement.field_1350;
        field_5992 = moved.field_1351 != movement.field_1351;
        onGround = field_5992 && movement.field_1351 < 0.0;
        if (onGround) {
            if (field_6017 > 0.0F) method_5747(field_6017, 1.0F, method_48923().method_48827());
            field_6017 = 0.0F;
        } else if (moved.field_1351 < 0.0) {
            field_6017 -= (float) moved.field_1351;
        }
        velocity = new class_243(moved.field_1352 != movement.field_1352 ? 0.0 : velocity.field_1352,
                field_5992 ? 0.0 : velocity.field_1351, moved.field_1350 != movement.field_1350 ? 0.0 : velocity.field_1350);
    }

    // motion

    public class_243 method_18798() { return velocity; }

    public void method_18799(class_243 v) { this.velocity = v; }

    public void method_18800(double vx, double vy, double vz) { this.velocity = new class_243(vx, vy, vz); }

    public void method_5762(double dx, double dy, double dz) {
        this.velocity = velocity.method_1031(dx, dy, dz);
        this.field_6007 = true;
    }

    public class_243 method_60478() { return velocity; }

    public boolean method_24828() { return onGround; }

    public void method_24830(boolean onGround) { this.onGround = onGround; }

    public boolean method_5740() { return noGravity; }

    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    // rotation

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }

    public void method_36456(float yaw) { if (Float.isFinite(yaw)) this.yaw = yaw; }

    public void method_36457(float pitch) { if (Float.isFinite(pitch)) this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch)); }

    public float method_5705(float delta) { return delta == 1.0F ? yaw : field_5982 + (yaw - field_5982) * delta; }

    public float method_5695(float delta) { return delta == 1.0F ? pitch : field_6004 + (pitch - field_6004) * delta; }

    /**
     * Returns the yaw, while the game's base entity returns 0 here and only living entities
     * override it.
     */
    public float method_5791() { return yaw; }

    public void method_5847(float headYaw) {}

    public void method_5636(float bodyYaw) {}

    public class_243 method_5720() { return class_243.method_1030(pitch, yaw); }

    public class_243 method_5828(float delta) { return class_243.method_1030(method_5695(delta), method_5705(delta)); }

    public class_2350 method_5735() { return class_2350.method_10139(Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4)); }

    // size and box

    public class_238 method_5829() { return box; }

    public class_238 method_5830() { return box; }

    protected class_238 method_33332() { return dimensions.method_30231(x, y, z); }

    public float method_17681() { return dimensions.comp_2185(); }

    public float method_17682() { return dimensions.comp_2186(); }

    public class_4050 method_18376() { return pose; }

    public class_4048 method_18377(class_4050 pose) { return method_55694(pose); }

    protected class_4048 method_55694(class_4050 pose) { return type == null ? dimensions : type.method_18386(); }

    public void method_18382() {
        this.dimensions = method_55694(pose);
        this.box = method_33332();
    }

    // distances

    public float method_5739(class_1297 other) { return (float) Math.sqrt(method_5858(other)); }

    public double method_5858(class_1297 other) { return method_5649(other.x, other.y, other.z); }

    public double method_5707(class_243 pos) { return method_5649(pos.field_1352, pos.field_1351, pos.field_1350); }

    public double method_5649(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5727(double px, double py, double pz) { return method_5640(method_5649(px, py, pz)); }

    /**
     * Scales by the box's X width alone with no render distance multiplier, unlike the game, which
     * uses the box's average side length times 64 times that multiplier.
     */
    public boolean method_5640(double squaredDistance) {
        double size = (box.field_1320 - box.field_1323) * 64.0;
        return squaredDistance < size * size;
    }

    // set on a server player whose client moves it
    boolean drivenByClient;

    // whether this entity works out its own movement: on the server each one but a player its client moves,
    // on a client only the player it plays
    boolean movesItself() { return level == null || !level.method_8608() && !drivenByClient; }

    // what the game's entity packets bring a client copy from the server's entity: tracked data, flags and riding
    void follow(class_1297 server) {
        field_6011.copyFrom(server.field_6011);
        invisible = server.invisible;
        noGravity = server.noGravity;
        customName = server.customName;
        customNameVisible = server.customNameVisible;
        fireTicks = server.fireTicks;
        pose = server.pose;
        class_1297 ridden = server.vehicle == null ? null : level.method_8469(server.vehicle.id);
        if (ridden != vehicle) {
            if (ridden == null) method_5848();
            else method_5873(ridden, true);
        }
    }

    // and its position, look, motion, ground and stance; the last position is kept for smooth drawing
    void followMove(class_1297 server) {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        method_5814(server.x, server.y, server.z);
        method_36456(server.yaw);
        method_36457(server.pitch);
        method_5847(server.method_5791());
        velocity = server.velocity;
        onGround = server.onGround;
        sneaking = server.sneaking;
        method_5728(server.sprinting);
    }

    // state

    public void method_5773() {
        method_5670();
        followVehicle();
    }

    void followVehicle() {
        if (vehicle == null) return;
        if (vehicle.method_31481()) method_5848();
        else vehicle.method_5865(this, class_1297::method_5814);
    }

    public void method_5670() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5971 = y;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6039 = field_5973;
        method_5876();
        // Fire only counts down here and deals no damage, unlike the game, which burns an entity
        // that is on fire and not fire immune.
        if (fireTicks > 0) fireTicks--;
        // Fixed at -128, unlike the game, which discards below the level's bottom Y minus 64; the
        // two agree only where the bottom is -64.
        if (y < -128.0) method_5825();
        field_6012++;
    }

    protected void method_5825() { method_31472(); }

    public boolean method_5805() { return removalReason == null; }

    public boolean method_31481() { return removalReason != null; }

    public class_5529 method_35049() { return removalReason; }

    public void method_5650(class_5529 reason) {
        if (removalReason == null) removalReason = reason;
        method_5848();
        for (class_1297 p : new ArrayList<>(passengers)) p.method_5848();
    }

    public void method_31472() { method_5650(class_5529.field_26999); }

    public boolean method_5767() { return invisible; }

    public void method_5648(boolean invisible) { this.invisible = invisible; }

    public boolean method_5655() { return invulnerable; }

    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean method_5624() { return sprinting; }

    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }

    public boolean method_5715() { return sneaking; }

    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    /**
     * Reads the sneaking flag, unlike the game, which answers from whether the pose is crouching.
     */
    public boolean method_18276() { return sneaking; }

    public boolean method_5681() { return false; }

    public boolean method_20232() { return false; }

    // touching water: set by method_5876 each tick from the blocks the entity's box overlaps
    public boolean method_5799() { return touchingWater; }

    public boolean method_5757() { return false; }

    public boolean method_5771() { return false; }

    /**
     * Looks only one vehicle deep, unlike the game, which compares root vehicles. If A rides B, B
     * rides C and D rides C, the game counts A and D as connected, but this stub does not.
     */
    public boolean method_5794(class_1297 other) { return vehicle == other || other.vehicle == this || (vehicle != null && vehicle == other.vehicle); }

    public void method_5639(float seconds) { fireTicks = Math.max(fireTicks, (int) (seconds * 20)); }

    public void method_5646() { fireTicks = 0; }

    public boolean method_5810() { return true; }

    public boolean method_5863() { return !removedOrNull(); }

    private boolean removedOrNull() { return removalReason != null; }

    public boolean method_5732() { return false; }

    public boolean method_7325() { return false; }

    public boolean method_5643(class_1282 source, float amount) { return false; }

    public boolean method_5747(float fallDistance, float multiplier, class_1282 source) { return false; }

    public void method_5711(byte status) {}

    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    /**
     * Plays nothing here, unlike the game, which plays the sound at the entity unless it is
     * silent.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) {}

    public class_3419 method_5634() { return class_3419.field_15254; }

    /**
     * Always reports full air here, unlike the game, which reads the current air count from
     * tracked data.
     */
    public int method_5669() { return method_5748(); }

    public int method_5748() { return 300; }

    /**
     * Only tests whether the slightly shrunk box overlaps water and pushes nothing, unlike the
     * game, which also moves the entity along the water's flow.
     */
    protected boolean method_5876() {
        class_238 b = box.method_1011(0.001);
        touchingWater = false;
        if (level != null) for (class_2338 pos : class_2338.method_10094((int) Math.floor(b.field_1323), (int) Math.floor(b.field_1322),
                (int) Math.floor(b.field_1321), (int) Math.floor(b.field_1320), (int) Math.floor(b.field_1325), (int) Math.floor(b.field_1324)))
            touchingWater |= level.method_8316(pos).method_15767(class_3486.field_15518);
        return touchingWater;
    }

    public void method_5872(double dx, double dy) {
        float dYaw = (float) dx * 0.15F, dPitch = (float) dy * 0.15F;
        method_36457(pitch + dPitch);
        method_36456(yaw + dYaw);
        field_6004 = Math.max(-90.0F, Math.min(90.0F, field_6004 + dPitch));
        field_5982 += dYaw;
    }

    public class_1542 method_5775(class_1799 stack) {
        if (stack.method_7960() || level == null || level.method_8608()) return null;
        class_1542 item = new class_1542(level, x, y, z, stack);
        item.method_6982(10);
        level.method_8649(item);
        return item;
    }

    public class_8109 method_48923() { return level.method_48963(); }

    public void method_5837(class_3222 player) {}

    public void method_5742(class_3222 player) {}

    /**
     * Gives null, unlike the game, which builds a command source at the entity's position and
     * rotation.
     */
    public class_2168 method_5671() { return null; }

    // names

    public class_2561 method_5477() { return customName != null ? customName : method_23315(); }

    public class_2561 method_5476() { return method_5477(); }

    protected class_2561 method_23315() { return type == null ? class_2561.method_43470("entity") : type.method_5897(); }

    public class_2561 method_5797() { return customName; }

    public boolean method_16914() { return customName != null; }

    public void method_5665(class_2561 name) { this.customName = name; }

    public boolean method_5807() { return customNameVisible; }

    public void method_5880(boolean visible) { this.customNameVisible = visible; }

    // tags

    public Set<String> method_5752() { return tags; }

    public boolean method_5780(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public boolean method_5738(String tag) { return tags.remove(tag); }

    // riding

    public boolean method_5765() { return vehicle != null; }

    public class_1297 method_5854() { return vehicle; }

    public List<class_1297> method_5685() { return passengers; }

    public boolean method_5782() { return !passengers.isEmpty(); }

    /**
     * Ignores force and refuses only itself and its present vehicle; the game also asks whether
     * the vehicle can take the passenger and refuses an entity already connected to it through
     * riding.
     */
    public boolean method_5873(class_1297 entity, boolean force) {
        if (entity == this || entity == vehicle) return false;
        method_5848();
        vehicle = entity;
        entity.passengers.add(this);
        entity.method_5865(this, class_1297::method_5814);
        return true;
    }

    public void method_5848() {
        if (vehicle == null) return;
        class_1297 old = vehicle;
        vehicle = null;
        old.passengers.remove(this);
        if (this instanceof class_1309 living) method_33574(old.method_24829(living));
    }

    protected void method_5865(class_1297 passenger, class_4738 mover) {
        mover.accept(passenger, x, y + dimensions.comp_2186(), z);
    }

    public class_243 method_24829(class_1309 passenger) { return new class_243(x, box.field_1325, z); }

    // saving

    public class_2487 method_5647(class_2487 tag) {
        tag.method_10544("X", Double.doubleToLongBits(x));
        tag.method_10544("Y", Double.doubleToLongBits(y));
        tag.method_10544("Z", Double.doubleToLongBits(z));
        tag.method_10544("MotionX", Double.doubleToLongBits(velocity.field_1352));
        tag.method_10544("MotionY", Double.doubleToLongBits(velocity.field_1351));
        tag.method_10544("MotionZ", Double.doubleToLongBits(velocity.field_1350));
        class_2499 rotation = new class_2499();
        rotation.add(NbtValue.ofFloat(yaw));
        rotation.add(NbtValue.ofFloat(pitch));
        tag.method_10566("Rotation", rotation);
        tag.method_10548("FallDistance", field_6017);
        tag.method_10556("OnGround", onGround);
        tag.method_10556("NoGravity", noGravity);
        tag.method_10556("Invisible", invisible);
        tag.method_10556("Invulnerable", invulnerable);
        tag.method_10556("CustomNameVisible", customNameVisible);
        if (customName != null) tag.method_10582("CustomName", customName.getString());
        tag.method_25927("UUID", uuid);
        class_2499 tagList = new class_2499();
        for (String t : tags) tagList.add(class_2519.method_23256(t));
        tag.method_10566("Tags", tagList);
        Map<String, class_2520> attachments = AttachmentTarget.writePersistent(this, class_2509.field_11560);
        if (!attachments.isEmpty()) {
            class_2487 saved = new class_2487();
            attachments.forEach(saved::method_10566);
            tag.method_10566("fabric:attachments", saved);
        }
        method_5652(tag);
        return tag;
    }

    public void method_5651(class_2487 tag) {
        class_2499 rotation = tag.method_10554("Rotation", 5);
        method_5808(Double.longBitsToDouble(tag.method_10537("X")), Double.longBitsToDouble(tag.method_10537("Y")), Double.longBitsToDouble(tag.method_10537("Z")),
                rotation.size() == 2 ? ((NbtValue) rotation.get(0)).number().floatValue() : 0.0F,
                rotation.size() == 2 ? ((NbtValue) rotation.get(1)).number().floatValue() : 0.0F);
        method_5847(yaw);
        method_5636(yaw);
        method_18800(Double.longBitsToDouble(tag.method_10537("MotionX")), Double.longBitsToDouble(tag.method_10537("MotionY")), Double.longBitsToDouble(tag.method_10537("MotionZ")));
        field_6017 = tag.method_10583("FallDistance");
        onGround = tag.method_10577("OnGround");
        noGravity = tag.method_10577("NoGravity");
        invisible = tag.method_10577("Invisible");
        invulnerable = tag.method_10577("Invulnerable");
        customNameVisible = tag.method_10577("CustomNameVisible");
        if (tag.method_10545("CustomName")) customName = class_2561.method_43470(tag.method_10558("CustomName"));
        if (tag.method_10545("UUID")) uuid = tag.method_25926("UUID");
        tags.clear();
        class_2499 tagList = tag.method_10554("Tags", 8);
        for (int i = 0; i < tagList.size(); i++) tags.add(tagList.method_10608(i));
        if (tag.method_10580("fabric:attachments") instanceof class_2487 saved) {
            Map<String, class_2520> values = new HashMap<>();
            for (AttachmentType<?> type : AttachmentRegistry.all()) {
                class_2520 value = saved.method_10580(type.identifier().toString());
                if (value != null) values.put(type.identifier().toString(), value);
            }
            AttachmentTarget.readPersistent(this, class_2509.field_11560, values);
        }
        method_5749(tag);
    }

    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    public enum class_5529 {
        field_26998, field_26999, field_27000, field_27001, field_27002
    }
}
