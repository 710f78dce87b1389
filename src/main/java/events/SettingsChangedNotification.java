package events;

/**
 * Event on the bus that App subscribes to: the settings changed.
 */
public class SettingsChangedNotification {
}
