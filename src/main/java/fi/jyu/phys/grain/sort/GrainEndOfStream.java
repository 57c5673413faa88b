package fi.jyu.phys.grain.sort;

/**
 * Marker put in a queue by its producer after the last item of a stream.
 */
public class GrainEndOfStream {
}
