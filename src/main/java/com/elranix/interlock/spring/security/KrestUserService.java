/*
 * Supplies user records to KrestAuthenticationProvider from the local database and from the Glam
 * system. loadUserByUsername reads a non-deleted local user and its roles through UserDao and
 * RoleDao. syncUserDetails confirms a password against Glam and copies Glam's profile onto an
 * existing local record. checkOnGlam confirms a password against Glam, builds a KrestUser and adds
 * a new local user with mapped roles. Both Glam methods open a fresh GlamSession from glamConfig
 * and do nothing when it is unset, and every DAO is built per call with the shared sessionFactory,
 * which must be set first.
 */
package com.elranix.interlock.spring.security;

import com.elranix.glam.api.SogSystemUser;
import com.elranix.interlock.dao.RoleDao;
import com.elranix.interlock.dao.UserDao;
import com.elranix.interlock.dbo.InterlockUser;
import com.elranix.interlock.dbo.InterlockUserRole;
import com.elranix.krest.base.SystemUser;
import com.elranix.krest.base.UserAppRole;
import com.elranix.sog.client.config.GlamConfig;
import com.elranix.sog.client.service.SystemUserService;
import com.elranix.sog.client.session.GlamSession;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.GrantedAuthorityImpl;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class KrestUserService implements UserDetailsService {

	private static final Logger logger = Logger.getLogger(KrestUserService.class);
	
	/**
	 * Authority names that the Glam roles GLAM_NOC and GLAM_ADMIN map onto in checkOnGlam.
	 */
	private final static String ROLE_USER = "ROLE_USER";
	private final static String ROLE_ADMIN = "ROLE_ADMIN";
	
	/**	Standard Hibernate data access object. */
	protected SessionFactory sessionFactory = null;

	/** Indicates that Glam system authentication should be used in the absence of a local authentication. */
	private boolean useGlamFallback = true;

	/** SOG/GLAM related system configuration. */
	private GlamConfig glamConfig;

	/**
	 * Indicates that Glam system authentication should be used in the absence of a local authentication.
	 */
	public boolean isUseGlamFallback() {
		return useGlamFallback;
	}

	/** Indicates that Glam system authentication should be used in the absence of a local authentication. */
	public void setUseGlamFallback(boolean useGlamFallback) {
		this.useGlamFallback = useGlamFallback;
	}

	/**
	 * SOG/GLAM related system configuration.
	 * 
	 * @return GlamConfig
	 */
	public GlamConfig getGlamConfig() {
		return glamConfig;
	}

	/** SOG/GLAM related system configuration. */
	public void setGlamConfig(GlamConfig glamConfig) {
		this.glamConfig = glamConfig;
	}

	/**
	 * Hiberante SessionFactory.
	 * 
	 * @return SessionFactory
	 */
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * Hiberante SessionFactory.
	 * 
	 * @param sessionFactory
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * Crawl Glam. Confirm password. If match update internals.
	 * 
	 * @param username
	 *            String
	 * @param password
	 *            String
	 */
	public boolean syncUserDetails(String username, String password) throws BadCredentialsException {

		boolean matched = false;

		// Without configuration no Glam call is made and the method returns false.
		if (glamConfig != null) {

			try {

				GlamSession gs = new GlamSession();
				gs.initialize(glamConfig);

				SystemUserService sysUserService = new SystemUserService(gs);

				// The lookup may return several users, so each is checked for an exact username
				// match below.
				List<SogSystemUser> users = sysUserService.findByUsername(username);

				if (users != null) {

					Iterator<SogSystemUser> it = users.iterator();

					while (it.hasNext()) {
						SystemUser user = it.next();

						if (logger.isDebugEnabled()) {
							logger.debug("Found: " + user.getUserName());
						}

						// Case-sensitive exact match on the username.
						if (username.equals(user.getUserName())) {
							if (logger.isDebugEnabled()) {
								logger.debug("Found match for username on Glam. Confirm MD5 password match.");
							}

							// A Glam user without a password is skipped and the search goes on;
							// otherwise the password must equal the received one exactly, with
							// case counted.
							if (user.getPassword() == null) {

								logger.warn("User [" + user.getUserName() + "] password was null.");
								continue;

							} else if (user.getPassword().equals(password)) {

								if (logger.isDebugEnabled()) {
									logger.debug("Provided password matches that of Glam...updating internal records!");
								}

								UserDao daoUser = new UserDao();
								daoUser.setSessionFactory(sessionFactory);

								// Looked up by Glam's user id, not by username, so only a local
								// record sharing that id is updated.
								InterlockUser existingUser = daoUser.findSingleUser(user.getUserId());

								// When no local record has that id, nothing is written and the
								// result stays false, even though the password matched.
								if (existingUser != null) {

									existingUser.setUserFirstname(user.getFirstName());
									existingUser.setUserLastname(user.getLastName());
									existingUser.setUserContactHome(user.getWorkNo());
									existingUser.setUserContactCell(user.getCellNo());
									existingUser.setUserContactEmail(user.getEmail());
									// The local password becomes Glam's value, which equals the
									// password just received.
									existingUser.setUserPassword(user.getPassword());

									daoUser.update(existingUser);

									matched = true;

								}

								// Stops at the first username whose password matches, whether or
								// not a local record was updated.
								break;

							}

						}

					}

				}

			} catch (ClientHandlerException ex) {
				// Client and I/O failures are logged and not rethrown, so the caller sees false
				// just as for a wrong password.
				logger.error(ex);
			} catch (UniformInterfaceException ex) {
				logger.error(ex);
			} catch (IOException ex) {
				logger.error(ex);
			}

		}

		return matched;

	}

	/**
	 * Crawl Glam. Confirm password. If match add user to internals.
	 * 
	 * @param username
	 *            String
	 * @param password
	 *            String
	 */
	public KrestUser checkOnGlam(String username, String password) throws BadCredentialsException {

		KrestUser userDetails = null;

		// Without configuration no lookup happens and null is returned.
		if (glamConfig != null) {

			try {

				GlamSession gs = new GlamSession();
				gs.initialize(glamConfig);

				SystemUserService sysUserService = new SystemUserService(gs);

				List<SogSystemUser> users = sysUserService.findByUsername(username);

				if (users != null) {

					Iterator<SogSystemUser> it = users.iterator();

					while (it.hasNext()) {

						SystemUser user = it.next();

						if (logger.isDebugEnabled()) {
							logger.debug("Found: " + user.getUserName());
						}

						// Usernames must match exactly, while the password comparison below
						// ignores case.
						if (username.equals(user.getUserName())) {
							if (logger.isDebugEnabled()) {
								logger.debug("Found match for username on Glam. Confirm MD5 password match.");
							}

							if (user.getPassword() == null) {

								logger.warn("User [" + user.getUserName() + "] password was null.");
								continue;

							} else if (password.toLowerCase().equals(user.getPassword().toLowerCase())) {

								if (logger.isDebugEnabled()) {
									logger.debug("Password for Glam user matched...adding to interlock!");
								}

								List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();

								List<String> roles = new ArrayList<String>();

								// Only GLAM_NOC and GLAM_ADMIN are mapped; other roles add
								// nothing, so a user with neither gets an empty authority list and
								// no saved role names.
								for (UserAppRole role : user.getUserAppRole()) {

									if (role.getRole().equals("GLAM_NOC")) {

										GrantedAuthorityImpl impl = new GrantedAuthorityImpl(ROLE_USER);

										roles.add(ROLE_USER);
										authorities.add(impl);

									} else if (role.getRole().equals("GLAM_ADMIN")) {

										GrantedAuthorityImpl impl = new GrantedAuthorityImpl(ROLE_ADMIN);

										roles.add(ROLE_ADMIN);
										authorities.add(impl);

									}

								}

								boolean active = true;

								// The KrestUser keeps the password as received, while the local
								// record stores Glam's copy; because of the case-insensitive
								// match, the two can differ only in letter case.
								userDetails = new KrestUser(user.getUserId(), username, password, active, true, true,
										true, authorities);

								InterlockUser interlockUser = new InterlockUser(user.getUserId());

								interlockUser.setUserFirstname(user.getFirstName());
								interlockUser.setUserLastname(user.getLastName());
								interlockUser.setUserActive(true);
								interlockUser.setUserContactCell(user.getCellNo());
								interlockUser.setUserContactEmail(user.getEmail());
								interlockUser.setUserContactHome(user.getWorkNo());
								interlockUser.setUserDeleted(false);
								interlockUser.setUserUsername(user.getUserName());
								interlockUser.setUserPassword(user.getPassword());

								UserDao daoUser = new UserDao();
								daoUser.setSessionFactory(sessionFactory);
								// Saves the new user with the collected role names; this runs at
								// most once, since the loop breaks right after.
								daoUser.addUserWithRoles(interlockUser, roles);
								break;
							} else {

								// A mismatch only logs, and the loop keeps checking later entries
								// with the same username.
								logger.warn("User: " + username + " password does not match!");

							}

						}

					}

				}

			} catch (ClientHandlerException ex) {
				// Failures are logged and the method returns null, which makes authenticate return
				// null as well.
				logger.error(ex);
			} catch (UniformInterfaceException ex) {
				logger.error(ex);
			} catch (IOException ex) {
				logger.error(ex);
			}

		}

		return userDetails;

	}

	/**
	 * Loads the user records matching specified username.
	 * 
	 * @param username
	 *            String
	 * @return UserDetails
	 */
	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException {

		if (logger.isDebugEnabled()) {
			logger.debug("Retrieving user details for: " + username);
		}

		KrestUser userDetails = null;

		UserDao daoUser = new UserDao();

		daoUser.setSessionFactory(sessionFactory);

		InterlockUser user = daoUser.findByUsername(username);

		// Deleted users are treated as missing; a null deleted flag counts as not deleted.
		if (user != null && !(user.getUserDeleted() != null && user.getUserDeleted())) {

			if (logger.isDebugEnabled()) {

				logger.debug("User found, retrieving roles...");

			}

			List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();

			RoleDao daoRoles = new RoleDao();
			daoRoles.setSessionFactory(sessionFactory);

			// Each role row's name becomes a granted authority as is, with no prefix added.
			List<InterlockUserRole> userRoles = daoRoles.findUserRoles(user.getUserId());

			if (userRoles != null) {
				Iterator<InterlockUserRole> it = userRoles.iterator();
				while (it.hasNext()) {
					InterlockUserRole role = it.next();
					if (logger.isDebugEnabled()) {
						logger.debug("System role: " + role.getRole().getRoleName());
					}
					authorities.add(new GrantedAuthorityImpl(role.getRole().getRoleName()));
				}
			}

			// Every loaded user is built as enabled, unexpired and unlocked; these flags are not
			// read from the record.
			boolean active = true;
			userDetails = new KrestUser(user.getUserId(), username, user.getUserPassword(), active, true, true, true,
					authorities);

		}

		// Null when the user is absent or deleted; no UsernameNotFoundException is thrown, so the
		// provider checks for null instead.
		return userDetails;

	}

}
