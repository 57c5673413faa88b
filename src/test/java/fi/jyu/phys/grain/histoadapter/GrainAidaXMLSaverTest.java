/*
 * Fills an AIDA tree with one histogram at the root and one in a folder whose path and name hold
 * XML special characters, then runs GrainAidaXMLSaver and parses the written file with the JDK DOM
 * parser to check version, paths, names, axis, entry count and bins.
 */
package fi.jyu.phys.grain.histoadapter;

import static org.junit.Assert.assertEquals;

import hep.aida.IAnalysisFactory;
import hep.aida.IHistogram1D;
import hep.aida.IHistogramFactory;
import hep.aida.ITree;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The AIDA XML that the saver writes: every histogram with its folder, escaped names, only the
 * bins that counted, under- and overflow by name.
 */
public class GrainAidaXMLSaverTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesEveryHistogramOfTheTree() throws Exception {
        File file = new File(tmp.getRoot(), "out.aida");
        IAnalysisFactory af = IAnalysisFactory.create();
        // The saver is handed only the tree, so the file it writes is the one this tree was
        // created on.
        ITree tree = af.createTreeFactory().create(file.getAbsolutePath(), null, false, true);
        IHistogramFactory hf = af.createHistogramFactory(tree);
        hf.createHistogram1D("empty", 10, 0, 10);
        tree.mkdir("/R&D \"1\"");
        tree.cd("/R&D \"1\"");
        IHistogram1D h = hf.createHistogram1D("Channel <33> ,Raw", 4, 0, 4);
        // With the axis 0 to 4, the fill at -1 lands in underflow and the one at 7 in overflow;
        // neither counts toward the 3 entries checked below, which come from the fills at 1, 1 and
        // 2.5.
        h.fill(-1);
        h.fill(1);
        h.fill(1);
        // Weight 2 gives bin 2 one entry but height 2 and error 2, while two unit fills give bin 1
        // height 2 and error sqrt(2).
        h.fill(2.5, 2);
        h.fill(7);

        new GrainAidaXMLSaver(tree).run();

        Element aida = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
            .getDocumentElement();
        assertEquals("3.3", aida.getAttribute("version"));
        NodeList hs = aida.getElementsByTagName("histogram1d");
        assertEquals(2, hs.getLength());
        // The folder's histogram comes first although it was created after "empty".
        Element e = (Element) hs.item(0);
        assertEquals("/R&D \"1\"", e.getAttribute("path"));
        assertEquals("Channel <33> ,Raw", e.getAttribute("name"));
        assertEquals("Channel <33> ,Raw", e.getAttribute("title"));
        Element axis = (Element) e.getElementsByTagName("axis").item(0);
        assertEquals("x 4 0.0 4.0", axis.getAttribute("direction") + " "
            + axis.getAttribute("numberOfBins") + " " + axis.getAttribute("min") + " "
            + axis.getAttribute("max"));
        assertEquals("3", ((Element) e.getElementsByTagName("statistics").item(0))
            .getAttribute("entries"));
        NodeList bins = e.getElementsByTagName("bin1d");
        String got = "";
        for (int i = 0; i < bins.getLength(); i++) {
            Element b = (Element) bins.item(i);
            got += b.getAttribute("binNum") + " " + b.getAttribute("entries") + " "
                + b.getAttribute("height") + " " + b.getAttribute("error") + "\n";
        }
        // Bins 0 and 3 got nothing and are not written; under- and overflow come first, named
        // rather than numbered.
        assertEquals("UNDERFLOW 1 1.0 1.0\nOVERFLOW 1 1.0 1.0\n1 2 2.0 " + Math.sqrt(2) + "\n"
            + "2 1 2.0 2.0\n", got);
        e = (Element) hs.item(1);
        assertEquals("/ empty 0", e.getAttribute("path") + " " + e.getAttribute("name") + " "
            + e.getElementsByTagName("bin1d").getLength());
    }
}
