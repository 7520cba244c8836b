package rs.zendenix.icmynet.view.framework.server.rpc;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.google.common.reflect.ClassPath;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.aa.UserCredentials;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's command dispatch. It finds every CommandHandler and
 * EmCommandHandler under the module's packages, creates each once and keys it by the command class
 * it serves. Each command must come in a known session whose user holds the level that the
 * handler's @SecureMethod asks for; an EmCommandHandler gets an EntityManager that is closed after
 * the call.
 */
public class CommandDispatcher {

	private static final Logger logger = LogManager.getLogger(CommandDispatcher.class);

	private final Map<Class<?>, Object> handlers = new HashMap<Class<?>, Object>();

	public CommandDispatcher(String... packages) {
		try {
			ClassLoader loader = CommandDispatcher.class.getClassLoader();
			ClassPath classPath = ClassPath.from(loader);
			for (String pkg : packages) {
				for (ClassPath.ClassInfo info : classPath.getTopLevelClassesRecursive(pkg)) {
					Class<?> type = Class.forName(info.getName(), false, loader);
					if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())
							&& (CommandHandler.class.isAssignableFrom(type) || EmCommandHandler.class.isAssignableFrom(type))) {
						register(type.getConstructor().newInstance());
					}
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load the command handlers", e);
		}
	}

	private void register(Object handler) {
		Class<?> commandClass = handler instanceof CommandHandler ? ((CommandHandler<?, ?>) handler).getCommandClass()
				: ((EmCommandHandler<?, ?>) handler).getCommandClass();
		Object previous = handlers.put(commandClass, handler);
		if (previous != null) {
			logger.warn("{} and {} both serve {}", previous.getClass().getName(), handler.getClass().getName(), commandClass.getName());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <R extends Response> R execute(Command<R> command) {
		Object handler = handlers.get(command.getClass());
		if (handler == null) {
			throw new IllegalArgumentException("No handler for " + command.getClass().getName());
		}
		SecureSession session = command.getSession();
		UserCredentials user = session == null ? null : ActiveSessions.instance().get(session.getToken());
		if (user == null) {
			throw new SecurityException("Invalid session");
		}
		SecureMethod secure = handleMethod(handler, command.getClass()).getAnnotation(SecureMethod.class);
		if (secure != null) {
			SecurityLevel level = user.getSecurityLevel(session.getTag());
			if (level == null || !level.includes(secure.value())) {
				throw new SecurityException("Insufficient privileges in " + session.getTag() + " for " + command.getClass().getSimpleName());
			}
		}
		if (handler instanceof CommandHandler) {
			return (R) ((CommandHandler) handler).handle(command);
		}
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			return (R) ((EmCommandHandler) handler).handle(em, command);
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	private static Method handleMethod(Object handler, Class<?> commandClass) {
		for (Method method : handler.getClass().getMethods()) {
			Class<?>[] params = method.getParameterTypes();
			if (method.getName().equals("handle") && !method.isBridge() && params.length > 0
					&& params[params.length - 1] == commandClass) {
				return method;
			}
		}
		throw new IllegalStateException(handler.getClass().getName() + " has no handle method for " + commandClass.getName());
	}
}
