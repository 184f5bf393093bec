package com.rscja.team.qcom;

/**
 * Facts of a qcom scanner device.
 */
public class DeviceConfiguration_qcom {
    /** Whether the decoders load the engine's native libraries; true on a device. */
    public static boolean isLoadLibrary = true;
}
