package fr.ixsalix.spring.identity.support.security;

import fr.ixsalix.spring.identity.model.Permission;
import fr.ixsalix.spring.identity.model.User;
import fr.ixsalix.spring.identity.security.IdentityUserDetailsAdapter;
import fr.ixsalix.spring.identity.utils.PermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Wraps a {@link User} as Spring Security's UserDetails. Its authorities are the codes of all the
 * user's permissions, direct, through its groups and through its roles.
 *
 * @param <T> {@link User} implementation.
 * @param <I> the ID type in the {@link User} instance.
 */
public class AbstractIdentityUserDetailsAdapter<T extends User<I>, I extends Serializable> implements IdentityUserDetailsAdapter<T> {

	private T user;

	public AbstractIdentityUserDetailsAdapter(T user) {
		this.user = user;
	}

	@Override
	public T getUser() {
		return user;
	}

	@Override
	public void setUser(T user) {
		this.user = user;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		final List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
		for (final Permission permission : PermissionUtils.getPermissions(user)) {
			authorities.add(new SimpleGrantedAuthority(permission.getCode()));
		}
		return authorities;
	}

	@Override
	public String getPassword() {
		return user.getPassword();
	}

	@Override
	public String getUsername() {
		return user.getLogin();
	}

	@Override
	public boolean isAccountNonExpired() {
		return true;
	}

	@Override
	public boolean isAccountNonLocked() {
		return true;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
