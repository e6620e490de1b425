/*
 * Shared base for Gson-decoded responses, carrying the error text and return code.
 */
package com.peltevio.pointblank.model.v2;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    public String error;

    @SerializedName(value = "return_code")
    public int returnCode;

}
