/*
 * Exposes static methods that forward to DevShots through method handles bound once in the static
 * initializer. Binding happens only when the bratavo.devshots system property is true. If the
 * property is off or the class is absent, every handle stays null, init does nothing and the
 * getters return false or 0f. Failures from a bound handle are rethrown unchecked through
 * propagate.
 */
package com.bratavo.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Dev-only bridge to {@code com.bratavo.client.dev.DevShots}. The class is resolved
 * reflectively, so builds without it quietly get no-ops. Gated on {@code -Dbratavo.devshots}.
 */
@Environment(EnvType.CLIENT)
public final class DevBridge {

	private static final String DEV_SHOTS_CLASS = "com.bratavo.client.dev.DevShots";
	/**
	 * Read once at class load, so setting the property later has no effect.
	 */
	private static final boolean ACTIVE = Boolean.getBoolean("bratavo.devshots");

	private static final MethodHandle INIT;
	private static final MethodHandle ENABLED;
	private static final MethodHandle ORBITING;
	private static final MethodHandle ORBIT_YAW;
	private static final MethodHandle ORBIT_PITCH;
	private static final MethodHandle ORBIT_DISTANCE;
	private static final MethodHandle ORBIT_LOOK;

	static {
		MethodHandle init = null, enabled = null, orbiting = null;
		MethodHandle yaw = null, pitch = null, distance = null, look = null;
		if (ACTIVE) {
			try {
				Class<?> cls = Class.forName(DEV_SHOTS_CLASS);
				// publicLookup resolves only public members, so DevShots and these methods must be
				// public and static with exactly these signatures.
				MethodHandles.Lookup lookup = MethodHandles.publicLookup();
				init = lookup.findStatic(cls, "init", MethodType.methodType(void.class));
				enabled = lookup.findStatic(cls, "enabled", MethodType.methodType(boolean.class));
				orbiting = lookup.findStatic(cls, "orbiting", MethodType.methodType(boolean.class));
				yaw = lookup.findStatic(cls, "orbitYaw", MethodType.methodType(float.class));
				pitch = lookup.findStatic(cls, "orbitPitch", MethodType.methodType(float.class));
				distance = lookup.findStatic(cls, "orbitDistance", MethodType.methodType(float.class));
				look = lookup.findStatic(cls, "orbitLook", MethodType.methodType(float.class));
			} catch (ClassNotFoundException ignored) {
				// DevShots is not on the classpath
			} catch (ReflectiveOperationException e) {
				// A class that is present but has a missing or mismatched method fails here,
				// inside static initialization. The first use of DevBridge then throws instead of
				// falling back to no-ops.
				throw new IllegalStateException("Failed to bind DevShots bridge", e);
			}
		}
		INIT = init; ENABLED = enabled; ORBITING = orbiting;
		ORBIT_YAW = yaw; ORBIT_PITCH = pitch; ORBIT_DISTANCE = distance; ORBIT_LOOK = look;
	}

	private DevBridge() {}

	public static void init() {
		if (INIT == null) return;
		try {
			INIT.invokeExact();
		} catch (Throwable t) {
			throw propagate(t);
		}
	}

	/** Mirrors {@code DevShots.enabled()}; false when DevShots is not available. */
	public static boolean enabled() {
		return invokeBoolean(ENABLED);
	}

	public static boolean orbiting() {
		return invokeBoolean(ORBITING);
	}

	public static float orbitYaw() {
		return invokeFloat(ORBIT_YAW);
	}

	public static float orbitPitch() {
		return invokeFloat(ORBIT_PITCH);
	}

	public static float orbitDistance() {
		return invokeFloat(ORBIT_DISTANCE);
	}

	public static float orbitLook() {
		return invokeFloat(ORBIT_LOOK);
	}

	private static boolean invokeBoolean(MethodHandle handle) {
		if (handle == null) return false;
		try {
			// invokeExact needs the cast to match the handle's return type exactly; casting to
			// Boolean or any other type throws WrongMethodTypeException.
			return (boolean) handle.invokeExact();
		} catch (Throwable t) {
			throw propagate(t);
		}
	}

	private static float invokeFloat(MethodHandle handle) {
		if (handle == null) return 0f;
		try {
			return (float) handle.invokeExact();
		} catch (Throwable t) {
			throw propagate(t);
		}
	}

	/** invokeExact throws Throwable: errors are rethrown, runtime exceptions pass, the rest is wrapped. */
	private static RuntimeException propagate(Throwable t) {
		// Runtime exceptions are returned so callers can write throw propagate(t) and satisfy the
		// compiler. Errors are thrown from here directly, and checked exceptions are wrapped.
		if (t instanceof RuntimeException re) return re;
		if (t instanceof Error err) throw err;
		return new IllegalStateException(t);
	}
}
