/*
 * An empty Serializable class with no fields or methods.
 */
package app.camera.scan;

import java.io.Serializable;

public final class SerialMarker implements Serializable {}
