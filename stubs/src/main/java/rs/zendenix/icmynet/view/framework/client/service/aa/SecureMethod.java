package rs.zendenix.icmynet.view.framework.client.service.aa;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;

/**
 * Stand-in for the host platform's annotation: the security level a user needs in the command's
 * module before the host calls the annotated handle method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SecureMethod {
	SecurityLevel value();
}
