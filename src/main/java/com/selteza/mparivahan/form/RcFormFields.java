package com.selteza.mparivahan.form;

import android.widget.EditText;

/**
 * Fields of the RC share form that the hosting activity fills in: a contact picked there (request
 * code 1) writes its number into mobileNumberText.
 */
public class RcFormFields {
    public static EditText mobileNumberText;
}
