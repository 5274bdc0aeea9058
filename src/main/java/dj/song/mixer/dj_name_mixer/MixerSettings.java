/*
 * Shared static settings; the four strings feed the aecho filter, defaulting to 0.6:0.6:110:0.5.
 */
package dj.song.mixer.dj_name_mixer;

public class MixerSettings {

    public static int spareCount = 0;
    public static int spareIndex = 0;

    public static String inGain = "0.6";
    public static String outGain = "0.6";
    public static String delays = "110";
    public static String decays = "0.5";
}
