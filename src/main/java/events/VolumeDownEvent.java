package events;

/**
 * Event on the bus: the volume down key was pressed, which the camera handles as a control key.
 */
public class VolumeDownEvent {
}
