/*
 * Retrofit endpoint that posts a clients request body and returns the parsed client-info response.
 */
package com.calldorado.migration.cdo7;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ClientInfoApi {

	@POST("https://client-info.example/")
	Call<ClientInfoResponse> requestClientInfo(@Body ClientsRequest body);

}
