package com.selteza.mparivahan.shobhitwork.api;

import com.selteza.mparivahan.shobhitwork.model.OwnerCategoryResponse;
import com.selteza.mparivahan.shobhitwork.model.OwnerTypeResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/** The calls of {@link ApiClient}, relative to its base URL. */
public interface ApiService {

    @GET("getOwnerCategory/")
    Call<OwnerCategoryResponse> getOwnerCategories();

    @GET("getOwnershipType/")
    Call<OwnerTypeResponse> getOwnerTypes();
}
