package com.rennolix.jbf;

/**
 * A command for GameStore, such as "VN:M0"; the object that sends it is not kept.
 */
public final class AppMessage {

	private final String command;

	public AppMessage(final Object source, final String command) {
		// Only the command is stored, so two messages with the same command cannot be told apart
		// by sender.
		this.command = command;
	}

	public final String getCommand() {
		return command;
	}
}
