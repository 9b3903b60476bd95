package dranerio.citycinema.ui.gcm;

import android.content.Context;

/**
 * One subclass per push type; both overloads must be implemented.
 */
public abstract class GCMCommand
{
	/**
	 * Execute the command logic, implemented in each subclass.
	 */
	public abstract void execute(Context context, String title, String message);	
	public abstract void execute(Context context, String title, String message, String imageURL);	
}
