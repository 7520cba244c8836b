package rs.zendenix.icmynet.view.framework.client.service;

/**
 * Stand-in for the host platform's run of browser-side commands: its answer says whether the run
 * succeeded, with the first result or the failure.
 */
public final class MultiExecuteCommand {

	private MultiExecuteCommand() {
	}

	/** A failed run's cause. */
	public static class Failure {
		private final Throwable throwable;

		public Failure(Throwable throwable) {
			this.throwable = throwable;
		}

		public Throwable getThrowable() {
			return throwable;
		}
	}

	public static class Response extends rs.zendenix.icmynet.view.framework.client.service.command.Response {
		private static final long serialVersionUID = 1L;

		private final transient Object one;
		private final transient Failure failure;

		public Response(Object one, Failure failure) {
			this.one = one;
			this.failure = failure;
			setSuccess(failure == null);
		}

		public Object getOne() {
			return one;
		}

		public Failure getFailure() {
			return failure;
		}
	}
}
