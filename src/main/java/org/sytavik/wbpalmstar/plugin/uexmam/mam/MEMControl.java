package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Lets the process's heap grow further before the camera's large pictures are decoded.
 */
public class MEMControl {

	/**
	 * The share of the heap the runtime aims to keep in use before it grows the heap.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	public static void setProcessInLargeHeap(Context context) {
		try {
			// Reached by reflection because VMRuntime is not in the public SDK.
			Class<?> vmRuntime = Class.forName("dalvik.system.VMRuntime");
			Object runtime = vmRuntime.getMethod("getRuntime").invoke(null);
			Method setUtilization = vmRuntime.getMethod("setTargetHeapUtilization", float.class);
			setUtilization.invoke(runtime, TARGET_HEAP_UTILIZATION);
		} catch (Throwable e) {
			// The runtime has no such call (newer systems): its heap is already sized by the manifest.
		}
	}
}
