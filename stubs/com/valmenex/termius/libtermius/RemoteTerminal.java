/*
 * Stand-in for libtermius' RemoteTerminal (the native libtermius is not here): the open shell or
 * interactive exec channel, handed to IShellOptions/IInteractiveExecOptions.onReady. Sends the
 * keys typed and the terminal size to an Apache MINA sshd channel.
 */
package com.valmenex.termius.libtermius;

import org.apache.sshd.client.channel.ChannelSession;

import java.io.IOException;
import java.io.OutputStream;

public class RemoteTerminal {
    private final ChannelSession mChannel;

    RemoteTerminal(ChannelSession channel) {
        mChannel = channel;
    }

    public void sendData(byte[] data) {
        try {
            OutputStream in = mChannel.getInvertedIn();
            in.write(data);
            in.flush();
        } catch (IOException e) {
            mChannel.close(false);
        }
    }

    public void sendSize(int columns, int rows) {
        try {
            if (mChannel instanceof org.apache.sshd.client.channel.PtyCapableChannelSession) {
                ((org.apache.sshd.client.channel.PtyCapableChannelSession) mChannel)
                        .sendWindowChange(columns, rows);
            }
        } catch (IOException e) {
            mChannel.close(false);
        }
    }
}
