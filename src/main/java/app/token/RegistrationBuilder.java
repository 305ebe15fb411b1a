/*
 * Collects registration fields and builds a RegistrationResult once the required ones are present;
 * callers set bit 1 of initBits after expiresInSecs and bit 2 after tokenCreationEpochInSecs, and
 * must give a nonzero registrationStatus.
 */
package app.token;

public final class RegistrationBuilder {
    public String authToken;
    public String refreshToken;
    public String installationId;
    public String appVersion;
    public int registrationStatus;
    public long expiresInSecs;
    public long tokenCreationEpochInSecs;
    public byte initBits;

    public final RegistrationResult build() {
        if (initBits == 3 && registrationStatus != 0) {
            return new RegistrationResult(installationId, registrationStatus, authToken, refreshToken, expiresInSecs, tokenCreationEpochInSecs, appVersion);
        }
        StringBuilder sb = new StringBuilder();
        if (registrationStatus == 0) {
            sb.append(" registrationStatus");
        }
        // For example initBits 1 with status 0 throws, listing registrationStatus and
        // tokenCreationEpochInSecs.
        if ((initBits & 1) == 0) {
            sb.append(" expiresInSecs");
        }
        if ((initBits & 2) == 0) {
            sb.append(" tokenCreationEpochInSecs");
        }
        throw new IllegalStateException("Missing required properties:" + sb);
    }
}
