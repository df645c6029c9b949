/*
 * Runnable that terminates the whole process with exit status 0.
 */
package app.device;

public final class AppExitTask implements Runnable {
	@Override
	public final void run() {
          System.exit(0);
	}


}
