/*
 * Checks the rate text of GrainRateDialog: with a configuration mapping labels to channel lists,
 * one line per label summing those channels, and with an empty configuration, one line per channel
 * that has counts; each rate is the count divided by the seconds given to set.
 */
package fi.jyu.phys.grain.ui;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Properties;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Rates shown by label from a rate meter configuration, and by channel without one.
 */
public class GrainRateDialogTest {

    @Test
    public void ratesByLabelOrByCountingChannel() throws Exception {
        Properties conf = new Properties();
        // pins covers channels 33 to 35 and 40, so 10 + 20 + 30 + 40 = 100 over 10 s gives 10.0;
        // ge gives 5 / 10 = 0.5; channel 37 belongs to no label and gets no line.
        conf.load(new StringReader("pins = 33-35, 40\nge = 36\n"));
        long[] counts = new long[2048];
        counts[33] = 10;
        counts[34] = 20;
        counts[35] = 30;
        counts[36] = 5;
        counts[37] = 7;
        counts[40] = 40;

        GrainRateDialog d = new GrainRateDialog(null, false, conf);
        d.set(counts, 10);
        SwingTestSupport.flush();
        JTextArea text = SwingTestSupport.field(d, "rateTextArea");
        assertEquals("ge : 0.5 /s\npins : 10.0 /s\n", text.getText());

        // Without labels, channel 37 appears too: 7 / 10 = 0.7; zero-count channels get no line.
        d = new GrainRateDialog(null, false, new Properties());
        d.set(counts, 10);
        SwingTestSupport.flush();
        text = SwingTestSupport.field(d, "rateTextArea");
        assertEquals("Channel 33 : 1.0 /s\nChannel 34 : 2.0 /s\nChannel 35 : 3.0 /s\n"
            + "Channel 36 : 0.5 /s\nChannel 37 : 0.7 /s\nChannel 40 : 4.0 /s\n", text.getText());
    }
}
