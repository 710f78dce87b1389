package a3;

/**
 * Event on the bus: an error was reported.
 */
public class ErrorEvent {
}
