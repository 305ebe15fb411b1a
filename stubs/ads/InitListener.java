// Stand-in for the Google Mobile Ads SDK's initialisation-complete listener; there is no SDK to report.
package ads;

public final class InitListener {
}
