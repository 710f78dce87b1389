package events;

/**
 * Event on the bus: an error was reported.
 */
public class ErrorEvent {
}
