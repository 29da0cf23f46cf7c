/*
 * Gson request body that wraps one client key in a one-element array, serialized as
 * clients[0].client_key for the client-info call.
 */
package com.calldorado.migration.cdo7;

import com.google.gson.annotations.SerializedName;

public class ClientsRequest {

	@SerializedName("clients")
	private final ClientEntry[] clients;

	public ClientsRequest(String clientKey) {
		clients = new ClientEntry[]{new ClientEntry(clientKey)};
	}

	public static class ClientEntry {
		@SerializedName("client_key")
		private final String clientKey;

		public ClientEntry(String clientKey) {
			this.clientKey = clientKey;
		}
	}
}
