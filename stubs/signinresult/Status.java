// Stand-in for a sign-in result's status: its message.
package signinresult;

public class Status {

    private final String message;

    Status(String message) {
        this.message = message;
    }

    public String getStatusMessage() {
        return message;
    }
}
