// The level saved as the game saves it on quitting (its generated chunks, block states, block entities, entities and saved data to NBT) and read back into a new level; in memory, for the stand-in host; not the game's code.
package standin;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

final class LevelSave {
    private LevelSave() {}

    static class_2487 write(class_3218 level) {
        class_2499 blocks = new class_2499(), blockEntities = new class_2499(), entities = new class_2499();
        level.forEachBlock((pos, state) -> {
            class_2487 block = class_2512.method_10686(state);
            block.method_10566("Pos", class_2512.method_10692(pos));
            blocks.add(block);
        });
        for (class_2586 be : level.blockEntities()) {
            class_2487 data = be.method_38242(level.method_30349());
            data.method_10566("Pos", class_2512.method_10692(be.method_11016()));
            blockEntities.add(data);
        }
        for (class_1297 entity : level.allEntities()) {
            if (entity instanceof class_3222) continue; // players are saved on their own
            class_2487 data = entity.method_5647(new class_2487());
            data.method_10582("id", class_7923.field_41177.method_10221(entity.method_5864()).toString());
            entities.add(data);
        }
        class_2487 save = new class_2487();
        save.method_10566("blocks", blocks);
        save.method_10566("block_entities", blockEntities);
        save.method_10566("entities", entities);
        save.method_10566("data", level.method_17983().save(level.method_30349()));
        save.method_10544("Time", level.method_8510());
        save.method_10544("DayTime", level.method_8532());
        class_2499 chunks = new class_2499();
        for (long chunk : level.method_14178().generatedChunks()) {
            class_2487 at = new class_2487();
            at.method_10569("x", (int) chunk);
            at.method_10569("z", (int) (chunk >>> 32));
            chunks.add(at);
        }
        save.method_10566("chunks", chunks);
        return save;
    }

    static void read(class_3218 level, class_2487 save) {
        level.method_17983().load((class_2487) save.method_10580("data"), level.method_30349());
        level.setGameTime(save.method_10537("Time"));
        level.method_29199(save.method_10537("DayTime"));
        for (class_2520 tag : save.method_10554("chunks", 10)) {
            class_2487 at = (class_2487) tag;
            level.method_14178().loadChunk(class_1923.method_8331(at.method_10550("x"), at.method_10550("z")));
        }
        for (class_2520 tag : save.method_10554("blocks", 10)) {
            class_2487 block = (class_2487) tag;
            // Blocks go back one at a time through the level's block-setting call, whereas the
            // game restores whole chunk sections from their saved data without placing each block.
            class_2512.method_10691(block, "Pos").ifPresent(pos -> level.method_8652(pos, class_2512.readState(block), 2 | 16));
        }
        for (class_2520 tag : save.method_10554("block_entities", 10)) {
            class_2487 data = (class_2487) tag;
            // Saved data is read into whatever block entity already stands at the position after
            // the blocks are placed, and the entry is skipped if none does; the game instead
            // builds each block entity anew from its saved data.
            class_2512.method_10691(data, "Pos").map(level::method_8321).ifPresent(be -> be.method_58690(data, level.method_30349()));
        }
        for (class_2520 tag : save.method_10554("entities", 10)) {
            class_2487 data = (class_2487) tag;
            class_1299<?> type = class_7923.field_41177.method_10223(class_2960.method_12829(data.method_10558("id")));
            class_1297 entity = type == null ? null : type.method_5883(level);
            if (entity == null) continue;
            entity.method_5651(data);
            level.method_8649(entity);
        }
    }
}
