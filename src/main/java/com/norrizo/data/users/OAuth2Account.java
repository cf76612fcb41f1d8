/*
 * Describes one linked login account, tagged by a provider name string that NorriZoUser matches
 * against the provider enum.
 */
package com.norrizo.data.users;

import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.User;
import com.google.gson.annotations.Expose;

public class OAuth2Account {
	@Expose public String id;
	@Expose public String email;
	@Expose public String name;
	@Expose public String type; // OAuth2Provider - Amazon/NorriZo

	public OAuth2Account(){}

	public OAuth2Account(AuthorizeResult result){
		// With no result or no user every field stays null, and NorriZoUser.addAccount then
		// ignores the account because its type matches no provider.
		if( result != null && result.getUser() != null) {
			User user = result.getUser();
			type = OAuth2Provider.Amazon.name();
			id = user.getUserId();
			email = user.getUserEmail();
			name = user.getUserName();
		}

	}

	public static OAuth2Account createNorriZoAccount(String id, String email, String name){
		OAuth2Account account = new OAuth2Account();
		account.type = OAuth2Provider.NorriZo.name();
		account.id = id;
		account.email = email;
		account.name = name;
		return account;
	}
}
