// Agent host stand-in: the host's file type.
package com.wily.util.io;

import java.io.File;

public class ExtendedFile extends File {

    public ExtendedFile(String parent, String child) {
        super(parent, child);
    }

    public File getFile() {
        return this;
    }
}
