package app.terminal.core.session.model.type;

/** What a session is for: a shell with an emulator, SFTP, a command run without a terminal, or port forwarding in the background. */
public enum SessionType {
    Terminal,
    FileSystem,
    Exec,
    Background
}
