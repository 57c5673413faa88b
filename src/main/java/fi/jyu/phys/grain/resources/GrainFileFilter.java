package fi.jyu.phys.grain.resources;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that passes folders and the files ending ".ext".
 */
public class GrainFileFilter extends FileFilter {

    String ext;
    String description;

    public GrainFileFilter(String ext, String description) {
        // The dot is added here, so pass "xml", not ".xml". endsWith is case sensitive, so "A.XML"
        // does not pass.
        this.ext = "." + ext;
        this.description = description;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().endsWith(ext);
    }

    public String getDescription() {
        return description;
    }
}
