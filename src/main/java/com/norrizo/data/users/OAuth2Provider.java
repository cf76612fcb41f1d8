/*
 * Maps a stored type string to its provider by exact, case-sensitive name, giving null when
 * nothing matches.
 */
package com.norrizo.data.users;

enum OAuth2Provider {
	Amazon, NorriZo;

	static OAuth2Provider getByType(String type){
		for( OAuth2Provider provider : values()) {
			if( provider.name().equals(type))
				return provider;
		}
		return null;
	}
}
