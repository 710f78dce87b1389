package events;

/**
 * Event on the bus: the volume up key was pressed, which the camera handles as a control key.
 */
public class VolumeUpEvent {
}
