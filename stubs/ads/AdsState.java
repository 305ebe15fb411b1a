// Stand-in for the app's once-per-process flag of the Google Mobile Ads SDK initialisation.
package ads;

public final class AdsState {
    public static boolean initialized;
}
