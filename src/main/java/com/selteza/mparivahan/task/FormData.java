package com.selteza.mparivahan.task;

import java.util.ArrayList;

/**
 * The pick lists of the NOC screen: the insurance lists it shares with the fitness screen, and the
 * reasons for ending a hypothecation (no "Select …" entry: the first reason is the default).
 */
public final class FormData extends LookupData {
    public static final ArrayList<String> terminationReasons = new ArrayList<>();

    private FormData() {
    }
}
