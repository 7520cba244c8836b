package rs.zendenix.icmynet.view.framework.server.rpc;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Stand-in for the host platform's handler base for handlers that work on the database: the host
 * opens the EntityManager, calls handle(em, command) and closes it afterwards.
 */
public abstract class EmCommandHandler<C extends Command<R>, R extends Response> {

	public abstract Class<C> getCommandClass();

	public abstract R handle(EntityManager em, C command);
}
