package com.rennolix.jbf;

/**
 * A command for GameStore, such as "VN:M0", with the object that sent it.
 */
public final class AppMessage {

	private final Object source;
	private final String command;

	public AppMessage(final Object source, final String command) {
		this.source = source;
		this.command = command;
	}

	public final String getCommand() {
		return command;
	}
}
