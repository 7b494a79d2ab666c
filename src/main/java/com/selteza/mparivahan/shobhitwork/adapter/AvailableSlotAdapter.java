package com.selteza.mparivahan.shobhitwork.adapter;

import android.content.Context;

import com.selteza.mparivahan.shobhitwork.model.AvailableSlot;

import java.util.ArrayList;

/** The free slots of a day: time, service, and seats free of the total. */
public class AvailableSlotAdapter extends RowAdapter<AvailableSlot> {

    public AvailableSlotAdapter(Context context, ArrayList<AvailableSlot> slots) {
        super(slots);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AvailableSlot slot = items.get(position);
        holder.show(slot.getSlot() + "  " + slot.getDayOfWeek(), slot.getServiceDescr() + "  " + slot.getAvailSeats() + " / " + slot.getTotalSeat());
    }
}
