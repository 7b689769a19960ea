// Stand-in for the identity providers' account servers: Google sign-in and Facebook login (the stand-ins
// in com.google.android.gms.auth and com.facebook) and the Gamebase member web login page
// (standin.server.MemberWebLogin, for Apple ID and the other web-login IdPs). It holds which account each
// IdP's sign-in screen signs in, which the host or a test names, and each account's id and tokens.
package standin.idp;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class IdPAccounts {
    /** An account at an IdP; its id and tokens stay the same for the account while the process runs. */
    public static final class Account {
        public final String idP;
        public final String name;
        public final String id;
        /** The access token (Facebook), ID token (Google) or one-time session (web login) it signs in with. */
        public final String token;
        /** The authorization code it signs in with (Google's server auth code). */
        public final String code;

        Account(String idP, String name, Random random) {
            this.idP = idP;
            this.name = name;
            this.id = String.valueOf(100000000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000000L);
            this.token = idP + "-token-" + UUID.randomUUID();
            this.code = idP + "-code-" + UUID.randomUUID();
        }

        public String email() {
            return name + "@" + idP + ".standin.invalid";
        }
    }

    private static final Random random = new Random();
    private static final Map<String, String> signingIn = new HashMap<>();
    private static final Map<String, Account> accounts = new HashMap<>();

    private IdPAccounts() {
    }

    /** The account the IdP's sign-in screen signs in from now on; null: the user closes the screen. */
    public static synchronized void signInAs(String idP, String name) {
        signingIn.put(idP, name);
    }

    /** The account the IdP's sign-in screen signs in now, or null when the user closes it. */
    public static synchronized Account signingIn(String idP) {
        String name = signingIn.get(idP);
        return name == null ? null : accounts.computeIfAbsent(idP + "/" + name, key -> new Account(idP, name, random));
    }

    /** The IdP's account that the token or code belongs to, or null. */
    public static synchronized Account byToken(String idP, String tokenOrCode) {
        for (Account account : accounts.values()) {
            if (account.idP.equals(idP) && (account.token.equals(tokenOrCode) || account.code.equals(tokenOrCode))) {
                return account;
            }
        }
        return null;
    }
}
