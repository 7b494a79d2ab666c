/*
 * Immutable record of one bookable slot. Every value, seat counts included, is kept as the string
 * passed to the constructor.
 */
package com.selteza.mparivahan.shobhitwork.model;

/** A free appointment slot of an office on a day: its time, seats and the service it is for. */
public class AvailableSlot {
    /**
     * totalSeat and availSeats are strings, so a caller comparing free seats with total seats must
     * parse them first.
     */
    private final String slotId, slot, totalSeat, availSeats, serviceId, serviceDescr, dayOfWeek;

    public AvailableSlot(String slotId, String slot, String totalSeat, String availSeats, String serviceId, String serviceDescr, String dayOfWeek) {
        this.slotId = slotId;
        this.slot = slot;
        this.totalSeat = totalSeat;
        this.availSeats = availSeats;
        this.serviceId = serviceId;
        this.serviceDescr = serviceDescr;
        this.dayOfWeek = dayOfWeek;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getSlot() {
        return slot;
    }

    public String getTotalSeat() {
        return totalSeat;
    }

    /**
     * Returned as given; nothing here marks the slot full when this reaches zero.
     */
    public String getAvailSeats() {
        return availSeats;
    }

    public String getServiceDescr() {
        return serviceDescr;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }
}
