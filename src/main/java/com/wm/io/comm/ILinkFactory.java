package com.wm.io.comm;

/** Opens links and link servers of one transport. */
public interface ILinkFactory {

    ILink openLink(ILinkParameters params) throws CommException;

    /**
     * The server hands out links through accept until it is closed.
     */
    ILinkServer startLinkServer(ILinkParameters params) throws CommException;

    String getDescription();

    /** Each row names a parameter the factory reads and describes it. */
    String[][] getSupportedParameters();

    void registerCommand(String cmd, IMessageHandler handler);
}
