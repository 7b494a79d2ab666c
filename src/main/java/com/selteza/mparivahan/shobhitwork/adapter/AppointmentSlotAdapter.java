/*
 * Shows each booked appointment as a row, with date and time slot on the first line and counter
 * and service name on the second.
 */
package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;

import com.selteza.mparivahan.shobhitwork.model.AppointmentSlot;

import java.util.ArrayList;

/** The booked appointment on the slip: date and time slot, counter and service. */
public class AppointmentSlotAdapter extends RowAdapter<AppointmentSlot> {

    public AppointmentSlotAdapter(Context context, ArrayList<AppointmentSlot> slots) {
        super(slots);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AppointmentSlot slot = items.get(position);
        // The parts are joined with two spaces; a getter that returns null shows as "null".
        holder.show(slot.getAppointmentDate() + "  " + slot.getTimeSlot(), slot.getCounter() + "  " + slot.getServiceName());
    }
}
