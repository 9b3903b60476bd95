/*
 * Serializable record of three int fields and a device id string.
 */
package dranerio.citycinema.ui.dto;

import java.io.Serializable;

public class FavoriteDTOItem implements Serializable
{
	public int id,
	type,
	status;
	public String deviceid;
}
