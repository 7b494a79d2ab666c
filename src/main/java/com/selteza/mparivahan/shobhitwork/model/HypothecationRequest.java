package com.selteza.mparivahan.shobhitwork.model;

/** The hypothecation termination draft of the application, kept in the session (the termination screen lists it). */
public class HypothecationRequest {
}
