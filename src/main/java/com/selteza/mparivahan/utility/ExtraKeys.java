package com.selteza.mparivahan.utility;

/** Intent extra names. The message text handed to ChatHeadService goes under one key, by any of these names. */
public class ExtraKeys {

    public static final String MESSAGE = "MESSAGE";
    public static final String MESSAGE_KEY = MESSAGE;
    public static final String EXTRA_MESSAGE = MESSAGE;
    public static final String text = MESSAGE;
}
