package com.selteza.mparivahan.shobhitwork.activity;

/**
 * The service choice opened again for an application that already has services: the same screen
 * as {@link SelectServicesActivity}, which ticks the codes the intent names ("taken_services_purpose_code",
 * "only_selected_service").
 */
public class Reselected_Service extends SelectServicesActivity {
}
