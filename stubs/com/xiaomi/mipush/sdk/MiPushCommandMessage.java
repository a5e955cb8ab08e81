// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry): the result of
// a command (register, subscribe-topic) with its arguments.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final ArrayList<String> commandArguments;

    public MiPushCommandMessage(String command, List<String> commandArguments) {
        this.command = command;
        this.commandArguments = new ArrayList<String>(commandArguments);
    }

    public String getCommand() { return command; }
    public List<String> getCommandArguments() { return commandArguments; }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + commandArguments + "}";
    }
}
