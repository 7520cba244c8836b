package rs.zendenix.icmynet.manager.netflow.dataloader.conversation;

/**
 * Stand-in for the host platform's reader of an interface's conversations and of its total traffic.
 */
public class InterfaceConversationManager extends ConversationManager {
}
