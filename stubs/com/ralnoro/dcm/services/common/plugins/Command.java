// Stand-in for the host's plug-in command, which no registry serves.
package com.ralnoro.dcm.services.common.plugins;

public class Command {
}
