package rs.zendenix.icmynet.view.framework.client.ui.settings.security;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;

/**
 * Stand-in for the host platform's check whether the signed-in user holds a level in a module;
 * requestSecurityLevel refuses an action without it.
 */
public final class SettingsSecurity {

	private SettingsSecurity() {
	}

	public static boolean isAuthorizedForSecurityLevel(SecurityLevel level, String moduleTag) {
		UserCredentials user = Framework.getCredentials();
		return user != null && user.getSecurityLevel(moduleTag) != null && user.getSecurityLevel(moduleTag).includes(level);
	}

	public static void requestSecurityLevel(SecurityLevel level, String moduleTag) throws InsufficientPriviledgesException {
		if (!isAuthorizedForSecurityLevel(level, moduleTag)) {
			throw new InsufficientPriviledgesException("You have no " + level + " access to " + moduleTag + ".");
		}
	}
}
