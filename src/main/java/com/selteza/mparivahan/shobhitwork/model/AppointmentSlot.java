/*
 * Immutable slip line: the four strings are set once in the constructor and read back unchanged,
 * with no parsing or checking of the date or slot.
 */
package com.selteza.mparivahan.shobhitwork.model;

/** A booked appointment as the slip prints it: date, time slot, counter and service. */
public class AppointmentSlot {
    /**
     * All four are plain text as passed in, and formatting is left to whoever prints them.
     */
    private final String appointmentDate, timeSlot, counter, serviceName;

    public AppointmentSlot(String appointmentDate, String timeSlot, String counter, String serviceName) {
        this.appointmentDate = appointmentDate;
        this.timeSlot = timeSlot;
        this.counter = counter;
        this.serviceName = serviceName;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public String getCounter() {
        return counter;
    }

    public String getServiceName() {
        return serviceName;
    }
}
