package rs.zendenix.icmynet.host;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import com.google.common.reflect.ClassPath;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.wizard.StepChecker;
import rs.zendenix.icmynet.model.wizard.CheckType;

/**
 * Stand-in for the host platform's setup wizard: it finds the module's step checkers under the
 * given packages, creates each once, and tells for each setup step whether it is done.
 */
public class SetupWizard {

	private final List<StepChecker> checkers = new ArrayList<StepChecker>();

	public SetupWizard(String... packages) {
		try {
			ClassLoader loader = SetupWizard.class.getClassLoader();
			ClassPath classPath = ClassPath.from(loader);
			for (String pkg : packages) {
				for (ClassPath.ClassInfo info : classPath.getTopLevelClassesRecursive(pkg)) {
					Class<?> type = Class.forName(info.getName(), false, loader);
					if (StepChecker.class.isAssignableFrom(type) && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
						checkers.add((StepChecker) type.getConstructor().newInstance());
					}
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load the setup step checkers", e);
		}
	}

	public Map<CheckType, Boolean> check() {
		Map<CheckType, Boolean> done = new EnumMap<CheckType, Boolean>(CheckType.class);
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			for (StepChecker checker : checkers) {
				done.put(checker.getType(), checker.check(em));
			}
		} finally {
			em.close();
		}
		return done;
	}
}
