package com.selteza.mparivahan.utility;

import com.google.gson.JsonObject;
import com.selteza.mparivahan.l.ReceiptListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/** The pay-tax service's JSON calls, made through {@link ServiceProvider}. */
public interface ApiService {

    /** A vehicle's receipts: body {"regn_no": number, "pur_cd": purpose code (58 road tax)}. */
    @POST("receipt-list")
    Call<ReceiptListResponse> send(@Body JsonObject body, @HeaderMap Map<String, String> headers);
}
