package dranerio.citycinema.ui.dto;

/**
 * Public holder of a venue name, maximum ticket count and venue id.
 */
public class Theatre {
	public String VenueName;
	public int Max_Tickets;
	public int VenueId;

}
