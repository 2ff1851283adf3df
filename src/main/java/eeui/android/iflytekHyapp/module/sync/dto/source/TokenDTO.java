package eeui.android.iflytekHyapp.module.sync.dto.source;

import java.io.Serializable;

/**
 * Request parameters every service sends: the login token and the client type.
 */
public class TokenDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Subclasses inherit both fields, so every request built from them carries token and
     * clientType. Each is null if never set.
     */
    private String token;
    private String clientType;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
