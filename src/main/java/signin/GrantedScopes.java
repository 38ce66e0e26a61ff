package signin;

import java.util.ArrayList;

/** Granted scopes of a sign-in (ParcelCreator type 19). */
public final class GrantedScopes {
    public final String id;
    public final ArrayList<String> values;

    public GrantedScopes(String id, ArrayList<String> values) {
        this.id = id;
        this.values = values;
    }
}
