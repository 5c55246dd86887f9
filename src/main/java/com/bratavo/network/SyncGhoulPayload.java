/*
 * Copies one player's GhoulData into a flat 25-field record and serializes it by hand for the
 * server-to-client sync. of reads each value from GhoulData and turns the species and kagune enums
 * into ordinals. The codec writes the fields in declaration order and the decoder reads them back
 * in the same order. The client therefore receives plain ints, floats, longs and booleans rather
 * than a GhoulData.
 */
package com.bratavo.network;

import com.bratavo.BrataVo;
import com.bratavo.ghoul.GhoulData;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Server → client: the full ghoul record for one player. */
public record SyncGhoulPayload(
        int species, int kagune, int level, int xp, float rc, int fleshEaten,
        boolean kaguneActive, long exhaustedUntil, int heat, int maskHeat,
        int kakuja, boolean kakujaActive, int ccgKills, boolean ccgMember, boolean anteikuWorker,
        int anteikuServed, long shadowUntil, long squadAt, int squadLead, int squadSize,
        float stability, boolean cannibal, int stageFloor, boolean kakujaIncomplete,
        int nishikiHint) implements class_8710 {

    public static final class_8710.class_9154<SyncGhoulPayload> TYPE =
            new class_8710.class_9154<>(BrataVo.id("sync_ghoul"));

    /**
     * Encoder and decoder must agree exactly. Each field uses the codec for its type: field_48550
     * for ints, field_48552 for floats, field_48547 for booleans and field_48551 for longs. Any
     * change in order or type shifts every later field. The decoder depends on Java evaluating
     * constructor arguments left to right, so each decode call consumes the next field in
     * sequence.
     */
    public static final class_9139<ByteBuf, SyncGhoulPayload> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, p) -> {
                        class_9135.field_48550.encode(buf, p.species);
                        class_9135.field_48550.encode(buf, p.kagune);
                        class_9135.field_48550.encode(buf, p.level);
                        class_9135.field_48550.encode(buf, p.xp);
                        class_9135.field_48552.encode(buf, p.rc);
                        class_9135.field_48550.encode(buf, p.fleshEaten);
                        class_9135.field_48547.encode(buf, p.kaguneActive);
                        class_9135.field_48551.encode(buf, p.exhaustedUntil);
                        class_9135.field_48550.encode(buf, p.heat);
                        class_9135.field_48550.encode(buf, p.maskHeat);
                        class_9135.field_48550.encode(buf, p.kakuja);
                        class_9135.field_48547.encode(buf, p.kakujaActive);
                        class_9135.field_48550.encode(buf, p.ccgKills);
                        class_9135.field_48547.encode(buf, p.ccgMember);
                        class_9135.field_48547.encode(buf, p.anteikuWorker);
                        class_9135.field_48550.encode(buf, p.anteikuServed);
                        class_9135.field_48551.encode(buf, p.shadowUntil);
                        class_9135.field_48551.encode(buf, p.squadAt);
                        // sent shifted by one; the decoder subtracts it again
                        class_9135.field_48550.encode(buf, p.squadLead() + 1);
                        class_9135.field_48550.encode(buf, p.squadSize);
                        class_9135.field_48552.encode(buf, p.stability);
                        class_9135.field_48547.encode(buf, p.cannibal);
                        class_9135.field_48550.encode(buf, p.stageFloor);
                        class_9135.field_48547.encode(buf, p.kakujaIncomplete);
                        class_9135.field_48550.encode(buf, p.nishikiHint);
                    },
                    buf -> new SyncGhoulPayload(
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48552.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48547.decode(buf),
                            class_9135.field_48551.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48547.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48547.decode(buf),
                            class_9135.field_48547.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48551.decode(buf),
                            class_9135.field_48551.decode(buf),
                            class_9135.field_48550.decode(buf) - 1,
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48552.decode(buf),
                            class_9135.field_48547.decode(buf),
                            class_9135.field_48550.decode(buf),
                            class_9135.field_48547.decode(buf),
                            class_9135.field_48550.decode(buf)));

    /**
     * Takes a snapshot of the current GhoulData values. Species and kind travel as enum ordinals,
     * so reordering either enum's constants changes which constant a sent number stands for.
     */
    public static SyncGhoulPayload of(GhoulData g) {
        return new SyncGhoulPayload(
                g.getSpecies().ordinal(), g.getKind().ordinal(), g.getLevel(),
                g.getXp(), g.getRc(), g.getFleshEaten(), g.isKaguneActive(),
                g.getExhaustedUntil(), g.getHeat(), g.getMaskHeat(),
                g.getKakuja(), g.isKakujaActive(), g.getCcgKills(), g.isCcgMember(), g.isAnteikuWorker(),
                g.getAnteikuServed(), g.getShadowUntil(), g.getSquadAt(),
                g.getSquadLead(), g.getSquadSize(), g.getStability(), g.isCannibal(), g.getStageFloor(),
                g.isKakujaIncomplete(), g.getNishikiHint());
    }

    /**
     * Returns the shared TYPE, which ties this record to its "sync_ghoul" registration.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
