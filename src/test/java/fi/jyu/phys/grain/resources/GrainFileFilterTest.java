/*
 * Checks GrainFileFilter for extension "aida" on real folders and files made in a temporary
 * folder.
 */
package fi.jyu.phys.grain.resources;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The chooser filter passes folders and files with the extension, nothing else.
 */
public class GrainFileFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void passesFoldersAndTheExtension() throws Exception {
        GrainFileFilter f = new GrainFileFilter("aida", "Aida Files (*.aida)");
        // A folder passes even with another extension in its name; a file ending in .aida passes,
        // while run1.aida.bak and a file named just aida do not.
        assertTrue(f.accept(tmp.newFolder("run.class")));
        assertTrue(f.accept(tmp.newFile("run1.aida")));
        assertFalse(f.accept(tmp.newFile("run1.aida.bak")));
        assertFalse(f.accept(tmp.newFile("aida")));
    }
}
