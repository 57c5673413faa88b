/*
 * Holds shared constants: the version text, string names for display, path, acquisition and other
 * settings, node paths under one root, a ladder of long time-unit values, and integer limits.
 * Nothing here is computed at run time, so every field is a compile-time constant that other
 * classes can inline.
 */
package fi.jyu.phys.grain.resources;

public class GrainConstants {

    /**
     * Stored as text, not as a number.
     */
    public static final String VERSIONSTRING = "12.3";
    /**
     * Each key's string value, not its constant name, is the text that other code compares, so
     * changing a value changes which setting is matched.
     */
    public static final String SHOWSPLASH = "showsplash";
    public static final String SHOWBAR = "showbar";
    public static final String REMEMBER_POSITION = "remember_position";
    public static final String LOOK_AND_FEEL = "look_and_feel";
    public static final String LOGLEVEL = "loglevel";
    public static final String MAINFRAME_X = "mainframe_x";
    public static final String MAINFRAME_Y = "mainframe_y";
    public static final String MAINFRAME_WIDTH = "mainframe_wigth";
    public static final String MAINFRAME_HEIGTH = "mainframe_heigth";
    public static final String MAINFRAME_SPLITTER_1_POS = "mainframe_splitter_1_pos";
    public static final String MAINFRAME_SPLITTER_2_POS = "mainframe_splitter_2_pos";
    public static final String SLICEFRAME_X = "sliceframe_x";
    public static final String SLICEFRAME_Y = "sliceframe_y";
    public static final String SLICEFRAME_WIDTH = "sliceframe_wigth";
    public static final String SLICEFRAME_HEIGTH = "sliceframe_heigth";
    public static final String SLICEFRAME_SPLITTER_1_POS = "sliceframe_splitter_1_pos";
    public static final String SPECTRUM_PATH = "spectrum_path";
    public static final String SORT_CODE_PATH = "sort_code_path";
    public static final String EVENT_DATA_PATH = "event_data_path";
    public static final String CONFIGS_PATH = "configs_path";
    /* Configuration parameters names */
    /* Midas input parameters */
    public static final String MIDAS_INPUT_PORT = "MIDAS_INPUT_PORT";
    /**
     * Unlike most keys here, the Midas and proxy values are upper case and match their constant
     * names exactly, so they differ from the lower-case keys by case.
     */
    public static final String MIDAS_INPUT_SIZE = "MIDAS_INPUT_SIZE";
    /* Proxy input parameters */
    public static final String PROXY_INPUT_PORT = "PROXY_INPUT_PORT";
    public static final String PROXY_INPUT_SIZE = "PROXY_INPUT_SIZE";
    public static final String PROXY_INPUT_HOST = "PROXY_INPUT_HOST";
    /* Midas output parameters */
    public static final String MIDAS_OUTPUT_PORT = "MIDAS_OUTPUT_PORT";
    public static final String MIDAS_OUTPUT_QSIZE = "MIDAS_OUTPUT_QSIZE";
    public static final String MIDAS_OUTPUT_BSIZE = "MIDAS_OUTPUT_BSIZE";
    public static final String MIDAS_OUTPUT_HOST = "MIDAS_OUTPUT_HOST";
    public static final String MIDAS_OUTPUT_MODE = "MIDAS_OUTPUT_MODE";
    /* Raw data file input parameters */
    public static final String FILE_INPUT_LIST = "file_input_list";
    /**
     * The file and ANSITAPE input groups use the same bsize and qsize suffixes, each after its own
     * prefix.
     */
    public static final String FILE_INPUT_BSIZE = "file_input_bsize";
    public static final String FILE_INPUT_QSIZE = "file_input_qsize";
    /* Raw data ANSITAPE input parameters */
    public static final String ANSITAPE_INPUT_DEVICE = "ansitape_input_device";
    public static final String ANSITAPE_INPUT_LIST = "ansitape_input_list";
    public static final String ANSITAPE_INPUT_BSIZE = "ansitape_input_bsize";
    public static final String ANSITAPE_INPUT_QSIZE = "ansitape_input_qsize";
    public static final String ANSITAPE_ZIPPED_DATA = "ansitape_zipped_data";
    /* File output parameters */
    public static final String FILE_OUTPUT_DIR = "file_output_dir";
    public static final String FILE_OUTPUT_PREFIX = "file_output_prefix";
    public static final String FILE_OUTPUT_MAJOR = "file_output_major";
    public static final String FILE_OUTPUT_MINOR = "file_output_minor";
    public static final String FILE_OUTPUT_BSIZE = "file_output_bsize";
    /* Other parameters */
    public static final String GAINMATCH_FILE = "gainmatch_file";
    public static final String RINGBUFFER_CONF = "ringbuffer_conf";
    public static final String PEAKFIND_SIGMA = "peakfind_sigma";
    /* points to java path and neccessary library paths */
    public static final String JAVA_PATH = "java_path";
    public static final String CLASS_PATH = "class_path";
    public static final String CALIB_HIGH = "calib_high";
    public static final String CALIB_LOW = "calib_low";
    public static final String RATE_CONFIG = "rate_config";
    /**
     * Tells if Grain should fill spectra.
     */
    public static final String FILL_SPECTRA = "fill_spectra";
    public static final String METALLOOKANDFEEL = "metal_look_and_feel";
    /**
     * The root begins with a slash, so both paths built from it below are absolute.
     */
    public static final String GRAIN_ROOT_NODE = "/grain";
    /**
     * Joining two compile-time constants yields another constant, here "/grain/display", and below
     * it "/grain/acquisition".
     */
    public static final String GRAIN_DISPLAY_NODE = GRAIN_ROOT_NODE + "/display";
    public static final String GRAIN_ACQUISITION_NODE = GRAIN_ROOT_NODE + "/acquisition";
    /**
     * Each value is the previous one times the unit ratio: 100 ×1000 = 100000, ×1000 = 100000000,
     * ×60 = 6000000000, ×60 = 360000000000.
     */
    public static final long TDR_US = 100;
    /**
     * These are longs because the larger values pass the int maximum of 2147483647: TDR_S at
     * 100000000 still fits, but TDR_M and TDR_H need the L suffix.
     */
    public static final long TDR_MS = 100000;
    public static final long TDR_S = 100000000;
    public static final long TDR_M = 6000000000L;
    public static final long TDR_H = 360000000000L;
    /**
     * MAX_CARD and MAX_TRIGGER_GROUP are both 64, and MAX_CHL is 2048, which is 32 times 64.
     */
    public static final int MAX_CARD = 64;
    public static final int MAX_CHL = 2048;
    public static final int MAX_TRIGGER_GROUP = 64;
    /**
     * The two ranges sit back to back: 32 to 39 holds eight values, then 40 to 64 begins right
     * after, and its top equals MAX_CARD.
     */
    public static final int PATTERN_MIN = 32;
    public static final int PATTERN_MAX = 39;
    public static final int LYRTECH_MIN = 40;
    public static final int LYRTECH_MAX = 64;
}
