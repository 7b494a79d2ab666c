package com.selteza.mparivahan.c;

import com.selteza.mparivahan.model.RcInfo;

/** Told the vehicle found by an RC look-up. */
public interface VehicleInfoListener {
    void onVehicleInfo(RcInfo info);
}
