package events;

/**
 * Event that the main activity posts on the bus when it is created.
 */
public class MainCreatedEvent {
}
