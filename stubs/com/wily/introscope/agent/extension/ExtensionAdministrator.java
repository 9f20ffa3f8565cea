// Agent host stand-in: tells a service the directory that the host loaded it from.
package com.wily.introscope.agent.extension;

import com.wily.util.io.ExtendedFile;

import java.util.Map;

public class ExtensionAdministrator {

    /**
     * Service parameter under which the host puts the extension directory.
     */
    public static final String EXTENSION_DIRECTORY_PARAMETER = "extension.directory";

    public ExtendedFile getExtensionDirectoryFromServiceParameters(Map theServiceParameters) {
        return (ExtendedFile) theServiceParameters.get(EXTENSION_DIRECTORY_PARAMETER);
    }
}
