/*
 * Declares a single form-encoded POST for ID-card OCR. The access token travels as a URL query
 * parameter, the image and card side as form fields, and the result decodes untyped.
 */
package com.evmevik.dataoffice1.remote;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommonApiService {

    @FormUrlEncoded
    @POST("/rest/2.0/ocr/v1/idcard")
    Call<Object> idcard(@Query("access_token") String access_token,
                                   @Field("image") String image,
                                   @Field("id_card_side") String id_card_side);
}
