package app.internal;

import java.util.Arrays;

import api.ClientOptions;

import java.util.Objects;

public final class TokenHolder implements ClientOptions {
    /**
     * Shared instance whose token is null.
     */
    public static final TokenHolder EMPTY = new TokenHolder((String) null);
    public final String token;

    public TokenHolder(String name) {
        this.token = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TokenHolder)) {
            return false;
        }
        TokenHolder authCredentialsOptions = (TokenHolder) obj;
        // Equality depends only on the token.
        return Objects.equals(this.token, authCredentialsOptions.token);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode accepts a null token, and the hash uses the same single field as equals.
        return Arrays.hashCode(new Object[]{this.token});
    }
}
