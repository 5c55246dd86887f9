// Stand-in for Minecraft's class_2741 (the shared block-state properties), written from this mod's calls so the mod builds and runs here; not Minecraft's code.
package net.minecraft;

/**
 * Holds the shared property objects, so each block using one of them refers to the same instance.
 */
public final class class_2741 {
    private class_2741() {
    }

    public static final class_2754<class_2350> field_12481 = class_2754.of("facing", class_2350.class,
            d -> d.method_10166() != class_2350.class_2351.field_11052);
    public static final class_2754<class_2350> field_12525 = class_2754.method_11850("facing", class_2350.class);
    public static final class_2754<class_2350.class_2351> field_12496 = class_2754.method_11850("axis", class_2350.class_2351.class);
    public static final class_2754<class_2771> field_12485 = class_2754.method_11850("type", class_2771.class);
    public static final class_2754<class_2756> field_12533 = class_2754.method_11850("half", class_2756.class);
    public static final class_2754<class_2738> field_12555 = class_2754.method_11850("face", class_2738.class);
    public static final class_2746 field_16561 = class_2746.method_11825("hanging");
    public static final class_2746 field_12537 = class_2746.method_11825("open");
    public static final class_2746 field_12548 = class_2746.method_11825("lit");
    public static final class_2758 field_12532 = class_2758.method_11867("rotation", 0, 15);
    public static final class_2758 field_12513 = class_2758.method_11867("level", 1, 3);
    public static final class_2758 field_12549 = class_2758.method_11867("stage", 0, 1);
    public static final class_2758 field_27220 = class_2758.method_11867("candles", 1, 4);

    /**
     * These are package-private here, while Minecraft declares them public like the fields above.
     */
    static final class_2746 PERSISTENT = class_2746.method_11825("persistent");
    static final class_2758 DISTANCE_1_7 = class_2758.method_11867("distance", 1, 7);
    static final class_2754<class_2760> BLOCK_HALF = class_2754.method_11850("half", class_2760.class);
    static final class_2754<class_2778> STAIR_SHAPE = class_2754.method_11850("shape", class_2778.class);
    static final class_2754<class_2750> DOOR_HINGE = class_2754.method_11850("hinge", class_2750.class);
    static final class_2746 POWERED = class_2746.method_11825("powered");
    static final class_2746 UP = class_2746.method_11825("up");
    static final class_2746 NORTH = class_2746.method_11825("north");
    static final class_2746 EAST = class_2746.method_11825("east");
    static final class_2746 SOUTH = class_2746.method_11825("south");
    static final class_2746 WEST = class_2746.method_11825("west");
    static final class_2754<class_4778> EAST_WALL_SHAPE = class_2754.method_11850("east", class_4778.class);
    static final class_2754<class_4778> NORTH_WALL_SHAPE = class_2754.method_11850("north", class_4778.class);
    static final class_2754<class_4778> SOUTH_WALL_SHAPE = class_2754.method_11850("south", class_4778.class);
    static final class_2754<class_4778> WEST_WALL_SHAPE = class_2754.method_11850("west", class_4778.class);
    static final class_2754<class_2742> BED_PART = class_2754.method_11850("part", class_2742.class);
    static final class_2746 OCCUPIED = class_2746.method_11825("occupied");
    static final class_2746 HAS_BOOK = class_2746.method_11825("has_book");
    static final class_2754<class_3867> ATTACHMENT = class_2754.method_11850("attachment", class_3867.class);
    static final class_2758 FLOWER_AMOUNT = class_2758.method_11867("flower_amount", 1, 4);
}
