package rs.zendenix.icmynet.manager.netflow.dataloader.conversation;

/**
 * Stand-in for the host platform's reader of a traffic-pattern node's conversations and of its total traffic.
 */
public class PatternSubnetConversationManager extends ConversationManager {
}
