/*
 * Credentials for Apache HttpClient authentication that expose a Principal and return null from
 * getPassword.
 */
package io.draveza.service.main.http;

import java.security.Principal;

import org.apache.http.auth.Credentials;

public class PrincipalCredentials implements Credentials {

    private Principal principal;

    @Override
	public Principal getUserPrincipal() {
        return principal;
    }

    @Override
	public String getPassword() {
        return null;
    }
}
