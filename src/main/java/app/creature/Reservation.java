package app.creature;

/**
 * A notice from a partner about a kind (talk topic or barter item): state 0 refuses it. It holds
 * from since (game time) for the keeper's holdTime.
 */
public class Reservation {
    public final int kind, state;
    public final long since;

    public Reservation(int kind, long since, int state) {
        this.kind = kind;
        this.since = since;
        this.state = state;
    }
}
