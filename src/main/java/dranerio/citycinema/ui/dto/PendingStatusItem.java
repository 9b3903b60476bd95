/*
 * Holds a status int that starts at 0 and two strings that start null.
 */
package dranerio.citycinema.ui.dto;

public class PendingStatusItem {

	
    public int status = 0;
    public String status_message ,selection_mode ;
    
}
