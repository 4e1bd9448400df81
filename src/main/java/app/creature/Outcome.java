/*
 * Result of negotiateTalk: code 0, 1 or 3, plus any Knowledge shared.
 */
package app.creature;

public class Outcome {
    int code;
    Knowledge knowledge;

    public Outcome(int code, Knowledge knowledge) {
        this.code = code;
        this.knowledge = knowledge;

    }
}
