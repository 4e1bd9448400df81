package n1;

public final class q_2 {
    /**
     * All output goes through one shared logger created with the name "Games".
     */
    private static final a1.j_2 a = new a1.j_2("Games");

    public static void a(String tag, String message) {
        a.c(d(tag), message);
    }

    public static void b(String tag, String message) {
        a.f(d(tag), message);
    }

    public static void c(String tag, String message, Throwable throwable) {
        a.g(d(tag), message, throwable);
    }

    // Prefixes the tag with the service name.
    private static String d(String tag) {
        // For example, tag "Auth" becomes "PlayGamesServices[Auth]".
        return String.format("%s[%s]", "PlayGamesServices", tag);
    }
}
