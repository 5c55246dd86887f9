/*
 * Turns a blow from a live Yamori GhoulEntity into a one-time capture instead of a killing hit.
 * spares tags the player, leaves them weakened under timed effects, makes Jason and nearby ghouls
 * spare them, signals the client, and schedules wake after MOVE_AT ticks. wake seats the player on
 * Jason's chair, pulls strayed guards back, places Jason facing the chair, and keeps re-seating
 * the player until BOUND ticks pass.
 */
package com.bratavo.ghoul;

import com.bratavo.entity.GhoulEntity;
import com.bratavo.entity.SeatEntity;
import com.bratavo.network.CapturePayload;
import com.bratavo.util.Tasks;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2510;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Плен у Джейсона: вместо смертельного удара игрок один раз приходит в себя привязанным к стулу.
 */
public final class Capture {
	/**
	 * Used both as the length of one effect and as the value sent in CapturePayload, so the
	 * client's timing matches the server's.
	 */
	public static final int DARK = 70;
	private static final int MOVE_AT = 20;
	private static final int BOUND = 100;
	private static final int ESCAPE = 1200;

	/**
	 * Once this tag is on the player, spares returns false for every later hit, which makes the
	 * capture happen only once.
	 */
	private static final String TAKEN = "bratavo.taken_by_jason";

	private Capture() {
	}

	/** Спасает ли Джейсон игрока в этот удар, не дав умереть. Срабатывает один раз. */
	public static boolean spares(class_3222 player, class_1282 source) {
			// Any other attacker, or a dead or non-Yamori Jason, returns false so the hit is
			// handled normally.
			if (!(source.method_5529() instanceof GhoulEntity jason) || !jason.isYamori() || !jason.method_5805()) {
				return false;
			}

			if (player.method_5752().contains(TAKEN)) {
				return false;
			}

			GhoulData data = Kagune.data(player);
			// The tag is added before anything is scheduled, so a second hit during the MOVE_AT
			// delay is not spared again.
			player.method_5780(TAKEN);
			data.setCapturedAt(player.method_37908().method_8510());
			player.method_6033(1);
			// The effects last 170 to 270 ticks, longer than MOVE_AT, so they are still active
			// when the player wakes on the chair.
			player.method_6092(new class_1293(class_1294.field_5907, 170, 4, false, false));
			player.method_6092(new class_1293(class_1294.field_5919, DARK, 0, false, false));
			player.method_6092(new class_1293(class_1294.field_5909, 170, 6, false, false));
			player.method_6092(new class_1293(class_1294.field_5911, 270, 1, false, false));

			if (data.isKaguneActive()) {
				Kagune.retract(player, false);
			}

			// Jason spares the player for ESCAPE ticks, while other ghouls within 40 blocks spare
			// them for only 270.
			jason.spare(player, ESCAPE);

			for (GhoulEntity guard : player.method_51469().method_8390(GhoulEntity.class,
					player.method_5829().method_1014(40), g -> g != jason && g.method_5805())) {
				guard.spare(player, 270);
			}

			ServerPlayNetworking.send(player, new CapturePayload(DARK));
			class_3218 level = player.method_51469();
			level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
					class_3417.field_15115, class_3419.field_15248, 1F, 0.6F);
			// wake runs later, so it checks again that both are alive and in the same world.
			Tasks.later(level, MOVE_AT, () -> wake(player, jason));
			return true;
		}

	private static void wake(class_3222 player, GhoulEntity jason) {
			if (!player.method_5805() || !jason.method_5805() || player.method_37908() != jason.method_37908()) {
				return;
			}
			class_3218 level = player.method_51469();
			class_2338 chair = jason.seat();
			if (chair == null) {
				chair = player.method_24515();
			}

			// Взгляд сидящего — от спинки стула, а без стула — куда игрок уже смотрел.
			class_243 front = class_243.method_1030(0,
					level.method_8320(chair).method_28498(class_2510.field_11571)
							? level.method_8320(chair).method_11654(class_2510.field_11571).method_10153().method_10144()
							: player.method_36454());
			// Converts the facing vector back into a yaw. For example, a front of (0,0,1) gives
			// atan2(0,1) = 0°, and (-1,0,0) gives 90°.
			float turn = (float) Math.toDegrees(Math.atan2(-front.field_1352, front.field_1350));

			player.method_5848();
			player.method_14251(level, chair.method_10263() + 0.5, chair.method_10264(), chair.method_10260() + 0.5, turn, 0);
			SeatEntity.sit(level, chair, player);

			// Охрану, ушедшую далеко от поста, возвращают на место.
			for (GhoulEntity guard : level.method_8390(GhoulEntity.class,
					jason.method_5829().method_1014(40), g -> g != jason && g.method_5805())) {
				class_2338 post = guard.post();
				// This is a squared distance, so 25 means guards more than 5 blocks from the chair
				// are sent back to their post.
				if (post != null && post.method_10262(chair) > 25) {
					guard.method_5859(post.method_10263() + 0.5, post.method_10264(), post.method_10260() + 0.5);
				}
			}

			// Джейсон встаёт перед стулом лицом к игроку.
			class_243 there = class_243.method_24955(chair).method_1019(front.method_1021(3.6));
			jason.method_5859(there.field_1352, there.field_1351, there.field_1350);
			// Adding 180° turns Jason back toward the chair he stands 3.6 blocks in front of.
			jason.method_36456(turn + 180);
			jason.method_5847(turn + 180);
			jason.method_5636(turn + 180);

			class_243 away = class_243.method_24955(chair).method_1019(front.method_1021(6));
			jason.walkAway(player, away, 38, BOUND + 110);

			// Пока связан, вставший игрок возвращается на стул.
			class_2338 seat = chair;
			// The task ends by returning true once the player dies, changes world, or its age
			// passes BOUND. Until then it returns false and re-seats a player who has left the
			// seat.
			Tasks.schedule(level, (l, age) -> {
					if (!player.method_5805() || player.method_37908() != l || age > BOUND) {
						return true;
					}
					if (!player.method_5765()) {
						player.method_14251(l, seat.method_10263() + 0.5, seat.method_10264(), seat.method_10260() + 0.5,
								player.method_36454(), player.method_36455());
						SeatEntity.sit(l, seat, player);
					}
					return false;
			});

			Tasks.later(level, 50,
					() -> player.method_7353(class_2561.method_43471("message.bratavo.capture.jason").method_27695(class_124.field_1079, class_124.field_1056), false));
	}
}
