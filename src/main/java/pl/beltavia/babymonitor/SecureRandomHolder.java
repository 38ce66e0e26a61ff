/*
 * Holds one shared SecureRandom instance in a static field.
 */
package pl.beltavia.babymonitor;

import java.security.SecureRandom;

public abstract class SecureRandomHolder {

	public static final SecureRandom random = new SecureRandom();

}
