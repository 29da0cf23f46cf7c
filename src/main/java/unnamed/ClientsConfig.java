/*
 * A Gson request body holding exactly one client, serialised as {"clients":[{"client_key": key}]}
 * through the SerializedName annotations.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ClientsConfig
{

    @SerializedName("clients")
    private final Client[] clients;
    public ClientsConfig(String clientKey)
    {
        clients = new Client[]{ new Client(clientKey) };
    }

    public static class Client
    {
        @SerializedName("client_key")
        private final String clientKey;

        public Client(String clientKey)
        {
            this.clientKey = clientKey;
        }
    }
}
