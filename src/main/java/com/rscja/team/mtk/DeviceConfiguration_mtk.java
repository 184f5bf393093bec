package com.rscja.team.mtk;

/**
 * Facts of an mtk scanner device.
 */
public class DeviceConfiguration_mtk {
    /** Whether the decoders load the engine's native libraries; true on a device. */
    public static boolean isLoadLibrary = true;
}
