package com.bratavo.client.mask;

import com.bratavo.BrataVo;
import com.bratavo.client.geo.GeoModel;
import com.bratavo.entity.GhoulEntity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * The mask models, loaded from their {@code .geo.json} files and drawn with
 * each mask's own texture.
 */
@Environment(EnvType.CLIENT)
public final class MaskCubes {

	/**
	 * Both maps are keyed by mask name and filled together, one entry per name in
	 * GhoulEntity.MASKS.
	 */
	private final Map<String, GeoModel> models = new HashMap<>();
	private final Map<String, class_2960> skins = new HashMap<>();

	/**
	 * Reads every mask file through the client's resource manager on construction, so it must not
	 * be created before that manager exists.
	 */
	public MaskCubes() {
		class_3300 resources = class_310.method_1551().method_1478();
		for (String name : GhoulEntity.MASKS) {
			models.put(name, GeoModel.load(resources, BrataVo.id("geo/entity/" + name + ".geo.json")));
			skins.put(name, BrataVo.id("textures/entity/mask/" + name + ".png"));
		}
	}

	/** Draws one mask onto whatever bone the stack already addresses. */
	public void draw(String name, class_4587 pose, class_4597 buffers, int light, int overlay) {
		GeoModel model = models.get(name);
		// Names outside MASKS draw nothing. So does a name whose loaded model is null.
		if (model == null)
			return;
		// skins has the same keys as models, so a found model always has its texture here.
		model.root.method_22698(pose, buffers.getBuffer(class_1921.method_23578(skins.get(name))),
				light, overlay);
	}
}
