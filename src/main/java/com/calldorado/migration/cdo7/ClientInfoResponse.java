/*
 * Gson model of the client-info reply; getLastClientInfo reads only the first client's timestamp,
 * so it needs a non-null, non-empty clients array.
 */
package com.calldorado.migration.cdo7;

import com.google.gson.annotations.SerializedName;

public class ClientInfoResponse {

	@SerializedName("clients")
	private ClientInfo[] clients;

	public long getLastClientInfo() {
		return clients[0].lastCdoClientInfo;
	}

	public static class ClientInfo {

		@SerializedName("last_cdo_client_info")
		private long lastCdoClientInfo;
	}

}
