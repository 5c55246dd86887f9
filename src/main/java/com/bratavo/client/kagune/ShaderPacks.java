package com.bratavo.client.kagune;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Optional integration with Iris shader packs.
 *
 * <p>Iris is not a compile-time dependency: every call goes through reflection on a
 * {@code Class.forName}'d handle, and when Iris is absent every query returns its
 * inert answer.
 *
 * <p>Modes:
 * <ul>
 *   <li>{@code -Dbratavo.plain}: {@link #active()} always answers {@code true} and
 *       {@link #shadowPass()} always answers {@code false}.</li>
 *   <li>{@code -Dbratavo.fancy}: {@link #active()} follows whether a shader pack is
 *       in use.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class ShaderPacks {
	private static final boolean FORCED = Boolean.getBoolean("bratavo.plain");
	private static final boolean FANCY = Boolean.getBoolean("bratavo.fancy");

	/**
	 * Lookup state. It is filled on the first ask and never retried, so a failed lookup leaves api
	 * null for the life of the class.
	 */
	private static boolean looked;
	private static Object api;
	private static Method inUse;
	private static Method shadowPass;

	private ShaderPacks() {}

	/** True when {@code -Dbratavo.fancy} is set. */
	public static boolean fancy() {
		return FANCY;
	}

	/**
	 * True unless fancy mode is on and no shader pack is in use; plain mode forces
	 * {@code true}.
	 */
	public static boolean active() {
		// Without fancy mode this never touches Iris, and plain mode only changes the answer when
		// fancy is also set.
		return !FANCY || FORCED || ask(true);
	}

	/**
	 * True while Iris is rendering a shader pack's shadow pass. Always {@code false}
	 * in plain mode or without Iris.
	 */
	public static boolean shadowPass() {
		return !FORCED && ask(false);
	}

	private static boolean ask(boolean packInUse) {
		if (!looked) {
			// Set before the lookup so that a throw inside it is not retried on later calls.
			looked = true;
			try {
				// Looked up reflectively so that a missing Iris never breaks class loading.
				Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
				api = type.getMethod("getInstance").invoke(null);
				inUse = type.getMethod("isShaderPackInUse");
				shadowPass = type.getMethod("isRenderingShadowPass");
			} catch (ReflectiveOperationException | LinkageError e) {
				// Any step failing, even after getInstance succeeded, falls back to the inert
				// answer.
				api = null;
			}
		}
		if (api == null) return false;
		try {
			// A null result fails the unboxing, and the RuntimeException catch turns that into
			// false.
			return (Boolean) (packInUse ? inUse : shadowPass).invoke(api);
		} catch (ReflectiveOperationException | RuntimeException e) {
			return false;
		}
	}

	/** Registers Iris's simple PBR loader for the given texture class, if Iris is present. */
	public static void pbrMaps(Class<?> texture) {
		try {
			Class<?> registry = Class.forName("net.irisshaders.iris.pbr.loader.PBRTextureLoaderRegistry");
			Object instance = registry.getField("INSTANCE").get(null);
			Object loader = Class.forName("net.irisshaders.iris.pbr.loader.SimplePBRLoader").getConstructor().newInstance();
			// Matched by name and parameter count because the parameter types are not visible at
			// compile time. Only the first match is called, and the lookups are repeated on every
			// call.
			for (Method method : registry.getMethods()) {
				if (method.getName().equals("register") && method.getParameterCount() == 2) {
					method.invoke(instance, texture, loader);
					return;
				}
			}
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			// Iris absent or incompatible: leave PBR maps unregistered.
		}
	}
}
