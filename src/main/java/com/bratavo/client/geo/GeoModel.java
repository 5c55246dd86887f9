package com.bratavo.client.geo;

import com.bratavo.client.anim.Joints;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3518;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * A Bedrock geometry model, as a tree of {@link class_630} together with each bone's parent, pivot, rest pose and
 * chain of parts, and with plain biped arms and legs split at the elbow and knee.
 */
@Environment(EnvType.CLIENT)
public final class GeoModel {
    /**
     * The root part of the baked model.
     */
    public final class_630 root;

    /**
     * Insertion order is parent-first, so bones() and reset() visit parents before children.
     */
    private final Map<String, class_630> parts = new LinkedHashMap<>();
    private final Map<String, String> parents = new HashMap<>();
    private final Map<String, float[]> pivots = new HashMap<>();
    private final Map<String, class_5603> rest = new HashMap<>();
    private final Map<String, List<class_630>> chains = new HashMap<>();
    /**
     * This is keyed by the limb name, such as right_arm. It holds only limbs that were split.
     */
    private final Map<String, class_630> lowers = new HashMap<>();
    /**
     * This maps a split limb to its split height. restMatrix and jointRest read it.
     */
    private final Map<String, Float> joints = new HashMap<>();

    private GeoModel(class_630 root) {
        this.root = root;
    }

    /**
     * Loads a geometry file. Throws if it cannot be read.
     *
     * @param resources the loaded resources
     * @param id        the geometry json
     */
    public static GeoModel load(class_3300 resources, class_2960 id) {
        try (Reader reader = resources.openAsReader(id)) {
            return read(class_3518.method_15255(reader));
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the model " + id, e);
        }
    }

    private static GeoModel read(JsonObject json) {
        // Only the first entry of minecraft:geometry is read. Texture size defaults to 64 by 64.
        JsonObject geometry = json.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject description = geometry.getAsJsonObject("description");
        int width = class_3518.method_15282(description, "texture_width", 64);
        int height = class_3518.method_15282(description, "texture_height", 64);

        List<JsonObject> kept = new ArrayList<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            kept.add(element.getAsJsonObject());
        }
        // Parents before children so every bone is defined against a part that already exists.
        List<JsonObject> order = new ArrayList<>();
        Set<String> added = new HashSet<>();
        // Each pass adds every bone whose parent is already placed. A pass that adds nothing ends
        // the loop with an error, which catches a missing parent, a cycle, or a duplicate name,
        // because a repeated name can never be added twice.
        while (order.size() < kept.size()) {
            boolean progress = false;
            for (JsonObject bone : kept) {
                String name = class_3518.method_15265(bone, "name");
                String parent = class_3518.method_15253(bone, "parent", (String) null);
                if (!added.contains(name) && (parent == null || added.contains(parent))) {
                    order.add(bone);
                    added.add(name);
                    progress = true;
                }
            }
            if (!progress) {
                throw new IllegalStateException("a bone's parent is missing");
            }
        }

        class_5609 data = new class_5609();
        Map<String, class_5610> holders = new HashMap<>();
        Map<String, float[]> selfPivots = new HashMap<>();
        Map<String, String> selfParents = new HashMap<>();
        Map<String, class_5610> lowerHolders = new HashMap<>();
        Map<String, Float> selfJoints = new HashMap<>();
        for (JsonObject bone : order) {
            String name = class_3518.method_15265(bone, "name");
            String parent = class_3518.method_15253(bone, "parent", (String) null);
            float[] pivot = vec(bone, "pivot", 0.0f);
            float[] angles = vec(bone, "rotation", 0.0f);
            selfPivots.put(name, pivot);
            if (parent != null) {
                selfParents.put(name, parent);
            }
            // The file's Y points up while model parts point Y down, so a bone's offset from its parent's pivot is
            // flipped, and a root bone is placed against a height of 24. A child of a split bone hangs off the
            // lower segment, so the split height is taken back off.
            float[] parentPivot = parent == null ? new float[]{0.0f, 24.0f, 0.0f} : selfPivots.get(parent);
            float x = pivot[0] - (parent == null ? 0.0f : parentPivot[0]);
            // Worked values: a root bone with pivot Y 24 sits at 0, and one with pivot Y 12 sits
            // at 12. A child with pivot Y 12 under a parent with pivot Y 24 sits at 12, down the
            // parent.
            float y = parent == null ? 24.0f - pivot[1] : -(pivot[1] - parentPivot[1]);
            float z = pivot[2] - (parent == null ? 0.0f : parentPivot[2]);
            if (parent != null && selfJoints.containsKey(parent)) {
                // A child of a split limb hangs off the lower segment, which is already `side`
                // below the limb. Example: a leg split at 6, with a child pivot 6 below the leg
                // pivot, gives y = 0.
                y -= selfJoints.get(parent);
            }
            // Degrees in the file become radians here.
            class_5603 pose = class_5603.method_32091(x, y, z, angles[0] * 0.017453292F, angles[1] * 0.017453292F, angles[2] * 0.017453292F);
            class_5606 build = class_5606.method_32108();
            float side = splitJoint(name, bone, pivot, angles);
            if (side > 0.0f) {
                class_5606 lowerBuild = class_5606.method_32108();
                for (JsonElement element : class_3518.method_15292(bone, "cubes", new JsonArray())) {
                    JsonObject cube = element.getAsJsonObject();
                    float[] origin = vec(cube, "origin", 0.0f);
                    float[] size = vec(cube, "size", 0.0f);
                    JsonArray texture = class_3518.method_15261(cube, "uv");
                    Joints.splitBox(build, lowerBuild, texture.get(0).getAsInt(),
                            texture.get(1).getAsInt(),
                            origin[0] - pivot[0],
                            pivot[1] - origin[1] - size[1],
                            origin[2] - pivot[2],
                            size[0], size[2], side,
                            new class_5605(class_3518.method_15277(cube, "inflate", 0.0f)),
                            class_3518.method_15258(cube, "mirror", false));
                }
                // Children of split bones attach under the lower holder, never the upper one, so
                // the parent must already be in lowerHolders.
                class_5610 slot = parent == null ? data.method_32111() : (selfJoints.containsKey(parent) ? lowerHolders.get(parent) : holders.get(parent));
                class_5610 added_ = slot.method_32117(name, build, pose);
                holders.put(name, added_);
                // The lower segment is a child named bratavo_lower, moved `side` down the limb.
                // Later lookups depend on that exact name.
                lowerHolders.put(name, added_.method_32117("bratavo_lower", lowerBuild, class_5603.method_32090(0.0F, side, 0.0F)));
                selfJoints.put(name, side);
                // A split bone's cubes have already gone into the two builds, so the plain cube
                // loop below must not run for it.
                continue;
            }
            for (JsonElement element : class_3518.method_15292(bone, "cubes", new JsonArray())) {
                JsonObject cube = element.getAsJsonObject();
                float[] origin = vec(cube, "origin", 0.0f);
                float[] size = vec(cube, "size", 0.0f);
                JsonArray texture = class_3518.method_15261(cube, "uv");
                float grows = class_3518.method_15277(cube, "inflate", 0.0f);
                boolean mirrored = class_3518.method_15258(cube, "mirror", false);
                build.method_32101(texture.get(0).getAsInt(), texture.get(1).getAsInt()).method_32106(mirrored).method_32098(origin[0] - pivot[0], pivot[1] - origin[1] - size[1], origin[2] - pivot[2], size[0], size[1], size[2], new class_5605(grows));
            }
            class_5610 slot = parent == null ? data.method_32111() : (selfJoints.containsKey(parent) ? lowerHolders.get(parent) : holders.get(parent));
            holders.put(name, slot.method_32117(name, build, pose));
        }
        GeoModel model = new GeoModel(class_5607.method_32110(data, width, height).method_32109());
        // This walks the same parent-first order over the baked tree, so each bone's father part
        // is already in parts or lowers when the child is looked up.
        for (JsonObject bone : order) {
            String name = class_3518.method_15265(bone, "name");
            String parent = selfParents.get(name);
            class_630 father = parent == null ? model.root : (selfJoints.containsKey(parent) ? model.lowers.get(parent) : model.parts.get(parent));
            class_630 child = father.method_32086(name);
            model.parts.put(name, child);
            if (selfJoints.containsKey(name)) {
                model.lowers.put(name, child.method_32086("bratavo_lower"));
                model.joints.put(name, selfJoints.get(name));
            }
            if (parent != null) {
                model.parents.put(name, parent);
            }
            float[] pivot = selfPivots.get(name);
            // Pivots are stored Y-down against the height of 24, in the same units as the part
            // offsets. Example: pivot Y 12 is stored as 12.
            model.pivots.put(name, new float[]{pivot[0], 24.0f - pivot[1], pivot[2]});
            model.rest.put(name, child.method_32084());
            // A chain lists the parts from the topmost bone down to this one. It never includes
            // the model root. Split parents contribute their lower segment, so the chain matches
            // the real part nesting.
            List<class_630> chain = new ArrayList<>(parent == null ? List.of() : model.chains.get(parent));
            if (parent != null && selfJoints.containsKey(parent)) {
                chain.add(model.lowers.get(parent));
            }
            chain.add(child);
            model.chains.put(name, chain);
        }
        return model;
    }

    // The height at which a biped arm or leg is split, or 0 when it is not split. Only an unrotated limb whose
    // cubes are all 12 tall, box-UV mapped, unrotated and starting at the expected top is split.
    private static float splitJoint(String name, JsonObject bone, float[] pivot, float[] rotation) {
        boolean arm = name.equals("right_arm") || name.equals("left_arm");
        boolean leg = name.equals("right_leg") || name.equals("left_leg");
        if (!arm && !leg || rotation[0] != 0.0f || rotation[1] != 0.0f || rotation[2] != 0.0f) {
            return 0.0f;
        }
        JsonArray cubes = class_3518.method_15292(bone, "cubes", new JsonArray());
        if (cubes.isEmpty()) {
            return 0.0f;
        }
        for (JsonElement element : cubes) {
            JsonObject cube = element.getAsJsonObject();
            float[] origin = vec(cube, "origin", 0.0f);
            float[] size = vec(cube, "size", 0.0f);
            // An arm cube must start 2 above the pivot and a leg cube at the pivot, within 0.01.
            // Any cube that fails this, is not 12 tall, lacks an array uv, or has its own rotation
            // leaves the limb whole.
            float top = pivot[1] - origin[1] - size[1];
            boolean tall = size[1] == 12.0f;
            boolean faces = cube.has("uv") && cube.get("uv").isJsonArray() && !cube.has("rotation");
            float lifted = arm ? -2.0f : 0.0f;
            boolean resting = !(Math.abs(top - lifted) > 0.01f);
            if (!tall || !faces || !resting) {
                return 0.0f;
            }
        }
        // The upper segment is 4 tall for arms and 6 tall for legs. The rest goes to the lower
        // segment.
        return arm ? 4.0f : 6.0f;
    }

    /**
     * The lower segment of a split arm or leg.
     *
     * @param bone the split bone, {@code right_arm} and the rest
     */
    public class_630 lower(String bone) {
        // Returns null when the limb was not split.
        return lowers.get(bone);
    }

    /**
     * The model part an elbow or knee keyframe rotates, the lower segment of the split arm or leg.
     *
     * @param bone a joint bone name
     */
    public class_630 jointPart(String bone) {
        switch (bone) {
            case "right_elbow" -> {
                return lowers.get("right_arm");
            }
            case "left_elbow" -> {
                return lowers.get("left_arm");
            }
            case "right_knee" -> {
                return lowers.get("right_leg");
            }
            case "left_knee" -> {
                return lowers.get("left_leg");
            }
            // Any other name, or a limb that was not split, gives null.
            default -> {
                return null;
            }
        }
    }

    /**
     * The rest pose of a split joint, a translation by the split height with no rotation.
     */
    public class_5603 jointRest(String bone) {
        String limb = switch (bone) {
            case "right_elbow" -> "right_arm";
            case "left_elbow" -> "left_arm";
            case "right_knee" -> "right_leg";
            case "left_knee" -> "left_leg";
            default -> null;
        };
        Float split = limb == null ? null : joints.get(limb);
        // A name that is not a joint, or a limb that was not split, falls back to field_27701.
        return split == null ? class_5603.field_27701 : class_5603.method_32090(0.0F, split, 0.0F);
    }

    private static float[] vec(JsonObject json, String key, float fallback) {
        if (!json.has(key)) {
            return new float[]{fallback, fallback, fallback};
        }
        JsonArray array = json.getAsJsonArray(key);
        return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }

    public boolean has(String bone) {
        return parts.containsKey(bone);
    }

    public class_630 part(String bone) {
        return parts.get(bone);
    }

    public Iterable<String> bones() {
        return parts.keySet();
    }

    public class_5603 rest(String bone) {
        return rest.get(bone);
    }

    /**
     * Returns every bone to the rest pose and shows it.
     */
    public void reset() {
        // Lower segments are not in parts, so they are handled in the loop below.
        for (Map.Entry<String, class_630> entry : parts.entrySet()) {
            class_630 part = entry.getValue();
            part.method_32085(rest.get(entry.getKey()));
            part.field_37938 = 1.0f;
            part.field_37939 = 1.0f;
            part.field_37940 = 1.0f;
            part.field_3665 = true;
        }
        for (class_630 lower : lowers.values()) {
            lower.method_41923();
        }
    }

    /**
     * Writes the bone's current transform chain into a matrix, positions in blocks and rotations applied Z then Y
     * then X.
     *
     * @param bone the bone
     * @param out  the matrix overwritten
     */
    public void matrix(String bone, Matrix4f out) {
        // An unknown bone has no chain, so the loop below throws.
        out.identity();
        for (class_630 part : chains.get(bone)) {
            // Part offsets are in model units. Dividing by 16 gives blocks.
            out.translate(part.field_3657 / 16.0f, part.field_3656 / 16.0f, part.field_3655 / 16.0f);
            // The rotation is skipped when all three angles are zero. The ZYX call takes Z, Y, X
            // in that order.
            if (part.field_3654 != 0.0f || part.field_3675 != 0.0f || part.field_3674 != 0.0f) {
                out.rotate(new Quaternionf().rotationZYX(part.field_3674, part.field_3675, part.field_3654));
            }
        }
    }

    /**
     * The same chain down to a bone, built from the rest poses.
     *
     * @param bone the bone
     * @param out  the matrix overwritten
     */
    public void restMatrix(String bone, Matrix4f out) {
        String parent = parents.get(bone);
        if (parent != null) {
            // The rest chain has no lower parts, so a split parent adds its split height here as a
            // plain translation. The lower segment's live rotation is never used in this method.
            restMatrix(parent, out);
            Float split = joints.get(parent);
            if (split != null) {
                out.translate(0.0f, split / 16.0f, 0.0f);
            }
        } else {
            out.identity();
        }
        class_5603 transform = rest.get(bone);
        out.translate(transform.field_27702 / 16.0f, transform.field_27703 / 16.0f, transform.field_27704 / 16.0f);
        if (transform.field_27705 != 0.0f || transform.field_27706 != 0.0f || transform.field_27707 != 0.0f) {
            out.rotate(new Quaternionf().rotationZYX(transform.field_27707, transform.field_27706, transform.field_27705));
        }
    }

    /**
     * The bone's pivot in model units with Y pointing down.
     *
     * @param bone the bone
     */
    public float[] pivot(String bone) {
        return pivots.get(bone);
    }

    /**
     * Applies the bone's chain of transforms to the stack, moves back by its pivot, and flips the frame around.
     *
     * @param stack the pose stack
     * @param bone  the bone
     */
    public void toBoneInModelSpace(class_4587 stack, String bone) {
        // The stack is not pushed here, so the caller must push and pop around this call. An
        // unknown bone throws.
        for (class_630 part : chains.get(bone)) {
            part.method_22703(stack);
        }
        float[] pivot = pivots.get(bone);
        // The stored pivot is already Y-down, so this undoes the chain's offset back to the bone's
        // pivot.
        stack.method_46416(-pivot[0] / 16.0f, -pivot[1] / 16.0f, -pivot[2] / 16.0f);
        stack.method_46416(0.0f, 1.501f, 0.0f);
        stack.method_22905(-1.0f, -1.0f, 1.0f);
    }

    /**
     * Draws a bone under its ancestors' current transforms, showing it for the draw even if hidden and putting its
     * visibility and the stack back afterwards.
     *
     * @param bone   the bone
     * @param stack  the pose stack
     * @param buffer the consumer the part draws with
     */
    public void renderBone(String bone, class_4587 stack, class_4588 buffer, int light, int overlay, int colour) {
        List<class_630> chain = chains.get(bone);
        // An unknown bone draws nothing instead of throwing.
        if (chain == null || chain.isEmpty()) {
            return;
        }
        stack.method_22903();
        // Only the ancestors are applied here, because the last part applies its own transform
        // when it draws.
        for (int i = 0; i < chain.size() - 1; i++) {
            chain.get(i).method_22703(stack);
        }
        class_630 part = chain.get(chain.size() - 1);
        boolean shown = part.field_3665;
        part.field_3665 = true;
        part.method_22699(stack, buffer, light, overlay, colour);
        // The visibility flag is restored so that a hidden bone stays hidden for other draws.
        part.field_3665 = shown;
        stack.method_22909();
    }

}
