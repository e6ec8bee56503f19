package dnx.jack;

// The exception thrown when a scene file or its media cannot be used.

public class JackException extends Exception {
	public JackException(String message) {
		super(message);
	}
}
